/*
 * Feeds FiveGFieldDataCollector a result JSON string. With no NR cell in the telephony cell list,
 * the string comes back as given. Once a registered NR cell is present, the collector adds that
 * cell's identity fields under nr_ keys and keeps the keys already in the JSON.
 */
package data.collection.fiveg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyManager;
import app.locator.ServiceLocator;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;

@RunWith(RobolectricTestRunner.class)
public class FiveGFieldDataCollectorTest {
    @Test
    public void collectsTheRegisteredNrCellsFieldsIntoTheJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FiveGFieldDataCollector collector = ServiceLocator.INSTANCE.fiveGFieldDataCollector();
        // no NR cell and no serving state: the JSON comes back as given
        assertEquals("{\"id\":1}", collector.collectResultJson("{\"id\":1}"));

        // A single registered NR cell with its NR-ARFCN, PCI, TAC and NCI set, and a default
        // signal strength object.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(List.of(CellInfoNrBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNrarfcn(630000).setPci(5).setTac(7).setNci(99L).build())
                .setCellSignalStrength(new CellSignalStrengthNr())
                .build()));
        // The same input string as before; the extra keys come only from the cell now in the list.
        JSONObject json = new JSONObject(collector.collectResultJson("{\"id\":1}"));
        // Keys already in the input are kept next to the added ones.
        assertEquals(1, json.getInt("id"));
        assertEquals(630000, json.getInt("nr_arfcn"));
        assertEquals(5, json.getInt("nr_pci"));
        assertEquals(7, json.getInt("nr_tac"));
        assertEquals(99L, json.getLong("nr_nci"));
    }
}
