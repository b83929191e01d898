/*
 * Base for location event triggers that hold a ConnectionMonitor and decide, task by task, whether
 * they match.
 */
package app.data

import app.monitor.ConnectionMonitor
import app.trigger2.EventTrigger
import tasks.Task

abstract class LocationTrigger(protected val locationRepository: ConnectionMonitor) : EventTrigger() {

    abstract fun matchesTask(task: Task) : Boolean
}
