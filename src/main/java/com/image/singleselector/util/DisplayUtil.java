package com.image.singleselector.util;

import android.content.Context;

public final class DisplayUtil {

    /** dp to pixels at the screen's density. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
