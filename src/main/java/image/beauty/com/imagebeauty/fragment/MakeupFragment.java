package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.areas.BrowAreaBuilder;
import image.beauty.com.imagebeauty.areas.EyeRectBuilder;
import image.beauty.com.imagebeauty.areas.FaceRegionLayout;
import image.beauty.com.imagebeauty.areas.LandmarkArea;
import image.beauty.com.imagebeauty.areas.LandmarkPoint;
import image.beauty.com.imagebeauty.areas.MouthAreaBuilder;
import image.beauty.com.imagebeauty.areas.RectBox;

import java.util.ArrayList;

/**
 * The makeup panel, shared by the body and face makeup items. A face makeup is laid into the two
 * boxes (left, right) that the area builder reading its landmarks gives.
 */
public final class MakeupFragment extends ToolPanelFragment {
    /** The colour of each makeup type, by makeupType; the body types (1 to 3) lay nothing on. */
    private static final int[] MAKEUP_COLORS = {0, 0, 0, 0, 0xC8201810, 0x5A7B3FA0, 0x6E2E7BD6, 0x964A2C1E, 0x50F0607A};
    /** 1 abs, 2 pecs, 3 arm, 4 eyelash, 5 eye shadow, 6 contacts, 7 eyebrow, 8 blush. */
    public int makeupType;
    /** The picture with the makeup on; the picture itself where none could be laid. */
    public Bitmap resultBitmap;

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
            panelText.setText(makeupType < 4 ? R.string.beauty_makeup : R.string.beauty_no_face);
        } else {
            panelText.setText(R.string.beauty_makeup);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(MAKEUP_COLORS[makeupType]);
            Canvas canvas = new Canvas(resultBitmap);
            for (RectF box : boxes) {
                if (makeupType == 4) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(box.height() / 10);
                    canvas.drawArc(box, 180, 180, false, paint);
                } else if (makeupType == 6) {
                    canvas.drawCircle(box.centerX(), box.centerY(), Math.min(box.width(), box.height()) / 2, paint);
                } else if (makeupType == 7) {
                    canvas.drawOval(new RectF(box.left, box.centerY() - box.height() / 8, box.right, box.centerY() + box.height() / 8), paint);
                } else {
                    canvas.drawOval(box, paint);
                }
            }
        }
        activity.mainImage.setImageBitmap(resultBitmap);
    }

    /**
     * The boxes for the face makeup types, each from the builder whose landmarks fit it: the whole
     * eyes for eyelash and eye shadow, the inner eye for contacts, the brow points for eyebrows and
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
        LandmarkArea[] areas;
        if (makeupType == 4) {
            areas = FaceRegionLayout.getEyebrowRegions(activity, points, model);
        } else if (makeupType == 5) {
            areas = MouthAreaBuilder.buildMouthAreas(activity, points, model);
        } else if (makeupType == 6) {
            areas = BrowAreaBuilder.buildBrowAreas(activity, points, model);
        } else {
            areas = FaceRegionLayout.getEyeRegions(activity, points, model);
        }
        return new RectF[]{areas[0].rect, areas[1].rect};
    }
}
