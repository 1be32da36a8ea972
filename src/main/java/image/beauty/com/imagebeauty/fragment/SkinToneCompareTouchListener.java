package image.beauty.com.imagebeauty.fragment;

import android.view.MotionEvent;
import android.view.View;

/** Compare for the tools that show their result as the picture (skin tone and the others): the picture shows without it while pressed. */
final class SkinToneCompareTouchListener implements View.OnTouchListener {
    private final ToolPanelFragment fragment;

    SkinToneCompareTouchListener(ToolPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.activity.mainImage.setImageBitmap(fragment.activity.sourceBitmap);
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && fragment.resultBitmap != null) {
            fragment.activity.mainImage.setImageBitmap(fragment.resultBitmap);
        }
        return true;
    }
}
