/*
 * Decides whether a task may run based on one device condition, such as app standby bucket, audio
 * mode, battery level, call state, visible cell types, network, cellular or Wi-Fi connection,
 * location settings, location match, network generation, power, screen or Wi-Fi radio. A caller
 * builds one DeviceStateTrigger per condition by choosing the constructor that pairs a
 * trigger-type enum with its data source, and that constructor stores a numeric code, the enum,
 * the source and the enum's TriggerEvent. createTriggerResult reports the stored event, while
 * shouldTrigger reads live state through the stored source on every call, so two calls can give
 * different answers. Beyond the four fields set at construction the class keeps no state, and only
 * the location branch looks at the task passed in.
 */
package app.trigger2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import app.config.NetworkConnectionState
import app.data.AudioStateDataSource
import app.data.CellInfoTrigger
import app.data.CellularConnectedTrigger
import app.data.LocationSettingsTrigger
import app.data.LocationTrigger
import app.data.NetworkConnectedTrigger
import app.data.ScreenStateTrigger
import app.data.SystemStateDataSource
import app.data.TelephonyCallTrigger
import app.data.WifiOnOffTrigger
import app.data.WifiConnectedTrigger
import app.data.WifiScanTrigger
import app.trigger.TriggerHandler
import deviceinfo.NrStateRegexMatcher.NrState
import network.NetworkGeneration
import app.system.SystemStatus
import tasks.Task

/**
 * Each constructor fixes a type code from 0 to 14, and shouldTrigger branches on that code. The
 * casts in each branch hold only because that constructor stored those exact classes in stateType
 * and dataSource. A new constructor needs its own code and a matching branch.
 */
class DeviceStateTrigger : TriggerHandler {
    /**
     * Code from 0 to 14 chosen by the constructor; shouldTrigger uses it to pick the branch and
     * the casts to apply to stateType and dataSource.
     */
    private val type: Int
    // For type 0 this holds the data source and dataSource holds the trigger type.
    private val stateType: Any
    /**
     * Usually the data source whose live state shouldTrigger reads, except for type 0 as noted
     * above.
     */
    private val dataSource: Any
    /**
     * Taken from the enum's triggerType at construction and never changed afterwards; it is what
     * createTriggerResult reports.
     */
    private val triggerType: TriggerEvent

    /**
     * The superclass still receives the SystemStateDataSource here, even though the dataSource
     * field ends up holding the enum.
     */
    constructor(
        dataSource: SystemStateDataSource,
        appStandbyBucketTriggerType: AppStandbyBucketTriggerType
    ) : super(
        dataSource
    ) {
        this.type = 0
        stateType = dataSource
        this.dataSource = appStandbyBucketTriggerType
        triggerType = appStandbyBucketTriggerType.triggerType
    }

    /**
     * Type 1 compares AudioManager modes, so the stored AudioStateDataSource must expose its
     * audioManager.
     */
    constructor(audioStateTriggerType: AudioStateTriggerType, dataSource: AudioStateDataSource) : super(
        dataSource
    ) {
        this.type = 1
        stateType = audioStateTriggerType
        this.dataSource = dataSource
        triggerType = audioStateTriggerType.triggerType
    }

    constructor(batteryStateTriggerType: BatteryStateTriggerType, dataSource: SystemStateDataSource) : super(
        dataSource
    ) {
        this.type = 2
        stateType = batteryStateTriggerType
        this.dataSource = dataSource
        triggerType = batteryStateTriggerType.triggerType
    }

    /**
     * Type 3 reads both the config and the telephony providers from this source, so both must be
     * usable when shouldTrigger runs.
     */
    constructor(callStateTriggerType: CallStateTriggerType, dataSource: TelephonyCallTrigger) : super(dataSource) {
        this.type = 3
        stateType = callStateTriggerType
        this.dataSource = dataSource
        triggerType = callStateTriggerType.triggerType
    }

    /**
     * Type 4 returns false rather than failing when this source has no cellInfoProvider.
     */
    constructor(cellTriggerType: CellTriggerType, dataSource: CellInfoTrigger) : super(dataSource) {
        this.type = 4
        stateType = cellTriggerType
        this.dataSource = dataSource
        triggerType = cellTriggerType.triggerType
    }

    constructor(
        cellularConnectedTriggerType: CellularConnectedTriggerType,
        dataSource: CellularConnectedTrigger
    ) : super(
        dataSource
    ) {
        this.type = 5
        stateType = cellularConnectedTriggerType
        this.dataSource = dataSource
        triggerType = cellularConnectedTriggerType.triggerType
    }

