/*
 * Subclasses decide for each task whether it triggers and build the resulting trigger event.
 */
package app.trigger

import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import tasks.Task

abstract class TriggerHandler(val triggerDataSource: EventTrigger) {
    abstract fun shouldTrigger(task: Task): Boolean

    abstract fun createTriggerResult(): TriggerEvent
}
