/*
 * Converts configuration between typed config objects, org.json values and SpeedTestSettings. Each
 * JSON reader starts from a caller-supplied fallback, or a default object, and replaces only the
 * keys present in the input. The writers build their JSON key by key, using the same keys the
 * matching readers expect. toSpeedTestSettings fills one fresh SpeedTestSettings through three
 * field-group helpers. Almost every failure is reported to crashReporter and replaced by an empty
 * or default value rather than thrown; the per-item helpers marked @Throws leave that handling to
 * their callers. The mode field is the only shared state, and it decides which item type the list
 * methods expect.
 */
package app.mapper

import app.config.AdaptiveConfig
import app.config.CrossTaskDelayConfig
import app.config.InnerTubeConfig
import app.config.RawConfig
import app.config.ScanConfig
import app.config.SpeedTestConfig
import app.config.TestServer
import app.config.VideoConfigItem
import app.crash.CrashReporter
import app.errors.ErrorLogger
import util.JsonHelper
import app.network.NetworkInfoReader
import app.speedtest.Endpoint
import app.speedtest.SpeedTestMode
import app.speedtest.SpeedTestSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Maps configuration objects to and from JSON. The [mode] selects the item type handled by
 * [toJsonArray] and [jsonArrayToList]: mode 12 handles test servers, any other mode video routines.
 */
