/*
 * Runs each plug-in entry point once, in order, after a launch, and prints the results instead of
 * asserting them.
 */
package com.syleza.dwarfius.utils;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** The start: Android launches the app, then the game's scripts call the plug-in as Unity would. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void run() throws Exception {
        LUCYPlayerActivityTest.launch(new Intent().putExtra("NotifUserInfo", "opened from a notification"));
        // Storage is mounted before KeyChain and PhotoLibrary run, because KeyChainTest shows that
        // Load returns null without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String packageName = "com.syleza.dwarfius";

        System.out.println("Create -> " + NotifManager.Create(packageName, "Hello", "In a minute", 60, "a", 0));
        // The last argument, 86400000 ms, is 24 hours, which makes this a repeating alarm; the 0
        // on the line above makes that alarm fire once.
        System.out.println("Create -> " + NotifManager.Create(packageName, "Daily", "Every day", 60, "b", 86400000L));
        // Id 0 is what the first Create returns in a fresh run, as NotifManagerTest expects.
        NotifManager.Cancel(packageName, 0);
        NotifManager.CancelAll(packageName);
        KeyChain.Save("player-42");
        System.out.println("KeyChain.Load -> " + KeyChain.Load());
        PhotoLibrary.SavePhoto("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        System.out.println("SavePhoto wrote -> " + Arrays.toString(pictures.list()));
        // The output includes the NotificationReceived call made at launch for the extra set
        // above.
        System.out.println("Sent to the game:\n" + LUCYPlayerActivityTest.sentToGame());
    }
}