    constructor(
        locationSettingsTriggerType: LocationSettingsTriggerType,
        dataSource: LocationSettingsTrigger
    ) : super(
        dataSource
    ) {
        this.type = 6
        stateType = locationSettingsTriggerType
        this.dataSource = dataSource
        triggerType = locationSettingsTriggerType.triggerType
    }

    constructor(locationTriggerType: LocationTriggerType, dataSource: LocationTrigger) : super(dataSource) {
        this.type = 7
        stateType = locationTriggerType
        this.dataSource = dataSource
        triggerType = locationTriggerType.triggerType
    }

    constructor(
        networkConnectedTriggerType: NetworkConnectedTriggerType,
        dataSource: NetworkConnectedTrigger
    ) : super(
        dataSource
    ) {
        this.type = 8
        stateType = networkConnectedTriggerType
        this.dataSource = dataSource
        triggerType = networkConnectedTriggerType.triggerType
    }

    /**
     * Type 9 reads generation, mmWave and standalone flags plus a cellInfoProvider from this one
     * source.
     */
    constructor(
        networkGenerationTriggerType: NetworkGenerationTriggerType,
        dataSource: NetworkGenerationDataSource
    ) : super(dataSource) {
        this.type = 9
        stateType = networkGenerationTriggerType
        this.dataSource = dataSource
        triggerType = networkGenerationTriggerType.triggerType
    }

    constructor(
        powerConnectedTriggerType: PowerConnectedTriggerType,
        dataSource: SystemStateDataSource
    ) : super(dataSource) {
        this.type = 10
        stateType = powerConnectedTriggerType
        this.dataSource = dataSource
        triggerType = powerConnectedTriggerType.triggerType
    }

    constructor(
        screenStateTriggerType: ScreenStateTriggerType,
        dataSource: ScreenStateTrigger
    ) : super(dataSource) {
        this.type = 11
        stateType = screenStateTriggerType
        this.dataSource = dataSource
        triggerType = screenStateTriggerType.triggerType
    }

    constructor(wifiOnTriggerType: WifiOnOffTriggerType, dataSource: WifiOnOffTrigger) : super(
        dataSource
    ) {
        this.type = 12
        stateType = wifiOnTriggerType
        this.dataSource = dataSource
        triggerType = wifiOnTriggerType.triggerType
    }

    constructor(wifiScanTriggerType: WifiScanTriggerType, dataSource: WifiScanTrigger) : super(
        dataSource
    ) {
        this.type = 13
        stateType = wifiScanTriggerType
        this.dataSource = dataSource
        triggerType = wifiScanTriggerType.triggerType
    }

    constructor(wifiConnectedTriggerType: WifiConnectedTriggerType, dataSource: WifiConnectedTrigger) : super(
        dataSource
    ) {
        this.type = 14
        stateType = wifiConnectedTriggerType
        this.dataSource = dataSource
        triggerType = wifiConnectedTriggerType.triggerType
    }

    /**
     * Every branch returns the same triggerType field, so the result is the event fixed by the
     * constructor whatever the code.
     */
    override fun createTriggerResult(): TriggerEvent {
        return when (type) {
            0 -> triggerType
            1 -> triggerType
            2 -> triggerType
            3 -> triggerType
            4 -> triggerType
            5 -> triggerType
            6 -> triggerType
            7 -> triggerType
            8 -> triggerType
            9 -> triggerType
            10 -> triggerType
            11 -> triggerType
            12 -> triggerType
            else -> triggerType
        }
    }

