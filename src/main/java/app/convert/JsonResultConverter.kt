/*
 * Converts job results to and from org.json objects, and the constructor's kind fixes which result
 * type an instance handles: 0 for ConnectionResult, 1 for TriggerResult, any other value for
 * UploadResult. convert and toJson dispatch on kind the same way, each starting from the base
 * mapper's toJson output and adding type-specific keys. fromJson reads the shared fields through
 * readMeta and then the type-specific ones. Keys written with put are read back with getX calls,
 * which throw JSONException when the key is missing; keys written with putOptional are read back
 * with lookups that tolerate absence.
 */
package app.convert

import app.config.CellTowerInfo
import app.core.BaseResultMapper
import job.JobResult
import model.LocationCoreResult
import network.NetworkGeneration
import org.json.JSONException
import org.json.JSONObject
import result.ConnectionResult
import result.TriggerResult
import result.UploadResult
import util.JsonHelper

/**
 * Passing a value of another result type than kind expects fails the cast with a
 * ClassCastException before any key is written.
 */
class JsonResultConverter(@JvmField val kind: Int) : BaseResultMapper<JobResult>() {
    override fun convert(data: Any?): Any? = when (kind) {
        0 -> connectionResultToJson(data as ConnectionResult)
        1 -> {
            val input = data as TriggerResult
            // JSONObject.put returns the same object, so this yields the base JSON with the
            // trigger type added under the key parseTriggerResult reads.
            super.toJson(input).put("JOB_RESULT_TRIGGER_TYPE", input.triggerType)
        }
        else -> uploadResultToJson(data as UploadResult)
    }

    override fun toJson(jobResult: JobResult): JSONObject = when (kind) {
        0 -> connectionResultToJson(jobResult as ConnectionResult)
        1 -> {
            val input = jobResult as TriggerResult
            super.toJson(input).put("JOB_RESULT_TRIGGER_TYPE", input.triggerType)
        }
        else -> uploadResultToJson(jobResult as UploadResult)
    }

    override fun fromJson(json: JSONObject): JobResult = when (kind) {
        0 -> {
            // readMeta supplies the six shared fields and the data endpoint, which take the same
            // positions in all three result constructors.
            val meta = readMeta(json)
            // Arguments follow the ConnectionResult constructor order; a missing connected flag
            // reads as false, and the remaining optional keys go through JsonHelper's optional
            // getters.
            ConnectionResult(
                meta.taskId,
                meta.timestamp,
                meta.taskName,
                meta.jobId,
                meta.jobType,
                meta.elapsed,
                json.getString("APP_VRS_CODE"),
                json.getString("DC_VRS_CODE"),
                json.getInt("DB_VRS_CODE"),
                json.getString("ANDROID_VRS"),
                json.getInt("ANDROID_SDK"),
                json.getLong("CLIENT_VRS_CODE"),
                json.getString("COHORT_ID"),
                json.getInt("REPORT_CONFIG_REVISION"),
                json.getInt("REPORT_CONFIG_ID"),
                json.getString("CONFIG_HASH"),
                json.getString("CONNECTION_ID"),
                JsonHelper.getOptionalInt(json, "DEVICE_CONNECTION_TYPE"),
                JsonHelper.getOptionalInt(json, "DEVICE_CONNECTION_MOBILE_SUBTYPE"),
                json.optBoolean("DEVICE_CONNECTION_IS_CONNECTED", false),
                JsonHelper.getOptionalLong(json, "CONNECTION_START_TIME"),
                JsonHelper.getOptionalLong(json, "CONNECTION_END_TIME"),
                optionalCellTower(json),
                JsonHelper.getOptionalString(json, "DEVICE_CONNECTION_WIFI_BSSID"),
                json.getBoolean("DEVICE_CONNECTION_IS_ROAMING"),
                optionalLocation(json),
                meta.dataEndpoint,
            )
        }
        1 -> parseTriggerResult(json)
        else -> parseUploadResult(json)
    }

