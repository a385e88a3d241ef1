/*
 * Implements INotifActivity on top of the current Unity activity, so NotificationEngine can build
 * and post notifications without holding an activity itself. Each getContext call reads
 * UnityPlayer.currentActivity again, so that activity must exist before any method here runs. The
 * notification manager is created once and cached, while a fresh builder is made on every call.
 */
package com.bravovia.unitythirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotifActivity implements INotifActivity {
    // Members
    private NotificationManagerCompat mManager = null;

    // Methods
    public Class<?> getActivityClass() {
        return UnityPlayerActivity.class;
    }

    public Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Creates the manager from the application context on the first call and returns that same
     * instance afterwards.
     */
    public NotificationManagerCompat getNotificationManager() {
        if (mManager == null) {
            mManager = NotificationManagerCompat.from(getContext());
        }
        return mManager;
    }

    /**
     * Returns null, after printing the stack trace, if the package lookup throws
     * NameNotFoundException.
     */
    public ApplicationInfo getAppInfo() {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        // TODO Is it possible to get builder only one time, rather than create in every call
        ApplicationInfo ai = getAppInfo();
        Context context = getContext();
        int icon = ai.icon;
        // The builder is bound to the channel that NotificationEngine.createNotificationChannel
        // creates, which Android 8.0 and later need in order to show the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationEngine.CHANNEL_ID);
        builder.setSmallIcon(icon); // Default application icon
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }
}
