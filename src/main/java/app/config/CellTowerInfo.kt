/*
 * Turns one cell tower's generation, identifiers and radio values into a flat JSON object whose
 * keys all start with cell_tower_.
 */
package app.config

import network.NetworkGeneration
import org.json.JSONObject
import util.JsonHelper

/** The cell tower a device connection used; toJson writes the keys JsonResultConverter reads back. */
data class CellTowerInfo(
    val networkGeneration: NetworkGeneration,
    val mcc: String?,
    val mnc: String?,
    val lac: Int?,
    val pci: Int?,
    val cid: Long?,
    val bandwidth: Int?,
    val rfcn: Int?,
) {
    /**
     * The generation is put directly by its name because it is not nullable; every other field may
     * be null, so each goes through JsonHelper.putNullable.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("cell_tower_network_generation", networkGeneration.name)
        JsonHelper.putNullable(this, "cell_tower_mcc", mcc)
        JsonHelper.putNullable(this, "cell_tower_mnc", mnc)
        JsonHelper.putNullable(this, "cell_tower_lac", lac)
        JsonHelper.putNullable(this, "cell_tower_pci", pci)
        JsonHelper.putNullable(this, "cell_tower_cid", cid)
        JsonHelper.putNullable(this, "cell_tower_bandwidth", bandwidth)
        JsonHelper.putNullable(this, "cell_tower_rfcn", rfcn)
    }
}
