/*
 * Converts a MeasurementConfig to the JSON object of the remote config and back, using the same
 * key names in both directions. toJson writes all six blocks, handing the video block to the
 * ObjectHolder and the two throughput lists to their TestConfigJsonMapper's reverse.
 * toMeasurementConfig builds a fresh MeasurementConfig from MeasurementConfig.defaults(). Inside a
 * block that is present, each absent key falls back on its own, so a partial block mixes sent
 * values with defaults.
 */
package app.mapper

import app.config.BackgroundConfig
import app.config.FeaturesConfig
import app.config.MeasurementConfig
import app.config.ServerResponseTestConfig
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputTestConfig
import app.config.ThroughputUploadTestConfig
import app.errors.ObjectHolder
import com.raltatia.sdk.domain.AppStatusMode
import config.json.TestConfigJsonMapper
import org.json.JSONArray
import org.json.JSONObject
import tasks.DataUsageLimits

/**
 * Maps the measurement settings to and from the "config" object of the remote config. Each block
 * is read on its own: a missing block keeps its default, and the video, throughput and
 * server-response blocks go through their own mappers.
 */
class MeasurementConfigMapper(
    private val videoConfigMapper: ObjectHolder,
    private val downloadConfigMapper: TestConfigJsonMapper,
    private val uploadConfigMapper: TestConfigJsonMapper
) {
    /**
     * Every block is written, even one still at its default values. app_status_mode goes out as
     * the enum's int value, which toMeasurementConfig passes back through AppStatusMode.fromValue.
     */
    fun toJson(config: MeasurementConfig): JSONObject = JSONObject().apply {
        put("video", videoConfigMapper.videoConfigToJson(config.videoConfig))
        put("background", JSONObject().apply {
            put("telephony_updates_enabled", config.backgroundConfig.telephonyUpdatesEnabled)
            put("telephony_update_interval_ms", config.backgroundConfig.telephonyUpdateInterval)
        })
        // The throughput lists go out as whatever the download and upload mappers' reverse
        // returns, under the keys toMeasurementConfig reads back with optJSONArray.
        put("throughput_download", downloadConfigMapper.reverse(config.throughputTestConfig.throughputDownloadTestConfigs))
        put("throughput_upload", uploadConfigMapper.reverse(config.throughputTestConfig.throughputUploadTestConfigs))
        put("server_response", JSONObject().apply {
            put("test_server", config.serverResponseTestConfig.testServer)
            put("test_count", config.serverResponseTestConfig.testCount)
            put("packet_size", config.serverResponseTestConfig.packetSize)
            put("packet_delay_ms", config.serverResponseTestConfig.packetDelayMs)
            put("timeout_ms", config.serverResponseTestConfig.timeoutMs)
            put("retry_count", config.serverResponseTestConfig.retryCount)
        })
        put("features", JSONObject().apply {
            put("enabled", config.features.enabled)
            put("device_connection_enabled", config.features.deviceConnectionEnabled)
        })
        put("data_usage_limits", JSONObject().apply {
            put("kilobytes", config.dataUsageLimits.kilobytes)
            put("days", config.dataUsageLimits.days)
            put("app_status_mode", config.dataUsageLimits.appStatusMode.value)
        })
    }

    /**
     * Covers the casts of the throughput mappers' convert results to typed ArrayLists, whose
     * element types are not checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMeasurementConfig(input: JSONObject): MeasurementConfig {
        // This single defaults instance supplies every fallback below.
        val defaults = MeasurementConfig.defaults()
        // optJSONObject gives null both when a key is absent and when it holds a non-object, e.g.
        // "background": true, so that block then comes whole from defaults.
        val background = input.optJSONObject("background")
        val serverResponse = input.optJSONObject("server_response")
        val features = input.optJSONObject("features")
        val limits = input.optJSONObject("data_usage_limits")
        // Unlike the object blocks, a missing throughput array is not taken from defaults: an
        // empty JSONArray goes through convert instead, so the result is whatever each mapper
        // makes of no entries.
        return MeasurementConfig(
            videoConfig = videoConfigMapper.toVideoConfig(input.optJSONObject("video"), defaults.videoConfig),
            backgroundConfig = background?.let {
                // Example: {"telephony_updates_enabled": false} gives updates off with the default
                // update interval.
                BackgroundConfig(
                    it.optBoolean("telephony_updates_enabled", defaults.backgroundConfig.telephonyUpdatesEnabled),
                    it.optLong("telephony_update_interval_ms", defaults.backgroundConfig.telephonyUpdateInterval)
                )
            } ?: defaults.backgroundConfig,
            throughputTestConfig = ThroughputTestConfig(
                (downloadConfigMapper.convert(input.optJSONArray("throughput_download") ?: JSONArray()) as ArrayList<ThroughputDownloadTestConfig>),
                (uploadConfigMapper.convert(input.optJSONArray("throughput_upload") ?: JSONArray()) as ArrayList<ThroughputUploadTestConfig>)
            ),
            serverResponseTestConfig = serverResponse?.let {
                val fallback = defaults.serverResponseTestConfig
                // Keys fall back one by one, e.g. a block holding only "test_count": 5 keeps the
                // default server, packet size, delay, timeout and retry count.
                ServerResponseTestConfig(
                    it.optString("test_server", fallback.testServer),
                    it.optInt("test_count", fallback.testCount),
                    it.optInt("packet_size", fallback.packetSize),
                    it.optLong("packet_delay_ms", fallback.packetDelayMs),
                    it.optLong("timeout_ms", fallback.timeoutMs),
                    it.optInt("retry_count", fallback.retryCount)
                )
            } ?: defaults.serverResponseTestConfig,
            features = features?.let {
                FeaturesConfig(
                    it.optBoolean("enabled", defaults.features.enabled),
                    it.optBoolean("device_connection_enabled", defaults.features.deviceConnectionEnabled)
                )
            } ?: defaults.features,
            dataUsageLimits = limits?.let {
                // app_status_mode is read as an int; when it is absent, the default mode's own
                // value is what goes through fromValue.
                DataUsageLimits(
                    it.optLong("kilobytes", defaults.dataUsageLimits.kilobytes),
                    it.optLong("days", defaults.dataUsageLimits.days),
                    AppStatusMode.fromValue(it.optInt("app_status_mode", defaults.dataUsageLimits.appStatusMode.value))
                )
            } ?: defaults.dataUsageLimits
        )
    }
}
