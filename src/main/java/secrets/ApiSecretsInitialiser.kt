package secrets

import org.json.JSONException
import org.json.JSONObject

/** One API secret: the Sentry DSN its errors go to. */
data class ApiSecret(val dsn: String?)

/** The secrets made from a secret text; text is what is stored. */
data class ApiSecrets(val text: String, val apiSecret: ApiSecret?)

/**
 * Turns an API config secret (a JSON object of named secrets, e.g. {"dsn": "..."}) into its secrets.
 * A text that is not such an object gives no secret.
 */
class ApiSecretsInitialiser {
    fun initialiseSecrets(secret: String): ApiSecrets {
        val apiSecret = try {
            val json = JSONObject(secret)
            ApiSecret(if (json.has("dsn")) json.getString("dsn") else null)
        } catch (e: JSONException) {
            null
        }
        return ApiSecrets(secret, apiSecret)
    }
}
