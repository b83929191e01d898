/*
 * Keeps a time-ordered history of the device's active connection. start registers for network-lost
 * and capability callbacks and then takes a first sample. Each callback calls sample, which builds
 * a DeviceConnection from the active network and appends it only when the ConnectionChecker
 * reports a change. Appending also stamps the previous entry's endTime and then notifies the
 * listeners outside any lock. samples and listeners each have their own lock, and release only
 * unregisters the callbacks, so the history stays readable.
 */
package app.connection

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import app.config.CellTowerInfo
import app.config.DeviceConnection
import app.monitor.NetworkWatcher
import app.monitor.SampleSource
import app.telephony.CellInfoProvider
import network.NetworkGeneration
import task.network.ConnectionChecker

/**
 * Samples the device's connection while started: at start and on each network callback the active
 * connection is read, and when the ConnectionChecker finds it changed, the last sample is closed
 * (endTime), the new one kept and the listeners told.
 */
class DeviceConnectionSampler(
    private val connectivityManager: ConnectivityManager,
    private val networkStateRepository: NetworkWatcher,
    private val wifiManager: WifiManager?,
    private val connectionChecker: ConnectionChecker,
    private val cellInfoProvider: CellInfoProvider,
) : SampleSource, NetworkWatcher.LostListener, NetworkWatcher.CapabilitiesListener {
    /**
     * Kept in time order, and only the last entry can lack an endTime; every read and write goes
     * through synchronized(samples).
     */
    private val samples = mutableListOf<DeviceConnection>()
    private val listeners = mutableListOf<SampleSource.SampleListener>()

    /**
     * Callbacks are registered before the first read, so a change during start is still seen; a
     * repeated read is kept only if the checker reports a change.
     */
    override fun start() {
        networkStateRepository.addLostListener(this)
        networkStateRepository.addCapabilitiesListener(this)
        sample()
    }

    /**
     * The samples are kept, and the last one stays open with no endTime.
     */
    override fun release() {
        networkStateRepository.removeLostListener(this)
        networkStateRepository.removeCapabilitiesListener(this)
    }

    /** The number of samples whose connection type (a ConnectivityManager TYPE_* code) is listed. */
    override fun count(types: List<String>): Int = synchronized(samples) { samples.count { it.type?.toString() in types } }

    /**
     * A copy, so callers can iterate without holding the lock.
     */
    override fun getSamples(): List<DeviceConnection> = synchronized(samples) { samples.toList() }

    /**
     * The current, still open sample; null until the first one is kept.
     */
    override fun getLatest(): DeviceConnection? = synchronized(samples) { samples.lastOrNull() }

    /**
     * Adding a listener that is already registered does nothing, so each listener is told once per
     * sample.
     */
    override fun addListener(listener: SampleSource.SampleListener) {
        synchronized(listeners) { if (!listeners.contains(listener)) listeners.add(listener) }
    }

    override fun removeListener(sampleListener: SampleSource.SampleListener) {
        synchronized(listeners) { listeners.remove(sampleListener) }
    }

    /**
     * The network passed in is not used: both callbacks re-read whichever network is active.
     */
    override fun onLost(network: Network) = sample()

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = sample()

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun sample() {
        // With no active network, info is null, which gives a sample with a null type that is
        // neither connected nor roaming.
        val info = connectivityManager.activeNetworkInfo
        val now = System.currentTimeMillis()
        // The BSSID is read only on Wi-Fi; a SecurityException from the WifiManager yields null
        // instead of failing the sample.
        val bssid = if (info?.type == ConnectivityManager.TYPE_WIFI) {
            try {
                wifiManager?.connectionInfo?.bssid
            } catch (e: SecurityException) {
                null
            }
        } else null
        // The subtype and cell tower are set only for mobile connections.
        val connection = DeviceConnection(
            type = info?.type,
            mobileSubtype = if (info?.type == ConnectivityManager.TYPE_MOBILE) info.subtype else null,
            isConnected = info?.isConnected ?: false,
            startTime = now,
            cellTower = if (info?.type == ConnectivityManager.TYPE_MOBILE) cellTower() else null,
            wifiBssid = bssid,
            isRoaming = info?.isRoaming ?: false,
        )
        // Comparing, closing and appending under one lock keeps two callbacks from closing the
        // same sample twice. Example: [A start 100] and a change at 250 gives [A 100..250, B start
        // 250].
        synchronized(samples) {
            val latest = samples.lastOrNull()
            // This return leaves sample() at once, so an unchanged read notifies no one.
            if (!connectionChecker.hasConnectionChanged(latest, connection)) return
            // The previous sample is replaced by a copy whose end is the new sample's start time.
            if (latest != null) samples[samples.size - 1] = latest.copy(endTime = now)
            samples.add(connection)
        }
        // Listeners are copied under their lock and called outside it, so a listener may add or
        // remove listeners from onSample.
        synchronized(listeners) { listeners.toList() }.forEach { it.onSample(connection) }
    }

    /** The registered cell the mobile connection uses (read from API 28), or null. */
    private fun cellTower(): CellTowerInfo? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        // The generation comes from the provider's current network type, not from the cell chosen
        // below.
        val generation = NetworkGeneration.fromNetworkType(cellInfoProvider.networkType())
        // Only the first registered cell is used; with none, the when falls to else and returns
        // null. GSM passes no physical cell id, WCDMA passes psc in that slot, and only LTE passes
        // a bandwidth.
        return when (val cell = cellInfoProvider.cellInfos().firstOrNull { it.isRegistered }) {
            is CellInfoLte -> cell.cellIdentity.run { CellTowerInfo(generation, mccString, mncString, tac, pci, ci.toLong(), bandwidth, earfcn) }
            is CellInfoGsm -> cell.cellIdentity.run { CellTowerInfo(generation, mccString, mncString, lac, null, cid.toLong(), null, arfcn) }
            is CellInfoWcdma -> cell.cellIdentity.run { CellTowerInfo(generation, mccString, mncString, lac, psc, cid.toLong(), null, uarfcn) }
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell is CellInfoNr) {
                (cell.cellIdentity as CellIdentityNr).run { CellTowerInfo(generation, mccString, mncString, tac, pci, nci, null, nrarfcn) }
            } else null
        }
    }
}
