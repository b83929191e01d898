/*
 * Runs the download, upload and server-response throughput jobs made by the service locator's job
 * factory against a local test server. Before each job, configure saves a JSON config that points
 * every job at that server, since the jobs read their settings from the stored config. The run
 * helper wraps one job in a Task, hands it to the task scheduler, and reads back the last result
 * stored under the job's id. The download test calls execute directly with its own listener so it
 * can see the order of the reports. The last test stops the server to check the error, retry and
 * loss counts.
 */
package throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.ConfigResult;
import app.locator.ServiceLocator;
import app.schedule.ScheduleSettings;
import ha.BaseTask;
import java.util.ArrayList;
import java.util.List;
import job.JobResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import results.ServerResponseReport;
import results.ThroughputDownloadReport;
import results.ThroughputUploadReport;
import tasks.Task;
import testserver.ThroughputTestServer;

/** The throughput jobs, made by the job factory and run by the task scheduler against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ThroughputTaskTest {
    /**
     * Each download entry asks the server for this many bytes; the config lists the same entry
     * twice, so a full download moves 6,000,000 bytes.
     */
    private static final int DOWNLOAD_BYTES = 3_000_000;
    /**
     * One server per test instance, started at construction and stopped after each test.
     */
    private final ThroughputTestServer server = new ThroughputTestServer().start();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The config has two identical download entries, one POST upload entry with a 300 ms timeout,
     * and 5 server-response probes of 64 bytes to echoServer, each retried the given number of
     * times.
     */
    private void configure(String echoServer, int retries) throws Exception {
        String download = "{\"url\":\"" + server.getBaseUrl() + "/download?bytes=" + DOWNLOAD_BYTES
                + "\",\"timeout_ms\":5000,\"monitor_collection_rate_ms\":5,\"test_size\":1}";
        String config = "{\"content\":{\"config\":{"
                + "\"throughput_download\":[" + download + "," + download + "],"
                + "\"throughput_upload\":[{\"url\":\"" + server.getBaseUrl() + "/upload\",\"http_method\":\"POST\","
                + "\"timeout_ms\":300,\"url_suffix_range\":0,\"monitor_collection_rate_ms\":50,\"test_size\":1}],"
                + "\"server_response\":{\"test_server\":\"" + echoServer + "\",\"test_count\":5,\"packet_size\":64,"
                + "\"packet_delay_ms\":5,\"timeout_ms\":150,\"retry_count\":" + retries + "}}}}";
        // The cast assumes the JSON parses; any other ConfigResult fails the test with a
        // ClassCastException.
        ServiceLocator.INSTANCE.settingsStore().saveConfig(
                (ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper().fromJson(config));
    }

    /** Runs one job of the given type as a task would and returns what the event store kept of it. */
    private static JobResult run(String type) {
        BaseTask job = ServiceLocator.INSTANCE.jobFactory().createJob(type, "throughput");
        // Only the job list, the event store and the settings store are given; the other arguments
        // are empty or null.
        Task task = new Task(5L, "throughput", "", "", List.of(), List.of(), ScheduleSettings.defaultSchedule,
                List.of(job), ServiceLocator.INSTANCE.eventStore(), null, null, null, null, null, null,
                ServiceLocator.INSTANCE.settingsStore());
        ServiceLocator.INSTANCE.taskScheduler().runTask(task);
        List<JobResult> stored = ServiceLocator.INSTANCE.eventStore().findByIds(List.of(job.getJobId()));
        assertFalse(stored.isEmpty());
        // When the job stored more than one result, the last one is taken as its final result.
        return stored.get(stored.size() - 1);
    }

    @Test
    public void downloadMeasuresTheBytesItReceivedAndReportsTwice() throws Exception {
        configure(server.getEchoServer(), 0);
        ThroughputDownloadTask job = (ThroughputDownloadTask) ServiceLocator.INSTANCE.jobFactory()
                .createJob("THROUGHPUT_DOWNLOAD", "throughput");
        List<JobResult> reports = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        // Records the name and order of each call; progress is ignored, so calls holds only
        // results, finishes and errors.
        job.jobListener = new BaseTask.JobListener() {
            public void onJobResult(String name, JobResult result) { calls.add("result " + name); reports.add(result); }
            public void onJobFinished(String name, JobResult result) { calls.add("finished " + name); reports.add(result); }
            public void reportProgress(String name, JobResult progress) { }
            public void reportError(String name, String error) { calls.add("error"); }
        };
        // Task id 3 is checked later through getTaskId.
        job.execute(3L, "throughput", "endpoint", false);

        assertEquals(List.of("result THROUGHPUT_DOWNLOAD", "finished THROUGHPUT_DOWNLOAD"), calls);
        ThroughputDownloadReport first = (ThroughputDownloadReport) reports.get(0);
        ThroughputDownloadReport finished = (ThroughputDownloadReport) reports.get(1);
        assertTrue(first.getEvents().contains("START"));
        assertFalse(first.getEvents().contains("FINISH"));
        assertTrue(finished.getEvents().contains("FINISH"));
        // the speed is the bits of both threads' bytes over the test's duration
        long bits = 2L * DOWNLOAD_BYTES * 8;
        assertTrue(finished.getDuration() > 0);
        assertEquals(bits / finished.getDuration(), finished.getSpeed());
        assertEquals(2, finished.getThreadCount());
        assertEquals(0, finished.getErrorCount());
        assertEquals(0, finished.getTimeoutCount());
        assertEquals("127.0.0.1", finished.getHost());
        assertEquals("127.0.0.1", finished.getIpAddress());
        assertTrue(finished.getTestServer().endsWith("/download?bytes=" + DOWNLOAD_BYTES));
        // Each sample adds one comma-separated entry to both the speed and time sample strings.
        assertEquals(finished.getSampleCount(), finished.getSpeedSamples().split(",").length);
        assertEquals(finished.getSampleCount(), finished.getTimeSamples().split(",").length);
        assertEquals(3L, finished.getTaskId());
    }

    @Test
    public void uploadAndServerResponseAreStoredWithWhatTheyMeasured() throws Exception {
        configure(server.getEchoServer(), 0);
        ThroughputUploadReport upload = (ThroughputUploadReport) run("THROUGHPUT_UPLOAD");
        assertTrue(upload.getBytesSent() > 0);
        // The upload keeps sending until its 300 ms timeout, so its duration is at least that, and
        // its speed is bits sent over that duration.
        assertTrue(upload.getDuration() >= 300);
        assertEquals(upload.getBytesSent() * 8 / upload.getDuration(), upload.getSpeed());
        assertEquals(0, upload.getErrorCount());
        assertTrue(upload.getEvents().contains("FINISH"));

        ServerResponseReport response = (ServerResponseReport) run("THROUGHPUT_SERVER_RESPONSE");
        // All 5 probes from test_count are echoed back, so none is lost.
        assertEquals(5, response.getPacketsSent());
        assertEquals(5, response.getPacketsReceived());
        assertEquals(5, response.getSuccessCount());
        assertEquals(0.0, response.getPacketLoss(), 0.0);
        assertTrue(response.getMinLatency() > 0);
        assertTrue(response.getMinLatency() <= response.getMedianLatency());
        assertTrue(response.getMedianLatency() <= response.getMaxLatency());
        assertTrue(response.getJitter() >= 0);
        assertEquals("127.0.0.1", response.getIpAddress());
    }

    @Test
    public void withTheServerStoppedTransfersFailWithTheirErrorAndProbesAreLost() throws Exception {
        // A loopback UDP port that was free a moment ago, with nothing listening on it, so no
        // probe gets a reply; each probe gets one retry.
        configure("127.0.0.1:" + freeUdpPort(), 1);
        server.stop();

        ThroughputDownloadReport download = (ThroughputDownloadReport) run("THROUGHPUT_DOWNLOAD");
        assertEquals(0L, download.getSpeed());
        // Both download entries fail, one error each, and the speed stays 0.
        assertEquals(2, download.getErrorCount());
        assertNotNull(download.getErrorMessage());
        ThroughputUploadReport upload = (ThroughputUploadReport) run("THROUGHPUT_UPLOAD");
        assertEquals(0L, upload.getBytesSent());
        assertEquals(1, upload.getErrorCount());

        // each lost probe is sent once more, then counted as failed
        ServerResponseReport response = (ServerResponseReport) run("THROUGHPUT_SERVER_RESPONSE");
        // Each of the 5 probes is sent once and retried once, so 5 + 5 = 10 are sent, with 5
        // retries, 5 failures and 100% loss.
        assertEquals(10, response.getPacketsSent());
        assertEquals(0, response.getPacketsReceived());
        assertEquals(5, response.getRetryCount());
        assertEquals(5, response.getFailureCount());
        assertEquals(100.0, response.getPacketLoss(), 0.0);
    }

    /**
     * Binding port 0 lets the system pick a free port; try-with-resources closes the socket before
     * the port number is used.
     */
    private static int freeUdpPort() {
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (java.net.SocketException e) {
            throw new AssertionError(e);
        }
    }
}
