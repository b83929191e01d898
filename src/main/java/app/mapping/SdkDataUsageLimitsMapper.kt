package app.mapping

/** Turns a byte count into whole megabytes; an unknown count gives -1. */
class SdkDataUsageLimitsMapper {
    fun map(bytes: Long?): Long = bytes?.let { it / (1024L * 1024L) } ?: -1L
}
