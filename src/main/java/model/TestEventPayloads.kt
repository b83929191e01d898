/*
 * Defines two JobResult payloads of a video test: ProgressEventPayload for a point during playback
 * and ResultEventPayload for the finished run. Both default jobId to taskId and report
 * measurementType as jobType. withJobId returns a copy that differs only in jobId, so a payload
 * can be filed under a result row's id while the original stays as it was.
 */
package model

import job.JobResult

/**
 * What a video test reports: its progress while it plays and its result at the end.
 */
sealed class TestEventPayloads : JobResult() {
    /** The same payload stored under a result row's id. */
    abstract fun withJobId(jobId: Long): JobResult

    /**
     * If no jobId is passed, it equals taskId. For example, taskId 42 gives jobId 42, and
     * withJobId(7) then yields a copy with jobId 7 and taskId still 42.
     */
    data class ProgressEventPayload(
        override val timestamp: Long,
        override val taskId: Long,
        override val taskName: String,
        val measurementType: String,
        override val dataEndpoint: String,
        val taskEventTimeInMillis: Long,
        val progress: Long,
        val testLength: Long,
        override val jobId: Long = taskId,
    ) : TestEventPayloads() {
        /**
         * jobType is computed on each read from measurementType, so it always follows that field.
         */
        override val jobType: String get() = measurementType
        /**
         * copy keeps every other field, timestamp and taskId included. The receiver is unchanged,
         * since its properties are vals.
         */
        override fun withJobId(jobId: Long): JobResult = copy(jobId = jobId)
    }

    /**
     * Holds the whole outcome of one playback: start-up, buffering and seeking times and counts,
     * the stream's host, ip and format, quality and network-change flags, and event logs kept as
     * strings.
     */
    data class ResultEventPayload(
        override val timestamp: Long,
        override val taskId: Long,
        override val taskName: String,
        override val dataEndpoint: String,
        val taskEventTimeInMillis: Long,
        val measurementType: String,
        val initialisationTime: Long,
        val timeToFirstFrame: Long,
        val bufferingTime: Long,
        val bufferingCounter: Long,
        val seekingTime: Long,
        val seekingCounter: Long,
        val events: String,
        val trafficEvents: String,
        val platform: String,
        val interfaceName: String?,
        val resource: String,
        val duration: Long,
        val isNetworkChanged: Boolean,
        val requestedQuality: String?,
        val isQualityChanged: Boolean,
        val host: String,
        val ip: String,
        val testDuration: Long,
        val bitrate: Long,
        val mime: String,
        val videoWidth: Int,
        val videoHeight: Int,
        val codec: String,
        val profile: Int,
        val level: Int,
        val initialBufferingTimeUs: Double,
        val stallingRatio: Double,
        val videoPlayDurationUs: Double,
        val videoResolution: Int,
        val videoCode: Int,
        val videoCodeProfile: Int,
        val bufferingUpdatesEvents: String,
        val timeoutReason: Int,
        val requestedVideoLengthMillis: Long,
        val screenInfo: String?,
        override val jobId: Long = taskId,
    ) : TestEventPayloads() {
        override val jobType: String get() = measurementType
        /**
         * As with the progress payload, only jobId differs in the copy.
         */
        override fun withJobId(jobId: Long): JobResult = copy(jobId = jobId)
    }
}
