package image.beauty.com.imagebeauty.fragment;

import android.graphics.Point;

import image.beauty.com.imagebeauty.view.BigEyesView;

/** In manual mode, a tap on the picture enlarges the place tapped. */
final class BigEyesTouchListener implements BigEyesView.OnBigEyesTouchListener {
    private final BigEyesFragment fragment;

    BigEyesTouchListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBigEyesTouch(Point point) {
        fragment.activity.bigEyesView.touchPoints.add(point);
        fragment.applyEffect();
    }
}
