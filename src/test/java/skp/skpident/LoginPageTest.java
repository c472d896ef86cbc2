/*
 * Checks the login URL that MainActivity loads from the stored domain, key, language and manual
 * flag.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    @Test
    public void opensTheLoginPageWithTheStoredSettings() {
        assertEquals("https://demo.rfid-portal.example/index.php?k=1234&l=en&n=0",
                Launch.web(Launch.main().get()).getLastLoadedUrl());

        Launch.prefs().edit().putString("domain", "acme").putString("key", "a b&c=d")
                .putString("lang", "de").putBoolean("manuel", true).commit();
        // The key is percent-encoded, so "a b&c=d" becomes a%20b%26c%3Dd and cannot add query
        // fields. Manual mode set to true gives n=1.
        assertEquals("https://acme.rfid-portal.example/index.php?k=a%20b%26c%3Dd&l=de&n=1",
                Launch.web(Launch.main().get()).getLastLoadedUrl());
    }
}
