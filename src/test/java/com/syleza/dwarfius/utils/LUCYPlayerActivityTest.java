/*
 * Starts the app through its manifest launcher under Robolectric and checks that the created
 * activity becomes Unity's current activity and passes a notification extra on to the game. The
 * static helpers launch and sentToGame are shared by the other test classes: launch returns the
 * created activity, and sentToGame reads back every call made to UnitySendMessage, which logs each
 * call under the tag Unity.
 */
package com.syleza.dwarfius.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LUCYPlayerActivityTest {

    /** Starts the app the way Android does: the manifest's launcher, with the given extras. */
    static Activity launch(Intent extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtras(extras);
        // The launcher class is looked up by name from the launch intent, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static String sentToGame() {
        // Each logged call reads as gameObject.methodName: message plus a newline, so when no
        // calls were made the result is an empty string.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void launcherBecomesCurrentActivity() throws Exception {
        Activity activity = launch(new Intent());
        assertEquals("com.syleza.dwarfius", activity.getPackageName());
        assertTrue(activity instanceof LUCYPlayerActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("", sentToGame());
    }

    @Test
    public void notificationInfoReachesGame() throws Exception {
        launch(new Intent().putExtra("NotifUserInfo", "level=3"));
        assertEquals("SuperLib.NotificationReceived: level=3\n", sentToGame());
    }
}
