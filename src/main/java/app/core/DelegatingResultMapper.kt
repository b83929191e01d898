package app.core

import job.JobResult
import org.json.JSONObject

/** Hands both directions to [mapper]; [kind] numbers the slot it fills in ResultMappers. */
class DelegatingResultMapper(@JvmField val mapper: BaseResultMapper<*>, @JvmField val kind: Int) :
    BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: JobResult): JSONObject = mapper.toJson(jobResult as Any) as JSONObject

    override fun fromJson(json: JSONObject): JobResult = mapper.fromJson(json as Any) as JobResult
}
