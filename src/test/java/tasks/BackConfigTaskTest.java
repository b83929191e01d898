/*
 * Starts a config server holding a config with hash h1 and three tasks, and points the SDK at it
 * and at a local error receiver through system properties. The tests then check the saved task
 * list, the scheduled tasks, and the run time recorded under back. They also check how
 * handleConfig treats a repeated or empty hash and how it reports a malformed config.
 * appliedConfig is the gate every test passes first: it waits up to ten seconds for samples to
 * appear, because sampling is the last thing handleConfig starts.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.TaskItemConfig;
import app.locator.ServiceLocator;
import app.monitor.SettingsStore;
import configserver.ConfigServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sentryreceiver.SentryReceiver;

/** The "back" task applying the config the SDK's start downloads from the config server. */
@RunWith(RobolectricTestRunner.class)
public class BackConfigTaskTest {
    private static ConfigServer configServer;
    private static SentryReceiver sentry;

    /** A config in the server's form with the given hash and task items; it turns sampling on. */
    static String config(String hash, String tasks) {
        // The JSON is built by concatenation, so hash and tasks are inserted as given; tasks must
        // already be comma-separated JSON objects.
        return "{\"content\":{\"metaId\":1,\"config_id\":7,\"cohort_id\":\"c\",\"lastModifiedAt\":\"2026-12-01\","
                + "\"config_hash\":\"" + hash + "\",\"config\":{\"features\":{\"device_connection_enabled\":true},"
                + "\"tasks\":[" + tasks + "]}}}";
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // A temporary directory holds config.json for the server to serve.
        File directory = Files.createTempDirectory("config").toFile();
        // send_results also is a default task: the config's one (manual) must win
        Files.writeString(new File(directory, "config.json").toPath(), config("h1",
                "{\"name\":\"send_results\",\"schedule\":{\"type\":2}},"
                        + "{\"name\":\"speed\",\"schedule\":{\"type\":1,\"interval\":3600000}},"
                        + "{\"name\":\"on_demand\",\"schedule\":{\"type\":2}}"));
        configServer = new ConfigServer(directory);
        sentry = new SentryReceiver();
        // The properties are set before any test's Application starts, since the SDK's start reads
        // them to download the config.
        System.setProperty("sdk.config_url", configServer.url("config.json"));
        System.setProperty("sdk.api_secret", "{\"dsn\":\"" + sentry.dsn() + "\"}");
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty("sdk.config_url");
        System.clearProperty("sdk.api_secret");
        configServer.stop();
        sentry.stop();
    }

    private static SettingsStore appliedConfig() throws InterruptedException {
        SettingsStore store = ServiceLocator.INSTANCE.settingsStore();
        // The loop ends at the first sample or after ten seconds. If the config never arrived, the
        // hash assert below fails.
        long end = System.currentTimeMillis() + 10_000;
        // sampling starts last in handleConfig, once the config is saved and the tasks rescheduled
        while (ServiceLocator.INSTANCE.sampleSource().getSamples().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("h1", store.getConfig().getConfigHash());
        return store;
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        // Reads getName from either a scheduled Task or a TaskItemConfig; any other element type
        // would fail the cast.
        items.forEach(item -> names.add(item instanceof Task ? ((Task) item).getName() : ((TaskItemConfig) item).getName()));
        return names;
    }

    private static List<String> scheduled() {
        return names(ServiceLocator.INSTANCE.taskScheduler().getTaskRepository().getAll());
    }

    @Test
    public void appliesTheConfigDownloadedAtTheStart() throws Exception {
        SettingsStore store = appliedConfig();
        List<TaskItemConfig> tasks = store.getTaskSchedulerConfig().getTasks();
        // trim_database_tables is appended after the config's three tasks, and send_results
        // appears only once, with the config's schedule type 2.
        assertEquals(List.of("send_results", "speed", "on_demand", "trim_database_tables"), names(tasks));
        assertEquals(2, tasks.get(0).getJobSchedules().getType());
        // Any positive value shows the apply time was recorded under back.
        assertTrue(store.getLong("back") > 0);
        // new tasks are scheduled unless they run on demand
        assertTrue(scheduled().contains("speed") && scheduled().contains("trim_database_tables"));
        assertFalse(scheduled().contains("on_demand"));
    }

    @Test
    public void onlyANewOrEmptyHashReschedulesAndOnlyANonEmptyOneRecordsTheRunTime() throws Exception {
        SettingsStore store = appliedConfig();
        BackConfigTask task = ServiceLocator.INSTANCE.backConfigTask();
        // Setting back to 5 marks it, so the later calls show whether they overwrite it.
        store.putLong("back", 5L);
        String withMore = "{\"name\":\"more\",\"schedule\":{\"type\":1,\"interval\":3600000}}";
        // With the same hash h1 the config is still saved, so more joins the task list, but the
        // scheduler is not updated.
        task.handleConfig(config("h1", withMore));
        assertTrue(names(store.getTaskSchedulerConfig().getTasks()).contains("more"));
        assertFalse(scheduled().contains("more"));

        // An empty hash reschedules, so more is now scheduled, while back keeps its 5.
        task.handleConfig(config("", withMore));
        assertTrue(scheduled().contains("more"));
        assertEquals(5L, store.getLong("back"));
    }

    @Test
    public void malformedConfigIsReportedAndNothingIsSaved() throws Exception {
        SettingsStore store = appliedConfig();
        // A truncated JSON document: the saved hash stays h1, and within ten seconds the receiver
        // gets an envelope with that message.
        ServiceLocator.INSTANCE.backConfigTask().handleConfig("{\"content\": [");
        assertEquals("h1", store.getConfig().getConfigHash());
        assertNotNull(sentry.awaitEnvelope("Unable to initialise config", 10_000));
    }
}
