package tasks

import app.locator.ServiceLocator
import app.model.TaskDataUsage
import app.monitor.TestRepository
import app.stats.TaskNetworkStatsCollectorFactory
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType
import execution.ExecutionChecker
import ha.BaseTask
import job.JobResult
import task.network.TaskDispatcher
import traffic.ConnectionDetailsFetcher

/**
 * Keeps the scheduled tasks and runs them. One-shot tasks go to the short pipeline, periodic ones
 * to the long pipeline and long-running ones to the long-running pipeline; manual tasks run only
 * when started by a trigger. A task whose jobs miss a dependency is finished unrun. A run executes
 * the task's jobs in order and stores each result in the task's event store, then re-enqueues a
 * periodic task that has runs left or finishes the task.
 */
class TaskScheduler(
    val taskRepository: TestRepository,
    private val executionChecker: ExecutionChecker,
    networkTrafficRepository: ConnectionDetailsFetcher,
) {
    val lock = Any()

    private val shortPipeline = TaskPipeline(::runTask) {
        !it.schedule.isPeriodic() && !it.schedule.isLongRunning() && !it.schedule.manualExecution
    }
    private val longPipeline = TaskPipeline(::runTask) {
        it.schedule.isPeriodic() && !it.schedule.isLongRunning() && !it.schedule.manualExecution
    }
    private val longRunningPipeline = TaskPipeline(::runTask) { it.schedule.isLongRunning() }

    val dispatcher = TaskDispatcher(
        shortPipeline,
        longPipeline,
        longRunningPipeline,
        executionChecker,
        taskRepository,
        networkTrafficRepository,
    )

    /** Ends the pipelines' threads, dropping waiting runs. */
    fun shutdown() {
        listOf(shortPipeline, longPipeline, longRunningPipeline).forEach(TaskPipeline::shutdown)
    }

    /** Stored tasks that the new config no longer names are finished. */
    fun removeStaleTasks(tasks: List<Task>, scheduledTasks: List<Task>) {
        scheduledTasks.filter { old -> tasks.none { it.name == old.name } }.forEach(dispatcher::handleTask)
    }

    /** The new config of a task, keeping the stored task's id and run history. */
    fun mergeTasks(task: Task, existingTask: Task): Task = task.copy(
        id = existingTask.id,
        lastRunTimestamp = existingTask.lastRunTimestamp,
        lastLocation = existingTask.lastLocation,
        schedule = task.schedule.copy(
            lastSuccessfulExecutionTime = existingTask.schedule.lastSuccessfulExecutionTime,
            currentExecutionCount = existingTask.schedule.currentExecutionCount,
        ),
    )

    /**
     * A long-running task starts unless another one is stored; a task an event trigger starts runs
     * now; any other task is stored as READY and waits for its schedule.
     */
    fun scheduleTask(task: Task, isRescheduled: Boolean, triggerType: TriggerType) {
        when {
            task.schedule.isLongRunning() -> {
                dispatcher.dispatchLongRunning(task)
                taskRepository.update(task)
            }
            triggerType == TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER || isRescheduled -> dispatcher.replaceTask(task)
            else -> {
                taskRepository.update(task)
                shortPipeline.execute(task)
            }
        }
    }

    fun addTask(task: Task) {
        scheduleTask(task, isRescheduled = false, triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
    }

    /** Runs on a pipeline's thread: the task's jobs in order, each blocking until it reports. */
    fun runTask(task: Task) {
        if (!executionChecker.areDependenciesSatisfied(task)) {
            dispatcher.handleTask(task)
            return
        }
        val start = System.currentTimeMillis()
        taskRepository.update(task.copy(status = TaskStatus.RUNNING, isRunning = true, lastRunTimestamp = start))
        val listener = ResultListener(task)
        // A reached data limit (the SDK's, unless the task ignores it, or the task's own) skips
        // this run's jobs; the schedule goes on.
        val limitReached = executionChecker.isDataLimitReached(task) || executionChecker.isTaskDataLimitReached(task)
        val traffic = task.trafficStatsFactory?.create()
        for (job in task.jobs.takeUnless { limitReached }.orEmpty()) {
            job.configRepository = task.settingsStore
            job.jobListener = listener
            try {
                job.execute(task.id, task.name, task.label, task.schedule.isPeriodic())
            } catch (e: Exception) {
                listener.reportError(job.getTestName(), e.toString())
            } finally {
                job.jobListener = null
            }
        }
        traffic?.let { recordDataUsage(task, start, it.stop()) }
        // A task finished while it ran (a stop condition, a new config) stays finished.
        if (!taskRepository.contains(task)) return
        val schedule = task.schedule.copy(
            lastSuccessfulExecutionTime = System.currentTimeMillis(),
            currentExecutionCount = task.schedule.currentExecutionCount + 1,
        )
        val done = task.copy(schedule = schedule, lastRunTimestamp = start)
        if (schedule.isPeriodic() && schedule.hasRunsLeft(System.currentTimeMillis())) {
            dispatcher.replaceTask(done)
        } else {
            dispatcher.handleTask(done)
        }
    }

    /** Saves the bytes a run moved, as foreground or background by the app's state now. */
    private fun recordDataUsage(task: Task, time: Long, traffic: TaskNetworkStatsCollectorFactory.Collector) {
        val network = ServiceLocator.networkStateProvider()
        val foreground = ServiceLocator.triggerHandlerFactory().createTriggerHandler(TriggerEvent.APP_FOREGROUND)!!.shouldTrigger(task)
        val (received, sent) = if (foreground) traffic.receivedBytes to traffic.sentBytes else 0L to 0L
        val (backgroundReceived, backgroundSent) = if (foreground) 0L to 0L else traffic.receivedBytes to traffic.sentBytes
        task.dataUsageStore?.save(TaskDataUsage(
            time, task.name, network.getMobileNetworkType(), network.getConnectionType(), ServiceLocator.networkGenerationTracker().update(),
            if (foreground) 1 else 0, received + sent, backgroundReceived + backgroundSent, received, backgroundReceived, sent, backgroundSent,
        ))
    }

    /** Stores each result a job reports in the task's event store. */
    private class ResultListener(private val task: Task) : BaseTask.JobListener {
        override fun onJobResult(jobName: String, result: JobResult) {
            task.eventStore?.insert(result)
        }

        override fun onJobFinished(jobName: String, result: JobResult) {
            task.eventStore?.insert(result)
        }

        override fun reportProgress(jobName: String, progress: JobResult) {
        }

        override fun reportError(jobName: String, error: String) {
        }
    }
}
