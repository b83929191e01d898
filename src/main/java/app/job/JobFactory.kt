/*
 * Converts a TaskItemConfig to a JSONObject and back, one key per field. The schedule and the data
 * usage limits become nested objects, and the job and condition lists become arrays. taskToJson
 * writes every key, so jsonToTask gets the same fields back from its output. jsonToTask also
 * accepts objects with missing keys and fills in defaults. In both directions only the measurement
 * config is handed to the injected MeasurementConfigMapper.
 */
package app.job

import app.config.ScheduleRequest
import app.config.TaskItemConfig
import app.crash.CrashReporter
import app.mapper.MeasurementConfigMapper
import com.raltatia.sdk.domain.AppStatusMode
import org.json.JSONArray
import org.json.JSONObject
import tasks.DataUsageLimits
import util.JsonHelper

/**
 * Maps a config task item to and from its JSON object in the remote config's "tasks" array. Only
 * "name" is required; a task's own "measurement_config" goes through the measurement mapper.
 */
class JobFactory(
    private val measurementConfigMapper: MeasurementConfigMapper,
    private val crashReporter: CrashReporter
) {
    /**
     * Returns the same reporter this factory was constructed with.
     */
    fun getCrashReporter(): CrashReporter = crashReporter

    /**
     * Nests the seven schedule fields under "schedule" and the three limits under
     * "data_usage_limits". jsonToTask reads them back from the same keys.
     */
    fun taskToJson(task: TaskItemConfig): JSONObject = JSONObject().apply {
        put("name", task.name)
        put("unique_name", task.uniqueName)
        put("schedule", JSONObject().apply {
            put("type", task.jobSchedules.type)
            put("start_time", task.jobSchedules.startTime)
            put("end_time", task.jobSchedules.endTime)
            put("interval", task.jobSchedules.interval)
            put("window", task.jobSchedules.window)
            put("label", task.jobSchedules.label)
            put("description", task.jobSchedules.description)
        })
        put("jobs", JsonHelper.toJsonArray(task.jobConfigs))
        put("start_conditions", JsonHelper.toJsonArray(task.startConditions))
        put("end_conditions", JsonHelper.toJsonArray(task.endConditions))
        put("ignore_db", task.ignoreDB)
        put("task_id", task.taskId)
        put("enabled", task.enabled)
        put("data_usage_limits", JSONObject().apply {
            put("kilobytes", task.dataUsageLimits.kilobytes)
            put("days", task.dataUsageLimits.days)
            // The mode is stored as its numeric value, and jsonToTask turns it back with
            // AppStatusMode.fromValue.
            put("app_status_mode", task.dataUsageLimits.appStatusMode.value)
        })
        put("continue_on_alarm_failure", task.continueOnAlarmFailure)
        put("date_time", task.dateTime)
        put("variables", JSONObject(task.variables))
        // The key is left out when the task has no measurement config, so jsonToTask reads null
        // back for it.
        task.measurementConfig?.let { put("measurement_config", measurementConfigMapper.toJson(it)) }
    }

    /**
     * Only "name" is read with getString, so an object without it throws a JSONException. Every
     * other key falls back to an empty object, an empty array or the opt* default: 0 for numbers
     * and false for flags.
     */
    fun jsonToTask(json: JSONObject): TaskItemConfig {
        // A missing nested object becomes an empty one, so the opt* reads below return their
        // defaults instead of failing on null.
        val schedule = json.optJSONObject("schedule") ?: JSONObject()
        val limits = json.optJSONObject("data_usage_limits") ?: JSONObject()
        val variables = json.optJSONObject("variables") ?: JSONObject()
        // A task with no "enabled" key counts as enabled. A limits object without
        // "app_status_mode" gets AppStatusMode.ALL.
        return TaskItemConfig(
            name = json.getString("name"),
            uniqueName = json.optString("unique_name"),
            jobSchedules = ScheduleRequest(
                type = schedule.optInt("type"),
                startTime = schedule.optLong("start_time"),
                endTime = schedule.optLong("end_time"),
                interval = schedule.optLong("interval"),
                window = schedule.optLong("window"),
                label = schedule.optString("label"),
                description = schedule.optString("description")
            ),
            jobConfigs = JsonHelper.toStringList(json.optJSONArray("jobs") ?: JSONArray()),
            startConditions = JsonHelper.toStringList(json.optJSONArray("start_conditions") ?: JSONArray()),
            endConditions = JsonHelper.toStringList(json.optJSONArray("end_conditions") ?: JSONArray()),
            ignoreDB = json.optBoolean("ignore_db"),
            taskId = json.optString("task_id"),
            enabled = json.optBoolean("enabled", true),
            dataUsageLimits = DataUsageLimits(
                limits.optLong("kilobytes"),
                limits.optLong("days"),
                AppStatusMode.fromValue(limits.optInt("app_status_mode", AppStatusMode.ALL.value))
            ),
            continueOnAlarmFailure = json.optBoolean("continue_on_alarm_failure"),
            dateTime = json.optString("date_time"),
            variables = variables.keys().asSequence().associateWith { variables.getString(it) },
            measurementConfig = json.optJSONObject("measurement_config")?.let { measurementConfigMapper.toMeasurementConfig(it) }
        )
    }
}
