/*
 * Robolectric tests of the settings screen. Each test opens settings from the main screen's
 * settings button, edits fields, and presses Save. It then brings main back through pause and
 * resume and checks main's WebView, its buttons, the NurApi reader and the stored preferences.
 * Tests that touch antennas or the scanner start from Launch.connected(); the others start from
 * Launch.main().
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordicid.nurapi.NurApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Settings opened from the main screen, as the user left them before Save. */
    private static settingsActivity openSettings(MainActivity main) {
        // The click makes main start an intent, which Robolectric records instead of launching.
        // getNextStartedActivity hands that intent to buildActivity, and setup() runs create,
        // start and resume so the settings views exist.
        main.findViewById(R.id.settings).performClick();
        return Robolectric.buildActivity(settingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Save, then back on the main screen. */
    private static void save(settingsActivity settings, ActivityController<MainActivity> main) {
        settings.findViewById(R.id.save).performClick();
        // Save must finish the settings activity. If it does not, the test stops here, before main
        // is checked.
        assertTrue(settings.isFinishing());
        // Pausing and resuming main replays what happens when the user comes back from settings,
        // so the work main does on resume with the saved values runs before the checks.
        main.pause().resume();
        Launch.idle(0);
    }

    @Test
    public void portalSettingsReloadThePageAndHideTheScanButton() {
        ActivityController<MainActivity> main = Launch.main();
        settingsActivity settings = openSettings(main.get());
        ((EditText) settings.findViewById(R.id.domain)).setText("acme");
        ((EditText) settings.findViewById(R.id.key)).setText("9876");
        ((CheckBox) settings.findViewById(R.id.scanButton)).setChecked(false);
        save(settings, main);

        // The typed domain "acme" becomes the first label of the host and the key "9876" becomes
        // the k parameter. The l and n values are checked exactly as shown.
        assertEquals("https://acme.rfid-portal.example/index.php?k=9876&l=en&n=0",
                Launch.web(main.get()).getLastLoadedUrl());
        // With the box unticked, the scan button is GONE and takes no space, rather than
        // INVISIBLE.
        assertEquals(View.GONE, main.get().findViewById(R.id.scan_button).getVisibility());
    }

    @Test
    public void offlineShowsNoInternet() {
        ActivityController<MainActivity> main = Launch.main();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. It is set before Save so that the
        // reload triggered after Save already sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        settingsActivity settings = openSettings(main.get());
        ((EditText) settings.findViewById(R.id.domain)).setText("acme");
        save(settings, main);

        // The message is loaded into the WebView as data, so getLastLoadData is checked and not
        // the last URL.
        assertEquals("No Internet, Please activate and Restart Application.",
                Launch.web(main.get()).getLastLoadData().data);
    }

    @Test
    public void untickedAntennasGoToTheReader() {
        ActivityController<MainActivity> main = Launch.connected();
        settingsActivity settings = openSettings(main.get());
        LinearLayout antennas = settings.findViewById(R.id.antennas);
        // There is one box per antenna the reader reports, and the NurApi stub maps four.
        assertEquals(4, antennas.getChildCount());
        ((CheckBox) antennas.getChildAt(1)).setChecked(false);
        ((CheckBox) antennas.getChildAt(3)).setChecked(false);
        save(settings, main);

        NurApi reader = MainActivity.GetNurApi();
        // Boxes 0 and 2 stay ticked and boxes 1 and 3 are unticked, so bits 0 and 2 of the
        // reader's antenna mask are set and bits 1 and 3 are clear (0b0101 = 5 over four
        // antennas).
        assertTrue(reader.isAntennaEnabled(0) && reader.isAntennaEnabled(2));
        assertFalse(reader.isAntennaEnabled(1) || reader.isAntennaEnabled(3));
        // Stored in box order as one "true" or "false" per antenna, each followed by a semicolon,
        // the last one included.
        assertEquals("true;false;true;false;", Launch.prefs().getString("antennaEnabled", ""));
    }

    @Test
    public void forgettingTheReaderDisconnectsIt() {
        ActivityController<MainActivity> main = Launch.connected();
        settingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.forgetScanner).performClick();
        save(settings, main);

        // The preference holds the literal text "null". A removed key would read as the default ""
        // and fail this check.
        assertEquals("null", Launch.prefs().getString("scanner", ""));
        assertFalse(MainActivity.GetNurApi().isConnected());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.connect).getVisibility());
        // After the reader is forgotten, connect shows again and locate becomes INVISIBLE, keeping
        // its space in the layout.
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.locate).getVisibility());
    }
}
