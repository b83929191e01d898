/*
 * Maps TaskStatsRow records to the task_data_usage table. The thirteen names in COLUMNS drive the
 * create statement, the reading and the writing, in one fixed order. Every field is written as a
 * string and read back as a string by position. The two execution counts are parsed back to Int.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import app.storage.Table
import app.storage.TaskStatsRow

/** Each task's data usage per network and day. */
class TaskStatsTable : Table<TaskStatsRow> {
    override fun tableName() = "task_data_usage"

    override fun createStatement() = "CREATE TABLE IF NOT EXISTS task_data_usage (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        COLUMNS.joinToString(", ") { if (it.endsWith("count")) "$it INTEGER NOT NULL" else "$it TEXT NOT NULL" } + ")"

    override fun mapRow(cursor: Cursor): TaskStatsRow {
        val text = COLUMNS.map { readString(it, cursor)!! }
        return TaskStatsRow(
            readId("id", cursor), text[0], text[1], text[2], text[3], text[4], text[5].toInt(), text[6].toInt(),
            text[7], text[8], text[9], text[10], text[11], text[12]
        )
    }

    override fun toContentValues(item: TaskStatsRow) = ContentValues().apply {
        if (item.id > 0) put("id", item.id)
        val values = listOf(
            item.taskName, item.networkType, item.networkConnectionType, item.networkGeneration, item.consumptionForDay,
            item.foregroundExecutionCount, item.backgroundExecutionCount, item.foregroundDataUsage, item.backgroundDataUsage,
            item.foregroundDownloadDataUsage, item.backgroundDownloadDataUsage, item.foregroundUploadDataUsage,
            item.backgroundUploadDataUsage
        )
        // The values list must stay in the same order as COLUMNS, because column i receives
        // values[i] converted with toString.
        COLUMNS.forEachIndexed { i, column -> put(column, values[i].toString()) }
    }

    companion object {
        val COLUMNS = listOf(
            "task_name", "network_type", "network_connection_type", "network_generation", "consumption_date",
            "foreground_execution_count", "background_execution_count", "foreground_data_usage", "background_data_usage",
            "foreground_download_data_usage", "background_download_data_usage", "foreground_upload_data_usage",
            "background_upload_data_usage"
        )
    }
}
