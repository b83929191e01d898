package util

/** Thread helpers. */
object ThreadUtils {
    /** Sleeps [millis] ms; an interrupt ends the sleep early and stays set on the thread. */
    @JvmStatic
    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
