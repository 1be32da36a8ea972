package com.image.singleselector.util;

import android.app.Activity;

/** Opens the album of saved works. */
public final class AlbumLauncher {
    public static void start(Activity activity, String albumInfo) {
    }
}
