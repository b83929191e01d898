package app.storage

import android.content.ContentValues
import android.database.Cursor

/**
 * One SQLite table of rows of type T: its name, its
 * CREATE statement and the mapping between a row and its column values.
 */
interface Table<T> {
    fun tableName(): String

    fun createStatement(): String

    fun mapRow(cursor: Cursor): T

    fun toContentValues(item: T): ContentValues

    fun readId(column: String, cursor: Cursor): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

    fun readString(column: String, cursor: Cursor): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
}
