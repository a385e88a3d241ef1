/*
 * Static entry points that Unity scripts call through AndroidJavaClass: opening a second activity,
 * sharing text and files through a send intent, logging signing key hashes, and local
 * notifications. All notification methods go through one NotificationEngine, created on first use
 * around a NotifActivity, so state such as the notification ID is shared between calls.
 * registerLocalNotif is expected before sendLocalNotif.
 */
package com.bravovia.unitythirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Wrapper for Unity to find our activity
 * eg. AndroidJavaClass obj = new AndroidJavaClass("com.bravovia.unitythirdparty.ThirdPartyWrapper");
 */

public class ThirdPartyWrapper {
    /**
     * Created by getNotifEngine on first use and kept for as long as the class stays loaded.
     */
    private static NotificationEngine mNotifEngine = null;

    /**
     * The activity argument is only logged; both the Intent's context and the launch come from
     * UnityPlayer.currentActivity.
     */
    public static void OpenActivity(Activity activity) {
        Log.i("Unity", "OpenActivity : ");
        Log.i("Unity", "Cur : " + activity+ ", internal : " + UnityPlayer.currentActivity);
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), ThirdPartyActivity.class); // From Unity
        UnityPlayer.currentActivity.startActivity(intent);
    }

    // Format of
    // - streamUri eg. "content://media/external/images/media/316981"
    // - filePaths eg. new String[] { "/storage/emulated/0/file1.txt", "/storage/emulated/0/file2.txt" }
    public static void share(Activity activity, String shareText, String subject, String streamUri, String[] filePaths, String type, String title) {
        // A non-empty streamUri wins: filePaths is then ignored and the action stays ACTION_SEND.
        // Otherwise a non-null filePaths switches the action to ACTION_SEND_MULTIPLE, and an empty
        // array still sends an empty list.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(type);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Share single file
        if (streamUri != null && !streamUri.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(streamUri));
        } else if (filePaths != null) {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int n = 0; n < filePaths.length; n++) {
                // MANDATORY eg.: file://
                String filePath = "file://" + filePaths[n];
                Uri uri = Uri.parse(filePath);
                uris.add(uri);
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        Intent shareIntent;
        // A null or empty title skips the chooser and starts the send intent directly, leaving the
        // system to pick a target or prompt on its own.
        if (title != null && !title.isEmpty()) {
            shareIntent = Intent.createChooser(sendIntent, title);
        } else {
            shareIntent = sendIntent;
        }
        activity.startActivity(shareIntent);
    }

    // Log the signing key hashes of a package
    public static void printKeyHash(Activity context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Each signature gets its own digest instance, so one line is logged per signature
            // with no hashes mixed together.
            for (Signature signature : packageInfo.signatures) {
                // "SHA" selects SHA-1. Base64.DEFAULT adds a trailing line break to each logged
                // hash.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

	// Notifications
    private static NotificationEngine getNotifEngine() {
        // The engine is built on the first call from any of the three notification methods below
        // and reused afterwards.
        if (mNotifEngine == null) {
            mNotifEngine = new NotificationEngine(new NotifActivity());
        }
        return mNotifEngine;
    }

    public static void registerLocalNotif() {
        getNotifEngine().registerLocalNotif();
    }

    public static void sendLocalNotif(String title, String message, double notifTime) {
        getNotifEngine().sendLocalNotif(title, message, notifTime);
    }

	/**
	 * Goes through the same engine, so it clears notifications through the manager of the current
	 * Unity activity's application context.
	 */
	public static void cancelAllLocalNotif(){
        getNotifEngine().cancelAllLocalNotif();
	}
}
