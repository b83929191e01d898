package tasks

import app.entity.TaskEntity
import app.monitor.TestRepository
import app.storage.DataSource
import app.storage.Table
import app.trigger.TriggerHandler

/**
 * The store of scheduled tasks, kept in memory in the order they were first stored. Each stored
 * task also has a row, typed by its schedule ("manual", "periodic"...), in the running tasks table
 * while it runs and in the scheduled tasks table otherwise. A task's start time is its last run,
 * its end time the end of its last successful run.
 */
class TaskStore(
    private val dataSource: DataSource,
    private val runningTasksTable: Table<TaskEntity>,
    private val scheduledTasksTable: Table<TaskEntity>,
) : TestRepository {
    private val tasks = LinkedHashMap<Long, Task>()

    init {
        // Rows left by an earlier process stand for no stored task.
        dataSource.deleteAll(runningTasksTable)
        dataSource.deleteAll(scheduledTasksTable)
    }

    private fun find(task: Task): Task? = synchronized(tasks) { tasks[task.id] }

    override fun update(task: Task) {
        synchronized(tasks) {
            tasks[task.id] = task
            val running = task.status == TaskStatus.RUNNING
            val table = if (running) runningTasksTable else scheduledTasksTable
            val time = if (running) task.lastRunTimestamp else task.schedule.nextRunTime(System.currentTimeMillis())
            dataSource.deleteByIds(if (running) scheduledTasksTable else runningTasksTable, listOf(task.id))
            dataSource.insert(table, table.toContentValues(TaskEntity(task.id, task.name, task.schedule.type.name.lowercase(), time)))
        }
    }

    override fun delete(task: Task) {
        synchronized(tasks) {
            tasks.remove(task.id)
            dataSource.deleteByIds(runningTasksTable, listOf(task.id))
            dataSource.deleteByIds(scheduledTasksTable, listOf(task.id))
        }
    }

    override fun contains(task: Task): Boolean = find(task) != null

    override fun getAll(): List<Task> = synchronized(tasks) { tasks.values.toList() }

    override fun indexOf(task: Task): Int = getAll().indexOfFirst { it.id == task.id }

    override fun getStartTime(task: Task): Long = find(task)?.lastRunTimestamp ?: 0L

    override fun getEndTime(task: Task): Long = find(task)?.schedule?.lastSuccessfulExecutionTime ?: 0L

    override fun getDuration(task: Task): Long = (getEndTime(task) - getStartTime(task)).coerceAtLeast(0L)

    override fun latestId(): Long = getAll().lastOrNull()?.id ?: 0L

    override fun countByMode(triggerHandler: TriggerHandler): Int =
        getAll().count { triggerHandler in it.startCondition }

    override fun getStatus(task: Task): Int = find(task)?.status?.ordinal ?: -1

    override fun getPending(): List<Task> = getAll().filter { it.status == TaskStatus.READY }

    override fun getRunning(): List<Task> = getAll().filter { it.status == TaskStatus.RUNNING }

    override fun getFinished(): List<Task> = getAll().filter { it.status == TaskStatus.FINISHED }

    override fun isDone(task: Task): Boolean = find(task)?.status == TaskStatus.FINISHED

    override fun next(task: Task): Task? = indexOf(task).let { if (it < 0) null else getAll().getOrNull(it + 1) }

    override fun previous(task: Task): Task? = getAll().let { it.getOrNull(indexOf(task) - 1) }

    override fun findByName(targetName: String): Task? = getAll().firstOrNull { it.name == targetName }

    override fun getIndex(task: Task): Int = find(task)?.jobIndex ?: -1

    override fun deleteOlderThan(timeWindow: Long) {
        val limit = System.currentTimeMillis() - timeWindow
        getAll().filter { it.lastRunTimestamp in 1 until limit }.forEach(::delete)
    }
}
