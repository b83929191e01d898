package ha

import android.os.SystemClock
import app.config.RemoteConfig
import app.monitor.SettingsStore
import job.JobResult
import n4.ClassAvailabilityChecker

/**
 * One job of a task. The task runner
 * sets [configRepository] and [jobListener], then calls [execute] on a worker thread; [stop] may
 * come from another thread while execute blocks.
 */
abstract class BaseTask(private val jobIdFactory: ClassAvailabilityChecker) {

    /** Where this job's config comes from: the task's own measurement config, else the global one. */
    @JvmField
    var configRepository: SettingsStore? = null

    @JvmField
    var jobListener: JobListener? = null

    @Volatile
    var isRunning = false

    var taskId: Long = 0L
    var dataEndpoint: String = ""
    private var jobId: Long = 0L
    private var jobName: String = ""
    private var startTime = 0L

    open fun execute(measurementId: Long, taskName: String, dataEndpoint: String, isPeriodic: Boolean) {
        taskId = measurementId
        jobName = taskName
        this.dataEndpoint = dataEndpoint
        jobId = jobIdFactory.createJobId()
        startTime = SystemClock.elapsedRealtime()
        isRunning = true
    }

    open fun stop(measurementId: Long, taskName: String) {
        isRunning = false
    }

    fun finish(measurementId: Long, taskName: String) {
        isRunning = false
    }

    fun getJobConfig(): RemoteConfig = configRepository!!.getConfigForTask(jobName)

    fun getJobId(): Long = jobId

    fun getJobName(): String = jobName

    /** Milliseconds since [execute] started. */
    fun elapsedTime(): Long = SystemClock.elapsedRealtime() - startTime

    /** The key a task stores for its sub-jobs: the job's type name. */
    fun taskKey(): String = getTestName()

    abstract fun getTestName(): String

    /** Receives what a job reports, keyed by the job's type name; the task runner stores it. */
    interface JobListener {
        fun onJobResult(jobName: String, result: JobResult)

        fun onJobFinished(jobName: String, result: JobResult)

        fun reportProgress(jobName: String, progress: JobResult)

        fun reportError(jobName: String, error: String)
    }
}
