/*
 * Starts MainActivity under Robolectric, with PageWebView registered as a shadow. Without a link
 * it uses a launcher intent; with the system property link set, it uses an ACTION_VIEW intent for
 * that link. It then prints the WebView's URL, the text and visibility of four buttons, and the
 * signal label.
 */
package skp.skpident;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host here, Robolectric, and prints what the main screen shows:
 * mvn -B -q test -Dtest=StartApp [-Dlink=skpident://scan?rfid=TAG]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class StartApp {
    @Test
    public void start() {
        // An unset property defaults to "", which selects the ACTION_MAIN branch below.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        System.out.println("WebView: " + ((WebView) main.findViewById(R.id.webView)).getUrl());
        for (int id : new int[] { R.id.scan_button, R.id.connect, R.id.locate, R.id.settings }) {
            Button button = main.findViewById(id);
            // Any state other than VISIBLE, whether INVISIBLE or GONE, prints as "hidden".
            System.out.println("Button " + button.getText() + ": " + (button.getVisibility() == View.VISIBLE ? "shows" : "hidden"));
        }
        System.out.println("Signal: " + ((TextView) main.findViewById(R.id.signal)).getText());
    }
}
