/*
 * Runs one video playback measurement on ExoPlayer and turns what the player reports into a
 * VideoMeasurementInfo. A subclass builds the player in setupPlayer on the handler thread, and
 * preparePlayer queues the media item there. The player listener, the analytics listener and the
 * first-frame and metadata hooks record timed events and update private counters. The progress
 * thread calls notifyState, which posts a progress report and can end the test at its requested
 * length. stopTest and stop act only for the call that first sets isFinished, while cancel sets it
 * directly. Each of the three posts release to the handler thread, after any work already queued
 * there.
 */
package com.raltatia.sdk.common.measurements.videotest

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.Surface
import android.view.WindowManager
import app.config.AdaptiveConfig
import app.media.codec.MediaCodecHelper
import app.metadata.Metadata
import app.metadata.MetadataOutput
import app.videotest.BufferingTimeoutStarter
import app.videotest.LoadingTimeoutStarter
import app.videotest.MonitorTask
import app.videotest.PlaybackMonitor
import app.videotest.TextHolder
import app.videotest.VideoFullInfo
import app.videotest.VideoMeasurementInfo
import app.videotest.VideoTestCallback
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.StreamProtocol
import connectivity.ConnectionProbe
import n4.ClassAvailabilityChecker
import org.json.JSONArray
import org.json.JSONObject
import r8.NetworkTrafficMonitor
import stats.TrafficStatsMonitor
import video.VideoTestConfig
import y7.ClockProvider
import y7.Event
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A video QoE test: plays one stream on ExoPlayer (on its own handler thread) and measures what the
 * player sees: start-up, first frame, buffering, format, bitrate. It tells [callback] its progress,
 * events and messages, and at the end its measurements (onEvent) or, after an error, only that it
 * stopped (onStop). Timeouts end it through [stopTest] with their reason.
 */
