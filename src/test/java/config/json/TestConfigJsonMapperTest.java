/*
 * Checks TestConfigJsonMapper in four setups: download, upload and UDP lists picked by an int tag,
 * and a second constructor that takes a DeviceConnectionJsonMapper. Each list is converted from a
 * JSON array, turned back with reverse, and must come out equal. For throughput and UDP lists, one
 * bad item empties the whole result instead of being skipped.
 */
package config.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.DeviceConnection;
import app.config.ThroughputDownloadTestConfig;
import app.config.ThroughputUploadTestConfig;
import app.config.UdpConfigDefaults;
import app.config.UdpConfigItem;
import app.locator.ServiceLocator;
import app.throughput.TestSize;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Throughput, UDP and device-connection lists to and from JSON arrays. */
@RunWith(RobolectricTestRunner.class)
public class TestConfigJsonMapperTest {

    /**
     * The tag selects the item type; the crash reporter comes from the locator.
     */
    private static TestConfigJsonMapper mapper(int typeTag) {
        return new TestConfigJsonMapper(ServiceLocator.INSTANCE.crashReporter(), typeTag);
    }

    @Test
    public void throughputConfigsReadWithDefaultsAndDropAllOnABadItem() throws Exception {
        TestConfigJsonMapper download = mapper(0);
        // Only the url and test_size are given. The remaining numbers come out as 25000 and 0, and
        // a test_size of 2 reads as TestSize.LARGE.
        List<?> parsed = (List<?>) download.convert(new JSONArray("[{\"url\":\"http://d\",\"test_size\":2}]"));
        assertEquals(List.of(new ThroughputDownloadTestConfig("http://d", 25000L, 0L, TestSize.LARGE)), parsed);
        // reverse then convert must give back an equal list, so every field survives the trip.
        assertEquals(parsed, download.convert(download.reverse(parsed)));
        // The second item has only a url. Converting it leaves the whole list empty, including the
        // valid first item.
        assertTrue(((List<?>) download.convert(new JSONArray("[{\"url\":\"http://d\",\"test_size\":2},{\"url\":\"http://e\"}]"))).isEmpty());

        TestConfigJsonMapper upload = mapper(1);
        List<ThroughputUploadTestConfig> uploads = List.of(new ThroughputUploadTestConfig("http://u", "POST", 9000L, 10, 100L, TestSize.SMALL));
        // Every upload field is set, so the round trip covers all of them.
        assertEquals(uploads, upload.convert(upload.reverse(uploads)));
    }

    @Test
    public void udpEchoItemsAndTheDefaultOnes() throws Exception {
        TestConfigJsonMapper udp = mapper(2);
        List<UdpConfigItem> items = List.of(UdpConfigDefaults.INSTANCE.getDefaultUdpConfigItem(),
                UdpConfigDefaults.INSTANCE.getGceUdpConfigItem());
        // For UDP items reverse gives a JSONArray, which is edited in place below.
        JSONArray json = (JSONArray) udp.reverse(items);
        assertEquals(items, udp.convert(json));
        // With remote_port missing from one item, the whole list converts to empty.
        json.getJSONObject(1).remove("remote_port");
        assertTrue(((List<?>) udp.convert(json)).isEmpty());
    }

    @Test
    public void deviceConnectionsGoToJsonAndBack() {
        TestConfigJsonMapper connections = new TestConfigJsonMapper(new DeviceConnectionJsonMapper());
        ArrayList<DeviceConnection> list = new ArrayList<>();
        // Entries with null fields and a second entry with other values; both have to come back
        // equal after convert then reverse.
        list.add(new DeviceConnection("a", 1, null, true, 10L, 20L, null, "02:00:00:00:00:00", false, null));
        list.add(new DeviceConnection("b", 0, 13, false, 20L, null, null, null, true, null));
        assertEquals(list, connections.reverse(connections.convert(list)));
    }
}
