/*
 * Converts between org.json arrays and lists of throughput download configs, throughput upload
 * configs, UDP echo configs or device connections. Each instance works in one mode, fixed by
 * typeTag in its constructor. For tags 0 to 2, convert parses a JSONArray into a list and reverse
 * writes a list out as a JSONArray. In those modes a JSONException goes to the CrashReporter
 * delegate, and the call returns an empty result rather than a partial one. For tag 3 the
 * directions swap: convert writes DeviceConnections out and reverse reads them back, with the
 * delegate converter handling each element.
 */
package config.json

import app.config.DeviceConnection
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputUploadTestConfig
import app.config.UdpConfigItem
import app.core.BiConverter
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.throughput.TestSize
import util.JsonHelper

/**
 * Maps lists of test configurations and device connections to and from JSON arrays.
 *
 * [typeTag] selects the item type: 0 download configs, 1 upload configs,
 * 2 UDP configs (all reporting JSON errors to the [CrashReporter]),
 * 3 device connections (delegating each item to a device connection mapper).
 */
class TestConfigJsonMapper : BiConverter<Any?, Any?> {

  /**
   * Tags 0 and 1 share parseConfigs, which branches on typeTag again, so tag 0 yields download
   * configs and tag 1 yields upload configs. Input of the wrong type throws ClassCastException,
   * which is not caught.
   */
  @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
  override fun convert(input: Any?): Any? = when (typeTag) {
    0 -> parseConfigs(input as JSONArray)
    1 -> parseConfigs(input as JSONArray)
    2 -> {
      val arr = input as JSONArray
      try {
        val list = mutableListOf<UdpConfigItem>()
        for (i in 0 until arr.length()) {
          val obj = arr.getJSONObject(i)
          // The first malformed element ends the loop, and the catch returns an empty list, so
          // items already parsed are dropped.
          list.add(parseEchoConfig(obj))
        }
        list
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        emptyList<UdpConfigItem>()
      }
    }
    else -> {
      // Every tag other than 0, 1 or 2 lands here, and delegate must then be the device connection
      // converter from the secondary constructor.
      val connections = input as ArrayList<DeviceConnection>
      val arr = JSONArray()
      for (conn in connections) {
        // Elements keep the list's order, so index i of the array is connection i.
        arr.put((delegate as BiConverter<DeviceConnection, JSONObject>).convert(conn))
      }
      arr
    }
  }

  @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
  override fun reverse(input: Any?): Any? = when (typeTag) {
    // Serialising config lists is the reverse direction here, the opposite of tag 3, where reverse
    // parses.
    0, 1, 2 -> toJsonArray(input as List<Any?>)
    else -> {
      val arr = input as JSONArray
      val connections = mutableListOf<DeviceConnection>()
      for (i in 0 until arr.length()) {
        val obj = arr.getJSONObject(i)
        // Unlike the config branches, a JSONException here (for example, a non-object element)
        // propagates to the caller.
        connections.add((delegate as BiConverter<DeviceConnection, JSONObject>).reverse(obj))
      }
      connections
    }
  }

  /**
   * Holds a CrashReporter for tags 0 to 2 and a BiConverter for tag 3. The branches cast it by
   * typeTag, so the two constructors keep the pairing consistent.
   */
  val delegate: Any
  val typeTag: Int

  // Download (0), upload (1) or UDP (2) config mapper
  constructor(crashReporter: CrashReporter, tag: Int) {
    // tag is stored unchecked. The branches expect 0, 1 or 2 with a CrashReporter delegate.
    typeTag = tag
    delegate = crashReporter
  }

  // Secondary: DeviceConnection mapper
  constructor(deviceConnectionJsonMapper: BiConverter<DeviceConnection, JSONObject>) {
    // Fixing the tag here lets the else branches in convert and reverse cast the delegate to a
    // converter.
    typeTag = 3
    delegate = deviceConnectionJsonMapper
  }

  @Suppress("UNCHECKED_CAST")
  fun toJsonArray(list: List<Any?>): JSONArray = when (typeTag) {
    0 -> {
      try {
        val arr = JSONArray()
        for (item in list) {
          arr.put(downloadConfigToJson(item as ThroughputDownloadTestConfig))
        }
        arr
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        JSONArray()
      }
    }
    1 -> {
      try {
        val arr = JSONArray()
        for (item in list) {
          arr.put(uploadConfigToJson(item as ThroughputUploadTestConfig))
        }
        arr
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        JSONArray()
      }
    }
    else -> {
      try {
        val arr = JSONArray()
        for (item in list) {
          arr.put(echoConfigToJson(item as UdpConfigItem))
        }
        arr
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        JSONArray()
      }
    }
  }

