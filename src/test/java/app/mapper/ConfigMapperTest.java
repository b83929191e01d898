/*
 * Round-trips config objects through ConfigMapper's JSON conversions and checks how it falls back.
 * A missing key keeps the fallback's value. A value of the wrong type makes the whole call return
 * the fallback object itself. A list whose elements are not all complete comes back empty. An
 * unknown speed-test mode yields default SpeedTestSettings. With mode 12 the list methods read and
 * write test servers, and with mode 0 video config items.
 */
package app.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.AdaptiveConfig;
import app.config.CrossTaskDelayConfig;
import app.config.InnerTubeConfig;
import app.config.RawConfig;
import app.config.SpeedTestConfig;
import app.config.TestServer;
import app.config.VideoConfigItem;
import app.locator.ServiceLocator;
import app.speedtest.Endpoint;
import app.speedtest.SpeedTestMode;
import app.speedtest.SpeedTestSettings;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config blocks both ways, with the app's crash reporter. */
@RunWith(RobolectricTestRunner.class)
public class ConfigMapperTest {

    /**
     * The int is passed straight to the constructor, and it decides which element type the list
     * conversions handle.
     */
    private static ConfigMapper mapper(int mode) {
        return new ConfigMapper(ServiceLocator.INSTANCE.crashReporter(), mode);
    }

    @Test
    public void settingsFallBackPerKeyAndWholeOnABadValue() throws Exception {
        ConfigMapper mapper = mapper(0);
        AdaptiveConfig fallback = new AdaptiveConfig();
        // Only one key is given, so every other field keeps the fallback's value.
        AdaptiveConfig adaptive = mapper.toAdaptiveConfig(new JSONObject("{\"sliding_window_max_weight\":5}"), fallback);
        assertEquals(5, adaptive.getSlidingWindowMaxWeight());
        // Writing to JSON and reading back gives an equal object.
        assertEquals(adaptive, mapper.toAdaptiveConfig(mapper.adaptiveConfigToJson(adaptive), fallback));
        // One bad value, a string where a number is expected, discards the valid key too: the
        // result is the same fallback instance, not a copy.
        assertSame(fallback, mapper.toAdaptiveConfig(new JSONObject("{\"sliding_window_max_weight\":5,\"live_min_offset_ms\":\"x\"}"), fallback));

        // The fallback supplies "k" and "WEB" for the missing keys, while url and client_version
        // come from the JSON.
        InnerTubeConfig tube = mapper.toInnerTubeConfig(new JSONObject("{\"url\":\"u\",\"client_version\":\"2\"}"),
                new InnerTubeConfig("a", "k", "WEB", "1"));
        assertEquals(new InnerTubeConfig("u", "k", "WEB", "2"), tube);
        assertEquals(tube, mapper.toInnerTubeConfig(mapper.innerTubeConfigToJson(tube), new InnerTubeConfig()));

        SpeedTestConfig fallbackSpeed = new SpeedTestConfig();
        SpeedTestConfig speed = mapper.toSpeedTestConfig(new JSONObject("{\"test_servers\":[\"a\",\"b\"]}"), fallbackSpeed);
        assertEquals(List.of("a", "b"), speed.getTestServers());
        // A non-numeric test_count again returns the fallback instance unchanged.
        assertSame(fallbackSpeed, mapper.toSpeedTestConfig(new JSONObject("{\"test_count\":\"many\"}"), fallbackSpeed));

        // a cross-task delay needs its delay
        CrossTaskDelayConfig delay = new CrossTaskDelayConfig(500L, List.of("POWER_CONNECTED"), "g");
        assertEquals(delay, mapper.toTriggerConfig(mapper.crossTaskDelayConfigToJson(delay)));
        // Without a "delay" key the triggers and group are ignored and the default config comes
        // back.
        assertEquals(new CrossTaskDelayConfig(), mapper.toTriggerConfig(new JSONObject("{\"triggers\":[\"A\"],\"group\":\"g\"}")));
    }

    @Test
    public void serverListsAndVideoRoutinesAreAllOrNothing() throws Exception {
        ConfigMapper servers = mapper(12);
        List<TestServer> list = List.of(new TestServer("http://127.0.0.1:1", "one"));
        assertEquals(list, servers.jsonArrayToList(servers.toJsonArray(list)));
        // The second element lacks "endpoint", so the whole list is dropped rather than just that
        // element.
        assertTrue(servers.jsonArrayToList(new JSONArray("[{\"endpoint\":\"e\",\"name\":\"n\"},{\"name\":\"n\"}]")).isEmpty());

        ConfigMapper routines = mapper(0);
        List<VideoConfigItem> items = List.of(new VideoConfigItem(100, "hd", "r", "YOUTUBE"));
        assertEquals(items, routines.jsonArrayToList(routines.toJsonArray(items)));
        // An item missing two of its four fields empties the result list.
        assertTrue(routines.jsonArrayToList(new JSONArray("[{\"quality\":\"q\",\"resource\":\"r\"}]")).isEmpty());
    }

    /**
     * One server, the given mode name and the network values 4 and 5, with placeholder numbers for
     * the rest.
     */
    private static RawConfig raw(String modeName) {
        RawConfig.NetworkInfo info = new RawConfig.NetworkInfo(List.of(new TestServer("http://e", "main")), null, null,
                modeName, List.of(4, 5));
        return new RawConfig("client", "http://u", 3, 1000L, 10L, 100L, 0L, 2, 0L, 0, "http://t", 0L, 0, 0L, 0L,
                false, 1L, 2L, 3L, 4L, info);
    }

    @Test
    public void speedTestSettingsFromARawConfig() {
        SpeedTestSettings settings = mapper(0).toSpeedTestSettings(raw("download"));
        assertEquals("client", settings.getClientName());
        // TestServer(endpoint, name) becomes Endpoint(name, endpoint), so the two fields swap
        // places in the constructor call.
        assertEquals(List.of(new Endpoint("main", "http://e")), settings.getServers());
        assertEquals(SpeedTestMode.DOWNLOAD, settings.getMode());
        // From the values 4 and 5, the first network value comes out as 5 and the second as null.
        assertEquals(Integer.valueOf(5), settings.getNetworkValue1());
        assertNull(settings.getNetworkValue2());
        // an unknown mode drops every mapped field
        assertEquals(new SpeedTestSettings(), mapper(0).toSpeedTestSettings(raw("fastest")));
    }
}
