package com.base.common.utils;

import android.util.Log;

/** Trace logging: log() notes, at debug level, which line of the app called it. */
public final class LogUtils {
    private static final String TAG = "CameraEditor";

    public static void log() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
