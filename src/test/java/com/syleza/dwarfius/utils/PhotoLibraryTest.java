/*
 * Checks that PhotoLibrary.SavePhoto decodes a Base64 image into a PNG file in the public Pictures
 * directory and reports that file to the media scanner. It also checks that bytes which are not an
 * image leave the directory empty and log an error under the tag Lucy.
 */
package com.syleza.dwarfius.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryTest {
    private File pictures;

    @Before
    public void launch() throws Exception {
        LUCYPlayerActivityTest.launch(new Intent());
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void savesDecodablePng() {
        // A 4 by 3 image has unequal sides, so the size checks also catch a swap of width and
        // height.
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Base64.DEFAULT inserts line breaks, including a trailing one, so SavePhoto must accept
        // encoded text that contains newlines.
        PhotoLibrary.SavePhoto(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // The file name is eight digits, a dash, six digits and .png.
        assertTrue(saved[0].getName().matches("\\d{8}-\\d{6}\\.png"));
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(decoded);
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].toString()));
    }

    @Test
    public void notAnImageWritesNothing() {
        PhotoLibrary.SavePhoto(Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT));

        // Nothing is written when the data does not decode as an image.
        assertEquals(0, pictures.listFiles().length);
        assertTrue(ShadowLog.getLogsForTag("Lucy").stream().anyMatch(item -> item.type == Log.ERROR));
    }
}
