package logger

/** The container's logger: a message is shown only at or above minLevel. */
abstract class Logger(@JvmField var minLevel: LogLevel = LogLevel.INFO) {

    abstract fun display(level: LogLevel, msg: String)

    fun isAt(level: LogLevel): Boolean = minLevel <= level

    fun log(level: LogLevel, msg: String) {
        if (isAt(level)) {
            display(level, msg)
        }
    }

    fun debug(msg: String) = log(LogLevel.DEBUG, msg)

    fun d(tag: String, msg: Any?) = debug("$tag: $msg")
}
