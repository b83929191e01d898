/*
 * Runs the video job from the job factory under Robolectric against a local media server, using a
 * fake VP9 decoder and a Wi-Fi network whose internet capability each test can switch. configure
 * saves a video config naming a routine, a resource and a URL resolution mode, and appends any
 * extra JSON fields. run executes the job on a worker thread while the test thread advances the
 * shadow clock and drains the main looper, so playback and timers move on as they would on a
 * device. Listener calls and reports are gathered in shared lists, and result() reads the last
 * report as the result payload.
 */
package throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import app.config.ConfigResult;
import app.locator.ServiceLocator;
import ha.BaseTask;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import job.JobResult;
import model.TestEventPayloads;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;
import testserver.MediaTestServer;

/** The video job, made by the job factory, playing the stand-in's stream on ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTaskTest {
    private final MediaTestServer server = new MediaTestServer(4).start();
    /**
     * Copy-on-write lists, because the worker thread adds to them while the test thread reads
     * them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<JobResult> reports = new CopyOnWriteArrayList<>();

    @Before
    public void installDecoder() {
        // A device's VP9 decoder: ShadowMediaCodec hands each sample through.
        MediaFormat format = new MediaFormat();
        // Registers a decoder for this MIME type so the player can find a VP9 decoder under
        // Robolectric.
        format.setString(MediaFormat.KEY_MIME, "video/x-vnd.on2.vp9");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.vp9.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // The fake decoder copies each input buffer to its output unchanged, with input and output
        // buffers of 64,000 bytes.
        ShadowMediaCodec.addDecoder("test.vp9.decoder", new ShadowMediaCodec.CodecConfig(64_000, 64_000, (in, out) -> out.put(in)));
        // Tests start with internet access; the connection test switches it off later.
        internet(true);
    }

    /** The active network, with or without internet access. */
    private static void internet(boolean connected) {
        ConnectivityManager manager = ServiceLocator.INSTANCE.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Wi-Fi transport is always added; only the internet capability changes, so switching it
        // off leaves an active network with no internet.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        if (connected) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A video config with one item of the given platform routine; settings adds JSON fields to it. */
    private void configure(String routine, String resource, String mode, String settings) throws Exception {
        String config = "{\"content\":{\"config\":{\"video\":{\"tests\":[{\"probability\":100,\"quality\":\"ADAPTIVE\","
                + "\"resource\":\"" + resource + "\",\"routine\":\"" + routine + "\"}],\"test_length\":2000,"
                + "\"url_resolution_mode\":\"" + mode + "\",\"remote_resolver_url\":\"" + server.getBaseUrl() + "/resolve\","
                + "\"min_buffer_ms\":3000,\"max_buffer_ms\":6000,\"buffer_for_playback_ms\":500,"
                + "\"buffer_for_playback_after_rebuffer_ms\":1000" + settings + "}}}}";
        ServiceLocator.INSTANCE.settingsStore().saveConfig(
                (ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper().fromJson(config));
    }

    /** Runs the job on a worker thread while this thread moves the clock on, as time passes on a device. */
    private BaseTask run() throws Exception {
        BaseTask job = ServiceLocator.INSTANCE.jobFactory().createJob("VIDEO", "video");
        job.jobListener = new BaseTask.JobListener() {
            public void onJobResult(String name, JobResult result) { calls.add("result"); reports.add(result); }
            public void onJobFinished(String name, JobResult result) { calls.add("finished"); }
            public void reportProgress(String name, JobResult progress) { calls.add("progress"); reports.add(progress); }
            public void reportError(String name, String error) { calls.add("error " + error); }
        };
        // execute blocks until the video test ends, so it runs off the test thread.
        Thread worker = new Thread(() -> job.execute(9L, "video", "endpoint", false));
        worker.start();
        // Up to 3000 steps of 10 ms simulated time (30 s) while the worker is alive; each step
        // advances the clock, runs pending main-looper tasks, then sleeps 10 ms of real time so
        // the worker can progress.
        for (int i = 0; i < 3000 && worker.isAlive(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Gives the worker one more second to finish; a job that is still running fails the test.
        worker.join(1000);
        assertFalse(worker.isAlive());
        return job;
    }

    private TestEventPayloads.ResultEventPayload result() {
        // Assumes the run ended with a result report, since progress reports come first.
        return (TestEventPayloads.ResultEventPayload) reports.get(reports.size() - 1);
    }

    @Test
    public void aVideoTestPlaysTheStreamAndReportsProgressThenItsMeasurements() throws Exception {
        configure("TWITCH", "clip", "REMOTE", "");
        BaseTask job = run();

        // The run reports progress first and ends with its result.
        assertEquals("result", calls.get(calls.size() - 1));
        TestEventPayloads.ProgressEventPayload progress = (TestEventPayloads.ProgressEventPayload) reports.get(0);
        assertEquals(2000L, progress.getTestLength());
        TestEventPayloads.ResultEventPayload result = result();
        assertEquals("TWITCH", result.getPlatform());
        // REMOTE mode resolves "clip" through the server's /resolve endpoint to this stream URL.
        assertEquals(server.getBaseUrl() + "/stream/clip.webm", result.getResource());
        assertEquals(320, result.getVideoWidth());
        assertEquals(240, result.getVideoHeight());
        assertTrue(result.getInitialisationTime() > 0);
        assertTrue(result.getTimeToFirstFrame() > 0);
        assertTrue(result.getEvents().contains("FIRST_FRAME"));
        // the test ends at its length; played time is in microseconds
        assertTrue(result.getVideoPlayDurationUs() >= 2_000_000);
        assertEquals("127.0.0.1", result.getIp());
        assertEquals("127.0.0.1", ServiceLocator.INSTANCE.metadataStore().getValue(job.getJobId()));
    }

    @Test
    public void aMissingUrlOrConnectionEndsTheTestWithItsError() throws Exception {
        // The three runs share the calls list, and each adds only its error: an unknown resource
        // resolves remotely to an empty URL, an empty LOCAL resource gives EMPTY_URL, and a valid
        // URL without internet gives NO_CONNECTION.
        configure("TWITCH", "unknown", "REMOTE", "");
        run();
        configure("CLOUDFRONT", "", "LOCAL", "");
        run();
        configure("CLOUDFRONT", server.getBaseUrl() + "/stream/clip.webm", "LOCAL", "");
        internet(false);
        run();
        assertEquals(List.of("error EMPTY_URL_RESOLVED_REMOTELY", "error EMPTY_URL", "error NO_CONNECTION"), calls);
    }

    @Test
    public void eachTimeoutStopsTheTestAndReportsItsReason() throws Exception {
        // A 300 ms global timeout ends the test before its 2000 ms length; the assertions expect
        // reason 4 for global, 1 for loading and 2 for buffering.
        configure("TWITCH", "clip", "REMOTE", ",\"global_timeout\":300");
        run();
        assertEquals(4, result().getTimeoutReason());
        assertTrue(result().getEvents().contains("TIMEOUT_GLOBAL_TEST"));

        // reports is never cleared between runs, so result() reads the latest run's last report;
        // the slow manifest delays loading and the stall stream halts buffering.
        configure("CLOUDFRONT", server.getBaseUrl() + "/dash/slow.mpd", "LOCAL", ",\"load_timeout\":300");
        run();
        assertEquals(1, result().getTimeoutReason());
        assertTrue(result().getEvents().contains("TIMEOUT_LOADING_PLAYER"));

        configure("CLOUDFRONT", server.getBaseUrl() + "/stream/stall.webm", "LOCAL", ",\"buffer_timeout\":300");
        run();
        assertEquals(2, result().getTimeoutReason());
        assertTrue(result().getEvents().contains("TIMEOUT_BUFFERING"));
    }
}
