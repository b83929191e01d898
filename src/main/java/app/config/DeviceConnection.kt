/*
 * Records one connection snapshot: type and mobile subtype codes, connected and roaming flags,
 * start and end times, cell tower, Wi-Fi BSSID and location result.
 */
package app.config

import model.LocationCoreResult
import java.util.UUID

data class DeviceConnection(
    val id: String = UUID.randomUUID().toString(),
    val type: Int? = null,
    val mobileSubtype: Int? = null,
    val isConnected: Boolean = false,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val cellTower: CellTowerInfo? = null,
    val wifiBssid: String? = null,
    val isRoaming: Boolean = false,
    val locationCoreResult: LocationCoreResult? = null
)