abstract class VideoTest(
    @JvmField val context: Context,
    @JvmField var telephonyStateMonitor: NetworkTrafficMonitor,
    @JvmField val connectionProbe: ConnectionProbe,
    @JvmField var trafficStatsMonitor: TrafficStatsMonitor?,
    @JvmField val exoPlayerVersionChecker: ClassAvailabilityChecker
) : MetadataOutput {

    /**
     * Requested play length in ms. notifyState ends the test once played time reaches it, and 0
     * leaves that check off.
     */
    @JvmField var videoLength = 0L
    lateinit var videoTestConfig: VideoTestConfig
    /**
     * Buffer durations for the subclass's load control. They are applied only when there are
     * exactly four of them.
     */
    @JvmField var playerSettings: IntArray = intArrayOf()
    @JvmField var videoSettings: AdaptiveConfig = AdaptiveConfig()
    @JvmField var platform = "UNKNOWN"
    @JvmField var playerApi = ""

    /**
     * Read by addEvent, which may run on threads other than the handler thread. Volatile makes a
     * newly set callback visible to them.
     */
    @Volatile
    @JvmField var callback: VideoTestCallback? = null
    /**
     * Set once the test has begun to end, so a second stopTest or stop returns at once.
     */
    @JvmField val isFinished = AtomicBoolean()
    @JvmField var videoUrl = ""
    @JvmField var testStartTime = 0L
    /**
     * readyTime is measured from this. First-frame time and all event times are measured from
     * testStartTime.
     */
    @JvmField var initialisationStartTime = 0L
    @JvmField var progressUpdaterThread: Thread? = null
    @JvmField val progressUpdaterRunnable: Runnable = MonitorTask(this)
    /**
     * Started on construction. The player, the timeouts and all posted work run on its looper, and
     * release quits it.
     */
    @JvmField val handlerThread = HandlerThread("VIDEO-TEST").apply { start() }
    @JvmField val eventExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val telephonyExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField var connectionMonitor: r8.ConnectionProbe? = null

    @JvmField var globalTimeoutMs = 0L
    @JvmField var loadingTimeoutMs = 0L
    @JvmField var bufferingTimeoutMs = 0L
    @JvmField var videoInfoRequestTimeout = 0L
    @JvmField var globalTimer: CountDownTimer? = null
    @JvmField var loadingTimer: CountDownTimer? = null
    @JvmField var bufferingTimer: CountDownTimer? = null
    /**
     * Copied into the result. initialiseState resets it to 0.
     */
    @JvmField var timeoutReason = 0

    @JvmField var startLabel: String? = null
    @JvmField var endLabel: String? = null
    @JvmField var monitor: PlaybackMonitor? = null

    /** True from the test's creation until it is released; the progress thread runs while it is. */
    @Volatile
    @JvmField var running = true

    /** Set from the URL resolver's thread: the stream server's host and address. */
    @Volatile
    @JvmField var host = ""

    /**
     * Set from the URL resolver's thread, like host.
     */
    @Volatile
    @JvmField var ip = ""

    /**
     * Every post goes to the test thread. After release has quit that thread's looper, new posts
     * are not run.
     */
    @JvmField val handler = Handler(handlerThread.looper)
    protected var player: ExoPlayer? = null
    /**
     * A surface over a texture that is never shown, so frames are decoded without a view. release
     * frees it.
     */
    private val surface = Surface(SurfaceTexture(0))
    /**
     * Collects every event recorded by addEvent. measure writes them out as JSON.
     */
    private val events = ClockProvider()
    /**
     * Locked both when a sample is added and when measure reads the array.
     */
    private val trafficSamples = JSONArray()
    private val bufferingUpdates = JSONArray()
    private var isNetworkChanged = false
    private var interfaceName: String? = null
    private var error: String? = null
    /**
     * Stays -1 until the first READY. Until then, buffering counts as start-up rather than as a
     * stall.
     */
    private var readyTime = -1L
    private var firstFrameTime = -1L
    /**
     * The uptime when the current stall began, or -1 when playback is not stalled.
     */
    private var bufferingStart = -1L
    private var bufferingTime = 0L
    private var bufferingCounter = 0L
    private var videoFormat: Format? = null
    /**
     * Counts video format changes after the first format. It sets isQualityChanged in the result.
     */
    private var formatChanges = 0

    /** Creates the player on the handler thread (PlayerSetupRunnable). */
    abstract fun setupPlayer()

    /**
     * The event time is ms since testStartTime. A null value gives an event with no fields, and
     * every event is also passed to the callback as a VideoTestMeasurement.
     */
    fun addEvent(name: String, value: Any?) {
        val time = SystemClock.uptimeMillis() - testStartTime
        val fields = if (value == null) emptyArray() else arrayOf(Event.EventField("VALUE", value))
        events.record(Event(name, fields, time))
        callback?.onResult(VideoTestMeasurement(name, value, time))
    }

    /** Records the configured value of a timeout. */
    fun startTimeout(name: String, timeoutMs: Int) {
        addEvent(name, timeoutMs)
    }

    /**
     * Resets the per-run timings and counters. isFinished and the recorded events and samples are
     * left as they are.
     */
    fun initialiseState() {
        running = true
        error = null
        timeoutReason = 0
        readyTime = -1L
        firstFrameTime = -1L
        bufferingStart = -1L
        bufferingTime = 0L
        bufferingCounter = 0L
        formatChanges = 0
    }

    /**
     * The message is kept, recorded as an ERROR event and passed to the callback.
     */
    fun setError(message: String) {
        error = message
        addEvent("ERROR", message)
        callback?.onMessage(message)
    }

    /** Picks the stream format from the URL: .mpd is DASH, .m3u8 HLS, anything else progressive. */
    fun getStreamProtocol(resource: TextHolder): StreamProtocol? {
        // The query is cut off and the path lowercased before matching. For example,
        // "clip.M3U8?token=a" becomes "clip.m3u8", which gives HLS. A null value is treated as an
        // empty path, which gives null.
        val path = (resource.value ?: "").substringBefore('?').lowercase(Locale.US)
        return when {
            path.endsWith(".mpd") -> StreamProtocol.DASH
            path.endsWith(".m3u8") -> StreamProtocol.HLS
            else -> null
        }
    }

    /** Sets the stream and starts playing it once the player is set up; arms the loading timeout. */
    fun preparePlayer(resource: TextHolder) {
        // Posted because the player lives on the handler thread. If no player exists when this
        // runs, nothing is prepared.
        handler.post {
            val exoPlayer = player ?: return@post
            exoPlayer.setMediaItem(MediaItem.fromUri(resource.value))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            addEvent("PREPARE", null)
        }
        // The handler's queue runs in order, so the loading timeout is armed after the prepare
        // step.
        if (loadingTimeoutMs > 0) handler.post(LoadingTimeoutStarter(this))
    }

    /** The player's listener: start-up, rebuffering, end and errors. */
    @JvmField
    val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val now = SystemClock.uptimeMillis()
            when (playbackState) {
                Player.STATE_READY -> {
                    // Runs on the first READY only. It records start-up time from
                    // initialisationStartTime and stops the loading timeout.
                    if (readyTime < 0) {
                        readyTime = now
                        loadingTimer?.cancel()
                        addEvent("READY", now - initialisationStartTime)
                    }
                    // READY after a stall closes the stall. For example, a stall from 5000 to 5600
                    // adds 600 ms to bufferingTime.
                    if (bufferingStart >= 0) {
                        bufferingTime += now - bufferingStart
                        bufferingStart = -1L
                        bufferingTimer?.cancel()
                        addEvent("BUFFERING_END", null)
                    }
                }
                // Buffering before the first READY is initial loading and is not counted. A
                // repeated BUFFERING during an open stall is not counted twice.
                Player.STATE_BUFFERING -> if (readyTime >= 0 && bufferingStart < 0) {
                    bufferingStart = now
                    bufferingCounter++
                    addEvent("BUFFERING_START", null)
                    callback?.onBuffering()
                    // A new buffering timeout is armed for each stall.
                    if (bufferingTimeoutMs > 0) handler.post(BufferingTimeoutStarter(this@VideoTest))
                }
                Player.STATE_ENDED -> {
                    addEvent("ENDED", null)
                    // Playing to the end finishes the test with its measurements.
                    stopTest()
                }
            }
        }

        override fun onPlayerError(playbackError: PlaybackException) {
            // The error ends the test through stop, so no measurements are reported.
            setError(playbackError.errorCodeName)
            stop()
        }
    }

    /** The player's analytics: the video format it plays and how much it has buffered. */
    @JvmField
    val analyticsListener = object : AnalyticsListener {
        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            // The first format is not a change. For example, 720p, then 1080p, then 720p gives 2.
            if (videoFormat != null) formatChanges++
            videoFormat = format
            // The value has the form "1280x720 video/avc".
            addEvent("VIDEO_FORMAT", "${format.width}x${format.height} ${format.sampleMimeType}")
        }

        override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
            // Adds one object per loading change, with the fields from getEventFields.
            bufferingUpdates.put(JSONObject().apply { getEventFields(eventTime).forEach { put(it.name, it.value) } })
        }
    }

    /**
     * TIME is ms since the test started. POSITION and BUFFERED come from the player's event time.
     */
    fun getEventFields(eventTime: AnalyticsListener.EventTime): Collection<Event.EventField> = listOf(
        Event.EventField("TIME", SystemClock.uptimeMillis() - testStartTime),
        Event.EventField("POSITION", eventTime.eventPlaybackPositionMs),
        Event.EventField("BUFFERED", eventTime.totalBufferedDurationMs)
    )

    fun onFirstFrameRendered() {
        // Only the first rendered frame is recorded, as ms since testStartTime.
        if (firstFrameTime < 0) {
            firstFrameTime = SystemClock.uptimeMillis()
            addEvent("FIRST_FRAME", firstFrameTime - testStartTime)
        }
    }

    override fun onMetadata(metadata: Metadata) {
        addEvent("METADATA", metadata.toString())
    }

    /**
     * The flag is set whatever the connected value, and the event records only the transport.
     */
    fun onNetworkChanged(connected: Boolean, transport: Int) {
        isNetworkChanged = true
        addEvent("NETWORK_CHANGED", transport)
    }

    fun onTrafficSample(rxBytes: Long, txBytes: Long) {
        synchronized(trafficSamples) {
            trafficSamples.put(JSONObject().put("TIME", SystemClock.uptimeMillis() - testStartTime).put("RX", rxBytes).put("TX", txBytes))
        }
    }

    fun setInterfaceName(name: String?) {
        interfaceName = name
    }

    /** Played time in ms (read on the handler thread). */
    fun getDuration(): Long = player?.currentPosition ?: 0L

    /** State 4, every second from the progress thread: reports the played time, ends the test at its length. */
    fun notifyState(state: Int, value: Any?) {
        // Only state 4 is handled. Other states, and the value, are ignored.
        if (state != 4) return
        handler.post {
            // After release, running is false and player is null, so progress posts already queued
            // do nothing.
            if (!running || player == null) return@post
            val played = getDuration()
            callback?.onProgress(played)
            // For example, videoLength 30000 and played 30250 ends the test. With videoLength 0
            // the range is empty, so nothing ends here.
            if (videoLength in 1..played) stopTest()
        }
    }

    /** A timeout ended the test: the other timers stop too. */
    fun onTimeout(reason: Int) {
        // Cancels every armed timer. The reason is not used here.
        globalTimer?.cancel()
        loadingTimer?.cancel()
        bufferingTimer?.cancel()
    }

    /** Ends the test and reports what it measured. */
    fun stopTest() {
        // getAndSet lets only the first of stopTest and stop go on.
        if (isFinished.getAndSet(true)) return
        handler.post {
            // Measuring comes before release, because release drops the player whose position and
            // duration it reads.
            val info = measure()
            release()
            // The measurements go to the callback before the stop signal.
            callback?.onEvent(info)
            callback?.onStop()
        }
    }

    /** Ends the test without a result, after [setError]. */
    fun stop() {
        if (isFinished.getAndSet(true)) return
        handler.post {
            release()
            callback?.onStop()
        }
    }

    /** The task was stopped: the test ends without telling anyone. */
    fun cancel() {
        // Marks the test finished so a later stopTest or stop returns. No callback is told.
        isFinished.set(true)
        handler.post { release() }
    }

    private fun release() {
        // Clearing running stops the progress posts from reporting.
        running = false
        // Cancels all three timeouts.
        onTimeout(0)
        connectionMonitor?.stop()
        telephonyStateMonitor.stop()
        trafficStatsMonitor?.thread?.interrupt()
        player?.release()
        player = null
        surface.release()
        eventExecutor.shutdown()
        telephonyExecutor.shutdown()
        // quitSafely runs messages already due and then stops the looper, so later posts are not
        // run.
        handlerThread.quitSafely()
    }

    private fun measure(): VideoMeasurementInfo {
        val now = SystemClock.uptimeMillis()
        // A stall still open at the end is counted up to now.
        if (bufferingStart >= 0) bufferingTime += now - bufferingStart
        val exoPlayer = player
        val played = exoPlayer?.currentPosition ?: 0L
        val format = videoFormat
        val testDuration = now - testStartTime
        // The display size gives screenInfo as "major x minor".
        val size = MediaCodecHelper(context.getSystemService(WindowManager::class.java)).apply { readDisplaySize() }
        return VideoMeasurementInfo().apply {
            // ExoPlayer gives a negative duration when it is unknown. That case becomes -1.
            duration = exoPlayer?.duration?.takeIf { it >= 0 } ?: -1L
            initialisationTime = if (readyTime < 0) -1L else readyTime - initialisationStartTime
            timeToFirstFrame = if (firstFrameTime < 0) -1L else firstFrameTime - testStartTime
            events = this@VideoTest.events.toJson()
            trafficEvents = synchronized(trafficSamples) { trafficSamples.toString() }
            bufferingUpdatesEvents = bufferingUpdates.toString()
            isNetworkChanged = this@VideoTest.isNetworkChanged
            bufferingCounter = this@VideoTest.bufferingCounter
            bufferingTime = this@VideoTest.bufferingTime
            seekingCounter = 0L
            seekingTime = 0L
            platform = this@VideoTest.platform
            resource = videoUrl
            interfaceName = this@VideoTest.interfaceName
            ip = this@VideoTest.ip
            host = this@VideoTest.host
            this.testDuration = testDuration
            bitrate = format?.bitrate?.toLong() ?: -1L
            mime = format?.sampleMimeType ?: ""
            videoHeight = format?.height ?: -1
            videoWidth = format?.width ?: -1
            codec = format?.codecs ?: ""
            screenInfo = "${size.majorValue}x${size.minorValue}"
            fullInfo = VideoFullInfo().apply {
                initialBufferTime = if (readyTime < 0) -1.0 else (readyTime - initialisationStartTime).toDouble()
                // For example, 1500 ms of buffering over 30000 ms played gives 0.05. When nothing
                // was played, the ratio is 0.
                stallingRatio = if (played > 0) this@VideoTest.bufferingTime.toDouble() / played else 0.0
                videoPlayDuration = played.toDouble()
                videoBitrate = (format?.bitrate ?: -1).toDouble()
                videoResolution = format?.height ?: -1
            }
            timeoutReason = this@VideoTest.timeoutReason
            requestedVideoLengthMillis = videoLength
            isQualityChanged = formatChanges > 0
            // videoTestConfig is lateinit, so it must be set before the test ends, or this throws
            // UninitializedPropertyAccessException.
            requestedQuality = videoTestConfig.quality
        }
    }

    /** Gives the player its surface: frames are rendered off screen. */
    protected fun attachSurface(exoPlayer: ExoPlayer) {
        // Without a surface the player has nowhere to render frames.
        exoPlayer.setVideoSurface(surface)
    }

    interface PlayerCreatedListener {
        fun onPlayerCreated(player: ExoPlayer)
    }

    companion object {
        /** A resource is resolved by the remote resolver when the config says REMOTE. */
        @JvmStatic
        fun shouldResolveUrlRemotely(platform: String, urlResolutionMode: String): Boolean =
            urlResolutionMode == "REMOTE" && platform in setOf("YOUTUBE", "FACEBOOK", "TWITCH")
    }
}
