/*
 * Declares a source of device location that can be started, stopped, paused and refreshed. Its
 * behaviour is set through a TriggerHandler. Plain Listeners get a bare change signal, while
 * StateListeners receive the new DeviceLocation itself.
 */
package app.monitor;

import app.config.DeviceLocation;
import app.trigger.TriggerHandler;

public interface ConnectionMonitor {
    void start();

    void stop();

    void pause();

    void addListener(Listener listener);

    void addStateListener(StateListener stateListener);

    void refresh();

    void setMode(TriggerHandler triggerHandler);

    boolean hasStateListener(StateListener stateListener);

    DeviceLocation getLocation();

    void removeStateListener(StateListener stateListener);

    boolean hasListener(Listener listener);

    void updateMode(TriggerHandler triggerHandler);

    void removeListener(Listener listener);

    interface StateListener {
        void onStateChanged(DeviceLocation deviceLocation);
    }

    interface Listener {
        void onChanged();
    }
}
