/*
 * Handles data messages from Firebase Cloud Messaging by branching on their "type" field. Type "3"
 * saves the trip id under TRIP_ID and posts a notification. Tapping it opens the trip details
 * screen with the start and end coordinates as extras. Type "2" saves the "evaluate" value under
 * RATE, and messages with no type or another value are ignored. Both values go into the "USER"
 * preferences file that the activities read.
 */
package com.velleren.sawaqcaptain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationsService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // getData holds the message's key-value payload; a key that is absent yields null.
        String type = message.getData().get("type");
        if (type != null) {
            if (type.equals("3")) {

                Log.d("TESTLOG_NOTIFI", message.getData().get("trip_id"));
                Log.d("TESTLOG_NOTIFI", message.getData().get("message"));
                Log.d("TESTLOG_NOTIFI", message.getData().get("start_lat"));
                Log.d("TESTLOG_NOTIFI", message.getData().get("start_long"));
                Log.d("TESTLOG_NOTIFI", message.getData().get("end_lat"));
                Log.d("TESTLOG_NOTIFI", message.getData().get("end_long"));

                SharedPreferences.Editor editor = getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
                // Saved before the notification is posted, so the details screen finds the id in
                // preferences when tapped.
                editor.putString("TRIP_ID", message.getData().get("trip_id"));
                editor.apply();

                sendNotification(
                        message.getData().get("trip_id"),
                        message.getData().get("message"),
                        message.getData().get("start_lat"),
                        message.getData().get("start_long"),
                        message.getData().get("end_lat"),
                        message.getData().get("end_long")
                );

            } else if (type.equals("2")) {
                SharedPreferences.Editor editor = getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
                // Stored as received, and null if the message has no "evaluate" key.
                editor.putString("RATE", message.getData().get("evaluate"));
                editor.apply();

            }
        }

    }

    /**
     * Builds the tap intent, makes sure the channel exists, then posts the notification.
     */
    private void sendNotification(
            String trip_id,
            String msg,
            String start_lat,
            String start_long,
            String end_lat,
            String end_long
    ) {
        Intent intent = new Intent(this, NotificationDetails.class);
        // The trip id also travels as an extra, while the details screen reads it from
        // preferences.
        intent.putExtra("TRIP_ID", trip_id);

        intent.putExtra("start_lat", start_lat);
        intent.putExtra("start_long", start_long);

        intent.putExtra("end_lat", end_lat);
        intent.putExtra("end_long", end_long);

        String channelId = "channel-01";
        String channelName = "Requests";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 (API 26) on, where a notification needs one.
        // Creating a channel with an id that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo)

                .setAutoCancel(true)

                .setContentText(msg);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent, updating its
        // extras to the newest trip's values.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // The fixed id 1 makes each new trip notification replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }


}
