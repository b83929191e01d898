/*
 * Reads and writes task usage rows through dataSource, converting with mapper in both directions.
 * save merges each record into an existing row that has the same task name, network type,
 * connection type, network generation and calendar day, or else inserts a new row. It then trims
 * the table to 2000 rows.
 */
package app.data

import app.core.BiConverter
import app.model.TaskDataUsage
import app.monitor.ProbeResults
import app.storage.DataSource
import app.storage.Table
import app.storage.TaskStatsRow
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import tasks.Task

/**
 * Stores the data usage of executed tasks, aggregated per task, network and day.
 */
class TaskDataUsageStore(private val dataSource: DataSource, private val mapper: BiConverter<TaskStatsRow, TaskDataUsage>, private val taskStatsTable: Table<TaskStatsRow>) : ProbeResults {

    override fun getAllResults(): List<TaskDataUsage> {
        return dataSource.query(taskStatsTable).mapNotNull(mapper::convert)
    }

    /**
     * Matches on task name only, so rows for every network and day of that task are returned.
     */
    override fun getResultsFor(task: Task): List<TaskDataUsage> {
        return dataSource.queryMatching(taskStatsTable, listOf(NAME_KEY), listOf(task.name)).mapNotNull(mapper::convert)
    }

    override fun save(taskDataUsage: TaskDataUsage) {
        val ts = taskDataUsage.timeInMillis
        val calendar = GregorianCalendar().apply { time = Date(ts) }
        // Copying only year, month and day into a cleared calendar gives local midnight of that
        // day, so every save on one day shares consumptionDate. For example, 15:40 and 21:05 on
        // the same date map to the same millisecond value.
        val cal = GregorianCalendar().apply {
            clear()
            set(Calendar.YEAR, calendar[Calendar.YEAR])
            set(Calendar.MONTH, calendar[Calendar.MONTH])
            set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH])
        }
        val consumptionDate = cal.timeInMillis
        val foundResults = dataSource.queryMatching(taskStatsTable,
            listOf(NAME_KEY, NETWORK_TYPE_KEY, CONNECTION_TYPE_KEY, NETWORK_GENERATION_KEY, CONSUMPTION_DATE_KEY),
            listOf(taskDataUsage.taskName, taskDataUsage.networkType.toString(), taskDataUsage.networkConnectionType.toString(), taskDataUsage.networkGeneration.toString(), consumptionDate.toString())
        )
        // Only the first match is updated; the usage fields are stored as strings and summed
        // through toLong.
        if (foundResults.isNotEmpty()) {
            val result = foundResults.first()

            // Each save counts one execution. A record with foregroundExecutionCount above 0 adds
            // 1 to the foreground count, and anything else adds 1 to the background count,
            // whatever the record's own counts are. For example, stored counts of 3 and 5 plus a
            // record with foreground count 2 give 4 and 5.
            val updatedRow = result.copy(
                consumptionForDay = consumptionDate.toString(),
                foregroundExecutionCount = if (taskDataUsage.foregroundExecutionCount > 0) result.foregroundExecutionCount + 1 else result.foregroundExecutionCount,
                backgroundExecutionCount = if (taskDataUsage.foregroundExecutionCount > 0) result.backgroundExecutionCount else result.backgroundExecutionCount + 1,
                foregroundDataUsage = (result.foregroundDataUsage.toLong() + taskDataUsage.foregroundDataUsage).toString(),
                backgroundDataUsage = (result.backgroundDataUsage.toLong() + taskDataUsage.backgroundDataUsage).toString(),
                foregroundDownloadDataUsage = (result.foregroundDownloadDataUsage.toLong() + taskDataUsage.foregroundDownloadDataUsage).toString(),
                backgroundDownloadDataUsage = (result.backgroundDownloadDataUsage.toLong() + taskDataUsage.backgroundDownloadDataUsage).toString(),
                foregroundUploadDataUsage = (result.foregroundUploadDataUsage.toLong() + taskDataUsage.foregroundUploadDataUsage).toString(),
                backgroundUploadDataUsage = (result.backgroundUploadDataUsage.toLong() + taskDataUsage.backgroundUploadDataUsage).toString()
            )
            dataSource.update(taskStatsTable, taskStatsTable.toContentValues(updatedRow), updatedRow.id)

        } else {
            // When mapper.reverse gives null, nothing is inserted. The id is removed so the insert
            // does not carry the record's id, and the date column is set to the same day value
            // used for matching.
            mapper.reverse(taskDataUsage)?.let { row ->
                val values = taskStatsTable.toContentValues(row).apply {
                    put(CONSUMPTION_DATE_KEY, consumptionDate)
                    remove(ID_KEY)
                }
                dataSource.insert(taskStatsTable, values)
            }
        }

        // keep only the last 2000 entries
        val currentIds = dataSource.query(taskStatsTable).map { it.id }
        // Runs after every save. For example, 2003 rows give 3 deletions, taken from the start of
        // the order that query returns.
        val entriesToDelete = currentIds.size - 2000
        if (entriesToDelete > 0) {
            val stalePayloadIds = currentIds.take(entriesToDelete)
            dataSource.deleteByIds(taskStatsTable, stalePayloadIds)
        }
    }

    companion object {
        private const val ID_KEY = "id"
        private const val NAME_KEY = "task_name"
        private const val NETWORK_TYPE_KEY = "network_type"
        private const val CONNECTION_TYPE_KEY = "network_connection_type"
        private const val NETWORK_GENERATION_KEY = "network_generation"
        private const val CONSUMPTION_DATE_KEY = "consumption_date"
    }
}
