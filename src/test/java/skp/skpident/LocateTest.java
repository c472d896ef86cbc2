/*
 * Tests the locate flow. A scan, or a tag chosen on the page, sets the locate target, and the
 * locate button opens locateActivity only when exactly one tag is selected. locateActivity takes
 * over the reader's listener and inventory stream while it is shown. scan presses Start, reports
 * the tags and presses Stop, as a user would.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nordicid.nurapi.NurApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocateTest {
    private static void scan(MainActivity main, String... epcs) {
        main.findViewById(R.id.scan_button).performClick();
        Launch.readTags(epcs);
        // Stop hands the tags that were read to the page and to the locate target.
        main.findViewById(R.id.scan_button).performClick();
        Launch.idle(0);
    }

    @Test
    public void locateShowsHowNearTheScannedTagIs() {
        ActivityController<MainActivity> main = Launch.connected();
        scan(main.get(), "SKPGMBH0001");
        main.get().findViewById(R.id.locate).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The target is passed on with its trailing semicolon, which locateActivity removes.
        assertEquals("SKPGMBH0001;", started.getStringExtra("TAGID"));

        // Pausing main first follows the real order when another activity comes to the front.
        main.pause();
        ActivityController<locateActivity> locate = Robolectric.buildActivity(locateActivity.class, started).setup();
        NurApi reader = MainActivity.GetNurApi();
        assertTrue(reader.isInventoryStreamRunning());
        // OTHER01 is read first to show that a tag that does not match leaves the value alone, and
        // then the target's RSSI of 70 is shown.
        Launch.readTags("OTHER01", "SKPGMBH0001");
        assertEquals("70", ((TextView) locate.get().findViewById(R.id.proximity)).getText().toString());

        locate.pause().stop().destroy();
        // Pausing locateActivity stops the stream.
        assertFalse(reader.isInventoryStreamRunning());
        main.resume();
        // MainActivity takes the listener back on resume, because locateActivity leaves its own
        // listener set.
        assertSame(main.get().nurListener, reader.getListener());
    }

    @Test
    public void locateNeedsExactlyOneTag() {
        MainActivity main = Launch.connected().get();
        scan(main, "SKPGMBH0001");
        // Two tags in the latest scan make the target ambiguous.
        scan(main, "SKPGMBH0001", "SKPGMBH0002");
        main.findViewById(R.id.locate).performClick();
        assertEquals("You selected more than one Tag", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        scan(main, "SKPGMBH0001");
        // An empty scan after a single-tag scan also gives the toast, so the earlier target is not
        // kept.
        scan(main);
        main.findViewById(R.id.locate).performClick();
        assertEquals("You selected more than one Tag", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTagChosenOnThePageIsLocated() {
        // Launch.main does not connect a reader. The page's script interface sets the tag info and
        // tag id directly.
        MainActivity main = Launch.main().get();
        ((MainActivity.MyJavaScriptInterface) Launch.web(main).getJavascriptInterface("myjs"))
                .processHTML("Pallet 7", "SKPGMBH0007;");
        main.findViewById(R.id.locate).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(locateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SKPGMBH0007;", started.getStringExtra("TAGID"));
        assertEquals("Pallet 7", started.getStringExtra("TAGINFO"));
    }
}
