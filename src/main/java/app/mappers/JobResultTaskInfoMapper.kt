package app.mappers

import app.config.TaskInfo
import app.core.Converter
import app.database.JobResultTable
import database.TaskResult

/** Maps a finished job's result row to a TaskInfo of the job results table. */
class JobResultTaskInfoMapper(val kind: Int) : Converter<TaskResult, TaskInfo> {
    override fun convert(input: TaskResult): TaskInfo =
        TaskInfo(input.id, input.taskName, input.jobType, JobResultTable.NAME, input.insertedAt)
}
