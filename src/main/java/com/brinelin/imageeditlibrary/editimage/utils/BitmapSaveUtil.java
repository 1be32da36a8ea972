/*
 * Saves a bitmap as JPEG at quality 95 or as PNG, creating missing parent folders first and
 * reporting each failure as false.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes an edited picture to the exact path given; false on any failure. */
public final class BitmapSaveUtil {
    public static boolean saveJpg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, 95);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        // PNG is lossless, so Android ignores the quality value here.
        return save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (bitmap == null || (dir != null && !dir.exists() && !dir.mkdirs())) {
            return false;
        }
        // The try block closes the stream even when compress throws; compress's own false result
        // is returned as it is.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
