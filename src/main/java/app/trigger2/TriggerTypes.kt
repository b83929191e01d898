/*
 * Declares the names that tie stored task conditions to trigger sources: TriggerType names a
 * source's kind, TriggerEvent names a condition as stored, and each per-kind enum lists the events
 * of one kind, which TriggerHandlerFactory matches by its triggerType field. A stored condition is
 * looked up by its exact name, so renaming a TriggerEvent constant leaves conditions stored under
 * the old name without a match.
 */
package app.trigger2

import android.app.usage.UsageStatsManager

/** The kind of source a trigger event comes from. */
enum class TriggerType {
    /**
     * TriggerRegistry passes the firing source's value to scheduleTask as the trigger type of the
     * run.
     */
    CELL_TRIGGER,
    CELLULAR_CONNECTED_STATE_TRIGGER,
    POWER_STATE_TRIGGER,
    BATTERY_STATE_TRIGGER,
    APP_BUCKET_TRIGGER,
    LOCATION_EXPIRED_TRIGGER,
    LOCATION_HAS_IMPROVED_TRIGGER,
    LOCATION_SETTINGS_UPDATED_TRIGGER,
    CALL_STATE_TRIGGER,
    WIFI_CONNECTED_STATE_TRIGGER,
    WIFI_ON_OFF_TRIGGER,
    AUDIO_STATE_TRIGGER,
    SCREEN_STATE_TRIGGER,
    WIFI_SCAN_TRIGGER,
    NETWORK_CONNECTED_TRIGGER,
    NETWORK_GENERATION_TRIGGER,
    APP_STATE_TRIGGER,
    CONNECTION_CHANGED_TRIGGER,
    SCHEDULE_PRECONFIGURED_TASK_TRIGGER,
}

/** A task's start or stop condition, stored by name. */
enum class TriggerEvent {
    /**
     * All five cell events share one CellInfoTrigger; which cells count also depends on the
     * CellInfoProvider's settings and NR range.
     */
    GSM_CELL, LTE_CELL, NR_CELL, CDMA_CELL, WCDMA_CELL,
    CELLULAR_CONNECTED, CELLULAR_DISCONNECTED,
    POWER_CONNECTED, POWER_DISCONNECTED,
    BATTERY_LOW, BATTERY_OK,
    APP_BUCKET_ACTIVE, APP_BUCKET_FREQUENT, APP_BUCKET_RARE, APP_BUCKET_RESTRICTED, APP_BUCKET_WORKING_SET,
    LOCATION_EXPIRED, LOCATION_HAS_IMPROVED,
    LOCATION_ENABLED_MANDATORY, LOCATION_DISABLED_MANDATORY, LOCATION_ENABLED_OPTIONAL, LOCATION_DISABLED_OPTIONAL,
    ON_CALL, NOT_ON_CALL,
    WIFI_CONNECTED, WIFI_DISCONNECTED,
    WIFI_ON, WIFI_OFF,
    /**
     * These three are in no per-kind enum; TriggerHandlerFactory maps them to 0, 1 and 2, and
     * AppStateDataSource lists them as its states.
     */
    APP_BACKGROUND, APP_FOREGROUND, APP_LIFECYCLE,
    AUDIO_ON_CALL, AUDIO_ON_TELEPHONY_CALL, AUDIO_ON_VOIP_CALL,
    AUDIO_NOT_ON_CALL, AUDIO_NOT_ON_TELEPHONY_CALL, AUDIO_NOT_ON_VOIP_CALL,
    SCREEN_ON, SCREEN_OFF,
    WIFI_SCAN_AVAILABLE,
    NETWORK_CONNECTED, NETWORK_DISCONNECTED,
    /**
     * All thirteen generation events share one NetworkGenerationDataSource, which lists them as
     * its states.
     */
    FIVE_G_STANDALONE_CONNECTED, FIVE_G_STANDALONE_DISCONNECTED, FIVE_G_AVAILABLE,
    FIVE_G_CONNECTED, FIVE_G_DISCONNECTED, FIVE_G_MMWAVE_DISABLED, FIVE_G_MMWAVE_ENABLED,
    FOUR_G_CONNECTED, FOUR_G_DISCONNECTED, THREE_G_CONNECTED, THREE_G_DISCONNECTED,
    TWO_G_CONNECTED, TWO_G_DISCONNECTED,
    /**
     * This event is handed to an AppStateTrigger rather than a DeviceStateTrigger.
     */
    CONNECTION_CHANGED;

