/*
 * Drives NetworkGenerationTracker.update through a series of data network types set on
 * Robolectric's telephony shadow. It checks the transition code returned each time and the LTE
 * flag that the locator's reflection collector reports. The tracker keeps the last generation as
 * state, so each expected code depends on the type set just before it. A second test builds a
 * small FlatBuffers table and reads it with the tracker's setBuffer, readShort and
 * readIndirectInt.
 */
package network.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import app.locator.ServiceLocator;
import com.google.flatbuffers.FlatBufferBuilder;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkGenerationTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));

    /**
     * Sets the type and returns the tracker's code for it, so each line of the sequence reads as
     * one transition.
     */
    private int moveTo(NetworkGenerationTracker tracker, int networkType) {
        telephony.setDataNetworkType(networkType);
        return tracker.update();
    }

    @Test
    public void givesTheTransitionCodeAsTheNetworkMovesBetweenGenerationsAndTellsLte() {
        // The permission is granted before the tracker is built. Right after construction on EDGE,
        // generation reads 0.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        NetworkGenerationTracker tracker = new NetworkGenerationTracker(ServiceLocator.INSTANCE.networkStateProvider(), ServiceLocator.INSTANCE);
        assertEquals(0, tracker.generation);

        // Traced here: UMTS after EDGE gives 5, NR after UMTS gives 6, and an update with no
        // change repeats 6. An unchanged type therefore returns the last code again rather than
        // resetting it.
        assertEquals(5, moveTo(tracker, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(6, moveTo(tracker, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals(6, tracker.update());
        assertEquals(11, moveTo(tracker, TelephonyManager.NETWORK_TYPE_HSPA));  // 5G -> 3.5G
        // After the tracker moves to LTE the collector reports LTE, and after the next NR it does
        // not, so the collector's answer follows the last update.
        assertEquals(10, moveTo(tracker, TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(ServiceLocator.INSTANCE.lteReflectionCollector().isLteNetwork());
        assertEquals(8, moveTo(tracker, TelephonyManager.NETWORK_TYPE_NR));
        assertFalse(ServiceLocator.INSTANCE.lteReflectionCollector().isLteNetwork());
        // The target type alone does not fix the code: LTE gives 10 after HSPA, 12 after NR and 2
        // after EDGE.
        assertEquals(12, moveTo(tracker, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(8, moveTo(tracker, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, moveTo(tracker, TelephonyManager.NETWORK_TYPE_LTE));

        // a change of connection type wins over the generation: Wi-Fi gives 9, anything else 13
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(9, moveTo(tracker, TelephonyManager.NETWORK_TYPE_NR));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(13, tracker.update());
    }

    @Test
    public void readsAFlatBuffersTable() {
        // The table has three slots: the int 7 in slot 0 and the offset of the string lte in slot
        // 1, with slot 2 never written. The last argument of addInt and addOffset is the default
        // value; FlatBuffers omits a field equal to its default, which neither value here is.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int name = builder.createString("lte");
        builder.startTable(3);
        builder.addInt(0, 7, 0);
        builder.addOffset(1, name, 0);
        builder.finish(builder.endTable());
        ByteBuffer buffer = builder.dataBuffer();
        // The finished buffer starts with the root offset, so the int at the position plus the
        // position gives the table's absolute index.
        int table = buffer.position() + buffer.getInt(buffer.position());
        NetworkGenerationTracker reader = new NetworkGenerationTracker();
        reader.setBuffer(table, buffer);
        // Vtable entries start at byte 4, after the vtable size and the table size, two bytes per
        // slot. readShort(4) therefore gives slot 0's offset from the table start, where the 7
        // lies.
        assertEquals(7, buffer.getInt(table + reader.readShort(4)));
        // the string field leads on to the string, whose first int is its length
        assertEquals(3, reader.readIndirectInt(reader.readShort(6)));
        // an unwritten field and a slot past the vtable read as absent
        assertEquals(0, reader.readShort(8));
        // Offset 40 would be slot 18, far past this three-slot vtable. readShort must compare
        // against the vtable size to give 0 there instead of reading unrelated bytes.
        assertEquals(0, reader.readShort(40));
    }
}
