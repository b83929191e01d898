/*
 * A single open class whose constructors each choose a kind number and fill four untyped slots,
 * and whose methods each assume one kind's slot layout by casting those slots back. Kind 3 builds
 * a chain of variable scopes for a script evaluator, and kind 1 keeps a dependency graph and a
 * list pool for topological sorting. Kind 14 wraps a module registry and logger for eager instance
 * creation, and kind 9 sums task data usage over a window of days. Kind 8 converts video config to
 * and from JSON, kind 4 stops location updates, and kinds 11 to 13 hold views. Calling a method on
 * a holder of another kind casts slots to types they may not have, so each method must be paired
 * with the constructor that builds its layout.
 */
package app.errors

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.ThroughputTestRunner
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import androidx.fragment.app.ServerResponseTest
import app.config.VideoConfig
import app.config.VideoConfigItem
import app.mapper.ConfigMapper
import org.json.JSONException
import org.json.JSONObject
import codec.Base64Helper
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import com.google.android.gms.location.FusedLocationProviderClient
import com.raltatia.sdk.domain.AppStatusMode
import tasks.DataUsageLimits
import device.DeviceSdk as DeviceApi
import factories.InstanceFactory
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import limits.SdkDataUsageLimitsMapper
import logging.DefaultLogger
import logger.LogLevel
import logger.Logger
import meteor.test.and.grade.internet.connection.speed.R
import module.Module
import params.ParametersHolder
import koin.registry.DefinitionRegistry
import app.crash.CrashReporter
import app.monitor.SettingsStore as ConfigRepository
import app.monitor.ProbeResults
import scope.Scope
import script.ControlSignal
import script.Value
import script.ValueList
import stacktrace.StackTraceFilter
import app.model.TaskDataUsage
import storage.Storage
import sync.SyncManager
import task.network.LocationRequestState
import task.network.LocationUpdateCallback
import task.network.UpdateCallback
import tasks.Task
import deviceinfo.NrStateRegexMatcher
import telephony.ServiceStateReader
import time.DateTimeRepository
import tracking.Tracker

/**
 * Holds four values whose meaning depends on [kind], the variant chosen by the constructor.
 */
open class ObjectHolder : UpdateCallback {
    /**
     * Selects the slot layout. Each constructor sets it, and the root getter is the only member
     * that reads it back.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Per kind, this is the list pool for kind 1, the parent scope for kind 3, the task results
     * source for kind 9 and the definition registry for kind 14. Kind 7 leaves it null.
     */
    @JvmField
    var first: Any? = null

    /**
     * Per kind, this is the dependency graph keyed by node for kind 1, the evaluator for kind 3,
     * the UTF-8 charset for kind 7 and the location request state for kind 4.
     */
    @JvmField
    var second: Any? = null

    /**
     * Per kind, this is the local variables for kind 3, the settings store for kind 9, the logger
     * for kind 14 and the adaptive config mapper for kind 8.
     */
    @JvmField
    var third: Any? = null

    /**
     * Per kind, this is the names that declare and assign never change for kind 3, the set of
     * passed modules for kind 14, the next callback to stop for kind 4 and the cause's holder for
     * kind 5.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * For kind 7, first stays null and the charset is looked up once, here.
     */
    constructor(encoder: Base64Helper, cryptor: ServerResponseTest) {
        kind = 7
        third = encoder
        fourth = cryptor
        second = Charset.forName("UTF-8")
    }

    /**
     * Kind 4 backs stop. A null next ends the stop chain at this holder.
     */
    constructor(client: FusedLocationProviderClient?, request: LocationRequestState?, callback: LocationUpdateCallback?, next: UpdateCallback?) {
        kind = 4
        first = client
        second = request
        third = callback
        fourth = next
    }

    /**
     * Kind 8 backs both JSON conversions. The reporter only receives JSON errors raised in
     * videoConfigToJson.
     */
    constructor(videoConfigItemMapper: ConfigMapper, innerTubeConfigMapper: ConfigMapper, adaptiveConfigMapper: ConfigMapper, crashReporter: CrashReporter) {
        kind = 8
        first = videoConfigItemMapper
        second = innerTubeConfigMapper
        third = adaptiveConfigMapper
        fourth = crashReporter
    }

