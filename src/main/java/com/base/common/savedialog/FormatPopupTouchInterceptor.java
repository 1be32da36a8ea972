/*
 * Touch listener for the save dialog's format popup. An ACTION_OUTSIDE event dismisses the owner's
 * popup and consumes the touch; every other event passes on.
 */
package com.base.common.savedialog;

import android.view.MotionEvent;
import android.view.View;

/** Closes the format popup on a touch outside it. */
final class FormatPopupTouchInterceptor implements View.OnTouchListener {
    final SaveOptionsDialog owner;

    FormatPopupTouchInterceptor(SaveOptionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && owner.formatPopup != null) {
            owner.formatPopup.dismiss();
            return true;
        }
        // Returning false lets the popup handle the touch as usual.
        return false;
    }
}
