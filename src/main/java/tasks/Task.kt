/*
 * Describes one task as an immutable value: identity, triggers, schedule, jobs, the optional
 * services its jobs use, and its run state such as status, running flag, job index and last and
 * next run times. Changes are made with the data class copy(), and equality compares every field,
 * services included. Most fields have defaults (status READY, enabled, not running, job index 0,
 * default schedule, empty lists and maps), and @JvmOverloads gives Java callers constructors that
 * omit trailing defaults. describe() gives a short summary instead of the generated toString,
 * which prints every field.
 */
package tasks

import app.config.DeviceLocation
import app.monitor.ConnectionMonitor
import app.monitor.EventStore
import app.monitor.MetadataStore
import app.monitor.ProbeResults
import app.monitor.SettingsStore
import app.monitor.Toggle
import app.schedule.ScheduleSettings
import app.stats.TaskNetworkStatsCollectorFactory
import app.system.SystemStatus
import app.trigger.TriggerHandler
import com.raltatia.sdk.domain.AppStatusMode
import ha.BaseTask

/**
 * A task: its jobs, the triggers that start and stop it, its schedule and the services its jobs
 * report to; its label is the data endpoint its results go to. Built from a config item
 * (TaskFactory) or a stored job-config row (JobConfigMapper).
 */
data class Task @JvmOverloads constructor(
    val id: Long,
    val name: String,
    val description: String = "",
    val label: String = "",
    val startCondition: List<TriggerHandler> = emptyList(),
    val stopCondition: List<TriggerHandler> = emptyList(),
    val schedule: ScheduleSettings = ScheduleSettings.defaultSchedule,
    val jobs: List<BaseTask> = emptyList(),
    val eventStore: EventStore? = null,
    val taskMetadata: MetadataStore? = null,
    val consentToggle: Toggle? = null,
    val trafficStatsFactory: TaskNetworkStatsCollectorFactory? = null,
    val systemStatus: SystemStatus? = null,
    val dataUsageStore: ProbeResults? = null,
    val connectionMonitor: ConnectionMonitor? = null,
    val settingsStore: SettingsStore? = null,
    val status: TaskStatus = TaskStatus.READY,
    val isRunning: Boolean = false,
    val tracksTraffic: Boolean = false,
    val forceScheduledTask: Boolean = false,
    val forceIfPossible: Boolean = false,
    val isExclusive: Boolean = false,
    val lastRunTimestamp: Long = 0L,
    val nextRunTimestamp: Long = 0L,
    val mode: AppStatusMode = AppStatusMode.ALL,
    val resumeSame: Boolean = false,
    val historyLimit: List<String> = emptyList(),
    val jobIndex: Int = 0,
    val lastLocation: DeviceLocation = DeviceLocation(),
    val ignoreDataLimits: Boolean = false,
    val enabled: Boolean = true,
    val taskIdentifier: String = "",
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(),
    val continueOnAlarmFailure: Boolean = false,
    val dateTime: String = "",
    val variables: Map<String, String> = emptyMap(),
) {
    // Prints only id, name, status and schedule, the schedule via its own toString, which keeps
    // log lines short.
    fun describe(): String = "Task(id=$id, name=$name, status=$status, schedule=$schedule)"
}
