/*
 * Records the trigger type that started a task, with its time.
 */
package result

import job.JobResult

/** The SCHEDULER_INFO job's result: what triggered the task. */
data class TriggerResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val time: Long,
    val triggerType: String,
    override val dataEndpoint: String = "",
) : JobResult() {
    /**
     * Elapsed is the recorded time.
     */
    override val elapsed: Long get() = time
}
