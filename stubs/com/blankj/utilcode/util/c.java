/* Replacement for the one member of blankj's AndroidUtilCode size helper that this app calls, under its ProGuard name. */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class c {
    /** dp to px, rounded, at the screen's density. */
    public static int a(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
