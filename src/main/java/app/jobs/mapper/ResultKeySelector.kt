/*
 * Maps each task to its task key when subtask lists are joined.
 */
package app.jobs.mapper

import ha.BaseTask

object ResultKeySelector : Function1<BaseTask, String> {
    override fun invoke(p1: BaseTask): String = p1.taskKey()
}
