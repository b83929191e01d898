/*
 * Converts between a stored usage row and the in-memory TaskDataUsage. reverse writes the numbers
 * back as strings, starts the row with id 0, and marks one run in exactly one of its two count
 * slots. For example, a foregroundExecutionCount of 3 writes 1 then 0, and a count of 0 writes 0
 * then 1.
 */
package app.mappers

import app.core.BiConverter
import app.model.TaskDataUsage
import app.storage.TaskStatsRow

/** Maps a day's usage row to a TaskDataUsage and one run's usage to a new row. */
class TaskDataUsageMapper : BiConverter<TaskStatsRow, TaskDataUsage> {
    /**
     * The row's consumptionForDay becomes timeInMillis. foregroundExecutionCount passes through
     * unchanged, and status and flagged keep their defaults of 0 and false.
     */
    override fun convert(input: TaskStatsRow): TaskDataUsage = TaskDataUsage(
        input.consumptionForDay.toLong(),
        input.taskName,
        input.networkType.toInt(),
        input.networkConnectionType.toInt(),
        input.networkGeneration.toInt(),
        input.foregroundExecutionCount,
        input.foregroundDataUsage.toLong(),
        input.backgroundDataUsage.toLong(),
        input.foregroundDownloadDataUsage.toLong(),
        input.backgroundDownloadDataUsage.toLong(),
        input.foregroundUploadDataUsage.toLong(),
        input.backgroundUploadDataUsage.toLong()
    )

    // A run counts as foreground when its foreground execution count is positive.
    override fun reverse(output: TaskDataUsage): TaskStatsRow = TaskStatsRow(
        0L,
        output.taskName,
        output.networkType.toString(),
        output.networkConnectionType.toString(),
        output.networkGeneration.toString(),
        output.timeInMillis.toString(),
        if (output.foregroundExecutionCount > 0) 1 else 0,
        if (output.foregroundExecutionCount > 0) 0 else 1,
        output.foregroundDataUsage.toString(),
        output.backgroundDataUsage.toString(),
        output.foregroundDownloadDataUsage.toString(),
        output.backgroundDownloadDataUsage.toString(),
        output.foregroundUploadDataUsage.toString(),
        output.backgroundUploadDataUsage.toString()
    )
}
