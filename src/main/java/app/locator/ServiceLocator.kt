/*
 * Builds and holds the SDK's components. Most accessors return the object in a public @JvmField
 * slot; when the slot is null, they construct the object from other accessors and store it, so the
 * first call decides the shared instance. Others, such as the device readers, collectors and
 * measurement tasks, build a new object on every call. start(context) calls reset, which sets the
 * context, shuts down the task scheduler, closes the database helper and nulls each slot, and then
 * start runs the start steps in order. stop() runs the same reset with the current context.
 */
package app.locator

import android.content.Context
import app.data.GdprConsentStore
import app.data.KeyValueStoreImpl
import app.data.TaskDataUsageStore
import app.data.TaskSnapshotRepository
import app.database.DatabaseHelper
import app.database.DatabaseModule
import app.mappers.JobResultTaskInfoMapper
import app.mappers.TaskDataUsageMapper
import app.mappers.TaskInfoMapper
import app.crash.CrashReporter
import app.error.sentry.SentryErrorReporter
import app.mappers.DeviceLocationJsonMapper
import app.monitor.Toggle
import legacy.LegacyPreferencesStore
import legacy.TestFactory
import secrets.ApiSecretsInitialiser
import secure.SecureInfoRepository
import app.storage.KeyValueRepository

/**
 * The SDK's one holder of its parts.
 * Each part sits in a slot and is created on first use; start() empties the slots for a new
 * Application and runs the SDK's start steps.
 */
object ServiceLocator {

    /**
     * Only reset assigns this. Reading it before start throws
     * UninitializedPropertyAccessException, so every accessor that touches the context fails until
     * start has run.
     */
    @JvmStatic
    lateinit var context: Context
        private set

    /**
     * These slots are public Java fields, so a caller can fill one before first use, and the
     * matching accessor then returns that object instead of building its own. reset sets each slot
     * back to null.
     */
    @JvmField
    var _databaseHelper: DatabaseHelper? = null

    @JvmField
    var _databaseModule: DatabaseModule? = null

    @JvmField
    var _keyValueRepository: KeyValueRepository? = null

    @JvmField
    var _toggle: Toggle? = null

    /**
     * Holds the TaskDataUsageStore that probeResults() returns; dataUsageHolder() and the task
     * factory read it through that accessor.
     */
    @JvmField
    var _probeResults: TaskDataUsageStore? = null

    @JvmField
    var _crashReporter: CrashReporter? = null

    /**
     * Holds the config repository, which settingsStore() builds with the locator itself.
     */
    @JvmField
    var _settingsStore: app.monitor.SettingsStore? = null

    /**
     * Holds the config mapper; a single build creates its measurement, task item and cross-task
     * delay mappers together.
     */
    @JvmField
    var _configJsonMapper: app.time.ConfigJsonMapper? = null

    /**
     * Holds the back config task. Its first build also builds the config mapper, settings store,
     * scheduler, trigger registry and task factory.
     */
    @JvmField
    var _backConfigTask: tasks.BackConfigTask? = null

    @JvmField
    var _eventStore: app.monitor.EventStore? = null

    @JvmField
    var _metadataStore: app.monitor.MetadataStore? = null

    /** Whether this start moved the legacy SDK's data. */
    @JvmField
    var legacyDataMigrated = false

    @JvmField
    var _activeTasksRepository: TaskSnapshotRepository? = null

    @JvmField
    var _taskInfoMapper: TaskInfoMapper? = null

    @JvmField
    var _jobResultTaskInfoMapper: JobResultTaskInfoMapper? = null

    @JvmField
    var _jobFactory: app.factory.JobFactory? = null

    /**
     * Holds the scheduler. reset calls shutdown on it before closing the database, and only then
     * nulls the slot.
     */
    @JvmField
    var _taskScheduler: tasks.TaskScheduler? = null

    /**
     * Holds the task factory. It is built on first use from the config mapper, the job factory
     * (passed twice) and most of the stores and monitors.
     */
    @JvmField
    var _taskFactory: app.core.TaskFactory? = null

    @JvmField
    var _taskResultMapper: app.jobs.mapper.TaskResultMapper? = null

    /** Makes a task's job runners and trigger handlers from their config names. */
    fun jobFactory(): app.factory.JobFactory = _jobFactory ?: app.factory.JobFactory(this).also { _jobFactory = it }