    /**
     * Each numbered branch casts the fields to the classes its constructor stored, then turns the
     * live state into a yes or no answer; the task argument is only read by code 7.
     */
    override fun shouldTrigger(task: Task): Boolean {
        return when (type) {
            0 ->
                (dataSource as AppStandbyBucketTriggerType).rawBucketValue
                    .let {
                    // The bucket comes from the SystemStateDataSource kept in stateType, since for
                    // this code dataSource holds the enum.
                    val bucket =
                        ((stateType as SystemStateDataSource).context as SystemStatus).appStandbyBucket()

                    // A missing bucket counts as a match, as does any bucket at or below the
                    // enum's raw value; with a raw value of 20, a bucket of 10 or 20 gives true
                    // and 30 gives false. The return leaves shouldTrigger directly from inside
                    // let.
                    if (bucket == null || bucket <= it) {
                        return true
                    }

                    return false
                }
            1 ->
                (dataSource as AudioStateDataSource).let {
                    // Union of the telephony and VoIP mode sets below: true when the mode is in
                    // either list, so a ringing or call-screening mode counts for all three flags.
                    val isOnCall = it.audioManager.mode.let { mode ->
                        mode == AudioManager.MODE_RINGTONE
                                || mode == AudioManager.MODE_IN_CALL
                                || mode == AudioManager.MODE_CALL_SCREENING
                                || mode == AudioManager.MODE_CALL_REDIRECT
                    } or it.audioManager.mode.let { mode ->
                        mode == AudioManager.MODE_RINGTONE
                                || mode == AudioManager.MODE_COMMUNICATION_REDIRECT
                                || mode == AudioManager.MODE_IN_COMMUNICATION
                                || mode == AudioManager.MODE_CALL_SCREENING
                    }
                    // Only the modes of a telephony call; MODE_IN_COMMUNICATION, used by VoIP
                    // apps, is not in this set.
                    val isOnCellularCall = it.audioManager.mode.let { mode ->
                        mode == AudioManager.MODE_RINGTONE
                                || mode == AudioManager.MODE_IN_CALL
                                || mode == AudioManager.MODE_CALL_SCREENING
                                || mode == AudioManager.MODE_CALL_REDIRECT
                    }
                    // Communication and communication-redirect modes, plus ringtone and call
                    // screening, which both sets share.
                    val isOnVoipCall = it.audioManager.mode.let { mode ->
                        mode == AudioManager.MODE_RINGTONE
                                || mode == AudioManager.MODE_COMMUNICATION_REDIRECT
                                || mode == AudioManager.MODE_IN_COMMUNICATION
                                || mode == AudioManager.MODE_CALL_SCREENING
                    }

                    // The six enum values form three call/no-call pairs, and each NOT variant is
                    // the exact negation of its partner.
                    when (stateType as AudioStateTriggerType) {
                        AudioStateTriggerType.AUDIO_ON_CALL -> isOnCall
                        AudioStateTriggerType.AUDIO_ON_TELEPHONY_CALL -> isOnCellularCall
                        AudioStateTriggerType.AUDIO_ON_VOIP_CALL -> isOnVoipCall
                        AudioStateTriggerType.AUDIO_NOT_ON_CALL -> !isOnCall
                        AudioStateTriggerType.AUDIO_NOT_ON_TELEPHONY_CALL -> !isOnCellularCall
                        AudioStateTriggerType.AUDIO_NOT_ON_VOIP_CALL -> !isOnVoipCall
                    }
                }
            2 ->
                (dataSource as SystemStateDataSource).let {
                    // registerReceiver with a null receiver returns the sticky battery intent
                    // without registering anything. Level is level*100/scale: level 30 with scale
                    // 200 gives 15. A null intent turns both extras into 1, so the level becomes
                    // 100.
                    val intent = (it.context as Context).registerReceiver(
                        null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                    // Battery level in percent
                    val level = (intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1) * 100f /
                            (intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1)

                    // The cut-off is 15 percent and is inclusive on the low side: exactly 15 makes
                    // OK false and the other type true.
                    if ((stateType as BatteryStateTriggerType) == BatteryStateTriggerType.OK) {
                        level > 15
                    } else {
                        level <= 15
                    }
                }
            3 ->
                (dataSource as TelephonyCallTrigger).let {
                    // The config flag selects the source of truth: with it on, the stored call
                    // state or any TelephonyManager can report a call; with it off, only the
                    // stored call state is read.
                    val onPhoneCall =
                        if (it.configRepository.config.taskScheduler.useTelephonyCallState) {
                            // The stored call state is compared with the string constants that
                            // call-state broadcasts carry, either offhook or ringing.
                            it.callState == TelephonyManager.EXTRA_STATE_OFFHOOK ||
                            it.callState == TelephonyManager.EXTRA_STATE_RINGING ||
                                it.telephonyManagerProvider.telephonyManagers().map {
                                    // A manager whose callState throws is read as idle, so one
                                    // failing manager cannot abort the check for the others.
                                    try {
                                        it.value.callState
                                    } catch (e: Exception) {
                                        TelephonyManager.CALL_STATE_IDLE
                                    }
                                }.any {
                                // One manager that is offhook or ringing is enough; with no
                                // managers at all, the any gives false.
                                it == TelephonyManager.CALL_STATE_OFFHOOK ||
                                        it == TelephonyManager.CALL_STATE_RINGING
                            }
                        } else {
                            // With the config flag off, ringing alone does not count as being on a
                            // call.
                            it.callState == TelephonyManager.EXTRA_STATE_OFFHOOK
                        }

                    // NOT_ON_CALL is the negation, so a missing or idle state triggers it.
                    if ((stateType as CallStateTriggerType) == CallStateTriggerType.ON_CALL) onPhoneCall else !onPhoneCall
                }
            4 ->
                (dataSource as CellInfoTrigger).let { trigger ->
                    when (stateType as CellTriggerType) {
                        // The per-type setting is checked inside any, so a disabled setting or an
                        // empty cell list both give false.
                        CellTriggerType.CDMA_CELL -> trigger.cellInfoProvider?.let { provider ->
                            provider.cellInfos().any {
                                provider.settings.isBasicCellAllowed && it is CellInfoCdma
                            }
                        } ?: false
                        CellTriggerType.GSM_CELL -> trigger.cellInfoProvider?.let { provider ->
                            provider.cellInfos().any {
                                provider.settings.isBasicCellAllowed && it is CellInfoGsm
                            }
                        } ?: false
                        CellTriggerType.LTE_CELL -> trigger.cellInfoProvider?.let { provider ->
                            provider.cellInfos().any {
                                provider.settings.isBasicCellAllowed && it is CellInfoLte
                            }
                        } ?: false
                        // An NR cell matches only when NR is allowed and the cell's NR-ARFCN falls
                        // inside the provider's configured range.
                        CellTriggerType.NR_CELL -> trigger.cellInfoProvider?.let { provider ->
                            provider.cellInfos().any {
                                provider.settings.isNrAllowed &&
                                        it is CellInfoNr &&
                                        (
                                        provider.nrRange.let {
                                            // A range of 0 to 0 means no range is set, and any NR
                                            // cell is accepted.
                                            it.low == 0L && it.high == 0L
                                        } || it
                                            .cellIdentity.let { it as CellIdentityNr }
                                            .let {
                                                // Both ends are inclusive: with low 620000 and high
                                                // 680000, an NR-ARFCN of 620000 or 680000 matches
                                                // and 619999 does not.
                                                val low = provider.nrRange.low
                                                val high = provider.nrRange.high
                                                val arfcn = it.nrarfcn.toLong()
                                                low <= arfcn && high >= arfcn
                                            })
                            }
                        } ?: false
                        // WCDMA uses its own isWcdmaAllowed setting, not the basic-cell setting
                        // shared by CDMA, GSM and LTE.
                        CellTriggerType.WCDMA_CELL -> trigger.cellInfoProvider?.let { provider ->
                            provider.cellInfos().any {
                                provider.settings.isWcdmaAllowed && it is CellInfoWcdma
                            }
                        } ?: false
                    }
                }
            5 ->
                (dataSource as CellularConnectedTrigger).let {
                    // Both variants test for an exact state, so any state other than CONNECTED or
                    // DISCONNECTED makes both false.
                    val current = it.networkStateRepository.getCellularState()
                    if ((stateType as CellularConnectedTriggerType) == CellularConnectedTriggerType.CONNECTED) {
                        current == NetworkConnectionState.CONNECTED
                    } else {
                        current == NetworkConnectionState.DISCONNECTED
                    }
                }
            // The OPTIONAL variants are true whatever the setting; only the MANDATORY ones read
            // isEnabled.
            6 ->
                (dataSource as LocationSettingsTrigger).let {
                    when (stateType as LocationSettingsTriggerType) {
                        LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> !it.locationSettingsRepository.result.isEnabled
                        LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> true
                        LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> it.locationSettingsRepository.result.isEnabled
                        LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL -> true
                    }
                }
            7 ->
                (dataSource as LocationTrigger).let {
                    when (stateType as LocationTriggerType) {
                        // Both outcomes come from matchesTask, the only check here that depends on
                        // the task; EXPIRED is its exact negation.
                        LocationTriggerType.LOCATION_HAS_IMPROVED -> it.matchesTask(task)
                        LocationTriggerType.LOCATION_EXPIRED -> !it.matchesTask(task)
                    }
                }
            8 ->
                (dataSource as NetworkConnectedTrigger).let {
                    when (stateType as NetworkConnectedTriggerType) {
                        // CONNECTED holds if either the current or the previous state is
                        // connected, so it stays true for one change after a drop.
                        NetworkConnectedTriggerType.CONNECTED -> it.currentState() == NetworkConnectionState.CONNECTED ||
                                it.previousState() == NetworkConnectionState.CONNECTED
                        // DISCONNECTED needs both states to be disconnected, so the two variants
                        // are not negations: after a drop, with previous connected and current
                        // disconnected, CONNECTED is true and DISCONNECTED is false.
                        NetworkConnectedTriggerType.DISCONNECTED -> it.previousState() == NetworkConnectionState.DISCONNECTED &&
                                it.currentState() == NetworkConnectionState.DISCONNECTED
                    }
                }
            9 ->
                (dataSource as NetworkGenerationDataSource).let {
                    when (stateType as NetworkGenerationTriggerType) {
                        // The standalone pair and the mmWave pair read boolean flags on the source
                        // directly, each as a flag and its negation.
                        NetworkGenerationTriggerType.FIVE_G_STANDALONE_CONNECTED -> it.isStandaloneConnected
                        NetworkGenerationTriggerType.FIVE_G_STANDALONE_DISCONNECTED -> !it.isStandaloneConnected
                        NetworkGenerationTriggerType.FIVE_G_AVAILABLE -> it.cellInfoProvider.let {
                            // The subscription id is only used for the generation fallback on the
                            // second half of the check below.
                            val subscriptionId = it.subscriptionId()
                            // 5G is available if the NR state allows it or the access generation is 5G
                            val has5gState = it.serviceStateReader.nrState().let {
                                // nrState returns a raw value, so it is compared with the .value
                                // of the NrState enum entries.
                                it == NrState.NOT_RESTRICTED.value || it == NrState.CONNECTED.value
                            }
                            has5gState ||
                                it.serviceStateReader.generationFor(subscriptionId) == NetworkGeneration.FIVE_G
                        }
                        // The CONNECTED and DISCONNECTED pairs for 5G, 4G, 3G and 2G compare
                        // generation() with one value and are exact negations of each other.
                        NetworkGenerationTriggerType.FIVE_G_CONNECTED -> it.generation() == NetworkGeneration.FIVE_G
                        NetworkGenerationTriggerType.FIVE_G_DISCONNECTED -> it.generation() != NetworkGeneration.FIVE_G
                        NetworkGenerationTriggerType.FIVE_G_MMWAVE_DISABLED -> !it.isMmWaveEnabled
                        NetworkGenerationTriggerType.FIVE_G_MMWAVE_ENABLED -> it.isMmWaveEnabled
                        NetworkGenerationTriggerType.FOUR_G_CONNECTED -> it.generation() == NetworkGeneration.FOUR_G
                        NetworkGenerationTriggerType.FOUR_G_DISCONNECTED -> it.generation() != NetworkGeneration.FOUR_G
                        NetworkGenerationTriggerType.THREE_G_CONNECTED -> it.generation() == NetworkGeneration.THREE_G
                        NetworkGenerationTriggerType.THREE_G_DISCONNECTED -> it.generation() != NetworkGeneration.THREE_G
                        NetworkGenerationTriggerType.TWO_G_CONNECTED -> it.generation() == NetworkGeneration.TWO_G
                        NetworkGenerationTriggerType.TWO_G_DISCONNECTED -> it.generation() != NetworkGeneration.TWO_G
                    }
                }
            10 ->
                (dataSource as SystemStateDataSource).let {
                    // Each on/off pair from here on reads one live boolean from the source and
                    // negates it for the opposite enum value.
                    if ((stateType as PowerConnectedTriggerType) == PowerConnectedTriggerType.CONNECTED) {
                        it.isPowerConnected()
                    } else {
                        !it.isPowerConnected()
                    }
                }
            11 ->
                (dataSource as ScreenStateTrigger).let {
                    if ((stateType as ScreenStateTriggerType) == ScreenStateTriggerType.SCREEN_ON) {
                        it.isScreenOn()
                    } else {
                        !it.isScreenOn()
                    }
                }
            12 ->
                (dataSource as WifiOnOffTrigger).let {
                    if ((stateType as WifiOnOffTriggerType) == WifiOnOffTriggerType.ON) {
                        it.networkStateRepository.isWifiEnabled()
                    } else {
                        !it.networkStateRepository.isWifiEnabled()
                    }
                }
            14 ->
                (dataSource as WifiConnectedTrigger).let {
                    // Like the cellular branch, only an exact CONNECTED or DISCONNECTED state can
                    // match; any other state makes both variants false.
                    val current = it.networkStateRepository.getWifiState()
                    if ((stateType as WifiConnectedTriggerType) == WifiConnectedTriggerType.CONNECTED) {
                        current == NetworkConnectionState.CONNECTED
                    } else {
                        current == NetworkConnectionState.DISCONNECTED
                    }
                }
            else -> true
        }
    }
}
