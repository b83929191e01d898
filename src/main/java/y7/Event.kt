package y7

/**
 * One recorded event: a name, its time in ms since the job started and optional fields.
 */
class Event(val name: String, val fields: Array<EventField>, val time: Long) {

    constructor(name: String, time: Long) : this(name, emptyArray(), time)

    class EventField(val name: String, val value: Any?)
}
