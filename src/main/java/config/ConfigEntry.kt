package config

/** A setting entry of the config: its id, group, key, value and extra text. */
data class ConfigEntry(val id: Long, val group: String, val key: String, val value: String, val extra: String)
