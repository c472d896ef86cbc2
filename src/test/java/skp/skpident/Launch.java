/*
 * Test helper that opens MainActivity under Robolectric, uses the same "spFile" preferences as the
 * app, and grants the BLE permissions. It also plays the reader: it adds tags to the static
 * NurApi's storage and calls whichever listener is set, or presses the trigger through
 * MainActivity's own listener. Preferences and the static NurApi keep their state between calls
 * within a test, so the order of calls matters.
 */
package skp.skpident;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.nordicid.nurapi.NurEventIOChange;
import com.nordicid.nurapi.NurEventInventory;
import com.nordicid.nurapi.NurTag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Test helper: starts the app as a user does, and plays the reader's part. */
final class Launch {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spFile", Context.MODE_PRIVATE);
    }

    static void grantScannerPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A reader chosen on an earlier run: the app connects to it by itself. */
    static ActivityController<MainActivity> connected() {
        // Storing a reader before launch is what makes MainActivity connect on its own.
        prefs().edit().putString("scanner", "00:11:22:33:44:55").commit();
        grantScannerPermissions();
        ActivityController<MainActivity> main = main();
        // 600 ms of looper time lets the connection finish before the caller checks it.
        idle(600);
        return main;
    }

    static void idle(long ms) {
        // Runs main-looper tasks that fall due within ms milliseconds, so idle(0) runs only work
        // that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /** The reader sees tags with these EPCs (as text) and reports them in one inventory event. */
    static void readTags(String... epcs) {
        // Each EPC is stored as the ASCII bytes of its text, so MainActivity.hexToAscii turns it
        // back into the same text. 70 is the RSSI that LocateTest expects to see.
        for (String epc : epcs)
            MainActivity.GetNurApi().getStorage().addTag(new NurTag(epc.getBytes(StandardCharsets.US_ASCII), 70));
        NurEventInventory event = new NurEventInventory();
        // Only the count is set, and listeners read the tags themselves from storage.
        event.tagsAdded = epcs.length;
        // The event goes to whichever listener is currently set: locateActivity while that screen
        // is resumed, MainActivity otherwise.
        MainActivity.GetNurApi().getListener().inventoryStreamEvent(event);
    }

    /** The reader's trigger is pressed (1) or released (0). */
    static void trigger(MainActivity main, int direction) {
        NurEventIOChange event = new NurEventIOChange();
        event.source = 100;
        event.direction = direction;
        main.nurListener.IOChangeEvent(event);
        // idle(0) runs the UI work that the event posted.
        idle(0);
    }
}