    /** Keeps the scheduled tasks and runs them on its pipelines. */
    fun taskScheduler(): tasks.TaskScheduler = _taskScheduler
        ?: tasks.TaskScheduler(
            tasks.TaskStore(databaseModule.getDataSource(), databaseModule.getRunningTasksTable(), databaseModule.getScheduledTasksTable()),
            execution.ExecutionChecker(dataUsageHolder()), traffic.ConnectionDetailsFetcher()
        )
            .also { _taskScheduler = it }

    /** Builds a task from a config task item. */
    @Suppress("UNCHECKED_CAST")
    fun taskFactory(): app.core.TaskFactory = _taskFactory ?: app.core.TaskFactory(
        getConfigJsonMapper(), jobFactory(), jobFactory(), eventStore(),
        app.convert.ResultConverter(2) as app.core.Converter<app.config.ScheduleRequest, app.schedule.ScheduleSettings>,
        metadataStore(), toggle(), systemStatus(), networkStatsFactory(), probeResults(), settingsStore(), connectionMonitor(),
    ).also { _taskFactory = it }

    /** Turns job results into stored result rows and back. */
    fun taskResultMapper(): app.jobs.mapper.TaskResultMapper = _taskResultMapper
        ?: app.jobs.mapper.TaskResultMapper(t8.DateTimeRepository(), jobResultJsonMapper()).also { _taskResultMapper = it }

    /**
     * Holds the location repository. connectionMonitor() starts it right after building it, so
     * later calls get the already started instance.
     */
    @JvmField
    var _connectionMonitor: locationimpl.LocationRepository? = null

    /** The location tracker's fixes for the tasks and triggers, announced while started. */
    fun connectionMonitor(): app.monitor.ConnectionMonitor = _connectionMonitor
        ?: locationimpl.LocationRepository(context).also { it.start(); _connectionMonitor = it }

    /**
     * Holds the result mappers. speedTestReportBuilder reads the individual mappers from this same
     * instance.
     */
    @JvmField
    var _resultMappers: app.core.ResultMappers? = null

    /** Stores each job's result as JSON by its type, and reads it back. */
    fun jobResultJsonMapper(): app.core.ResultMappers = _resultMappers ?: app.core.ResultMappers().also { _resultMappers = it }

    /** Builds an upload body from results, each result type flattened by its upload mapper. */
    @Suppress("UNCHECKED_CAST")
    fun speedTestReportBuilder(): app.convert.SpeedTestReportBuilder {
        // Fetched once, so every JsonColumnMapper wrapper below uses the mappers held in the
        // _resultMappers slot.
        val mappers = jobResultJsonMapper()
        // Returns a new builder on each call. The DeviceInstallationFactory repositories are
        // lambdas, so settingsStore(), connectionMonitor() and the "sdk.api_secret" property are
        // looked up each time the lambdas run, not when the builder is made.
        return app.convert.SpeedTestReportBuilder(
            app.convert.RouteMapConverter(0) as app.core.Converter<result.SpeedResult, Map<String, Any>>,
            app.convert.ResultConverter(0) as app.core.Converter<result.SpeedDownloadReport, Map<String, Any>>,
            app.database.RecordMapper(1) as app.core.Converter<result.UploadResult, Map<String, Any>>,
            app.convert.TelemetryMapper(1) as app.core.Converter<model.LatencyInfo, Map<String, Any>>,
            app.convert.TelemetryMapper(2) as app.core.Converter<model.TestEventPayloads.ResultEventPayload, Map<String, Any>>,
            app.convert.TelemetryMapper(0) as app.core.Converter<model.DeviceInfo, Map<String, Any>>,
            app.convert.JsonColumnMapper(mappers.dailyResultMapper),
            app.convert.JsonColumnMapper(mappers.udpProgressResultMapper),
            app.convert.JsonColumnMapper(mappers.publicIpResultMapper),
            app.core.Converter { info: app.config.DeviceInstallationInfo -> info.toJson() },
            app.installation.DeviceInstallationFactory(
                context,
                app.installation.DeviceInstallationFactory.ConfigRepository(
                    { settingsStore().hasTask(it) }, { settingsStore().getConfig().configId }),
                app.installation.DeviceInstallationFactory.LocationRepository { connectionMonitor().getLocation() },
                app.installation.DeviceInstallationFactory.SecretRepository { setting("sdk.api_secret") },
            ),
            app.convert.DeviceInfoMapper() as app.core.Converter<app.result.BuildInfo, Map<String, Any>>,
            app.convert.RouteMapConverter(1) as app.core.Converter<result.TracerouteResult, Map<String, Any>>,
            app.convert.ResultConverter(1) as app.core.Converter<results.ThroughputDownloadReport, Map<String, Any>>,
            app.convert.MapConverter(1) as app.core.Converter<results.ThroughputUploadReport, Map<String, Any>>,
            app.convert.JsonColumnMapper(mappers.throughputServerResponseJobResultMapper),
            app.convert.JsonColumnMapper(mappers.schedulerInfoResultMapper),
            app.convert.MapConverter(0) as app.core.Converter<result.ConnectionResult, Map<String, Any>>,
            app.convert.JsonColumnMapper(mappers.icmpJobResultMapper),
            app.convert.JsonColumnMapper(mappers.wifiScanResultMapper),
        )
    }

