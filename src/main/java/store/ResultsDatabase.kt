/*
 * Opens results.db at schema version 1 and creates the results table on first use. Call open()
 * before reading database, which is lateinit and throws until set.
 */
package store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's database of the user's test results. */
class ResultsDatabase(context: Context) : SQLiteOpenHelper(context, "results.db", null, 1) {
    lateinit var database: SQLiteDatabase
        private set

    fun open() {
        database = writableDatabase
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Each row stores time, location, download and upload speeds, ping and a connection type
        // string.
        db.execSQL(
            "CREATE TABLE ${ResultsQueries.TABLE} (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, " +
                "latitude REAL NOT NULL, longitude REAL NOT NULL, download REAL NOT NULL, upload REAL NOT NULL, " +
                "ping INTEGER NOT NULL, connection_type TEXT NOT NULL)"
        )
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
