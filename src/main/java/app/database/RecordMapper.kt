/*
 * Converts one input object into a storage-ready form chosen by kind: kind 0 turns a SourceEntry
 * into a ConfigEntry, and any other kind flattens an UploadResult into a map keyed by upload field
 * names.
 */
package app.database

import config.ConfigEntry
import app.core.Converter
import model.SourceEntry
import result.UploadResult
import util.MapUtils

class RecordMapper(val kind: Int) : Converter<Any, Any> {

    /**
     * The cast depends only on kind, so pairing kind 0 with an UploadResult, or any other kind
     * with a SourceEntry, throws ClassCastException.
     */
    override fun convert(input: Any): Any = when (kind) {
        0 -> ConfigEntry(
            (input as SourceEntry).id,
            "",
            input.key,
            input.value,
            input.extra
        )
        else -> {
            val result = input as UploadResult
            // The map holds Any? values, so null fields are stored as they are; four fields (time,
            // file sizes, times, events) go through MapUtils.putValue instead of a plain put.
            HashMap<String, Any?>().apply {
                put("SP_UL_TTS",             result.uploadTimeResponse)
                put("SP_UL_SPEED",    result.uploadSpeed)
                put("SP_UL_SPEED_TRIMMED",    result.trimmedUploadSpeed)
                put("SP_UL_SIZE",       result.uploadFileSize)
                MapUtils.putValue(this, "SP_UL_TIME",                result.lastTime)
                MapUtils.putValue(this, "SP_UL_FILESIZES",      result.fileSizes)
                MapUtils.putValue(this, "SP_UL_TIMES",          result.times)
                put("SP_UL_IP",                 result.ip)
                put("SP_UL_HOST",               result.host)
                put("SP_UL_THREADS",            result.threadCount)
                put("SP_UL_CDN",                result.cdnName)
                put("SP_UL_UNRELIABLE",         result.unreliability)
                MapUtils.putValue(this, "SP_UL_EVENTS",              result.events)
                put("SP_UL_MONITOR_TYPE",              result.monitorType)
                put("SP_UL_SPEED_BUFF",  result.speedBuffer)
                put("SP_UL_SPEED_TRIMMED_BUFF", result.trimmedSpeedBuffer)
            }
        }
    }
}