    /**
     * For kind 15, the provider runs once, here. Its result is kept in fourth, or an empty
     * ParametersHolder when the provider or its result is null.
     */
    constructor(koin: ObjectHolder, scope: Scope, parametersProvider: (() -> ParametersHolder?)? = null) {
        kind = 15
        first = koin
        second = scope
        third = parametersProvider
        fourth = parametersProvider?.invoke() ?: ParametersHolder()
    }

    /**
     * Kind 6 backs isEnabled through the settings store in first.
     */
    constructor(configRepository: ConfigRepository, nrStateRegexMatcher: NrStateRegexMatcher, deviceApi: DeviceApi, serviceStateReader: ServiceStateReader?) {
        kind = 6
        first = configRepository
        second = nrStateRegexMatcher
        third = deviceApi
        fourth = serviceStateReader
    }

    /**
     * Kind 9 backs getDataUsage, getTaskStats and getDataUsageLimits.
     */
    constructor(taskStatsRepository: ProbeResults, dateTimeRepository: DateTimeRepository, configRepository: ConfigRepository, sdkDataUsageLimitsMapper: SdkDataUsageLimitsMapper) {
        kind = 9
        first = taskStatsRepository
        second = dateTimeRepository
        third = configRepository
        fourth = sdkDataUsageLimitsMapper
    }

    /**
     * A new kind-3 scope starts with empty local and fixed-name maps. A null parent marks the
     * outermost scope, where lookup throws for unknown names.
     */
    constructor(parent: ObjectHolder?, evaluator: ThroughputTestRunner?) {
        kind = 3
        third = HashMap<String, Value>()
        fourth = HashMap<String, Value>()
        first = parent
        second = evaluator
    }

    /**
     * Kinds 1, 2 and 14 get their own layouts. Every other number, kind 0 included, gets three
     * pools and a 32-entry PooledItem array.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 14) {
                    first = ObjectPool<Any>(256, 0)
                    second = ObjectPool<Any>(256, 0)
                    third = ObjectPool<Any>(256, 0)
                    fourth = arrayOfNulls<PooledItem>(32)
                } else {
                    // Kind 14 backs loadModules and createEagerInstances. Fourth collects every
                    // module passed to loadModules.
                    first = DefinitionRegistry(this)
                    second = DateTimeRepository(this)
                    third = DefaultLogger()
                    fourth = HashSet<Module>()
                }
            } else {
                first = ArrayMap<Any, Any>()
                second = SparseArray<Any>()
                third = LongSparseArray<Any>()
                fourth = ArrayMap<Any, Any>()
            }
        } else {
            // Kind 1 backs addNode, sortDependencies, acquireList and releaseList. The graph maps
            // each node to its list of dependencies, or to null.
            first = ObjectPool<Any>(10, 1)
            second = SimpleArrayMap<Any?, Any?>()
            third = ArrayList<Any>()
            fourth = HashSet<Any>()
        }
    }

    /**
     * Kind 10 puts the context in third rather than filling the slots in argument order.
     */
    constructor(context: Context?, syncManager: SyncManager?, storage: Storage?, tracker: Tracker?) {
        kind = 10
        third = context
        first = syncManager
        second = storage
        fourth = tracker
    }

    /**
     * Kind 5 records a throwable as its message, class name and filtered stack, then recurses on
     * the cause. Fourth therefore holds a chain of holders that ends in null.
     */
    constructor(error: Throwable, stackTraceFilter: StackTraceFilter) {
        kind = 5
        first = error.localizedMessage
        second = error.javaClass.name
        third = stackTraceFilter.filter(error.stackTrace)
        val cause: Throwable? = error.cause
        fourth = if (cause != null) ObjectHolder(cause, stackTraceFilter) else null
    }

    /**
     * Kinds 11 and 12 differ only in the fourth view's type, and Kotlin picks between them by the
     * static type of the fourth argument.
     */
    constructor(root: CardView?, button: Button?, message: TextView?, label: TextView?) {
        kind = 11
        first = root
        second = button
        third = message
        fourth = label
    }

