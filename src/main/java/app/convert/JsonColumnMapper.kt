package app.convert

import app.core.BaseResultMapper
import app.core.Converter
import job.JobResult
import org.json.JSONObject

/**
 * Upload columns of a result type that has no column mapper of its own: the keys its JSON mapper
 * stores, less the shared fields every result has.
 */
class JsonColumnMapper<T : JobResult>(private val mapper: BaseResultMapper<*>) : Converter<T, Map<String, Any>> {
    override fun convert(input: T): Map<String, Any> {
        val json = mapper.toJson(input as Any) as JSONObject
        val columns = HashMap<String, Any>()
        for (key in json.keys()) {
            if (key !in SHARED_KEYS) columns[key] = json.get(key)
        }
        return columns
    }

    private companion object {
        val SHARED_KEYS = setOf("JOB_ID", "TASK_ID", "TASK_NAME", "JOB_TYPE", "TIMESTAMP", "TIME", "DATA_ENDPOINT")
    }
}
