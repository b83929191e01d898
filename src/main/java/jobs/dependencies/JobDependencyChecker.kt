/*
 * Checks whether a task can run: whether the classes its jobs need are loadable and whether data
 * usage has reached a configured limit. It also looks up job sources and starts or releases a
 * device connection source. Each constructor stores a different kind of object in
 * dependencyHolder, and every method casts that field to the one type it needs. A method therefore
 * only works on an instance built with the matching constructor; any other holder makes the cast
 * throw.
 */
package jobs.dependencies

import app.config.RemoteConfig
import app.monitor.SampleSource
import binding.Measurement
import codec.Base64Helper
import job.JobResult
import job.Source
import job.VideoSource
import app.errors.ObjectHolder
import remote.RemoteUrlResponseMapper
import tasks.DataUsageLimits
import tasks.Task
import app.task.TaskType
import java.util.concurrent.ConcurrentHashMap

class JobDependencyChecker private constructor(
    @JvmField
    var dependencyHolder: Any?,
) {
    constructor(
        deviceConnectionRepository: SampleSource,
    ) : this(dependencyHolder = deviceConnectionRepository)

    constructor(
        binderRegistry: JobDependencyChecker,
    ) : this(dependencyHolder = binderRegistry)

    constructor(
        dependencyFactory: RemoteUrlResponseMapper,
    ) : this(dependencyHolder = dependencyFactory)

    constructor(
        dataUsageLimitsRepository: ObjectHolder,
    ) : this(dependencyHolder = dataUsageLimitsRepository)

    constructor(
        base64: Base64Helper,
    ) : this(dependencyHolder = base64)

    constructor() : this(dependencyHolder = ConcurrentHashMap<Any, Any>())

    /**
     * Needs the no-argument constructor's map; as? yields null when the key is missing or its
     * value is not a Source.
     */
    fun getJobResultSource(): Source<JobResult>? =
        dependencyHolder
            .let { it as ConcurrentHashMap<Any, Any> }[
                Measurement.JOB_RESULT,
            ] as? Source<JobResult>

    fun getDataUsageLimit(): DataUsageLimits =
        (dependencyHolder as ObjectHolder).getDataUsageLimits()

    fun getVideoSource(): VideoSource? =
        dependencyHolder
            .let { it as ConcurrentHashMap<Any, Any> }[Measurement.VIDEO] as? VideoSource

    fun areDependenciesSatisfied(
        task: Task,
    ): Boolean {
        // Only video tests add a requirement; the first unavailable class returns false at once,
        // and a task with no jobs passes.
        task.jobs.forEach { job ->
            val requiredDependencies = when (job.getTestName()) {
                TaskType.VIDEO.name ->
                    listOf(Dependency.EXOPLAYER)

                else -> emptyList()
            }

            requiredDependencies.forEach { dependency ->
                if (!isDependencyAvailable(dependency)) return false
            }
        }
        return true
    }

    fun isDependencyAvailable(
        dependency: Dependency,
    ): Boolean =
        try {
            // Class.forName both finds and initialises the class; a missing class and a class
            // whose own links fail to load both count as unavailable.
            Class.forName(dependency.className)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: NoClassDefFoundError) {
            false
        }

    fun isDataLimitReached(
        task: Task,
    ): Boolean {
        // A task flagged to ignore limits skips the global check entirely; the per-task check
        // below has no such exit.
        if (task.ignoreDataLimits) return false

        val usageLimits = getDataUsageLimit()
        // Both the kilobytes and the days must be positive. Zero or negative values give false.
        if (!isValidLimit(usageLimits)) return false

        val usage = (
            dependencyHolder as ObjectHolder
            ).getDataUsage(
            days = usageLimits.days,
            appStatusMode = usageLimits.appStatusMode,
            excludeFlagged = true,
        )

        recordUsageProgress(
            usage = usage,
            limit = usageLimits.kilobytes,
            days = usageLimits.days,
            task = null,
        )

        // The limit counts as reached once usage equals it: with a limit of 1000 KB, usage of 1000
        // gives true.
        return usage >= usageLimits.kilobytes
    }

    fun isTaskDataLimitReached(
        task: Task,
    ): Boolean {
        val usageInfo = task.dataUsageLimits
        if (!isValidUsageInfo(usageInfo)) return false

        // Usage is filtered to this task, and the window and app status mode come from the task's
        // own limits.
        val usage = (
            dependencyHolder as ObjectHolder
            ).getDataUsage(
            days = usageInfo.days,
            appStatusMode = usageInfo.appStatusMode,
            filter = task,
        )

        recordUsageProgress(usage, usageInfo.kilobytes, usageInfo.days, task)
        return usage >= usageInfo.kilobytes
    }

    fun recordUsageProgress(
        usage: Long,
        limit: Long,
        days: Long,
        task: Task?,
    ) {
        val taskId = task?.id
        // Integer percentage: 750 used of a 1000 limit gives 75; both callers reach here only
        // after checking the limit is positive.
        val usedPercent = usage * 100 / limit
    }

    fun isValidLimit(
        usageLimits: DataUsageLimits,
    ): Boolean = usageLimits.kilobytes > 0L && usageLimits.days > 0L

    fun isValidUsageInfo(
        usageInfo: DataUsageLimits,
    ): Boolean = usageInfo.kilobytes > 0L && usageInfo.days > 0L

    fun updateFeatures(
        config: RemoteConfig,
    ) {
        // true starts the source; any other value releases it.
        config.measurementConfig.features.deviceConnectionEnabled.let { enabled ->
            when (enabled) {
                true -> (dependencyHolder as SampleSource).start()
                else -> (dependencyHolder as SampleSource).release()
            }
        }
    }
}
