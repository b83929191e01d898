/*
 * Follows the platform's cell-info callback between start and stop and passes each cell list that
 * differs from the last one reported to every listener; onCells is also open to direct callers.
 */
package app.telephony

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import java.util.concurrent.Executor

/**
 * Listens for the platform's cell-info updates and tells each listener when the cell list differs
 * from the last one seen.
 */
class CellInfoWatcher(private val telephonyManager: TelephonyManager) {
    /**
     * Guards lastCells and the listener list; code that changes that list should hold it too,
     * since onCells copies the list under it.
     */
    val listenersLock = Any()
    val cellsInfoChangedListeners: MutableList<CellInfoListener> = mutableListOf()
    private var lastCells: List<CellInfo>? = null
    private var phoneStateListener: PhoneStateListener? = null

    interface CellInfoListener {
        fun onCellsInfoChanged(cellsInfo: List<CellInfo>)
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun start() {
        // Already listening: a repeat start does nothing.
        if (phoneStateListener != null) return
        // From API 29 the executor runs each callback on the thread that delivers it.
        val listener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) CellListener(Executor { it.run() }) else CellListener()
        phoneStateListener = listener
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_INFO)
    }

    @Suppress("DEPRECATION")
    private inner class CellListener : PhoneStateListener {
        constructor() : super()
        constructor(executor: Executor) : super(executor)

        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
            onCells(cellInfo ?: emptyList())
        }
    }

    @Suppress("DEPRECATION")
    fun stop() {
        phoneStateListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
        phoneStateListener = null
    }

    fun onCells(cells: List<CellInfo>) {
        val listeners = synchronized(listenersLock) {
            // The first list always differs from the initial null, so even an empty one is
            // reported; this return exits onCells itself.
            if (cells == lastCells) return
            // Copied so later changes to the caller's list cannot affect the next comparison.
            lastCells = cells.toList()
            cellsInfoChangedListeners.toList()
        }
        // Called outside the lock, so a listener may change the list without blocking on it.
        listeners.forEach { it.onCellsInfoChanged(cells) }
    }
}
