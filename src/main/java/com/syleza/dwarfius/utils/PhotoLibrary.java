/*
 * Decodes a Base64 image from Unity, re-encodes it as PNG in the public Pictures directory under a
 * timestamp name, and asks the media scanner to index it. Failures inside the try are logged, not
 * passed to the caller.
 */
package com.syleza.dwarfius.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoLibrary {
    public static void SavePhoto(String base64Data) {
        // Base64.decode throws IllegalArgumentException on bad input, outside the try, so it
        // reaches the caller. An undecodable image makes bitmap null, and compress then throws
        // inside the try.
        byte[] imgData = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

        Activity activity = UnityPlayer.currentActivity;
        try {
            // Names have one-second resolution, so two saves in the same second share a name and
            // the second overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if(!file.exists())
                file.mkdirs();
            file = new File(file, timeStamp + ".png");
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } catch (Exception e) {
                // Removes the partial file before rethrowing to the outer catch, which logs it.
                file.delete();
                throw e;
            }

            // Reached only after a complete write, so only finished files are scanned.
            Log.i("Lucy", "Image saved at: " + file);

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(activity.getApplicationContext(),
                    new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("Lucy", "Scan completed, results - " + path + "(uri: " + uri + ")");
                        }
                    }
            );

        } catch(Exception e) {
            Log.e ("Lucy", "Error writing to external storage: " + e);
        }
    }
}