    /**
     * JOB_RESULT_TRIGGER_TYPE is required here, so JSON without it makes getString throw
     * JSONException.
     */
    fun parseTriggerResult(data: JSONObject): TriggerResult {
        val meta = readMeta(data)
        return TriggerResult(
            meta.taskId,
            meta.timestamp,
            meta.taskName,
            meta.jobId,
            meta.jobType,
            meta.elapsed,
            data.getString("JOB_RESULT_TRIGGER_TYPE"),
            meta.dataEndpoint,
        )
    }

    /**
     * upload_last_time, upload_file_sizes, upload_times and upload_events may be absent; every
     * other upload key must be present or a getX call throws JSONException.
     */
    fun parseUploadResult(data: JSONObject): UploadResult {
        val meta = readMeta(data)
        return UploadResult(
            meta.taskId,
            meta.timestamp,
            meta.taskName,
            meta.jobId,
            meta.jobType,
            meta.elapsed,
            data.getLong("upload_time_response"),
            data.getLong("upload_speed"),
            data.getLong("trimmed_upload_speed"),
            data.getLong("upload_file_size"),
            JsonHelper.getOptionalLong(data, "upload_last_time"),
            JsonHelper.getOptionalString(data, "upload_file_sizes"),
            JsonHelper.getOptionalString(data, "upload_times"),
            data.getString("upload_ip"),
            data.getString("upload_host"),
            data.getInt("upload_thread_count"),
            data.getString("upload_cdn_name"),
            data.getInt("upload_unreliability"),
            JsonHelper.getOptionalString(data, "upload_events"),
            data.getInt("upload_monitor_type"),
            data.getLong("upload_speed_buffer"),
            data.getLong("upload_trimmed_speed_buffer"),
            data.getLong("upload_test_duration"),
            meta.dataEndpoint,
        )
    }

    /**
     * Required connection fields go in with put, while the connection times, connected flag, type,
     * subtype, BSSID and the nested cell tower and location go through JsonHelper.putOptional.
     */
    fun connectionResultToJson(data: ConnectionResult): JSONObject = super.toJson(data).apply {
        put("APP_VRS_CODE", data.appVrsCode)
        put("DC_VRS_CODE", data.dcVrsCode)
        put("DB_VRS_CODE", data.dbVrsCode)
        put("ANDROID_VRS", data.androidVrs)
        put("ANDROID_SDK", data.androidSdk)
        put("CLIENT_VRS_CODE", data.clientVrsCode)
        put("COHORT_ID", data.cohortId)
        put("REPORT_CONFIG_REVISION", data.reportConfigRevision)
        put("REPORT_CONFIG_ID", data.reportConfigId)
        put("CONFIG_HASH", data.configHash)
        put("CONNECTION_ID", data.connectionId)
        put("DEVICE_CONNECTION_IS_ROAMING", data.deviceConnectionIsRoaming)
        JsonHelper.putOptional(this, "CONNECTION_START_TIME", data.connectionStartTime)
        JsonHelper.putOptional(this, "CONNECTION_END_TIME", data.connectionEndTime)
        JsonHelper.putOptional(this, "DEVICE_CONNECTION_IS_CONNECTED", data.deviceConnectionIsConnected)
        JsonHelper.putOptional(this, "DEVICE_CONNECTION_TYPE", data.deviceConnectionType)
        JsonHelper.putOptional(this, "DEVICE_CONNECTION_MOBILE_SUBTYPE", data.deviceConnectionMobileSubtype)
        JsonHelper.putOptional(this, "DEVICE_CONNECTION_WIFI_BSSID", data.deviceConnectionWifiBssid)
        // A null cell tower or location leaves nothing to convert; on reading, optionalCellTower
        // and optionalLocation take this key's value as text and parse it again.
        JsonHelper.putOptional(this, "DEVICE_CONNECTION_CELL_TOWER", data.cellTower?.toJson())
        JsonHelper.putOptional(this, "JOB_RESULT_DEVICE_CONNECTION_LOCATION", data.locationResult?.toJson())
    }

