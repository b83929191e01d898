/*
 * Adapts the SDK location tracker to the ConnectionMonitor interface. While started, a receiver
 * registered for the tracker's location-changed broadcast calls refresh, which reads the current
 * fix and passes it to the state listeners, then notifies the plain listeners. Start and stop are
 * synchronized and guarded by started, so repeated calls register or unregister the receiver only
 * once.
 */
package locationimpl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.config.DeviceLocation
import app.monitor.ConnectionMonitor
import app.trigger.TriggerHandler
import com.raltatia.sdk.framework.TUGooglePlayLocationServices
import com.raltatia.sdk.framework.TUSDKCallbacks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK location tracker's fixes as the tasks see them: the last fix as a DeviceLocation, and
 * listeners told of each fix the tracker announces while started.
 */
class LocationRepository(private val context: Context) : BroadcastReceiver(), ConnectionMonitor {
    /**
     * Copy-on-write lists let refresh iterate while other threads add or remove listeners;
     * addIfAbsent keeps each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<ConnectionMonitor.Listener>()
    private val stateListeners = CopyOnWriteArrayList<ConnectionMonitor.StateListener>()
    private var started = false

    @Synchronized
    override fun start() {
        if (started) return
        started = true
        // Not exported, so other apps' broadcasts cannot reach this receiver.
        ContextCompat.registerReceiver(
            context, this, IntentFilter(TUSDKCallbacks.getLocationChangedAction()), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    @Synchronized
    override fun stop() {
        if (!started) return
        started = false
        // Guarded by started, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this)
    }

    /**
     * Pausing is the same as stopping; a later start registers the receiver again.
     */
    override fun pause() = stop()

    override fun onReceive(context: Context, intent: Intent) = refresh()

    /** Tells every listener of the tracker's current fix. */
    override fun refresh() {
        val location = getLocation()
        // State listeners get the fix itself, while plain listeners are only told that something
        // changed.
        stateListeners.forEach { it.onStateChanged(location) }
        listeners.forEach { it.onChanged() }
    }

    override fun getLocation(): DeviceLocation {
        // Without a fix, a default DeviceLocation is returned.
        if (!TUGooglePlayLocationServices.isLocationAvailable()) return DeviceLocation()
        val now = System.currentTimeMillis()
        // The fix's age is multiplied by 1000, so it is taken as seconds: an age of 5 read at
        // 1,000,000 ms gives a time of 995,000.
        return DeviceLocation(
            latitude = TUGooglePlayLocationServices.getLastKnownLatitude(),
            longitude = TUGooglePlayLocationServices.getLastKnownLongitude(),
            provider = "fused",
            time = now - TUGooglePlayLocationServices.getLastLocationAge() * 1000L,
            utcTime = now,
            altitude = TUGooglePlayLocationServices.getLastKnownAltitude(),
            accuracy = TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy().toFloat()
        )
    }

    /** The tracker's fixes are the same whichever trigger asks. */
    override fun setMode(triggerHandler: TriggerHandler) {}

    /**
     * A trigger change only re-announces the current fix.
     */
    override fun updateMode(triggerHandler: TriggerHandler) = refresh()

    override fun addListener(listener: ConnectionMonitor.Listener) {
        listeners.addIfAbsent(listener)
    }

    override fun hasListener(listener: ConnectionMonitor.Listener) = listeners.contains(listener)

    override fun removeListener(listener: ConnectionMonitor.Listener) {
        listeners.remove(listener)
    }

    override fun addStateListener(stateListener: ConnectionMonitor.StateListener) {
        stateListeners.addIfAbsent(stateListener)
    }

    override fun hasStateListener(stateListener: ConnectionMonitor.StateListener) = stateListeners.contains(stateListener)

    override fun removeStateListener(stateListener: ConnectionMonitor.StateListener) {
        stateListeners.remove(stateListener)
    }
}
