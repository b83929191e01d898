package app.monitor;

import app.config.ConfigResult;
import app.config.MeasurementConfig;
import app.config.RemoteConfig;
import app.config.TaskItemConfig;
import app.config.TaskSchedulerConfig;

import org.json.JSONException;

/**
 * Reads and writes settings and remote configuration. saveConfig can throw JSONException, so
 * callers must handle an entry that fails to serialize.
 */
public interface SettingsStore {
    void open();

    public boolean getBoolean(String param);

    void putLong(String lastTimestamp, long timeStamp);

    RemoteConfig getSession(String param);

    public RemoteConfig getCurrentSession();

    void saveConfig(ConfigResult.Success extras) throws JSONException;

    public boolean isEnabled();

    void setEnabled(boolean enabled);

    void startSync();

    TaskItemConfig getResult(String taskConfigID);

    void stopSync();

    TaskSchedulerConfig getState();

    MeasurementConfig getStatus();

    public long getLong(String s);

    public boolean isActive();

    public boolean isPaused();
}
