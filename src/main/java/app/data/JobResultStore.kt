package app.data

import app.core.BiConverter
import app.monitor.EventStore
import app.storage.DataSource
import app.storage.Table
import database.TaskResult
import job.JobResult

/** Keeps the finished jobs' results as rows of the job results table. */
class JobResultStore(
    private val dataSource: DataSource,
    private val mapper: BiConverter<TaskResult?, JobResult?>,
    private val jobResultsTable: Table<TaskResult>
) : EventStore {

    /** The ids of the results of the named task. */
    override fun findIds(taskName: String): List<Long> =
        dataSource.queryIds(jobResultsTable, "id", listOf("task_name"), listOf(taskName))

    override fun deleteByIds(ids: List<Long>): Int = dataSource.deleteByIds(jobResultsTable, ids)

    /** Whether the task holds a result of this job type. */
    override fun exists(taskId: Long, jobType: String): Boolean =
        dataSource.queryAll(jobResultsTable, listOf("task_id", "job_type"), listOf(taskId.toString(), jobType)).isNotEmpty()

    override fun insert(result: JobResult): Long =
        mapper.reverse(result)?.let { dataSource.insert(jobResultsTable, jobResultsTable.toContentValues(it)) } ?: -1L

    /** The names of the tasks that hold results. */
    override fun getNames(): List<String> = dataSource.queryStrings(jobResultsTable, "task_name")

    override fun findByIds(ids: List<Long>): List<JobResult> =
        ids.mapNotNull { mapper.convert(dataSource.queryById(jobResultsTable, it)) }

    /** How many results the task holds. */
    override fun countFor(taskId: Long): Int =
        dataSource.queryAll(jobResultsTable, listOf("task_id"), listOf(taskId.toString())).size
}
