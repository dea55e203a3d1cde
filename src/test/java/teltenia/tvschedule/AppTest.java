/*
 * Gives every test the application, a package signature read from the cert.der test resource, and
 * an unpaid, empty billing store, which is reset again after each test. PostShadow replaces
 * WebView.postUrl so tests can read the last URL and form body a page would have posted. idle
 * drains the main looper so that queued work runs.
 */
package teltenia.tvschedule;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Base of the app's tests: a WebView that records what it posts, the app signed, the store unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PostShadow.class)
public abstract class AppTest {

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        String url;
        String body;

        /**
         * Records instead of loading; a later post overwrites the earlier one, and the body is
         * decoded with the platform default charset.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = new String(body);
        }
    }

    Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        byte[] der = getClass().getResourceAsStream("/cert.der").readAllBytes();
        // Sets the signature the package manager reports for the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(der)};
        // ownedSkus is static, so it is cleared here to start each test without owned SKUs.
        MainActivity.ownedSkus = "";
        TestStore.reset(false);
    }

    @After
    public void resetStore() {
        TestStore.reset(false);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefs", 0);
    }

    static PostShadow posted(WebView webView) {
        return Shadow.extract(webView);
    }

    /** The menu that search_activity and SettingActivity share: rate, share, home. */
    static void assertRateShareHome(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=teltenia.tvschedule", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs every task queued on the main looper up to now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
