/*
 * Checks programme alerts end to end: setting one through the WebView's JavaScript bridge, listing
 * and removing alerts in the alert manager, the notification the alarm posts, and rescheduling
 * after a reboot. Helpers reach the bridge, the alarm manager's shadow and the alert table's row
 * count. millis builds the local times the alarms are expected at.
 */
package teltenia.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class AlertsTest extends AppTest {

    static final String FUTURE = "2031-05-04 20:30:00";
    static final String PAST = "2020-01-02 10:00:00";

    /**
     * Builds search_activity with empty EXTRA_TEXT and type extras and returns the object it
     * registered on its WebView under the name Android.
     */
    search_activity.WebAppInterface bridge() {
        Intent intent = new Intent(app, search_activity.class).putExtra(Intent.EXTRA_TEXT, "").putExtra("type", "");
        search_activity activity = Robolectric.buildActivity(search_activity.class, intent).setup().get();
        return (search_activity.WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Counts the rows in the tvschedule table of the app's alert database.
     */
    long rows() {
        SQLiteDatabase db = new MyDatabaseHelper(app).getReadableDatabase();
        return android.database.DatabaseUtils.queryNumEntries(db, "tvschedule");
    }

    /**
     * Calendar months start at zero, so month 5 is set as 4; milliseconds are cleared because
     * getInstance carries the current ones.
     */
    static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void setAlarmStoresOneRowAndSchedulesItsAlarm() {
        search_activity.WebAppInterface bridge = bridge();
        // The arguments run time, channel, title, URL-encoded subject, id. The alarm's text lists
        // them as title, channel, time, decoded subject, id, which is the order AlarmReceiver
        // splits.
        bridge.setalarm3(FUTURE, "MBC 2", "Film", "%D9%81%D9%8A%D9%84%D9%85", "77");
        assertEquals("تم وضع تنبيه على : MBC 2", ShadowToast.getTextOfLatestToast());
        // Setting the same alert twice still shows a toast each time, but it must leave one row
        // and one scheduled alarm.
        bridge.setalarm3(FUTURE, "MBC 2", "Film", "%D9%81%D9%8A%D9%84%D9%85", "77");
        assertEquals(1, rows());
        assertEquals(2, ShadowToast.shownToastCount());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(millis(2031, 5, 4, 20, 30), scheduled.get(0).triggerAtTime);
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Film~~~~~~~~~MBC 2~~~~~~~~~" + FUTURE + "~~~~~~~~~فيلم~~~~~~~~~77", fired.getStringExtra(Intent.EXTRA_TEXT));
        // newRowId is the new row's id, which is 1 in a fresh table.
        assertEquals("1", fired.getStringExtra("newRowId"));
    }

    @Test
    public void manageAlertListsFutureAlertsAndRemovesThem() {
        search_activity.WebAppInterface bridge = bridge();
        bridge.setalarm3(PAST, "Rotana", "Old", "x", "1");
        bridge.setalarm3(FUTURE, "MBC 2", "Film", "x", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.Manage_Alert));
        // Lets the alert list load on the main looper before the rows are counted.
        idle();
        assertEquals("the past alert is deleted", 1, rows());
        ViewGroup list = main.findViewById(R.id.linear_view);
        assertEquals(1, list.getChildCount());
        View box = list.getChildAt(0);
        String shown = shadowOf(box).innerText();
        assertTrue(shown, shown.contains("MBC 2") && shown.contains(FUTURE));

        ViewGroup delete = box.findViewById(R.id.delete_view);
        delete.getChildAt(0).performClick();
        assertEquals(0, list.getChildCount());
        assertEquals(0, rows());
        // Alarms at other times pass; one at the removed alert's time must have a cancelled
        // PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertTrue("the removed alert's alarm is cancelled",
                    alarm.triggerAtTime != millis(2031, 5, 4, 20, 30) || shadowOf(alarm.operation).isCanceled());
        }
    }

    /**
     * Delivers an alarm broadcast with notification id 5 and returns what was posted under that
     * id; idle lets the receiver run.
     */
    Notification fire(String content) {
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra(Intent.EXTRA_TEXT, content)
                .putExtra("newRowId", "5").putExtra("ownedSkus", "");
        app.sendBroadcast(alarm);
        idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
    }

    /** What the notification sounds: its channel's sound. */
    android.net.Uri sound(Notification notification) {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()).getSound();
    }

    @Test
    public void alarmPostsTheProgrammeWithTheChosenRingtone() {
        String content = "Film~~~~~~~~~MBC 2~~~~~~~~~" + FUTURE + "~~~~~~~~~قصة الفيلم~~~~~~~~~77";
        Notification notification = fire(content);
        assertEquals("Film", shadowOf(notification).getContentTitle());
        assertEquals("MBC 2 - " + FUTURE, shadowOf(notification).getContentText());
        assertTrue(shadowOf(notification).getBigText().toString().endsWith("قصة الفيلم"));
        // With no stored ringtone, the channel's sound is the default notification URI.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(notification));

        prefs().edit().putString("ringtone_custom_uri", "content://media/internal/audio/media/7").commit();
        // A new ringtone yields a new channel id, since AlarmReceiver names channels by the
        // sound's hash, so the new sound is not masked by the old channel.
        assertEquals("content://media/internal/audio/media/7", sound(fire(content)).toString());
    }

    @Test
    public void bootSetsFutureAlarmsAgainAndDeletesPastOnes() {
        SQLiteDatabase db = new MyDatabaseHelper(app).getWritableDatabase();
        for (String time : new String[]{PAST, FUTURE}) {
            ContentValues row = new ContentValues();
            // Rows are written directly, as if left over from before a reboot, each with the date
            // its time string names.
            row.put("date", time.equals(PAST) ? millis(2020, 1, 2, 10, 0) : millis(2031, 5, 4, 20, 30));
            row.put("content_str", "Film~~~~~~~~~MBC 2~~~~~~~~~" + time + "~~~~~~~~~x~~~~~~~~~2");
            db.insert("tvschedule", null, row);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, rows());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(millis(2031, 5, 4, 20, 30), scheduled.get(0).triggerAtTime);
        // The future row was inserted second, so its id is 2.
        assertEquals("2", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("newRowId"));
    }
}
