package app.network

import app.config.RawConfig

/** Reads a raw config's per-network values by index; an index it lacks gives null. */
object NetworkInfoReader {
    fun readValue(index: Int, networkInfo: RawConfig.NetworkInfo): Int? = networkInfo.values.getOrNull(index)
}
