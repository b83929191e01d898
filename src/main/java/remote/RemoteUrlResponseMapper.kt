package remote

import org.json.JSONObject

/** Reads the remote resolver's answer {"url": ..., "live": ...}: the stream URL, or null. */
class RemoteUrlResponseMapper {
    fun toUrl(response: String): String? =
        try {
            JSONObject(response).optString("url").takeIf { it.isNotEmpty() }
        } catch (e: org.json.JSONException) {
            null
        }
}
