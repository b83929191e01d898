/*
 * Records one packet step of a UDP test with the shared JobResult fields. elapsed is backed by
 * jobDurationMs.
 */
package app.result

import job.JobResult

/** One UDP packet's progress: sent or echoed, with its sequence numbers and times. */
data class UdpProgressResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val jobDurationMs: Long,
    val isSendingResult: Boolean,
    val payloadLength: Int,
    val echoFactor: Int,
    val sequenceNumber: Int,
    val echoSequenceNumber: Int,
    val elapsedSendTime: Long,
    val sendTime: Long,
    val elapsedReceivedTime: Long,
    val testId: ByteArray,
    val url: String,
    val testName: String,
    override val dataEndpoint: String = "",
) : JobResult() {
    /**
     * The data-class equals and hashCode compare testId by array reference, so two results whose
     * test ids hold equal bytes in distinct arrays are unequal.
     */
    override val elapsed: Long get() = jobDurationMs
}
