/*
 * Turns incoming Firebase data messages into a tappable system notification that opens
 * SplashActivity. onMessageReceived passes any non-empty data map to showNotification.
 * showNotification filters on the "s1" marker and copies optional ids into the launch intent. It
 * then picks English or Arabic text from a stored preference and posts the result on channel
 * "channel-01". Messages that carry no data entries are logged and produce no notification.
 */
package com.lorneto.offersae.fcm;

import app.offers.ui.DrawableResources;
import app.offers.ui.StringIds;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.offersae.SplashActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> params = remoteMessage.getData();
            showNotification(params);
        }
    }

    private int getNotificationIcon() {

        return DrawableResources.notificationIcon;
    }

    private void showNotification(Map<String, String> info) {
        // Messages whose s1 is missing or not "lorneto2" are dropped. A missing key throws and is
        // caught.
        try {
            String s1 = info.get("s1");
            if (s1.equals("lorneto2") != true) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        String coid = null;
        try {
            coid = info.get("coid");
        } catch (Exception e) {}

        String catid = null;
        try {
            catid = info.get("catid");
        } catch (Exception e) {}

        String tag = null;
        try {
            tag = info.get("tag");
        } catch (Exception e) {}

        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP closes any activities above an existing SplashActivity in the task, so the tap
        // is delivered to that instance instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only keys present in the data are added, so the launched screen can tell a plain open
        // from one carrying coid or catid; the "tag" value travels under the extra name
        // "notificationid".
        if (coid != null) intent.putExtra("coid", coid);
        if (catid != null) intent.putExtra("catid", catid);
        if (tag != null) intent.putExtra("notificationid", tag);

        // With fixed request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent whose extras are overwritten by the latest message; FLAG_IMMUTABLE is
        // required on newer Android versions.
        int requestCode = 0;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, flags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences mPrefs = getSharedPreferences(getResources().getString(StringIds.appName),
                Context.MODE_PRIVATE);

        // The preference file is named after the app-name string resource; with no "english" entry
        // stored, the default true selects the English text.
        boolean lang_english = mPrefs.getBoolean("english", true);

        String title = info.get("title_en");
        String msg   = info.get("msg_en");
        // When Arabic is chosen, a missing title_ar or msg_ar gives a null title or text rather
        // than falling back to English.
        if (!lang_english) {
            title = info.get("title_ar");
            msg   = info.get("msg_ar");
        }

        NotificationCompat.Builder notificationBuilder;

        // API 26 and later need the channel id on the builder; older versions use the channel-less
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                    .setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }
        // Opaque ARGB accent colour, applied on both branches.
        notificationBuilder.setColor(0xFF288028);

        // set priority value
        try {
            // A missing "priority" key makes parseInt(null) throw NumberFormatException, as does a
            // value like "high", so both fall back to 0, the default priority; "1" gives high
            // priority on pre-channel devices.
            int priority = Integer.parseInt(info.get("priority"));
            notificationBuilder.setPriority(priority);
        } catch (Exception e) {
            notificationBuilder.setPriority(0);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            // Re-creating an existing channel only updates its name, so doing this per message is
            // harmless; on API 26 and later the channel must exist before notify or the
            // notification is not shown.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "UAE Offers", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null) {
            // Fixed id 0 means each new message replaces the previous notification instead of
            // adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
