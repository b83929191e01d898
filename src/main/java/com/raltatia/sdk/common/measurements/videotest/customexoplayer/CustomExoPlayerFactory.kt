package com.raltatia.sdk.common.measurements.videotest.customexoplayer

import app.videotest.PlayerEventForwarder
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.raltatia.sdk.common.measurements.videotest.VideoTest

/**
 * Makes the parts a video test plugs into its player: the video listener, the event listener and
 * the HTTP data source factory (each role of a test gets its own instance).
 */
class CustomExoPlayerFactory {

    fun createVideoListener(videoTest: VideoTest): Player.Listener = PlayerEventForwarder(videoTest)

    fun createEventListener(videoTest: VideoTest): AnalyticsListener = videoTest.analyticsListener

    fun createDataSourceFactory(timeoutMs: Int): DataSource.Factory =
        DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(timeoutMs)
            .setReadTimeoutMs(timeoutMs)
            .setAllowCrossProtocolRedirects(true)
}
