/*
 * The opt getters read with JSONObject.opt and a safe cast, and the getOptional and putOptional
 * names only forward to them. The IfKeyPresent getters check has and then use the strict get
 * calls, so a present key whose value can't be read as that type throws JSONException instead of
 * giving null.
 */
package util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Optional reads and writes on a JSONObject. A getter gives
 * null when the key is absent, null or of another type; a putter leaves the key out for null.
 */
object JsonHelper {
    @JvmStatic
    fun optString(json: JSONObject, key: String): String? =
        if (json.has(key) && !json.isNull(key)) json.opt(key)?.toString() else null

    @JvmStatic
    fun optInteger(json: JSONObject, key: String): Int? = (json.opt(key) as? Number)?.toInt()

    @JvmStatic
    fun optLong(json: JSONObject, key: String): Long? = (json.opt(key) as? Number)?.toLong()

    @JvmStatic
    fun optDouble(json: JSONObject, key: String): Double? = (json.opt(key) as? Number)?.toDouble()

    @JvmStatic
    fun optFloat(json: JSONObject, key: String): Float? = (json.opt(key) as? Number)?.toFloat()

    /**
     * Only a stored Boolean passes; the string "true" gives null.
     */
    @JvmStatic
    fun optBoolean(json: JSONObject, key: String): Boolean? = json.opt(key) as? Boolean

    @JvmStatic
    fun putNullable(json: JSONObject, key: String, value: Any?) {
        // For null nothing is written, so a value already under the key stays as it was.
        if (value != null) json.put(key, value)
    }

    @JvmStatic
    fun getOptionalString(json: JSONObject, key: String): String? = optString(json, key)

    @JvmStatic
    fun getOptionalInt(json: JSONObject, key: String): Int? = optInteger(json, key)

    @JvmStatic
    fun getOptionalLong(json: JSONObject, key: String): Long? = optLong(json, key)

    @JvmStatic
    fun getOptionalDouble(json: JSONObject, key: String): Double? = optDouble(json, key)

    @JvmStatic
    fun getOptionalBoolean(json: JSONObject, key: String): Boolean? = optBoolean(json, key)

    @JvmStatic
    fun putOptional(json: JSONObject, key: String, value: Any?) = putNullable(json, key, value)

    @JvmStatic
    fun putOptString(json: JSONObject, key: String, value: String?) = putNullable(json, key, value)

    /** The value when the key is present; a value of another type throws JSONException. */
    @JvmStatic
    fun getIntIfKeyPresent(json: JSONObject, key: String): Int? = if (json.has(key)) json.getInt(key) else null

    @JvmStatic
    fun getLongIfKeyPresent(json: JSONObject, key: String): Long? = if (json.has(key)) json.getLong(key) else null

    /**
     * Read as a double and then narrowed, so a float keeps less precision.
     */
    @JvmStatic
    fun getFloatIfKeyPresent(json: JSONObject, key: String): Float? = if (json.has(key)) json.getDouble(key).toFloat() else null

    @JvmStatic
    fun getBooleanIfKeyPresent(json: JSONObject, key: String): Boolean? = if (json.has(key)) json.getBoolean(key) else null

    @JvmStatic
    fun getStringIfKeyPresent(json: JSONObject, key: String): String? = if (json.has(key)) json.getString(key) else null

    @JvmStatic
    fun toJsonArray(list: List<String>): JSONArray = JSONArray(list)

    @JvmStatic
    fun toStringList(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }
}
