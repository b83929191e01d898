/*
 * Derives the mobile generation, the 5G standalone state and the mmWave state from the data
 * network type and the last display-info override, and reports a change in any of the three.
 * update recomputes the three on each service-state or display-info callback and notifies only
 * when they differ from the last reading; the listener setter starts and stops those callbacks.
 */
package app.trigger2

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.telephony.CellInfoProvider
import app.trigger.TriggerUpdates
import network.NetworkGeneration
import java.util.concurrent.Executor

/**
 * The mobile generation in use, whether 5G is standalone and whether mmWave 5G is on. While a
 * listener is set, service-state and display-info updates are followed and a change of any of
 * them is reported.
 */
class NetworkGenerationDataSource(val cellInfoProvider: CellInfoProvider) : EventTrigger() {
    override val triggerType = TriggerType.NETWORK_GENERATION_TRIGGER
    /**
     * All thirteen NetworkGenerationTriggerType events.
     */
    override val states = NetworkGenerationTriggerType.values().map { it.triggerType }

    /**
     * Set only by display-info callbacks, which are requested from API 30, so below that it stays
     * NONE and the generation comes from the network type alone.
     */
    private var overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
    private var lastReading: Any? = null

    val isStandaloneConnected: Boolean
        get() = cellInfoProvider.networkType() == TelephonyManager.NETWORK_TYPE_NR

    @Suppress("DEPRECATION")
    val isMmWaveEnabled: Boolean
        get() = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
                overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED

    /**
     * An NSA or mmWave override counts as FIVE_G even while the data network type is LTE;
     * isStandaloneConnected stays false in that case.
     */
    fun generation(): NetworkGeneration =
        if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || isMmWaveEnabled) NetworkGeneration.FIVE_G
        else NetworkGeneration.fromNetworkType(cellInfoProvider.networkType())

    @Suppress("DEPRECATION")
    private val phoneStateListener by lazy {
        // Built on first use; from API 29 callbacks run on the thread that delivers them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) GenerationListener(Executor { it.run() }) else GenerationListener()
    }

    @Suppress("DEPRECATION")
    private inner class GenerationListener : PhoneStateListener {
        constructor() : super()
        constructor(executor: Executor) : super(executor)

        override fun onServiceStateChanged(serviceState: ServiceState?) = update()

        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            overrideNetworkType = telephonyDisplayInfo.overrideNetworkType
            update()
        }
    }

    private fun update() {
        val reading = listOf(generation(), isStandaloneConnected, isMmWaveEnabled)
        // The reading is compared by value, so a callback that changes none of the three is
        // dropped.
        if (reading == lastReading) return
        lastReading = reading
        notifyTriggered()
    }

    @Suppress("DEPRECATION")
    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            val wasSet = field != null
            field = value
            // With no TelephonyManager the listener is stored but no callbacks are requested.
            val telephonyManager = cellInfoProvider.telephonyManager ?: return
            if (value != null && !wasSet) {
                // Seeded before listening, so a first callback that carries the current state is
                // not reported as a change.
                lastReading = listOf(generation(), isStandaloneConnected, isMmWaveEnabled)
                var events = PhoneStateListener.LISTEN_SERVICE_STATE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) events = events or PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
                telephonyManager.listen(phoneStateListener, events)
            } else if (value == null && wasSet) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            }
        }
}
