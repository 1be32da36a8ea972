package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.areas.BrowAreaBuilder;
import image.beauty.com.imagebeauty.areas.EyeRectBuilder;
import image.beauty.com.imagebeauty.areas.FaceRegionLayout;
import image.beauty.com.imagebeauty.areas.LandmarkArea;
import image.beauty.com.imagebeauty.areas.LandmarkPoint;
import image.beauty.com.imagebeauty.areas.RectBox;

import java.util.ArrayList;

/**
 * The makeup panel, shared by the body and face makeup items. A face makeup is laid into the two
 * boxes (left, right) that its landmarks give; a body makeup, having no landmarks, where the user taps.
 */
public final class MakeupFragment extends ToolPanelFragment {
    /** The colour of each makeup type, by makeupType. */
    private static final int[] MAKEUP_COLORS = {0, 0x78B4643C, 0x78C8A03C, 0x7850A0B4, 0xC8201810, 0x5A7B3FA0, 0x6E2E7BD6, 0x964A2C1E, 0x50F0607A};
    /** 1 abs, 2 pecs, 3 arm, 4 eyelash, 5 eye shadow, 6 contacts, 7 eyebrow, 8 blush. */
    public int makeupType;

    @Override
    public void showPanel() {
        super.showPanel();
        // needDetectFace stays for the big-eyes and slim-face panels, which clear it themselves.
        if (activity.facePoints == null && activity.needDetectFace) {
            activity.facePoints = FaceLandmarks.detect(activity.imagePath, activity.sourceBitmap);
            activity.hasFace = activity.facePoints != null;
        }
        resultBitmap = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        RectF[] boxes = makeupBoxes();
        if (boxes == null) {
            panelText.setText(makeupType < 4 ? R.string.beauty_tap_to_place : R.string.beauty_no_face);
            activity.mainImage.setImageBitmap(resultBitmap);
        } else {
            panelText.setText(R.string.beauty_makeup);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(MAKEUP_COLORS[makeupType]);
            Canvas canvas = new Canvas(resultBitmap);
            for (RectF box : boxes) {
                if (makeupType == 4) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(box.height() / 5);
                    canvas.drawArc(box, 180, 180, false, paint);
                } else if (makeupType == 5) {
                    // The lid: the upper half of an oval reaching above the eye, less the eye itself.
                    float lift = box.height() * 0.6f;
                    Path lid = new Path();
                    lid.addArc(new RectF(box.left, box.top - lift, box.right, box.bottom + lift), 180, 180);
                    Path eye = new Path();
                    eye.addOval(box, Path.Direction.CW);
                    lid.op(eye, Path.Op.DIFFERENCE);
                    canvas.drawPath(lid, paint);
                } else if (makeupType == 6) {
                    canvas.drawCircle(box.centerX(), box.centerY(), Math.min(box.width(), box.height()) / 2, paint);
                } else if (makeupType == 7) {
                    canvas.drawOval(new RectF(box.left, box.centerY() - box.height() / 8, box.right, box.centerY() + box.height() / 8), paint);
                } else {
                    canvas.drawOval(box, paint);
                }
            }
            showResult();
        }
    }

    /** A body makeup's decor, a round of its colour, laid where the user taps. */
    @Override
    public void onPictureTap(float x, float y) {
        if (makeupType < 1 || makeupType > 3) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(MAKEUP_COLORS[makeupType]);
        new Canvas(resultBitmap).drawCircle(x, y, Math.min(resultBitmap.getWidth(), resultBitmap.getHeight()) / 8f, paint);
        showResult();
    }

    /**
     * The boxes for the face makeup types: the eyes' own corners and lids (the landmark numbering of
     * this app's package, as big eyes reads them) for eyelash and eye shadow, and for the others the
     * builder whose landmarks fit it: the inner eye for contacts, the brow points for eyebrows and
     * the cheeks for blush. Null for the body types and without a face.
     */
    private RectF[] makeupBoxes() {
        if (makeupType < 4 || !activity.hasFace || activity.facePoints == null) {
            return null;
        }
        ArrayList<LandmarkPoint> points = activity.facePoints;
        String model = getActivity().getPackageName();
        if (makeupType == 8) {
            RectBox[] boxes = EyeRectBuilder.buildEyeRects(points, model);
            return new RectF[]{boxes[0].rect, boxes[1].rect};
        }
        if (makeupType == 4 || makeupType == 5) {
            return new RectF[]{new RectF(points.get(36).x, points.get(40).y, points.get(44).x, points.get(48).y),
                    new RectF(points.get(85).x, points.get(89).y, points.get(93).x, points.get(97).y)};
        }
        LandmarkArea[] areas;
        if (makeupType == 6) {
            areas = BrowAreaBuilder.buildBrowAreas(activity, points, model);
        } else {
            areas = FaceRegionLayout.getEyeRegions(activity, points, model);
        }
        return new RectF[]{areas[0].rect, areas[1].rect};
    }
}
