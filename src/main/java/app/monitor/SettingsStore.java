/*
 * Persists SDK settings. A remote config is saved from a successful ConfigResult and reread by
 * loadConfig. Per-task configs are found by task name. It also holds the scheduler and measurement
 * configs, an enabled flag, the SDK version and long values under string keys.
 */
package app.monitor;

import app.config.ConfigResult;
import app.config.MeasurementConfig;
import app.config.RemoteConfig;
import app.config.TaskItemConfig;
import app.config.TaskSchedulerConfig;

import org.json.JSONException;

public interface SettingsStore {
    void resetBackTaskTime();

    public boolean hasTask(String taskName);

    void putLong(String key, long value);

    RemoteConfig getConfigForTask(String taskName);

    public RemoteConfig getConfig();

    /**
     * Declares JSONException, so callers must handle a config that fails JSON handling.
     */
    void saveConfig(ConfigResult.Success extras) throws JSONException;

    public boolean hasConfigHash();

    void setSdkEnabled(boolean enabled);

    void loadConfig();

    TaskItemConfig getTaskConfig(String taskName);

    void saveSdkVersion();

    TaskSchedulerConfig getTaskSchedulerConfig();

    MeasurementConfig getMeasurementConfig();

    public long getLong(String key);

    public boolean isSdkEnabled();

    public boolean hasRemoteConfig();
}
