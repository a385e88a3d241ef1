/*
 * Runs the wrapper's features one after another against a Unity activity built by Robolectric, and
 * prints what each produces instead of asserting on it. The features are the activity it opens,
 * the share intents, the key-hash logs, a timed local notification, its cancel and a referrer
 * broadcast. Nothing is really started, posted or delivered, so each step reads its result back
 * from Robolectric shadows. The notification steps keep the order register, send, advance the
 * clock, then cancel.
 */
package com.bravovia.unitythirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Plays Unity's part: starts Unity's activity and calls the wrapper as a game's C# scripts do,
 * printing what comes out. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void playUnity() {
        // Sends Log output, both the wrapper's and the stub UnityPlayer's, to the console so every
        // step shows its logs.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The stub activity's onCreate stored itself in currentActivity during setup, so this
        // reads it back the way Unity code reaches its activity.
        UnityPlayerActivity activity = (UnityPlayerActivity) UnityPlayer.currentActivity;

        System.out.println("== 1. OpenActivity");
        ThirdPartyWrapper.OpenActivity(activity);
        // Robolectric only records the start request; the intent is popped here, and the next line
        // builds ThirdPartyActivity from it so that its onCreate actually runs.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + opened);
        Robolectric.buildActivity(ThirdPartyActivity.class, opened).setup();

        System.out.println("== 2. share");
        // A null stream URI with one file path, and a non-empty chooser title, so the started
        // intent is a chooser holding the send intent under EXTRA_INTENT.
        ThirdPartyWrapper.share(activity, "Play my story!", "Story Games", null,
                new String[] {"/storage/emulated/0/story.png"}, "image/png", "Share with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started: " + chooser + " titled " + chooser.getStringExtra(Intent.EXTRA_TITLE));
        System.out.println("  send: " + send + " extras " + send.getExtras());

        System.out.println("== 3. printKeyHash");
        // Android signs the app when it is built; here Robolectric gives it a certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
        ThirdPartyWrapper.printKeyHash(activity, activity.getPackageName());
        // This package is not installed, so the call shows the name-not-found log instead of a
        // hash.
        ThirdPartyWrapper.printKeyHash(activity, "com.example.missing");

        System.out.println("== 4. registerLocalNotif, sendLocalNotif in 10 s");
        ThirdPartyWrapper.registerLocalNotif();
        // Android fires the alarm when its time comes; here Robolectric's clock does.
        ShadowAlarmManager.setAutoSchedule(true);
        ThirdPartyWrapper.sendLocalNotif("Your story awaits", "A new chapter is out", 10);
        // Advancing the main looper by the same 10 seconds passed as the delay lets the
        // auto-scheduled alarm fire and post the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("posted: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText()
                    + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        System.out.println("== 5. cancelAllLocalNotif");
        ThirdPartyWrapper.cancelAllLocalNotif();
        // Should print 0 once cancelAllLocalNotif has cleared the notification posted above.
        System.out.println("notifications shown: " + shadowOf(manager).size());

        System.out.println("== 6. INSTALL_REFERRER broadcast");
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example"));
        // The broadcast reaches its receiver only when the main looper runs, and the forwarded
        // referrer then shows up as a Unity log line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
