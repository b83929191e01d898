/*
 * Checks the settings store over a restart. Before any save it serves a placeholder config with
 * ids -1, reports no hash and no remote config, and has the SDK enabled. After a parsed config is
 * saved and the locator restarted, the same config, the per-task lookups, the SDK flag and a
 * stored long all come back. The second test plants a stored config that cannot parse and checks
 * that the start removes it and serves the placeholder.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.ConfigResult;
import app.config.RemoteConfig;
import app.locator.ServiceLocator;
import app.monitor.SettingsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's config store as the app's start makes it, before and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryImplTest {
    /**
     * Only the video task carries its own measurement config, with features enabled. The top-level
     * config sets no features, so any other task reads them as disabled. The global data usage
     * limit is 500 kilobytes.
     */
    static final String CONFIG = "{\"content\":{\"metaId\":3,\"config_id\":9,\"cohort_id\":\"c\","
            + "\"lastModifiedAt\":\"2026-12-01\",\"config_hash\":\"h2\",\"config\":{"
            + "\"video\":{\"tests\":[{\"probability\":100,\"quality\":\"hd\",\"resource\":\"r\",\"routine\":\"YOUTUBE\"}],"
            + "\"inner_tube\":{\"client_name\":\"WEB\"},\"adaptive\":{\"bandwidth_fraction\":0.5}},"
            + "\"throughput_download\":[{\"url\":\"http://127.0.0.1/d\",\"test_size\":2}],"
            + "\"data_usage_limits\":{\"kilobytes\":500,\"days\":7,\"app_status_mode\":0},"
            + "\"task_config\":{\"cross_task_delays\":[{\"delay_in_ms\":1000,\"triggers\":[\"POWER_CONNECTED\"],\"group\":\"g\"}]},"
            + "\"tasks\":[{\"name\":\"video\",\"measurement_config\":{\"features\":{\"enabled\":true}}}],"
            + "\"use_telephony_call_state\":false}}}";

    /**
     * Starts the locator again on the same Application so the stores reload what was persisted.
     * Callers must switch to the store this returns.
     */
    private static SettingsStore restart() {
        ServiceLocator.start(RuntimeEnvironment.getApplication());
        return ServiceLocator.INSTANCE.settingsStore();
    }

    @Test
    public void servesThePlaceholderThenTheSavedConfigAlsoAfterARestart() throws Exception {
        SettingsStore store = ServiceLocator.INSTANCE.settingsStore();
        RemoteConfig placeholder = store.getConfig();
        assertEquals(-1, placeholder.getMetaId());
        assertEquals(-1, placeholder.getConfigId());
        assertFalse(store.hasConfigHash());
        assertFalse(store.hasRemoteConfig());
        assertTrue(store.isSdkEnabled());

        // The cast throws ClassCastException if the JSON does not parse to a success result.
        ConfigResult.Success result = (ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper().fromJson(CONFIG);
        store.saveConfig(result);
        store.putLong("back", 42L);
        store.setSdkEnabled(false);

        store = restart();
        assertEquals(result.getRemoteConfig(), store.getConfig());
        assertEquals(500L, store.getMeasurementConfig().getDataUsageLimits().getKilobytes());
        // a task's own measurement config replaces the global one for that task only
        assertTrue(store.getConfigForTask("video").getMeasurementConfig().getFeatures().getEnabled());
        assertFalse(store.getConfigForTask("other").getMeasurementConfig().getFeatures().getEnabled());
        assertEquals("video", store.getTaskConfig("video").getName());
        assertNull(store.getTaskConfig("other"));
        assertTrue(store.hasTask("video"));
        assertTrue(store.hasConfigHash());
        assertTrue(store.hasRemoteConfig());
        assertFalse(store.isSdkEnabled());
        assertEquals(42L, store.getLong("back"));
    }

    @Test
    public void aStoredConfigThatDoesNotParseIsDroppedForThePlaceholder() {
        // Writes a truncated config straight into the key-value repository, bypassing saveConfig.
        ServiceLocator.INSTANCE.getKeyValueRepository().putString("sdk_config_json-back", "{\"content\":");
        SettingsStore store = restart();
        assertEquals(-1, store.getConfig().getConfigId());
        // The unparsable entry is removed during start, not merely ignored.
        assertNull(ServiceLocator.INSTANCE.getKeyValueRepository().getString("sdk_config_json-back", null));
        // A long that was never stored reads as -1.
        assertEquals(-1L, store.getLong("back"));
    }
}
