/*
 * Maps TaskResult objects to and from rows of the job_results table. A row holds the id, task id,
 * task name, job type, insertion time and the result data as text.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import app.storage.Table
import database.TaskResult

/** The finished jobs' results; a row's time is when it was stored. */
class JobResultTable : Table<TaskResult> {
    override fun tableName() = NAME

    override fun createStatement() = "CREATE TABLE IF NOT EXISTS $NAME (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "task_id INTEGER NOT NULL, task_name TEXT NOT NULL, job_type TEXT NOT NULL, time_in_millis INTEGER NOT NULL, data TEXT NOT NULL)"

    /**
     * The non-null assertions match the NOT NULL text columns, and a null read from the cursor
     * would throw here.
     */
    override fun mapRow(cursor: Cursor) = TaskResult(
        readId("id", cursor),
        readId("task_id", cursor),
        readString("task_name", cursor)!!,
        readString("job_type", cursor)!!,
        readId("time_in_millis", cursor),
        readString("data", cursor)!!
    )

    override fun toContentValues(item: TaskResult) = ContentValues().apply {
        // An id of zero or less is left out, so SQLite assigns the next AUTOINCREMENT id. A
        // positive id is written as given.
        if (item.id > 0) put("id", item.id)
        put("task_id", item.taskId)
        put("task_name", item.taskName)
        put("job_type", item.jobType)
        put("time_in_millis", item.insertedAt)
        put("data", item.data)
    }

    companion object {
        const val NAME = "job_results"
    }
}
