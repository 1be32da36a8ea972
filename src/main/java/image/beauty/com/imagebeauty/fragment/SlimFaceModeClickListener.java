package image.beauty.com.imagebeauty.fragment;

import android.view.View;

/** Switches the auto slim between the cheeks and the V-line lower down. */
final class SlimFaceModeClickListener implements View.OnClickListener {
    private final SlimFaceFragment fragment;

    SlimFaceModeClickListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.faceMode = 1 - fragment.faceMode;
        fragment.updateModeView();
        fragment.applySlim();
    }
}
