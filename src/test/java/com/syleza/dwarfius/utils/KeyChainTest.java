/*
 * Checks that KeyChain keeps one string in two places, a file named lucyKeyChain at the external
 * storage root and the launched activity's private preferences under keyChain, and that Load reads
 * it back only while storage is mounted.
 */
package com.syleza.dwarfius.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KeyChainTest {
    private Activity activity;

    @Before
    public void launch() throws Exception {
        // Launching first makes the app's activity current, and the first test reads that
        // activity's preferences.
        activity = LUCYPlayerActivityTest.launch(new Intent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void saveThenLoad() throws Exception {
        KeyChain.Save("player-1");
        KeyChain.Save("player-2");

        assertEquals("player-2", KeyChain.Load());
        File file = new File(Environment.getExternalStorageDirectory(), "lucyKeyChain");
        // The file holds exactly the last saved string, with no trailing newline, so a second Save
        // replaces the value rather than appending to it.
        assertEquals("player-2", new String(Files.readAllBytes(file.toPath())));
        assertEquals("player-2", activity.getPreferences(Context.MODE_PRIVATE).getString("keyChain", null));
    }

    @Test
    public void loadWithoutFileOrStorageIsNull() {
        assertNull(KeyChain.Load());
        KeyChain.Save("player-1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Unmounting storage makes Load return null even after a Save.
        assertNull(KeyChain.Load());
    }
}
