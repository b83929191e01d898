/*
 * Checks the three outcomes of ObjectWrapper.Stub.asInterface: a local stub comes back as itself,
 * any other binder comes back wrapped in an ObjectWrapperProxy, and null stays null.
 */
package app.wrapper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ObjectWrapper.Stub.asInterface: the local stub, a proxy for another binder, or null. */
@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {

    @Test
    public void asInterfaceGivesTheLocalStubAProxyOrNull() {
        ObjectWrapper.Stub local = new ObjectWrapper.Stub() {
        };
        // Same instance, with no proxy in between.
        assertSame(local, ObjectWrapper.Stub.asInterface(local));

        // A plain Binder, not a stub, so asInterface has to wrap it.
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        // The proxy keeps the binder it was given.
        assertSame(remote, proxy.asBinder());

        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
