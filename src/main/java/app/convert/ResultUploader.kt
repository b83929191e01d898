package app.convert

import app.config.UploadJobData
import app.core.Converter
import job.JobResult
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends job results to the SDK's backend: [batcher] splits them into one batch per data endpoint,
 * [reportBuilder] makes each batch's body, and the body is posted to its endpoint.
 */
class ResultUploader(
    private val batcher: Converter<Any, Any?>,
    private val reportBuilder: Converter<List<JobResult>, Any?>,
) {
    /**
     * Returns the batches their endpoint accepted (a 2xx answer); the others, and those whose body
     * could not be built, can be sent again later.
     */
    @Suppress("UNCHECKED_CAST")
    fun upload(results: List<JobResult>): List<UploadJobData> {
        val batches = batcher.convert(results) as List<UploadJobData>
        return batches.filter { batch -> reportBuilder.convert(batch.jobResults)?.let { post(batch.dataEndpoint, it.toString()) } == true }
    }

    private fun post(endpoint: String, body: String): Boolean {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }
}
