package tasks

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs tasks one at a time on its own thread. enqueue waits for the task's schedule and takes
 * only the tasks [accepts] lets through; execute runs the task now; cancel drops a waiting run and
 * interrupts a running one.
 */
class TaskPipeline(
    private val runner: (Task) -> Unit,
    private val accepts: (Task) -> Boolean,
) {
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { Thread(it, "TaskPipeline").apply { isDaemon = true } }
    private val runs = ConcurrentHashMap<Long, Future<*>>()

    fun enqueue(task: Task) {
        if (!accepts(task)) return
        val now = System.currentTimeMillis()
        val delay = (task.schedule.nextRunTime(now) - now).coerceAtLeast(0L)
        runs.put(task.id, executor.schedule({ run(task) }, delay, TimeUnit.MILLISECONDS))?.cancel(false)
    }

    fun execute(task: Task) {
        runs.put(task.id, executor.submit { run(task) })?.cancel(false)
    }

    fun cancel(task: Task) {
        runs.remove(task.id)?.cancel(true)
    }

    fun shutdown() {
        executor.shutdownNow()
        executor.awaitTermination(5, TimeUnit.SECONDS)
    }

    private fun run(task: Task) {
        runs.remove(task.id)
        runner(task)
    }
}
