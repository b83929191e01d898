package logging

import logger.LogLevel
import logger.Logger

class LevelLogger(minLevel: LogLevel) : Logger(minLevel) {
    override fun display(level: LogLevel, msg: String) {
        // Levels are matched, but nothing is written for any of them.
        if (minLevel <= level)
            when (level) {
                LogLevel.DEBUG -> {
                }
                LogLevel.INFO -> {
                }
                LogLevel.ERROR -> {
                }
                else -> {
                }
            }
    }
}
