/*
 * Runs a probe on start and hands LocationSettings to registered ProbeListeners. getResult also
 * returns the settings directly.
 */
package app.monitor;

import app.config.LocationSettings;

public interface ProbeController {
    void addListener(ProbeListener listener);

    void start();

    void removeListener(ProbeListener listener);

    LocationSettings getResult();

    interface ProbeListener {
        void onResult(LocationSettings result);
    }
}
