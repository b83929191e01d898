/*
 * Runs one throughput upload measurement as a job task and reports it to the job listener twice.
 * execute logs timed events for connection samples and for two detectors it restarts with
 * listeners bound to this task, starts a ThroughputTestRunner with the throughput config and then
 * blocks on a one-count latch. Either onTestCompleted or onTestFailed stores the UploadResult and
 * opens it. execute then sends an interim report, finishes the task, detaches its listeners and
 * sends a final report. Events are timed from startTime in milliseconds, while reports carry
 * wall-clock timestamps.
 */
package throughput

import app.task.TaskType
import android.content.Context
import android.os.SystemClock
import androidx.appcompat.widget.ThroughputTestRunner
import c.ListFormatter
import results.ThroughputUploadReport
import f8.UploadResult
import f8.UploadResultListener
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

class ThroughputUploadTask(
    private val context: Context,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: ClassAvailabilityChecker,
    private val eventRecorder: ClockProvider,
    private val continuousNetworkDetector: ConnectionProbe,
    private val serviceStateDetector: NetworkTrafficMonitor,
    private val connectionRepository: SampleSource
) : BaseTask(jobIdFactory),
    UploadResultListener {


    /**
     * Written by the callback and read by execute after await; the latch guarantees the write is
     * visible across threads.
     */
    lateinit var throughputUploadTestResult: UploadResult
    lateinit var test: ThroughputTestRunner
    private var startTime: Long = 0
    private val testName = TaskType.THROUGHPUT_UPLOAD.name
    /**
     * A single count: completion or failure, whichever comes first, releases execute, and any
     * extra countDown has no effect.
     */
    private val doneLatch = CountDownLatch(1)

    /**
     * Live only between addListener and removeListener in execute, so changes outside a run are
     * not logged.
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
        // The time origin is fixed before the first event so that START is close to 0 and later
        // events are measured from it.
        startTime = SystemClock.elapsedRealtime()
        eventRecorder.record(Event("START", getElapsedTime()))


        // When no latest sample exists, the log starts with START alone and no CONNECTION_DETECTED
        // event.
        connectionRepository.getLatest()?.let {
            sendConnectionEvent("CONNECTION_DETECTED", it)
        }
        connectionRepository.addListener(connectionListener)
        // Each detector is stopped before it gets a new listener, so it restarts reporting through
        // this task and eventRecorder.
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

        // The upload test reads the same throughputTestConfig as the download task.
        val config = getJobConfig().measurementConfig.throughputTestConfig

        // Replaced by the result onTestCompleted or onTestFailed delivers.
        throughputUploadTestResult = UploadResult()

        test = ThroughputTestRunner(config, 23)

        test.first =
            this
        test.start(context)

        // Blocks until the test reports completion or failure
        doneLatch.await()
        // Built before finish, so FINISH is missing from this report's events.
        jobListener?.onJobResult(testName, createResult(throughputUploadTestResult,  eventRecorder.toJson()))
        super.finish(measurementId, taskName)
        eventRecorder.record(Event("FINISH", getElapsedTime()))

        // Reached only after the latch opens; without a callback the listeners remain attached.
        connectionRepository.removeListener(connectionListener)

        continuousNetworkDetector.stop()
        continuousNetworkDetector.listener = null

        serviceStateDetector.stop()
        serviceStateDetector.listener = null

        // Rebuilt so the final report includes FINISH and a fresh currentTimeMillis timestamp.
        throughputUploadTestResult.let {
            val result = createResult(it, eventRecorder.toJson())
            jobListener?.onJobFinished(testName, result)
        }

    }

    /**
     * Records STOP only; the latch is untouched, so execute still waits for the test to call back.
     */
    override fun stop(measurementId: Long, taskName: String) {
        super.stop(measurementId, taskName)
        eventRecorder.record(Event("STOP", getElapsedTime()))

    }

    /**
     * Example: a startTime of 100_000 and an elapsedRealtime of 103_200 give 3_200 ms. Wall-clock
     * changes never affect this value.
     */
    private fun getElapsedTime(): Long {
        return SystemClock.elapsedRealtime() - startTime

    }

    /**
     * Ignored: no event is recorded, and the wait in execute continues.
     */
    override fun onTestStarted(result: UploadResult) {
    }

    override fun onTestCompleted(result: UploadResult) {

        throughputUploadTestResult = result
        // Counted down after the result is stored, so execute reads this value once it wakes.
        doneLatch.countDown()
    }

    override fun onTestFailed(result: UploadResult) {
        // A failed test's result keeps the default measurements and carries the error count.
        throughputUploadTestResult = result
        doneLatch.countDown()
    }
    override fun getTestName(): String {
        return testName
    }

    /**
     * Puts the result's fields into the report, including bytesSent, which the download report
     * lacks. Null sample lists stay null and are not formatted.
     */
    private fun createResult(result: UploadResult, events: String): ThroughputUploadReport {
        return ThroughputUploadReport(
            getJobId(),
            taskId,
            getJobName(),
            System.currentTimeMillis(),
            dataEndpoint,
            TaskType.THROUGHPUT_UPLOAD.name,
            result.speed,
            result.averageSpeed,
            result.testServer,
            result.duration,
            result.bytesSent,
            result.threadCount,
            result.sampleCount,
            result.errorCount,
            result.ipAddress,
            result.host,
            result.speedSamples?.let {
                ListFormatter.format(
                    it
                )
            },
            result.timeSamples?.let {
                ListFormatter.format(
                    it
                )
            },
            events
        )
    }

    /**
     * Records the connection's id and startTime under the given name, timed from this run's
     * startTime.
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
