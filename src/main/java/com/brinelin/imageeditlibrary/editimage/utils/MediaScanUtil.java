package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Tells the media store about a saved picture, so that galleries list it. */
public final class MediaScanUtil {
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
