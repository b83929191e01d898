/*
 * Applies a downloaded remote config to the scheduler. handleConfig parses the JSON, adds any
 * default task items the config lacks, saves the merged config and, when its hash is new or empty,
 * rebuilds the schedule and updates features. rescheduleTasks works from the stored config rather
 * than the parsed one, so the config must be saved before it runs. It matches built tasks against
 * the scheduler's repository under the scheduler's lock, then resets the triggers and schedules
 * the cross-task delay triggers under the registry's lock.
 */
package tasks

import app.config.ConfigResult
import app.config.TaskConfig
import app.config.TaskDefaults
import app.config.TaskItemConfig
import app.config.TaskSchedulerConfig
import app.core.TaskFactory
import app.crash.CrashReporter
import app.monitor.SettingsStore
import app.time.ConfigJsonMapper
import app.trigger.TriggerRegistry
import app.trigger2.TriggerType
import jobs.dependencies.JobDependencyChecker
import org.json.JSONObject
import org.json.JSONException

/**
 * configMapper parses incoming JSON in handleConfig, while configJsonMapper is only handed on to
 * the base class.
 */
class BackConfigTask(
    val configMapper: ConfigJsonMapper,
    configRepository: SettingsStore,
    val taskScheduler: TaskScheduler,
    val triggerRegistry: TriggerRegistry,
    configJsonMapper: ConfigJsonMapper,
    val crashReporter: CrashReporter,
    val taskItemConfigMapper: TaskFactory,
    val featureToggler: JobDependencyChecker
) : BaseConfigTask(
    configRepository,
    configJsonMapper
) {

    override fun getTaskName() = TASK_NAME

    public override fun start() {
        // The back task time is reset only while no remote config is held; tasks are rescheduled in either case.
        if (!configRepository.hasRemoteConfig()) {
            configRepository.resetBackTaskTime()
        }
        rescheduleTasks()
    }

    override fun getCallback() = null

    @Throws(JSONException::class) public override fun handleConfig(configJson: String) {
        when (val configResult = configMapper.fromJson(configJson)) {
            is ConfigResult.Success -> {
                JSONObject(configJson).toString(4)
                // Read before saveConfig, so its hash is the previous config's and can be compared
                // with the new one.
                val currentSession = configRepository.config
                // default task items are added where the config has none with the same name
                val defaultTaskItemConfigs =
                    TaskSchedulerConfig(TaskConfig(), TaskDefaults.tasks, true).tasks
                val taskItemConfigs = ArrayList<TaskItemConfig>()
                taskItemConfigs.addAll(configResult.remoteConfig.taskScheduler.tasks)
                for (defaultTaskItemConfig in defaultTaskItemConfigs) {
                    // Names from the remote config win: remote "a" with defaults "a" and "b" gives
                    // remote "a" plus default "b". Duplicate names already in the remote list are
                    // kept.
                    if (taskItemConfigs.none { it.name == defaultTaskItemConfig.name }) {
                        taskItemConfigs.add(defaultTaskItemConfig)
                    }
                }
                // update the remote config and save it
                val fullConfig = configResult.remoteConfig.copy(
                    taskScheduler = configResult
                        .remoteConfig
                        .taskScheduler
                        .copy(tasks = taskItemConfigs)
                )
                // Must precede rescheduleTasks, which builds tasks from
                // configRepository.taskSchedulerConfig.
                configRepository.saveConfig(ConfigResult.Success(fullConfig))
                val currentConfigHash = currentSession.configHash
                // an unchanged config leaves the schedule as it is
                if (fullConfig.configHash.isEmpty() || fullConfig.configHash != currentConfigHash) {
                    // An empty hash reschedules without recording the run time.
                    if (fullConfig.configHash.isNotEmpty()) {
                        // Same key and value as recordLastRun.
                        configRepository.putLong(TASK_NAME, System.currentTimeMillis())
                    }
                    rescheduleTasks()
                    // Runs after rescheduling and only when the branch above is taken.
                    featureToggler.updateFeatures(fullConfig)
                }
            }
            is ConfigResult.Failure -> {
                crashReporter.report(
                    "Unable to initialise config: " + configJson,
                    configResult.error
                )
            }
        }
    }

    override fun recordLastRun() {
        configRepository.putLong(TASK_NAME, System.currentTimeMillis())
    }

    fun rescheduleTasks() {
        // Each task item in the saved config is turned into a task, in order.
        val tasks = configRepository.taskSchedulerConfig.tasks.mapTo(mutableListOf()) {
            taskItemConfigMapper.buildTask(
                it
            )
        }
        // tasks already scheduled are updated, new ones are scheduled unless they run on demand
        synchronized(taskScheduler.lock) {
            val scheduledTasks = taskScheduler.taskRepository.all
            // Receives both the built list and the repository snapshot before any merging or
            // adding happens.
            taskScheduler.removeStaleTasks(tasks, scheduledTasks)
            for (task in tasks) {
                // Existing tasks are matched by name, and only the first match is used.
                val existingTask = scheduledTasks.firstOrNull { it.name == task.name }
                if (existingTask != null) {
                    val updatedTask = taskScheduler.mergeTasks(task, existingTask)
                    // A task on manual execution that already exists is merged but not
                    // rescheduled.
                    if (!task.schedule.manualExecution) {
                        taskScheduler.scheduleTask(
                            updatedTask,
                            isRescheduled = true,
                            triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER
                        )
                    }
                } else if (!task.schedule.manualExecution) {
                    taskScheduler.addTask(task)
                }
            }
        }
        // Triggers are cleared before they are initialised again, so none from the previous config
        // remain.
        triggerRegistry.resetTriggers()
        val triggerHandler = triggerRegistry
        triggerHandler.initialiseTriggers()
        val taskConfig = triggerHandler.configRepository.taskSchedulerConfig.taskConfig
        // Each cross-task delay entry produces its own trigger set, created and scheduled while
        // the registry's lock is held.
        synchronized(triggerHandler.lock) {
            for (taskTriggerConfig in taskConfig.crossTaskDelays) {
                val triggers = triggerHandler.triggerFactory.createTriggers(taskTriggerConfig.triggers)
                triggerHandler.scheduleTriggers(triggers)
            }
        }
    }

    companion object {
        /**
         * Key under which handleConfig and recordLastRun store the last run time.
         */
        private const val TASK_NAME = "back"
    }
}
