/*
 * Exposes an id and a tag, takes a LifecycleListener, and has a start callback.
 */
package app.monitor;

import app.config.LifecycleListener;

public interface Lifecycle {
    String getId();

    void setListener(LifecycleListener listener);

    String getTag();

    void onStart();
}
