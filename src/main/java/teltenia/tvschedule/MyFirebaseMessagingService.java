/*
 * Receives Firebase Cloud Messaging pushes and turns the body of each notification payload into a
 * local system notification. It also stores every new registration token in the "MyPrefs"
 * preferences under "refreshedToken". onMessageReceived picks one of two builders by searching the
 * body for two fixed phrases. Comment messages get a fixed title and show the body collapsed, and
 * any other message gets the app name as its title. Both builders hold a screen-waking wake lock
 * only while the notification is built and posted, open MainActivity on tap, and post under a
 * random id.
 */
package teltenia.tvschedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Reads only the notification payload body; a data-only message has no notification part
        // and shows nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String user_msg_reply = remoteMessage.getNotification().getBody();
        // A body containing either fixed phrase anywhere in its text goes to the comment
        // notification, and every other body, including empty text, goes to the general one.
        if (user_msg_reply.contains("نأسف, لقد تم رفض تعليقك على") ||
                user_msg_reply.contains("لقد تم قبول تعليقك على")) {
            sendCommentNotification(user_msg_reply);
        } else {
            sendGeneralNotification(user_msg_reply);
        }

    }


    /**
     * Titles the notification with the app name and sets no content text, so the collapsed view
     * shows only the title and the body appears when the BigTextStyle expands.
     */
    private void sendGeneralNotification(String user_msg_reply) {

        String myappname = getString(R.string.app_name);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on dimly when the lock is acquired and keep it on for a
        // while after release. The lock is released at the end of this method, right after notify.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "myapp:wakeup");
        wakeLock.acquire();


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.icon);
        mBuilder.setContentTitle(myappname);
        mBuilder.setTicker(myappname);
        // Blue light, 500 ms on and 500 ms off.
        mBuilder.setLights(Color.BLUE, 500, 500);
        // The pattern alternates off and on durations and starts with a wait. Nine 500 ms entries
        // give four 500 ms buzzes between pauses, about 4.5 s in all.
        mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(user_msg_reply);
        bigTextStyle.setBigContentTitle(myappname);
        mBuilder.setStyle(bigTextStyle);

        // Highest pre-channel priority. The comment notification leaves the default priority.
        mBuilder.setPriority(Notification.PRIORITY_MAX);


        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 with an identical intent resolves to the same PendingIntent each time, so
        // every notification opens MainActivity with no extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);


        // Builds the notification and issues it.
        Random generator = new Random();
        // A random id in 0..999999999 so successive notifications
        // usually stack instead of replacing each other; two can still collide by chance.
        int theid = generator.nextInt(1000000000);

        mNotifyMgr.notify(theid, mBuilder.build());
        wakeLock.release();
    }


    /**
     * Builds the same kind of notification as the general path, with three differences. A fixed
     * title is used for the title, ticker and expanded title, the body is also set as content text
     * so it shows collapsed, and the priority stays at the default.
     */
    private void sendCommentNotification(String user_msg_reply) {


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "myapp:wakeup");
        wakeLock.acquire();


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.icon);
        mBuilder.setContentTitle("تفعيل تعليق");
        mBuilder.setContentText(user_msg_reply);
        mBuilder.setTicker("تفعيل تعليق");
        mBuilder.setLights(Color.BLUE, 500, 500);
        mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(user_msg_reply);
        bigTextStyle.setBigContentTitle("تفعيل تعليق");
        mBuilder.setStyle(bigTextStyle);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);


        // Builds the notification and issues it.
        Random generator = new Random();
        // Uses the same random-id scheme as the general notification, so comment notifications
        // stack alongside general ones.
        int theid = generator.nextInt(1000000000);

        mNotifyMgr.notify(theid, mBuilder.build());
        wakeLock.release();
    }

    /**
     * Runs with each new registration token and overwrites any token stored earlier. commit writes
     * synchronously before the method returns.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        if (s != "") {

            //Set Token at SharedPreference
            SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = settings.edit();
            editor2.putString("refreshedToken", s);
            editor2.commit();

        }
    }
}
