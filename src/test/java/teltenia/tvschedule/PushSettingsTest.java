/*
 * Drives the push-message service and the settings screen under Robolectric, then checks what each
 * leaves behind: posted notifications, saved preferences and view state. Push tests give a
 * RemoteMessage straight to onMessageReceived on a freshly created service and read the
 * NotificationManager shadow. Settings tests click views on SettingActivity, then read prefs() or
 * build a second activity to see the choice restored.
 */
package teltenia.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushSettingsTest extends AppTest {

    /**
     * The gcm.n.* keys, with gcm.n.e set to "1", make the RemoteMessage carry a notification
     * payload, so the service takes its notification path. Only the first posted notification is
     * returned, and get(0) throws if none was posted.
     */
    Notification push(String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void commentRepliesGetTheCommentNotification() {
        // A body like this gets a fixed title instead of the app name that the next test expects;
        // in both cases the whole body is the big text.
        String body = "لقد تم قبول تعليقك على برنامج الليلة";
        Notification notification = push(body);
        assertEquals("تفعيل تعليق", shadowOf(notification).getContentTitle());
        assertEquals(body, shadowOf(notification).getBigText());
    }

    @Test
    public void otherMessagesGetTheGeneralNotification() {
        Notification notification = push("مباراة الليلة على القناة الرياضية");
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("مباراة الليلة على القناة الرياضية", shadowOf(notification).getBigText());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // Only a plain "body" data key and no gcm.n.* keys, so there is no notification payload to
        // show.
        Bundle message = new Bundle();
        message.putString("body", "مباراة الليلة");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void serviceIsRegisteredAndStoresANewToken() {
        // Holds only if the manifest declares MyFirebaseMessagingService for the Firebase
        // messaging action in this package.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", prefs().getString("refreshedToken", ""));
    }

    @Test
    public void colourStyleIsSavedAndCheckedOnReopening() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.color1_setting)).isChecked());
        settings.findViewById(R.id.color4_setting).performClick();
        assertEquals("R4", prefs().getString("panel_style", ""));
        // The fresh activity must read "R4" back from prefs to check the fourth button.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.color4_setting)).isChecked());
        assertRateShareHome(reopened);
    }

    @Test
    public void pickedRingtoneIsSavedAndShown() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.button).performClick();
        // The button launches the system ringtone picker for a result with request code 5, which
        // receiveResult below answers.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(5, picker.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // ShadowMediaPlayer can only prepare a data source that has media info registered, so the
        // picked URI gets a 1000 ms entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The title is expected to be "7", the URI's last segment, and the label shows the
        // localized prefix followed by it.
        assertEquals(tone.toString(), prefs().getString("ringtone_custom_uri", ""));
        assertEquals("7", prefs().getString("ringtone_custom_title", ""));
        assertEquals(settings.getString(R.string.customringtone_label) + "7",
                ((TextView) settings.findViewById(R.id.textView2)).getText().toString());

        // A result with no picked-URI extra, as the picker sends for silent, must leave the saved
        // title unchanged.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals("silent keeps the saved tone", "7", prefs().getString("ringtone_custom_title", ""));
    }
}
