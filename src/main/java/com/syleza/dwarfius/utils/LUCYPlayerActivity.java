/*
 * Unity activity that, when started with a "NotifUserInfo" extra, as the notification tap intent
 * from NotifManager is, forwards that string to the Unity object "SuperLib" through
 * NotificationReceived.
 */
package com.syleza.dwarfius.utils;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class LUCYPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read only at creation; onResume just logs.
        String notifInfo = getIntent().getStringExtra("NotifUserInfo");
        if (notifInfo != null) {
            Log.i("Lucy", "Launching with notification: " + notifInfo);
            UnityPlayer.UnitySendMessage("SuperLib", "NotificationReceived", notifInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Lucy", "onResume got called!");
    }
}
