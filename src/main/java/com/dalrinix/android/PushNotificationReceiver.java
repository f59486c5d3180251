/*
 * Handles an incoming push broadcast. onReceive parses the JSON held in the "com.parse.Data" extra
 * and hands it to notify. notify posts a status-bar notification, plays a sound, and for some
 * payload types raises a per-user counter kept in shared preferences. A missing required key
 * throws a JSONException; onReceive catches and prints it, and every step after the failing read
 * is skipped. notify always posts with id 1, so a newer push replaces the one already shown
 * instead of stacking.
 */
package com.dalrinix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dalrinix.android.model.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tapalive.UPDATE_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;

        // The toast is shown before parsing, so it appears even when the payload later fails to
        // parse.
        Toast.makeText(context, "Notification Arrived", Toast.LENGTH_LONG).show();
        try {
            // The extra must hold a JSON object string; anything else raises JSONException, which
            // is caught below.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            notify(context, intent, json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException illegalArgument) {
            illegalArgument.printStackTrace();
        }
    }
    private void notify(Context context, Intent intent, JSONObject json) throws JSONException {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // "alert" is required: getString throws JSONException when the key is absent, before any
        // notification is built.
        String alert = json.getString("alert");
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker("DalriNix Notification")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(alert);

        Notification not = null;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        // The large icon reuses the launcher drawable, decoded into a Bitmap, so both icons show
        // the same image.
        not = builder.setLargeIcon(bmp).build();

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        not.flags |= Notification.FLAG_AUTO_CANCEL;

        // Android reads this array as alternating off and on durations in milliseconds, starting
        // with a delay: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s, wait 1 s.
        long[] vibrationPattern = { 1000, 1000, 1000, 1000, 1000 };
        not.vibrate = vibrationPattern;
        // The fixed id 1 makes each new push replace the notification already on screen.
        mNotificationManager.notify(1, not);

        playSoundNotification(context);

        // Alert types "1" and "3" increase the stored alert count of the user
        if(json.getString("type").equals("1") || json.getString("type").equals("3")) {

            SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            // The key is "alert_count" followed by the payload's "userid", so userid "42" reads
            // and writes "alert_count42"; a key not yet stored reads as 0, so the first alert
            // stores 1.
            int currentCount = pref.getInt("alert_count"+json.getString("userid"), 0);
            int newCount = currentCount + 1;

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("alert_count"+json.getString("userid"), newCount);
            // commit writes synchronously, so the new count is saved before the home screen is
            // asked to reload it.
            editor.commit();

            // When DataManager holds no home activity the refresh is skipped, but the stored count
            // has already been raised.
            if (DataManager.homeActivity != null)
                DataManager.homeActivity.initAlertCount();
        }

    }

    public void playSoundNotification(Context context) {

        AudioManager audiomanage = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // Sets the music stream to half its maximum by integer division, e.g. a maximum of 15
        // gives 7; FLAG_PLAY_SOUND plays the volume-change sound.
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
                audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                AudioManager.FLAG_PLAY_SOUND);

        // MediaPlayer.create returns a player that is already prepared, so start can be called
        // directly.
        MediaPlayer mp = MediaPlayer.create(context,
                R.raw.sound_notification);

        // Released once played, so each push's player frees its resources.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

    }
}
