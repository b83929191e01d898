/*
 * Builds helpers for video tests and moves data from the legacy preferences store into current
 * repositories. The two constructors fill disjoint sets of fields and set the rest to null, and
 * methods that need a field dereference it with !!, so calling one on an instance built by the
 * other constructor throws. migrate is the entry point for moving data: it converts the last
 * location once, then, unless already done, copies alarm state, device id time and client-key
 * secrets, setting flags in the key-value repository so later calls skip finished steps.
 * saveDeviceSettings writes current settings back to the legacy store.
 */
package legacy

import android.content.Context
import android.database.sqlite.SQLiteException
import android.telephony.TelephonyManager
import app.config.DeviceLocation
import app.config.VideoConfig
import app.config.VideoConfigItem
import connectivity.ConnectionProbe
import app.core.BiConverter
import installation.InstallationInfoRepository
import app.monitor.NetworkWatcher
import app.monitor.SettingsStore
import app.monitor.Toggle
import permissions.PermissionChecker
import androidx.appcompat.widget.ThroughputTestRunner
import r8.ConnectionProbe as ConnectionMonitor
import secrets.ApiSecretsInitialiser
import secure.SecureInfoRepository
import app.storage.KeyValueRepository
import task.network.TaskDispatcher
import telephony.TelephonyReflector
import upload.UploadProviderFactory
import video.VideoTestConfig
import java.io.File
import java.util.Random

class TestFactory {

    // Used for building video tests
    constructor(
            context: Context,
            commonPermissions: PermissionChecker,
            eventRecorderFactory: TelephonyReflector,
            continuousNetworkDetector: ConnectionMonitor,
            serviceStateDetectorFactory: TaskDispatcher,
            uploadProviderFactory: UploadProviderFactory,
            videoResourceGetterFactory: ThroughputTestRunner,
            networkDetector: ConnectionProbe,
            networkStateRepository: NetworkWatcher,
            telephonyManager: TelephonyManager?
    ) {
        // All fields the migration constructor sets, alarmsDb included, are left null by this
        // constructor.
        this.context = context
        this.commonPermissions = commonPermissions
        this.eventRecorderFactory = eventRecorderFactory
        this.continuousNetworkDetector = continuousNetworkDetector
        this.serviceStateDetectorFactory = serviceStateDetectorFactory
        this.uploadProviderFactory = uploadProviderFactory
        this.videoResourceGetterFactory = videoResourceGetterFactory
        this.networkDetector = networkDetector
        this.networkStateRepository = networkStateRepository
        this.telephonyManager = telephonyManager
        alarmsDb = null
        installationInfoRepository = null
        privacyRepository = null
        keyValueRepository = null
        secureInfoRepository = null
        secrets = null
        configRepository = null
        oldPreferencesRepository = null
        deviceLocationJsonMapper = null
    }

    // Used for migrating data from the legacy SDK
    constructor(
            context: Context,
            installationInfoRepository: InstallationInfoRepository,
            privacyRepository: Toggle,
            keyValueRepository: KeyValueRepository,
            secureInfoRepository: SecureInfoRepository,
            secrets: ApiSecretsInitialiser,
            configRepository: SettingsStore,
            oldPreferencesRepository: LegacyPreferences,
            deviceLocationJsonMapper: BiConverter<DeviceLocation, String>
    ) {
        this.context = context
        this.installationInfoRepository = installationInfoRepository
        this.privacyRepository = privacyRepository
        this.keyValueRepository = keyValueRepository
        this.secureInfoRepository = secureInfoRepository
        this.secrets = secrets
        this.configRepository = configRepository
        this.oldPreferencesRepository = oldPreferencesRepository
        this.deviceLocationJsonMapper = deviceLocationJsonMapper
        // alarmsDb holds the path of the "alarms" database so checkLegacyAlarms can test for the
        // file before opening it; the video-test fields below stay null.
        alarmsDb = context.getDatabasePath("alarms")
        commonPermissions = null
        eventRecorderFactory = null
        continuousNetworkDetector = null
        serviceStateDetectorFactory = null
        uploadProviderFactory = null
        videoResourceGetterFactory = null
        networkDetector = null
        networkStateRepository = null
        telephonyManager = null
    }

    /**
     * Returns a format string containing %s; the "YOUTUBE" entry returns whatever format the
     * caller passed, possibly null, and any other platform name, including a different letter
     * case, yields null.
     */
    fun getUrlFormat(platform: String, youtubeUrlFormat: String?): String? {
        return when (platform) {
            "FACEBOOK" -> "https://www.facebook.com/facebook/videos/%s"
            "YOUTUBE" -> youtubeUrlFormat
            "TWITCH" -> "%s"
            else -> null
        }
    }

    fun getBufferDurations(config: VideoConfig): IntArray {
        return intArrayOf(config.minBufferMs, config.maxBufferMs, config.bufferForPlaybackMs, config.bufferForPlaybackAfterRebufferMs)
    }

    // Picks an item by its probability, using a random value from 1 to 100
    fun selectVideoConfigItem(items: List<VideoConfigItem>): VideoConfigItem {
        // Each item owns the draws lowerBound+1 to lowerBound+probability; with probabilities 30
        // and 70 and a draw of 45, item 0 covers 1..30 and misses, lowerBound becomes 30, and item
        // 1 covers 31..100 and is chosen. If the list is empty or the probabilities sum to less
        // than the draw, selectedIndex stays -1 and items[-1] throws.
        val randomValue = Random().nextInt(100) + 1
        var lowerBound = 0
        var selectedIndex = -1
        for (index in items.indices) {
            val probability = items[index].probability
            if (randomValue > lowerBound && randomValue <= probability + lowerBound) {
                selectedIndex = index
                break
            }
            lowerBound += probability
        }
        return items[selectedIndex]
    }

