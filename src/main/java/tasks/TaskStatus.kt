package tasks

/**
 * Where a task is in its life: waiting for its schedule, running its jobs, or done.
 */
enum class TaskStatus {
    READY,
    RUNNING,
    FINISHED
}
