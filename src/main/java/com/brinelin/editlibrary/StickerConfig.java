package com.brinelin.editlibrary;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the sticker packs come from and where they go. The packs are indexed like the store's tables:
 * 0 stamp (built in, never downloaded), then 1 emojis, 2 face, 3 glass, 4 heart, 5 shines, 6 stars.
 */
public final class StickerConfig {
    /** The archive of each pack; it holds one top-level folder named after the pack. */
    public static String[] fileNames = {"stamp.zip", "emojis.zip", "face.zip", "glass.zip", "heart.zip", "shines.zip", "stars.zip"};

    private static String baseUrl = "";

    /** Reads the download server's address, the default-SharedPreferences string "download_base_url" (empty by default). */
    public static void loadBaseUrl(Context context) {
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("download_base_url", "");
    }

    /** The pack's archive under the base address; with no base address it is no valid address, and the download fails. */
    public static String getDownloadUrl(int index) {
        if (baseUrl.isEmpty() || baseUrl.endsWith("/")) {
            return baseUrl + fileNames[index];
        }
        return baseUrl + "/" + fileNames[index];
    }

    /** The folder the packs are unzipped into: {@code <filesDir>/Scamera/Sticker}. */
    public static String getStickerDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker";
    }
}
