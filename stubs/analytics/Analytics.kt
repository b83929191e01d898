// Stand-in for the app's analytics event tracker (its analytics service is not part of this build):
// each event is logged and kept in `events`, in order.
package analytics

import android.util.Log

object Analytics {
    data class Event(val category: String, val action: String, val label: String)

    @JvmField
    val events = ArrayList<Event>()

    @JvmStatic
    fun trackEvent(category: String, action: String, label: String) {
        synchronized(events) { events.add(Event(category, action, label)) }
        Log.i("Analytics", "$category / $action / $label")
    }
}
