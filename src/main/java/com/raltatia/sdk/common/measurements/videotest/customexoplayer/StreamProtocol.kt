package com.raltatia.sdk.common.measurements.videotest.customexoplayer

/** The adaptive stream formats that need their own ExoPlayer module. */
enum class StreamProtocol {
    DASH,
    HLS
}
