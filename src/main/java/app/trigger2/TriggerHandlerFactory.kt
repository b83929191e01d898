/*
 * Maps a condition's TriggerEvent to a handler by finding the per-kind enum that lists it, then
 * pairs the matching enum constant with a source made lazily under a fixed key. Because sources
 * are cached per key, every handler of one kind observes the same source object, which lets
 * TriggerRegistry register it once and match it by identity in onTriggered. The three app-state
 * events are in no per-kind enum and are turned into an int code instead.
 */
package app.trigger2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import app.data.AudioStateDataSource
import app.data.CellInfoTrigger
import app.data.CellularConnectedTrigger
import app.data.SystemStateDataSource
import app.data.LocationExpiredTrigger
import app.data.LocationImprovedTrigger
import app.data.LocationSettingsTrigger
import app.data.NetworkConnectedTrigger
import app.data.ScreenStateTrigger
import app.data.TelephonyCallTrigger
import app.data.WifiOnOffTrigger
import app.data.WifiConnectedTrigger
import app.data.WifiScanTrigger
import app.locator.ServiceLocator
import app.location.LocationValidator
import app.trigger.TriggerHandler

/**
 * Makes the handler of a task's start or stop condition from its event name. Each kind of source
 * is made once, so every handler of that kind listens to the same source.
 */
class TriggerHandlerFactory(private val serviceLocator: ServiceLocator) {
    /**
     * Keyed by kind name; each key must always be created as the same class, since source casts
     * whatever it finds.
     */
    private val sources = HashMap<String, EventTrigger>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : EventTrigger> source(key: String, create: () -> T): T =
        synchronized(sources) { sources.getOrPut(key, create) as T }

    /** The sources made so far. */
    fun sources(): List<EventTrigger> = synchronized(sources) { sources.values.toList() }

    /**
     * Read from the service locator on each use rather than held.
     */
    private val context: Context get() = serviceLocator.context

    fun createTriggerHandler(event: TriggerEvent): TriggerHandler? {
        // The enums are tried in this order and the first whose list holds the event wins; each
        // listed event appears in just one enum, so the order does not change the result.
        AppStandbyBucketTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(source("bucket") { SystemStateDataSource(serviceLocator.systemStatus()) }, it)
        }
        AudioStateTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("audio") { AudioStateDataSource(context.getSystemService(AudioManager::class.java)) })
        }
        BatteryStateTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            // Mode 0 makes TriggerRegistry register the battery-state receiver for this source.
            return DeviceStateTrigger(it, source("battery") { SystemStateDataSource(context, 0) })
        }
        CallStateTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("call") { TelephonyCallTrigger(serviceLocator.telephonyManagerProvider(), serviceLocator.settingsStore()) })
        }
        CellTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("cell") { CellInfoTrigger(serviceLocator.getCellInfoProvider()) })
        }
        CellularConnectedTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("cellular") {
                CellularConnectedTrigger(serviceLocator.networkStateProvider(), serviceLocator.networkEventStabiliser())
            })
        }
        LocationSettingsTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("locationSettings") { LocationSettingsTrigger(serviceLocator.probeController()) })
        }
        LocationTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            // Improvement and expiry get separate sources under separate keys, so each reports
            // only its own kind.
            val location = if (it == LocationTriggerType.LOCATION_HAS_IMPROVED) {
                source("locationImproved") { LocationImprovedTrigger(serviceLocator.connectionMonitor(), LocationValidator()) }
            } else {
                source("locationExpired") { LocationExpiredTrigger(serviceLocator.connectionMonitor(), LocationValidator()) }
            }
            return DeviceStateTrigger(it, location)
        }
        NetworkConnectedTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("network") { NetworkConnectedTrigger(serviceLocator.networkStateProvider()) })
        }
        NetworkGenerationTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("generation") { NetworkGenerationDataSource(serviceLocator.getCellInfoProvider()) })
        }
        PowerConnectedTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            // Mode 1 makes TriggerRegistry register the power-state receiver; battery and power
            // keep separate sources under separate keys.
            return DeviceStateTrigger(it, source("power") { SystemStateDataSource(context, 1) })
        }
        ScreenStateTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("screen") { ScreenStateTrigger(context.getSystemService(PowerManager::class.java)) })
        }
        WifiConnectedTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("wifi") {
                WifiConnectedTrigger(serviceLocator.networkStateProvider(), serviceLocator.networkEventStabiliser())
            })
        }
        WifiOnOffTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("wifiOnOff") {
                WifiOnOffTrigger(serviceLocator.networkStateProvider(), serviceLocator.networkEventStabiliser())
            })
        }
        WifiScanTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            return DeviceStateTrigger(it, source("wifiScan") { WifiScanTrigger() })
        }
        ConnectionChangedTriggerType.values().firstOrNull { it.triggerType == event }?.let {
            // Setting a listener on this source adds it to the sample source, so connection
            // samples start flowing only once TriggerRegistry schedules it.
            return AppStateTrigger(it, source("connection") { ConnectionChangedTrigger(serviceLocator.sampleSource()) })
        }
        // APP_BACKGROUND, APP_FOREGROUND and APP_LIFECYCLE map to 0, 1 and 2; any other event
        // reaching here gives null, so its condition gets no handler.
        val appStateType = when (event) {
            TriggerEvent.APP_BACKGROUND -> 0
            TriggerEvent.APP_FOREGROUND -> 1
            TriggerEvent.APP_LIFECYCLE -> 2
            else -> return null
        }
        // The context must be an Application for this cast, which is first tried when an app-state
        // event is requested.
        return AppStateTrigger(source("appState") {
            AppStateDataSource(
                context as Application,
                context.getSystemService(ActivityManager::class.java),
                context.getSystemService(PowerManager::class.java),
            )
        }, appStateType)
    }
}
