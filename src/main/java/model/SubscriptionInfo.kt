/*
 * Holds one SIM subscription's count, names, ids, slot and card indexes, the default roles it
 * fills and whether it is embedded, all nullable. toJson turns all fifteen properties into one
 * JSON object string, one snake_case key each.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The active SIM subscription. toJson gives the JSON text that CoreResultMapper reads back. */
data class SubscriptionInfo(
    val activeCount: Int?,
    val carrierName: String?,
    val dataRoaming: Int?,
    val displayName: String?,
    val subscriptionId: Int?,
    val isDataSim: Boolean?,
    val isDefaultSim: Boolean?,
    val isSmsSim: Boolean?,
    val isVoiceSim: Boolean?,
    val mccmncList: String?,
    val networkId: String?,
    val slotIndex: Int?,
    val cardId: Int?,
    val isEmbedded: Boolean?,
    val activeDataId: Int?,
) {
    /**
     * The reader matches on these keys. A new property needs both a constructor parameter and its
     * own putNullable line here, or it never reaches the JSON.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "active_count", activeCount)
        JsonHelper.putNullable(this, "carrier_name", carrierName)
        JsonHelper.putNullable(this, "data_roaming", dataRoaming)
        JsonHelper.putNullable(this, "display_name", displayName)
        JsonHelper.putNullable(this, "subscription_id", subscriptionId)
        // The four role flags are Boolean? and go in as booleans, while dataRoaming stays an Int.
        JsonHelper.putNullable(this, "is_data_sim", isDataSim)
        JsonHelper.putNullable(this, "is_default_sim", isDefaultSim)
        JsonHelper.putNullable(this, "is_sms_sim", isSmsSim)
        JsonHelper.putNullable(this, "is_voice_sim", isVoiceSim)
        // mccmncList and networkId arrive as text and are written as text, with no parsing here.
        JsonHelper.putNullable(this, "mccmnc_list", mccmncList)
        JsonHelper.putNullable(this, "network_id", networkId)
        JsonHelper.putNullable(this, "slot_index", slotIndex)
        JsonHelper.putNullable(this, "card_id", cardId)
        JsonHelper.putNullable(this, "is_embedded", isEmbedded)
        JsonHelper.putNullable(this, "active_data_id", activeDataId)
    }.toString()
}
