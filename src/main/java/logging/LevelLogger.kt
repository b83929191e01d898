/*
 * Sends log messages to Android's Log under the tag "[Koin]" and drops those below the minimum
 * level; DEBUG, INFO and ERROR map to Log.d, Log.i and Log.e.
 */
package logging

import android.util.Log
import logger.LogLevel
import logger.Logger

class LevelLogger(minLevel: LogLevel) : Logger(minLevel) {
    override fun display(level: LogLevel, msg: String) {
        if (minLevel <= level)
            when (level) {
                LogLevel.DEBUG -> {
                    Log.d(TAG, msg)
                }
                LogLevel.INFO -> {
                    Log.i(TAG, msg)
                }
                LogLevel.ERROR -> {
                    Log.e(TAG, msg)
                }
                else -> {
                    Log.e(TAG, msg)
                }
            }
    }

    private companion object {
        const val TAG = "[Koin]"
    }
}
