package app.trigger2

import app.trigger.TriggerHandler
import tasks.Task

/**
 * Triggers on whether the app is in the foreground, in the background or in an app lifecycle,
 * or on a connection change.
 */
class AppStateTrigger : TriggerHandler {
    private val type: Int
    private val dataSource: Any
    private val triggerType: TriggerEvent

    constructor(dataSource: AppStateDataSource, type: Int) : super(dataSource) {
        this.type = type
        this.dataSource = dataSource
        // Types 0, 1 and 2 select the matching event. Any other value reports APP_BACKGROUND, but
        // shouldTrigger then always returns true through its else branch.
        triggerType = when (type) {
            0 -> TriggerEvent.APP_BACKGROUND
            1 -> TriggerEvent.APP_FOREGROUND
            2 -> TriggerEvent.APP_LIFECYCLE
            else -> TriggerEvent.APP_BACKGROUND
        }
    }

    constructor(connectionChangedTriggerType: ConnectionChangedTriggerType, dataSource: ConnectionChangedTrigger) : super(
        dataSource
    ) {
        // Type 3 marks a connection-change trigger. Its dataSource is a ConnectionChangedTrigger, so
        // shouldTrigger must never reach the AppStateDataSource casts for it.
        this.type = 3
        this.dataSource = dataSource
        triggerType = connectionChangedTriggerType.triggerType
    }

    override fun createTriggerResult(): TriggerEvent {
        return when (type) {
            2 -> triggerType
            1 -> triggerType
            0 -> triggerType
            else -> triggerType
        }
    }

    override fun shouldTrigger(task: Task): Boolean {
        return when (type) {
            2 ->
                (dataSource as AppStateDataSource).snapshot.let {
                    // Lifecycle fires when either the app is restricted or the device is dozing.
                    return it.isRestricted || it.isDozing
                }
            1 -> (dataSource as AppStateDataSource).snapshot.isActive
            0 -> !(dataSource as AppStateDataSource).snapshot.isActive
            else -> true
        }
    }
}
