/*
 * Proximity screen for one tag. onCreate takes the target EPC from the intent and borrows
 * MainActivity's shared NurApi. onResume points the reader's listener here and starts an inventory
 * stream, and onPause stops the stream. Each stream event searches the whole tag storage for the
 * target and posts that tag's scaled RSSI to the UI thread. The listener is not handed back on
 * pause, so the activity that comes to the front again has to set its own.
 */
package skp.skpident;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordicid.nurapi.NurApi;
import com.nordicid.nurapi.NurApiListener;
import com.nordicid.nurapi.NurEventAutotune;
import com.nordicid.nurapi.NurEventClientInfo;
import com.nordicid.nurapi.NurEventDeviceInfo;
import com.nordicid.nurapi.NurEventEpcEnum;
import com.nordicid.nurapi.NurEventFrequencyHop;
import com.nordicid.nurapi.NurEventIOChange;
import com.nordicid.nurapi.NurEventInventory;
import com.nordicid.nurapi.NurEventNxpAlarm;
import com.nordicid.nurapi.NurEventProgrammingProgress;
import com.nordicid.nurapi.NurEventTagTrackingChange;
import com.nordicid.nurapi.NurEventTagTrackingData;
import com.nordicid.nurapi.NurEventTraceTag;
import com.nordicid.nurapi.NurEventTriggeredRead;
import com.nordicid.nurapi.NurTag;
import com.nordicid.nurapi.NurTagStorage;

/**
 * Shows how near the tag TAGID is: while open it runs the reader's inventory stream and shows the
 * tag's scaled RSSI (0-100) on each inventory event.
 */
public class locateActivity extends AppCompatActivity {
    /**
     * Shared instance from MainActivity, not owned here. Its listener is replaced while this
     * screen is resumed.
     */
    private NurApi nurApi;
    /**
     * Target EPC as ASCII text, compared with each stored tag's EPC after that EPC is decoded the
     * same way.
     */
    private String target;
    private TextView proximity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        ScreenInsets.apply(this);
        // TAGID holds the EPC as text followed by ";", as the scan and the page hand it on.
        String tagid = getIntent().getStringExtra("TAGID");
        // Only one trailing semicolon is removed, so "ABC;" becomes "ABC". A TAGID holding several
        // tags, such as "A;B;", becomes "A;B" and then matches no tag.
        target = tagid.endsWith(";") ? tagid.substring(0, tagid.length() - 1) : tagid;
        ((TextView) findViewById(R.id.tagInfo)).setText(getIntent().getStringExtra("TAGINFO"));
        proximity = findViewById(R.id.proximity);
        nurApi = MainActivity.GetNurApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set before the stream starts, so inventory events from this stream come
        // to this screen.
        nurApi.setListener(locateListener);
        try {
            nurApi.clearIdBuffer();
            nurApi.startInventoryStream();
        } catch (Exception ex) {
            // A failing start is only printed. The screen stays open and shows no value.
            System.out.println(ex.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The check means a stream that never started is not stopped.
            if (nurApi.isInventoryStreamRunning())
                nurApi.stopInventoryStream();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Linear search over all stored tags. The first EPC that matches wins and any later ones are
     * ignored. If nothing matches, the shown value stays as it was.
     */
    private void showTag(NurTagStorage storage) {
        for (int i = 0; i < storage.size(); i++) {
            NurTag tag = storage.get(i);
            // The EPC bytes go to hex and then back to ASCII. For example, the bytes of the text
            // OTHER01 become OTHER01 again and do not equal the target.
            if (target.equals(MainActivity.hexToAscii(NurApi.byteArrayToHexString(tag.getEpc())))) {
                final int rssi = tag.getScaledRssi();
                // runOnUiThread posts the update, so the TextView is touched only from the UI
                // thread whatever thread delivers the event. The RSSI is copied into a final local
                // so the lambda can use it.
                runOnUiThread(() -> proximity.setText(String.valueOf(rssi)));
                return;
            }
        }
    }

    /**
     * Only inventory stream events are handled. Every other reader callback does nothing while
     * this screen holds the listener, so trigger or disconnect events are dropped here.
     */
    private final NurApiListener locateListener = new NurApiListener() {
        @Override
        public void inventoryStreamEvent(NurEventInventory event) {
            // Reads the whole storage rather than only the event's new tags, so a tag that was
            // seen earlier still updates the value.
            showTag(nurApi.getStorage());
        }

        @Override public void logEvent(int level, String txt) {}
        @Override public void connectedEvent() {}
        @Override public void disconnectedEvent() {}
        @Override public void bootEvent(String event) {}
        @Override public void IOChangeEvent(NurEventIOChange event) {}
        @Override public void triggeredReadEvent(NurEventTriggeredRead event) {}
        @Override public void traceTagEvent(NurEventTraceTag event) {}
        @Override public void inventoryExtendedStreamEvent(NurEventInventory event) {}
        @Override public void programmingProgressEvent(NurEventProgrammingProgress event) {}
        @Override public void deviceSearchEvent(NurEventDeviceInfo event) {}
        @Override public void clientConnectedEvent(NurEventClientInfo event) {}
        @Override public void clientDisconnectedEvent(NurEventClientInfo event) {}
        @Override public void nxpEasAlarmEvent(NurEventNxpAlarm event) {}
        @Override public void epcEnumEvent(NurEventEpcEnum event) {}
        @Override public void autotuneEvent(NurEventAutotune event) {}
        @Override public void tagTrackingScanEvent(NurEventTagTrackingData event) {}
        @Override public void tagTrackingChangeEvent(NurEventTagTrackingChange event) {}
        @Override public void frequencyHopEvent(NurEventFrequencyHop event) {}
        @Override public void debugMessageEvent(String event) {}
    };
}
