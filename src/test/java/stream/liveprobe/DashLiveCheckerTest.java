/*
 * Calls DashLiveChecker.accepts on paths of a local MediaTestServer and checks which ones it lets
 * through. A plain manifest is accepted, while one served as previously live, a moved one and a
 * non-DASH file are refused. A slow manifest is accepted after a wait of at least two seconds. A
 * server is started for each test instance and stopped after each test.
 */
package stream.liveprobe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import download.Downloader;
import network.ConnectionDetailsFetcher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testserver.MediaTestServer;

/** Which DASH URLs the Facebook live checker lets the video test play. */
@RunWith(RobolectricTestRunner.class)
public class DashLiveCheckerTest {
    private final MediaTestServer server = new MediaTestServer(1).start();
    private final DashLiveChecker checker = new DashLiveChecker(new Downloader(), new ConnectionDetailsFetcher());

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlyADirectDashManifestThatWasNeverLiveIsAccepted() {
        assertTrue(checker.accepts(server.getBaseUrl() + "/dash/live.mpd"));
        assertFalse(checker.accepts(server.getBaseUrl() + "/dash/was-live.mpd"));
        assertFalse(checker.accepts(server.getBaseUrl() + "/dash/moved.mpd"));
        assertFalse(checker.accepts(server.getBaseUrl() + "/stream/clip.webm"));
    }

    @Test
    public void aManifestWithNoBodyAfterTwoSecondsIsAccepted() {
        long start = System.currentTimeMillis();
        // The elapsed time must fall between 2000 ms and just under 3000 ms. This shows the
        // checker stops waiting for the body at about two seconds and then accepts.
        assertTrue(checker.accepts(server.getBaseUrl() + "/dash/slow.mpd"));
        long waited = System.currentTimeMillis() - start;
        assertTrue(waited >= 2000 && waited < 3000);
    }
}
