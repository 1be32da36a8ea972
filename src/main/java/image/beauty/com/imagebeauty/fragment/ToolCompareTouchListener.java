/*
 * While the compare button is down, the main image shows in place of a tool's own view, which
 * returns on release or cancel.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.MotionEvent;
import android.view.View;

import image.beauty.com.imagebeauty.BeautyActivity;

/** While the compare button is held, the picture as it was shows in place of the tool's view. */
class ToolCompareTouchListener implements View.OnTouchListener {
    private final BeautyActivity activity;
    private final View toolView;

    ToolCompareTouchListener(BeautyActivity activity, View toolView) {
        this.activity = activity;
        this.toolView = toolView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.mainImage.setVisibility(View.VISIBLE);
            toolView.setVisibility(View.INVISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            toolView.setVisibility(View.VISIBLE);
            // GONE, as showPanel leaves it while a tool's view is up.
            activity.mainImage.setVisibility(View.GONE);
        }
        // True on ACTION_DOWN keeps the up and cancel events of the press coming here.
        return true;
    }
}
