/*
 * Turns a batch of job results into one JSON upload string made of an "installation" object
 * describing the device and app, and a "reports" array. convert first builds the installation
 * object through buildDeviceInfo, then appendReports groups the results by task id, maps each
 * result item through the converter for its type and merges the maps into one flat report per item
 * index. Each report's keys are put in sorted order and kept in ResultRecord until it is written
 * to the array. Any exception thrown by a converter or a device query ends the whole upload with a
 * null body.
 */
package app.convert

import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.config.ApiSecret
import app.config.DeviceInstallationInfo
import app.core.Converter
import app.installation.DeviceInstallationFactory
import job.JobResult
import app.result.BuildInfo
import result.ConnectionResult
import app.results.CoreJobResult
import app.results.DailyResult
import model.DeviceInfo
import result.SpeedDownloadReport
import app.results.IcmpResult
import model.LatencyInfo
import app.result.PublicIpResult
import app.results.SampledJobResult
import result.TriggerResult
import result.SpeedResult
import results.ServerResponseReport
import app.results.SpeedJobResult
import model.TestEventPayloads
import results.ThroughputDownloadReport
import results.ThroughputUploadReport
import result.TracerouteResult
import app.result.UdpTestJobResult
import result.UploadResult
import app.results.WifiScanItem
import app.storage.ProviderCallback
import util.MapUtils
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class SpeedTestReportBuilder(
    speedResultMapper: Converter<SpeedResult, Map<String, Any>>,
    downloadSpeedResultMapper: Converter<SpeedDownloadReport, Map<String, Any>>,
    uploadSpeedResultMapper: Converter<UploadResult, Map<String, Any>>,
    latencySpeedResultMapper: Converter<LatencyInfo, Map<String, Any>>,
    videoSpeedResultMapper: Converter<TestEventPayloads.ResultEventPayload, Map<String, Any>>,
    coreResultItemMapper: Converter<DeviceInfo, Map<String, Any>>,
    dailyResultMapper: Converter<DailyResult, Map<String, Any>>,
    udpResultMapper: Converter<UdpTestJobResult, Map<String, Any>>,
    publicIpResultUploadMapper: Converter<PublicIpResult, Map<String, Any>>,
    deviceInstallationInfoMapper: Converter<DeviceInstallationInfo, JSONObject>,
    deviceInstallationFactory: DeviceInstallationFactory,
    reflectionResultUploadMapper: Converter<BuildInfo, Map<String, Any>>,
    tracerouteResultUploadMapper: Converter<TracerouteResult, Map<String, Any>>,
    throughputDownloadJobResultUploadMapper: Converter<ThroughputDownloadReport, Map<String, Any>>,
    throughputUploadResultUploadJobMapper: Converter<ThroughputUploadReport, Map<String, Any>>,
    throughputServerResponseResultUploadJobMapper: Converter<ServerResponseReport, Map<String, Any>>,
    schedulerInfoResultUploadMapper: Converter<TriggerResult, Map<String, Any>>,
    flushConnectionInfoJobResultItemUploadMapper: Converter<ConnectionResult, Map<String, Any>>,
    icmpResultUploadMapper: Converter<IcmpResult, Map<String, Any>>,
    wifiScanJobResultItemUploadMapper: Converter<WifiScanItem, Map<String, Any>>,
) : Converter<List<JobResult>, Any?> {
    // Each of these converters turns one item type into a flat key/value map; appendReports picks
    // one by the runtime type of the item and merges its map into the report being built.
    private val speedResultMapper = speedResultMapper
    private val downloadSpeedResultMapper = downloadSpeedResultMapper
    private val uploadSpeedResultMapper = uploadSpeedResultMapper
    private val latencySpeedResultMapper = latencySpeedResultMapper
    private val videoSpeedResultMapper = videoSpeedResultMapper
    private val coreResultItemMapper = coreResultItemMapper
    private val dailyResultMapper = dailyResultMapper
    private val udpResultMapper = udpResultMapper
    private val publicIpResultUploadMapper = publicIpResultUploadMapper

    // Used only by buildDeviceInfo: the factory supplies the device, config and locale sources,
    // and this mapper turns the gathered DeviceInstallationInfo into the "installation" object.
    private val deviceInstallationInfoMapper = deviceInstallationInfoMapper
    private val deviceInstallationFactory = deviceInstallationFactory

    private val reflectionResultUploadMapper = reflectionResultUploadMapper
    private val tracerouteResultUploadMapper = tracerouteResultUploadMapper
    private val throughputDownloadJobResultUploadMapper = throughputDownloadJobResultUploadMapper
    private val throughputUploadResultUploadJobMapper = throughputUploadResultUploadJobMapper
    private val throughputServerResponseResultUploadJobMapper = throughputServerResponseResultUploadJobMapper
    private val schedulerInfoResultUploadMapper = schedulerInfoResultUploadMapper
    private val flushConnectionInfoJobResultItemUploadMapper = flushConnectionInfoJobResultItemUploadMapper
    private val icmpResultUploadMapper = icmpResultUploadMapper
    private val wifiScanJobResultItemUploadMapper = wifiScanJobResultItemUploadMapper

    // Serializes the whole upload as a JSON string with an "installation" object and a "reports"
    // array. If any step throws, there is no body (null), so the results are not sent.
    override fun convert(input: List<JobResult>): Any? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("installation", buildDeviceInfo())
            val jsonArray = JSONArray()
            appendReports(jsonArray, input)
            jsonObject.put("reports", jsonArray)
        } catch (e: Exception) {
            return null
        }
        return jsonObject.toString()
    }

    // Results that share a task id are merged into that task's reports. Because both maps below
    // are HashMaps, tasks reach the array in no set order, while reports within one task keep
    // their item index order.
    private fun appendReports(reports: JSONArray, jobResults: List<JobResult>) {
        // Group the results by the task they belong to
        val resultsByTask = HashMap<Long, ArrayList<JobResult>>()
        for (item in jobResults) {
            val existing = resultsByTask[item.taskId()]
            val taskResults: ArrayList<JobResult> = existing ?: ArrayList()

            // The list is stored back under the id each time, so a new list is registered and an
            // existing one is simply replaced by itself; input order is kept within a task.
            taskResults.add(item)
            resultsByTask[item.taskId()] = taskResults
        }

        val recordsByTask = HashMap<Long, ArrayList<ResultRecord>>()
        for (taskId in resultsByTask.keys) {
            val taskResults = resultsByTask[taskId]
            // max becomes the number of reports for the task: the largest item count of any
            // list-based result, or 1 for any other result. A task whose only results are
            // list-based with empty items keeps max at 0 and adds no report.
            var max = 0
            if (taskResults != null) {
                taskResults.forEach { jobResult ->
                    var size = 1
                    when (jobResult) {
                        is CoreJobResult -> size = jobResult.items.size
                        is SpeedJobResult -> size = jobResult.items.size
                        is SampledJobResult -> size = jobResult.items.size
                        else -> {}
                    }
                    if (size > max) {
                        max = size
                    }
                }
            }

            // One report per item index, merging the mapped data of all results of the task
            (0 until max).forEach { i ->
                val reportData = HashMap<String, Any>()
                val results = resultsByTask[taskId]

                if (results != null) {
                    for (jobResult in results) {
                        // A list-based result with no item i adds nothing to this report.
                        val item = when (jobResult) {
                            is CoreJobResult -> jobResult.items.getOrNull(i)
                            is SpeedJobResult -> jobResult.items.getOrNull(i)
                            is SampledJobResult -> jobResult.items.getOrNull(i)
                            else -> jobResult
                        } ?: continue

                        // A type with no converter gives an empty map, yet it still sets NAME
                        // below.
                        val result = when (item) {
                            is DeviceInfo -> coreResultItemMapper.convert(item)
                            is SpeedResult -> speedResultMapper.convert(item)

                            is DailyResult -> dailyResultMapper.convert(item)
                            is UdpTestJobResult -> udpResultMapper.convert(item)

                            is LatencyInfo -> latencySpeedResultMapper.convert(item)

                            is SpeedDownloadReport -> downloadSpeedResultMapper.convert(item)
                            is UploadResult -> uploadSpeedResultMapper.convert(item)
                            is TestEventPayloads.ResultEventPayload -> videoSpeedResultMapper.convert(item)

                            is PublicIpResult -> publicIpResultUploadMapper.convert(item)

                            is BuildInfo -> reflectionResultUploadMapper.convert(item)
                            is TracerouteResult -> tracerouteResultUploadMapper.convert(item)
                            is ThroughputDownloadReport -> throughputDownloadJobResultUploadMapper.convert(item)
                            is ThroughputUploadReport -> throughputUploadResultUploadJobMapper.convert(item)
                            is ServerResponseReport -> throughputServerResponseResultUploadJobMapper.convert(item)
                            is IcmpResult -> icmpResultUploadMapper.convert(item)

                            is TriggerResult -> schedulerInfoResultUploadMapper.convert(item)
                            is ConnectionResult -> flushConnectionInfoJobResultItemUploadMapper.convert(item)
                            is WifiScanItem -> wifiScanJobResultItemUploadMapper.convert(item)

                            else -> emptyMap<String, Any>()
                        }

                        // Maps are merged in the task's input order, so when two results share a
                        // key, the later one overwrites the earlier value.
                        reportData.putAll(result)

                        // Set after every merge, so the report keeps the name of the last item
                        // that took part, which also replaces any NAME key a converter put in.
                        reportData["NAME"] = item.name()
                    }
                }

                // Created here, not when grouping, so a task with max 0 never gets an entry and
                // adds nothing to the array.
                if (recordsByTask[taskId] == null) {
                    recordsByTask[taskId] = ArrayList()
                }

                // The keys are inserted in ascending order into a LinkedHashMap, which keeps that
                // order, so every report's fields come out sorted by name rather than in hash
                // order.
                val sortedMap = LinkedHashMap<String, Any>()
                for (name in reportData.keys.sorted()) {
                    MapUtils.putEntry(sortedMap, name, reportData[name])
                }
                val record = ResultRecord(sortedMap)

                recordsByTask[taskId]?.add(record)
            }
        }

        for (taskId in recordsByTask.keys) {
            val iterable = recordsByTask[taskId]
            if (iterable != null) {
                val records = iterable.iterator()

                while (records.hasNext()) {
                    val resultRecord = records.next()

                    // toMap copies the record's data, keeping its key order, before it becomes a
                    // JSONObject; the record's own map is left unchanged.
                    val result = JSONObject(resultRecord.getData().toMap())
                    reports.put(result)
                }
            }
        }
    }

    // Gathers device, app, network, location and locale facts into one DeviceInstallationInfo and
    // hands it to deviceInstallationInfoMapper. Fields not available on the running API level or
    // device are set to null or -1 rather than being left out.
    private fun buildDeviceInfo(): JSONObject {
        val factory = deviceInstallationFactory
        val hasGps = factory.deviceFeatures.hasGps()
        val hasStylus = factory.deviceFeatures.hasStylus()
        val hasWifi = factory.deviceFeatures.hasWifi()
        val hasTelephony = factory.deviceFeatures.hasTelephony()
        val hasCore = factory.configRepository.isEnabled("core")
        val hasSpeeds = factory.configRepository.isEnabled("speeds")
        val hasWifiSpeeds = factory.configRepository.isEnabled("speeds_wifi")
        val cellName = factory.telephonyInfo.cellTypeMapper.nameOf(factory.cellType)
        // The last location is read again for each coordinate; both are null when it is not valid,
        // so lat and lng are either both set or both null.
        val lat = if (factory.locationRepository.lastLocation().isValid()) factory.locationRepository.lastLocation().latitude.toDouble() else null
        val lng = if (factory.locationRepository.lastLocation().isValid()) factory.locationRepository.lastLocation().longitude.toDouble() else null

        // The screen size is loaded on first use
        if (factory.screenSize.width == 0) factory.screenSize.load()
        // A size still not positive after load is sent as null rather than as 0.
        val screenW = if (factory.screenSize.width > 0) factory.screenSize.width else null
        if (factory.screenSize.height == 0) factory.screenSize.load()
        val screenH = if (factory.screenSize.height > 0) factory.screenSize.height else null

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        // manufacturerCode and typeAllocationCode are read only from Android 10 (Q) on, since
        // TelephonyManager has them only from that level; below it, or with no TelephonyManager,
        // they are null.
        val manufacturerCode = if (factory.telephonyInfo.sdkChecker.isAtLeastQ()) factory.telephonyInfo.telephonyManager?.manufacturerCode else null
        val appVersionCode = factory.appInfo.versionCode().toString()
        val telephonyManager = factory.telephonyInfo.telephonyManager
        // The four known phone type constants become names; any other value is sent as its number,
        // e.g. a type of 7 becomes "7".
        val deviceType = if (telephonyManager == null) "Unknown" else {
            when (telephonyManager.phoneType) {
                TelephonyManager.PHONE_TYPE_NONE -> "None"
                TelephonyManager.PHONE_TYPE_GSM -> "GSM"
                TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
                TelephonyManager.PHONE_TYPE_SIP -> "SIP"
                else -> factory.telephonyInfo.telephonyManager.phoneType.toString()
            }
        }
        val simOperator = factory.telephonyInfo.simOperator()
        val networkOperator = factory.telephonyInfo.networkOperator()

        val timeMillis = System.currentTimeMillis().toString()

        val secret: ApiSecret? = factory.secretRepository.currentSecret()
        val secretKey = secret?.key ?: ""

        val architecture = factory.hardwareInfo.architecture()
        val typeAllocationCode = if (factory.telephonyInfo.sdkChecker.isAtLeastQ()) factory.telephonyInfo.telephonyManager?.typeAllocationCode else null

        val identifier = factory.configRepository.currentConfig().id.toString()
        val appVersionName = factory.appInfo.versionName()

        val targetSdk = factory.appInfo.targetSdkVersion().toString()

        // The Play Services version is looked up once and cached
        val appInfo = factory.appInfo
        // -1 marks "not looked up yet". If Play services is not installed, the lookup fails, -1 is
        // stored again and the lookup repeats on the next upload.
        if (appInfo.playServicesVersion == -1L) {
            var version = -1L
            try {
                val packageInfo = appInfo.context.packageManager.getPackageInfo("com.google.android.gms", 0)
                // longVersionCode exists from API 28 on; older devices only have the int
                // versionCode. The cached long is cut to an Int for the report.
                version = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            appInfo.playServicesVersion = version
        }
        val gmsVersion = appInfo.playServicesVersion.toInt()
        val operatorName = factory.telephonyInfo.telephonyManager?.networkOperatorName
        val simOperatorName = factory.telephonyInfo.simOperatorName()

        // phoneCount exists from Android 6 (M); before that or with no TelephonyManager the slot
        // count is -1.
        val simSlots = if (factory.telephonyInfo.sdkChecker.isAtLeastM()) factory.telephonyInfo.telephonyManager?.phoneCount ?: -1 else -1

        // These four Build fields exist only from Android 12 (S) and are null before it.
        val socManufacturer = if (factory.buildDetails.sdkChecker.isAtLeastS()) Build.SOC_MANUFACTURER else null
        val socModel = if (factory.buildDetails.sdkChecker.isAtLeastS()) Build.SOC_MODEL else null
        val sku = if (factory.buildDetails.sdkChecker.isAtLeastS()) Build.SKU else null
        val odmSku = if (factory.buildDetails.sdkChecker.isAtLeastS()) Build.ODM_SKU else null

        val tags = Build.TAGS

        val memoryInfoProvider = factory.memoryInfoProvider
        val totalRam = memoryInfoProvider.valueMapper.map(memoryInfoProvider.memoryInfo()?.totalMem)

        val storageInfo = factory.storageInfo
        val totalStorage = storageInfo.valueMapper.map(storageInfo.request(ProviderCallback(storageInfo)))

        // Old ISO 639 codes are replaced by their current form
        var appLanguage = (factory.localeProvider.locale as Locale).language
        // Comparing with what Locale returns for each old code, not with a fixed string, matches
        // whichever form the runtime produces, so "iw", "in" and "ji" are sent as "he", "id" and
        // "yi".
        if (appLanguage == Locale("iw").language) {
            appLanguage = "he"
        } else if (appLanguage == Locale("in").language) {
            appLanguage = "id"
        } else if (appLanguage == Locale("ji").language) {
            appLanguage = "yi"
        }
        // Only a two-byte code that isValidCode accepts is sent; a three-letter language such as
        // "fil" gives null.
        val language = if (appLanguage.toByteArray(Charsets.UTF_8).size == 2 && factory.localeProvider.isValidCode(appLanguage)) appLanguage else null

        val country = (factory.localeProvider.locale as Locale).country
        // The same rule holds for the country: "US" is kept, while a numeric region such as "419"
        // is three bytes and becomes null.
        val appCountryCode = if (country.toByteArray(Charsets.UTF_8).size == 2 && factory.localeProvider.isValidCode(country)) country else null

        // The "http.agent" system property holds the runtime's default user agent and is null when
        // it is not set.
        val userAgent = System.getProperty("http.agent")

        val hardware = Build.HARDWARE

        val installInfo = DeviceInstallationInfo(
            model, manufacturer, manufacturerCode, appVersionCode, deviceType, simOperator,
            networkOperator, timeMillis, secretKey, architecture, typeAllocationCode, identifier, appVersionName,
            targetSdk, hasGps, hasStylus, hasWifi, hasTelephony, hasCore,
            hasSpeeds, hasWifiSpeeds, cellName, gmsVersion, lat, lng, operatorName,
            simOperatorName, simSlots, 5, socManufacturer, socModel,
            sku, odmSku, tags, totalRam, totalStorage, language, appCountryCode,
            userAgent, screenW, screenH, hardware
        )
        return deviceInstallationInfoMapper.convert(installInfo)
    }

    // Holds the merged and sorted map of one report until appendReports writes it out.
    class ResultRecord(
        private val data: HashMap<String, Any> = HashMap()
    ) {
        /**
         * Returns the stored map itself, so changes made through it change the record.
         */
        fun getData(): HashMap<String, Any> {
            return data
        }
    }
}
