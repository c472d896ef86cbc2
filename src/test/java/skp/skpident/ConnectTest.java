/*
 * Robolectric tests of connecting a reader. The connect button asks for the BLE permissions and
 * opens the picker over two fake readers, and the picked reader is then stored and connected.
 * Denied permissions give a toast, and a stored reader connects on launch only once the
 * permissions are granted. BleScanner.inRange is a static list that is reset before each test, so
 * readers added in other tests do not carry over. Results are read from the shared preferences and
 * from the static NurApi.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.nordicid.nurapi.BleScanner;
import com.nordicid.nurapi.NurApiBLEAutoConnect;
import com.nordicid.nurapi.NurDeviceSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before
    public void readersInRange() {
        BleScanner.inRange.clear();
        // Spec strings are key=value pairs separated by ";". The picker shows the name and the
        // addr values.
        BleScanner.inRange.add(new NurDeviceSpec("type=BLE;addr=00:11:22:33:44:01;name=Reader1"));
        BleScanner.inRange.add(new NurDeviceSpec("type=BLE;addr=00:11:22:33:44:02;name=Reader2"));
    }

    @Test
    public void connectButtonAsksPermissionsListsReadersAndConnectsThePickedOne() throws Exception {
        // A stored signal of 50 percent, which is later checked as TX level 9 after connecting.
        Launch.prefs().edit().putInt("signal", 50).commit();
        MainActivity main = Launch.main().get();
        main.findViewById(R.id.connect).performClick();
        // The permission prompt is answered by hand, by passing the captured request to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Grants the permissions in the application as well as answering the callback, so a check
        // made either way sees them granted.
        Launch.grantScannerPermissions();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 32778 is connectActivity.REQUEST_SELECT_DEVICE.
        assertEquals(32778, started.requestCode);
        connectActivity list = Robolectric.buildActivity(connectActivity.class, started.intent).setup().get();
        ListView devices = list.findViewById(R.id.deviceList);
        // Row 1 is the second reader in inRange, shown as its name, a newline and its address.
        assertEquals("Reader2\n00:11:22:33:44:02", devices.getAdapter().getItem(1));
        shadowOf(devices).performItemClick(1);
        assertTrue(list.isFinishing());

        // Feeds the picker's result code and intent back to MainActivity, as the system would.
        shadowOf(main).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Advances the main looper by 600 ms so the work posted after the result can finish the
        // connection.
        Launch.idle(600);
        // The stored scanner value is the bare address, and the name is stored separately under
        // scannerName.
        assertEquals("00:11:22:33:44:02", Launch.prefs().getString("scanner", ""));
        assertEquals("Reader2", Launch.prefs().getString("scannerName", ""));
        assertTrue(MainActivity.GetNurApi().isConnected());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.connect).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.locate).getVisibility());
        // 50 percent maps to TX level 9. ScanTest shows that 100 percent maps to 0.
        assertEquals(9, MainActivity.GetNurApi().getSetupTxLevel());
        // Four antennas are recorded after connecting, all enabled, in the ";"-ended form that
        // settingsActivity reads.
        assertEquals("Antenna1;Antenna2;Antenna3;Antenna4;", Launch.prefs().getString("antennaNames", ""));
        assertEquals("true;true;true;true;", Launch.prefs().getString("antennaEnabled", ""));
    }

    @Test
    public void deniedPermissionsShowAToast() {
        MainActivity main = Launch.main().get();
        main.findViewById(R.id.connect).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // With both permissions denied, no picker opens and only a toast follows.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

        assertEquals("Please allow nearby devices to connect a scanner.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedReaderConnectsByItselfOnTheNextLaunchOnlyWithPermissions() {
        // A reader is stored but the permissions are not granted, so this launch must not connect.
        Launch.prefs().edit().putString("scanner", "00:11:22:33:44:02").commit();
        Launch.main();
        assertFalse(MainActivity.GetNurApi().isConnected());

        // Launch.connected stores a reader and grants the permissions, so this launch connects
        // without a tap.
        MainActivity main = Launch.connected().get();
        assertTrue(MainActivity.GetNurApi().isConnected());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.connect).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.locate).getVisibility());
    }
}
