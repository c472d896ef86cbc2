/*
 * Robolectric shadow for WebView that remembers the last URL loaded that is not a javascript: URL,
 * and returns it from getUrl.
 */
package skp.skpident;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, but as in a real one a javascript: URL does not change getUrl(). */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Script URLs still reach the base shadow, so getLastLoadedUrl sees them, but the page URL
        // does not change.
        if (!url.startsWith("javascript:"))
            pageUrl = url;
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl;
    }
}
