package logger

/** The container's log levels, from the most detailed; NONE is above them all. */
enum class LogLevel {
    DEBUG, INFO, ERROR, NONE
}
