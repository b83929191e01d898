/*
 * Collects DeviceConnection samples between start and release and pushes each one to
 * SampleListeners. It offers the full list, the latest sample, and a count for given type names.
 */
package app.monitor;

import app.config.DeviceConnection;

import java.util.List;

public interface SampleSource {
    void start();

    int count(List<String> types);

    void addListener(SampleListener listener);

    List<DeviceConnection> getSamples();

    void removeListener(SampleListener sampleListener);

    DeviceConnection getLatest();

    void release();

    public interface SampleListener {
        void onSample(DeviceConnection connection);
    }
}
