package app.time

import androidx.fragment.app.ServerResponseTest
import app.config.ConfigResult
import app.config.RemoteConfig
import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.job.JobFactory
import app.mapper.ConfigMapper
import app.mapper.MeasurementConfigMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The remote config's JSON mapper, a holder of two mappers. As the config mapper, [first] is the
 * MeasurementConfigMapper and [second] a ServerResponseTest of the task item mapper (first) and a holder (second) of
 * the cross-task delay mapper and its crash reporter.
 */
class ConfigJsonMapper(@JvmField val first: Any, @JvmField val second: Any) {

    /**
     * Reads the config in the stored form {"content": {..., "config": {...}}}, the same form the
     * config server sends. Malformed JSON or a missing "content", "config" or task name gives a
     * Failure.
     */
    fun fromJson(json: String): ConfigResult = try {
        val content = JSONObject(json).getJSONObject("content")
        val config = content.getJSONObject("config")
        val taskMappers = second as ServerResponseTest
        val delayMapper = (taskMappers.second as ConfigJsonMapper).first as ConfigMapper
        val delays = config.optJSONObject("task_config")?.optJSONArray("cross_task_delays") ?: JSONArray()
        val tasks = config.optJSONArray("tasks") ?: JSONArray()
        ConfigResult.Success(
            RemoteConfig(
                metaId = content.optInt("metaId", -1),
                configId = content.optInt("config_id", -1),
                cohortId = content.optString("cohort_id"),
                lastModifiedAt = content.optString("lastModifiedAt"),
                configHash = content.optString("config_hash"),
                measurementConfig = (first as MeasurementConfigMapper).toMeasurementConfig(config),
                taskScheduler = TaskSchedulerConfig(
                    taskConfig = TaskConfig((0 until delays.length()).map { delayMapper.toTriggerConfig(delays.getJSONObject(it)) }),
                    tasks = (0 until tasks.length()).map { (taskMappers.first as JobFactory).jsonToTask(tasks.getJSONObject(it)) },
                    useTelephonyCallState = config.optBoolean("use_telephony_call_state", true)
                )
            )
        )
    } catch (e: JSONException) {
        ConfigResult.Failure(e)
    }
}
