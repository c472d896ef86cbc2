/*
 * Tests the deep link path through MainActivity using PageWebView, whose getUrl ignores
 * javascript: loads. Page loads are finished by hand through the WebViewClient. Finishing the
 * login page moves on to the scan page, and finishing the scan page evaluates rfidScript with
 * delivery 1. Script results are also answered by hand: "waiting" leads to another evaluation with
 * a new callback, "applied" stops further evaluations, and any failure shows a toast.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class DeepLinkTest {
    /**
     * Login URL built from the default settings: domain demo, key 1234, language en, and manual
     * mode off as n=0.
     */
    private static final String LOGIN = "https://demo.rfid-portal.example/index.php?k=1234&l=en&n=0";
    private static final String SCAN = "https://demo.rfid-portal.example/scan_multiple.php";

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static ActivityController<MainActivity> open(String uri) {
        return Robolectric.buildActivity(MainActivity.class, link(uri)).setup();
    }

    /** The WebView finishes loading the page it is on. */
    private static String finishPage(MainActivity main) {
        WebView webView = main.findViewById(R.id.webView);
        ShadowWebView web = Launch.web(main);
        // Robolectric loads no pages, so the test reports the current URL as finished itself.
        web.getWebViewClient().onPageFinished(webView, webView.getUrl());
        return webView.getUrl();
    }

    private static ValueCallback<String> answer(MainActivity main, String result) {
        // Answers the latest evaluateJavascript call with a raw result. WebView results are JSON,
        // which is why the tests pass quoted strings.
        ValueCallback<String> callback = Launch.web(main).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(result);
        // Advances 250 ms so any retry the activity posts can run before the next check.
        Launch.idle(250);
        return callback;
    }

    @Test
    public void linkLogsInOpensTheScanPageAndFillsTheTag() {
        MainActivity main = open("skpident://scan?rfid=SKPGMBH0042").get();
        assertEquals(LOGIN, ((WebView) main.findViewById(R.id.webView)).getUrl());
        assertEquals(SCAN, finishPage(main));
        // The second finish, now on the scan page, triggers the fill script.
        finishPage(main);
        // The first link gets delivery id 1.
        assertEquals(ScanDeepLink.rfidScript("SKPGMBH0042", 1), Launch.web(main).getLastEvaluatedJavascript());

        ValueCallback<String> first = answer(main, "\"waiting\"");
        ValueCallback<String> second = answer(main, "\"applied\"");
        // "waiting" led to a new evaluation with a new callback, while "applied" led to none, so
        // the second callback stays the latest.
        assertNotSame(first, second);
        assertSame(second, Launch.web(main).getLastEvaluatedJavascriptCallback());
        finishPage(main);
        // A later finish of the scan page does not run the script again once the tag is applied.
        assertSame(second, Launch.web(main).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void aTagThatCannotBeFilledShowsAToast() {
        MainActivity main = open("skpident://scan?rfid=SKPGMBH0042").get();
        finishPage(main);
        finishPage(main);
        // Any answer other than "waiting" or "applied" counts as a failure.
        answer(main, "\"failed: TypeError\"");
        assertEquals("Tag could not be processed. Please check the scan page and database sync.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithoutATagStartsNoScan() {
        MainActivity main = open("skpident://scan?rfid=").get();
        // With an empty rfid, finishing the login page does not move on to the scan page.
        assertEquals(LOGIN, finishPage(main));
    }

    @Test
    public void newLinkRestartsAndRecreationKeepsTheTag() {
        ActivityController<MainActivity> controller = open("skpident://scan?rfid=FIRST");
        finishPage(controller.get());
        // A new link while the activity is running starts again from the login page with the new
        // tag.
        controller.newIntent(link("skpident://scan?rfid=SECOND"));
        assertEquals(LOGIN, ((WebView) controller.get().findViewById(R.id.webView)).getUrl());
        assertEquals(SCAN, finishPage(controller.get()));

        // After recreate the activity still holds SECOND and reopens the scan page, and the
        // delivery id for SECOND is still 1.
        controller.recreate();
        assertEquals(SCAN, finishPage(controller.get()));
        finishPage(controller.get());
        assertEquals(ScanDeepLink.rfidScript("SECOND", 1), Launch.web(controller.get()).getLastEvaluatedJavascript());
    }
}
