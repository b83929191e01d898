package app.data

import app.config.TaskInfo

/** Running tasks: the one started first comes first. */
class RunningTaskComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.timeInMillis.compareTo(b.timeInMillis)
}

/** Scheduled tasks: the one due first comes first. */
class ScheduledTaskComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.timeInMillis.compareTo(b.timeInMillis)
}

/** Finished jobs: the latest result comes first. */
class FinishedJobComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = b.timeInMillis.compareTo(a.timeInMillis)
}
