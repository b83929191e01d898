/*
 * Runs one video playback measurement as a job task and reports the outcome to the job listener.
 * execute reads the video configuration, derives a platform label from the configured URL, and
 * builds a local resource getter, a live checker and a remote getter that fit that label. It then
 * resolves the playable resource and either sets an error and stops the test, or starts the
 * progress, timeout, connection, telephony and traffic monitors before preparing the player. The
 * calling thread then blocks on a one-count latch, which onEvent, onStop or stop releases.
 * sendResult detaches the callback and sends either an error built from the last onMessage text or
 * a payload built from the stored measurement.
 */
package throughput

import app.task.TaskType
import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import androidx.appcompat.widget.ThroughputTestRunner
import com.google.android.exoplayer2.ExoPlayer
import com.raltatia.sdk.common.measurements.videotest.VideoTestMeasurement
import com.raltatia.sdk.common.measurements.videotest.VideoTest
import com.raltatia.sdk.common.measurements.videotest.VideoTestImpl
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.CustomExoPlayerFactory
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.StreamProtocol
import app.videotest.model.VideoTestComponents
import app.config.ApiSecret
import connectivity.ConnectionProbe
import t8.DateTimeRepository
import device.DeviceSdk
import model.TestEventPayloads.ProgressEventPayload
import model.TestEventPayloads.ResultEventPayload
import facebook.FacebookVideoSource
import network.ConnectionDetailsFetcher
import app.monitor.MetadataStore
import stream.liveprobe.DashLiveChecker
import stream.liveprobe.DefaultAcceptChecker
import stream.liveprobe.PassThroughChecker
import stream.liveprobe.PlatformSpecificFetcher
import download.Downloader
import platform.VideoPlatformInfo
import platform.VideoPlaybackSettings
import remote.RemoteUrlResponseMapper
import resource.ResourceGetter
import stats.AsyncUrlFetcher
import stats.TrafficStatsMonitor
import stats.TrafficStatsRunnable
import ha.BaseTask
import legacy.TestFactory
import n4.ClassAvailabilityChecker
import video.ConnectionChangeListener
import app.videotest.EmptyMarker
import app.videotest.EmptyTextHolder
import app.videotest.GlobalTimeoutStarter
import video.PlayerSetupRunnable
import video.TelephonyChangeListener
import app.videotest.TextHolder
import video.TrafficStatsListener
import video.UrlResolvedCallback
import app.videotest.VideoMeasurementInfo
import app.videotest.VideoMeasurementResult
import app.videotest.VideoTestCallback
import videodata.VideoDataProvider
import worker.WorkerConfig
import java.util.Locale
import java.util.concurrent.CountDownLatch

/**
 * The constructor only stores its dependencies for execute. jobIdFactory goes only to the base
 * task. videoDataProvider and backgroundConfigProvider may be null, and they are handed on to the
 * test and to the remote getter as they are.
 */
