/*
 * Tests the scan controls of a connected MainActivity. The Start/Stop button and the reader's
 * trigger run an inventory stream and write the tags that were read into the page. Barcode mode
 * reads one barcode into the page, and the seek bar sets the reader's TX level. Results are
 * checked on the last script evaluated in the WebView and on the static NurApi and
 * AccessoryExtension.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nordicid.nurapi.AccBarcodeResult;
import com.nordicid.nurapi.AccessoryExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Each written tag ends with ";", and OTHER01 from readTags is not part of the value.
     */
    private static final String FILLED = "input.value =\"SKPGMBH0001;SKPGMBH0002;\";";

    @Test
    public void startAndStopButtonScansAndFillsThePage() throws Exception {
        MainActivity main = Launch.connected().get();
        Button scan = main.findViewById(R.id.scan_button);

        scan.performClick();
        // The button text changes through posted UI work, which is why the test idles first.
        Launch.idle(0);
        assertEquals("Stop", scan.getText().toString());
        assertTrue(MainActivity.GetNurApi().isInventoryStreamRunning());

        Launch.readTags("SKPGMBH0001", "SKPGMBH0002", "OTHER01");
        scan.performClick();
        Launch.idle(0);
        assertEquals("Start", scan.getText().toString());
        assertFalse(MainActivity.GetNurApi().isInventoryStreamRunning());
        assertTrue(Launch.web(main).getLastEvaluatedJavascript().contains(FILLED));
    }

    @Test
    public void triggerScansAndClearsTheLocateTarget() throws Exception {
        MainActivity main = Launch.connected().get();
        ((MainActivity.MyJavaScriptInterface) Launch.web(main).getJavascriptInterface("myjs"))
                .processHTML("old", "OLD;");

        Launch.trigger(main, 1);
        assertTrue(MainActivity.GetNurApi().isInventoryStreamRunning());
        Launch.readTags("SKPGMBH0001", "SKPGMBH0002", "OTHER01");
        // Releasing the trigger does not stop the scan. The next press does, so each press toggles
        // the scan.
        Launch.trigger(main, 0);
        Launch.trigger(main, 1);
        assertFalse(MainActivity.GetNurApi().isInventoryStreamRunning());
        assertTrue(Launch.web(main).getLastEvaluatedJavascript().contains(FILLED));

        main.findViewById(R.id.locate).performClick();
        // The two tags from the trigger scan replaced the OLD target that was set through the
        // page, so locate refuses.
        assertEquals("You selected more than one Tag", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodeModeReadsABarcodeIntoThePage() {
        MainActivity main = Launch.connected().get();
        AccessoryExtension acc = MainActivity.GetAccessoryExtensionApi();
        ((Switch) main.findViewById(R.id.toggleBarcode)).setChecked(true);

        Launch.trigger(main, 1);
        // In barcode mode a press starts aiming and reading instead of an inventory stream, and
        // releasing stops both.
        assertTrue(acc.isAiming() && acc.isReadingBarcode());
        Launch.trigger(main, 0);
        assertFalse(acc.isAiming() || acc.isReadingBarcode());

        int beeps = acc.getBeepCount();
        // The trailing carriage return is removed before the barcode is written into the page.
        main.nurBarcodeListener.onBarcodeResultEvent(barcode(0, "4006381333931\r"));
        Launch.idle(0);
        String filled = Launch.web(main).getLastEvaluatedJavascript();
        assertTrue(filled.contains("input.value =\"4006381333931\";"));
        // The nonzero statuses 8, 13 and 32 neither change the page nor beep. Only the successful
        // read beeped, once.
        for (int status : new int[] { 8, 13, 32 })
            main.nurBarcodeListener.onBarcodeResultEvent(barcode(status, "999"));
        Launch.idle(0);
        assertEquals(filled, Launch.web(main).getLastEvaluatedJavascript());
        assertEquals(beeps + 1, acc.getBeepCount());

        // A barcode press leaves Start/Stop alone, so the button still starts a scan.
        main.findViewById(R.id.scan_button).performClick();
        assertTrue(MainActivity.GetNurApi().isInventoryStreamRunning());
    }

    private static AccBarcodeResult barcode(int status, String text) {
        AccBarcodeResult result = new AccBarcodeResult();
        result.status = status;
        result.strBarcode = text;
        return result;
    }

    @Test
    public void seekBarSetsTheSignalStrength() throws Exception {
        ActivityController<MainActivity> controller = Launch.connected();
        MainActivity main = controller.get();
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        seekBar.setProgress(50);
        listener.onStopTrackingTouch(seekBar);
        assertEquals("50%", ((TextView) main.findViewById(R.id.signal)).getText().toString());
        assertEquals(50, Launch.prefs().getInt("signal", 0));
        // 50 percent gives level 9 and 100 percent gives 0 below, so a higher percentage means a
        // lower level number.
        assertEquals(9, MainActivity.GetNurApi().getSetupTxLevel());

        // Back from another screen the page stays, and a reconnect applies the new level.
        ((WebView) main.findViewById(R.id.webView)).loadUrl(ScanDeepLink.scanUrl("demo"));
        // Pausing and resuming does not load the login page over the scan page.
        controller.pause().resume();
        assertEquals(ScanDeepLink.scanUrl("demo"), Launch.web(main).getLastLoadedUrl());
        MainActivity.GetNurApi().setSetupTxLevel(19);
        // A connect event applies the stored 50 percent again, overwriting the 19 that was set
        // directly.
        MainActivity.GetNurApi().getListener().connectedEvent();
        assertEquals(9, MainActivity.GetNurApi().getSetupTxLevel());

        seekBar.setProgress(100);
        listener.onStopTrackingTouch(seekBar);
        assertEquals(0, MainActivity.GetNurApi().getSetupTxLevel());
    }
}
