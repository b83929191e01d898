package app.wrapper;

import android.os.IBinder;

/** An ObjectWrapper that lives in another process, reached through its binder. */
public final class ObjectWrapperProxy implements ObjectWrapper {
    private final IBinder remote;

    public ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
