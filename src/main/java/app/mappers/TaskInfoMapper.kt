package app.mappers

import app.config.TaskInfo
import app.core.Converter
import app.entity.TaskEntity

/** Maps a running or scheduled task row to a TaskInfo; the snapshot sets the table name. */
class TaskInfoMapper(val kind: Int) : Converter<TaskEntity, TaskInfo> {
    override fun convert(input: TaskEntity): TaskInfo =
        TaskInfo(input.id, input.name, input.type, "", input.timeInMillis)
}
