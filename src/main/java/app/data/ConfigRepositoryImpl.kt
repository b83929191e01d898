/*
 * Keeps the current remote configuration in memory and mirrors it as JSON in the key-value store.
 * At construction loadConfig restores the stored copy, falling back to a built-in placeholder, and
 * the getters read the in-memory config. saveConfig serialises a new config through mappers taken
 * from the service locator and replaces the memory copy together with the stored string. An
 * unreadable stored copy is deleted on the next load. The same store also holds the enable flag,
 * the "back" value and arbitrary long values.
 */
package app.data

import androidx.fragment.app.ServerResponseTest
import app.config.ConfigResult
import app.config.MeasurementConfig
import app.config.RemoteConfig
import app.config.TaskConfig
import app.config.TaskDefaults
import app.config.TaskItemConfig
import app.config.TaskSchedulerConfig
import app.crash.CrashReporter
import app.job.JobFactory
import app.locator.ServiceLocator
import app.mapper.ConfigMapper
import app.mapper.MeasurementConfigMapper
import app.monitor.SettingsStore
import app.storage.KeyValueRepository
import app.time.ConfigJsonMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConfigRepositoryImpl(private val serviceLocator: ServiceLocator) : SettingsStore {

    /**
     * This is the placeholder config. Ids of -1 and empty strings mark that nothing has been
     * received, and hasConfigHash and hasRemoteConfig read these markers.
     */
    private var config: RemoteConfig =
        RemoteConfig(
            metaId = -1,
            configId = -1,
            cohortId = "",
            lastModifiedAt = "",
            configHash = "",
            measurementConfig = MeasurementConfig.defaults(),
            taskScheduler = TaskSchedulerConfig(
                taskConfig = TaskConfig(),
                tasks = TaskDefaults.tasks,
                useTelephonyCallState = true
            )
        )

    init {
        // loadConfig runs first, so config comes from storage before anything else reads it.
        loadConfig()
        // Writes the stored flag back, or true when none is stored, so the key exists from the
        // first start.
        setSdkEnabled(getKeyValueStore().getBoolean("sdk_enabled", true))
        isSdkEnabled()
    }

    fun getKeyValueStore(): KeyValueRepository =
        serviceLocator.getKeyValueRepository()

    override fun getConfig(): RemoteConfig = config

    /**
     * Matches by exact name against the current task list; an empty list gives false.
     */
    override fun hasTask(taskName: String): Boolean =
        config.taskScheduler.tasks.any { it.name == taskName }

    override fun setSdkEnabled(enabled: Boolean) {
        getKeyValueStore().putBoolean("sdk_enabled", enabled)
    }

    /**
     * Serialises the config and stores it under the key loadConfig reads at startup. The in-memory
     * config changes only together with the stored copy.
     */
    override fun saveConfig(result: ConfigResult.Success) {
        val configMappers = serviceLocator.getConfigJsonMapper()
        val remoteConfig = result.remoteConfig
        // The locator's mapper is a nested pair whose parts are cast to concrete types; a part of
        // any other type makes the cast throw before anything is saved.
        val configJson = (configMappers.first as MeasurementConfigMapper).toJson(remoteConfig.measurementConfig)
        val taskSchedulerMapper = configMappers.second as ServerResponseTest
        val taskScheduler = remoteConfig.taskScheduler

        val taskConfigMappers = taskSchedulerMapper.second as ConfigJsonMapper
        // A failure while building cross-task delays is reported and replaced by an empty object,
        // so the rest of the config is still saved.
        val taskConfigJson = try {
            JSONObject().apply {
                val delays = taskScheduler.taskConfig.crossTaskDelays.map {
                    (taskConfigMappers.first as ConfigMapper).crossTaskDelayConfigToJson(it)
                }
                val delaysArray = JSONArray()
                for (delay in delays) {
                    delaysArray.put(delay)
                }
                put("cross_task_delays", delaysArray)
            }
        } catch (e: Exception) {
            (taskConfigMappers.second as CrashReporter).reportException(e)
            JSONObject()
        }
        configJson.put("task_config", taskConfigJson)

        val jobFactory = taskSchedulerMapper.first as JobFactory
        // Only JSONException is caught here; if a task fails that way, the stored copy gets an
        // empty task array.
        val tasksJson = try {
            JSONArray().apply {
                for (task in taskScheduler.tasks) {
                    put(jobFactory.taskToJson(task))
                }
            }
        } catch (e: JSONException) {
            jobFactory.getCrashReporter().reportException(e)
            JSONArray()
        }
        configJson.put("tasks", tasksJson)
        configJson.put("use_telephony_call_state", taskScheduler.useTelephonyCallState)

        val content = JSONObject()
        content.put("lastModifiedAt", remoteConfig.lastModifiedAt)
        content.put("metaId", remoteConfig.metaId)
        content.put("config_id", remoteConfig.configId)
        content.put("config_hash", remoteConfig.configHash)
        content.put("cohort_id", remoteConfig.cohortId)
        content.put("config", configJson)

        // Stored form: {"content": {...}}
        val json = JSONObject().apply { put("content", content) }.toString()

        if (json.isNotEmpty()) {
            config = result.remoteConfig
            getKeyValueStore().putString("sdk_config_json-back", json)
        }
    }

    override fun getTaskSchedulerConfig(): TaskSchedulerConfig =
        config.taskScheduler

    override fun resetBackTaskTime() {
        getKeyValueStore().putLong("back", -1L)
    }

    /**
     * Returns the whole config with the measurement settings swapped for the named task's own; an
     * unknown task name falls back to the global settings, giving a copy equal to config.
     */
    override fun getConfigForTask(taskName: String): RemoteConfig =
        config.copy(
            measurementConfig =
                config.taskScheduler.tasks
                    .firstOrNull { it.name == taskName }
                    ?.measurementConfig ?: config.measurementConfig
        )

    override fun getTaskConfig(taskName: String): TaskItemConfig? =
        config.taskScheduler.tasks.firstOrNull { it.name == taskName }

    override fun getMeasurementConfig(): MeasurementConfig =
        config.measurementConfig

    /**
     * -1 is returned for a key that has never been stored.
     */
    override fun getLong(key: String): Long =
        getKeyValueStore().getLong(key, -1L)

    override fun putLong(key: String, value: Long) {
        getKeyValueStore().putLong(key, value)
    }

    override fun hasConfigHash(): Boolean =
        config.configHash.isNotEmpty()

    override fun isSdkEnabled(): Boolean =
        getKeyValueStore().getBoolean("sdk_enabled", true)

    /**
     * All three must hold: a modification time, a real config id and a task list differing from
     * the defaults. A config with id 7 but still the default tasks counts as not received.
     */
    override fun hasRemoteConfig(): Boolean =
        config.lastModifiedAt.isNotEmpty() &&
            config.configId != -1 &&
            config.taskScheduler.tasks != TaskDefaults.tasks

    override fun loadConfig() {
        // A stored copy that parses replaces the config and returns early; every other path ends
        // with the placeholder below.
        getKeyValueStore().getString("sdk_config_json-back", null)?.let { configString ->
            when (val convertResult = serviceLocator.getConfigJsonMapper().fromJson(configString)) {
                is ConfigResult.Success -> {
                    config = convertResult.remoteConfig
                    return
                }

                is ConfigResult.Failure -> {
                    serviceLocator.getLogger().d("ConfigRepositoryImpl: initialiseConfig()", convertResult.error)
                    // An unreadable copy is deleted and the "back" value reset to -1, the same
                    // value resetBackTaskTime writes, so the next start does not retry it.
                    getKeyValueStore().remove("sdk_config_json-back")
                    getKeyValueStore().putLong("back", -1L)
                }
            }
        }

        // Reached when nothing is stored or parsing failed, so a failed load also discards any
        // config previously held in memory.
        config =
            RemoteConfig(
                metaId = -1,
                configId = -1,
                cohortId = "",
                lastModifiedAt = "",
                configHash = "",
                measurementConfig = MeasurementConfig.defaults(),
                taskScheduler = TaskSchedulerConfig(
                    taskConfig = TaskConfig(),
                    tasks = TaskDefaults.tasks,
                    useTelephonyCallState = true
                )
            )
    }

    override fun saveSdkVersion() {
        getKeyValueStore().putString("sdk_version", "82.5.4")
    }
}
