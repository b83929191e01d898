/*
 * Declares the table-level inserts, reads, updates and deletes the stores run, each taking a Table
 * whose type parameter is the row type returned. The default methods at the end add no logic of
 * their own. Each forwards to insert, deleteWhereIn or queryAll; the two delete-style defaults
 * drop the returned count, and the no-condition forms pass empty name and value lists.
 */
package app.storage

import android.content.ContentValues

/**
 * Row access to the SDK's SQLite tables;
 * implemented by app.database.SqliteTableDao.
 */
interface DataSource {
    fun insert(databaseTable: Table<*>, contentValues: ContentValues): Long

    fun <T> queryAll(databaseTable: Table<T>, columnNames: List<String>, columnValues: List<String>): List<T>

    fun <T> queryById(databaseTable: Table<T>, id: Long): T?

    fun update(databaseTable: Table<*>, contentValues: ContentValues, id: Long): Long

    fun deleteAll(databaseTable: Table<*>): Int

    fun deleteByIds(databaseTable: Table<*>, ids: List<Long>): Int

    fun deleteOlderThan(databaseTable: Table<*>, threshold: Long): Int

    fun deleteWhereIn(databaseTable: Table<*>, columnName: String, columnValues: List<String>): Int

    fun <T> query(databaseTable: Table<T>, columns: Array<String>?, columnNames: List<String>, columnValues: List<String>): List<T>

    fun queryIds(databaseTable: Table<*>, projection: String, selection: List<String>, selectionArgs: List<String>): List<Long>

    fun queryStrings(databaseTable: Table<*>, columnName: String): List<String>

    // The names the stores call these by.
    fun insertOrReplace(databaseTable: Table<*>, contentValues: ContentValues) {
        // The Long that insert returns is dropped here. Whether an existing row is replaced rests
        // on insert's implementation, not on this method.
        insert(databaseTable, contentValues)
    }

    fun delete(databaseTable: Table<*>, columnName: String, columnValues: List<String>) {
        deleteWhereIn(databaseTable, columnName, columnValues)
    }

    /**
     * queryMatching and the conditioned select are plain aliases of queryAll with the same name
     * and value lists.
     */
    fun <T> queryMatching(databaseTable: Table<T>, columnNames: List<String>, columnValues: List<String>): List<T> =
        queryAll(databaseTable, columnNames, columnValues)

    fun <T> select(databaseTable: Table<T>, columnNames: List<String>, columnValues: List<String>): List<T> =
        queryAll(databaseTable, columnNames, columnValues)

    fun <T> select(databaseTable: Table<T>): List<T> = queryAll(databaseTable, emptyList(), emptyList())

    fun <T> query(databaseTable: Table<T>): List<T> = queryAll(databaseTable, emptyList(), emptyList())
}
