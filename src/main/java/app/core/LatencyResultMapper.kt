/*
 * Writes the shared fields through the base mapper, then the two summary values and a
 * LATENCY_TARGETS array with one object per target in list order. fromJson reads the shared fields
 * with readMeta and rebuilds the targets in the same order. Every summary and target value is
 * written with JsonHelper.putNullable and read back with JsonHelper's opt readers.
 */
package app.core

import job.JobResult
import model.LatencyInfo
import org.json.JSONArray
import org.json.JSONObject
import util.JsonHelper

/** Stores LatencyInfo: the summary fields and one object per target in LATENCY_TARGETS. */
class LatencyResultMapper : BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: JobResult): JSONObject {
        // Any other JobResult type fails here with a ClassCastException.
        val input = jobResult as LatencyInfo
        val result = super.toJson(input)
        JsonHelper.putNullable(result, "LAT_UNRELIABLE", input.latUnreliable)
        JsonHelper.putNullable(result, "LAT_EVENTS", input.latEvents)
        val targets = JSONArray()
        input.targets.forEach { t ->
            targets.put(JSONObject().apply {
                JsonHelper.putNullable(this, "NAME", t.name)
                JsonHelper.putNullable(this, "URL", t.url)
                JsonHelper.putNullable(this, "MEAN", t.mean)
                JsonHelper.putNullable(this, "MEDIAN", t.median)
                JsonHelper.putNullable(this, "SUCC", t.success)
                JsonHelper.putNullable(this, "MAX", t.max)
                JsonHelper.putNullable(this, "MIN", t.min)
                JsonHelper.putNullable(this, "FULL", t.full)
                JsonHelper.putNullable(this, "NR", t.nr)
                JsonHelper.putNullable(this, "IP", t.ip)
                JsonHelper.putNullable(this, "HOST", t.host)
            })
        }
        // The array is written even when there are no targets, because fromJson reads it with
        // getJSONArray, which throws a JSONException when the key is missing.
        result.put("LATENCY_TARGETS", targets)
        return result
    }

    override fun fromJson(json: JSONObject): JobResult {
        val meta = readMeta(json)
        val targets = json.getJSONArray("LATENCY_TARGETS")
        return LatencyInfo(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            latUnreliable = JsonHelper.optInteger(json, "LAT_UNRELIABLE"),
            latEvents = JsonHelper.optString(json, "LAT_EVENTS"),
            targets = (0 until targets.length()).map { i ->
                val t = targets.getJSONObject(i)
                // Keys must match those written above: SUCC fills success, NR fills nr and FULL
                // fills full.
                LatencyInfo.Target(
                    name = JsonHelper.optString(t, "NAME"),
                    url = JsonHelper.optString(t, "URL"),
                    mean = JsonHelper.optDouble(t, "MEAN"),
                    median = JsonHelper.optDouble(t, "MEDIAN"),
                    success = JsonHelper.optInteger(t, "SUCC"),
                    max = JsonHelper.optLong(t, "MAX"),
                    min = JsonHelper.optLong(t, "MIN"),
                    full = JsonHelper.optString(t, "FULL"),
                    nr = JsonHelper.optInteger(t, "NR"),
                    ip = JsonHelper.optString(t, "IP"),
                    host = JsonHelper.optString(t, "HOST"),
                )
            },
        )
    }
}
