/*
 * Creates a BroadcastReceiver for a ReceiverEvent and registers it under that event. unregister
 * takes only the event, so the event identifies the registration.
 */
package app.monitor;

import android.content.BroadcastReceiver;

import com.raltatia.sdk.data.receiver.ReceiverEvent;

public interface ReceiverRegistry {
    void unregister(ReceiverEvent receiverEvent);

    BroadcastReceiver createReceiver(ReceiverEvent receiverEvent);

    void register(ReceiverEvent receiverEvent, BroadcastReceiver receiver);
}