  fun downloadConfigToJson(config: ThroughputDownloadTestConfig): JSONObject {
    val obj = JSONObject()
    obj.put("url", config.downloadUrl)
    JsonHelper.putNullable(obj, "timeout_ms", config.downloadTimeoutMs)
    JsonHelper.putNullable(obj, "monitor_collection_rate_ms", config.downloadMonitorCollectionRateMs)
    // The test size is stored as its numberValue, and parseDownloadConfig maps it back through
    // TestSize.getTestSizeFromInt.
    obj.put("test_size", config.testSize.numberValue)
    return obj
  }

  fun uploadConfigToJson(config: ThroughputUploadTestConfig): JSONObject {
    val obj = JSONObject()
    obj.put("url", config.uploadUrl)
    obj.put("http_method", config.uploadHttpMethod)
    JsonHelper.putNullable(obj, "timeout_ms", config.uploadTimeoutMs)
    // Unlike timeout and monitor rate, this value is written with plain put.
    obj.put("url_suffix_range", config.uploadUrlSuffixRange)
    JsonHelper.putNullable(obj, "monitor_collection_rate_ms", config.uploadMonitorCollectionRateMs)
    obj.put("test_size", config.testSize.numberValue)
    return obj
  }

  /**
   * Only tags 0 and 1 reach this method from convert, so the else branch means upload configs.
   */
  fun parseConfigs(arr: JSONArray): ArrayList<Any> = when (typeTag) {
    0 -> {
      try {
        val list = ArrayList<Any>()
        for (i in 0 until arr.length()) {
          val obj = arr.getJSONObject(i)
          list.add(parseDownloadConfig(obj))
        }
        list
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        arrayListOf()
      }
    }
    else -> {
      try {
        val list = ArrayList<Any>()
        for (i in 0 until arr.length()) {
          val obj = arr.getJSONObject(i)
          list.add(parseUploadConfig(obj))
        }
        list
      } catch (e: JSONException) {
        (delegate as CrashReporter).reportError(e)
        arrayListOf()
      }
    }
  }

  fun parseDownloadConfig(obj: JSONObject): ThroughputDownloadTestConfig {
    val url = obj.getString("url")
    // Only url and test_size are required, because getString and getInt throw when a key is
    // missing. For example, {"url":"u","test_size":1} gives a timeout of 25000 and a monitor rate
    // of 0 whenever JsonHelper.optLong returns null.
    val timeoutMs = JsonHelper.optLong(obj, "timeout_ms") ?: 25000L
    val monitorRate = JsonHelper.optLong(obj, "monitor_collection_rate_ms") ?: 0L
    val testSize = TestSize.getTestSizeFromInt(obj.getInt("test_size"))
    return ThroughputDownloadTestConfig(url, timeoutMs, monitorRate, testSize)
  }

  fun parseUploadConfig(obj: JSONObject): ThroughputUploadTestConfig {
    val url = obj.getString("url")
    val httpMethod = obj.getString("http_method")
    val timeoutMs = JsonHelper.optLong(obj, "timeout_ms") ?: 25000L
    // The suffix range is required, although uploadConfigToJson writes it without a null check.
    val suffixRange = obj.getInt("url_suffix_range")
    val monitorRate = JsonHelper.optLong(obj, "monitor_collection_rate_ms") ?: 0L
    val testSize = TestSize.getTestSizeFromInt(obj.getInt("test_size"))
    return ThroughputUploadTestConfig(url, httpMethod, timeoutMs, suffixRange, monitorRate, testSize)
  }

  fun parseEchoConfig(obj: JSONObject): UdpConfigItem {
    // All nine keys are required and have no defaults. They match the keys written by
    // echoConfigToJson, so a serialised UDP config parses back.
    val echoFactor = obj.getInt("echo_factor")
    val localPort = obj.getInt("local_port")
    val numPackets = obj.getInt("number_packets_to_send")
    val packetHeaderSize = obj.getInt("packet_header_size_bytes")
    val payloadLength = obj.getInt("payload_length_bytes")
    val remotePort = obj.getInt("remote_port")
    val targetSendRate = obj.getInt("target_send_rate_kbps")
    val testName = obj.getString("test_name")
    val url = obj.getString("url")
    return UdpConfigItem(echoFactor, localPort, numPackets, packetHeaderSize, payloadLength, remotePort, targetSendRate, testName, url)
  }

  fun echoConfigToJson(config: UdpConfigItem): JSONObject {
    val obj = JSONObject()
    obj.put("echo_factor", config.echoFactor)
    obj.put("local_port", config.localPort)
    obj.put("number_packets_to_send", config.numberPacketsToSend)
    obj.put("packet_header_size_bytes", config.packetHeaderSizeBytes)
    obj.put("payload_length_bytes", config.payloadLengthBytes)
    obj.put("remote_port", config.remotePort)
    obj.put("target_send_rate_kbps", config.targetSendRateKbps)
    obj.put("test_name", config.testName)
    obj.put("url", config.url)
    return obj
  }
}