    /** Sends results to their data endpoints, one body per endpoint. */
    fun resultUploader(): app.convert.ResultUploader =
        app.convert.ResultUploader(app.convert.ResultConverter(3), speedTestReportBuilder())

    /**
     * Returns a new task on each call, and through resultUploader() it also gets a new
     * ResultUploader and a new report builder. Only the event store comes from a shared slot.
     */
    fun newSendResultsTask(): app.convert.SendResultsTask =
        app.convert.SendResultsTask(n4.ClassAvailabilityChecker(), eventStore(), resultUploader())

    /**
     * Returns a new factory on each call; taskFactory() takes one when it is first built.
     */
    fun networkStatsFactory(): app.stats.TaskNetworkStatsCollectorFactory = app.stats.TaskNetworkStatsCollectorFactory()

    /**
     * The first access also builds databaseModule, whose tables the helper opens against the
     * context. reset closes the helper before dropping it.
     */
    val databaseHelper: DatabaseHelper
        get() = _databaseHelper ?: DatabaseHelper(context, databaseModule.tables).also { _databaseHelper = it }

    /**
     * The module receives the locator itself.
     */
    val databaseModule: DatabaseModule
        get() = _databaseModule ?: DatabaseModule(this).also { _databaseModule = it }

    /**
     * One key-value store over the module's data source and key-value table. The consent flag, the
     * legacy migration, its SecureInfoRepository and the installation info repository all share
     * it.
     */
    fun getKeyValueRepository(): KeyValueRepository =
        _keyValueRepository ?: KeyValueStoreImpl(databaseModule.getDataSource(), databaseModule.keyValueTable)
            .also { _keyValueRepository = it }

    /** The GDPR consent flag. */
    fun toggle(): Toggle = _toggle ?: GdprConsentStore(getKeyValueRepository()).also { _toggle = it }

    /** The tasks' daily data usage. */
    fun probeResults(): TaskDataUsageStore = _probeResults
        ?: TaskDataUsageStore(databaseModule.getDataSource(), TaskDataUsageMapper(), databaseModule.taskStatsTable)
            .also { _probeResults = it }

    /**
     * A setting of the SDK, such as a server it talks to or its API secret ("sdk.api_secret"): the
     * system property of that name. The start command and the tests point them at their stand-ins.
     */
    fun setting(name: String): String? = System.getProperty(name)

    /** Sends the SDK's errors to Sentry. */
    fun crashReporter(): CrashReporter = _crashReporter
        ?: SentryErrorReporter(context, ApiSecretsInitialiser()).also { _crashReporter = it }

    /** The finished jobs' results. */
    fun eventStore(): app.monitor.EventStore = _eventStore ?: app.data.JobResultStore(
        databaseModule.getDataSource(), taskResultMapper(), databaseModule.getJobResultTable()
    ).also { _eventStore = it }

    /** What a task's jobs share while it runs. */
    fun metadataStore(): app.monitor.MetadataStore = _metadataStore ?: app.data.SharedJobDataStore().also { _metadataStore = it }

    /** The app's data usage over the last days, from the tasks' data usage (ObjectHolder kind 9). */
    fun dataUsageHolder(): app.errors.ObjectHolder = app.errors.ObjectHolder(
        probeResults(), yd.KoinGlobalContext.koin!!.second as time.DateTimeRepository, settingsStore(), limits.SdkDataUsageLimitsMapper()
    )

