package image.beauty.com.imagebeauty.fragment;

import android.view.View;

/** Switches the big-eyes tool between auto and manual mode, starting again from the picture. */
final class BigEyesAutoManualClickListener implements View.OnClickListener {
    private final BigEyesFragment fragment;

    BigEyesAutoManualClickListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.bigEyesView.setAuto(!fragment.activity.bigEyesView.isAuto());
        fragment.activity.bigEyesView.touchPoints.clear();
        fragment.updateModeView();
        fragment.applyEffect();
    }
}
