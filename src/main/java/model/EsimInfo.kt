package model

import org.json.JSONObject
import util.JsonHelper

/** The eSIM state. toJson gives the JSON text that CoreResultMapper reads back. */
data class EsimInfo(
    val esimIsEnabled: Boolean?,
    val esimOsVersion: String?,
    val esimCardIdForDefaultEuicc: Int?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "esim_is_enabled", esimIsEnabled)
        JsonHelper.putNullable(this, "esim_os_version", esimOsVersion)
        JsonHelper.putNullable(this, "esim_card_id_for_default_euicc", esimCardIdForDefaultEuicc)
    }.toString()
}
