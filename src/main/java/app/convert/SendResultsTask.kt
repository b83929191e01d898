/*
 * Runs the base execute first, then gathers the ids stored under every name and uploads those
 * results. It deletes only results in batches their endpoint accepted, so rejected results stay
 * stored for a later run; finish comes after the deletion.
 */
package app.convert

import app.monitor.EventStore
import app.task.TaskType
import ha.BaseTask
import n4.ClassAvailabilityChecker

/** The SEND_RESULTS job: uploads the stored results to their data endpoints and deletes the ones sent. */
class SendResultsTask(
    jobIdFactory: ClassAvailabilityChecker,
    private val eventStore: EventStore,
    private val uploader: ResultUploader,
) : BaseTask(jobIdFactory) {
    override fun getTestName(): String = TaskType.SEND_RESULTS.name

    override fun execute(measurementId: Long, taskName: String, dataEndpoint: String, isPeriodic: Boolean) {
        super.execute(measurementId, taskName, dataEndpoint, isPeriodic)
        val ids = eventStore.getNames().flatMap { eventStore.findIds(it) }
        val sent = uploader.upload(eventStore.findByIds(ids))
        eventStore.deleteByIds(sent.flatMap { batch -> batch.jobResults.map { it.id() } })
        finish(measurementId, taskName)
    }
}
