package com.base.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** App-wide state shared between screens. */
public final class AppFlags {
    /** The colour splash editor holds no unsaved edits: back leaves without asking. */
    public static boolean exitAllowed = true;
    /** The blur editor holds no unsaved edits: back leaves without asking. */
    public static boolean blurExitAllowed = true;
    /** The beauty menu's intro animation is still to run in this process. */
    public static boolean needBeautyAnim = true;
    /** How many times the beauty menu's intro animation has run. */
    public static int beautyAnimCount = 0;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
