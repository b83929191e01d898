/*
 * Round-trips a PipelineTask through an Android Bundle under fixed string keys. convert stores the
 * pipeline id, the task string and the six schedule values. reverse reads them back and uses the
 * presence of the initial delay key to decide whether a stored schedule exists.
 */
package app.mapper

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import app.core.BiConverter
import app.pipeline.PipelineTask
import app.schedule.ScheduleSettings

/**
 * Saves a [PipelineTask] to a [Bundle] and restores it from one.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class TaskBundleConverter : BiConverter<PipelineTask, Bundle> {
    /**
     * Writes all six schedule keys every time, so the presence check on the initial delay key in
     * reverse always finds a complete schedule.
     */
    override fun convert(input: PipelineTask): Bundle {
        val bundle = Bundle()
        bundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", input.pipelineId)
        bundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", input.pipelineTask)
        // Set the scheduling params
        val schedule = input.schedule
        bundle.putLong("key_initial_delay", schedule.initialDelay)
        bundle.putLong("key_repeat_period", schedule.repeatPeriod)
        bundle.putLong("key_last_successful_execution_time", schedule.lastSuccessfulExecutionTime)
        bundle.putInt("key_repeat_count", schedule.repeatCount)
        bundle.putLong("key_schedule_execution_time", schedule.scheduleExecutionTime)
        bundle.putInt("key_current_execution_count", schedule.currentExecutionCount)
        return bundle
    }

    /**
     * Rebuilds the task from the keys that convert writes. A missing pipeline id reads as 0 and a
     * missing task string becomes an empty string.
     */
    override fun reverse(input: Bundle): PipelineTask {
        val pipelineId = input.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID")
        val pipelineTask = input.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: ""
        // key_initial_delay alone decides whether a schedule was stored. When it is present, any
        // other schedule key that is missing reads as 0.
        val schedule = if (input.containsKey("key_initial_delay")) {
            ScheduleSettings(
                initialDelay = input.getLong("key_initial_delay"),
                repeatPeriod = input.getLong("key_repeat_period"),
                repeatCount = input.getInt("key_repeat_count"),
                lastSuccessfulExecutionTime = input.getLong("key_last_successful_execution_time"),
                scheduleExecutionTime = input.getLong("key_schedule_execution_time"),
                currentExecutionCount = input.getInt("key_current_execution_count"),
            )
        } else {
            // A bundle not written by convert, for example one holding only the id, gets
            // ScheduleSettings.defaultSchedule.
            ScheduleSettings.defaultSchedule
        }
        return PipelineTask(pipelineId, pipelineTask, schedule)
    }
}
