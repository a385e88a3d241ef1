/*
 * Passes the referrer extra from each broadcast it receives to the Unity object ThirdPartyGo,
 * calling its OnReceiveReferer method.
 */
package com.bravovia.unitythirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // To inform Unity
        UnityPlayer.UnitySendMessage("ThirdPartyGo", "OnReceiveReferer", intent.getStringExtra("referrer"));
    }
}
