/*
 * Hosts a web portal in a WebView and links it to a Bluetooth RFID reader with a barcode
 * accessory, writing scanned tag EPCs and barcodes into fields on the loaded page. A shared
 * preferences file holds the portal subdomain, login values, reader address, transmit level and
 * antenna flags. onCreate reads those settings, onResume reloads the portal only when one of them
 * changed, and the reader callbacks write the antenna lists back. A trigger press or the scan
 * button toggles an inventory stream whose tags collect in epcMsg and reach the page when the
 * stream stops. A deep-link RFID is carried through the login page to the multi-scan page and
 * pushed into it by a retried script.
 */
package skp.skpident;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordicid.nurapi.AccBarcodeResult;
import com.nordicid.nurapi.AccBarcodeResultListener;
import com.nordicid.nurapi.AccessoryExtension;
import com.nordicid.nurapi.AntennaMapping;
import com.nordicid.nurapi.BleScanner;
import com.nordicid.nurapi.NurApi;
import com.nordicid.nurapi.NurApiAutoConnectTransport;
import com.nordicid.nurapi.NurApiBLEAutoConnect;
import com.nordicid.nurapi.NurApiListener;
import com.nordicid.nurapi.NurDeviceSpec;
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

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * True from connectedEvent until disconnectedEvent. Together with nurApi.isConnected(), it
     * makes onConnectClick skip a new device request.
     */
    private boolean isConn;
    private Button connect;
    /**
     * Matched in onRequestPermissionsResult to find the answer to the Bluetooth permission request
     * made by onConnectClick.
     */
    private final int APP_PERMISSION_REQ_CODE = 41;
    private static boolean scanButtonVisible;
    private Button locate;
    /**
     * Tag id handed to the locate screen. Empty means there is no single target, which openLocate
     * rejects. It is set by the page bridge or by a scan that read one tag, and it is cleared when
     * a stream starts.
     */
    private static String tagid = "";
    private static String taginfo = "";
    /**
     * The reader API, its accessory extension and the support flag are static so that other
     * screens reach them through the getters above. Each onCreate replaces them with new
     * instances.
     */
    private static NurApi nurApi;
    private static boolean accIsSupp = false;
    private static AccessoryExtension accExt;
    private NurApiBLEAutoConnect nurAutoConn = null;

    /**
     * Stored reader address. The text "null", which is also the preference default, means no
     * reader has been chosen.
     */
    private String scanner;
    private String domain;
    private String key;
    private String lang;
    private boolean manuel;
    /**
     * Transmit strength in percent from the seek bar, 0 to 100. The seek bar listener and
     * connectedEvent both turn it into a setup level.
     */
    private static int signal;

    private Switch toggleBarcode;
    private Button scan;
    /**
     * 1 while an inventory stream should run and 0 otherwise. Only toggleTrigger flips it.
     */
    private int triggerToggle;
    private SeekBar signalSeekBar;
    private Button settings;

    /**
     * Current auto-connect transport. It is replaced when a device is chosen in onActivityResult
     * and disposed in onResume when the stored address is cleared.
     */
    private NurApiAutoConnectTransport nurTransport;

    private static final String STATE_DEEP_LINK_RFID = "deepLinkRfid";
    /**
     * RFID from a deep link. It is kept in the saved state across recreation so that onResume can
     * send it again after a settings change reloads the portal.
     */
    private String deepLinkRfid;
    /**
     * RFID still waiting to reach the scan page. It is cleared once the page reports it applied,
     * or when delivery gives up.
     */
    private String pendingScanRfid;
    /**
     * Raised by each loadLoginPage, so a retry chain started for an earlier page load sees a
     * mismatch and stops.
     */
    private int scanDeliveryId;
    /**
     * Set once the scan page has been requested after the current login load. It stops
     * onPageFinished from requesting the page again, and it lets the next finish of the scan page
     * start delivery.
     */
    private boolean scanPageRequested;

    public static NurApi GetNurApi() {
        return nurApi;
    }
    public static AccessoryExtension GetAccessoryExtensionApi() {
        return accExt;
    }
    public static boolean IsAccessorySupported()
    {
        return accIsSupp;
    }


    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the RFID comes from the launching intent. After recreation the saved
        // copy is used instead of reading the intent again.
        deepLinkRfid = savedInstanceState == null
                ? ScanDeepLink.getRfid(getIntent())
                : savedInstanceState.getString(STATE_DEEP_LINK_RFID);
        pendingScanRfid = deepLinkRfid;
        setContentView(R.layout.activity_main);
        ScreenInsets.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        domain = sharedPref.getString("domain", "demo");
        key = sharedPref.getString("key", "1234");
        lang = sharedPref.getString("lang", "en");
        manuel = sharedPref.getBoolean("manuel", false);
        signal = sharedPref.getInt("signal", 0);
        scanner = sharedPref.getString("scanner", "null");
        scanButtonVisible = sharedPref.getBoolean("scanButton", true);
        // The antenna lists are emptied at every start, so only this session's reader fills them,
        // through connectedEvent or onResume.
        editor.putString("antennaNames", "");
        editor.putString("antennaEnabled", "");
        editor.commit();
        System.out.println("Saved Scanner MAC:" + scanner);

        isConn = false;

        // A new reader API replaces any static one left by an earlier instance. Its listener and
        // the barcode receiver are attached before any transport is created for it.
        nurApi = new NurApi();
        nurApi.setListener(nurListener);

        accExt = new AccessoryExtension(nurApi);
        accExt.registerBarcodeResultListener(nurBarcodeListener);

        BleScanner.init(this);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());

        webSettings.setJavaScriptEnabled(true);
        // Exposes processHTML to page scripts as window.myjs.
        webView.addJavascriptInterface(new MyJavaScriptInterface(getApplicationContext()), "myjs");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Forwards each change of the locate field to processHTML, passing the field value
                // as both tag info and tag id, for openLocate to use. The script relies on the
                // page's $ function.
                view.loadUrl("javascript:$('#locateStringTransfer').on('change', function(){var infostr = tag = '';infostr = this.value;tag = $('#locateStringTransfer').val();window.myjs.processHTML(infostr, tag);return true;});");

                Uri uri = Uri.parse(url);
                // Deep-link handling runs only for a finish of the current URL on the portal host
                // over https, so a finish for an address the WebView has already left is ignored.
                // The first such finish after a login load requests the scan page. A later finish
                // on the scan page starts delivery at attempt 0.
                if (pendingScanRfid != null && url.equals(view.getUrl())
                        && "https".equals(uri.getScheme())
                        && (domain + ".rfid-portal.example").equals(uri.getHost())) {
                    if (!scanPageRequested) {
                        scanPageRequested = true;
                        view.loadUrl(ScanDeepLink.scanUrl(domain));
                    } else if ("/scan_multiple.php".equals(uri.getPath())) {
                        deliverPendingScan(pendingScanRfid, scanDeliveryId, 0);
                    }
                }
            }
        };

        webView.setWebViewClient(webViewClient);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.getAllowFileAccess();
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        loadLoginPage();

        // Signal strength display
        final TextView signalStrength = findViewById(R.id.signal);
        signalStrength.setText(signal + "%");

        locate = findViewById(R.id.locate);
        this.settings = findViewById(R.id.settings);
        signalSeekBar = findViewById(R.id.seekBar);
        toggleBarcode = findViewById(R.id.toggleBarcode);

        signalSeekBar.setProgress(signal);
        connect = findViewById(R.id.connect);
        connect.setVisibility(View.VISIBLE);
        scan = findViewById(R.id.scan_button);
        if (scanButtonVisible)
            scan.setVisibility(View.VISIBLE);
        else
            scan.setVisibility(View.INVISIBLE);
        // A saved reader gets a BLE auto-connect here only when the permissions are already
        // granted. Otherwise the user goes through onConnectClick.
        if (!"null".equals(scanner) && hasScannerPermissions()) {
            nurAutoConn = new NurApiBLEAutoConnect(this, nurApi);
            nurAutoConn.setAddress(scanner);
            // Held as the transport too, so that onResume, onDestroy and a new choice reach it.
            nurTransport = nurAutoConn;
        }

        signalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress until the touch ends, when it is saved and applied.
            int seekbarVal = 0;

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                seekbarVal = progressValue;
                signalStrength.setText(progressValue + "%");
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                // When user starts moving the progress handler
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When user stops moving the progress handler
                SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("signal", seekbarVal);
                editor.commit();
                // The held copy follows, so onResume sees no change and connectedEvent applies this level.
                signal = seekbarVal;
                signalStrength.setText(seekbarVal + "%");

                try {
                    int newLevel = 0;
                    // 100 maps to level 0. Any other value gives 19 minus the percent divided by 5
                    // with integer division, so 50 gives 9, 0 gives 19 and 96 gives 0.
                    // connectedEvent uses the same mapping.
                    if (seekbarVal == 100)
                        newLevel = 0;
                    else
                        newLevel = 19 - Math.round(seekbarVal / 5);

                    // This fails when no reader is connected. The exception is swallowed, and the
                    // saved signal is applied later by connectedEvent.
                    nurApi.setSetupTxLevel(newLevel);
                    System.out.println("TX_LVL" + nurApi.getSetupTxLevel());

                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

        this.settings.setOnClickListener((view) -> openSettings());
        locate.setOnClickListener((view) -> openLocate());
        // Flips the Start/Stop state first and then starts or stops the stream to match it. A
        // trigger press takes the same sequence in HandleIOEvent.
        scan.setOnClickListener((view) -> {
            toggleTrigger();
            if (triggerToggle == 1)
                StartInventoryStream();
            else
                StopInventoryStream();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. An intent without an RFID leaves the page and any
        // pending delivery as they are; one with an RFID restarts the login-then-scan sequence.
        setIntent(intent);
        String rfid = ScanDeepLink.getRfid(intent);
        if (rfid != null) {
            deepLinkRfid = rfid;
            pendingScanRfid = rfid;
            loadLoginPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the deep-link RFID is saved. The pending copy is rebuilt from it in onCreate.
        outState.putString(STATE_DEEP_LINK_RFID, deepLinkRfid);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the login load that onPageFinished continues toward the scan page. scanPageRequested
     * is reset and scanDeliveryId raised first, which ends any retry chain from an earlier load.
     */
    private void loadLoginPage() {
        scanPageRequested = false;
        scanDeliveryId++;
        // The Uri builder percent-encodes the key and language values. n is "1" when manual mode
        // is on, otherwise "0".
        String loginUrl = new Uri.Builder()
                .scheme("https")
                .authority(domain + ".rfid-portal.example")
                .path("/index.php")
                .appendQueryParameter("k", key)
                .appendQueryParameter("l", lang)
                .appendQueryParameter("n", manuel ? "1" : "0")
                .build()
                .toString();
        webView.loadUrl(loginUrl);
    }

    /**
     * Pushes rfid into the scan page by script and retries every 250 ms while the page answers
     * "waiting". It returns without action when a newer load has started, the pending RFID has
     * changed, the WebView has left the scan page, or the activity is ending.
     */
    private void deliverPendingScan(final String rfid, final int deliveryId, final int attempt) {
        if (deliveryId != scanDeliveryId || !rfid.equals(pendingScanRfid)
                || !isScanPage(webView.getUrl()) || isFinishing() || isDestroyed()) {
            return;
        }

        // evaluateJavascript passes the script result back JSON-encoded, so string results arrive
        // wrapped in quotes, as the comparisons below expect.
        webView.evaluateJavascript(ScanDeepLink.rfidScript(rfid, deliveryId), result -> {
            // Checked again because the page or the pending RFID may change while the script runs.
            if (deliveryId != scanDeliveryId || !rfid.equals(pendingScanRfid)
                    || !isScanPage(webView.getUrl())) {
                return;
            }
            if ("\"applied\"".equals(result)) {
                pendingScanRfid = null;
            } else if ("\"waiting\"".equals(result) && attempt < 120) {
                webView.postDelayed(() -> deliverPendingScan(rfid, deliveryId, attempt + 1), 250);
            } else {
                pendingScanRfid = null;
                Log.w("RfidScan", "Deep-link RFID field delivery failed: " + result);
                Toast.makeText(this, "Tag could not be processed. Please check the scan page and database sync.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * True only for an https URL on the portal host whose path is the multi-scan page. Query
     * parameters are ignored, and null means no page is loaded.
     */
    private boolean isScanPage(String loadedUrl) {
        if (loadedUrl == null) return false;
        Uri uri = Uri.parse(loadedUrl);
        return "https".equals(uri.getScheme())
                && (domain + ".rfid-portal.example").equals(uri.getHost())
                && "/scan_multiple.php".equals(uri.getPath());
    }


    /**
     * Flips triggerToggle at once so the caller can test it right away. Only the button label
     * change is posted.
     */
    public  void toggleTrigger()
    {
        if(triggerToggle == 1)
        {
            triggerToggle = 0;
            // Posting to the button runs the label change on the UI thread, whichever thread
            // called toggleTrigger.
            scan.post(new Runnable() {
                @Override
                public void run() {
                    scan.setText("Start");
                }
            });
        }
        else {
            triggerToggle = 1;
            scan.post(new Runnable() {
                @Override
                public void run() {
                    scan.setText("Stop");
                }
            });
        }
    }

    /**
     * Without the permissions this only asks for them, and the device request starts from
     * onRequestPermissionsResult once they are granted.
     */
    public  void  onConnectClick(View v) {
        if (!hasScannerPermissions()) {
            // These permissions are required for NurApi classes to use BLE
            ActivityCompat.requestPermissions(this, scannerPermissions(), APP_PERMISSION_REQ_CODE);
            return;
        }

        // A device request is skipped only when both the API and the listener's flag report a
        // connection.
        if (nurApi.isConnected() && isConn)
            return;

        connectActivity.startDeviceRequest(this, nurApi);
    }

    private String[] scannerPermissions() {
        // From Android 12 (API S), BLE scanning and connecting need the nearby-devices
        // permissions. Older versions ask for fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[] {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }
        return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
    }

    /**
     * True only when every permission for this Android version is granted. Each array holds at
     * least one entry, so the loop always decides.
     */
    private boolean hasScannerPermissions() {
        String[] permissions = scannerPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == APP_PERMISSION_REQ_CODE) {
            // Permissions are checked again rather than read from grantResults, so a partial grant
            // counts as a refusal.
            if (hasScannerPermissions())
                connectActivity.startDeviceRequest(this, nurApi);
            else
                Toast.makeText(this, "Please allow nearby devices to connect a scanner.", Toast.LENGTH_LONG).show();
        }
    }
    public void openSettings(){
        startActivity(new Intent(this, settingsActivity.class));
    }
    public void openLocate(){
        // tagid stays empty unless the page bridge or a one-tag scan set it, so an empty value
        // also stands for no tag at all.
        if (!tagid.equals("")) {
            Intent locateIntent = new Intent(this, locateActivity.class);
            System.out.println(tagid);
            locateIntent.putExtra("TAGID", tagid);
            locateIntent.putExtra("TAGINFO", taginfo);
            startActivity(locateIntent);
        }
        else {
            Toast.makeText(this,
                    "You selected more than one Tag",
                    Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the device selection started by connectActivity
        if(requestCode == connectActivity.REQUEST_SELECT_DEVICE)
        {
            // Only RESULT_FIRST_USER with data carries a device spec.
            if(data == null || resultCode != RESULT_FIRST_USER)
                return;
            try {
                System.out.println("Connect SPECSTR: " + data.getStringExtra("SPECSTR"));
                NurDeviceSpec spec = new NurDeviceSpec(data.getStringExtra("SPECSTR"));
                // Any earlier transport, including the one built in onCreate, is disposed before
                // the new one takes its place.
                if (nurTransport != null) {
                    System.out.println("Dispose transport");
                    nurTransport.dispose();
                }
                // The transport type follows the chosen device spec. The address is stored so
                // onResume sees a changed scanner and the next onCreate can auto-connect to it.
                nurTransport = NurDeviceSpec.createAutoConnectTransport(this, nurApi, spec);
                String addr = spec.getAddress();
                Log.i("Nur", "Dev selected: code = " + addr);
                nurTransport.setAddress(addr);
                SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("scanner", addr);
                editor.putString("scannerName", spec.getName());
                editor.commit();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read again because the settings screen may have changed them while this
        // activity was paused.
        SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
        String domain2 = sharedPref.getString("domain", "demo");
        String key2 = sharedPref.getString("key", "1234");
        String lang2 = sharedPref.getString("lang", "en");
        boolean manuel2 = sharedPref.getBoolean("manuel", false);
        int signal2 = sharedPref.getInt("signal", 0);
        String scanner2 = sharedPref.getString("scanner", "null");
        // antennaEnabled holds one true or false entry per antenna, each followed by ";". An empty
        // value splits into a single empty entry, which gives mask 0.
        String[] antennas = sharedPref.getString("antennaEnabled", "").split(";");
        scanButtonVisible = sharedPref.getBoolean("scanButton", true);

        // The portal is reloaded only when a login value, the signal level or the reader address
        // changed. This also restarts deep-link delivery from the saved RFID. Without a network, a
        // plain message replaces the page.
        if (manuel2 != manuel || !domain2.equals(domain) || !key2.equals(key) || !lang2.equals(lang) || signal2 != signal || !scanner2.equals(scanner)) {
            domain = sharedPref.getString("domain", "demo");
            key = sharedPref.getString("key", "1234");
            lang = sharedPref.getString("lang", "en");
            manuel = sharedPref.getBoolean("manuel", false);
            signal = sharedPref.getInt("signal", 0);
            scanner = sharedPref.getString("scanner", "null");
            if (isOnline()) {
                pendingScanRfid = deepLinkRfid;
                loadLoginPage();
            } else
                webView.loadData("No Internet, Please activate and Restart Application.", "text/html", "UTF-8");
        }

        scan.post(new Runnable() {
            @Override
            public void run() {
                if (scanButtonVisible)
                    scan.setVisibility(View.VISIBLE);
                else {
                    scan.setVisibility(View.GONE);
                    scan.clearAnimation();
                }
            }
        });

        // A stored address equal to "null" means the reader was dropped in settings. The transport
        // is disposed and the connect button shown again.
        if (nurTransport != null && hasScannerPermissions()) {
            nurTransport.onResume();
            if ("null".equals(scanner2)) {
                nurTransport.dispose();
                nurTransport = null;
                connect.setVisibility(View.VISIBLE);
                locate.setVisibility(View.INVISIBLE);
            }
        }

        // Build the antenna bit mask from the stored enabled flags
        int value = 0;
        // Entry positions 0 to 3 set bits 1, 2, 4 and 8, and later positions are ignored. For
        // example, "true;false;true;" gives 1 + 4 = 5.
        for (int i = 0; i < antennas.length; i++) {
            try {
                if (antennas[i].contains("true")) {
                    if (i == 0)
                        value++;
                    if (i == 1)
                        value += 2;
                    if (i == 2)
                        value += 4;
                    if (i == 3)
                        value += 8;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Writing the mask and storing the setup need a connected reader. Any failure skips the
        // rest, including re-reading the antenna lists and setting the listener again.
        try {
            nurApi.setSetupAntennaMaskEx(value);
            nurApi.storeSetup(1);
            SharedPreferences.Editor editor = sharedPref.edit();
            String names = "";
            String isEnabled = "";
            // Each mapped antenna adds its name and its enabled flag, both ending in ";", in the
            // format the mask loop above reads back.
            for (AntennaMapping antennaMap : nurApi.getAntennaMapping()) {
                names += antennaMap.name + ";";
                isEnabled += nurApi.isAntennaEnabled(antennaMap.antennaId) + ";";
            }
            System.out.println("New Antenna Mapping: " + names + " | " + isEnabled);
            editor.putString("antennaNames", names);
            editor.putString("antennaEnabled", isEnabled);
            editor.commit();
            nurApi.setListener(nurListener);
            System.out.println("Resume to Main");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The transport, if any, is passed the destroy call after the activity's own teardown.
        if (nurTransport != null)
            nurTransport.onDestroy();
    }

    /**
     * Bridge object the page calls as window.myjs. It only writes the static tag fields.
     */
    class MyJavaScriptInterface {
        Context context;

        MyJavaScriptInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void processHTML(String info, String id) {
            Log.i("JScall", info);
            Log.i("JScall", id);
            // Both values go to static fields that openLocate reads. The page script passes the
            // same text for both.
            taginfo = info;
            tagid = id;
        }
    }

    /**
     * Reads the input two hex digits at a time, one character per pair, so "4142" gives "AB". An
     * odd length makes substring throw, and the inventory handler's catch absorbs it.
     */
    static String hexToAscii(String hexStr)
    {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2)
        {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    private void HandleIOEvent(NurEventIOChange event)
    {
        // The barcode switch decides whether the trigger drives the imager or the RFID inventory
        // stream.
        if (toggleBarcode.isChecked()) {
            try {
                if (event.source == 100) {
                    // Only IO source 100 is acted on. With barcode mode on, a press (direction 1)
                    // aims the imager and starts a read that times out after 5000 ms; any other
                    // direction cancels the read and stops aiming.
                    if (event.direction == 1) {
                        accExt.imagerAIM(true);
                        accExt.readBarcodeAsync(5000);
                    } else {
                        accExt.cancelBarcodeAsync();
                        accExt.imagerAIM(false);
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        } else {
            try {
                // Outside barcode mode only presses count, so each press toggles the stream and
                // releases are ignored.
                if (event.source == 100 && event.direction == 1) {
                    // The Start/Stop state is flipped before it is used, so the first press starts
                    // the stream and the next one stops it.
                    toggleTrigger();
                    if (triggerToggle == 1) {
                        System.out.println("Scan");
                        StartInventoryStream();
                    } else {
                        System.out.println("Stop Scan");
                        StopInventoryStream();
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    // Number of tags already read in the current inventory stream
    private int tagCounter;
    // EPC strings collected during the current inventory stream
    private String epcMsg = "";

    // Last scanned barcode
    private String barcodeMsg = "";
    // Barcode callback receiver
    public AccBarcodeResultListener nurBarcodeListener = new AccBarcodeResultListener() {
        @Override
        public void onBarcodeResultEvent(AccBarcodeResult result) {

            // Only a successful result (status 0) is handled
            if (result.status == 32)
            {
                return;
            }
            if (result.status == 13)
            {
                return;
            }
            if (result.status == 8)
            {
                return;
            }
            if (result.status == 0)
            {
                //Successful scan
                barcodeMsg = result.strBarcode;
                try {
                    accExt.beepAsync(100);
                    if(accExt.getConfig().hasVibrator())
                        accExt.vibrate(200);
                    webView.post(new Runnable() {
                        public void run() {
                            // Carriage returns are always removed, but semicolons are kept only
                            // for the rfid field, which takes ";"-joined values.
                            String barcodeWithoutReturns = barcodeMsg.replace("\r", "");
                            String barcodeWithoutSemicolons = barcodeWithoutReturns.replace(";", "");
                            // If focus is not on an input or textarea, or is on the rfid field,
                            // the value goes to the field with id rfid; otherwise it goes to the
                            // focused field. JSONObject.quote turns the barcode into a script
                            // string literal, and onchange and blur then let the page react.
                            webView.evaluateJavascript("var input = document.activeElement;" +
                                    "var tagName = input.tagName.toLowerCase();" +
                                    "if ( (tagName.toLowerCase() !== 'input' && tagName.toLowerCase() !== 'textarea') || input.id == 'rfid') {" +
                                    "input = document.getElementById(\"rfid\");" +
                                    "input.value =" + JSONObject.quote(barcodeWithoutReturns) + ";}" +
                                    "else{input.value =" + JSONObject.quote(barcodeWithoutSemicolons) + ";};" +
                                    "input.onchange();" +
                                    "input.blur();", null);
                        }
                    });
                }
                catch(Exception ex)
                {
                    ex.getMessage();
                }
                return;
            }
        }
    };

    // Listener for NUR API
    public NurApiListener nurListener = new NurApiListener() {

        @Override
        public void triggeredReadEvent(NurEventTriggeredRead event) {

        }

        @Override
        public void traceTagEvent(NurEventTraceTag event) {

        }

        @Override
        public void programmingProgressEvent(NurEventProgrammingProgress event) {

        }

        @Override
        public void nxpEasAlarmEvent(NurEventNxpAlarm event) {

        }

        @Override
        public void logEvent(int level, String txt) {

        }

        @Override
        public void inventoryStreamEvent(NurEventInventory event) {
            try {
                // Tags are collected only from events of a running stream. A stop event adds
                // nothing.
                if (event.stopped == false) {
                    if (event.tagsAdded > 0) {
                        NurTagStorage tagStorage = nurApi.getStorage();
                        // New tags sit in storage right after those already counted. With 2
                        // earlier tags and 3 added, entries 2, 3 and 4 are read. This depends on
                        // the buffer clear and counter reset in StartInventoryStream.
                        for (int i = tagCounter; i < tagCounter + event.tagsAdded; i++) {
                            NurTag tag = tagStorage.get(i);
                            String tempEPC = NurApi.byteArrayToHexString(tag.getEpc());
                            // The EPC bytes become hex text and then characters, so the page
                            // receives readable tag text separated by ";".
                            String ascii = hexToAscii(tempEPC);
                            epcMsg = epcMsg + ascii + ";";
                        }

                        tagCounter += event.tagsAdded;

                        // When the total read so far is exactly one, that tag becomes the locate
                        // target. With several tags from the start, tagid stays empty and
                        // openLocate refuses.
                        if (tagCounter == 1) {
                            tagid = epcMsg;
                            taginfo = epcMsg;
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void inventoryExtendedStreamEvent(NurEventInventory event) {

        }

        @Override
        public void IOChangeEvent(NurEventIOChange event) {
            // Trigger and other IO changes are handled by HandleIOEvent.
            HandleIOEvent(event);
        }

        @Override
        public void frequencyHopEvent(NurEventFrequencyHop event) {

        }

        @Override
        public void epcEnumEvent(NurEventEpcEnum event) {

        }

        @Override
        public void disconnectedEvent() {
            // Only the flag is cleared. The buttons and transport stay as they are.
            isConn = false;
        }

        @Override
        public void deviceSearchEvent(NurEventDeviceInfo event) {

        }

        @Override
        public void debugMessageEvent(String event) {

        }

        @Override
        public void connectedEvent() {
            try {
                // Both branches apply the saved signal level and store the reader's antenna lists.
                // Only a supported accessory also swaps the connect button for the locate button
                // and beeps.
                if (accExt.isSupported()) {
                    accIsSupp = true;
                    // The button swap is posted to the connect button with a 600 ms delay, so it
                    // runs on the UI thread.
                    connect.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect.setVisibility(View.INVISIBLE);
                            locate.setVisibility(View.VISIBLE);
                        }
                    }, 600);

                    accExt.beepAsync(100);

                    // Same percent-to-level mapping as the seek bar, so 100 gives 0 and 50 gives
                    // 9.
                    if (signal == 100)
                        nurApi.setSetupTxLevel(0);
                    else
                        nurApi.setSetupTxLevel(19 - Math.round(signal / 5));
                    SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    String antenna = "";
                    String isEnabled = "";
                    for (AntennaMapping antennaMap : nurApi.getAntennaMapping()) {
                        antenna += antennaMap.name + ";";
                        isEnabled += nurApi.isAntennaEnabled(antennaMap.antennaId) + ";";
                    }
                    editor.putString("antennaNames", antenna);
                    editor.putString("antennaEnabled", isEnabled);
                    editor.commit();
                } else {
                    accIsSupp = false;
                    if (signal == 100)
                        nurApi.setSetupTxLevel(0);
                    else
                        nurApi.setSetupTxLevel(19 - Math.round(signal / 5));
                    SharedPreferences sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    String antenna = "";
                    String isEnabled = "";
                    for (AntennaMapping antennaMap : nurApi.getAntennaMapping()) {
                        antenna += antennaMap.name + ";";
                        isEnabled += nurApi.isAntennaEnabled(antennaMap.antennaId) + ";";
                    }
                    editor.putString("antennaNames", antenna);
                    editor.putString("antennaEnabled", isEnabled);
                    editor.commit();
                }
            } catch (Exception ex) {

            }
            // The flag is set even when a step above failed, since the catch swallows every
            // exception.
            isConn = true;
        }

        @Override
        public void clientDisconnectedEvent(NurEventClientInfo event) {

        }

        @Override
        public void clientConnectedEvent(NurEventClientInfo event) {

        }

        @Override
        public void bootEvent(String event) {

        }

        @Override
        public void autotuneEvent(NurEventAutotune event) {

        }

        @Override
        public void tagTrackingScanEvent(NurEventTagTrackingData event) {

        }

        @Override
        public void tagTrackingChangeEvent(NurEventTagTrackingChange event) {

        }
    };
    private void StartInventoryStream() {
        // A new scan clears the previous locate target, whether the button or the trigger starts it.
        tagid = "";
        taginfo = "";
        try {
            // The buffer is cleared and the counter reset together before the stream starts, which
            // the storage indexing in inventoryStreamEvent depends on.
            nurApi.clearIdBuffer();
            tagCounter = 0;
            epcMsg = "";
            nurApi.startInventoryStream();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * Stops the stream if it is still running, then writes the collected tags to the page even
     * when no stream was running.
     */
    private void StopInventoryStream() {
        try {
            if (nurApi.isInventoryStreamRunning()) {
                nurApi.stopInventoryStream();
            }

            // Send epc to webView input
            webView.post(new Runnable() {
                public void run() {
                    // Only entries containing the fixed marker text are kept, each followed by
                    // ";". For example, "A;xMARKERy;" with "MARKER" standing for the marker keeps
                    // only "xMARKERy;". An empty collection gives an empty value.
                    String[] epcArr = epcMsg.split(";");
                    String EPCtrimmed = "";

                    for (int s = 0; s < epcArr.length; s++) {
                        if (epcArr[s].contains("SKPGMBH"))
                            EPCtrimmed = EPCtrimmed + epcArr[s] + ";";
                    }

                    System.out.println("EPCtrimmed: " + EPCtrimmed);

                    // Field selection works as for barcodes, but both branches write the same
                    // ";"-joined list.
                    webView.evaluateJavascript("var input = document.activeElement;" +
                            "var tagName = input.tagName.toLowerCase();" +
                            "if ( (tagName.toLowerCase() !== 'input' && tagName.toLowerCase() !== 'textarea') || input.id == 'rfid') {" +
                            "input = document.getElementById(\"rfid\");" +
                            "input.value =" + JSONObject.quote(EPCtrimmed) + ";}" +
                            "else{input.value =" + JSONObject.quote(EPCtrimmed) + ";};" +
                            "input.onchange();" +
                            "input.blur();", null);
                }
            });
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * Reports whether any active network is connected or connecting. It says nothing about whether
     * the portal itself can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
