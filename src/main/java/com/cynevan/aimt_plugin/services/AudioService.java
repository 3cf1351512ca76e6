/*
 * Creates its notification channel on each start command and promotes itself with an ongoing
 * low-importance notification; binding is not supported, so onBind returns null.
 */
package com.cynevan.aimt_plugin.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the recording alive in the background as a foreground service while a meeting runs. */
public class AudioService extends Service {
    private static final String CHANNEL_ID = "aimt_meeting";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Creating a channel that already exists changes nothing, so repeated start commands do
        // not duplicate it.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Meeting recording", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("Recording meeting")
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
