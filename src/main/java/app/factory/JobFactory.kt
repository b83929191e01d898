package app.factory

import app.locator.ServiceLocator
import app.task.TaskType
import app.trigger.TriggerHandler
import app.trigger2.TriggerEvent
import ha.BaseTask

/**
 * Makes a task's parts from their config names: a new runner for each job type the SDK can run
 * (the throughput download, upload and server-response tests, the video test and the sending of
 * the stored results; other types give null), and a trigger handler for each known trigger event
 * name.
 */
class JobFactory(private val serviceLocator: ServiceLocator) {

    fun createJob(jobConfig: String, taskName: String): BaseTask? = when (TaskType.fromId(jobConfig)) {
        TaskType.THROUGHPUT_DOWNLOAD -> serviceLocator.newThroughputDownloadTask()
        TaskType.THROUGHPUT_UPLOAD -> serviceLocator.newThroughputUploadTask()
        TaskType.THROUGHPUT_SERVER_RESPONSE -> serviceLocator.newThroughputServerResponseTask()
        TaskType.VIDEO, TaskType.NEW_VIDEO -> serviceLocator.newVideoTestTask()
        TaskType.SEND_RESULTS -> serviceLocator.newSendResultsTask()
        else -> null
    }

    fun createTriggers(conditions: List<String>): List<TriggerHandler> = conditions.mapNotNull { name ->
        TriggerEvent.fromName(name)?.let { serviceLocator.triggerHandlerFactory().createTriggerHandler(it) }
    }
}
