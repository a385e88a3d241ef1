/*
 * Checks each wrapper entry point against Robolectric's shadows. It covers the manifest values the
 * app depends on, the activity launch, both forms of share, key-hash logging, the schedule, fire
 * and cancel cycle of a local notification, and referrer forwarding to Unity. A fresh
 * UnityPlayerActivity is built before every test. Results are read from recorded start intents,
 * scheduled alarms, posted notifications and ShadowLog entries, with lastLog fetching the newest
 * message under a tag. Broadcasts and alarm operations take effect only once the main looper is
 * idled, so those tests idle it before asserting.
 */
package com.bravovia.unitythirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.bravovia.storygames.resources.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyWrapperTest {
    private UnityPlayerActivity unity;
    private Context context;

    /**
     * Creates Unity's activity, which the stub records as currentActivity, before any test body
     * runs, so it exists ahead of the wrapper calls that take no activity argument.
     */
    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the newest message logged under the tag, or null when nothing was logged, so a test
     * asserts only on the result of its latest call.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void manifestGivesPackageIconAndSecurityConfig() {
        ApplicationInfo ai = context.getApplicationInfo();
        assertEquals("com.bravovia.storygames", ai.packageName);
        // The icon must be nonzero because the notification test expects it as the notification's
        // small icon.
        assertNotEquals(0, ai.icon);
        assertEquals(R.xml.security_config, ai.networkSecurityConfigRes);
    }

    @Test
    public void openActivityStartsThirdPartyActivityFromUnity() {
        ThirdPartyWrapper.OpenActivity(unity);
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(ThirdPartyActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ThirdPartyActivity.class, started).setup();
        // The expected text is logged by ThirdPartyActivity under the Unity tag, showing that its
        // own onCreate ran and not only the stub's.
        assertEquals("ThirdPartyActivity.onCreate overriding UnityPlayerActivity", lastLog("Unity"));
    }

    @Test
    public void shareStreamUriInChooser() {
        // A non-empty title wraps the send intent in a chooser, and the content URI string arrives
        // as a single Uri under EXTRA_STREAM.
        ThirdPartyWrapper.share(unity, "text", "subject", "content://media/external/images/media/1", null, "image/png", "Share via");
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareFilePathsWithoutTitleStartsSendDirectly() {
        // An empty stream URI with two paths gives ACTION_SEND_MULTIPLE with file: URIs of both
        // paths, and the empty title skips the chooser, so the send intent is started directly.
        ThirdPartyWrapper.share(unity, "text", "subject", "", new String[] {"/sdcard/a.txt", "/sdcard/b.txt"}, "text/plain", "");
        Intent send = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/a.txt"), Uri.parse("file:///sdcard/b.txt")), uris);
    }

    @Test
    public void printKeyHashLogsSha1OfEachSignatureOrNameNotFound() {
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.example.signed";
        // A fixed four-byte certificate keeps the hash the same on every run; the expected text
        // includes its trailing newline, so the logged message must match exactly.
        signed.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        shadowOf(context.getPackageManager()).installPackage(signed);
        ThirdPartyWrapper.printKeyHash(unity, "com.example.signed");
        assertEquals("EtraH/9NR4et4zMxRyAsO0Q+N28=\n", lastLog("hash key"));

        ThirdPartyWrapper.printKeyHash(unity, "com.example.unknown");
        // Only presence is checked, so the wording of the missing-package log is free to change.
        assertNotNull(lastLog("name not found"));
    }

    @Test
    public void localNotificationFiresAfterDelayThenCancels() throws Exception {
        ThirdPartyWrapper.registerLocalNotif();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationEngine.CHANNEL_ID));

        long now = SystemClock.elapsedRealtime();
        // Two sends with the same 5-second delay; the notification that fires is expected to carry
        // only the second title and message.
        ThirdPartyWrapper.sendLocalNotif("Earlier", "Replaced", 5);
        ThirdPartyWrapper.sendLocalNotif("Title", "Message", 5);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The delay is in seconds and counted on the elapsed-realtime clock: a delay of 5 puts the
        // trigger at now + 5000 ms.
        assertEquals(now + 5000, alarm.getTriggerAtMs());

        // Fires the alarm's PendingIntent directly instead of advancing the clock; idling the
        // looper then lets its receiver post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        assertEquals("Message", shadowOf(notification).getContentText().toString());
        assertEquals(context.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        // Auto-cancel dismisses the notification when it is tapped, and the tap opens
        // UnityPlayerActivity.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ThirdPartyWrapper.cancelAllLocalNotif();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void installReferrerReachesUnityOrHandsOnNull() {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer extra reaches UnitySendMessage for ThirdPartyGo's OnReceiveReferer, which
        // the stub logs in this exact form.
        assertEquals("UnitySendMessage(ThirdPartyGo, OnReceiveReferer, utm_source=test)", lastLog("Unity"));

        // Without the extra, Unity is still called, with null, which the stub's string
        // concatenation prints as null.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UnitySendMessage(ThirdPartyGo, OnReceiveReferer, null)", lastLog("Unity"));
    }
}
