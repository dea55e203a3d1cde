/*
 * Turns an alarm broadcast into a high-importance notification for one programme. It splits the
 * "~~~~~~~~~"-joined EXTRA_TEXT into fields and picks the sound from the ringtone_custom_uri
 * preference. It then makes sure a channel for that sound exists and posts under the integer id
 * from the newRowId extra, so a later alert with the same id replaces the earlier one.
 */
package teltenia.tvschedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Fires at a programme's alert time: its EXTRA_TEXT holds title~~~~~~~~~channel~~~~~~~~~time~~~~~~~~~subject~~~~~~~~~id.
 * The notification sounds the ringtone chosen in the settings, else the default one.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] program = intent.getStringExtra(Intent.EXTRA_TEXT).split("~~~~~~~~~");
        String ringtone = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("ringtone_custom_uri", "");
        // An empty stored URI means no choice was made, and it falls back to the system's default
        // notification sound.
        Uri sound = ringtone.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(ringtone);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel's sound is fixed once created, so each ringtone gets its own channel
        String channelId = "alerts_" + sound.hashCode();
        // Channels exist only from Android 8; on older versions the builder's setSound carries the
        // sound instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.Manage_Alert), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, null);
            manager.createNotificationChannel(channel);
        }

        // The short text reads "<channel> - <time>", and the expanded text adds the subject on a
        // second line.
        String when = program[1] + " - " + program[2];
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(program[0])
                .setContentText(when)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(when + "\n" + program[3]))
                .setSound(sound)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        // newRowId must parse as an int, else parseInt throws.
        manager.notify(Integer.parseInt(intent.getStringExtra("newRowId")), builder.build());
    }
}
