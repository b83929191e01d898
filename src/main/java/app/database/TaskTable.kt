/*
 * Maps TaskEntity rows to a table whose name is given by the caller. DatabaseModule makes one such
 * table for the running tasks and one for the scheduled tasks.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import app.entity.TaskEntity
import app.storage.Table

/** A table of task rows; the running and the scheduled tasks each have one. */
class TaskTable(private val name: String) : Table<TaskEntity> {
    override fun tableName() = name

    override fun createStatement() =
        "CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, time_in_millis INTEGER NOT NULL)"

    override fun mapRow(cursor: Cursor) = TaskEntity(
        readId("id", cursor),
        readString("name", cursor)!!,
        readString("type", cursor)!!,
        cursor.getLong(cursor.getColumnIndexOrThrow("time_in_millis"))
    )

    override fun toContentValues(item: TaskEntity) = ContentValues().apply {
        // A non-positive id is left out so SQLite assigns one on insert, while a positive id keeps
        // that row's id.
        if (item.id > 0) put("id", item.id)
        put("name", item.name)
        put("type", item.type)
        put("time_in_millis", item.timeInMillis)
    }

    companion object {
        const val RUNNING = "currently_running_tasks"
        const val SCHEDULED = "scheduled_tasks"
    }
}
