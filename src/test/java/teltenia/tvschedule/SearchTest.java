/*
 * Covers the search flow: the drawer form and SearchActivity turn a word and a category radio into
 * an intent for search_activity, whose WebView POSTs them with account and app details to the
 * search action. The page's JavaScript bridge opens channels, trailers, links and toasts, and
 * saves the page as a shareable JPEG. A rewarded ad is requested only when "adv_last_load" is over
 * two minutes old, not for premium users, and AdMob_Reward refreshes that time.
 */
package teltenia.tvschedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchTest extends AppTest {

    /**
     * Word "news" and type "movie", taken through setup so the WebView has already posted.
     */
    search_activity results() {
        Intent intent = new Intent(app, search_activity.class).putExtra(Intent.EXTRA_TEXT, "news").putExtra("type", "movie");
        return Robolectric.buildActivity(search_activity.class, intent).setup().get();
    }

    @Test
    public void drawerSearchFormSendsWordAndCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_search));
        idle();
        ((EditText) main.findViewById(R.id.MytextEdit)).setText("news");
        main.findViewById(R.id.series_channel).performClick();
        main.findViewById(R.id.button).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(search_activity.class.getName(), search.getComponent().getClassName());
        assertEquals("news", search.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("series", search.getStringExtra("type"));
    }

    @Test
    public void searchScreenShowsTheBannerAndSendsEachCategory() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        assertTrue(((RelativeLayout) activity.findViewById(R.id.layout_admob)).getChildAt(0) instanceof AdView);
        ((EditText) activity.findViewById(R.id.MytextEdit)).setText("match");
        // Radios and expected types pair by index; the "all" radio sends an empty type, not a
        // missing one.
        int[] radios = {R.id.movie_channel, R.id.series_channel, R.id.general_channel, R.id.sport_channel, R.id.all_channel};
        String[] types = {"movie", "series", "general", "sport", ""};
        for (int i = 0; i < radios.length; i++) {
            activity.findViewById(radios[i]).performClick();
            activity.findViewById(R.id.button).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only its
            // own click's search.
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals("match", search.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(types[i], search.getStringExtra("type"));
        }
    }

    @Test
    public void resultsPagePostsTheSearchAndFollowsTheLoad() {
        search_activity activity = results();
        WebView webView = activity.findViewById(R.id.webView);
        PostShadow page = posted(webView);
        assertEquals("https://203.0.113.10/tvschedule/?controller=channel&action=search", page.url);
        // Panel style is the default R1 because none was saved; ownedSkus and today_sub go out
        // empty.
        assertTrue(page.body.startsWith("account_name2=" + MainActivity.account_name + "&panel_style=R1&android_id="));
        assertTrue(page.body.contains("&ownedSkus=&today_sub=&versioncode=" + MainActivity.versionCode));
        assertTrue(page.body.contains("&searchtype=movie&SearchWord=news&UserTime="));

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; any load error switches to the bundled error
        // page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", page.url);
        assertEquals("file:///android_asset/error_page.html", shadowOf(webView).getLastLoadedUrl());
        assertRateShareHome(activity);
    }

    @Test
    public void pageBridgeCallsDoTheirJobs() throws Exception {
        search_activity activity = results();
        WebView webView = activity.findViewById(R.id.webView);
        // The object the activity registered for page scripts under the name "Android".
        search_activity.WebAppInterface bridge = (search_activity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");

        bridge.showchannel("MBC 1");
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(show_activity.class.getName(), channel.getComponent().getClassName());
        show_activity show = Robolectric.buildActivity(show_activity.class, channel).setup().get();
        PostShadow page = posted(show.findViewById(R.id.webView));
        assertEquals("https://203.0.113.10/tvschedule/?controller=channel&action=show", page.url);
        // The channel name ends the body, percent-encoded, so "MBC 1" arrives as MBC%201.
        assertTrue(page.body.startsWith("account_name2=") && page.body.endsWith("&channel=MBC%201"));

        bridge.showtrailer("trailer1");
        Intent trailer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main13Activity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("trailer1", trailer.getStringExtra(Intent.EXTRA_TEXT));

        bridge.alert_toast("تم");
        assertEquals("تم", ShadowToast.getTextOfLatestToast());
        bridge.open_url("https://example.com/guide");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/guide", browser.getDataString());

        // Robolectric's WebView keeps a zero frame: give it the size a screen would
        webView.setRight(320);
        webView.setBottom(400);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.capture_image();
        // The share intent comes wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent share = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("image/jpeg", share.getType());
        File image = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), image.getParentFile());
        byte[] start = Files.readAllBytes(image.toPath());
        // FF D8 is the JPEG start-of-image marker, so real JPEG data was written.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{start[0], start[1]});

        // A folder where the image goes makes the save fail
        image.delete();
        // Blocking this second and the next two keeps the TVGuide_yyyyMMdd_HHmmss.jpg name taken
        // even if the clock ticks before the capture.
        for (int second = 0; second < 3; second++) {
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() + second * 1000));
            new File(image.getParentFile(), "TVGuide_" + stamp + ".jpg/taken").mkdirs();
        }
        bridge.capture_image();
        assertNull("an image that could not be saved is not offered", shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Null when nothing was started for a result; otherwise the request is removed from the queue.
     */
    ShadowActivity.IntentForResult adRequest(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void rewardedAdGateFollowsTheTwoMinuteRule() {
        // With no saved time, the first visit starts no ad and only stores the current time.
        assertNull(adRequest(results()));
        long first = prefs().getLong("adv_last_load", 0);
        assertTrue("the first visit only records the time", first > 0);

        // Sixty seconds is under the two-minute limit.
        prefs().edit().putLong("adv_last_load", System.currentTimeMillis() - 60_000).commit();
        assertNull(adRequest(results()));

        prefs().edit().putLong("adv_last_load", System.currentTimeMillis() - 180_000).commit();
        // 180 seconds is past it, so AdMob_Reward starts for a result with request code 11.
        ShadowActivity.IntentForResult ad = adRequest(results());
        assertEquals(11, ad.requestCode);
        assertEquals(AdMob_Reward.class.getName(), ad.intent.getComponent().getClassName());

        MainActivity.ownedSkus = "premium";
        assertNull("premium users see no ad", adRequest(results()));
    }

    @Test
    public void drawerSearchPastTwoMinutesEarnsTheRewardedAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops what MainActivity started during setup, so the request read next is the search
        // item's.
        shadowOf(app).clearNextStartedActivities();
        prefs().edit().putLong("adv_last_load", System.currentTimeMillis() - 180_000).commit();
        main.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_search));
        idle();
        ShadowActivity.IntentForResult ad = adRequest(main);
        assertEquals(11, ad.requestCode);

        // Built from the request's intent, AdMob_Reward shows its ad during setup and finishes at
        // once with "complete".
        AdMob_Reward reward = Robolectric.buildActivity(AdMob_Reward.class, ad.intent).setup().get();
        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        assertEquals("complete", shadowOf(reward).getResultIntent().getStringExtra("result"));
        // A time within the last minute shows the ad reset the timer rather than keeping the
        // 180-second-old value.
        assertTrue(prefs().getLong("adv_last_load", 0) > System.currentTimeMillis() - 60_000);
        shadowOf(main).receiveResult(ad.intent, Activity.RESULT_OK, shadowOf(reward).getResultIntent());
        assertTrue(!main.isFinishing());
    }
}
