/*
 * Wraps the SQLiteDatabase from the service locator's DatabaseHelper to insert, query, update and
 * delete rows of a Table, which supplies the table name and turns cursor rows into objects. Reads
 * go through readableDatabase and writes through writableDatabase. Filters are built either as
 * equality tests joined by AND (buildSelection) or as one column repeated with OR
 * (buildPlaceholders). In both cases the values are passed as bound arguments in placeholder
 * order. Every query orders rows by the id column.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.DataSource
import app.locator.ServiceLocator
import app.storage.Table

class SqliteTableDao(
    serviceLocator: ServiceLocator
) : DataSource {

    val databaseHelper: DatabaseHelper =
        serviceLocator.databaseHelper

    override fun insert(databaseTable: Table<*>, contentValues: ContentValues): Long {
        // CONFLICT_REPLACE makes a row that clashes on a unique or primary key replace the
        // existing row instead of failing the insert.
        // The new row's id, or -1 when the insert failed.
        return writableDatabase().insertWithOnConflict(
            databaseTable.tableName(),
            null,
            contentValues,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    override fun <T> queryAll(
        databaseTable: Table<T>,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        // A null column array returns every column of each matching row.
        return query(databaseTable, columns = null, columnNames, columnValues)
    }

    override fun <T> queryById(
        databaseTable: Table<T>,
        id: Long
    ): T? {
        val db = readableDatabase()
        val cursor = db.query(
            databaseTable.tableName(),
            null,
            "id=?",
            arrayOf(id.toString()),
            null, null, null
        )
        // use closes the cursor; only the first matching row is mapped, and null comes back when
        // there is none.
        return cursor?.use {
            if (cursor.moveToFirst()) {
                databaseTable.mapRow(cursor)
            } else null
        }
    }


    override fun update(
        databaseTable: Table<*>,
        contentValues: ContentValues,
        id: Long
    ): Long {
        val whereArgs = arrayOf(id.toString())
        // Returns the number of rows changed, widened to Long, so 0 means no row had that id.
        return writableDatabase().update(databaseTable.tableName(), contentValues, "id=?", whereArgs).toLong()
    }


    override fun deleteAll(databaseTable: Table<*>): Int {
        // A null where clause deletes every row; the return value is the count removed.
        return writableDatabase().delete(databaseTable.tableName(), null, null)
    }


    override fun deleteByIds(databaseTable: Table<*>, ids: List<Long>): Int {
        // Exits before building a clause when there is nothing to delete. For ids [3, 7] the
        // clause becomes "id=? OR id=?" with args ["3", "7"].
        if (ids.isEmpty()) return 0
        val args = ids.map { it.toString() }.toTypedArray()
        val whereClause = buildPlaceholders("id", args.size)
        return writableDatabase().delete(databaseTable.tableName(), whereClause, args)
    }

    override fun deleteOlderThan(databaseTable: Table<*>, threshold: Long): Int {
        // Strictly less than, so a row whose time equals the threshold is kept.
        val whereClause = "time_in_millis<?"
        val args = arrayOf(threshold.toString())
        return writableDatabase().delete(databaseTable.tableName(), whereClause, args)
    }

    override fun deleteWhereIn(
        databaseTable: Table<*>,
        columnName: String,
        columnValues: List<String>
    ): Int {
        // An empty where clause would delete every row
        if (columnValues.isEmpty()) return 0
        val args = columnValues.toTypedArray()
        val whereClause = buildPlaceholders(columnName, args.size)
        return writableDatabase().delete(databaseTable.tableName(), whereClause, args)
    }




    override fun <T> query(
        databaseTable: Table<T>,
        columns: Array<String>?,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        val results = mutableListOf<T>()
        // Names and values are paired by position; for empty lists the selection is null and the
        // query is unfiltered.
        val selection = buildSelection(columnNames, columnValues)
        val args = columnValues.toTypedArray()

        val cursor = readableDatabase().query(
            databaseTable.tableName(), columns, selection, args, null, null,
            "id"
        )

        cursor?.use {
            if (cursor.moveToFirst()) {
                // The do-while runs only after moveToFirst succeeds, so an empty result yields an
                // empty list.
                do {
                    results.add(databaseTable.mapRow(cursor))
                } while (cursor.moveToNext())
            }
        }

        return results
    }

    fun forEachCursor(
        table: Table<*>,
        projection: String,
        keys: List<String>,
        vals: List<String>,
        onRow: (Cursor) -> Unit
    ): List<Long> {

        val resultIds = mutableListOf<Long>()


        // DISTINCT makes the query return one row per distinct value of the projection, and onRow
        // is called once for each, ordered by id.
        val columns = arrayOf("DISTINCT $projection")
        val selection = buildSelection(keys, vals)
        val args = vals.toTypedArray()

        readableDatabase().query(
            false,
            table.tableName(),
            columns,
            selection,
            args,
            null,
            null,
            "id",
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    onRow(cursor)
                } while (cursor.moveToNext())
            }
        }

        return resultIds
    }
    override fun queryIds(
        databaseTable: Table<*>,
        projection: String,
        selection: List<String>,
        selectionArgs: List<String>
    ): List<Long> {
        val resultIds = mutableListOf<Long>()
        // The callback fills resultIds while the cursor is open, since the cursor is closed once
        // forEachCursor returns.
        forEachCursor(databaseTable, projection, selection, selectionArgs) { cursor ->
            resultIds.add(databaseTable.readId(projection, cursor))
        }
        return resultIds
    }


    override fun queryStrings(
        databaseTable: Table<*>,
        columnName: String
    ): List<String> {
        val values = mutableListOf<String>()
        // Empty filter lists give no where clause, so this collects the distinct values of the
        // column across the whole table.
        forEachCursor(databaseTable, columnName, emptyList(), emptyList()) { cursor ->
            val value = databaseTable.readString(columnName, cursor)
            // Rows whose column reads as null are skipped rather than added.
            if(value!=null){
                values.add(value)
            }
        }
        return values
    }



    /**
     * Builds "key = ?" terms joined by AND, for example keys [name, kind] gives "name = ? AND kind
     * = ?".
     */
    fun buildSelection(keys: List<String>, vals: List<String>): String? {
        if (keys.isEmpty() || vals.isEmpty()) return null
        val sb = StringBuilder()
        keys.forEachIndexed { i, key ->
            sb.append("$key = ?")
            if (i < keys.size - 1) sb.append(" AND ")
        }
        return sb.toString()
    }

    /**
     * One placeholder per value joined by OR, for example count 3 gives "col=? OR col=? OR col=?".
     */
    fun buildPlaceholders(column: String, count: Int): String =
        if (count == 1) "$column=?"
        else (0 until count).joinToString(" OR ") { "$column=?" }

    /**
     * The helper is asked again on each call instead of the database being held in a field.
     */
    fun readableDatabase(): SQLiteDatabase = databaseHelper.readableDatabase
    fun writableDatabase(): SQLiteDatabase = databaseHelper.writableDatabase
}