    /**
     * bind builds this kind, passing the root card as both first and fourth.
     */
    constructor(root: CardView?, button: Button?, message: TextView?, card: CardView?) {
        kind = 12
        first = root
        second = button
        third = message
        fourth = card
    }

    /**
     * Kind 13 holds a card with an icon, a clear button and a text input.
     */
    constructor(root: CardView?, icon: AppCompatImageView?, clearButton: AppCompatImageButton?, input: AppCompatAutoCompleteTextView?) {
        kind = 13
        first = root
        second = icon
        third = clearButton
        fourth = input
    }

    /**
     * Kind 9. Uses the given stats or loads them, drops flagged entries when asked, keeps status-0
     * entries from the window start on, sums the chosen direction and divides by 1000. Example:
     * days 1 and one entry today with foreground 1,500 and background 700 under ALL gives 2,200,
     * then 2.
     */
    fun getDataUsage(
        taskStats: List<TaskDataUsage>? = null,
        days: Long,
        appStatusMode: AppStatusMode,
        filter: Task? = null,
        excludeFlagged: Boolean = false
    ): Long {
        val allStats = getTaskStats(taskStats, filter)
        val startTime = getStartTime(days)
        val included = ArrayList<TaskDataUsage>()
        for (usage in allStats) {
            if (!(excludeFlagged && usage.flagged)) {
                included.add(usage)
            }
        }
        val recent = ArrayList<TaskDataUsage>()
        for (usage in included) {
            // The bound is inclusive, so an entry stamped exactly at local midnight of the first
            // day is kept.
            if (usage.status == 0 && usage.timeInMillis >= startTime) {
                recent.add(usage)
            }
        }
        var total = 0L
        for (usage in recent) {
            total += getUsage(appStatusMode, usage)
        }
        // Integer division truncates the total, not each entry, so a sum of 999 returns 0.
        return total / 1000L
    }

    /**
     * Kind 14. Every module goes into the set in fourth, even those already loaded, which are only
     * logged as errors through the logger of the registry's koin holder. Eager creation runs after
     * all modules are processed.
     */
    fun loadModules(modules: List<Module>, createEager: Boolean = false) {
        (fourth as HashSet<Module>).addAll(modules)
        val registry = first as DefinitionRegistry
        for (module in modules) {
            if (!module.isLoaded) {
                registry.loadModule(module)
                continue
            }
            val logger = (registry.koin as ObjectHolder).third as Logger
            val message = "module '$module' already loaded!"
            logger.log(LogLevel.ERROR, message)
        }
        if (createEager) {
            createEagerInstances()
        }
    }

    /**
     * Kind 1. A node already present keeps its dependency list, and a new one starts with null,
     * which sortDependencies treats as having no dependencies.
     */
    fun addNode(node: Any?) {
        val graph = second as SimpleArrayMap<Any?, Any?>
        if (graph.indexOfKey(node) < 0) {
            graph.put(node, null)
        }
    }

    /** Start of the current day, moved back by (days - 1) days. */
    fun getStartTime(days: Long): Long {
        // Uses the default time zone: clear() zeroes the time fields, leaving only today's year,
        // month and day. Example: days 7 gives midnight six days ago, so today plus six earlier
        // days, while days 0 gives tomorrow's midnight, which excludes every past entry.
        val currentTimeMillis = System.currentTimeMillis()
        val calendar = GregorianCalendar()
        calendar.time = Date(currentTimeMillis)
        val startOfDay = GregorianCalendar()
        startOfDay.clear()
        startOfDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        startOfDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        startOfDay.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
        return startOfDay.timeInMillis - (days - 1L) * 86400000L
    }

