package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The local side of a binder interface: registers itself under its descriptor. */
public abstract class BaseBinder extends Binder implements IInterface {
    protected BaseBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
