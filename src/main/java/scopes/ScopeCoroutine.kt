package scopes

import coroutines.CompletedExceptionally
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/** Runs a block for the caller's continuation [uCont] and resumes it with the block's result. */
open class ScopeCoroutine<in T>(
    override val context: CoroutineContext,
    @JvmField val uCont: Continuation<T>
) : Continuation<T> {
    private var completing = false

    /** A coroutine started under a cancelled job is cancelled at once. */
    fun initParentJob() {
        context[Job]?.ensureActive()
    }

    /** Records the final state once; a second completion is an error. */
    @Synchronized
    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        check(!completing) { "Job $this is already complete or completing" }
        completing = true
        return proposedUpdate
    }

    override fun resumeWith(result: Result<T>) {
        makeCompletingOnce(result.exceptionOrNull()?.let { CompletedExceptionally(it) } ?: result.getOrNull())
        uCont.resumeWith(result)
    }
}

/** The exception as it is rethrown to [continuation]'s frame; no frames are added here. */
fun recoverFromStackFrame(exception: Throwable, continuation: CoroutineStackFrame): Throwable = exception
