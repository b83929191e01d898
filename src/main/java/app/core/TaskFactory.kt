/*
 * Builds a Task from a TaskItemConfig, and the same class also holds the views of a map screen
 * layout. Twelve slots typed Any are filled by one of two constructors: the first fills them with
 * task dependencies, the second with views. The view getters cast their slot to a view type, and
 * buildTask casts the slots back to dependency types. So buildTask needs an object from the first
 * constructor and the getters need one from the second; used the other way round, the first cast
 * throws ClassCastException.
 */
package app.core

import app.system.SystemStatus
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.config.TaskItemConfig
import app.config.ScheduleRequest
import app.errors.ObjectHolder
import app.monitor.ConnectionMonitor
import app.monitor.EventStore
import app.monitor.MetadataStore
import app.monitor.ProbeResults
import app.monitor.SettingsStore
import app.monitor.Toggle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ha.BaseTask
import app.stats.TaskNetworkStatsCollectorFactory
import app.schedule.ScheduleSettings
import app.time.ConfigJsonMapper
import tasks.Task
import app.ui.LayoutTopStatsBinding
import app.factory.JobFactory
import app.locator.ServiceLocator
import app.trigger.TriggerHandler
import tasks.DataUsageLimits

class TaskFactory {
    /**
     * Each slot is typed Any so it can hold either a dependency or a view, and every reader casts
     * it to the type it expects.
     */
    val dateTimeRepository: Any
    val triggerFactory: Any
    val jobFactory: Any
    val jobResultRepository: Any
    val scheduleConfigMapper: Any
    val sharedJobDataRepository: Any
    val privacyRepository: Any
    val systemStatus: Any
    val taskNetworkStatsCollectorFactory: Any
    val taskStatsRepository: Any
    val configRepository: Any
    val locationRepository: Any

    /**
     * Dependency constructor: buildTask can use only objects built this way. triggerFactory and
     * jobFactory are both JobFactory instances, one used for triggers and one for jobs.
     */
    constructor(
        dateTimeRepository: ConfigJsonMapper,
        triggerFactory: JobFactory,
        jobFactory: JobFactory,
        jobResultRepository: EventStore,
        scheduleConfigMapper: Converter<ScheduleRequest, ScheduleSettings>,
        sharedJobDataRepository: MetadataStore,
        privacyRepository: Toggle,
        systemStatus: SystemStatus,
        taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
        taskStatsRepository: ProbeResults,
        configRepository: SettingsStore,
        locationRepository: ConnectionMonitor
    ) {
        this.dateTimeRepository = dateTimeRepository
        this.triggerFactory = triggerFactory
        this.jobFactory = jobFactory
        this.jobResultRepository = jobResultRepository
        this.scheduleConfigMapper = scheduleConfigMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.privacyRepository = privacyRepository
        this.systemStatus = systemStatus
        this.taskNetworkStatsCollectorFactory = taskNetworkStatsCollectorFactory
        this.taskStatsRepository = taskStatsRepository
        this.configRepository = configRepository
        this.locationRepository = locationRepository
    }

    // The view constructor's slots under the names the map screen reads them by.
    val root get() = dateTimeRepository as RelativeLayout
    /**
     * Like root, each of these getters casts on every read, so on a factory built from
     * dependencies it throws ClassCastException.
     */
    val fab get() = triggerFactory as FloatingActionButton
    val topStats get() = sharedJobDataRepository as LayoutTopStatsBinding
    val mapContainerLayout get() = privacyRepository as LinearLayoutCompat

    // The same slots also hold the views of a layout.
    constructor(
        dateTimeRepository: RelativeLayout,
        triggerFactory: FloatingActionButton,
        jobFactory: LinearLayout,
        jobResultRepository: datetime.LayoutGpsSwitchedOnBinding,
        scheduleConfigMapper: ObjectHolder,
        sharedJobDataRepository: LayoutTopStatsBinding,
        privacyRepository: LinearLayoutCompat,
        systemStatus: View,
        taskNetworkStatsCollectorFactory: TextView,
        taskStatsRepository: TextView,
        configRepository: TextView,
        locationRepository: TextView
    ) {
        // Each view is stored under the dependency name of its position, for example the
        // FloatingActionButton in triggerFactory, which is the slot fab reads.
        this.dateTimeRepository = dateTimeRepository
        this.triggerFactory = triggerFactory
        this.jobFactory = jobFactory
        this.jobResultRepository = jobResultRepository
        this.scheduleConfigMapper = scheduleConfigMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.privacyRepository = privacyRepository
        this.systemStatus = systemStatus
        this.taskNetworkStatsCollectorFactory = taskNetworkStatsCollectorFactory
        this.taskStatsRepository = taskStatsRepository
        this.configRepository = configRepository
        this.locationRepository = locationRepository
    }