    companion object {
        /** The event of that name, or null for a name no event has. */
        @JvmStatic
        fun fromName(name: String): TriggerEvent? = values().firstOrNull { it.name == name }
    }
}

/** The app standby bucket at or below which the condition holds (UsageStatsManager values). */
enum class AppStandbyBucketTriggerType(val rawBucketValue: Int, val triggerType: TriggerEvent) {
    /**
     * The constants follow the platform's bucket values in rising order;
     * SystemStatus.appStandbyBucket gives the device's current value, or null below API 28.
     */
    ACTIVE(UsageStatsManager.STANDBY_BUCKET_ACTIVE, TriggerEvent.APP_BUCKET_ACTIVE),
    WORKING_SET(UsageStatsManager.STANDBY_BUCKET_WORKING_SET, TriggerEvent.APP_BUCKET_WORKING_SET),
    FREQUENT(UsageStatsManager.STANDBY_BUCKET_FREQUENT, TriggerEvent.APP_BUCKET_FREQUENT),
    RARE(UsageStatsManager.STANDBY_BUCKET_RARE, TriggerEvent.APP_BUCKET_RARE),
    RESTRICTED(UsageStatsManager.STANDBY_BUCKET_RESTRICTED, TriggerEvent.APP_BUCKET_RESTRICTED),
}

/**
 * Six audio events on one shared AudioStateDataSource: on and not-on pairs for any call, telephony
 * calls and VoIP calls.
 */