    /**
     * Returns a new mapper on each call; legacyMigration takes one.
     */
    fun deviceLocationConverter(): DeviceLocationJsonMapper = DeviceLocationJsonMapper()

    /** Moves the legacy SDK's stored data into this one. */
    fun legacyMigration(): TestFactory = TestFactory(
        context, installation.InstallationInfoRepository(getKeyValueRepository()), toggle(), getKeyValueRepository(),
        SecureInfoRepository(getKeyValueRepository()), ApiSecretsInitialiser(), settingsStore(),
        LegacyPreferencesStore(context), deviceLocationConverter()
    )

    /** The remote config, kept in the key-value store; created, it loads the stored one (startSync). */
    fun settingsStore(): app.monitor.SettingsStore = _settingsStore
        ?: app.data.ConfigRepositoryImpl(this).also { _settingsStore = it }

    /** The remote config's JSON mapper (the measurement, task item and cross-task delay mappers). */
    fun getConfigJsonMapper(): app.time.ConfigJsonMapper = _configJsonMapper ?: crashReporter().let { reporter ->
        val measurementConfigMapper = app.mapper.MeasurementConfigMapper(
            app.errors.ObjectHolder(app.mapper.ConfigMapper(reporter, 0), app.mapper.ConfigMapper(reporter, 0), app.mapper.ConfigMapper(reporter, 0), reporter),
            config.json.TestConfigJsonMapper(reporter, 0), config.json.TestConfigJsonMapper(reporter, 1)
        )
        // The config mapper and the task item JobFactory get the same MeasurementConfigMapper.
        // Every mapper here reports through the one crash reporter fetched at the start of the
        // block, and the result is stored only when it was built here.
        app.time.ConfigJsonMapper(
            measurementConfigMapper,
            androidx.fragment.app.ServerResponseTest(app.job.JobFactory(measurementConfigMapper, reporter), app.time.ConfigJsonMapper(app.mapper.ConfigMapper(reporter, 0), reporter))
        )
    }.also { _configJsonMapper = it }

    /**
     * Returns a new logger on every call; nothing is kept in a slot.
     */
    fun getLogger(): logger.Logger = logging.DefaultLogger()

    /** The "back" task: applies a downloaded remote config and reschedules the tasks and triggers. */
    fun backConfigTask(): tasks.BackConfigTask = _backConfigTask ?: tasks.BackConfigTask(
        getConfigJsonMapper(), settingsStore(), taskScheduler(), triggerRegistry(), getConfigJsonMapper(), crashReporter(),
        taskFactory(), jobs.dependencies.JobDependencyChecker(sampleSource())
    ).also { _backConfigTask = it }

    // The device telemetry readers and the triggers.
    @JvmField
    var _networkStateProvider: app.data.NetworkStateProvider? = null

    /**
     * reset calls stop on this provider's cellInfoUpdater before nulling the slot. Once the slot
     * is cleared, reset has no other reference through which to stop it.
     */
    @JvmField
    var _cellInfoProvider: app.telephony.CellInfoProvider? = null

    /**
     * Holds the tracker, which is built from the network state provider and the locator itself.
     */
    @JvmField
    var _networkGenerationTracker: network.telephony.NetworkGenerationTracker? = null

    @JvmField
    var _networkEventStabiliser: app.network.NetworkEventStabiliser? = null

    @JvmField
    var _probeController: app.monitor.ProbeController? = null

    @JvmField
    var _sampleSource: app.monitor.SampleSource? = null

    @JvmField
    var _receiverRegistry: app.monitor.ReceiverRegistry? = null

    @JvmField
    var _triggerHandlerFactory: app.trigger2.TriggerHandlerFactory? = null

    /**
     * Holds the trigger registry. Because backConfigTask() pulls it in, building the back task
     * also builds the registry along with its settings store, scheduler, receiver registry and
     * stabiliser.
     */
    @JvmField
    var _triggerRegistry: app.trigger.TriggerRegistry? = null

    /**
     * Returns a new object on each call; the permission checker, the readers and the collectors
     * each take their own DeviceSdk.
     */
    fun deviceSdk(): device.DeviceSdk = device.DeviceSdk()

