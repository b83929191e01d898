package coroutines

/** The final state of a coroutine that ended with an exception. */
open class CompletedExceptionally(@JvmField val cause: Throwable)

/** What makeCompletingOnce gives while a coroutine still waits for its children. */
@JvmField
val COMPLETING_WAITING_CHILDREN = Any()

/** Whether a rethrown exception gets the caller's stack frames; off in this app. */
const val RECOVER_STACK_TRACES = false

/** A coroutine's final state as its result; states are kept unboxed here. */
fun unboxState(state: Any?): Any? = state
