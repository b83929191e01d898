/*
 * Answers whether a manual task is running by reading task snapshots through a repository kept in
 * ServiceLocator. The repository, and the two mappers it needs, are built only while their
 * ServiceLocator slots are empty, so later calls and other users of those slots share the same
 * instances.
 */
package app.tasks

import app.data.TaskSnapshotRepository
import app.database.TaskTable
import app.mappers.JobResultTaskInfoMapper
import app.mappers.TaskInfoMapper
import host.TaskHost
import registry.TaskRegistry
import app.locator.ServiceLocator

class TaskRunningChecker {

    @JvmField
    var taskHost: TaskHost? = null

    @JvmField
    var taskRegistry: TaskRegistry = TaskRegistry()

    /**
     * True only if some stored task is in the table "currently_running_tasks" and has the type
     * "manual". An empty store gives false.
     */
    fun hasCurrentlyRunningTask(): Boolean {
        val databaseModule = ServiceLocator.databaseModule
        // The shared active tasks repository is created on first use
        if (ServiceLocator._activeTasksRepository == null) {
            val dataSource = databaseModule.getDataSource()
            // Each mapper is created only if its slot is still empty, so one already set by other
            // code is reused rather than replaced.
            if (ServiceLocator._taskInfoMapper == null) {
                ServiceLocator._taskInfoMapper = TaskInfoMapper(0)
            }
            val taskInfoMapper = ServiceLocator._taskInfoMapper!!
            if (ServiceLocator._jobResultTaskInfoMapper == null) {
                ServiceLocator._jobResultTaskInfoMapper = JobResultTaskInfoMapper(0)
            }
            val jobResultTaskInfoMapper = ServiceLocator._jobResultTaskInfoMapper!!
            ServiceLocator._activeTasksRepository = TaskSnapshotRepository(
                dataSource,
                taskInfoMapper,
                jobResultTaskInfoMapper,
                databaseModule.getRunningTasksTable(),
                databaseModule.getScheduledTasksTable(),
                databaseModule.getJobResultTable(),
            )
        }
        val taskStore = ServiceLocator._activeTasksRepository!!
        // any stops at the first snapshot that matches both conditions; a running task of another
        // type, or a manual task from another table, does not count.
        return taskStore.getAll().any { task ->
            task.tableName == TaskTable.RUNNING &&
                task.type == "manual"
        }
    }
}
