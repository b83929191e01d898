package y7

import org.json.JSONArray
import org.json.JSONObject

/**
 * A job's event recorder: keeps the events in order and writes them
 * as a JSON array of {"name", "time", fields...}. Safe to record from listener threads.
 */
class ClockProvider {
    private val events = ArrayList<Event>()

    @Synchronized
    fun reset() {
        events.clear()
    }

    @Synchronized
    fun record(event: Event) {
        events.add(event)
    }

    @Synchronized
    fun toJson(): String {
        val array = JSONArray()
        for (event in events) {
            val item = JSONObject()
            item.put("name", event.name)
            item.put("time", event.time)
            for (field in event.fields) {
                item.put(field.name, field.value ?: JSONObject.NULL)
            }
            array.put(item)
        }
        return array.toString()
    }
}
