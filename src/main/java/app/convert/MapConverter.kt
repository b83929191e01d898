/*
 * Flattens results into string-keyed HashMaps of column names to values, with kind choosing the
 * input: 0 for ConnectionResult, 1 for ThroughputUploadReport, anything else for a list turned
 * into text. Booleans are stored as 1 or 0 and the nested cell tower as its JSON text, not as
 * objects. Required values are assigned directly, and optional ones go through
 * MapUtils.putOptional.
 */
package app.convert

import app.core.Converter
import result.ConnectionResult
import results.ThroughputUploadReport
import util.MapUtils

/**
 * A wrong input type for the kind fails the cast with ClassCastException before any column is
 * written.
 */
class MapConverter(@JvmField val kind: Int) : Converter<Any, Any?> {
    override fun convert(data: Any?): Any? = when (kind) {
        0 -> {
            val input = data as ConnectionResult
            HashMap<String, Any?>().also { values ->
                values["_id"] = input.id
                values["TIME"] = input.time
                values["NAME"] = input.name
                values["APP_VRS_CODE"] = input.appVrsCode
                values["DC_VRS_CODE"] = input.dcVrsCode
                values["DB_VRS_CODE"] = input.dbVrsCode
                values["ANDROID_VRS"] = input.androidVrs
                values["ANDROID_SDK"] = input.androidSdk
                values["CLIENT_VRS_CODE"] = input.clientVrsCode
                values["COHORT_ID"] = input.cohortId
                values["REPORT_CONFIG_REVISION"] = input.reportConfigRevision
                values["REPORT_CONFIG_ID"] = input.reportConfigId
                values["CONFIG_HASH"] = input.configHash
                values["CONNECTION_ID"] = input.connectionId
                MapUtils.putOptional(values, "CONNECTION_START_TIME", input.connectionStartTime)
                MapUtils.putOptional(values, "CONNECTION_END_TIME", input.connectionEndTime)
                // Stored as 1 or 0 rather than a Boolean, and DEVICE_CONNECTION_IS_ROAMING below
                // follows the same rule.
                values["DEVICE_CONNECTION_IS_CONNECTED"] = if (input.deviceConnectionIsConnected) 1 else 0
                MapUtils.putOptional(values, "DEVICE_CONNECTION_TYPE", input.deviceConnectionType)
                MapUtils.putOptional(values, "DEVICE_CONNECTION_MOBILE_SUBTYPE", input.deviceConnectionMobileSubtype)
                MapUtils.putOptional(values, "DEVICE_CONNECTION_WIFI_BSSID", input.deviceConnectionWifiBssid)
                // The tower is serialized to JSON text, and a null tower passes null to
                // putOptional.
                MapUtils.putOptional(values, "DEVICE_CONNECTION_CELL_TOWER", input.cellTower?.toJson()?.toString())
                values["DEVICE_CONNECTION_IS_ROAMING"] = if (input.deviceConnectionIsRoaming) 1 else 0
                // The location columns are written only when a location is present and has a fix.
                // Otherwise none of these keys are set.
                input.locationResult?.takeIf { it.hasLocation() }?.let { location ->
                    MapUtils.putOptional(values, "ALTITUDE", location.altitude)
                    MapUtils.putOptional(values, "LATITUDE", location.latitude)
                    MapUtils.putOptional(values, "LONGITUDE", location.longitude)
                    MapUtils.putOptional(values, "LOC_ACCURACY", location.accuracy)
                    MapUtils.putOptional(values, "LOC_AGE", location.age)
                    // mockingEnabled is nullable: true gives 1, false gives 0, and null stays null
                    // for putOptional.
                    MapUtils.putOptional(values, "LOC_MOCKING_ENABLED", location.mockingEnabled?.let { if (it) 1 else 0 })
                    MapUtils.putOptional(values, "LOC_SPEED", location.speed)
                    MapUtils.putOptional(values, "LOC_TIME", location.time)
                    MapUtils.putOptional(values, "LOC_PROVIDER", location.provider)
                }
            }
        }
        1 -> {
            val input = data as ThroughputUploadReport
            HashMap<String, Any?>().also { values ->
                values["THROUGHPUT_UPLOAD_SPEED"] = input.speed
                values["THROUGHPUT_UPLOAD_SPEED_TEST_BYTES_ONLY"] = input.speedTestBytesOnly
                values["THROUGHPUT_UPLOAD_TEST_SERVER"] = input.testServer
                values["THROUGHPUT_UPLOAD_TEST_SERVER_TIMESTAMP"] = input.testServerTimestamp
                values["THROUGHPUT_UPLOAD_TEST_SIZE"] = input.testSize
                values["THROUGHPUT_UPLOAD_TEST_STATUS"] = input.testStatus
                values["THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME"] = input.dnsLookupTime
                values["THROUGHPUT_UPLOAD_TTFA"] = input.ttfa
                MapUtils.putOptional(values, "THROUGHPUT_UPLOAD_AWS_DIAGNOSTIC", input.awsDiagnostic)
                MapUtils.putOptional(values, "THROUGHPUT_UPLOAD_AWS_EDGE_LOCATION", input.awsEdgeLocation)
                MapUtils.putOptional(values, "THROUGHPUT_UPLOAD_TIMES", input.times)
                MapUtils.putOptional(values, "THROUGHPUT_UPLOAD_CUMULATIVE_BYTES", input.cumulativeBytes)
                MapUtils.putOptional(values, "THROUGHPUT_UPLOAD_EVENTS", input.events)
            }
        }
        else -> listToString(data as List<*>)
    }

    /**
     * Each element is converted with toString, then the list is formatted by List.toString, so
     * listOf(3, null, "a") gives "[3, null, a]" and an empty list gives "[]".
     */
    fun listToString(data: List<*>): String =
        data.map { it.toString() }.toString()
}
