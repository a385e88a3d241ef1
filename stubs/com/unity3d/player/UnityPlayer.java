// Stand-in for the Unity engine's UnityPlayer: only the members the plug-in calls. The engine
// itself is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity Unity runs in; UnityPlayerActivity sets it on create. */
    public static Activity currentActivity;

    /** The engine would deliver the message to the named object's method; this only logs it. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