    /**
     * Returns a new checker on each call, over the current context.
     */
    fun permissionChecker(): permissions.PermissionChecker = permissions.PermissionChecker(context, deviceSdk())

    /**
     * getSystemService returns null when the service is absent, hence the nullable type. The DHCP,
     * Wi-Fi data and Wi-Fi feature readers take it as it is.
     */
    private fun wifiManager(): android.net.wifi.WifiManager? = context.getSystemService(android.net.wifi.WifiManager::class.java)

    /**
     * Nullable for the same reason. When it is null, getCellInfoProvider builds no cell watcher
     * and passes null on.
     */
    private fun telephonyManager(): android.telephony.TelephonyManager? =
        context.getSystemService(android.telephony.TelephonyManager::class.java)

    /**
     * Returns a new reader on every call, given the BatteryManager service.
     */
    fun batteryInfo(): deviceinfo.BatteryInfo =
        deviceinfo.BatteryInfoReader(context, context.getSystemService(android.os.BatteryManager::class.java), deviceSdk())

    /**
     * The DHCP, Wi-Fi data and Wi-Fi feature readers are each built fresh on every call.
     */
    fun dhcpInfo(): deviceinfo.DhcpData = deviceinfo.DhcpInfoReader(wifiManager(), permissionChecker())

    fun wifiData(): deviceinfo.WifiData = deviceinfo.WifiDataReader(wifiManager(), permissionChecker(), deviceSdk(), telephonyManager())

    fun wifiFeatures(): deviceinfo.WifiFeatures = deviceinfo.WifiFeaturesReader(wifiManager(), context.packageManager)

    /** The network state (the NetworkWatcher); it holds the network callback while listened to. */
    fun networkStateProvider(): app.data.NetworkStateProvider = _networkStateProvider ?: context.getSystemService(
        android.net.ConnectivityManager::class.java
    ).let { connectivityManager ->
        app.data.NetworkStateProvider(
            deviceSdk(), wifiManager()!!, connectivityManager, app.network.NetworkCallbackMonitor(connectivityManager),
            permissionChecker(), app.obfuscation.IpV4Obfuscator(), app.obfuscation.IpV6Obfuscator()
        )
    }.also { _networkStateProvider = it }

    /** The telephony readings; its cell watcher listens from its creation. */
    fun getCellInfoProvider(): app.telephony.CellInfoProvider = _cellInfoProvider ?: telephonyManager().let { telephonyManager ->
        app.telephony.CellInfoProvider(
            telephonyManager, telephonyManager?.let { app.telephony.CellInfoWatcher(it).apply { start() } },
            telephony.ServiceStateReader(telephonyManager, deviceinfo.NrStateRegexMatcher())
        )
    }.also { _cellInfoProvider = it }

    /**
     * Returns a new repository on each call, over the shared cell info provider; the LTE and 5G
     * collectors each make their own.
     */
    fun phoneStateRepository(): phone.PhoneStateRepository = phone.PhoneStateRepository(getCellInfoProvider())

    /**
     * Built from the shared network state provider, so the first call here also builds that
     * provider.
     */
    fun networkGenerationTracker(): network.telephony.NetworkGenerationTracker = _networkGenerationTracker
        ?: network.telephony.NetworkGenerationTracker(networkStateProvider(), this).also { _networkGenerationTracker = it }

    /**
     * Returns a new collector on each call, with a new TelephonyReflector.
     */
    fun lteReflectionCollector(): telephony.lte.LteReflectionCollector =
        telephony.lte.LteReflectionCollector(phoneStateRepository(), telephony.TelephonyReflector(), getCellInfoProvider())

    /**
     * Uses two field extractors, one for NR cell fields and one for NR state fields; the second
     * gets its own NrStateRegexMatcher.
     */
    fun fiveGFieldDataCollector(): data.collection.fiveg.FiveGFieldDataCollector = data.collection.fiveg.FiveGFieldDataCollector(
        listOf(deviceinfo.FiveGFieldExtractor.NrCellFields(), deviceinfo.FiveGFieldExtractor.NrStateFields(deviceinfo.NrStateRegexMatcher())),
        deviceSdk(), phoneStateRepository()
    )

