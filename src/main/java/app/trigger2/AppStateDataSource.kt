/*
 * Counts started activities to tell foreground from background and reports each time the count
 * moves to or from zero; snapshot adds background restriction and doze, read fresh on every
 * access. Lifecycle callbacks are registered only while a listener is set.
 */
package app.trigger2

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import app.trigger.TriggerUpdates

/**
 * Whether the app is in the foreground (an activity is started), restricted in the background or
 * on a dozing device. Activity starts and stops are followed while a listener is set, and a move
 * between foreground and background is reported.
 */
class AppStateDataSource(
    private val application: Application,
    private val activityManager: ActivityManager,
    private val powerManager: PowerManager,
) : EventTrigger(), Application.ActivityLifecycleCallbacks {
    class Snapshot(val isActive: Boolean, val isRestricted: Boolean, val isDozing: Boolean)

    override val triggerType = TriggerType.APP_STATE_TRIGGER
    override val states = listOf(TriggerEvent.APP_BACKGROUND, TriggerEvent.APP_FOREGROUND, TriggerEvent.APP_LIFECYCLE)

    private var startedActivities = 0

    /**
     * Restriction reads false below API 28 and dozing false below API 23.
     */
    val snapshot: Snapshot
        get() = Snapshot(
            isActive = startedActivities > 0,
            isRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activityManager.isBackgroundRestricted,
            isDozing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode,
        )

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            // Registration follows only the change from null to non-null and back; swapping one
            // listener for another keeps the single registration.
            val wasSet = field != null
            field = value
            if (value != null && !wasSet) application.registerActivityLifecycleCallbacks(this)
            else if (value == null && wasSet) application.unregisterActivityLifecycleCallbacks(this)
        }

    override fun onActivityStarted(activity: Activity) {
        // Only the move from 0 to 1 is reported: starting A and then B notifies once.
        if (startedActivities++ == 0) notifyTriggered()
    }

    override fun onActivityStopped(activity: Activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives for an activity
        // started before registration; with A and B started, stopping A gives 1 silently and
        // stopping B gives 0 and a report.
        if (startedActivities > 0 && --startedActivities == 0) notifyTriggered()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
