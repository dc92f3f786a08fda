package com.npaw.shared.core.sessions

import com.npaw.shared.core.nqs.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Test

/** A root and its child change state on two threads at once: both changes finish. */
class SessionTest {
    @Test
    fun rootAndChildChangingStateAtOnceDoNotWaitForEachOther() {
        val root = object : Session(Config("127.0.0.1"), null) {}
        root.updateState(Session.State.READY)
        val child = object : Session(Config("127.0.0.1"), root) {}
        val childLocked = CountDownLatch(1)
        val rootLocked = CountDownLatch(1)
        // Each listener runs under its session's lock: both threads hold their own lock at once.
        child.addStateListener { _, _ -> childLocked.countDown(); rootLocked.await(5, TimeUnit.SECONDS) }
        root.addStateListener { _, _ -> rootLocked.countDown() }

        val childThread = Thread { child.updateState(Session.State.STOPPED) }.apply { isDaemon = true; start() }
        childLocked.await(5, TimeUnit.SECONDS)
        val rootThread = Thread { root.updateState(Session.State.WILL_STOP) }.apply { isDaemon = true; start() }

        childThread.join(10_000)
        rootThread.join(10_000)
        assertFalse("the child's change hangs", childThread.isAlive)
        assertFalse("the root's change hangs", rootThread.isAlive)
    }
}
