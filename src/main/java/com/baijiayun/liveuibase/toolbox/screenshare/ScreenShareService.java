/*
 * Each start puts the service in the foreground with an ongoing, low-importance notification,
 * which is removed when the service is destroyed. From Android 10 the foreground start declares
 * the media-projection type. The service cannot be bound and is not restarted after the system
 * kills it.
 */
package com.baijiayun.liveuibase.toolbox.screenshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.baijiayun.liveuibase.R;

/**
 * The foreground service that keeps the app alive while its screen is being captured (Android
 * requires one for MediaProjection); it only shows its notification.
 */
public class ScreenShareService extends Service {

    private static final String CHANNEL_ID = "bjy_screen_share";
    private static final int NOTIFICATION_ID = 66;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8; creating the same channel again on a
        // later start leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.bjy_base_screen_share_notification), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.bjy_base_screen_share_notification))
                .setSmallIcon(R.drawable.bjy_base_screen_share_notification)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
