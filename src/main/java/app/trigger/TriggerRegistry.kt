package app.trigger

import android.content.Context
import androidx.core.content.ContextCompat
import app.data.SystemStateDataSource
import app.data.ScreenStateTrigger
import app.data.TelephonyCallTrigger
import app.data.WifiOnOffTrigger
import app.data.WifiScanTrigger
import app.monitor.ReceiverRegistry
import app.monitor.SettingsStore
import app.network.NetworkEventStabiliser
import app.network.NetworkEventType
import app.receiver.TriggerReceiver
import app.trigger2.EventTrigger
import com.raltatia.sdk.data.receiver.ReceiverEvent
import tasks.TaskScheduler

/**
 * The trigger registry. Scheduling a task's trigger handlers sets this registry as the listener of
 * their sources and registers each source's broadcast receiver (one per ReceiverEvent) through the
 * ReceiverRegistry. When a source fires, each stored task is checked: a stop condition of that
 * source that holds stops the task; otherwise, when that source is among its start conditions and
 * every start condition holds, the task is handed to the scheduler to run now.
 */
class TriggerRegistry(
    private val context: Context,
    val configRepository: SettingsStore,
    val triggerFactory: app.factory.JobFactory,
    private val taskScheduler: TaskScheduler,
    private val receiverRegistry: ReceiverRegistry,
    private val networkEventStabiliser: NetworkEventStabiliser,
) : TriggerUpdates.TriggerListener {
    val lock = Any()
    private val scheduledSources = LinkedHashSet<EventTrigger>()

    /** Stops listening to every source and unregisters their receivers. */
    fun resetTriggers() {
        synchronized(lock) {
            scheduledSources.forEach { it.listener = null }
            scheduledSources.clear()
            for (event in ReceiverEvent.values()) {
                val receiver = receiverRegistry.createReceiver(event) ?: continue
                context.unregisterReceiver(receiver)
                receiverRegistry.unregister(event)
            }
        }
    }

    /** Schedules the start and stop conditions of every stored task. */
    fun initialiseTriggers() {
        scheduleTriggers(taskScheduler.taskRepository.all.flatMap { it.startCondition + it.stopCondition })
    }

    fun scheduleTriggers(triggers: List<TriggerHandler>) {
        synchronized(lock) {
            for (source in triggers.map { it.triggerDataSource }.distinct()) {
                if (!scheduledSources.add(source)) continue
                source.listener = this
                registerReceiverOf(source)
            }
        }
    }

    private fun registerReceiverOf(source: EventTrigger) {
        when (source) {
            is SystemStateDataSource -> when (source.mode) {
                1 -> registerReceiver(ReceiverEvent.POWER_STATE) { source.onBroadcast(it) }
                2 -> Unit
                else -> registerReceiver(ReceiverEvent.BATTERY_STATE) { source.onBroadcast(it) }
            }
            is TelephonyCallTrigger -> registerReceiver(ReceiverEvent.CALL_STATE) { source.onBroadcast(it) }
            is ScreenStateTrigger -> registerReceiver(ReceiverEvent.SCREEN_STATE) { source.onBroadcast(it) }
            is WifiScanTrigger -> registerReceiver(ReceiverEvent.WIFI_SCAN) { source.onBroadcast(it) }
            is WifiOnOffTrigger -> registerReceiver(ReceiverEvent.RADIO_STATE) {
                networkEventStabiliser.stabilise(NetworkEventType.WIFI_ON_OFF_STATE_UPDATED)
            }
        }
    }

    private fun registerReceiver(event: ReceiverEvent, onBroadcast: (android.content.Intent) -> Unit) {
        if (receiverRegistry.createReceiver(event) != null) return
        val receiver = TriggerReceiver(event, onBroadcast)
        ContextCompat.registerReceiver(context, receiver, receiver.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverRegistry.register(event, receiver)
    }

    override fun onTriggered(trigger: EventTrigger) {
        for (task in taskScheduler.taskRepository.all) {
            val stopConditions = task.stopCondition.filter { it.triggerDataSource === trigger }
            if (stopConditions.any { it.shouldTrigger(task) }) {
                taskScheduler.dispatcher.handleTask(task)
                continue
            }
            val startConditions = task.startCondition
            if (startConditions.any { it.triggerDataSource === trigger } && startConditions.all { it.shouldTrigger(task) }) {
                taskScheduler.scheduleTask(task, isRescheduled = false, triggerType = trigger.triggerType)
            }
        }
    }
}