class VideoTestTask(
    private val testFactory: TestFactory,
    private val videoMeasurementResultMapper: EmptyMarker,
    private val dateTimeRepository: DateTimeRepository,
    private val sharedJobDataRepository: MetadataStore,
    jobIdFactory: ClassAvailabilityChecker,
    private val deviceSdk: DeviceSdk,
    private val videoDataProvider: VideoDataProvider?,
    private val exoPlayerVersionChecker: ClassAvailabilityChecker,
    private val exoPlayerVideoListenerFactory: CustomExoPlayerFactory,
    private val exoPlayerEventListenerFactory: CustomExoPlayerFactory,
    private val defaultHttpDataSourceFactoryProvider: CustomExoPlayerFactory,
    private val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    private val liveVideoCheckerFactory: ThroughputTestRunner,
    private val backgroundConfigProvider: ApiSecret?
) : BaseTask(jobIdFactory),
    VideoTest.PlayerCreatedListener {
    /**
     * Set in execute once the components are built. Until then it is null, so progress reports
     * carry a total length of 0 and stop has no test to cancel.
     */
    private var videoTask: VideoTestComponents? = null
    /**
     * Only onEvent writes this. If it is still null when sendResult runs, an error with
     * errorMessage is reported instead of a result.
     */
    private var videoResult: VideoMeasurementResult? = null

    /**
     * Only onEvent, onMessage, onProgress and onStop act. Every other callback is a no-op.
     */
    val listener = object : VideoTestCallback {
        override fun onError(error: String) {
        }

        override fun onPause() {
        }

        override fun onResume() {
        }

        override fun onResult(event: VideoTestMeasurement) {
        }

        override fun onReady() {
        }

        override fun onEvent(videoMeasurementInfo: VideoMeasurementInfo) {
            // Builds a new result object and copies the incoming info into it field by field, so
            // later changes to the info object after this call do not reach the stored result.
            val result = videoMeasurementResultMapper.run {
                VideoMeasurementResult().apply {
                    duration = videoMeasurementInfo.duration
                    initialisationTime = videoMeasurementInfo.initialisationTime
                    timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame
                    events = videoMeasurementInfo.events
                    trafficEvents = videoMeasurementInfo.trafficEvents
                    bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
                    isNetworkChanged = videoMeasurementInfo.isNetworkChanged
                    bufferingCounter = videoMeasurementInfo.bufferingCounter
                    bufferingTime = videoMeasurementInfo.bufferingTime
                    seekingCounter = videoMeasurementInfo.seekingCounter
                    seekingTime = videoMeasurementInfo.seekingTime
                    platform = videoMeasurementInfo.platform
                    resource = videoMeasurementInfo.resource
                    interfaceName = videoMeasurementInfo.interfaceName
                    ip = videoMeasurementInfo.ip
                    host = videoMeasurementInfo.host
                    testDuration = videoMeasurementInfo.testDuration
                    bitrate = videoMeasurementInfo.bitrate
                    mime = videoMeasurementInfo.mime
                    videoHeight = videoMeasurementInfo.videoHeight
                    videoWidth = videoMeasurementInfo.videoWidth
                    codec = videoMeasurementInfo.codec
                    profile = videoMeasurementInfo.profile
                    level = videoMeasurementInfo.level
                    screenInfo = videoMeasurementInfo.screenInfo

                    // fullInfo is optional. When it is null, these fields keep the defaults from
                    // VideoMeasurementResult().
                    videoMeasurementInfo.fullInfo?.let { fullInfo ->
                        initialBufferTime = fullInfo.initialBufferTime
                        // These six fields are filled only when fullInfo is present.
                        stallingRatio = fullInfo.stallingRatio
                        videoPlayDuration = fullInfo.videoPlayDuration
                        videoResolution = fullInfo.videoResolution
                        videoCode = fullInfo.videoCode
                        videoCodeProfile = fullInfo.videoCodeProfile
                    }
                    // timeoutReason and the fields after it are copied whether or not fullInfo was
                    // present.
                    timeoutReason = videoMeasurementInfo.timeoutReason
                    requestedVideoLengthMillis = videoMeasurementInfo.requestedVideoLengthMillis
                    isQualityChanged = videoMeasurementInfo.isQualityChanged
                    requestedQuality = videoMeasurementInfo.requestedQuality
                }
            }
            // The result is stored before the countdown, so execute, once the latch releases it,
            // finds the result in place when it calls sendResult.
            this@VideoTestTask.videoResult = result
            resultLatch.countDown()
        }

        override fun onMessage(error: String) {
            // Only the latest message is kept. It replaces the default "unknown" and becomes the
            // error text that sendResult reports when no result was stored.
            errorMessage = error
        }

        override fun onProgress(progress: Long) {
            // Progress that arrives while the base task is not running is dropped and never
            // reported.
            if (!isRunning) {
                return
            }

            // Each report pairs the current progress with the length held in videoTask. For
            // example, progress 3000 with a testLength of 10000 sends both numbers; before
            // videoTask is set, the second value is 0.
            jobListener?.reportProgress(
                testType, ProgressEventPayload(
                    elapsedTime(), getJobId(), getJobName(), TaskType.VIDEO.name, dataEndpoint,
                    System.currentTimeMillis(), progress,
                    videoTask?.testLength ?: 0L
                )
            )
        }

        override fun onStart() {
        }

        // The test ended, with or without a result: execute goes on to report.
        override fun onStop() {
            resultLatch.countDown()
        }

        override fun onBuffering() {
        }
    }

    /**
     * A count of one means the first countDown, from onEvent, onStop or stop, releases
     * execute. Any later countDown calls do nothing.
     */
    private val resultLatch = CountDownLatch(1)
    /**
     * Holds "unknown" until onMessage supplies text. This is the error sent when no measurement
     * result arrives.
     */
    private var errorMessage = "unknown"
    /**
     * The same VIDEO name is used as the test type in progress, error and result reports and in
     * getTestName.
     */
    private val testType: String = TaskType.VIDEO.name

    /**
     * Builds and starts one video test, then blocks the calling thread until the latch is
     * released, and only then finishes the base task and sends the outcome. Each failed
     * precondition below sets an error and stops the test without starting playback, and the
     * method still waits on the latch afterwards.
     */
    override fun execute(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        startImmediately: Boolean
    ) {
        // The base task's start-up runs before any config is read or the test is built.
        super.execute(taskId, taskName, dataEndpoint, startImmediately)
        val videoConfig = getJobConfig().measurementConfig.videoConfig
        val backgroundConfig = getJobConfig().measurementConfig.backgroundConfig
        // The telephony update interval is passed as a string. The !! checks throw a
        // NullPointerException if the detector factory or the telephony manager is missing, and
        // this happens before any test exists.
        val telephonyStateMonitor =
            testFactory.serviceStateDetectorFactory!!.createMonitor(
                testFactory.telephonyManager!!,
                backgroundConfig.telephonyUpdatesEnabled,
                backgroundConfig.telephonyUpdateInterval.toString()
            )
        // A new test implementation is created on each execute. The fourth constructor argument is
        // passed as null.
        val videoTest: VideoTest = VideoTestImpl(
            testFactory.context,
            telephonyStateMonitor,
            testFactory.networkDetector!!,
            null,
            deviceSdk,
            videoDataProvider,
            exoPlayerVersionChecker,
            exoPlayerVideoListenerFactory,
            exoPlayerEventListenerFactory,
            defaultHttpDataSourceFactoryProvider,
            dateTimeRepository
        )
        // One item is picked from the configured tests. Its routine gives the platform label and
        // its settings give the per-test config.
        val videoConfigItem = testFactory.selectVideoConfigItem(videoConfig.tests)
        // This length goes into the components and is reported as the total in progress events.
        // The test's own videoLength comes from videoTestConfig further down.
        val testLength = videoConfig.testLength
        val videoTestConfig = testFactory.createVideoTestConfig(videoConfig, videoConfigItem)

        // The platform is derived from the video URL
        val upperCaseUrl = videoConfigItem.routine.uppercase(Locale.US)
        // The checks run in this order and the first substring match wins. So a routine that,
        // uppercased, contains both CLOUDFRONT and AKAMAI is labelled CLOUDFRONT. A routine that
        // matches nothing is labelled UNKNOWN.
        val platform = when {
            upperCaseUrl.contains("YOUTUBE") -> "YOUTUBE"
            upperCaseUrl.contains("FACEBOOK") -> "FACEBOOK"
            upperCaseUrl.contains("NETFLIX") -> "NETFLIX"
            upperCaseUrl.contains("RALTATIA") -> "RALTATIA"
            upperCaseUrl.contains("CLOUDFRONT") -> "CLOUDFRONT"
            upperCaseUrl.contains("CLOUDFLARE") -> "CLOUDFLARE"
            upperCaseUrl.contains("GOOGLECLOUD") -> "GOOGLECLOUD"
            upperCaseUrl.contains("AKAMAI") -> "AKAMAI"
            upperCaseUrl.contains("TWITCH") -> "TWITCH"
            else -> "UNKNOWN"
        }
        // The URL format depends on the label and the remote URL config. If it is null or blank,
        // both getters are skipped later.
        val videoInfoUrl = testFactory.getUrlFormat(platform, videoConfig.remoteUrlConfig)

        // The !! throws if the factory has no video resource getter factory.
        val resourceGetterFactory = testFactory.videoResourceGetterFactory!!
        val quality = videoTestConfig.quality
        // Only the first two labels in the list above get a local getter. Every other label leaves
        // it null, so resolution falls to the remote getter or to the raw resource.
        val resourceGetter: ResourceGetter? = when (platform) {
            "YOUTUBE" -> {
                // The request context is built from the same resolution mode that is then passed
                // to the getter.
                val requestConfig =
                    resourceGetterFactory.innerTubeRequestContext(videoConfig.urlResolutionMode, videoConfig.innerTubeConfig)
                resourceGetterFactory.youTubeResourceGetter(
                    videoConfig.urlResolutionMode,
                    quality,
                    requestConfig,
                    videoConfig.resourceParams,
                    videoConfig.resourceHeaders,
                    videoConfig.resourceOptions
                )
            }
            "FACEBOOK" -> FacebookVideoSource(
                resourceGetterFactory.first as ConnectionProbe,
                resourceGetterFactory.second as ThroughputTestRunner,
                quality
            )
            else -> null
        }

        // The platform info bundles the label, the requested quality and the resource. The live
        // checker and the remote getter both read from it.
        val platformInfo = VideoPlatformInfo(platform, videoTestConfig.quality, videoTestConfig.resource)
        val remoteResolverUrl = videoConfig.remoteResolverUrl
        // Only three labels get a live checker; any other label gets null. The checker is used
        // only as an argument to the remote getter built below.
        val liveVideoChecker: PlatformSpecificFetcher? = when (platformInfo.platform) {
            "FACEBOOK" -> DashLiveChecker(
                liveVideoCheckerFactory.first as Downloader,
                liveVideoCheckerFactory.second as ConnectionDetailsFetcher
            )
            "YOUTUBE" -> DefaultAcceptChecker()
            "TWITCH" -> PassThroughChecker()
            else -> null
        }

        // This is the same factory as resourceGetterFactory. Its first and second members are cast
        // to the types the remote getter needs, and a cast to the wrong type throws
        // ClassCastException.
        val remoteGetterFactory = testFactory.videoResourceGetterFactory!!
        val isSupportedPlatform = when (platformInfo.platform) {
            "TWITCH", "YOUTUBE", "FACEBOOK" -> true
            else -> false
        }
        // Only adaptive or live streams on supported platforms are resolved remotely
        val remoteResourceGetter =
            if (!isSupportedPlatform ||
                !platformInfo.quality.contains("ADAPTIVE") && !platformInfo.quality.contains("LIVE")
            ) {
                // For example, a supported label with quality "HD" contains neither ADAPTIVE nor
                // LIVE, so it gets no remote getter.
                null
            } else {
                // For example, quality "ADAPTIVE_HD" on a supported label contains ADAPTIVE, so a
                // remote getter is built with that label's live checker.
                VideoPlaybackSettings(
                    remoteGetterFactory.first as ConnectionProbe,
                    remoteGetterFactory.second as ThroughputTestRunner,
                    remoteUrlResponseMapper,
                    platformInfo,
                    remoteResolverUrl,
                    liveVideoChecker,
                    backgroundConfigProvider
                )
            }

        // These values configure the test before the components are assembled and the resource is
        // resolved. playerApi is always the fixed string shown here.
        videoTest.videoLength = videoTestConfig.testLength
        videoTest.videoTestConfig = videoTestConfig
        videoTest.playerSettings = testFactory.getBufferDurations(videoConfig)
        videoTest.videoSettings = videoConfig.adaptiveConfig
        videoTest.platform = platform
        videoTest.playerApi = "EXO-PLAYER-API"
        val components = VideoTestComponents(
            videoTest,
            platform,
            videoTestConfig.resource,
            videoInfoUrl,
            resourceGetter,
            testLength,
            remoteResourceGetter
        )
        // Stored before the listener is registered, so progress reports from here on carry this
        // test length.
        videoTask = components
        (videoTask?.videoTest as? VideoTestImpl)?.playerCreatedListener = this

        val test = components.videoTest
        val componentsResourceGetter = components.resourceGetter
        // A null URL format becomes blank. A blank format rules out both getters, which leaves the
        // raw resource.
        val componentsVideoInfoUrl = components.urlFormat ?: ""
        val componentsRemoteGetter = components.remoteResourceGetter
        val resource = components.resource
        val urlResolutionMode = videoConfig.urlResolutionMode
        val componentsPlatform = components.platform
        // Priority order: remote getter (only when shouldResolveUrlRemotely agrees), then local
        // getter, then the raw resource. A getter returning null yields an EmptyTextHolder, which
        // fails isValid and ends in an EMPTY_URL error.
        val videoResource: TextHolder =
            if (componentsRemoteGetter != null && componentsVideoInfoUrl.isNotBlank() &&
                VideoTest.shouldResolveUrlRemotely(componentsPlatform, urlResolutionMode)
            ) {
                componentsRemoteGetter.getResource(resource, componentsVideoInfoUrl) ?: EmptyTextHolder()
            } else if (componentsResourceGetter != null && componentsVideoInfoUrl.isNotBlank()) {
                componentsResourceGetter.getResource(resource, componentsVideoInfoUrl) ?: EmptyTextHolder()
            } else {
                TextHolder(components.resource)
            }

        // The callback is attached before isFinished is cleared and before any branch below acts
        // on the test.
        test.callback = listener
        test.isFinished.set(false)
        val streamProtocol = test.getStreamProtocol(videoResource)
        val versionChecker = test.exoPlayerVersionChecker
        // DASH and HLS need the matching ExoPlayer media source class to be present at runtime.
        // Every other protocol, including null, counts as available, so the !! on the name below
        // is reached only for DASH or HLS.
        val isLibraryAvailable = when (streamProtocol) {
            StreamProtocol.DASH ->
                versionChecker.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")
            StreamProtocol.HLS ->
                versionChecker.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")
            else -> true
        }
        if (!isLibraryAvailable) {
            // For example, a DASH stream without its source class gives the error
            // DASH_LIBRARY_UNAVAILABLE.
            test.setError(streamProtocol!!.name + "_LIBRARY_UNAVAILABLE")
            test.stop()
        } else if (!videoResource.isValid()) {
            // The error name shows whether the empty value came from remote resolution. This is
            // decided again from the test's own platform and its config's resolution mode.
            if (VideoTest.shouldResolveUrlRemotely(test.platform, test.videoTestConfig.urlResolutionMode)) {
                test.setError("EMPTY_URL_RESOLVED_REMOTELY")
                test.stop()
            } else {
                test.setError("EMPTY_URL")
                test.stop()
            }
        } else if (!test.connectionProbe.hasConnection()) {
            test.setError("NO_CONNECTION")
            test.stop()
        } else {
            // From here the steps run in this order: record the URL and start time, start the
            // progress thread, fetch the URL, start initialisation and the timeouts, post player
            // setup, start the connection, telephony and traffic monitors, and finally prepare the
            // player with the resolved resource.
            val url = videoResource.value
            test.videoUrl = url
            test.testStartTime = SystemClock.uptimeMillis()
            test.callback?.onError(url)
            val progressThread = test.progressUpdaterThread
            // A progress thread is only started when none exists or the current one was
            // interrupted.
            if (progressThread == null || progressThread.isInterrupted) {
                // A new thread is built around the test's progress runnable and stored on the
                // test, so the next execute can see whether one is already running.
                val newProgressThread = Thread(test.progressUpdaterRunnable)
                test.progressUpdaterThread = newProgressThread
                newProgressThread.priority = Thread.MAX_PRIORITY
                newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                newProgressThread.start()
            }
            // The URL fetch runs on the shared AsyncTask pool and reports through
            // UrlResolvedCallback, so it proceeds alongside the setup steps below.
            AsyncUrlFetcher(UrlResolvedCallback(test)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
            test.addEvent("START_INITIALISATION", null)
            test.initialisationStartTime = SystemClock.uptimeMillis()
            test.initialiseState()
            val globalTimeout = test.videoTestConfig.globalTimeout
            // A global timeout of 0 or less is never started. The initialisation, buffering,
            // seeking and video info timeouts below are started on every successful path, each
            // Long value converted with toInt.
            if (globalTimeout > 0L) {
                test.globalTimeoutMs = globalTimeout
                // Global timeout handling is posted to the test's handler thread, and the named
                // GLOBAL_TIMEOUT is also started directly.
                Handler(test.handlerThread.looper).post(GlobalTimeoutStarter(test))
                test.startTimeout("GLOBAL_TIMEOUT", globalTimeout.toInt())
            }
            test.loadingTimeoutMs = test.videoTestConfig.loadTimeout
            test.startTimeout("INITIALISATION_TIMEOUT", test.loadingTimeoutMs.toInt())
            test.bufferingTimeoutMs = test.videoTestConfig.bufferTimeout
            test.startTimeout("BUFFERING_TIMEOUT", test.bufferingTimeoutMs.toInt())
            test.startTimeout("SEEKING_TIMEOUT", test.videoTestConfig.seekingTimeout.toInt())
            test.videoInfoRequestTimeout = test.videoTestConfig.videoInfoRequestTimeout
            test.startTimeout("VIDEO_INFO_REQUEST_TIMEOUT", test.videoInfoRequestTimeout.toInt())
            // Player setup is posted to the handler thread's looper, so it runs there and not on
            // the thread that called execute.
            Handler(test.handlerThread.looper).post(PlayerSetupRunnable(test))
            val connectionChangeListener = ConnectionChangeListener(test, test.eventExecutor)
            // Connection changes are delivered to the test's eventExecutor through the change
            // listener. The monitor is stored on the test before it starts.
            val connectionMonitor = r8.ConnectionProbe(test.connectionProbe, connectionChangeListener)
            test.connectionMonitor = connectionMonitor
            connectionMonitor.start()
            // Telephony changes go to the same eventExecutor, while the telephony monitor itself
            // runs on telephonyExecutor.
            val telephonyChangeListener = TelephonyChangeListener(test, test.eventExecutor)
            val testTelephonyStateMonitor = test.telephonyStateMonitor
            testTelephonyStateMonitor.listener = telephonyChangeListener
            testTelephonyStateMonitor.start(test.telephonyExecutor)
            // A traffic stats thread is started only when none exists or the current one was
            // interrupted, the same rule used for the progress thread above.
            val trafficStatsMonitor = TrafficStatsMonitor(WorkerConfig(2, null), TrafficStatsListener(test))
            test.trafficStatsMonitor = trafficStatsMonitor
            val trafficStatsThread = trafficStatsMonitor.thread
            if (trafficStatsThread == null || trafficStatsThread.isInterrupted) {
                val newTrafficStatsThread = Thread(TrafficStatsRunnable(trafficStatsMonitor))
                trafficStatsMonitor.thread = newTrafficStatsThread
                newTrafficStatsThread.name = "TRAFFIC-STATS-THREAD"
                newTrafficStatsThread.start()
            }
            // Player preparation comes last, after every monitor and timeout is running.
            test.preparePlayer(videoResource)
        }
        // Waits until the test delivers a result or is stopped
        resultLatch.await()
        // The await above has no time limit, so this line is reached only after onEvent, onStop or
        // stop counts the latch down. The base task then finishes before the outcome is sent.
        super.finish(taskId, taskName)
        sendResult()
    }

    /**
     * Order matters. Cancel first, then sendResult detaches the callback so no later onEvent can
     * replace the result, and the countDown comes last. Once released, execute calls
     * finishTask and sendResult as well.
     */
    override fun stop(taskId: Long, taskName: String) {
        videoTask?.videoTest?.cancel()
        sendResult()
        super.stop(taskId, taskName)
        resultLatch.countDown()
    }

    /**
     * Clearing the callback first means that events arriving after this point no longer change
     * videoResult or errorMessage. With no stored result, the error is reported, the base task is
     * finished with the current job id and name, and the method returns without sending a result
     * payload.
     */
    fun sendResult() {
        videoTask?.videoTest?.callback = null
        val videoTestResult = videoResult
        if (videoTestResult == null) {
            val taskId = getJobId()
            val taskName = getJobName()
            jobListener?.reportError(this.testType, this.errorMessage)
            super.finish(taskId, taskName)
            return
        }
        // The two Us fields are the stored values multiplied by 1000.0. For example, an
        // initialBufferTime of 250 becomes 250000.0. All other fields are passed through as
        // stored.
        val result = ResultEventPayload(
            timestamp = elapsedTime(),
            taskId = getJobId(),
            taskName = getJobName(),
            dataEndpoint = dataEndpoint,
            taskEventTimeInMillis = System.currentTimeMillis(),
            measurementType = TaskType.VIDEO.name,
            initialisationTime = videoTestResult.initialisationTime,
            timeToFirstFrame = videoTestResult.timeToFirstFrame,
            bufferingTime = videoTestResult.bufferingTime,
            bufferingCounter = videoTestResult.bufferingCounter,
            seekingTime = videoTestResult.seekingTime,
            seekingCounter = videoTestResult.seekingCounter,
            events = videoTestResult.events,
            trafficEvents = videoTestResult.trafficEvents,
            platform = videoTestResult.platform,
            interfaceName = videoTestResult.interfaceName,
            resource = videoTestResult.resource,
            duration = videoTestResult.duration,
            isNetworkChanged = videoTestResult.isNetworkChanged,
            requestedQuality = videoTestResult.requestedQuality,
            isQualityChanged = videoTestResult.isQualityChanged,
            host = videoTestResult.host,
            ip = videoTestResult.ip,
            testDuration = videoTestResult.testDuration,
            bitrate = videoTestResult.bitrate,
            mime = videoTestResult.mime,
            videoWidth = videoTestResult.videoWidth,
            videoHeight = videoTestResult.videoHeight,
            codec = videoTestResult.codec,
            profile = videoTestResult.profile,
            level = videoTestResult.level,
            initialBufferingTimeUs = videoTestResult.initialBufferTime * 1000.0,
            stallingRatio = videoTestResult.stallingRatio,
            videoPlayDurationUs = videoTestResult.videoPlayDuration * 1000.0,
            videoResolution = videoTestResult.videoResolution,
            videoCode = videoTestResult.videoCode,
            videoCodeProfile = videoTestResult.videoCodeProfile,
            bufferingUpdatesEvents = videoTestResult.bufferingUpdatesEvents,
            timeoutReason = videoTestResult.timeoutReason,
            requestedVideoLengthMillis = videoTestResult.requestedVideoLengthMillis,
            screenInfo = videoTestResult.screenInfo
        )
        // Host and IP are put under the job id before the result is delivered, so they are already
        // in the store when the listener receives the result.
        sharedJobDataRepository.putTag(getJobId(), videoTestResult.host)
        sharedJobDataRepository.putValue(getJobId(), videoTestResult.ip)
        jobListener?.onJobResult(this.testType, result)
    }

    /**
     * Returns the same VIDEO name used as the test type in every report.
     */
    override fun getTestName() = testType

    /**
     * Does nothing with the created player. Registering in execute has no effect beyond this empty
     * call.
     */
    override fun onPlayerCreated(player: ExoPlayer) {
    }
}
