package util

/** Puts a value into a column map only when it is not null. */
object MapUtils {
    @JvmStatic
    fun <V> putIfNotNull(map: MutableMap<String, V>, key: String, value: V?) {
        if (value != null) map[key] = value
    }

    @JvmStatic
    fun <V> putOptional(map: MutableMap<String, V>, key: String, value: V?) = putIfNotNull(map, key, value)

    @JvmStatic
    fun <V> putEntry(map: MutableMap<String, V>, key: String, value: V?) = putIfNotNull(map, key, value)

    @JvmStatic
    fun <V> putValue(map: MutableMap<String, V>, key: String, value: V?) = putIfNotNull(map, key, value)
}
