/*
 * Turns download reports into column maps, schedule requests into ScheduleSettings, and lists of
 * job results into per-endpoint upload batches, with kind 0, 1, 2 or anything else picking the
 * branch. The map branches write required columns directly and optional ones through
 * MapUtils.putOptional. The batch branch groups results by endpoint, releases the results that
 * have none, and sorts each group by sortKey through JobComparator.
 */
package app.convert

import app.config.ScheduleRequest
import app.config.UploadJobData
import app.core.Converter
import job.JobResult
import result.SpeedDownloadReport
import results.ThroughputDownloadReport
import app.schedule.ScheduleSettings
import app.schedule.ScheduleType
import util.MapUtils

class ResultConverter(@JvmField val kind: Int) : Converter<Any, Any?> {
    override fun convert(data: Any?): Any? = when (kind) {
        0 -> {
            val input = data as SpeedDownloadReport
            HashMap<String, Any?>().also { values ->
                values["SP_DL_TTS"] = input.tts
                values["SP_DL_SPEED"] = input.speed
                values["SP_DL_SPEED_TRIMMED"] = input.speedTrimmed
                values["SP_DL_SIZE"] = input.size
                MapUtils.putOptional(values, "SP_DL_TIME", input.time)
                MapUtils.putOptional(values, "SP_DL_FILESIZES", input.fileSizes)
                MapUtils.putOptional(values, "SP_DL_TIMES", input.times)
                values["SP_CDN"] = input.cdn
                values["SP_DL_IP"] = input.ip
                values["SP_DL_HOST"] = input.host
                values["SP_DL_THREADS"] = input.threads
                values["SP_DL_UNRELIABLE"] = input.unreliable
                MapUtils.putOptional(values, "SP_DL_EVENTS", input.events)
            }
        }
        1 -> {
            val input = data as ThroughputDownloadReport
            HashMap<String, Any?>().also { values ->
                values["THROUGHPUT_DOWNLOAD_SPEED"] = input.speed
                values["THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY"] = input.speedTestBytesOnly
                values["THROUGHPUT_DOWNLOAD_TEST_SERVER"] = input.testServer
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", input.awsDiagnostic)
                values["THROUGHPUT_DOWNLOAD_TEST_SIZE"] = input.testSize
                values["THROUGHPUT_DOWNLOAD_TEST_STATUS"] = input.testStatus
                values["THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME"] = input.dnsLookupTime
                values["THROUGHPUT_DOWNLOAD_TTFA"] = input.ttfa
                values["THROUGHPUT_DOWNLOAD_TTFB"] = input.ttfb
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", input.awsEdgeLocation)
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_AWS_X_CACHE", input.awsXCache)
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_TIMES", input.times)
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", input.cumulativeBytes)
                MapUtils.putOptional(values, "THROUGHPUT_DOWNLOAD_EVENTS", input.events)
            }
        }
        2 -> {
            val input = data as ScheduleRequest
            // The remaining settings keep their default values.
            ScheduleSettings(
                ScheduleType.fromValue(input.type),
                startTime = input.startTime,
                endTime = input.endTime,
                interval = input.interval,
                window = input.window,
                label = input.label,
                description = input.description,
            )
        }
        else -> {
            val input = data as List<JobResult>
            // Example: A and C with endpoint e1, B with an empty endpoint and D with e2 give
            // batches e1 [A, C], sorted by sortKey, and e2 [D], while B is released and appears in
            // no batch; batch order follows HashMap key iteration, not input order.
            val groups = HashMap<String, ArrayList<JobResult>>()
            input.forEach { result ->
                val endpoint = result.endpoint()
                if (endpoint.isNotEmpty()) {
                    // An existing group is extended in place and stored again, and the first
                    // result for an endpoint starts a new list.
                    val jobs = groups[endpoint]?.apply { add(result) } ?: arrayListOf(result)
                    groups[endpoint] = jobs
                } else {
                    // A result without an endpoint is released here and left out of every batch.
                    result.release()
                }
            }
            groups.keys.map { endpoint ->
                UploadJobData(endpoint, sortedJobs(groups[endpoint]))
            }
        }
    }

    /**
     * A null group yields an empty list; sortedWith returns a new, stable sort, so results with
     * equal keys keep their grouping order.
     */
    fun sortedJobs(values: List<JobResult>?): List<JobResult> =
        values?.sortedWith(JobComparator<JobResult>()) ?: emptyList()

    private class JobComparator<T : JobResult> : Comparator<T> {
        // compareValues puts null keys before non-null ones and otherwise uses the keys' natural
        // order.
        override fun compare(first: T, second: T): Int = compareValues(first.sortKey(), second.sortKey())
    }
}
