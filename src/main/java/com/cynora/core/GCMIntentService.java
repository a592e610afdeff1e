package com.cynora.core;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cynora.core.app.activities.ActivitySettingsNotif;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.util.Constants;

/**
 * Muestra las notificaciones push (extras id, type y alert). Al pulsarla se abre
 * MainTabsActivity con el vídeo "vid".
 */
public class GCMIntentService extends IntentService {

    private static final String CHANNEL_ID = "cynora_push";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString(Constants.ALERT) != null && ActivitySettingsNotif.isNotificationsEnabled(this)) {
            showNotification(extras.getString(Constants.ALERT), parseId(String.valueOf(extras.get(Constants.ID))));
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showNotification(String alert, int vid) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(this, MainTabsActivity.class)
                .putExtra("vid", vid)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, vid, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(vid, builder.build());
    }
}
