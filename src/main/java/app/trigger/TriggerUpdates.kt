package app.trigger

import app.trigger2.EventTrigger

/**
 * Receives the events of trigger sources (the trigger registry listens to every scheduled source).
 */
interface TriggerUpdates {
    fun interface TriggerListener {
        fun onTriggered(trigger: EventTrigger)
    }
}