open class ConfigMapper(
    val crashReporter: CrashReporter,
    val mode: Int
) {
    /**
     * Copies the basic test parameters from input onto settings in place. servers goes through
     * toServerList, so a null mainServers list leaves settings.servers null rather than empty.
     */
    fun mapCommonFields(input: RawConfig, settings: SpeedTestSettings) {
        settings.clientName = input.clientName
        settings.servers = toServerList(input.networkInfo.mainServers)
        settings.url = input.endpointUrl
        settings.count = input.testCount
        settings.timeoutMs = input.timeoutMs
        settings.sizeBytes = input.sizeBytes
        settings.intervalMs = input.intervalMs
    }

    /**
     * Fills the IP server list, limits and trace timing. It then reads six values from the same
     * networkInfo through NetworkInfoReader. Only indices 0, 1, 2, 3, 8 and 13 are read, each into
     * the field that carries its number.
     */
    fun mapAdvancedFields(input: RawConfig, settings: SpeedTestSettings) {
        settings.ipServers = toServerList(input.networkInfo.ipServers)
        settings.dataLimit = input.dataLimit
        settings.pingCount = input.pingCount
        settings.traceMs = input.traceMs
        settings.testOption = input.testOption
        val networkInfo = input.networkInfo
        settings.networkValue0 = NetworkInfoReader.readValue(0, networkInfo)
        settings.networkValue1 = NetworkInfoReader.readValue(1, networkInfo)
        settings.networkValue2 = NetworkInfoReader.readValue(2, networkInfo)
        settings.networkValue3 = NetworkInfoReader.readValue(3, networkInfo)
        settings.networkValue8 = NetworkInfoReader.readValue(8, networkInfo)
        settings.networkValue13 = NetworkInfoReader.readValue(13, networkInfo)
    }

    /**
     * Copies the traceroute and fallback fields. Several values change name on the way, for
     * example traceTimeoutMs lands in hopTimeout and tracePeriodMs in periodMs, so trace a value
     * by its target name.
     */
    fun mapNetworkFields(input: RawConfig, settings: SpeedTestSettings) {
        settings.testUrl = input.testUrl
        settings.fallbackServers = toServerList(input.networkInfo.fallbackServers)
        settings.hopTimeout = input.traceTimeoutMs
        settings.traceCount = input.traceCount
        settings.periodMs = input.tracePeriodMs
        settings.pingTimeout = input.pingTimeoutMs
        settings.flagValue = input.flagValue
    }

    /**
     * Keeps null as null and an empty list as an empty list. Each TestServer becomes an Endpoint
     * built with its name as the first argument and its endpoint as the second.
     */
    fun toServerList(list: List<TestServer>?): List<Endpoint>? =
        list?.map { Endpoint(it.name, it.endpoint) }

    // region Json Object Serializers

    fun toJsonArray(input: List<*>): JSONArray = when (mode) {
        // Every element must be a TestServer, because the cast inside forEach is not covered by
        // the JSONException catch. A JSONException from serverToJson on any element drops the
        // whole array, not just that item.
        12 -> try {
            JSONArray().apply {
                input.forEach { put(serverToJson(it as TestServer)) }
            }
        } catch (e: JSONException) {
            crashReporter.reportException(e)
            JSONArray()
        }
        else -> try {
            JSONArray().apply {
                input.forEach { put(videoRoutineToJson(it as VideoConfigItem)) }
            }
        } catch (e: JSONException) {
            crashReporter.reportException(e)
            JSONArray()
        }
    }

    /**
     * Writes all nineteen fields under the snake_case keys that toAdaptiveConfig reads back. If
     * any put throws JSONException, the partly filled object is discarded and the result is
     * whatever ErrorLogger.reportAndEmptyJsonObject returns after reporting through crashReporter.
     */
    fun adaptiveConfigToJson(input: AdaptiveConfig): JSONObject = try {
        JSONObject().apply {
            put("min_duration_for_quality_increase_ms", input.minDurationForQualityIncreaseMs)
            put("max_duration_for_quality_decrease_ms", input.maxDurationForQualityDecreaseMs)
            put("min_duration_to_retain_after_discard_ms", input.minDurationToRetainAfterDiscardMs)
            put("bandwidth_fraction", input.bandwidthFraction)
            put("initial_bitrate_estimate", input.initialBitrateEstimate)
            put("sliding_window_max_weight", input.slidingWindowMaxWeight)
            put("bandwidth_override", input.bandwidthOverride)
            put("initial_bitrate_estimate_wifi", input.initialBitrateEstimateWifi)
            put("initial_bitrate_estimate_2g", input.initialBitrateEstimate2g)
            put("initial_bitrate_estimate_3g", input.initialBitrateEstimate3g)
            put("initial_bitrate_estimate_lte", input.initialBitrateEstimateLte)
            put("initial_bitrate_estimate_5g", input.initialBitrateEstimate5g)
            put("initial_bitrate_estimate_5g_sa", input.initialBitrateEstimate5gSa)
            put("initial_bitrate_estimate_5g_nsa", input.initialBitrateEstimate5gNsa)
            put("initial_bitrate_estimate_5g_mmwave", input.initialBitrateEstimate5gMmwave)
            put("live_target_offset_ms", input.liveTargetOffsetMs)
            put("live_min_offset_ms", input.liveMinOffsetMs)
            put("live_max_offset_ms", input.liveMaxOffsetMs)
            put("ignore_device_screen_resolution", input.ignoreDeviceScreenResolution)
        }
    } catch (e: JSONException) {
        ErrorLogger.reportAndEmptyJsonObject(crashReporter, e)
    }

    /**
     * Catches any Exception, not only JSONException, so a failure inside JsonHelper.toJsonArray
     * over the triggers also ends in a reported, empty JSONObject. The three keys match those that
     * toTriggerConfig reads.
     */
    fun crossTaskDelayConfigToJson(input: CrossTaskDelayConfig): JSONObject = try {
        JSONObject().apply {
            put("delay_in_ms", input.delayInMillis)
            put("triggers", JsonHelper.toJsonArray(input.triggers))
            put("group", input.group)
        }
    } catch (e: Exception) {
        crashReporter.reportException(e)
        JSONObject()
    }

    /**
     * Writes the same four keys that toInnerTubeConfig reads. A failing put yields ErrorLogger's
     * result instead of a partial object.
     */
    fun innerTubeConfigToJson(input: InnerTubeConfig): JSONObject = try {
        JSONObject().apply {
            put("url", input.url)
            put("key", input.key)
            put("client_name", input.clientName)
            put("client_version", input.clientVersion)
        }
    } catch (e: JSONException) {
        ErrorLogger.reportAndEmptyJsonObject(crashReporter, e)
    }

    /**
     * Throws instead of catching, so toJsonArray can abort the whole array and report once. Its
     * two keys are the ones jsonToServer reads.
     */
    @Throws(JSONException::class)
    fun serverToJson(server: TestServer): JSONObject = JSONObject().apply {
        put("endpoint", server.endpoint)
        put("name", server.name)
    }

    /**
     * Throws to toJsonArray like serverToJson. It always writes probability, although
     * jsonToVideoRoutine treats that key as optional.
     */
    @Throws(JSONException::class)
    fun videoRoutineToJson(item: VideoConfigItem): JSONObject = JSONObject().apply {
        put("probability", item.probability)
        put("quality", item.quality)
        put("resource", item.resource)
        put("routine", item.routine)
    }

    // endregion

    // region Json Object De-serializers

    @Throws(JSONException::class)
    fun jsonToServer(json: JSONObject): TestServer {
        // Both keys are required, so getString throws JSONException when either is missing, and
        // jsonArrayToList turns that into an empty list. The values reach TestServer with endpoint
        // first and name second.
        val endpoint = json.getString("endpoint")
        val name = json.getString("name")
        return TestServer(endpoint, name)
    }

    /**
     * All or nothing: one bad element empties the whole result. Example in mode 12: for three
     * objects where the second lacks "name", jsonToServer throws on index 1, the one server
     * already parsed is dropped, and emptyList() is returned after reporting. A non-object element
     * fails the same way inside getJSONObject.
     */
    fun jsonArrayToList(input: JSONArray): List<Any> = when (mode) {
        12 -> try {
            val list = mutableListOf<TestServer>()
            repeat(input.length()) {
                list.add(input.getJSONObject(it).let { data -> jsonToServer(data) })
            }
            list
        } catch (e: JSONException) {
            crashReporter.reportException(e)
            emptyList()
        }
        else -> try {
            (0 until input.length()).map { input.getJSONObject(it).let { data -> jsonToVideoRoutine(data) } }
        } catch (e: JSONException) {
            crashReporter.reportException(e)
            emptyList()
        }
    }

    /**
     * Overlays the keys present in input onto fallbackConfig one by one. For example,
     * {"bandwidth_fraction":0.5} gives fallbackConfig's values with only bandwidthFraction
     * replaced. A null input returns fallbackConfig itself.
     */
    fun toAdaptiveConfig(input: JSONObject?, fallbackConfig: AdaptiveConfig): AdaptiveConfig {
       return when (input) {
          null -> fallbackConfig
          else -> try {
              // If any JsonHelper read throws JSONException, every key already read is discarded
              // and fallbackConfig is returned, not a partial mix.
              AdaptiveConfig(
                  minDurationForQualityIncreaseMs = JsonHelper.getIntIfKeyPresent(input, "min_duration_for_quality_increase_ms")
                      ?: fallbackConfig.minDurationForQualityIncreaseMs,
                  maxDurationForQualityDecreaseMs = JsonHelper.getIntIfKeyPresent(input, "max_duration_for_quality_decrease_ms")
                      ?: fallbackConfig.maxDurationForQualityDecreaseMs,
                  minDurationToRetainAfterDiscardMs = JsonHelper.getIntIfKeyPresent(input, "min_duration_to_retain_after_discard_ms")
                      ?: fallbackConfig.minDurationToRetainAfterDiscardMs,
                  bandwidthFraction = JsonHelper.getFloatIfKeyPresent(input, "bandwidth_fraction")
                      ?: fallbackConfig.bandwidthFraction,
                  initialBitrateEstimate = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate")
                      ?: fallbackConfig.initialBitrateEstimate,
                  slidingWindowMaxWeight = JsonHelper.getIntIfKeyPresent(input, "sliding_window_max_weight")
                      ?: fallbackConfig.slidingWindowMaxWeight,
                  bandwidthOverride = JsonHelper.getIntIfKeyPresent(input, "bandwidth_override")
                      ?: fallbackConfig.bandwidthOverride,
                  initialBitrateEstimateWifi = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_wifi")
                      ?: fallbackConfig.initialBitrateEstimateWifi,
                  initialBitrateEstimate2g = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_2g")
                      ?: fallbackConfig.initialBitrateEstimate2g,
                  initialBitrateEstimate3g = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_3g")
                      ?: fallbackConfig.initialBitrateEstimate3g,
                  initialBitrateEstimateLte = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_lte")
                      ?: fallbackConfig.initialBitrateEstimateLte,
                  initialBitrateEstimate5g = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_5g")
                      ?: fallbackConfig.initialBitrateEstimate5g,
                  initialBitrateEstimate5gSa = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_5g_sa")
                      ?: fallbackConfig.initialBitrateEstimate5gSa,
                  initialBitrateEstimate5gNsa = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_5g_nsa")
                      ?: fallbackConfig.initialBitrateEstimate5gNsa,
                  initialBitrateEstimate5gMmwave = JsonHelper.getLongIfKeyPresent(input, "initial_bitrate_estimate_5g_mmwave")
                      ?: fallbackConfig.initialBitrateEstimate5gMmwave,
                  liveTargetOffsetMs = JsonHelper.getLongIfKeyPresent(input, "live_target_offset_ms")
                      ?: fallbackConfig.liveTargetOffsetMs,
                  liveMinOffsetMs = JsonHelper.getLongIfKeyPresent(input, "live_min_offset_ms")
                      ?: fallbackConfig.liveMinOffsetMs,
                  liveMaxOffsetMs = JsonHelper.getLongIfKeyPresent(input, "live_max_offset_ms")
                      ?: fallbackConfig.liveMaxOffsetMs,
                  ignoreDeviceScreenResolution = JsonHelper.getBooleanIfKeyPresent(input, "ignore_device_screen_resolution")
                      ?: fallbackConfig.ignoreDeviceScreenResolution
              )
          } catch (e: JSONException) {
              // The whole input JSON is embedded in the report text, so the values that could not
              // be read appear in the report.
              crashReporter.reportError("Can't mapTo() to AdaptiveConfig for input: $input", e)
              fallbackConfig
          }
        }

    }

    /**
     * delay_in_ms is required, because getLong throws when it is missing or not numeric. triggers
     * falls back to an empty list when it is absent or not an array. Any exception, including one
     * from JsonHelper.toStringList, yields the default CrossTaskDelayConfig() instead of a partial
     * one.
     */
    fun toTriggerConfig(input: JSONObject): CrossTaskDelayConfig = try {
       CrossTaskDelayConfig(
           input.getLong("delay_in_ms"),
           input.optJSONArray("triggers")?.let { JsonHelper.toStringList(it) } ?: listOf(),
           input.optString("group") ?: ""
       )
    } catch (e: Exception) {
        crashReporter.reportException(e)
        CrossTaskDelayConfig()
    }


    /**
     * Applies the same overlay rule as toAdaptiveConfig to the four string keys that
     * innerTubeConfigToJson writes. A null input or a JSONException returns fallbackConfig
     * unchanged.
     */
    fun toInnerTubeConfig(input: JSONObject?, fallbackConfig: InnerTubeConfig): InnerTubeConfig {
        return when (input) {
            null -> fallbackConfig
            else -> try {
                InnerTubeConfig(
                    url = JsonHelper.getStringIfKeyPresent(input, "url") ?: fallbackConfig.url,
                    key = JsonHelper.getStringIfKeyPresent(input, "key") ?: fallbackConfig.key,
                    clientName = JsonHelper.getStringIfKeyPresent(input, "client_name") ?: fallbackConfig.clientName,
                    clientVersion = JsonHelper.getStringIfKeyPresent(input, "client_version") ?: fallbackConfig.clientVersion
                )
            } catch (e: JSONException) {
                crashReporter.reportError("Can't mapTo() to InnerTubeConfig for input: $input", e)
                fallbackConfig
            }
        }
    }

    /**
     * Overlays the five scan keys onto fallbackConfig with the same null and failure rules as the
     * other readers. Unlike toAdaptiveConfig, its report does not include the input text.
     */
    fun toScanConfig(input: JSONObject?, fallbackConfig: ScanConfig): ScanConfig {
        return when (input) {
            null -> fallbackConfig
            else -> try {
                ScanConfig(
                    count = JsonHelper.getIntIfKeyPresent(input, "count")
                        ?: fallbackConfig.count,
                    sameLocationIntervalMs = JsonHelper.getLongIfKeyPresent(input, "same_location_interval_ms")
                        ?: fallbackConfig.sameLocationIntervalMs,
                    enableInformationElements = JsonHelper.getBooleanIfKeyPresent(input, "enable_information_elements")
                        ?: fallbackConfig.enableInformationElements,
                    informationElementsCount = JsonHelper.getIntIfKeyPresent(input, "information_elements_count")
                        ?: fallbackConfig.informationElementsCount,
                    informationElementsByteLimit = JsonHelper.getIntIfKeyPresent(input, "information_elements_byte_limit")
                        ?: fallbackConfig.informationElementsByteLimit
                )
            } catch (e: JSONException) {
                crashReporter.reportException(e)
                fallbackConfig
            }
        }
    }

    /**
     * Overlays the present keys onto fallbackConfig. test_servers is read with optJSONArray, so a
     * missing key or a non-array value keeps fallbackConfig.testServers instead of failing. Some
     * keys differ from their property names, for example traceroute_test_period_ms feeds
     * traceroutePeriodMs.
     */
    fun toSpeedTestConfig(input: JSONObject?, fallbackConfig: SpeedTestConfig): SpeedTestConfig {
        return when (input) {
            null -> fallbackConfig
            else -> try {
                SpeedTestConfig(
                    testUrl = JsonHelper.getStringIfKeyPresent(input, "test_url") ?: fallbackConfig.testUrl,
                    testServers = input.optJSONArray("test_servers")?.let { JsonHelper.toStringList(it) } ?: fallbackConfig.testServers,
                    testCount = JsonHelper.getIntIfKeyPresent(input, "test_count") ?: fallbackConfig.testCount,
                    testTimeoutMs = JsonHelper.getLongIfKeyPresent(input, "test_timeout_ms") ?: fallbackConfig.testTimeoutMs,
                    testSizeBytes = JsonHelper.getIntIfKeyPresent(input, "test_size_bytes") ?: fallbackConfig.testSizeBytes,
                    testPeriodMs = JsonHelper.getIntIfKeyPresent(input, "test_period_ms") ?: fallbackConfig.testPeriodMs,
                    testArguments = JsonHelper.getStringIfKeyPresent(input, "test_arguments") ?: fallbackConfig.testArguments,
                    tracerouteEnabled = JsonHelper.getBooleanIfKeyPresent(input, "traceroute_enabled") ?: fallbackConfig.tracerouteEnabled,
                    traceroutePeriodMs = JsonHelper.getIntIfKeyPresent(input, "traceroute_test_period_ms") ?: fallbackConfig.traceroutePeriodMs,
                    tracerouteNodeTimeoutMs = JsonHelper.getIntIfKeyPresent(input, "traceroute_node_timeout_ms") ?: fallbackConfig.tracerouteNodeTimeoutMs,
                    tracerouteMaxHopCount = JsonHelper.getIntIfKeyPresent(input, "traceroute_max_hop_count") ?: fallbackConfig.tracerouteMaxHopCount,
                    tracerouteTestTimeoutMs = JsonHelper.getIntIfKeyPresent(input, "traceroute_test_timeout_ms") ?: fallbackConfig.tracerouteTestTimeoutMs,
                    tracerouteTestCount = JsonHelper.getIntIfKeyPresent(input, "traceroute_test_count") ?: fallbackConfig.tracerouteTestCount,
                    tracerouteIpMaskCount = JsonHelper.getIntIfKeyPresent(input, "traceroute_ip_mask_count") ?: fallbackConfig.tracerouteIpMaskCount,
                    tracerouteIpv4Mask = JsonHelper.getStringIfKeyPresent(input, "traceroute_ipv4_mask") ?: fallbackConfig.tracerouteIpv4Mask,
                    tracerouteIpv6Mask = JsonHelper.getStringIfKeyPresent(input, "traceroute_ipv6_mask") ?: fallbackConfig.tracerouteIpv6Mask,
                    tracerouteFirstHopWifi = JsonHelper.getIntIfKeyPresent(input, "traceroute_first_hop_wifi") ?: fallbackConfig.tracerouteFirstHopWifi,
                    tracerouteFirstHopCellular = JsonHelper.getIntIfKeyPresent(input, "traceroute_first_hop_cellular") ?: fallbackConfig.tracerouteFirstHopCellular,
                    tracerouteInternalAddressForWifiEnabled = JsonHelper.getBooleanIfKeyPresent(input, "traceroute_internal_address_for_wifi_enabled") ?: fallbackConfig.tracerouteInternalAddressForWifiEnabled,
                    tracerouteInternalAddressForCellularEnabled = JsonHelper.getBooleanIfKeyPresent(input, "traceroute_internal_address_for_cellular_enabled") ?: fallbackConfig.tracerouteInternalAddressForCellularEnabled
                )
            } catch (e: JSONException) {
                // As with the other readers, a JSONException from any key discards all the values
                // read so far.
                crashReporter.reportException(e)
                fallbackConfig
            }
        }
    }

    /**
     * probability is optional: optInt returns 0 when the key is missing or cannot be read as a
     * number. quality, resource and routine must be present, or getString throws to the caller.
     */
    @Throws(JSONException::class)
    fun jsonToVideoRoutine(json: JSONObject): VideoConfigItem =
        VideoConfigItem(
            probability = json.optInt("probability", 0),
            quality = json.getString("quality"),
            resource = json.getString("resource"),
            routine = json.getString("routine")
        )

    // endregion

    // region RawConfig to SpeedTestSettings Mappers

    fun toSpeedTestSettings(input: RawConfig): SpeedTestSettings = try {
        // Fills one fresh SpeedTestSettings. In the code shown, the three helpers write disjoint
        // fields, so their call order does not change the result.
        SpeedTestSettings().apply {
            mapCommonFields(input, this)
            mapNetworkFields(input, this)
            mapAdvancedFields(input, this)
            limitA = input.limitA
            limitB = input.limitB
            limitC = input.limitC
            limitD = input.limitD
            // Assigns the settings object's mode, because apply makes it the nearest receiver.
            // modeName is upper-cased with Locale.US so the casing does not depend on the device
            // locale; for example, "fast" becomes "FAST". The result must match a SpeedTestMode
            // constant, or valueOf throws IllegalArgumentException.
            mode = SpeedTestMode.valueOf(input.networkInfo.modeName.uppercase(Locale.US))
        }
    } catch (e: Exception) {
        // Any failure, including an unknown mode name, discards every field already mapped and
        // returns a default SpeedTestSettings().
        crashReporter.reportError("SpeedTestConfigMapper: Cannot mapTo speedTestConfig object", e)
        SpeedTestSettings()
    }

    // endregion
}
