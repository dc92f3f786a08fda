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
        val rootSetsChild = CountDownLatch(1)
        val childLocked = CountDownLatch(1)
        val child = object : Session(Config("127.0.0.1"), root) {
            // The root's thread is about to change the child when the child's thread stops it: the
            // moment the two threads can meet in.
            override var currentState: State
                get() = super.currentState
                set(value) {
                    if (Thread.currentThread().name == "root") {
                        rootSetsChild.countDown()
                        childLocked.await(5, TimeUnit.SECONDS)
                    }
                    super.currentState = value
                }
        }
        // A listener runs under its session's lock.
        child.addStateListener { _, _ -> childLocked.countDown() }

        val rootThread = Thread({ root.updateState(Session.State.WILL_STOP) }, "root").apply { isDaemon = true; start() }
        rootSetsChild.await(5, TimeUnit.SECONDS)
        val childThread = Thread({ child.updateState(Session.State.STOPPED) }, "child").apply { isDaemon = true; start() }

        childThread.join(10_000)
        rootThread.join(10_000)
        assertFalse("the child's change hangs", childThread.isAlive)
        assertFalse("the root's change hangs", rootThread.isAlive)
    }
}
