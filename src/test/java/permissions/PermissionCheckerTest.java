/*
 * Checks the locator's PermissionChecker against permissions granted on Robolectric's application
 * shadow, first at the default SDK level and then with Build.VERSION.SDK_INT forced to 22. It also
 * checks AppUtils.checkPermissionOp against both a permission and its app op. Status values are 0
 * for granted and -1 for denied, with null for unknown on the old level. checkPermissionOp gives
 * -2 when the permission is granted but its app op is set to ignored.
 */
package permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import app.locator.ServiceLocator;
import appsupport.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersFromTheGrantedPermissionsAndTheSdkLevel() {
        PermissionChecker permissions = ServiceLocator.INSTANCE.permissionChecker();
        // With nothing granted every check is false, isLocationGrantedOrUnknown included, because
        // at this level the answer is known.
        assertFalse(permissions.isLocationGrantedOrUnknown());
        assertFalse(permissions.hasWifiScanPermissions());
        assertFalse(permissions.hasStoragePermission());

        // Only coarse location is granted, so the fine checks fail while
        // isLocationGrantedOrUnknown passes on coarse alone. ACCESS_NETWORK_STATE is never
        // granted, which is why isNetworkStateGranted stays false.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertTrue(permissions.isCoarseLocationGranted());
        assertFalse(permissions.isFineLocationGranted());
        assertFalse(permissions.hasFineLocationPermission());
        assertEquals(0, permissions.getCoarseLocationStatus());
        assertEquals(-1, permissions.getFineLocationStatus());
        assertTrue(permissions.isLocationGrantedOrUnknown());
        assertTrue(permissions.hasWifiScanPermissions());
        assertTrue(permissions.hasStoragePermission());
        assertTrue(permissions.isReadPhoneStateGranted());
        assertFalse(permissions.isNetworkStateGranted());
        // The background status is an Integer rather than an int, so it can be null at the older
        // level below.
        assertEquals(Integer.valueOf(-1), permissions.getBackgroundLocationStatus());

        // before API 23 the runtime answers are unknown, and unknown location counts as available
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        assertNull(permissions.isFineLocationGranted());
        assertNull(permissions.isCoarseLocationGranted());
        assertNull(permissions.isBackgroundLocationGranted());
        assertNull(permissions.getBackgroundLocationStatus());
        assertTrue(permissions.isLocationGrantedOrUnknown());
    }

    @Test
    public void thePermissionAndItsAppOpAreCheckedInTurn() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Each step changes one input, the grant and then the app op mode, so each result isolates
        // one of the two checks.
        assertEquals(-1, AppUtils.checkPermissionOp(app, permission));
        shadowOf(app).grantPermissions(permission);
        assertEquals(0, AppUtils.checkPermissionOp(app, permission));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, AppUtils.checkPermissionOp(app, permission));
    }
}
