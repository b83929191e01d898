/*
 * Runs one throughput download measurement as a job task and reports it to the job listener twice.
 * execute sets the time origin, logs connection samples as timed events, restarts both detectors
 * with listeners bound to this task, starts a ThroughputTestRunner and then blocks on a one-count
 * latch. onTestCompleted or onTestFailed stores the DownloadResult and opens the latch. execute
 * then sends an interim report, finishes the task, detaches everything it attached and sends a
 * final report. Event times are milliseconds since startTime, while each report's timestamp is
 * wall-clock time.
 */
package throughput

import app.task.TaskType
import android.content.Context
import android.os.SystemClock
import androidx.appcompat.widget.ThroughputTestRunner
import c.ListFormatter
import results.ThroughputDownloadReport
import f8.DownloadResult
import f8.DownloadResultListener
import legacy.TestFactory
import ha.BaseTask
import java.util.concurrent.CountDownLatch
import app.config.DeviceConnection
import n4.ClassAvailabilityChecker
import app.monitor.SampleSource
import r8.ConnectionProbe
import r8.NetworkTrafficMonitor
import t8.DateTimeRepository
import y7.ClockProvider
import y7.Event

class ThroughputDownloadTask(
    private val context: Context,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: ClassAvailabilityChecker,
    private val eventRecorder: ClockProvider,
    private val continuousNetworkDetector: ConnectionProbe,
    private val serviceStateDetector: NetworkTrafficMonitor,
    private val connectionRepository: SampleSource
) : BaseTask(jobIdFactory),
    DownloadResultListener {

    /**
     * If the runner calls back on another thread, the countDown after this assignment
     * happens-before await returns in execute, so execute sees the stored result.
     */
    lateinit var throughputDownloadResult: DownloadResult
    lateinit var test: ThroughputTestRunner
    private var startTime: Long = 0
    private val testName = TaskType.THROUGHPUT_DOWNLOAD.name
    /**
     * Holds a single count, so whichever of onTestCompleted or onTestFailed runs first releases
     * execute; a later countDown finds the count at zero and changes nothing.
     */
    private val doneLatch = CountDownLatch(1)


    /**
     * Registered only while execute runs, so connection changes are logged as CONNECTION_CHANGED
     * only during a test; the state at start is logged separately as CONNECTION_DETECTED.
     */
    private val connectionListener: SampleSource.SampleListener =
        object : SampleSource.SampleListener {
            override fun onSample(connection: DeviceConnection) {
                sendConnectionEvent("CONNECTION_CHANGED", connection)
            }
        }

    override fun execute(
        measurementId: Long,
        taskName: String,
        dataEndpoint: String,
        isPeriodic: Boolean
    ) {
        super.execute(measurementId, taskName, dataEndpoint, isPeriodic)
        eventRecorder.reset()
        // startTime must be set before any event is recorded, because getElapsedTime subtracts it;
        // START therefore lands at about 0 ms.
        startTime = SystemClock.elapsedRealtime()
        eventRecorder.record(Event("START", getElapsedTime()))



        // When getLatest returns null, no CONNECTION_DETECTED event is written, and only changes
        // that reach connectionListener appear in the log.
        connectionRepository.getLatest()?.let {
            sendConnectionEvent("CONNECTION_DETECTED", it)
        }
        connectionRepository.addListener(connectionListener)
        // Each detector is stopped before its listener is swapped and started again, so from here
        // on it reports through a listener bound to this task and eventRecorder.
        continuousNetworkDetector.stop()

        continuousNetworkDetector.listener = UploadNetworkListener(
            this,
            eventRecorder
        )

        continuousNetworkDetector.start()

        serviceStateDetector.stop()
        serviceStateDetector.listener = UploadServiceStateListener(
            this,
            eventRecorder
        )
        serviceStateDetector.start(context)

        val config = getJobConfig().measurementConfig.throughputTestConfig

        // Replaced by the result onTestCompleted or onTestFailed delivers.
        throughputDownloadResult = DownloadResult()

        test = ThroughputTestRunner(config, 22)
        // Assigned before start(context), so the runner already holds this task when the test
        // begins.
        test.first =
            this
        test.start(context)
        // Blocks until the test reports completion or failure
        doneLatch.await()
        // The interim report is built before finish and FINISH, so its events JSON holds only what
        // was recorded up to the moment the latch opened.
        jobListener?.onJobResult(testName, createResult(throughputDownloadResult,  eventRecorder.toJson()))
        super.finish(measurementId, taskName)
        eventRecorder.record(Event("FINISH", getElapsedTime()))

        // Cleanup happens only after the latch opens; if no completion or failure callback
        // arrives, the listeners stay registered because execute never reaches this point.
        connectionRepository.removeListener(connectionListener)

        continuousNetworkDetector.stop()
        continuousNetworkDetector.listener = null

        serviceStateDetector.stop()
        serviceStateDetector.listener = null

        // The final report is rebuilt rather than reusing the interim one, so its events include
        // FINISH and its timestamp is read again from System.currentTimeMillis.
        throughputDownloadResult.let {
            val result = createResult(it, eventRecorder.toJson())
            jobListener?.onJobFinished(testName, result)
        }

    }

    /**
     * Records STOP but leaves doneLatch alone, so an execute that is blocked keeps waiting for the
     * test's own callback.
     */
    override fun stop(measurementId: Long, taskName: String) {
        super.stop(measurementId, taskName)
        eventRecorder.record(Event("STOP", getElapsedTime()))

    }

    /**
     * Example: a startTime of 10_000 and an elapsedRealtime of 12_500 give 2_500 ms. The clock is
     * monotonic and counts deep sleep, so changes to the wall clock never shift event times.
     */
    private fun getElapsedTime(): Long {
        return SystemClock.elapsedRealtime() - startTime

    }

    /**
     * Records nothing and leaves the latch closed; only completion or failure ends the wait in
     * execute.
     */
    override fun onTestStarted(result: DownloadResult) {
    }

    override fun onTestCompleted(result: DownloadResult) {
        throughputDownloadResult = result

        // The count goes down after the assignment, so execute, once released, reads this result
        // instead of the placeholder.
        doneLatch.countDown()
    }

    override fun onTestFailed(result: DownloadResult) {
        // A failed test's result keeps the default measurements and carries the error.
        throughputDownloadResult = result
        doneLatch.countDown()
    }
    override fun getTestName(): String {
        return testName
    }

    /**
     * Combines the job identity, dataEndpoint and the result's fields into one report. Null
     * speedSamples or timeSamples stay null instead of being passed to ListFormatter.
     */
    private fun createResult(
        result: DownloadResult,
        events: String
    ): ThroughputDownloadReport {
        return ThroughputDownloadReport(
            getJobId(),
            taskId,
            getJobName(),
            System.currentTimeMillis(),
            dataEndpoint,
            TaskType.THROUGHPUT_DOWNLOAD.name,
            result.speed,
            result.averageSpeed,
            result.testServer,
            result.ipAddress,
            result.duration,
            result.threadCount,
            result.sampleCount,
            result.errorCount,
            result.timeoutCount,
            result.host,
            result.errorMessage,
            result.speedSamples?.let { ListFormatter.format(it) },
            result.timeSamples?.let { ListFormatter.format(it) },
            events
        )
    }

    /**
     * The event carries the connection's id and startTime as fields, stamped with the time since
     * this run's startTime.
     */
    private fun sendConnectionEvent(name: String, connection: DeviceConnection) {
        val fields = arrayOf<Event.EventField>(
            Event.EventField("ID", connection.id),
            Event.EventField("START_TIME", connection.startTime)
        )

        val event = Event(name, fields, getElapsedTime())
        eventRecorder.record(event)
    }
}