    /**
     * Returns a new ConnectionComparator on each call; sampleSource() takes one when it is first
     * built.
     */
    fun connectionChecker(): task.network.ConnectionChecker = app.connection.ConnectionComparator()

    /**
     * Unlike the other users of telephonyManager(), this one requires the service to be present:
     * the !! throws NullPointerException when it is null.
     */
    fun telephonyManagerProvider(): app.telephony.TelephonyManagerProvider = app.telephony.TelephonyManagerProvider(
        telephonyManager()!!, context.getSystemService(android.telephony.SubscriptionManager::class.java)
    )

    /**
     * Returns a new status reader on each call, over the current context.
     */
    fun systemStatus(): app.system.SystemStatus = app.system.SystemStatus(context)

    /**
     * Shares the network state provider slot, and the trigger registry in turn shares this
     * stabiliser.
     */
    fun networkEventStabiliser(): app.network.NetworkEventStabiliser = _networkEventStabiliser
        ?: app.network.NetworkEventStabiliser(networkStateProvider()).also { _networkEventStabiliser = it }

    /**
     * The probe gets the LocationManager service, which may be null.
     */
    fun probeController(): app.monitor.ProbeController = _probeController ?: app.data.LocationSettingsProbe(
        context, context.getSystemService(android.location.LocationManager::class.java)
    ).also { _probeController = it }

    /** The device-connection sampling. */
    fun sampleSource(): app.monitor.SampleSource = _sampleSource ?: app.connection.DeviceConnectionSampler(
        context.getSystemService(android.net.ConnectivityManager::class.java), networkStateProvider(), wifiManager(), connectionChecker(),
        getCellInfoProvider()
    ).also { _sampleSource = it }

    /**
     * Holds the receiver registry that the trigger registry is built with.
     */
    fun receiverRegistry(): app.monitor.ReceiverRegistry = _receiverRegistry ?: app.data.ReceiverRegistry().also { _receiverRegistry = it }

    /** Makes the handlers of the tasks' start and stop conditions. */
    fun triggerHandlerFactory(): app.trigger2.TriggerHandlerFactory = _triggerHandlerFactory
        ?: app.trigger2.TriggerHandlerFactory(this).also { _triggerHandlerFactory = it }

    /** The trigger registry: starts and stops the stored tasks on their trigger events. */
    fun triggerRegistry(): app.trigger.TriggerRegistry = _triggerRegistry ?: app.trigger.TriggerRegistry(
        context, settingsStore(), jobFactory(), taskScheduler(), receiverRegistry(), networkEventStabiliser()
    ).also { _triggerRegistry = it }

    /** The video test's factory (legacy.TestFactory's video role) and the throughput jobs' test factory. */
    fun videoTestFactory(): TestFactory = TestFactory(
        context, permissionChecker(), telephony.TelephonyReflector(), r8.ConnectionProbe(context),
        task.network.TaskDispatcher(
            telephony.TelephonyHelper(), deviceSdk(), telephony.PhoneStateHelper(), deviceSdk(), permissionChecker(), device.DeviceInfo()
        ),
        upload.UploadProviderFactory(),
        androidx.appcompat.widget.ThroughputTestRunner(connectivity.ConnectionProbe(context), androidx.appcompat.widget.ThroughputTestRunner(download.Downloader(), network.ConnectionDetailsFetcher())),
        connectivity.ConnectionProbe(context), networkStateProvider(), telephonyManager()
    )

    // The measurement jobs: a new runner per call, as a runner's latch is single use. Each reads
    // its config from the settings store.
    fun newThroughputDownloadTask(): throughput.ThroughputDownloadTask = throughput.ThroughputDownloadTask(
        context, videoTestFactory(), t8.DateTimeRepository(), n4.ClassAvailabilityChecker(), y7.ClockProvider(),
        r8.ConnectionProbe(context), r8.NetworkTrafficMonitor(telephonyManager()), sampleSource()
    ).apply { configRepository = settingsStore() }

    /**
     * Wired the same way as the download task: a new runner with a new TestFactory on each call,
     * with its config repository set after construction.
     */
    fun newThroughputUploadTask(): throughput.ThroughputUploadTask = throughput.ThroughputUploadTask(
        context, videoTestFactory(), t8.DateTimeRepository(), n4.ClassAvailabilityChecker(), y7.ClockProvider(),
        r8.ConnectionProbe(context), r8.NetworkTrafficMonitor(telephonyManager()), sampleSource()
    ).apply { configRepository = settingsStore() }

