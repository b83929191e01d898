/*
 * Builds one list of task snapshots from three tables: running tasks first, then scheduled, then
 * finished job results, each group sorted by its own comparator so the groups never interleave.
 * Running and scheduled entries are tagged with their table name; job results keep what their
 * mapper gives.
 */
package app.data

import app.config.TaskInfo
import app.core.Converter
import app.storage.DataSource
import database.TaskResult as JobResultEntity
import app.entity.TaskEntity
import app.monitor.Providers
import app.storage.Table

class TaskSnapshotRepository(
    private val dataSource: DataSource,
    private val taskMapper: Converter<in TaskEntity, TaskInfo>,
    private val jobResultMapper: Converter<in JobResultEntity, TaskInfo>,
    private val currentlyRunningTasksTable: Table<TaskEntity>,
    private val scheduledTasksTable: Table<TaskEntity>,
    private val jobResultsTable: Table<JobResultEntity>
) : Providers {

    override fun getAll(): List<TaskInfo> {
        val result = ArrayList<TaskInfo>()

        // An empty selection reads every running row before tagging and sorting.
        result.addAll(
            dataSource
                .query(currentlyRunningTasksTable, null, emptyList(), emptyList())
                .map(taskMapper::convert)
                .map { it.copy(tableName = "currently_running_tasks") }
                .sortedWith(RunningTaskComparator())
        )

        result.addAll(
            dataSource
                .select(scheduledTasksTable)
                .map(taskMapper::convert)
                .map { it.copy(tableName = "scheduled_tasks") }
                .sortedWith(ScheduledTaskComparator())
        )

        // Job results go through their own mapper and are appended last.
        result.addAll(
            dataSource
                .select(jobResultsTable)
                .map(jobResultMapper::convert)
                .sortedWith(FinishedJobComparator())
        )

        return result
    }
}
