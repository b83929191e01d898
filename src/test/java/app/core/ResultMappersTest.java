/*
 * Round-trips results through the app's mappers. TYPES pairs each result class with the job type
 * it is built with. Each pair is turned into a database row by the task-result mapper and read
 * back, and the comparison relies on the result classes' equals. The other tests cover the JSON
 * mapper: the CORE snapshot with its sections stored as nested JSON text, damaged or missing
 * fields, the UDP progress mapper on its own, and job types that store no result.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.locator.ServiceLocator;
import app.result.UdpProgressResult;
import database.TaskResult;
import java.util.Map;
import job.JobResult;
import model.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultMappersTest {
    /**
     * The job type is written into each fixture by ResultFixtures.result, so the mappers see the
     * type they dispatch on; a new stored result type needs a row here.
     */
    private static final Object[][] TYPES = {
        {model.DeviceInfo.class, "CORE"},
        {app.results.DailyResult.class, "DAILY"},
        {app.result.UdpTestJobResult.class, "UDP"},
        {model.LatencyInfo.class, "LATENCY"},
        {result.SpeedDownloadReport.class, "DOWNLOAD_SPEED"},
        {result.UploadResult.class, "UPLOAD_SPEED"},
        {model.TestEventPayloads.ResultEventPayload.class, "VIDEO"},
        {app.result.PublicIpResult.class, "PUBLIC_IP"},
        {app.result.BuildInfo.class, "REFLECTION"},
        {result.TracerouteResult.class, "TRACEROUTE"},
        {results.ThroughputDownloadReport.class, "THROUGHPUT_DOWNLOAD"},
        {result.TriggerResult.class, "SCHEDULER_INFO"},
        {results.ThroughputUploadReport.class, "THROUGHPUT_UPLOAD"},
        {results.ServerResponseReport.class, "THROUGHPUT_SERVER_RESPONSE"},
        {result.ConnectionResult.class, "FLUSH_CONNECTION_INFO"},
        {app.results.IcmpResult.class, "THROUGHPUT_ICMP"},
        {app.results.WifiScanItem.class, "WIFI_SCAN"},
    };

    /** Each result type is stored as its JSON row and read back equal, through the app's task-result mapper. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyResultTypeComesBackFromItsStoredRow() throws Exception {
        for (Object[] type : TYPES) {
            // The unchecked cast only retypes the Class object; the fixture is built from whatever
            // class the row names.
            JobResult result = ResultFixtures.result((Class<JobResult>) type[0], (String) type[1], "http://127.0.0.1/r", Map.of());
            TaskResult row = ServiceLocator.INSTANCE.taskResultMapper().reverse(result);
            // The job type is the assertion message, so a failure names the table row that broke.
            assertNotNull((String) type[1], row);
            assertEquals((String) type[1], result, ServiceLocator.INSTANCE.taskResultMapper().convert(row));
        }
    }

    /** The CORE snapshot keeps all its sections, the public IP and storage ones included. */
    @Test
    public void coreSnapshotKeepsEverySection() throws Exception {
        DeviceInfo core = ResultFixtures.result(DeviceInfo.class, "CORE", "e", Map.of());
        // Each section is stored as a string holding that section's own toJson output. Storage
        // info sits under the DEVICE_INFO key.
        JSONObject json = new JSONObject(ServiceLocator.INSTANCE.jobResultJsonMapper().convert(core));
        assertEquals(core.getPublicIpInfo().toJson(), json.getString("LAST_PUBLIC_IP"));
        assertEquals(core.getDeviceConnection().toJson(), json.getString("DEVICE_CONNECTION"));
        assertEquals(core.getStorageInfo().toJson(), json.getString("DEVICE_INFO"));
        assertEquals(core, ServiceLocator.INSTANCE.jobResultJsonMapper().reverse(json.toString()));
    }

    /** A damaged section comes back null and leaves the others; a missing required field fails the whole read. */
    @Test
    public void damagedSectionIsNullMissingRequiredFieldThrows() throws Exception {
        ResultMappers mappers = ServiceLocator.INSTANCE.jobResultJsonMapper();
        DeviceInfo core = ResultFixtures.result(DeviceInfo.class, "CORE", "e", Map.of());
        JSONObject json = new JSONObject(mappers.convert(core));
        // Truncated JSON text cannot be parsed, so this section alone reads back as null.
        json.put("SERVICE_STATE", "{\"is_manual\": ");
        // This text is valid JSON, yet it still does not read as a permission state and comes back
        // null as well.
        json.put("PERMISSION_STATE", "{\"has_fine_location\": 1}");
        DeviceInfo back = (DeviceInfo) mappers.reverse(json.toString());
        assertNull(back.getServiceState());
        assertNull(back.getPermissionState());
        assertEquals(core.getWifiStatus(), back.getWifiStatus());

        // Removing a top-level column, rather than damaging a section's text, makes the whole read
        // throw.
        json.remove("AUDIO_MODE");
        try {
            mappers.reverse(json.toString());
            fail("AUDIO_MODE is required");
        } catch (Exception expected) {
            assertTrue(expected instanceof JSONException);
        }
    }

    /** A UDP progress result comes back from the JSON its mapper writes. */
    @Test
    public void udpProgressComesBackFromItsJson() throws Exception {
        ProbeResultMapper mapper = new ProbeResultMapper(1);
        // Index 14 is the byte-array test id. fill has no rule for arrays, and array classes have
        // no public constructors, so this argument must be given.
        UdpProgressResult udp = ResultFixtures.fill(UdpProgressResult.class, Map.of(14, "test-1".getBytes()));
        JSONObject json = mapper.toJson(udp);
        UdpProgressResult back = mapper.parseUdpResult(json);
        assertEquals("test-1", new String(back.getTestId()));
        // Writing the result read back must give the same JSON text as the first write, so nothing
        // is lost on the way through.
        assertEquals(json.toString(), mapper.toJson(back).toString());
    }

    /** A row of a type that stores no result, or with no type at all, reads as nothing. */
    @Test
    public void typesWithoutResultReadAsNothing() throws Exception {
        ResultMappers mappers = ServiceLocator.INSTANCE.jobResultJsonMapper();
        // Built with the UPDATE_CONFIG job type, for which convert writes nothing and returns
        // null.
        JobResult config = ResultFixtures.result(app.results.DailyResult.class, "UPDATE_CONFIG", "e", Map.of());
        assertNull(mappers.convert(config));
        // Both a SEND_RESULTS row and a row with no JOB_TYPE at all read as null instead of
        // throwing.
        assertNull(mappers.reverse("{\"JOB_TYPE\": \"SEND_RESULTS\"}"));
        assertNull(mappers.reverse("{}"));
    }
}
