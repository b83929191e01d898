/*
 * Builds the ExoPlayer for a video test on the test's handler thread. setupPlayer sets the load
 * control from playerSettings and the adaptive track selection and bandwidth meter from
 * videoSettings. It takes the data source factory and two listeners from the injected factories. A
 * custom renderers factory sends timed metadata to this test, and the finished player is stored,
 * recorded as an event and passed to any PlayerCreatedListener.
 */
package com.raltatia.sdk.common.measurements.videotest

import android.content.Context
import android.os.Handler
import app.metadata.MetadataRenderer
import app.videotest.NetworkBandwidthMeter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.CustomExoPlayerFactory
import connectivity.ConnectionProbe
import device.DeviceSdk
import n4.ClassAvailabilityChecker
import r8.NetworkTrafficMonitor
import stats.TrafficStatsMonitor
import t8.DateTimeRepository
import videodata.VideoDataProvider

/**
 * The video test on ExoPlayer: its player gets this test's listeners from the three factories,
 * the buffer durations of [playerSettings], a bandwidth meter and track selection from
 * [videoSettings], and app/metadata's renderer for timed metadata.
 */
class VideoTestImpl(
    context: Context,
    telephonyStateMonitor: NetworkTrafficMonitor,
    connectionProbe: ConnectionProbe,
    trafficStatsMonitor: TrafficStatsMonitor?,
    private val deviceSdk: DeviceSdk,
    private val videoDataProvider: VideoDataProvider?,
    exoPlayerVersionChecker: ClassAvailabilityChecker,
    private val videoListenerFactory: CustomExoPlayerFactory,
    private val eventListenerFactory: CustomExoPlayerFactory,
    private val dataSourceFactoryProvider: CustomExoPlayerFactory,
    private val dateTimeRepository: DateTimeRepository
) : VideoTest(context, telephonyStateMonitor, connectionProbe, trafficStatsMonitor, exoPlayerVersionChecker) {

    @JvmField
    var playerCreatedListener: PlayerCreatedListener? = null

    override fun setupPlayer() {
        // Metadata renderers are replaced by one MetadataRenderer that reports to this test. The
        // output the player passes in is not added.
        val renderersFactory = object : DefaultRenderersFactory(context) {
            override fun buildMetadataRenderers(
                context: Context,
                output: MetadataOutput,
                outputLooper: android.os.Looper,
                extensionRendererMode: Int,
                out: ArrayList<Renderer>
            ) {
                out.add(MetadataRenderer(this@VideoTestImpl, outputLooper))
            }
        }
        val settings = videoSettings
        val buffers = playerSettings
        val loadControl = DefaultLoadControl.Builder().apply {
            // The values go in the order minimum buffer, maximum buffer, buffer for playback, and
            // buffer for playback after rebuffer. Any other array size keeps the library's
            // defaults.
            if (buffers.size == 4) setBufferDurationsMs(buffers[0], buffers[1], buffers[2], buffers[3])
        }.build()
        // The three durations and the bandwidth fraction come from videoSettings, in the order the
        // factory takes them.
        val trackSelector = DefaultTrackSelector(
            context,
            AdaptiveTrackSelection.Factory(
                settings.minDurationForQualityIncreaseMs,
                settings.maxDurationForQualityDecreaseMs,
                settings.minDurationToRetainAfterDiscardMs,
                settings.bandwidthFraction
            )
        )
        // A timeout of 0 or less falls back to 8000 ms. For example, 5000 stays 5000, and 0
        // becomes 8000.
        val timeoutMs = videoInfoRequestTimeout.toInt().takeIf { it > 0 } ?: 8000
        // setLooper binds the player to the handler thread. This is why VideoTest posts every
        // player call to that thread.
        val exoPlayer = ExoPlayer.Builder(context, renderersFactory)
            .setLoadControl(loadControl)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(NetworkBandwidthMeter(context, settings))
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactoryProvider.createDataSourceFactory(timeoutMs)))
            .setLooper(handlerThread.looper)
            .build()
        exoPlayer.addListener(videoListenerFactory.createVideoListener(this))
        exoPlayer.addListener(playerListener)
        exoPlayer.addAnalyticsListener(eventListenerFactory.createEventListener(this))
        attachSurface(exoPlayer)
        // Stored before the event and the listener callback, so preparePlayer's posts queued after
        // this step find the player.
        player = exoPlayer
        addEvent("PLAYER_CREATED", playerApi)
        playerCreatedListener?.onPlayerCreated(exoPlayer)
    }
}
