/*
 * Stand-in for NativeUtil of the bither JPEG compression library (a JNI library no reachable registry
 * serves): the same calls, done with Android's own Bitmap encoder and decoder.
 */
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    private static final int QUALITY = 50;

    /** Writes the bitmap as a compressed JPEG file at fileName. */
    public static void compressBitmap(Bitmap bitmap, String fileName) {
        try (FileOutputStream output = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
