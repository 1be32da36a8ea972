package com.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Keeps the number of downloads and their total time in the default preferences. */
public final class DownloadStats {
    public static void recordDownloadTime(Context context, long millis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putInt("download_count", prefs.getInt("download_count", 0) + 1)
                .putLong("download_total_time", prefs.getLong("download_total_time", 0) + millis)
                .apply();
    }
}