    /**
     * Key names must match parseUploadResult exactly, because renaming one side alone makes reads
     * of required keys throw.
     */
    fun uploadResultToJson(data: UploadResult): JSONObject = super.toJson(data).apply {
        put("upload_time_response", data.uploadTimeResponse)
        put("upload_speed", data.uploadSpeed)
        put("trimmed_upload_speed", data.trimmedUploadSpeed)
        put("upload_file_size", data.uploadFileSize)
        JsonHelper.putOptional(this, "upload_last_time", data.lastTime)
        JsonHelper.putOptional(this, "upload_file_sizes", data.fileSizes)
        JsonHelper.putOptional(this, "upload_times", data.times)
        put("upload_ip", data.ip)
        put("upload_host", data.host)
        put("upload_thread_count", data.threadCount)
        put("upload_cdn_name", data.cdnName)
        put("upload_unreliability", data.unreliability)
        JsonHelper.putOptional(this, "upload_events", data.events)
        put("upload_monitor_type", data.monitorType)
        put("upload_speed_buffer", data.speedBuffer)
        put("upload_trimmed_speed_buffer", data.trimmedSpeedBuffer)
        put("upload_test_duration", data.testDuration)
    }

    /**
     * Returns null when the key is absent or blank, and also when the text is not valid JSON,
     * since the JSONException is caught; a missing network generation falls back to the UNKNOWN
     * name before fromName maps it.
     */
    private fun optionalCellTower(data: JSONObject): CellTowerInfo? {
        val cellTower = JsonHelper.getOptionalString(data, "DEVICE_CONNECTION_CELL_TOWER")
        if (cellTower.isNullOrBlank()) return null
        return try {
            val cell = JSONObject(cellTower)
            CellTowerInfo(
                NetworkGeneration.fromName(cell.optString("cell_tower_network_generation", NetworkGeneration.UNKNOWN.name)),
                JsonHelper.getOptionalString(cell, "cell_tower_mcc"),
                JsonHelper.getOptionalString(cell, "cell_tower_mnc"),
                JsonHelper.getOptionalInt(cell, "cell_tower_lac"),
                JsonHelper.getOptionalInt(cell, "cell_tower_pci"),
                JsonHelper.getOptionalLong(cell, "cell_tower_cid"),
                JsonHelper.getOptionalInt(cell, "cell_tower_bandwidth"),
                JsonHelper.getOptionalInt(cell, "cell_tower_rfcn"),
            )
        } catch (_: JSONException) {
            null
        }
    }

    /**
     * Like optionalCellTower, absent, blank or malformed text gives null instead of an exception,
     * and each of the nine location fields may be missing on its own.
     */
    private fun optionalLocation(data: JSONObject): LocationCoreResult? {
        val location = JsonHelper.getOptionalString(data, "JOB_RESULT_DEVICE_CONNECTION_LOCATION")
        if (location.isNullOrBlank()) return null
        return try {
            val root = JSONObject(location)
            LocationCoreResult(
                JsonHelper.getOptionalDouble(root, "altitude"),
                JsonHelper.getOptionalDouble(root, "latitude"),
                JsonHelper.getOptionalDouble(root, "longitude"),
                JsonHelper.getOptionalDouble(root, "accuracy"),
                JsonHelper.getOptionalLong(root, "age"),
                JsonHelper.getOptionalBoolean(root, "mocking_enabled"),
                JsonHelper.getOptionalDouble(root, "speed"),
                JsonHelper.getOptionalLong(root, "time"),
                JsonHelper.getOptionalString(root, "provider"),
            )
        } catch (_: JSONException) {
            null
        }
    }
}
