/*
 * Follows the device's location setting and hands each change to the added probe listeners. The
 * first listener caches the current setting and registers one receiver for the provider and mode
 * broadcasts. Removing the last listener unregisters that receiver. The receiver reports only when
 * the setting differs from the cached one, while start() reports the current setting every time.
 */
package app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import app.config.LocationSettings
import app.monitor.ProbeController

/**
 * Probes the device's location setting. While a listener is added, the location mode and provider
 * broadcasts are followed and each change of the setting is reported; start() reports the
 * current setting.
 */
class LocationSettingsProbe(
    private val context: Context,
    private val locationManager: LocationManager,
) : ProbeController {
    private val listeners = mutableListOf<ProbeController.ProbeListener>()
    private var lastResult: LocationSettings? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = getResult()
            // Broadcasts that leave the enabled state as it was are dropped. An example is a
            // provider change while another provider keeps location on.
            if (result == lastResult) return
            lastResult = result
            report(result)
        }
    }

    override fun addListener(listener: ProbeController.ProbeListener) {
        synchronized(listeners) {
            if (listeners.contains(listener)) return
            listeners.add(listener)
            // Only the first listener sets up the receiver, and later ones share it. The cache and
            // the registration happen outside the lock.
            if (listeners.size > 1) return
        }
        lastResult = getResult()
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION).apply { addAction(LocationManager.MODE_CHANGED_ACTION) }
        context.registerReceiver(receiver, filter)
    }

    override fun removeListener(listener: ProbeController.ProbeListener) {
        synchronized(listeners) {
            // Unregisters only when this listener was present and the list is now empty.
            if (!listeners.remove(listener) || listeners.isNotEmpty()) return
        }
        context.unregisterReceiver(receiver)
    }

    override fun start() = report(getResult())

    override fun getResult(): LocationSettings = LocationSettings(
        isEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) locationManager.isLocationEnabled
        else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    )

    private fun report(result: LocationSettings) {
        // Listeners are copied under the lock and called outside it, so onResult can add or remove
        // a listener without breaking the iteration.
        synchronized(listeners) { listeners.toList() }.forEach { it.onResult(result) }
    }
}
