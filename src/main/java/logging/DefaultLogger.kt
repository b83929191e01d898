package logging

import logger.LogLevel
import logger.Logger

/** The container's first logger: at NONE it shows nothing until another logger replaces it. */
class DefaultLogger : Logger(LogLevel.NONE) {
    override fun display(level: LogLevel, msg: String) {
    }
}
