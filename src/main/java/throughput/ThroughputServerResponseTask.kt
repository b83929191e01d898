/*
 * Runs one server-response measurement as a job task and reports it to the job listener twice.
 * execute records timed events for connection samples and for two detectors restarted with
 * listeners bound to this task, then builds a ServerResponseTest from the config and
 * locationRepository. It then waits on a one-count latch. Only onTestCompleted stores the
 * ServerResponseResult and opens the latch. execute then sends an interim report, finishes the
 * task, removes its listeners and sends a final report whose events include FINISH.
 */
package throughput

import app.task.TaskType
import android.content.Context
import android.os.SystemClock
import androidx.fragment.app.ServerResponseTest
import results.ServerResponseReport
import f8.ServerResponseResult
import f8.ServerResponseResultListener
import legacy.TestFactory
import ha.BaseTask
import java.util.concurrent.CountDownLatch
import app.config.DeviceConnection
import n4.ClassAvailabilityChecker
import app.monitor.ConnectionMonitor
import app.monitor.SampleSource
import r8.ConnectionProbe
import r8.NetworkTrafficMonitor
import t8.DateTimeRepository
import y7.ClockProvider
import y7.Event

class ThroughputServerResponseTask(
    private val context: Context,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: ClassAvailabilityChecker,
    private val eventRecorder: ClockProvider,
    private val continuousNetworkDetector: ConnectionProbe,
    private val serviceStateDetector: NetworkTrafficMonitor,
    private val locationRepository: ConnectionMonitor,
    private val connectionRepository: SampleSource

) : BaseTask(jobIdFactory),
    ServerResponseResultListener {

    /**
     * A placeholder is assigned in execute before the test starts, so createResult never touches
     * this property uninitialized. The latch's happens-before edge makes the callback's value
     * visible to execute.
     */
    lateinit var throughputServerResponseTestResult: ServerResponseResult
    lateinit var test: ServerResponseTest
    private var startTime: Long = 0
    private val testName = TaskType.THROUGHPUT_SERVER_RESPONSE.name
    /**
     * Opened only by onTestCompleted, because this listener has no failure callback; execute stays
     * blocked until a completion arrives.
     */
    private val doneLatch = CountDownLatch(1)

    /**
     * Attached after the initial snapshot is logged and removed after the test, so it records only
     * the changes that occur during this run.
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
        // Set before START and before any connection event, because every event time is measured
        // from this value.
        startTime = SystemClock.elapsedRealtime()
        eventRecorder.record(Event("START", getElapsedTime()))
        // A null latest sample means no CONNECTION_DETECTED event is written for this run.
        connectionRepository.getLatest()?.let {
            sendConnectionEvent("CONNECTION_DETECTED", it)
        }
        connectionRepository.addListener(connectionListener)
        // Stopping first lets the detector start again with the new listener, not keep running
        // with whatever listener it had before.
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

        val config = getJobConfig().measurementConfig.serverResponseTestConfig

        throughputServerResponseTestResult = ServerResponseResult()

        // Unlike the throughput tasks, this test is given locationRepository along with its
        // config.
        test = ServerResponseTest(config, locationRepository)
        test.first =
            this
        test.start(context)

        // Blocks until the test reports its result
        doneLatch.await()
        // Sent before finish, so the events JSON in this report ends before FINISH is recorded.
        jobListener?.onJobResult(testName, createResult(throughputServerResponseTestResult, eventRecorder.toJson()))
        super.finish(measurementId, taskName)
        eventRecorder.record(Event("FINISH", getElapsedTime()))
        // Detachment happens only after the latch opens, so listeners stay attached if completion
        // never arrives.
        connectionRepository.removeListener(connectionListener)

        continuousNetworkDetector.stop()
        continuousNetworkDetector.listener = null

        serviceStateDetector.stop()
        serviceStateDetector.listener = null


        // A second report is built so that it includes FINISH and a newer wall-clock timestamp
        // than the interim report.
        throughputServerResponseTestResult.let {
            val result = createResult(it, eventRecorder.toJson())
            jobListener?.onJobFinished(testName, result)
        }

    }

    /**
     * STOP is recorded, but the latch stays closed, so execute continues to wait for
     * onTestCompleted.
     */
    override fun stop(measurementId: Long, taskName: String) {
        super.stop(measurementId, taskName)
        eventRecorder.record(Event("STOP", getElapsedTime()))

    }

    /**
     * Example: a startTime of 5_000 and a current elapsedRealtime of 5_750 yield 750 ms.
     */
    private fun getElapsedTime(): Long {
        return SystemClock.elapsedRealtime() - startTime

    }

    /**
     * Intentionally empty: the start notification neither records an event nor affects the wait.
     */
    override fun onTestStarted(result: ServerResponseResult) {
    }

    override fun onTestCompleted(result: ServerResponseResult) {
        throughputServerResponseTestResult = result

        // Counting down after the assignment ensures execute reads the delivered result, not the
        // placeholder.
        doneLatch.countDown()
    }

    override fun getTestName(): String {
        return testName
    }

    /**
     * Copies the latency, packet, count and server fields straight from the result; the report
     * timestamp is wall-clock time, unlike the event times.
     */
    private fun createResult(
        result: ServerResponseResult,
        events: String
    ): ServerResponseReport {
        return ServerResponseReport(
            getJobId(),
            taskId,
            getJobName(),
            System.currentTimeMillis(),
            dataEndpoint,
            TaskType.THROUGHPUT_SERVER_RESPONSE.name,
            result.minLatency,
            result.maxLatency,
            result.averageLatency,
            result.medianLatency,
            result.latencyDeviation,
            result.jitter,
            result.packetsSent,
            result.packetsReceived,
            result.packetLoss,
            result.packetSize,
            result.packetDelay,
            result.testServer,
            result.timeout,
            result.testCount,
            result.retryCount,
            result.successCount,
            result.failureCount,
            result.ipAddress,
            result.host,
            result.errorMessage,
            events
        )
    }

    /**
     * Used both for the initial snapshot and for later samples; only the event name tells the two
     * apart.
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
