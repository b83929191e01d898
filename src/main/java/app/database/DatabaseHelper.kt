/*
 * Opens the SDK database and runs every given table's create statement when it is first created.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.storage.Table

/** The SDK's SQLite database, holding every table of DatabaseModule. */
class DatabaseHelper(context: Context, private val tables: List<Table<*>>) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { db.execSQL(it.createStatement()) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The create statements use IF NOT EXISTS. An upgrade therefore adds only missing tables,
        // and existing tables keep their schema and rows.
        onCreate(db)
    }

    companion object {
        const val NAME = "sdk_database"
        const val VERSION = 1
    }
}
