/*
 * Exercises the video test factory that ServiceLocator hands out: weighted choice of a
 * VideoConfigItem, buffer durations and a VideoTestConfig built from a saved video config, and
 * per-platform URL formats. The config is parsed by the locator's JSON mapper, saved through the
 * settings store and read back as the measurement config, so the factory sees it the way the app
 * would.
 */
package legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.config.ConfigResult;
import app.config.VideoConfig;
import app.config.VideoConfigItem;
import app.locator.ServiceLocator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import video.VideoTestConfig;

/** The video role of the test factory: the item pick, the player buffers, the URL formats and the test config. */
@RunWith(RobolectricTestRunner.class)
public class VideoTestFactoryTest {
    /**
     * Taken from the locator, so it works with the same settings store the second test saves into.
     */
    private final TestFactory factory = ServiceLocator.INSTANCE.videoTestFactory();

    @Test
    public void itemsArePickedByTheirProbabilityShare() {
        // With weights 0 and 100, a weighted pick can only land on the weight-100 item. Trying
        // both list orders over 50 rounds shows that position in the list does not matter.
        VideoConfigItem never = new VideoConfigItem(0, "ADAPTIVE", "a", "YOUTUBE");
        VideoConfigItem always = new VideoConfigItem(100, "ADAPTIVE", "b", "TWITCH");
        for (int i = 0; i < 50; i++) {
            assertEquals(always, factory.selectVideoConfigItem(List.of(never, always)));
            assertEquals(always, factory.selectVideoConfigItem(List.of(always, never)));
        }
    }

    @Test
    public void buffersFormatsAndTheTestConfigComeFromTheVideoConfig() throws Exception {
        // The cast assumes fromJson returns a ConfigResult.Success for this document; any other
        // result type would make the cast throw.
        ServiceLocator.INSTANCE.settingsStore().saveConfig((ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper()
                .fromJson("{\"content\":{\"config\":{\"video\":{\"min_buffer_ms\":1000,\"max_buffer_ms\":4000,"
                        + "\"buffer_for_playback_ms\":500,\"buffer_for_playback_after_rebuffer_ms\":800,\"test_length\":7000,"
                        + "\"global_timeout\":9000,\"url_resolution_mode\":\"REMOTE\"}}}}"));
        VideoConfig config = ServiceLocator.INSTANCE.settingsStore().getMeasurementConfig().getVideoConfig();
        // The four durations come back in the order min, max, for playback, and for playback after
        // rebuffer, matching the JSON keys.
        assertArrayEquals(new int[] {1000, 4000, 500, 800}, factory.getBufferDurations(config));

        // The item supplies the platform, while test length, global timeout and URL resolution
        // mode come from the video config.
        VideoTestConfig testConfig = factory.createVideoTestConfig(config, new VideoConfigItem(100, "LIVE", "id", "TWITCH"));
        assertEquals("TWITCH", testConfig.getPlatform());
        assertEquals(7000L, testConfig.getTestLength());
        assertEquals(9000L, testConfig.getGlobalTimeout());
        assertEquals("REMOTE", testConfig.getUrlResolutionMode());

        assertEquals("https://www.facebook.com/facebook/videos/%s", factory.getUrlFormat("FACEBOOK", "x"));
        // A platform with a format gives a pattern holding one %s. TWITCH's pattern is the bare %s
        // even for a null id, and a platform without a format gives null.
        assertEquals("%s", factory.getUrlFormat("TWITCH", null));
        assertNull(factory.getUrlFormat("AKAMAI", "x"));
    }
}
