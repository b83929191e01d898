package app.receiver;

import android.content.IntentFilter;

/**
 * Lets a receiver describe the broadcasts it accepts through its own IntentFilter.
 */
public interface IntentFilterProvider {
    /**
     * The broadcasts this receiver accepts.
     */
    IntentFilter getIntentFilter();
}
