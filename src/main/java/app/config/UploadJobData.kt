/*
 * Pairs a data endpoint string with a list of job results.
 */
package app.config

import job.JobResult

data class UploadJobData(
    val dataEndpoint: String,
    val jobResults: List<JobResult>
)
