/*
 * Supplies NotificationEngine with the context, the activity class to open on tap, a notification
 * builder and a notification manager.
 */
package com.bravovia.unitythirdparty;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public interface INotifActivity {
    // Methods
    Class<?> getActivityClass();
    Context getContext();
    NotificationCompat.Builder getNotificationBuilder();
    NotificationManagerCompat getNotificationManager();
}
