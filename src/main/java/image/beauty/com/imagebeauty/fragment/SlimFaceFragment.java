package image.beauty.com.imagebeauty.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.common.bitmap.BitmapUtil;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.areas.LandmarkPoint;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.util.ArrayList;

/**
 * The slim-face panel. In auto mode its slider pushes both cheeks towards the middle of the face,
 * at cheek height or (V-line face mode) lower down; in manual mode a drag pushes the picture along.
 */
public final class SlimFaceFragment extends FaceToolFragment {
    LinearLayout faceModeLayout;
    TextView faceModeText;
    ImageView faceModeIcon;
    /** Half the distance between the cheeks, in pixels: how far round each cheek is pushed. */
    int halfFaceWidth;
    LandmarkPoint leftCheekPoint;
    LandmarkPoint rightCheekPoint;
    /** 0 slims at the cheeks, 1 lower down, towards a V-line. */
    int faceMode;

    @Override
    int layoutId() {
        return R.layout.beauty_fragment_slim_face;
    }

    /** Lets go of the panel's copy of the picture. */
    public void release() {
        BitmapUtil.recycle(backupBitmap);
        backupBitmap = null;
        activity.slimFaceView.reset();
    }

    /** Shows the mode and face mode; without a face only manual is offered. */
    @Override
    void updateModeView() {
        boolean face = activity.hasFace && activity.facePoints != null;
        if (!face) {
            activity.slimFaceView.setAuto(false);
        }
        boolean auto = activity.slimFaceView.isAuto();
        showAutoManual(auto, face);
        faceModeIcon.setImageResource(faceMode == 0 ? R.drawable.beauty_ic_face_slim : R.drawable.beauty_ic_face_v);
        faceModeText.setText(faceMode == 0 ? R.string.beauty_face_slim : R.string.beauty_face_v);
        faceModeLayout.setVisibility(face && auto ? View.VISIBLE : View.GONE);
        sizeSeekBar.setVisibility(face && auto ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPanel() {
        super.showPanel();
        applySlim();
    }

    /** Builds the view's mesh again: the cheeks pushed as far as the slider says (auto), and the drags. */
    void applySlim() {
        SlimFaceView view = activity.slimFaceView;
        if (view.bitmap == null) {
            return;
        }
        ArrayList<float[]> warps = new ArrayList<>();
        if (view.isAuto() && leftCheekPoint != null) {
            float amount = sizeSeekBar.getProgress();
            float down = faceMode == 1 ? halfFaceWidth / 2f : 0;
            warps.add(new float[]{leftCheekPoint.x, leftCheekPoint.y + down, leftCheekPoint.x + amount, leftCheekPoint.y + down, halfFaceWidth});
            warps.add(new float[]{rightCheekPoint.x, rightCheekPoint.y + down, rightCheekPoint.x - amount, rightCheekPoint.y + down, halfFaceWidth});
        }
        view.applyWarps(warps);
        activity.compareView.setVisibility(View.VISIBLE);
    }

    /** No face also hides the face mode; a face gives the cheeks (landmarks 22 and 14) and the slider's range. */
    @Override
    void setUpFace() {
        if (!activity.hasFace || activity.facePoints == null) {
            sizeSeekBar.setVisibility(View.GONE);
            faceModeLayout.setVisibility(View.GONE);
            noFaceText.setVisibility(View.VISIBLE);
            return;
        }
        leftCheekPoint = activity.facePoints.get(22);
        rightCheekPoint = activity.facePoints.get(14);
        halfFaceWidth = (int) (rightCheekPoint.x - leftCheekPoint.x) / 2;
        sizeSeekBar.setMax(halfFaceWidth / 2);
        sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
    }
}
