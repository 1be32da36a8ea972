/* Replacement for the one member of blankj's AndroidUtilCode screen helper that this app calls, under its ProGuard name. */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class j {
    /** The screen's width in px. */
    public static int a() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
