package app.config

/** The SDK's API secret; its key goes into every upload's installation header. */
data class ApiSecret(val key: String?)
