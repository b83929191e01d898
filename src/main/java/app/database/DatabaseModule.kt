/*
 * Builds the five table definitions once and exposes them together with a single DataSource. The
 * tables list is what DatabaseHelper creates. The SqliteTableDao is built lazily on the first
 * getDataSource call, so the service locator is only used then.
 */
package app.database

import database.TaskResult
import app.entity.KeyValueEntity
import app.entity.TaskEntity
import app.locator.ServiceLocator
import app.storage.DataSource
import app.storage.Table
import app.storage.TaskStatsRow

/** The SDK's tables and the one DataSource over them. */
class DatabaseModule(private val serviceLocator: ServiceLocator) {
    val keyValueTable: Table<KeyValueEntity> = KeyValueTable()
    val taskStatsTable: Table<TaskStatsRow> = TaskStatsTable()
    /**
     * Both task tables share TaskTable's columns and differ only by table name.
     */
    private val runningTasksTable: Table<TaskEntity> = TaskTable(TaskTable.RUNNING)
    private val scheduledTasksTable: Table<TaskEntity> = TaskTable(TaskTable.SCHEDULED)
    private val jobResultTable: Table<TaskResult> = JobResultTable()
    val tables: List<Table<*>> = listOf(keyValueTable, taskStatsTable, runningTasksTable, scheduledTasksTable, jobResultTable)
    private val tableDao: DataSource by lazy { SqliteTableDao(serviceLocator) }

    fun getDataSource(): DataSource = tableDao

    fun getRunningTasksTable(): Table<TaskEntity> = runningTasksTable

    fun getScheduledTasksTable(): Table<TaskEntity> = scheduledTasksTable

    fun getJobResultTable(): Table<TaskResult> = jobResultTable
}