    /**
     * Also takes the location repository from connectionMonitor(), so the first call here builds
     * and starts it.
     */
    fun newThroughputServerResponseTask(): throughput.ThroughputServerResponseTask = throughput.ThroughputServerResponseTask(
        context, videoTestFactory(), t8.DateTimeRepository(), n4.ClassAvailabilityChecker(), y7.ClockProvider(),
        r8.ConnectionProbe(context), r8.NetworkTrafficMonitor(telephonyManager()), connectionMonitor(), sampleSource()
    ).apply { configRepository = settingsStore() }

    /**
     * The API secret is read from the system property when the task is built, so a property set
     * later reaches only tasks made after that.
     */
    fun newVideoTestTask(): throughput.VideoTestTask = throughput.VideoTestTask(
        videoTestFactory(), app.videotest.EmptyMarker(), t8.DateTimeRepository(), metadataStore(), n4.ClassAvailabilityChecker(),
        deviceSdk(), null, n4.ClassAvailabilityChecker(),
        com.raltatia.sdk.common.measurements.videotest.customexoplayer.CustomExoPlayerFactory(),
        com.raltatia.sdk.common.measurements.videotest.customexoplayer.CustomExoPlayerFactory(),
        com.raltatia.sdk.common.measurements.videotest.customexoplayer.CustomExoPlayerFactory(),
        remote.RemoteUrlResponseMapper(), androidx.appcompat.widget.ThroughputTestRunner(download.Downloader(), network.ConnectionDetailsFetcher()),
        app.config.ApiSecret(setting("sdk.api_secret"))
    ).apply { configRepository = settingsStore() }

    /** The SDK's start, called once from Application.onCreate. */
    @JvmStatic
    fun start(context: Context) {
        // reset runs first, so a second start shuts down the old scheduler, closes the old
        // database and lets everything be rebuilt. The application context is kept instead of the
        // passed one whenever it is non-null.
        reset(context.applicationContext ?: context)
        // The start steps, one line each, in order.
        setting("sdk.api_secret")?.let { crashReporter().initSentry(it) }
        // The flag keeps migrate()'s result, and saveDeviceSettings runs right after migrate
        // inside also. reset leaves this flag alone, so only this line updates it.
        legacyDataMigrated = legacyMigration().run { migrate().also { saveDeviceSettings() } }
        // Receives the context exactly as passed in, not the application context given to reset.
        com.raltatia.sdk.framework.TNAT_SDK_Helper.start(context)
        // The back task is started before any download, and the download runs only when the
        // "sdk.config_url" property is set.
        backConfigTask().run { start(); setting("sdk.config_url")?.let { download(download.Downloader(), it) } }
    }

    /** The SDK's end where the process is emulated (Application.onTerminate): its threads end before its database closes. */
    @JvmStatic
    fun stop() = reset(context)

    /**
     * Order matters here. The context is set first, so anything built afterwards uses it. The
     * scheduler is shut down before the database helper is closed, so its threads end before the
     * database does.
     */
    private fun reset(context: Context) {
        this.context = context
        _taskScheduler?.shutdown()
        _databaseHelper?.close()
        _databaseHelper = null
        _databaseModule = null
        _keyValueRepository = null
        _toggle = null
        _probeResults = null
        _crashReporter = null
        _settingsStore = null
        _configJsonMapper = null
        _backConfigTask = null
        _eventStore = null
        _metadataStore = null
        _activeTasksRepository = null
        _taskInfoMapper = null
        _jobResultTaskInfoMapper = null
        _jobFactory = null
        // Nulled only after the shutdown call at the top.
        _taskScheduler = null
        _taskFactory = null
        _taskResultMapper = null
        _resultMappers = null
        _connectionMonitor = null
        // Must run before _cellInfoProvider is nulled, because that slot is reset's only way to
        // reach the updater.
        _cellInfoProvider?.cellInfoUpdater?.stop()
        _networkStateProvider = null
        _cellInfoProvider = null
        _networkGenerationTracker = null
        _networkEventStabiliser = null
        _probeController = null
        _sampleSource = null
        _receiverRegistry = null
        _triggerHandlerFactory = null
        _triggerRegistry = null
    }
}