    /**
     * Kind 14. Does nothing unless the registry's root scope is marked root. Otherwise it keeps
     * the root scope's factories flagged createdAtStart and creates each in the registry's
     * iteration order.
     */
    fun createEagerInstances() {
        val rootScope = (first as DefinitionRegistry).getRootScope()
        if (rootScope.scopeDefinition.isRoot) {
            val instanceRegistry = rootScope.instanceRegistry
            val factories = ArrayList<InstanceFactory<*>>()
            for (instance in instanceRegistry.instances.values) {
                if (instance is InstanceFactory) {
                    factories.add(instance)
                }
            }
            val eagerFactories = ArrayList<InstanceFactory<*>>()
            for (factory in factories) {
                if (factory.beanDefinition.options.createdAtStart) {
                    eagerFactories.add(factory)
                }
            }
            for (factory in eagerFactories) {
                // Each eager factory gets a fresh kind-15 holder with no parameter provider, hence
                // empty parameters; get keeps the instance it makes.
                factory.get(ObjectHolder(instanceRegistry.koin, instanceRegistry.scope))
            }
        }
    }

    /** Depth-first ordering of the dependency graph; each node is added after its dependencies. */
    fun sortDependencies(node: Any?, sorted: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // Already-sorted nodes are skipped, so shared dependencies appear once. Example: if A
        // depends on B and C, and B on C, sorted becomes C, B, A. If B also depended on A,
        // reaching A while it is still in visiting throws.
        if (sorted.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        val dependencies = (second as SimpleArrayMap<Any?, Any?>).get(node) as ArrayList<Any?>?
        if (dependencies != null) {
            val size = dependencies.size
            for (i in 0 until size) {
                sortDependencies(dependencies[i], sorted, visiting)
            }
        }
        // Leaving visiting before joining sorted means later branches that reach this node hit the
        // sorted check, not the cycle check.
        visiting.remove(node)
        sorted.add(node)
    }

    fun getUsage(appStatusMode: AppStatusMode, usage: TaskDataUsage): Long {
        return when (appStatusMode) {
            AppStatusMode.BACKGROUND -> usage.backgroundDataUsage
            AppStatusMode.FOREGROUND -> usage.foregroundDataUsage
            AppStatusMode.ALL -> usage.foregroundDataUsage + usage.backgroundDataUsage
        }
    }

    /**
     * An explicit list wins even when empty. Only null falls back to the results source, narrowed
     * to one task when a filter is given.
     */
    fun getTaskStats(taskStats: List<TaskDataUsage>?, filter: Task?): List<TaskDataUsage> {
        var stats = taskStats
        if (stats == null) {
            stats = if (filter != null) {
                (first as ProbeResults).getResultsFor(filter)
            } else {
                (first as ProbeResults).getAllResults()
            }
        }
        return stats
    }

    /**
     * Kind 1. Reuses a pooled list when one is available and otherwise allocates. releaseList
     * clears lists before pooling, so reused lists start empty.
     */
    fun acquireList(): ArrayList<Any?> {
        return (first as ObjectPool<*>).acquire() as ArrayList<Any?>? ?: ArrayList()
    }

    /**
     * Casts first for every kind, so a holder whose first is not a CardView makes this throw.
     */
    val root: CardView
        get() {
            return when (kind) {
                11 -> first as CardView
                else -> first as CardView
            }
        }

    // Kind 12: the map screen's no-permission card.
    val noPermissionButton get() = second as Button
    val noPermissionMessage get() = third as TextView

    /**
     * Kind 9, whose settings store sits in third.
     */
    fun getDataUsageLimits(): DataUsageLimits {
        return (third as ConfigRepository).getMeasurementConfig().dataUsageLimits
    }

    /**
     * Kind 6. Reads the flag from the settings store on each call, so config changes show up
     * without rebuilding the holder.
     */
    fun isEnabled(): Boolean {
        return (first as ConfigRepository).getMeasurementConfig().features.enabled
    }

    /** Kind 8: the video block of the config, each part written by its own mapper. */
    fun videoConfigToJson(config: VideoConfig): JSONObject = try {
        JSONObject().apply {
            put("tests", (first as ConfigMapper).toJsonArray(config.tests))
            put("inner_tube", (second as ConfigMapper).innerTubeConfigToJson(config.innerTubeConfig))
            put("adaptive", (third as ConfigMapper).adaptiveConfigToJson(config.adaptiveConfig))
            // The video test's own settings (times in ms).
            put("test_length", config.testLength).put("load_timeout", config.loadTimeout).put("buffer_timeout", config.bufferTimeout)
            put("global_timeout", config.globalTimeout).put("seeking_timeout", config.seekingTimeout)
            put("video_info_request_timeout", config.videoInfoRequestTimeout).put("report_interval", config.reportInterval)
            put("quality_setting", config.qualitySetting).put("player_options", config.playerOptions)
            put("track_options", config.trackOptions).put("extra_options", config.extraOptions)
            put("min_buffer_ms", config.minBufferMs).put("max_buffer_ms", config.maxBufferMs)
            put("buffer_for_playback_ms", config.bufferForPlaybackMs).put("buffer_for_playback_after_rebuffer_ms", config.bufferForPlaybackAfterRebufferMs)
            put("url_resolution_mode", config.urlResolutionMode).put("remote_resolver_url", config.remoteResolverUrl)
            put("remote_url_config", config.remoteUrlConfig).put("resource_params", config.resourceParams)
            put("resource_headers", config.resourceHeaders).put("resource_options", config.resourceOptions)
        }
    } catch (e: JSONException) {
        (fourth as CrashReporter).reportException(e)
        JSONObject()
    }

    /** Kind 8: each part missing from the input keeps the fallback's. */
    @Suppress("UNCHECKED_CAST")
    fun toVideoConfig(input: JSONObject?, fallback: VideoConfig): VideoConfig = if (input == null) fallback else fallback.copy(
        tests = input.optJSONArray("tests")?.let { (first as ConfigMapper).jsonArrayToList(it) as List<VideoConfigItem> } ?: fallback.tests,
        innerTubeConfig = (second as ConfigMapper).toInnerTubeConfig(input.optJSONObject("inner_tube"), fallback.innerTubeConfig),
        adaptiveConfig = (third as ConfigMapper).toAdaptiveConfig(input.optJSONObject("adaptive"), fallback.adaptiveConfig),
        testLength = input.optLong("test_length", fallback.testLength),
        loadTimeout = input.optLong("load_timeout", fallback.loadTimeout),
        bufferTimeout = input.optLong("buffer_timeout", fallback.bufferTimeout),
        globalTimeout = input.optLong("global_timeout", fallback.globalTimeout),
        seekingTimeout = input.optLong("seeking_timeout", fallback.seekingTimeout),
        videoInfoRequestTimeout = input.optLong("video_info_request_timeout", fallback.videoInfoRequestTimeout),
        reportInterval = input.optLong("report_interval", fallback.reportInterval),
        qualitySetting = input.optString("quality_setting", fallback.qualitySetting),
        playerOptions = input.optString("player_options", fallback.playerOptions),
        trackOptions = input.optString("track_options", fallback.trackOptions),
        extraOptions = input.optString("extra_options", fallback.extraOptions),
        minBufferMs = input.optInt("min_buffer_ms", fallback.minBufferMs),
        maxBufferMs = input.optInt("max_buffer_ms", fallback.maxBufferMs),
        bufferForPlaybackMs = input.optInt("buffer_for_playback_ms", fallback.bufferForPlaybackMs),
        bufferForPlaybackAfterRebufferMs = input.optInt("buffer_for_playback_after_rebuffer_ms", fallback.bufferForPlaybackAfterRebufferMs),
        urlResolutionMode = input.optString("url_resolution_mode", fallback.urlResolutionMode),
        remoteResolverUrl = input.optString("remote_resolver_url", fallback.remoteResolverUrl),
        remoteUrlConfig = if (input.has("remote_url_config")) input.getString("remote_url_config") else fallback.remoteUrlConfig,
        resourceParams = input.optString("resource_params", fallback.resourceParams),
        resourceHeaders = input.optString("resource_headers", fallback.resourceHeaders),
        resourceOptions = input.optString("resource_options", fallback.resourceOptions)
    )

    /**
     * Clears before pooling so the next acquireList caller sees no old entries. The caller must
     * stop using the list once it is released.
     */
    fun releaseList(list: ArrayList<Any?>) {
        list.clear()
        (first as ObjectPool<Any?>).release(list)
    }

    /**
     * The child shares the evaluator and sees this scope's names through lookup, while its own
     * declarations shadow them.
     */
    fun createChild(): ObjectHolder {
        return ObjectHolder(this, second as ThroughputTestRunner?)
    }

    fun evaluate(value: Value): Value {
        return (second as ThroughputTestRunner).evaluate(this, value)
    }

    /** Evaluates the entries in order and stops at the first control signal. */
    fun evaluateAll(statements: ValueList): Value {
        // An empty list yields UNDEFINED. Otherwise the result is the last one evaluated, or the
        // first ControlSignal, so callers can act on it.
        var result: Value = Value.UNDEFINED
        val iterator = statements.indexIterator()
        while (iterator.hasNext()) {
            val index: Int = iterator.next()
            result = (second as ThroughputTestRunner).evaluate(this, statements.valueAt(index))
            if (result is ControlSignal) {
                break
            }
        }
        return result
    }

    /**
     * Searches this scope, then each parent in turn, and the outermost scope throws, for example
     * "x is not defined". Names present only in fourth are not found.
     */
    fun lookup(name: String): Value {
        if ((third as Map<*, *>).containsKey(name)) {
            return (third as Map<*, *>)[name] as Value
        }
        val parent = first as ObjectHolder?
            ?: throw IllegalArgumentException(String.format("%s is not defined", name))
        return parent.lookup(name)
    }

    /**
     * Acts on this scope only, so a name held by a parent is shadowed, not changed. Names in
     * fourth are left alone without error, and a null value removes the local entry instead of
     * storing null.
     */
    fun declare(name: String, value: Value?) {
        if ((fourth as Map<*, *>).containsKey(name)) {
            return
        }
        if (value == null) {
            (third as MutableMap<String, Value>).remove(name)
            return
        }
        (third as MutableMap<String, Value>).put(name, value)
    }

    /**
     * A name missing here but defined in an ancestor is assigned there, since the parent's own
     * assign repeats this search. Otherwise it is set here under declare's fourth-map and null
     * rules. Example: with x only in the root, assigning x in a grandchild updates the root.
     */
    fun assign(name: String, value: Value?) {
        if (!(third as Map<*, *>).containsKey(name)) {
            val parent = first as ObjectHolder?
            if (parent != null && parent.isDefined(name)) {
                (first as ObjectHolder).assign(name, value)
                return
            }
        }
        if ((fourth as Map<*, *>).containsKey(name)) {
            return
        }
        if (value == null) {
            (third as MutableMap<String, Value>).remove(name)
            return
        }
        (third as MutableMap<String, Value>).put(name, value)
    }

    /**
     * Checks the local maps in third up the parent chain, and never consults fourth.
     */
    fun isDefined(name: String): Boolean {
        if ((third as Map<*, *>).containsKey(name)) {
            return true
        }
        val parent = first as ObjectHolder?
        if (parent != null) {
            return parent.isDefined(name)
        }
        return false
    }

    /**
     * Kind 4. Marks the request inactive, removes the callback from the client, then stops the
     * next callback, so a chain of holders stops front to back.
     */
    override fun stop() {
        val client = first as FusedLocationProviderClient
        val request = second as LocationRequestState
        val callback = third as LocationUpdateCallback
        val next = fourth as UpdateCallback?
        request.active = false
        client.removeLocationUpdates(callback)
        next?.stop()
    }

    companion object {
        @JvmStatic
        fun bind(view: View): ObjectHolder {
            var id = R.id.btSettingsPermissionMapFragment
            val button = ViewBindings.findChildViewById<View>(view, R.id.btSettingsPermissionMapFragment) as Button?
            if (button != null) {
                id = R.id.messageNoPermission
                val message = ViewBindings.findChildViewById<View>(view, R.id.messageNoPermission) as TextView?
                if (message != null) {
                    val root = view as CardView
                    return ObjectHolder(root, button, message, root)
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
