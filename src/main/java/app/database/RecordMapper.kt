package app.database

import config.ConfigEntry
import app.core.Converter
import model.SourceEntry
import result.UploadResult
import util.MapUtils

class RecordMapper(val kind: Int) : Converter<Any, Any> {

    /**
     * Kind 0 expects a SourceEntry and every other kind expects an UploadResult. Any other input
     * type throws ClassCastException.
     */
    override fun convert(input: Any): Any = when (kind) {
        0 -> ConfigEntry(
            (input as SourceEntry).id,
            "",
            (input as SourceEntry).key,
            (input as SourceEntry).value,
            (input as SourceEntry).extra
        )
        else -> {
            val e = input as UploadResult
            // The map accepts null values, so a null field is still stored under its key.
            HashMap<String, Any?>().apply {
                put("SP_UL_TTS",             e.uploadTimeResponse)
                put("SP_UL_SPEED",    e.uploadSpeed)
                put("SP_UL_SPEED_TRIMMED",    e.trimmedUploadSpeed)
                put("SP_UL_SIZE",       e.uploadFileSize)
                MapUtils.putValue(this, "SP_UL_TIME",                e.lastTime)
                MapUtils.putValue(this, "SP_UL_FILESIZES",      e.fileSizes)
                MapUtils.putValue(this, "SP_UL_TIMES",          e.times)
                put("SP_UL_IP",                 e.ip)
                put("SP_UL_HOST",               e.host)
                put("SP_UL_THREADS",            e.threadCount)
                put("SP_UL_CDN",                e.cdnName)
                put("SP_UL_UNRELIABLE",         e.unreliability)
                MapUtils.putValue(this, "SP_UL_EVENTS",              e.events)
                put("SP_UL_MONITOR_TYPE",              e.monitorType)
                put("SP_UL_SPEED_BUFF",  e.speedBuffer)
                put("SP_UL_SPEED_TRIMMED_BUFF", e.trimmedSpeedBuffer)
            }
        }
    }
}
