/*
 * Converts between stored JobConfig rows and live Task objects in both directions. The row keeps
 * start and stop triggers, subtasks and the history limit as comma-separated strings. These are
 * split on the way in and joined on the way out, with the selector objects and
 * IdentityStringFunction supplying each element's text. On the way in, collaborators such as the
 * event store, job factory and trigger handler factory are fetched from the ServiceLocator on
 * every call. Status and mode are stored as a name and a value, and are resolved back on reading.
 */
package app.jobs.mapper

import app.core.BiConverter
import com.raltatia.sdk.domain.AppStatusMode
import database.JobConfig
import app.trigger2.TriggerEvent
import app.locator.ServiceLocator
import app.schedule.ScheduleSettings
import tasks.Task
import tasks.TaskStatus
import app.trigger.TriggerHandler

/**
 * Holds the locator that every converted Task draws its services and factories from; reverse uses
 * it only for the location converter.
 */
class JobConfigMapper(@JvmField val serviceLocator: ServiceLocator) : BiConverter<JobConfig, Task> {

    /**
     * Builds a Task from a row. Status is matched by exact enum name, the same text reverse
     * writes. For example, "READY" maps to READY, while "ready" matches nothing and also ends as
     * READY. The location column is rebuilt through the converter's reverse.
     */
    override fun convert(input: JobConfig): Task {
        // Each service argument is fetched from the locator at this point. An empty historyLimit
        // column splits into one blank entry, which the filter removes, giving an empty list.
        return Task(
            id = input.taskId,
            name = input.jobType,
            label = input.label,
            startCondition = parseTriggers(input.startCondition),
            stopCondition = parseTriggers(input.stopCondition),
            schedule = ScheduleSettings(
                intervalSeconds = input.intervalSeconds,
                durationSeconds = input.durationSeconds,
                runsCount = input.runsCount,
                runsRemaining = input.runsRemaining,
                startDelaySeconds = input.startDelaySeconds,
                timeoutSeconds = input.timeoutSeconds,
                maxRetries = input.maxRetries,
                retryDelaySeconds = input.retryDelaySeconds,
                minDelaySeconds = input.minDelaySeconds,
                requiresWifi = input.requiresWifi,
                requiresWifiLock = input.requiresWifiLock,
                runsTracking = input.runsTracking,
                isJobExecutable = input.isJobExecutable,
            ),
            jobs = input.subTasks.split(",").mapNotNull {
                // Keys the job factory makes no runner for are dropped. Unlike the trigger and
                // historyLimit columns, blanks are not filtered first, so an empty column still
                // makes one lookup.
                serviceLocator.jobFactory().createJob(it, input.jobType)
            },
            eventStore = serviceLocator.eventStore(),
            taskMetadata = serviceLocator.metadataStore(),
            consentToggle = serviceLocator.toggle(),
            trafficStatsFactory = serviceLocator.networkStatsFactory(),
            systemStatus = serviceLocator.systemStatus(),
            dataUsageStore = serviceLocator.probeResults(),
            connectionMonitor = serviceLocator.connectionMonitor(),
            settingsStore = serviceLocator.settingsStore(),
            // unknown state names fall back to READY
            status = TaskStatus.values().firstOrNull { it.name == input.state } ?: TaskStatus.READY,
            forceScheduledTask = input.forceScheduledTask,
            forceIfPossible = input.forceIfPossible,
            isExclusive = input.isExclusive,
            lastRunTimestamp = input.lastRunTimestamp,
            nextRunTimestamp = input.nextRunTimestamp,
            mode = AppStatusMode.fromValue(input.mode),
            resumeSame = input.resumeSame,
            historyLimit = input.historyLimit.split(",").filter { it.isNotBlank() },
            jobIndex = input.jobIndex,
            lastLocation = serviceLocator.deviceLocationConverter().reverse(input.deviceLoc),
            description = input.description,
        )
    }

    /**
     * Subtasks are written as task keys (job type names), which convert hands back to the job factory.
     */
    override fun reverse(input: Task): JobConfig {
        // Writes a Task back to a row: triggers become result names, status becomes its enum name,
        // mode becomes its value, and the location goes through the converter's convert, mirroring
        // the reverse used when reading.
        return JobConfig(
            taskId = input.id,
            jobType = input.name,
            label = input.label,
            startCondition = joinTriggerNames(input.startCondition),
            stopCondition = joinTriggerNames(input.stopCondition),
            intervalSeconds = input.schedule.intervalSeconds,
            durationSeconds = input.schedule.durationSeconds,
            runsCount = input.schedule.runsCount,
            runsRemaining = input.schedule.runsRemaining,
            subTasks = input.jobs.joinToString(",", transform = ResultKeySelector),
            startDelaySeconds = input.schedule.startDelaySeconds,
            timeoutSeconds = input.schedule.timeoutSeconds,
            maxRetries = input.schedule.maxRetries,
            retryDelaySeconds = input.schedule.retryDelaySeconds,
            minDelaySeconds = input.schedule.minDelaySeconds,
            requiresWifi = input.schedule.requiresWifi,
            state = input.status.name,
            requiresWifiLock = input.schedule.requiresWifiLock,
            runsTracking = input.schedule.runsTracking,
            isJobExecutable = input.schedule.isJobExecutable,
            forceScheduledTask = input.forceScheduledTask,
            forceIfPossible = input.forceIfPossible,
            description = input.description,
            isExclusive = input.isExclusive,
            lastRunTimestamp = input.lastRunTimestamp,
            nextRunTimestamp = input.nextRunTimestamp,
            resumeSame = input.resumeSame,
            mode = input.mode.value,
            historyLimit = input.historyLimit.joinToString(",", transform = IdentityStringFunction),
            jobIndex = input.jobIndex,
            deviceLoc = serviceLocator.deviceLocationConverter().convert(input.lastLocation),
        )
    }

    /**
     * Turns a comma-separated trigger column into handlers. For example, "X,,Y" splits into X, an
     * empty entry and Y. The blank is filtered out, and X and Y are each kept only if
     * TriggerEvent.fromName knows them and the factory returns a handler. An empty or all-blank
     * string gives an empty list.
     */
    fun parseTriggers(s: String): List<TriggerHandler> {
        val names = s.split(",").filter { it.isNotBlank() }
        val list = mutableListOf<TriggerHandler>()
        for (name in names) {
            val event = TriggerEvent.fromName(name)
            // The factory is asked only for names that resolved to an event; a null from either
            // step skips that name instead of failing.
            val handler = if (event == null) null else serviceLocator.triggerHandlerFactory()
                .createTriggerHandler(event)
            if (handler != null) {
                list.add(handler)
            }
        }
        // Handlers come back in the order their names appear in the column.
        return list
    }

    /**
     * Inverse of parseTriggers. An empty list gives an empty string, which parses back to an
     * empty list.
     */
    fun joinTriggerNames(list: List<TriggerHandler>): String {
        // Each handler's name comes from building a trigger result, so createTriggerResult is
        // called once per handler.
        return list.joinToString(",", transform = TriggerNameSelector)
    }

    /**
     * Supplies the text written for each trigger handler when a trigger list is joined.
     */
    object TriggerNameSelector : Function1<TriggerHandler, String> {
        override fun invoke(p1: TriggerHandler): String {
            return p1.createTriggerResult().name
        }
    }

}
