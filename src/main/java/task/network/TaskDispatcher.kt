/*
 * Removes, resets and dispatches tasks across a short, a long and a long-running TaskPipeline,
 * backed by a TestRepository and a ConnectionDetailsFetcher. The same fields can instead hold
 * telephony helpers for createMonitor, or a location client, request and callback for request.
 * handleTask cancels a task in the short and long pipelines and stops traffic tracking. It then
 * lets dispatchFinishedTask cancel the long-running pipeline and deletes the task from the
 * repository last. replaceTask is the reverse path: it stores a ready copy and enqueues it again.
 * Each method casts the fields to the types its role needs, so it must be called on an instance
 * from the matching constructor.
 */
package task.network

import android.os.Bundle
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelStore
import com.google.android.gms.location.FusedLocationProviderClient
import completion.CompletionSource
import device.DeviceInfo
import device.DeviceSdk
import execution.ExecutionChecker
import location.LocationRequester
import locationclient.ClientListener
import r8.NetworkTrafficMonitor
import monitor.TelephonyTrafficMonitor
import permissions.PermissionChecker
import qualifier.Qualifier
import app.monitor.TestRepository
import tasks.Task
import tasks.TaskPipeline
import tasks.TaskStatus
import telephony.PhoneStateHelper
import telephony.TelephonyHelper
import traffic.ConnectionDetailsFetcher
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

// The fields are shared by several unrelated roles; each constructor fills them for its own role.
open class TaskDispatcher : LocationRequester {
    @JvmField
    var shortPipeline: Any? = null

    @JvmField
    var longPipeline: Any? = null

    @JvmField
    var longRunningPipeline: Any? = null

    @JvmField
    var executionChecker: Any? = null

    @JvmField
    var taskRepository: Any? = null

    @JvmField
    var networkTrafficRepository: Any? = null

    constructor(
        client: FusedLocationProviderClient?,
        request: LocationUpdateRequest?,
        listener: LocationUpdateListener?,
        callback: LocationUpdateCallback?,
        clientListener: ClientListener?,
        apiListener: com.google.android.gms.common.api.internal.ListenerHolder?,
    ) {
        // Location role: request() reads the client, request and callback back from these three
        // fields.
        shortPipeline = client
        longPipeline = request
        longRunningPipeline = listener
        executionChecker = callback
        taskRepository = clientListener
        networkTrafficRepository = apiListener
    }

    constructor(
        clazz: KClass<*>,
        qualifier: Qualifier?,
        parameters: (() -> Any?)?,
        initialState: Bundle?,
        viewModelStore: ViewModelStore,
        savedStateOwner: androidx.savedstate.SavedStateRegistryOwner?,
    ) {
        shortPipeline = clazz
        longPipeline = qualifier
        longRunningPipeline = parameters
        executionChecker = initialState
        taskRepository = viewModelStore
        networkTrafficRepository = savedStateOwner
    }

    constructor(
        shortPipeline: TaskPipeline,
        longPipeline: TaskPipeline,
        longRunningPipeline: TaskPipeline,
        executionChecker: ExecutionChecker,
        taskRepository: TestRepository,
        networkTrafficRepository: ConnectionDetailsFetcher,
    ) {
        // Task role: this is the only constructor whose arguments match the field names.
        this.shortPipeline = shortPipeline
        this.longPipeline = longPipeline
        this.longRunningPipeline = longRunningPipeline
        this.executionChecker = executionChecker
        this.taskRepository = taskRepository
        this.networkTrafficRepository = networkTrafficRepository
    }

    constructor(
        telephonyHelper: TelephonyHelper?,
        deviceSdk: DeviceSdk?,
        phoneStateHelper: PhoneStateHelper?,
        deviceApi: DeviceSdk?,
        permissionChecker: PermissionChecker?,
        deviceInfo: DeviceInfo?,
    ) {
        // createMonitor reads these back in the same crossed mapping, with deviceSdk in
        // networkTrafficRepository and deviceApi in longRunningPipeline, so both sides must change
        // together.
        shortPipeline = telephonyHelper
        networkTrafficRepository = deviceSdk
        longPipeline = phoneStateHelper
        longRunningPipeline = deviceApi
        executionChecker = permissionChecker
        taskRepository = deviceInfo
    }

