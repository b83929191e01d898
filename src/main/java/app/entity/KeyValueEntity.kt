package app.entity

/** One key-value setting row. */
data class KeyValueEntity(val key: String, val value: String)
