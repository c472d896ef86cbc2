/*
 * Turns an incoming VIEW link into a scan tag, builds the portal's scan page address for a domain,
 * and builds a script that writes the tag into that page's rfid field. The tag from getRfid is
 * passed to rfidScript, which MainActivity evaluates in its WebView on the scan page, evaluating
 * it again while the script answers "waiting".
 */
package skp.skpident;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * A link skpident://scan?rfid=TAG opens the app with a tag: MainActivity logs in, opens the scan
 * page once and fills the tag into its #rfid field.
 */
public class ScanDeepLink {
    /** The tag that a VIEW intent's skpident://scan URI carries, or null. */
    public static String getRfid(Intent intent) {
        // A missing intent or any action other than VIEW, such as a plain launcher start, carries
        // no tag.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()))
            return null;
        Uri uri = intent.getData();
        // The scheme and the host must both match exactly, so any other link yields null.
        if (uri == null || !"skpident".equals(uri.getScheme()) || !"scan".equals(uri.getHost()))
            return null;
        String rfid = uri.getQueryParameter("rfid");
        // An empty parameter, as in rfid=, counts as no tag, so such a link starts no scan.
        return rfid == null || rfid.isEmpty() ? null : rfid;
    }

    /**
     * Puts the domain in front of the portal's host name and adds the scan page path. The domain
     * is not checked here.
     */
    public static String scanUrl(String domain) {
        return new Uri.Builder()
                .scheme("https")
                .authority(domain + ".rfid-portal.example")
                .path("/scan_multiple.php")
                .build()
                .toString();
    }

    /**
     * A script whose value is "waiting" while the page has no #rfid yet, and "applied" once the
     * tag is in it. The page remembers the deliveryId, so the same delivery fills it only once.
     * Any other value tells why it could not be filled.
     */
    public static String rfidScript(String rfid, int deliveryId) {
        // JSONObject.quote turns the tag into a quoted, escaped JavaScript string literal, so
        // quotes inside the tag cannot end the literal. The script calls onchange directly, so a
        // field without a handler throws and the result is "failed: " plus the error. The
        // deliveryId is stored only after a fill succeeds.
        return "(function(){" +
                "var input = document.getElementById('rfid');" +
                "if (!input) return 'waiting';" +
                "if (window.skpScanDelivery === " + deliveryId + ") return 'applied';" +
                "try {" +
                "input.value = " + JSONObject.quote(rfid) + ";" +
                "input.onchange();" +
                "input.blur();" +
                "} catch (e) { return 'failed: ' + e; }" +
                "window.skpScanDelivery = " + deliveryId + ";" +
                "return 'applied';" +
                "})()";
    }
}
