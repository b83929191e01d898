/*
 * Registers for phone service-state changes with the TelephonyManager and forwards each
 * ServiceState to whatever listener is set at that moment. On Android S and later it registers a
 * TelephonyCallback with the given executor; on older versions it registers a PhoneStateListener
 * for LISTEN_SERVICE_STATE. The registered object is kept in registration, so start does nothing
 * while one is active, and stop unregisters it the matching way and clears it.
 */
package r8

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.Executor

/**
 * Watches the phone's service state while a job runs (a job's serviceStateDetector)
 * and hands each change to its listener. With updates disabled it
 * starts nothing.
 */
open class NetworkTrafficMonitor(
    private var telephonyManager: TelephonyManager? = null,
    private val updatesEnabled: Boolean = true
) {
    /**
     * Volatile because the listener may be set on one thread and read on the thread that delivers
     * callbacks.
     */
    @Volatile
    var listener: Listener? = null
    /**
     * Null when nothing is registered.
     */
    private var registration: Any? = null

    fun start(context: Context) {
        if (telephonyManager == null) {
            telephonyManager = context.getSystemService(TelephonyManager::class.java)
        }
        // The executor runs each callback directly on the thread the system delivers it on.
        start(Executor { it.run() })
    }

    @Suppress("DEPRECATION")
    fun start(executor: Executor) {
        val manager = telephonyManager ?: return
        // A second start before stop returns here and so never registers twice.
        if (!updatesEnabled || registration != null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val callback = object : TelephonyCallback(), TelephonyCallback.ServiceStateListener {
                override fun onServiceStateChanged(serviceState: ServiceState) {
                    // The listener is read on each change, so it may be set or replaced after
                    // start; while it is null, changes are dropped.
                    listener?.onServiceStateChanged(serviceState)
                }
            }
            manager.registerTelephonyCallback(executor, callback)
            registration = callback
        } else {
            val phoneStateListener = object : PhoneStateListener(executor) {
                override fun onServiceStateChanged(serviceState: ServiceState) {
                    listener?.onServiceStateChanged(serviceState)
                }
            }
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE)
            registration = phoneStateListener
        }
    }

    @Suppress("DEPRECATION")
    fun stop() {
        val current = registration ?: return
        // Cleared first, so a later start can register again.
        registration = null
        val manager = telephonyManager ?: return
        // The stored object's type picks the unregister call that matches how it was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && current is TelephonyCallback) {
            manager.unregisterTelephonyCallback(current)
        } else if (current is PhoneStateListener) {
            manager.listen(current, PhoneStateListener.LISTEN_NONE)
        }
    }

    interface Listener {
        fun onServiceStateChanged(serviceState: ServiceState)
    }
}