    constructor(
        firstCard: CardView?,
        firstButton: Button?,
        firstText: TextView?,
        secondCard: CardView?,
        secondText: TextView?,
        secondButton: Button?,
    ) {
        shortPipeline = firstCard
        longPipeline = firstButton
        longRunningPipeline = firstText
        executionChecker = secondCard
        taskRepository = secondText
        networkTrafficRepository = secondButton
    }

    fun handleTask(task: Task) {
        (shortPipeline as TaskPipeline).cancel(task)
        (longPipeline as TaskPipeline).cancel(task)
        stopNetworkMonitor(task)
        // Must run before the repository delete so the count still includes this task: with it as
        // the only long-running task stored, the count is 1 and the long-running pipeline cancels
        // it.
        dispatchFinishedTask(task)
        (taskRepository as TestRepository).delete(task)
    }

    fun replaceTask(task: Task): Task {
        // The result has isRunning false and status READY; that same copy is stored, enqueued on
        // both pipelines and returned.
        val resetTask = task.copy(isRunning = false)
        val replacedTask = resetTask.copy(
            status = TaskStatus.READY
        )
        (taskRepository as TestRepository).update(replacedTask)
        (shortPipeline as TaskPipeline).enqueue(replacedTask)
        (longPipeline as TaskPipeline).enqueue(replacedTask)
        return replacedTask
    }

    fun stopNetworkMonitor(task: Task) {
        // Stops the fetcher at once, unlike finishNetworkTask, which only raises its stopRequested
        // flag; tasks without traffic tracking are ignored.
        if (task.tracksTraffic) {
            (networkTrafficRepository as ConnectionDetailsFetcher).stop()
        }
    }

    fun finishNetworkTask(task: Task) {
        if (task.tracksTraffic) {
            ((networkTrafficRepository as ConnectionDetailsFetcher).stopRequested as AtomicBoolean).set(true)
        }
    }

    fun dispatchLongRunning(task: Task) {
        if (task.schedule.isLongRunning()) {

            val runningInteractiveCount = (taskRepository as TestRepository).all.count {
                it.schedule.isLongRunning()
            }

            // A long-running task is executed only when none is stored: if one long-running task
            // is already in the repository, the count is 1 and nothing runs.
            if (runningInteractiveCount == 0) {
                (longRunningPipeline as TaskPipeline).execute(task)
            }
        }
    }

    fun dispatchFinishedTask(task: Task) {
        if (task.schedule.isLongRunning()) {
            val runningInteractiveCount = (taskRepository as TestRepository).all.count {
                it.schedule.isLongRunning()
            }

            // Cancels only when exactly one long-running task is stored; with two stored the count
            // is 2 and nothing is cancelled.
            if (runningInteractiveCount == 1) {
                (longRunningPipeline as TaskPipeline).cancel(task)
            }
        }
    }

    fun createMonitor(telephonyManager: TelephonyManager, flag: Boolean, tag: String): NetworkTrafficMonitor {
        // A new monitor is built on every call from the telephony-role fields.
        return TelephonyTrafficMonitor(
            telephonyManager,
            flag,
            tag,
            shortPipeline as TelephonyHelper,
            networkTrafficRepository as DeviceSdk,
            longPipeline as PhoneStateHelper,
            longRunningPipeline as DeviceSdk,
            executionChecker as PermissionChecker,
            taskRepository as DeviceInfo,
        )
    }

    /**
     * Valid only on an instance built with the location constructor. The stored request and
     * callback are registered with the stored client, then completion is completed.
     */
    override fun request(client: Any?, completion: Any?) {
        // The wrapper supplies both the LocationRequest and its Looper.
        val request = longPipeline as LocationUpdateRequest
        (shortPipeline as FusedLocationProviderClient)
            .requestLocationUpdates(request.request, executionChecker as LocationUpdateCallback, request.looper)
        // Runs right after the call returns: the Task from requestLocationUpdates is not awaited,
        // and a null completion is skipped.
        @Suppress("UNCHECKED_CAST")
        (completion as CompletionSource<Void?>?)?.setResult(null)
    }
}
