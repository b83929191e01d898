/*
 * Checks how stored job results become upload reports, and how two request converters map to and
 * from their model types. The private helper runs the locator's report builder over a list of
 * results and parses the "reports" array out of the JSON text it returns. Every result comes from
 * ResultFixtures, where each constructor argument takes a value from its position, so the counts
 * and values asserted here follow from those fixtures. The upload test inserts results into the
 * event store, runs the SEND_RESULTS job against a local receiver, and then checks both the posted
 * bodies and the rows left behind.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.ScheduleRequest;
import app.monitor.EventStore;
import app.core.ResultFixtures;
import app.locator.ServiceLocator;
import app.model.LatencyTarget;
import app.prediction.Prediction;
import app.result.BuildInfo;
import app.result.PublicIpResult;
import app.result.UdpTestJobResult;
import app.schedule.ScheduleSettings;
import app.schedule.ScheduleType;
import dataendpoint.DataEndpointReceiver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import job.JobResult;
import model.DeviceInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestReportBuilderTest {

    /**
     * The builder's convert result is cast to String before parsing, so the helper throws
     * ClassCastException if the builder returns any other kind of object.
     */
    private static JSONArray reports(List<JobResult> results) throws Exception {
        return new JSONObject((String) ServiceLocator.INSTANCE.speedTestReportBuilder().convert(results)).getJSONArray("reports");
    }

    /** The CORE snapshot flattens to its upload columns: booleans as 1/0, the client version its own, null sections left out. */
    @Test
    public void coreSnapshotFlattensToItsColumns() throws Exception {
        // The endpoint is "e" and no overrides are given, so every section and column holds its
        // positional default value.
        DeviceInfo core = ResultFixtures.result(DeviceInfo.class, "CORE", "e", Map.of());
        JSONObject report = reports(List.of(core)).getJSONObject(0);
        // 277 is the column count when every section is filled; adding or removing an upload
        // column changes this number and the 277 - 27 below.
        assertEquals(277, report.length());
        // The fixture sets booleans by argument parity, so the expected value is computed from the
        // fixture rather than hard-coded as 1 or 0.
        assertEquals(core.getServiceState().isManual() ? 1 : 0, report.getInt("SS_IS_MANUAL"));
        assertEquals(core.getClientVrsCode(), report.getLong("CLIENT_VRS_CODE"));
        assertEquals(core.getAppVersion(), report.getString("APP_VRS_CODE"));
        assertEquals(core.getCellInfoGsm().getGsmCid().intValue(), report.getInt("GSM_CID"));
        assertEquals(core.getTaskName(), report.getString("NAME"));

        // A HashMap is used because Map.of rejects null values; index 24 is the 25th constructor
        // argument, and setting it to null drops that section.
        Map<Integer, Object> noWifi = new HashMap<>();
        noWifi.put(24, null);
        JSONObject without = reports(List.of(ResultFixtures.result(DeviceInfo.class, "CORE", "e", noWifi))).getJSONObject(0);
        assertFalse(without.has("WF_BSSID"));
        // Dropping that one section removes 27 columns, leaving 250.
        assertEquals(277 - 27, without.length());
    }

    /** The SEND_RESULTS job sends the stored results, one body per data endpoint and one report per task item, and deletes them; an empty endpoint is left out. */
    @Test
    public void storedResultsAreUploadedPerEndpoint() throws Exception {
        DataEndpointReceiver receiver = new DataEndpointReceiver();
        try {
            // Two results go to /a, one goes to /b, and the UDP result has an empty endpoint. Each
            // sets its fourth argument to a different long from 1 to 4.
            List<JobResult> run = List.of(
                ResultFixtures.result(DeviceInfo.class, "CORE", receiver.url("/a"), Map.of(3, 1L)),
                ResultFixtures.result(PublicIpResult.class, "PUBLIC_IP", receiver.url("/a"), Map.of(3, 2L)),
                ResultFixtures.result(BuildInfo.class, "REFLECTION", receiver.url("/b"), Map.of(3, 3L)),
                ResultFixtures.result(UdpTestJobResult.class, "UDP", "", Map.of(3, 4L)));
            EventStore store = ServiceLocator.INSTANCE.eventStore();
            // The row ids are kept so the store can be queried for the same rows after the job has
            // run.
            List<Long> ids = new ArrayList<>();
            for (JobResult result : run) {
                ids.add(store.insert(result));
            }

            // The assertions that follow read the store and the receiver straight away, so they
            // rely on execute having finished its sends and deletes before it returns.
            ServiceLocator.INSTANCE.jobFactory().createJob("SEND_RESULTS", "send").execute(9L, "send", "", false);

            // Only the result with the empty endpoint is left; the three that were posted are
            // deleted.
            assertEquals(List.of(run.get(3)), store.findByIds(ids));
            // Each post is a path and body pair. /a gets one report that carries both the CORE
            // columns (SS_IS_MANUAL) and the PUBLIC_IP column, so two posts are made, not three.
            assertEquals(2, receiver.received().size());
            for (String[] post : receiver.received()) {
                JSONObject body = new JSONObject(post[1]);
                // Every body carries an installation object next to its reports.
                assertTrue(body.getJSONObject("installation").has("app_version_code"));
                JSONArray reports = body.getJSONArray("reports");
                assertEquals(1, reports.length());
                if (post[0].equals("/a")) {
                    assertTrue(reports.getJSONObject(0).has("SS_IS_MANUAL"));
                    assertTrue(reports.getJSONObject(0).has("PUBLIC_IP"));
                } else {
                    assertEquals("/b", post[0]);
                    assertTrue(reports.getJSONObject(0).has("REFLECTION"));
                }
            }
        } finally {
            // Stopped in finally so the receiver is released even when an assertion fails.
            receiver.stop();
        }
    }

    /** A task's results with several items give one report per item. */
    @Test
    public void itemListsGiveOneReportEach() throws Exception {
        DeviceInfo first = ResultFixtures.result(DeviceInfo.class, "CORE", "e", Map.of());
        // Index 2 is the third argument; the assertion below shows it reaches the report as NAME.
        DeviceInfo second = ResultFixtures.result(DeviceInfo.class, "CORE", "e", Map.of(2, "second"));
        // The wrapper holds both snapshots as its item list, and the report builder emits one
        // report per item in list order.
        JobResult both = new app.results.CoreJobResult(1L, 2L, "task", 3L, "CORE", "e", List.of(first, second));
        JSONArray reports = reports(List.of(both));
        assertEquals(2, reports.length());
        assertEquals("second", reports.getJSONObject(1).getString("NAME"));

        // an empty list beside a plain result of the same task leaves the plain result's report
        PublicIpResult ip = ResultFixtures.result(PublicIpResult.class, "PUBLIC_IP", "e", Map.of());
        // The empty item list shares the public IP result's task id. The combined output is a
        // single report, and it is the plain result's one.
        JobResult none = new app.results.CoreJobResult(ip.getTaskId(), 2L, "task", 3L, "CORE", "e", List.of());
        JSONArray alone = reports(List.of(none, ip));
        assertEquals(1, alone.length());
        assertEquals(ip.getPublicIp(), alone.getJSONObject(0).getString("PUBLIC_IP"));
    }

    /** A latency prediction request summarises to a LatencyTarget and comes back from it. */
    @Test
    public void latencyRequestSummarisesAndComesBack() {
        ResultMapper mapper = new ResultMapper();
        // The results text holds three samples, and two of them (0.5 and 2.25) are above zero,
        // which gives positive = 2/3. The sketch writes each sample back with three decimals.
        LatencyTarget target = mapper.convert(new Prediction.Request("host", "/path", "tag", "label", "[0.5,-1.0,2.25]", 0.75f));
        assertEquals(0.5f, target.getPercentile(), 0f);
        assertEquals(1, target.getScoreMin());
        assertEquals(2, target.getScoreMax());
        assertEquals(3, target.getSamples());
        assertEquals(2f / 3f, target.getPositive(), 1e-6f);
        assertEquals("[0.500,-1.000,2.250]", target.getSketch());

        // The reverse mapping rebuilds the endpoint host, the name (from the third request
        // argument) and the float list. The values come back exactly because three decimals hold
        // 0.5, -1.0 and 2.25 without loss.
        Prediction.Request back = mapper.reverse(target);
        assertEquals("host", back.getEndpoint().getHost());
        assertEquals("tag", back.getName());
        assertEquals(List.of(0.5f, -1.0f, 2.25f), back.getResults());
    }

    /** A schedule request becomes ScheduleSettings of its type and times. */
    @Test
    public void scheduleRequestBecomesSettings() {
        // convert returns a general type, hence the cast. Type code 1 becomes PERIODIC, the second
        // argument becomes the start time, the fifth becomes the window, and the last becomes the
        // description.
        ScheduleSettings settings = (ScheduleSettings) new ResultConverter(2)
            .convert(new ScheduleRequest(1, 10L, 20L, 30L, 40L, "label", "description"));
        assertEquals(ScheduleType.PERIODIC, settings.getType());
        assertEquals(10L, settings.getStartTime());
        assertEquals(40L, settings.getWindow());
        assertEquals("description", settings.getDescription());
    }
}
