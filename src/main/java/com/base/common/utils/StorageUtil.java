package com.base.common.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where the editors save their pictures: a folder of the device's Pictures. */
public final class StorageUtil {
    public static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraEditor");
    }

    /** Makes sure the folder exists. */
    public static void prepare() {
        folder().mkdirs();
    }

    /** A new .jpg file in the folder, named by the time. */
    public static File getOutputFile() {
        prepare();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder(), "IMG_" + name + ".jpg");
    }
}