    /**
     * Every dependency slot is cast before the config is read, so a factory that holds views fails
     * at once. The numeric id adds the name's Int hash to the epoch milliseconds as a Long: hash
     * -5 at time 1000 gives 995, and the same name built twice in one millisecond gets the same
     * id.
     */
    fun buildTask(config: TaskItemConfig): Task {
        val triggerFactory = this.triggerFactory as JobFactory
        val jobFactory = this.jobFactory as JobFactory
        val jobResultRepository = this.jobResultRepository as EventStore
        @Suppress("UNCHECKED_CAST")
        val scheduleConfigMapper = this.scheduleConfigMapper as Converter<ScheduleRequest, ScheduleSettings>
        val sharedJobDataRepository = this.sharedJobDataRepository as MetadataStore
        val privacyRepository = this.privacyRepository as Toggle
        val systemStatus = this.systemStatus as SystemStatus
        val taskNetworkStatsCollectorFactory = this.taskNetworkStatsCollectorFactory as TaskNetworkStatsCollectorFactory
        val taskStatsRepository = this.taskStatsRepository as ProbeResults
        val configRepository = this.configRepository as SettingsStore
        val locationRepository = this.locationRepository as ConnectionMonitor

        // Task id: hash of the task name plus the current time.
        val id: Long = config.name.hashCode() + System.currentTimeMillis()
        // The name takes config.name, while the description takes config.uniqueName.
        val name: String = config.name
        val description = config.uniqueName

        // config.jobSchedules becomes the task's ScheduleSettings through the converter in the
        // scheduleConfigMapper slot; the cast throws if the converter yields null or another type.
        val schedule = scheduleConfigMapper.convert(config.jobSchedules) as ScheduleSettings

        // Jobs keep the order of config.jobConfigs. A config string for which createJob returns
        // null is dropped without error, so the list can be shorter than the config or empty:
        // three configs where the second yields null give two jobs.
        val jobs = ArrayList<BaseTask>()
        for (jobConfig: String in config.jobConfigs) {
            val job = jobFactory.createJob(jobConfig, config.name)
            if (job != null) {
                jobs.add(job)
            }
        }

        // Start and stop conditions become trigger handlers through the JobFactory in the
        // triggerFactory slot, not through the one that builds jobs.
        val startTriggers: List<TriggerHandler> = triggerFactory.createTriggers(config.startConditions)
        val endTriggers: List<TriggerHandler> = triggerFactory.createTriggers(config.endConditions)

        val eventStore = jobResultRepository
        // config.ignoreDB becomes the task's ignoreDataLimits flag.
        val ignoreDB = config.ignoreDB
        val metadataStore = sharedJobDataRepository
        val taskId = config.taskId
        val settingsStore = configRepository
        val enabled = config.enabled
        val dataUsageLimits = config.dataUsageLimits
        val dataLimitKb = dataUsageLimits.kilobytes
        // The limits are copied field by field into the task's own limits.
        val dataLimitDays = dataUsageLimits.days
        val appStatusMode = dataUsageLimits.appStatusMode
        val continueOnAlarmFailure = config.continueOnAlarmFailure
        val dateTime = config.dateTime
        val variables = config.variables

        // Several dependencies take new names here. The Toggle in privacyRepository becomes
        // consentToggle, the ProbeResults in taskStatsRepository becomes dataUsageStore, the
        // ConnectionMonitor in locationRepository becomes connectionMonitor, and the stats
        // collector factory becomes trafficStatsFactory. config.taskId is passed as
        // taskIdentifier, apart from the generated numeric id.
        return Task(
            id = id,
            name = name,
            description = description,
            // The task's data endpoint, where its results are sent: the SDK's setting.
            label = ServiceLocator.setting("sdk.data_endpoint") ?: "",
            startCondition = startTriggers,
            stopCondition = endTriggers,
            schedule = schedule,
            jobs = jobs,
            eventStore = eventStore,
            taskMetadata = metadataStore,
            consentToggle = privacyRepository,
            trafficStatsFactory = taskNetworkStatsCollectorFactory,
            systemStatus = systemStatus,
            dataUsageStore = taskStatsRepository,
            settingsStore = settingsStore,
            connectionMonitor = locationRepository,
            ignoreDataLimits = ignoreDB,
            enabled = enabled,
            taskIdentifier = taskId,
            dataUsageLimits = DataUsageLimits(dataLimitKb, dataLimitDays, appStatusMode),
            continueOnAlarmFailure = continueOnAlarmFailure,
            dateTime = dateTime,
            variables = variables
        )
    }
}
