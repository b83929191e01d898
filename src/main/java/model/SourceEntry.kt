package model

/** A stored setting as its source keeps it. */
data class SourceEntry(val id: Long, val key: String, val value: String, val extra: String)
