package com.npaw.shared.core.sessions

import com.npaw.shared.core.nqs.Config
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A session with a root-child hierarchy for state propagation.
 *
 * State management:
 * - [State.INIT]: instance created but not usable
 * - [State.READY]: ready for use
 * - [State.EXPIRED]: session expired
 * - [State.STOPPED]: session terminated
 * - [State.WILL_STOP]: session is stopping
 *
 * State changes of a session are propagated to its child sessions.
 */
abstract class Session(
    config: Config,
    protected val rootSession: Session?
) {
    sealed class State {
        object INIT : State()
        object READY : State()
        object EXPIRED : State()
        object STOPPED : State()
        object WILL_STOP : State()
    }

    /** Current state of the session */
    protected open var currentState: State = State.INIT
        set(value) {
            // The old state is captured before assignment so listeners get the (old, new) pair.
            val old = currentState
            field = value

            // Listeners and children are notified under the lock; ReentrantLock lets nested calls
            // here re-enter it on the same thread.
            lock.withLock {
                listeners.forEach { it.invoke(old, value) }
                propagateStateToChildren(value)
            }

            // Automatically dispose when session reaches terminal state, outside this session's
            // lock: disposing takes the root's lock, which a root propagating to this session holds.
            if (value == State.EXPIRED || value == State.STOPPED) {
                // Reaching EXPIRED or STOPPED clears listeners and children, so later changes
                // on this session reach nobody.
                disposed()
            }
        }

    /** Current state of the session */
    open val state: State
        get() = currentState

    private val listeners = mutableListOf<(State, State) -> Unit>()
    private val childSessions = mutableListOf<Session>()
    private val lock = ReentrantLock()

    /**
     * Configuration for this session. Child sessions inherit config from root.
     */
    open var config: Config = config
        get() = rootSession?.config ?: field
        protected set

    init {
        // Registering with the root immediately pushes the root's current state to the new child,
        // so a child of a READY root leaves INIT at once.
        rootSession?.addChildSession(this)
    }

    /**
     * Identifier for this session, taken from the config token.
     */
    open val value: String
        get() = config.token ?: ""

    /**
     * Identifier of the root session, or this session's own identifier when it has no root.
     */
    open val root: String?
        get() = rootSession?.root ?: value

    /**
     * Initialize the session, starting with its root session
     */
    open fun init() {
        // Delegates upward only; a subclass that overrides this must call super to keep the root
        // initialized.
        rootSession?.init()
    }

    /**
     * Whether the session is expired
     */
    open val isExpired: Boolean
        get() = state == State.EXPIRED || rootSession?.isExpired == true

    /**
     * Whether the session is active
     */
    open val isActive: Boolean
        get() = (state == State.READY || state == State.WILL_STOP)
                && rootSession?.isActive != false

    /**
     * Called when a request is sent on this session
     */
    open fun onRequestSent() { /* do nothing */ }

    /**
     * Add listener to get notified when session state changes
     */
    fun addStateListener(listener: (State, State) -> Unit) {
        lock.withLock { listeners.add(listener) }
    }

    fun removeStateListener(listener: (State, State) -> Unit) {
        lock.withLock { listeners.remove(listener) }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addChildSession(child: Session) {
        lock.withLock {
            childSessions.add(child)
            propagateStateToChildren(state)
        }
    }

    fun removeChildSession(child: Session) {
        lock.withLock {
            childSessions.remove(child)
        }
    }

    fun getChildSessions(): List<Session> = lock.withLock {
        childSessions.toList()
    }

    fun areAllChildrenDone(): Boolean = lock.withLock {
        childSessions.all {
            it.state == State.STOPPED || it.state == State.EXPIRED
        }
    }

    /**
     * Propagate state changes from parent to all children
     */
    private fun propagateStateToChildren(newState: State) {
        lock.withLock {
            // Iterates over a copy because a child reaching a terminal state disposes and removes
            // itself from this list during the loop.
            childSessions.toList().forEach { child ->
                child.onParentStateChanged(newState)
            }
        }
    }

    /**
     * Called by parent when its state changes
     */
    protected open fun onParentStateChanged(newState: State) {
        // Terminal states are final; a parent cannot revive a stopped or expired child.
        if (currentState == State.EXPIRED || currentState == State.STOPPED) {
            return
        }

        when {
            // READY is only inherited from INIT, so a child already in WILL_STOP is not moved back
            // to READY.
            newState == State.READY && currentState == State.INIT -> updateState(newState)
            newState == State.EXPIRED -> updateState(newState)
            newState == State.STOPPED -> updateState(newState)
            newState == State.WILL_STOP -> updateState(newState)
        }
    }

    /**
     * Update the current state and notify listeners.
     * This will trigger propagation to children.
     */
    fun updateState(newState: State) {
        // Equal states are skipped so listeners never see a transition to the same state.
        if (currentState == newState) return

        currentState = newState
    }

    /**
     * Remove all listeners/children and disconnect from parent session.
     */
    fun disposed() {
        lock.withLock {
            listeners.clear()
            childSessions.clear()
        }
        // Detaches from the root so the root stops propagating to, and counting, this session;
        // taken after this session's lock is released, so the two locks are never held child first.
        rootSession?.removeChildSession(this)
    }
}
