package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;

/** Converts sizes between dp and pixels. */
public final class DensityUtil {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
