package app.storage

/**
 * Typed settings kept under string keys; implemented by app.data.KeyValueStoreImpl.
 */
interface KeyValueRepository {
    fun getString(key: String, default: String?): String?

    fun getBoolean(key: String, default: Boolean): Boolean

    fun getLong(key: String, default: Long): Long

    fun remove(key: String)

    fun putString(key: String, value: String)

    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long)
}
