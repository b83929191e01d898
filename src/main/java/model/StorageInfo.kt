package model

import org.json.JSONObject
import util.JsonHelper

/** Free and used storage and RAM. toJson gives the JSON text that CoreResultMapper reads back. */
data class StorageInfo(
    val deviceStorageFreeBytes: Long?,
    val deviceStorageUsedBytes: Long?,
    val deviceRamFreeBytes: Long?,
    val deviceRamUsedBytes: Long?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "DEVICE_STORAGE_FREE_BYTES", deviceStorageFreeBytes)
        JsonHelper.putNullable(this, "DEVICE_STORAGE_USED_BYTES", deviceStorageUsedBytes)
        JsonHelper.putNullable(this, "DEVICE_RAM_FREE_BYTES", deviceRamFreeBytes)
        JsonHelper.putNullable(this, "DEVICE_RAM_USED_BYTES", deviceRamUsedBytes)
    }.toString()
}
