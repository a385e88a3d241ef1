/*
 * Schedules local notifications. sendLocalNotif builds a Notification whose tap reopens the
 * activity class given by the INotifActivity, packs it into a broadcast Intent for
 * NotificationReceiver, and has AlarmManager fire that broadcast after a delay; the receiver then
 * posts it. registerLocalNotif should run first, because it creates the notification channel and
 * sets the ID to 1. Both the alarm and the posted notification are keyed by that single ID, so a
 * new send replaces any alarm still pending.
 */
package com.bravovia.unitythirdparty;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationEngine {
    // Variables / Parameters
    public static final String CHANNEL_ID = "SOTNotif001";
    /**
     * Extra keys that NotificationReceiver reads back; changing one needs the same change there.
     */
    public static final String NOTIFICATION_ID_KEY = "NotificationID";
    public static final String NOTIFICATION_KEY = "Notification";
    public static final String NOTIFICATION_CLASS_KEY = "NotificationClass";

    // Members
    private INotifActivity mActivity = null;
    private NotificationManagerCompat mNotifManager = null;
    /**
     * Used both as the broadcast PendingIntent request code and as the notification ID; it stays 0
     * until registerLocalNotif sets it to 1.
     */
    private int mNotifID = 0;

    // Methods
    public NotificationEngine(INotifActivity activity) {
        // Ref
        mActivity = activity;
    }

    /**
     * Does nothing below Android 8.0, which has no channels; calling it again with the same ID
     * does not add a second channel.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "NotifName", importance);
            channel.setDescription("Notif Description...");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void registerLocalNotif() {
        Log.i("Unity", "RegisterLocalNotif...");
        // Ensure notification channel
        createNotificationChannel(mActivity.getContext());
        mNotifManager = mActivity.getNotificationManager();
        mNotifID = 1;
        Log.i("Unity", "mNotifManager : " + mNotifManager + ", notifID : " + mNotifID);
    }

    public void sendLocalNotif(String title, String message, double notifTime) {
        // Only one at time for 1 mNotifID
        Log.i("Unity", "SendLocalNotif[" + mNotifID + "] <=> "
                + "title = " + title
                + ", message = " + message
                + ", notifTime = " + notifTime);
        // The notification is built at this point, so its title and text are fixed when it is
        // scheduled, not when the alarm fires.
        Notification notification = createNotification(title, message);
        createAlarm(notification, notifTime);
    }

    private Notification createNotification(String title, String message) {
        Context context = mActivity.getContext();
        // This intent is used to start our activity
        Intent notificationIntent = new Intent(context, mActivity.getActivityClass());
        // Request code 0 with no flags, so every notification shares one PendingIntent that
        // relaunches the activity with no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Log.i("Unity", "notificationIntent : " + notificationIntent + ", notificationPendingIntent : " + pendingIntent);
        NotificationCompat.Builder builder = mActivity.getNotificationBuilder();
        builder.setContentTitle(title);
        builder.setContentText(message);
        // Return to app when tapped
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // Dismiss when tapped
        return notification;
    }

    private void createAlarm(Notification notification, double notifTime) {
        // Register local notification with alarm time from now
        AlarmManager alarmManager;
        PendingIntent notificationPendingIntent;
        Intent notificationIntent;

        Context context = mActivity.getContext();

        // Alarm function
        notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra(NOTIFICATION_ID_KEY, mNotifID);
        // The whole Notification is parcelled into the extra, so the receiver needs nothing else
        // to post it.
        notificationIntent.putExtra(NOTIFICATION_KEY, notification);
        // FLAG_UPDATE_CURRENT with the same request code reuses the earlier PendingIntent but
        // swaps in the new extras, and set() with an equal PendingIntent replaces the previous
        // alarm, so only the latest send survives.
        notificationPendingIntent = PendingIntent.getBroadcast(
                context,
                mNotifID,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Whole seconds converted to milliseconds
        long delay = (long) notifTime * 1000L;
        // The cast applies to notifTime before the multiplication and drops the fraction: 2.7
        // becomes 2, giving a delay of 2000 ms. A negative time gives a trigger in the past, which
        // fires at once.
        long futureTime = SystemClock.elapsedRealtime() + delay; // Returns milliseconds since boot, including time spent in sleep.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot, so wall-clock changes do not shift the alarm; it does
        // not wake a sleeping device, so delivery waits until the device next wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureTime, notificationPendingIntent);
        // Log scheduled and current time
        Date dt = new Date();
        // The wall-clock times below only feed the log line and have no effect on the alarm.
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        c.add(Calendar.MILLISECOND, (int) delay);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String futDate = formatter.format(c.getTime());
        String nowDate = formatter.format(dt);
        Log.i("Unity", "SendLocalNotif at " + futDate + ", Now : " + nowDate);
    }

    /**
     * Removes notifications that are already posted; an alarm that has not fired yet stays
     * scheduled and will still post its notification later.
     */
    public void cancelAllLocalNotif() {
        NotificationManagerCompat nm = mActivity.getNotificationManager();
        nm.cancelAll();
    }
}
