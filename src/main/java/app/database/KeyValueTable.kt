/*
 * Maps key-value settings to the key_value table, with the key as the text primary key and one
 * value per row.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import app.entity.KeyValueEntity
import app.storage.Table

/** The key-value settings: the key is the row id. */
class KeyValueTable : Table<KeyValueEntity> {
    override fun tableName() = "key_value"

    override fun createStatement() = "CREATE TABLE IF NOT EXISTS key_value (id TEXT PRIMARY KEY NOT NULL, value TEXT NOT NULL)"

    override fun mapRow(cursor: Cursor) = KeyValueEntity(readString("id", cursor)!!, readString("value", cursor)!!)

    override fun toContentValues(item: KeyValueEntity) = ContentValues().apply {
        // Writing the same key again targets the same primary key row.
        put("id", item.key)
        put("value", item.value)
    }
}
