package app.trigger2

import app.trigger.TriggerUpdates

/**
 * A source of trigger events: it names its trigger type and the events it can raise, and tells its
 * listener each time its condition changes. Sources that hold platform callbacks register them
 * while a listener is set.
 */
abstract class EventTrigger {
    abstract val triggerType: TriggerType
    abstract val states: List<TriggerEvent>

    open var listener: TriggerUpdates.TriggerListener? = null

    fun notifyTriggered() {
        listener?.onTriggered(this)
    }
}
