package n4

import java.util.concurrent.atomic.AtomicLong

/**
 * Tells whether a class can be loaded (used to find the optional ExoPlayer modules) and hands out
 * job ids (as the jobs' jobIdFactory).
 */
class ClassAvailabilityChecker {

    fun isClassAvailable(className: String): Boolean =
        try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: LinkageError) {
            false
        }

    fun createJobId(): Long = nextId.incrementAndGet()

    private companion object {
        val nextId = AtomicLong(System.currentTimeMillis())
    }
}