    fun isNetworkConnected(): Boolean {
        // True only when the repository reports connection type 1; throws if the instance came
        // from the migration constructor.
        return networkStateRepository!!.getConnectionType() == 1
    }

    /**
     * Probability, routine, resource and quality come from the chosen item; every timeout and
     * option comes from the shared config.
     */
    fun createVideoTestConfig(config: VideoConfig, item: VideoConfigItem): VideoTestConfig {
        return VideoTestConfig(
                item.probability,
                item.routine,
                item.resource,
                item.quality,
                config.testLength,
                config.loadTimeout,
                config.bufferTimeout,
                config.reportInterval,
                config.qualitySetting,
                config.playerOptions,
                config.trackOptions,
                config.extraOptions,
                config.urlResolutionMode,
                config.globalTimeout,
                config.seekingTimeout,
                config.videoInfoRequestTimeout
        )
    }

    fun checkLegacyAlarms() {
        var hasAlarms = false
        // Existence is checked first because openOrCreateDatabase would otherwise create an empty
        // database file.
        if (alarmsDb!!.exists()) {
            // A SQLiteException, such as a query against a missing alarms table, is swallowed and
            // leaves hasAlarms false.
            try {
                context.openOrCreateDatabase("alarms", Context.MODE_PRIVATE, null).use { db ->
                    val alarms = db.query("alarms", null, null, null, null, null, null)
                    alarms.use { cursor ->
                        hasAlarms = cursor.count > 0
                    }
                }
            } catch (e: SQLiteException) { /* It's fine */
            }
        }
        // Any row in the legacy alarms table turns the privacy toggle on; with no rows the toggle
        // is left as it was rather than turned off.
        if (hasAlarms) {
            privacyRepository!!.setOn(true)
        }
    }

    fun migrateLastLocation() {
        // An absent entry is read as an empty string and passed to the mapper as is.
        val rawLocation = keyValueRepository!!.getString("key_last_location", "")
        val location: DeviceLocation = deviceLocationJsonMapper!!.reverse(rawLocation)
        // The stored location is judged with its provider replaced by "saved"; only when that copy
        // fails isValid is the legacy location read, and it is written as JSON only if it passes
        // isValid itself.
        val useLocationOld = location.copy(provider = "saved").isValid()
        if (!useLocationOld) {
            val oldLocation = oldPreferencesRepository!!.getLocation()
            if (oldLocation.isValid()) {
                val converted = deviceLocationJsonMapper.convert(oldLocation)
                keyValueRepository.putString("key_last_location", converted)
            }
        }
    }

    /**
     * Synchronized so two callers on the same instance cannot both run the steps before the flags
     * are set.
     */
    @Synchronized
    fun migrate(): Boolean {
        // The location step has its own flag and runs even when sdk_migrated is already true.
        if (!keyValueRepository!!.getBoolean("location_migrated", false)) {
            migrateLastLocation()
            keyValueRepository.putBoolean("location_migrated", true)
        }
        // Returns false once migrated; true comes only from the call that performs the migration.
        if (keyValueRepository.getBoolean("sdk_migrated", false)) return false
        checkLegacyAlarms()
        val storedDeviceIdTime = oldPreferencesRepository!!.getDeviceIdTime()
        // The device id time goes straight into the installation repository's key-value store; a
        // null legacy value leaves it untouched.
        storedDeviceIdTime?.let { installationInfoRepository!!.keyValueRepository.putString("DEVICE_ID_TIME", it) }
        val clientKey = oldPreferencesRepository.getClientKey()
        clientKey?.let {
            // Secrets are derived from the legacy client key and saved only when that key exists.
            val result = secrets!!.initialiseSecrets(it)
            secureInfoRepository!!.saveSecrets(result)
        }
        // The flag is set last, so if any step above throws, the next call repeats the whole
        // sequence, checkLegacyAlarms included.
        keyValueRepository.putBoolean("sdk_migrated", true)
        return true
    }

    fun saveDeviceSettings() {
        // Mirrors the current device id time into the legacy preferences, null included.
        val deviceIdTime = installationInfoRepository!!.getDeviceIdTime()
        oldPreferencesRepository!!.setDeviceIdTime(deviceIdTime)
        val isDrivingEnabled: Boolean = privacyRepository!!.isOn()
        val isSpeedEnabled: Boolean = configRepository!!.isSdkEnabled()
        // Both the toggle and the SDK setting must be on for run speed 2; if either is off the
        // value is 0.
        val runSpeedValue = if (isDrivingEnabled && isSpeedEnabled) 2 else 0
        oldPreferencesRepository.setRunSpeed(runSpeedValue)
    }

    val context: Context
    /**
     * Each nullable field below is set by only one constructor; check which before calling a
     * method that uses it.
     */
    private val commonPermissions: PermissionChecker?
    private val eventRecorderFactory: TelephonyReflector?
    private val continuousNetworkDetector: ConnectionMonitor?
    val serviceStateDetectorFactory: TaskDispatcher?
    private val uploadProviderFactory: UploadProviderFactory?
    val videoResourceGetterFactory: ThroughputTestRunner?
    val networkDetector: ConnectionProbe?
    private val networkStateRepository: NetworkWatcher?
    val telephonyManager: TelephonyManager?
    private val alarmsDb: File?
    private val installationInfoRepository: InstallationInfoRepository?
    private val privacyRepository: Toggle?
    private val keyValueRepository: KeyValueRepository?
    private val secureInfoRepository: SecureInfoRepository?
    private val secrets: ApiSecretsInitialiser?
    private val configRepository: SettingsStore?
    private val oldPreferencesRepository: LegacyPreferences?
    private val deviceLocationJsonMapper: BiConverter<DeviceLocation, String>?
}
