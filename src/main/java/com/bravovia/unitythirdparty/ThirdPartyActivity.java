/*
 * A plain Activity that only logs its creation; ThirdPartyWrapper.OpenActivity launches it on top
 * of the Unity activity.
 */
package com.bravovia.unitythirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ThirdPartyActivity extends Activity {
    // Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Unity", "ThirdPartyActivity.onCreate overriding UnityPlayerActivity");
    }
}
