/*
 * Persists one string in two places: a file at the root of external storage and the current Unity
 * activity's private preferences. Save calls Load to compare and writes the file only when it is
 * missing or differs. It then updates the "keyChain" preference, separately and only when that
 * value changed. Load reads only the file, never the preference, and returns null when storage is
 * unavailable or reading fails.
 */
package com.syleza.dwarfius.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class KeyChain {
    static final String fileName = "lucyKeyChain";

    /**
     * A null data throws NullPointerException, from getBytes when the file is written or else from
     * the equals call on the preference value.
     */
    public static void Save(String data) {
        Log.i("Lucy", "KeyChain - Save");
        if(isExternalStorageWritable()) {
            // Load returns just the first line, so a data value containing a line break never
            // matches and the file is rewritten on every call.
            String storedId = Load();
            if(storedId == null || !data.equals(storedId)) {
                File publicStorage = new File(Environment.getExternalStorageDirectory(), fileName);
                // FileOutputStream truncates an existing file, so the old value is replaced,
                // encoded with the platform default charset.
                try (OutputStream os = new FileOutputStream(publicStorage))
                {
                    os.write(data.getBytes());
                    os.flush();
                }
                catch (IOException ex)
                {
                    // Write failures are only logged; the preference update below still runs.
                    Log.e ("Lucy", "External Storage - Error writing " + fileName, ex);
                }
            }
        }

        // getPreferences is keyed to the activity class, so UnityPlayer.currentActivity must be
        // non-null and the same activity class must read it back.
        SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
        final String key = "keyChain";
        String storedId = prefs.getString(key, null);
        if(!data.equals(storedId)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, data);
            editor.apply();
        }
    }

    public static String Load() {
        if(isExternalStorageReadable()) {
            File publicStorage = new File(Environment.getExternalStorageDirectory(), fileName);
            try (InputStream inputStream = new FileInputStream(publicStorage);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                // An empty file gives null here, and a missing file raises FileNotFoundException,
                // which is logged and also yields null.
                return reader.readLine();
            } catch (IOException ex) {
                Log.e ("Lucy", "External Storage - Error reading " + fileName, ex);
            }
        }

        return null;
    }

    /* Checks if external storage is available for read and write */
    static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
