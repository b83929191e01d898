package download

import java.util.Collections

/** The threads that are talking to a server right now. */
class ThreadMonitor {
    private val threads = Collections.synchronizedSet(HashSet<Thread>())

    fun addThread(thread: Thread) {
        threads.add(thread)
    }

    fun removeThread(thread: Thread) {
        threads.remove(thread)
    }
}
