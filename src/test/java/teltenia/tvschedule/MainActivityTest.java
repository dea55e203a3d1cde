/*
 * Drives MainActivity from launch: the first screen and account request, storing a chosen account
 * and restarting, and the emulator shutdown. It also covers each drawer section, the back key, the
 * options menu with the activities it starts, the premium purchase paths, the ad result and the
 * daily review request. start builds the activity from the package's launch intent and idles;
 * shown and postedBody read the fragment in the content frame and the form body its WebView
 * posted.
 */
package teltenia.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.TestStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    MainActivity start() {
        // Uses the package's launch intent so the activity starts as the launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** Ends the drawer's slide: Robolectric draws nothing, so the test scrolls it as a frame would. */
    static void settle(DrawerLayout drawer) {
        // Advances one second of looper time so the close animation's timed steps run;
        // computeScroll then applies the final position and idle runs what that queues.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    String postedBody(MainActivity activity) {
        return posted((WebView) shown(activity).getView().findViewById(R.id.webView)).body;
    }

    @Test
    public void startShowsAllChannelsAndAsksForTheAccount() {
        MainActivity activity = start();
        assertFalse(activity.isFinishing());
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.All_Channels).isChecked());
        // All_Channels is the ninth menu item and is checked at launch; its section is curr_type
        // 3.
        assertEquals(R.id.All_Channels, nav.getMenu().getItem(8).getItemId());
        assertEquals(activity.getString(R.string.All_Channels), activity.getSupportActionBar().getTitle());
        assertTrue(shown(activity) instanceof preview);
        assertTrue(postedBody(activity).endsWith("&curr_type=3"));
        // panel_style is R1 when the preference is unset.
        assertTrue(postedBody(activity).startsWith("account_name2=" + MainActivity.account_name + "&panel_style=R1"));
        assertEquals("", MainActivity.ownedSkus);
        // Request code 10 is the account chooser that the activity starts for a result on first
        // launch.
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void chosenAccountIsStoredAndTheAppRestarts() {
        MainActivity activity = start();
        String deviceAccount = MainActivity.account_name;
        // Answers the account request with a chosen name, which must be stored and must make the
        // activity finish and start itself again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "viewer@example.com"));
        assertEquals("viewer@example.com", prefs().getString("account_name", ""));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the queued restart so the second launch's own starts can be seen; with a stored
        // account, none is started.
        shadowOf(app).clearNextStartedActivities();
        MainActivity again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotEquals(deviceAccount, MainActivity.account_name);
        // The account name now has at least 32 lowercase hex digits, the length bytesToHex gives
        // for one 16-byte AES block.
        assertTrue(MainActivity.account_name.matches("[0-9a-f]{32,}"));
    }

    @Test
    public void emulatorClosesTheApp() {
        // A fingerprint beginning with generic must make start finish the activity.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/x/1:user/release-keys");
        assertTrue(start().isFinishing());
    }

    @Test
    public void everyDrawerItemOpensItsSection() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // ids and types are paired by index, so both arrays must keep the same length and order.
        // Each item must close the drawer, title the action bar after itself and post its
        // curr_type.
        int[] ids = {R.id.Shown_Now, R.id.Shown_Next, R.id.Shown_Later, R.id.All_Channels, R.id.Movies_Channels,
                R.id.Series_Channels, R.id.General_Channels, R.id.Sport_Channels, R.id.MBC_Packages, R.id.OSN_Packages,
                R.id.DUBAI_Packages, R.id.ABUDHABI_Packages, R.id.ROTANA_Packages, R.id.BEIN_Packages, R.id.Fav_Menu,
                R.id.Best_Show, R.id.Privacy, R.id.channels_list};
        String[] types = {"0", "1", "2", "3", "4", "5", "6", "7", "10", "11", "12", "13", "16", "21", "30", "Best_Show",
                "Privacy", "user_channels"};
        for (int i = 0; i < ids.length; i++) {
            // Opens the drawer without animation so each pass starts with it open.
            drawer.openDrawer(GravityCompat.START, false);
            MenuItem item = nav.getMenu().findItem(ids[i]);
            activity.onNavigationItemSelected(item);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(item.getTitle().toString(), activity.getSupportActionBar().getTitle().toString());
            assertTrue(types[i], postedBody(activity).endsWith("&curr_type=" + types[i]));
        }
        // Search and Manage_Alert open their own fragments instead of a preview page.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_search));
        idle();
        assertTrue(shown(activity) instanceof SearchActivityNew);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.Manage_Alert));
        idle();
        assertTrue(shown(activity) instanceof ManageAlert);
        assertEquals(activity.getString(R.string.Manage_Alert), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks an options item and returns the activity it started, or null if none.
     */
    Intent select(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void optionsMenuItemsStartWhatTheyName() {
        MainActivity activity = start();
        // Takes the account request started at launch off the queue so that select returns only
        // the menu's own intents.
        shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=teltenia.tvschedule", select(activity, R.id.action_rate).getDataString());
        assertTrue(select(activity, R.id.action_facebook).getDataString().startsWith("https://www.facebook.com/"));
        assertTrue(select(activity, R.id.action_twitter).getDataString().startsWith("https://twitter.com/"));
        Intent share = select(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=teltenia.tvschedule"));
        assertEquals(SettingActivity.class.getName(), select(activity, R.id.action_setting).getComponent().getClassName());

        Intent howTo = select(activity, R.id.action_howtouse);
        // Starts the instructions screen from the intent the menu produced, so that intent must
        // target HowToUse.
        HowToUse instructions = Robolectric.buildActivity(HowToUse.class, howTo).setup().get();
        assertTrue(shadowOf((View) instructions.findViewById(android.R.id.content)).innerText()
                .contains(instructions.getString(R.string.how_to_use_text)));

        Intent video = select(activity, R.id.how_to_use_video);
        assertEquals("IAdoxZk25O0", video.getStringExtra(Intent.EXTRA_TEXT));
        Main13Activity player = Robolectric.buildActivity(Main13Activity.class, video).setup().get();
        // The player's WebView is the only child of the content root, placed there by
        // setContentView.
        WebView webView = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/IAdoxZk25O0", shadowOf(webView).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_contact);
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(contact.isShowing());
        // Sends with an empty message; the mail body must still end with the account name
        // ContactDialog appends.
        contact.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@tvschedule.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainActivity.account_name));
    }

    @Test
    public void premiumFlowsEndUnpaidInTheStore() {
        MainActivity activity = start();
        // With the store unpaid, both premium items are handled, but no SKU is owned and the app
        // keeps running.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_premium)));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_premium12)));
        assertEquals("", MainActivity.ownedSkus);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPurchaseMakesThePremiumUserAndRestarts() {
        // A paid store makes buying through action_premium12 set ownedSkus to premium and finish
        // the activity.
        TestStore.reset(true);
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_premium12));
        assertEquals("premium", MainActivity.ownedSkus);
        assertTrue(activity.isFinishing());
        // Clears the static value so the next start must recover premium from the purchase the
        // store holds.
        MainActivity.ownedSkus = "";
        start();
        assertEquals("held premium12 counts as premium", "premium", MainActivity.ownedSkus);
    }

    @Test
    public void adResultOtherThanCompleteClosesTheApp() {
        MainActivity activity = start();
        // Request 11 with a result of complete keeps the app open; closed shows an error toast and
        // finishes it.
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        assertFalse(activity.isFinishing());
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("result", "closed"));
        assertEquals("خطأ: اغلاق الاعلان", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewIsAskedForADayAfterTheLastOne() {
        start();
        // The first start records review_last_load without binding any service.
        long first = prefs().getLong("review_last_load", 0);
        assertTrue(first > 0);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // 25 hours back is 90,000,000 ms, more than one day, so the next start must ask for a
        // review by binding a service and keep a stamp no older than the first.
        prefs().edit().putLong("review_last_load", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        start();
        assertTrue(prefs().getLong("review_last_load", 0) >= first);
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
