package com.image.singleselector.util;

import android.app.Activity;
import android.content.Intent;

import com.image.singleselector.ProductionAlbumActivity;

/** Opens the album of saved works. */
public final class AlbumLauncher {
    /** albumInfo is the album's folder; null opens the folder the editors save in. */
    public static void start(Activity activity, String albumInfo) {
        activity.startActivity(new Intent(activity, ProductionAlbumActivity.class).putExtra("album_info", albumInfo));
    }
}
