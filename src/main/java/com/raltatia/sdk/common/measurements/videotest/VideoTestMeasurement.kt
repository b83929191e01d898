package com.raltatia.sdk.common.measurements.videotest

/** One event of a running video test, told to the callback as it happens. */
data class VideoTestMeasurement(val name: String, val value: Any?, val timeMs: Long)
