/*
 * Makes short-duration toasts from a string resource or from text; a returned toast appears only
 * once the caller calls show().
 */
package com.base.common.toast;

import android.content.Context;
import android.widget.Toast;

/** Short toasts; the caller shows them. */
public final class ToastUtil {
    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
