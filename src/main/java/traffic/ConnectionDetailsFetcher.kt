package traffic

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The traffic monitoring of a running task: stop() ends it, and stopRequested asks it to end.
 */
class ConnectionDetailsFetcher {
    @JvmField
    val stopRequested = AtomicBoolean(false)

    fun stop() {
        stopRequested.set(true)
    }
}
