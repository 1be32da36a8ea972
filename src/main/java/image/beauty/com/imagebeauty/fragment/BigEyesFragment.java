package image.beauty.com.imagebeauty.fragment;

import android.graphics.Point;
import android.view.View;

import com.image.common.bitmap.BitmapUtil;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.areas.LandmarkPoint;
import image.beauty.com.imagebeauty.view.BigEyesView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The big-eyes panel. In auto mode its slider enlarges both detected eyes; in manual mode each tap
 * on the picture enlarges the place tapped, as strongly as the slider says.
 */
public final class BigEyesFragment extends FaceToolFragment {
    /** The wider eye's width in pixels: the radius enlarged around each eye. */
    int maxEyeWidth;
    Point leftEyeCenter;
    Point rightEyeCenter;
    int maxProgress = 100;

    @Override
    int layoutId() {
        return R.layout.beauty_fragment_big_eyes;
    }

    /** Lets go of the panel's copy of the picture, unless the activity kept it. */
    public void release() {
        if (backupBitmap != activity.sourceBitmap) {
            BitmapUtil.recycle(backupBitmap);
        }
        backupBitmap = null;
        activity.bigEyesView.sourceBitmap = null;
        activity.bigEyesView.bitmap = null;
    }

    /** Shows whether the tool is in auto or manual mode; without a face only manual is offered. */
    @Override
    void updateModeView() {
        boolean face = activity.hasFace && activity.facePoints != null;
        if (!face) {
            activity.bigEyesView.setAuto(false);
        }
        boolean auto = activity.bigEyesView.isAuto();
        showAutoManual(auto, face);
    }

    @Override
    public void showPanel() {
        super.showPanel();
        applyEffect();
    }

    /** Enlarges the eyes (auto) or the tapped places (manual) as strongly as the slider says. */
    void applyEffect() {
        BigEyesView view = activity.bigEyesView;
        if (view.sourceBitmap == null) {
            return;
        }
        float strength = sizeSeekBar.getProgress() / (float) Math.max(1, sizeSeekBar.getMax()) / 2;
        if (!view.isAuto()) {
            view.enlarge(view.touchPoints, maxEyeWidth > 0 ? maxEyeWidth : Math.min(view.bitmapWidth, view.bitmapHeight) / 8, strength);
        } else if (leftEyeCenter != null) {
            view.enlarge(Arrays.asList(leftEyeCenter, rightEyeCenter), maxEyeWidth, strength);
        }
        activity.compareView.setVisibility(View.VISIBLE);
    }

    /** A face gives the eye width and centres (the landmark numbering of this app's package) and puts the slider at half. */
    @Override
    void setUpFace() {
        if (!activity.hasFace || activity.facePoints == null) {
            sizeSeekBar.setVisibility(View.GONE);
            noFaceText.setVisibility(View.VISIBLE);
            return;
        }
        ArrayList<LandmarkPoint> points = activity.facePoints;
        maxEyeWidth = Math.max((int) (points.get(44).x - points.get(36).x), (int) (points.get(93).x - points.get(85).x));
        float offset = activity.mainImage.getBitmapRect().top / 4.0F;
        leftEyeCenter = new Point((int) points.get(40).x, (int) (points.get(40).y + (points.get(48).y - points.get(40).y) / 2.0D - offset));
        rightEyeCenter = new Point((int) points.get(89).x, (int) (points.get(89).y + (points.get(97).y - points.get(89).y) / 2.0D - offset));
        sizeSeekBar.setMax(maxProgress);
        sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
        activity.bigEyesView.setAuto(true);
    }
}
