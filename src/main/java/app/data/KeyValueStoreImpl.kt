/*
 * Stores every value as a string row keyed by its id column, converting booleans and longs on the
 * way in and out. Each method locks on the data source, and since JVM monitors are reentrant the
 * typed puts can call putString while already holding the lock.
 */
package app.data

import app.storage.DataSource
import app.entity.KeyValueEntity
import app.storage.KeyValueRepository
import app.storage.Table

class KeyValueStoreImpl(
    private val dataSource: DataSource,
    private val keyValueTable: Table<KeyValueEntity>
) : KeyValueRepository {

    override fun getString(key: String, default: String?): String? =
        synchronized(dataSource) {
            findEntry(key)?.run {
                value
            } ?: default
        }

    override fun getBoolean(key: String, default: Boolean): Boolean =
        synchronized(dataSource) {
            findEntry(key)?.run {
                // toBoolean gives true only for "true" in any letter case; any other stored text
                // reads as false, not as the default.
                value.toBoolean()
            } ?: default
        }

    override fun getLong(key: String, default: Long): Long =
        synchronized(dataSource) {
            findEntry(key)?.run {
                // Text that is not a whole number makes toLong throw instead of returning the
                // default.
                value.toLong()
            } ?: default
        }

    override fun remove(key: String) =
        synchronized(dataSource) {
            dataSource.delete(keyValueTable, "id", listOf(key))
        }

    override fun putString(key: String, value: String) =
        synchronized(dataSource) {
            dataSource.insertOrReplace(keyValueTable, keyValueTable.toContentValues(KeyValueEntity(key, value)))
        }

    override fun putBoolean(key: String, value: Boolean) =
        synchronized(dataSource) {
            putString(key, value.toString())
        }

    override fun putLong(key: String, value: Long) =
        synchronized(dataSource) {
            putString(key, value.toString())
        }

    fun findEntry(key: String): KeyValueEntity? =
        synchronized(dataSource) {
            dataSource
                .select(keyValueTable, arrayListOf("id"), arrayListOf(key))
                .firstOrNull()
        }
}
