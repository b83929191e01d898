/*
 * Flattens a BuildInfo into a fresh HashMap under fixed upper-case keys, one entry per field, so
 * callers get the build details as generic key/value data. The keys are distinct, so every field
 * appears exactly once, and the map is built anew on each call.
 */
package app.convert

import app.core.Converter
import app.result.BuildInfo
import java.util.HashMap

class DeviceInfoMapper: Converter<BuildInfo, MutableMap<String, Any>> {
    override fun convert(input: BuildInfo): MutableMap<String, Any> {
        val data = HashMap<String, Any>()
        data["TIME"] = input.time
        data["APP_VRS_CODE"] = input.appVersionCode
        data["DC_VRS_CODE"] = input.dcVersionCode
        data["DB_VRS_CODE"] = input.dbVersionCode
        data["ANDROID_VRS"] = input.androidVersion
        data["ANDROID_SDK"] = input.androidSdk
        data["CLIENT_VRS_CODE"] = input.clientVersionCode
        data["COHORT_ID"] = input.cohortId
        data["REPORT_CONFIG_REVISION"] = input.reportConfigRevision
        data["REPORT_CONFIG_ID"] = input.reportConfigId
        data["CONFIG_HASH"] = input.configHash
        data["REFLECTION"] = input.reflection

        return data
    }
}