enum class AudioStateTriggerType(val triggerType: TriggerEvent) {
    AUDIO_ON_CALL(TriggerEvent.AUDIO_ON_CALL),
    AUDIO_ON_TELEPHONY_CALL(TriggerEvent.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_ON_VOIP_CALL(TriggerEvent.AUDIO_ON_VOIP_CALL),
    AUDIO_NOT_ON_CALL(TriggerEvent.AUDIO_NOT_ON_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_VOIP_CALL(TriggerEvent.AUDIO_NOT_ON_VOIP_CALL),
}

/**
 * Both battery events share the mode-0 SystemStateDataSource.
 */
enum class BatteryStateTriggerType(val triggerType: TriggerEvent) {
    OK(TriggerEvent.BATTERY_OK),
    LOW(TriggerEvent.BATTERY_LOW),
}

/** The call-state conditions. */
enum class CallStateTriggerType(val triggerType: TriggerEvent) {
    /**
     * Both events share one TelephonyCallTrigger, built with the telephony manager provider and
     * settings store.
     */
    ON_CALL(TriggerEvent.ON_CALL),
    NOT_ON_CALL(TriggerEvent.NOT_ON_CALL),
}

/**
 * The order here differs from TriggerEvent's; matching uses the triggerType field, so neither
 * order matters.
 */
enum class CellTriggerType(val triggerType: TriggerEvent) {
    CDMA_CELL(TriggerEvent.CDMA_CELL),
    GSM_CELL(TriggerEvent.GSM_CELL),
    LTE_CELL(TriggerEvent.LTE_CELL),
    NR_CELL(TriggerEvent.NR_CELL),
    WCDMA_CELL(TriggerEvent.WCDMA_CELL),
}

enum class CellularConnectedTriggerType(val triggerType: TriggerEvent) {
    CONNECTED(TriggerEvent.CELLULAR_CONNECTED),
    DISCONNECTED(TriggerEvent.CELLULAR_DISCONNECTED),
}

enum class LocationSettingsTriggerType(val triggerType: TriggerEvent) {
    LOCATION_DISABLED_MANDATORY(TriggerEvent.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerEvent.LOCATION_DISABLED_OPTIONAL),
    LOCATION_ENABLED_MANDATORY(TriggerEvent.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerEvent.LOCATION_ENABLED_OPTIONAL),
}

/**
 * LOCATION_HAS_IMPROVED gets the improved source in TriggerHandlerFactory and any other constant
 * here gets the expired one.
 */
enum class LocationTriggerType(val triggerType: TriggerEvent) {
    LOCATION_HAS_IMPROVED(TriggerEvent.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(TriggerEvent.LOCATION_EXPIRED),
}

enum class NetworkConnectedTriggerType(val triggerType: TriggerEvent) {
    CONNECTED(TriggerEvent.NETWORK_CONNECTED),
    DISCONNECTED(TriggerEvent.NETWORK_DISCONNECTED),
}

enum class NetworkGenerationTriggerType(val triggerType: TriggerEvent) {
    FIVE_G_STANDALONE_CONNECTED(TriggerEvent.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(TriggerEvent.FIVE_G_STANDALONE_DISCONNECTED),
    FIVE_G_AVAILABLE(TriggerEvent.FIVE_G_AVAILABLE),
    FIVE_G_CONNECTED(TriggerEvent.FIVE_G_CONNECTED),
    FIVE_G_DISCONNECTED(TriggerEvent.FIVE_G_DISCONNECTED),
    FIVE_G_MMWAVE_DISABLED(TriggerEvent.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_MMWAVE_ENABLED(TriggerEvent.FIVE_G_MMWAVE_ENABLED),
    FOUR_G_CONNECTED(TriggerEvent.FOUR_G_CONNECTED),
    FOUR_G_DISCONNECTED(TriggerEvent.FOUR_G_DISCONNECTED),
    THREE_G_CONNECTED(TriggerEvent.THREE_G_CONNECTED),
    THREE_G_DISCONNECTED(TriggerEvent.THREE_G_DISCONNECTED),
    TWO_G_CONNECTED(TriggerEvent.TWO_G_CONNECTED),
    TWO_G_DISCONNECTED(TriggerEvent.TWO_G_DISCONNECTED),
}

/**
 * Both share the mode-1 SystemStateDataSource, whose power-state receiver TriggerRegistry
 * registers.
 */
enum class PowerConnectedTriggerType(val triggerType: TriggerEvent) {
    CONNECTED(TriggerEvent.POWER_CONNECTED),
    DISCONNECTED(TriggerEvent.POWER_DISCONNECTED),
}

enum class ScreenStateTriggerType(val triggerType: TriggerEvent) {
    SCREEN_ON(TriggerEvent.SCREEN_ON),
    SCREEN_OFF(TriggerEvent.SCREEN_OFF),
}

enum class WifiConnectedTriggerType(val triggerType: TriggerEvent) {
    CONNECTED(TriggerEvent.WIFI_CONNECTED),
    DISCONNECTED(TriggerEvent.WIFI_DISCONNECTED),
}

/** The Wi-Fi on/off conditions. */
enum class WifiOnOffTriggerType(val triggerType: TriggerEvent) {
    /**
     * WifiOnOffTrigger's receiver hands each broadcast to the network event stabiliser instead of
     * to the source.
     */
    ON(TriggerEvent.WIFI_ON),
    OFF(TriggerEvent.WIFI_OFF),
}

/** The Wi-Fi scan condition. */
enum class WifiScanTriggerType(val triggerType: TriggerEvent) {
    /**
     * The only constant, so WIFI_SCAN_AVAILABLE conditions are the ones that use the shared
     * WifiScanTrigger.
     */
    SCAN_AVAILABLE(TriggerEvent.WIFI_SCAN_AVAILABLE),
}

enum class ConnectionChangedTriggerType(val triggerType: TriggerEvent) {
    /**
     * The only constant; its handler wraps the shared ConnectionChangedTrigger.
     */
    CONNECTION_CHANGED(TriggerEvent.CONNECTION_CHANGED),
}
