/*
 * Runs when the alarm set by NotificationEngine fires: it unpacks the prebuilt Notification and
 * its ID from the broadcast extras and posts it.
 */
package com.bravovia.unitythirdparty;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Unity", "NotificationReceiver.onReceive");

        Notification notification = intent.getParcelableExtra(NotificationEngine.NOTIFICATION_KEY);

        // Falls back to 0 if the extra is absent; posting with an ID that is already shown
        // replaces that notification instead of adding another.
        int notifID = intent.getIntExtra(NotificationEngine.NOTIFICATION_ID_KEY, 0 /* default */);

        // Notification time reached
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifID, notification);
        Log.i("Unity", "Notification : " + notification + ", ID : " + notifID);
    }
}
