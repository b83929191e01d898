package app.core

import job.JobResult
import org.json.JSONObject

/** Hands both directions to [mapper]; [kind] numbers the slot it fills in ResultMappers. */
class DelegatingResultMapper(@JvmField val mapper: BaseResultMapper<*>, @JvmField val kind: Int) :
    BaseResultMapper<JobResult>() {
    override fun toJson(b: JobResult): JSONObject = mapper.toJson(b as Any) as JSONObject

    override fun fromJson(o: JSONObject): JobResult = mapper.fromJson(o as Any) as JobResult
}
