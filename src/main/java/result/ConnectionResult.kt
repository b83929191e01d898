/*
 * Holds one device connection sample as a job result: version codes, config identity, connection
 * type and mobile subtype, connection start and end times, cell tower, Wi-Fi BSSID, roaming flag
 * and location. The data endpoint defaults to empty.
 */
package result

import app.config.CellTowerInfo
import job.JobResult
import model.LocationCoreResult

/** The FLUSH_CONNECTION_INFO job's result: one device connection. */
data class ConnectionResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val time: Long,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: Int,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val connectionId: String,
    val deviceConnectionType: Int?,
    val deviceConnectionMobileSubtype: Int?,
    val deviceConnectionIsConnected: Boolean,
    val connectionStartTime: Long?,
    val connectionEndTime: Long?,
    val cellTower: CellTowerInfo?,
    val deviceConnectionWifiBssid: String?,
    val deviceConnectionIsRoaming: Boolean,
    val locationResult: LocationCoreResult?,
    override val dataEndpoint: String = "",
) : JobResult() {
    /**
     * The result's elapsed value is simply the recorded time field.
     */
    override val elapsed: Long get() = time
}
