package image.beauty.com.imagebeauty.areas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.c;

import java.util.ArrayList;

public final class BrowAreaBuilder {

    /**
     * Returns two areas, each an anchor point plus a box. The second box is the first one shifted
     * sideways by the gap between two points. The list needs at least 77 points for "com.camera.x"
     * and 90 otherwise.
     */
    public static LandmarkArea[] buildBrowAreas(Context context, ArrayList<LandmarkPoint> points, String model) {
        LandmarkArea[] areas;
        if (TextUtils.equals(model, "com.camera.x")) {
            float heightPixels = (float) context.getResources().getDisplayMetrics().widthPixels * 1.0f;
            // The ratio is height over width. A 1080x2340 screen gives about 2.17 and takes the
            // padded branch, while 1080x1920 gives about 1.78.
            float heightPixels2 = (1.0f * ((float) context.getResources().getDisplayMetrics().heightPixels)) / heightPixels;
            // Screens taller than 1.9:1 get a larger padding around the areas
            if (((double) heightPixels2) > 1.9d) {
                RectF rectF1 = new RectF((float) (((double) points.get(59).x) - c.a(2.0f)), (float) (((double) points.get(61).y) - c.a(5.0f)), (float) (((double) points.get(67).x) + c.a(2.0f)), (float) (((double) points.get(69).y) + c.a(5.0f)));
                // This is rectF1 moved right by 76.x - 61.x. For example, 59.x=50, 67.x=90,
                // 61.x=70, 76.x=170 shifts the box by 100, before the c.a(2.0f) margins.
                RectF rectF2 = new RectF((float) ((((double) points.get(59).x) - c.a(2.0f)) + ((double) points.get(76).x) - ((double) points.get(61).x)), (float) (((double) points.get(61).y) - c.a(5.0f)), (float) (((double) points.get(67).x) + c.a(2.0f) + ((double) points.get(76).x) - ((double) points.get(61).x)), (float) (((double) points.get(69).y) + c.a(5.0f)));

                LandmarkPoint landmarkPoint1 = new LandmarkPoint(points.get(60).x, points.get(60).y);
                // The x comes from point 76 but the y from point 60, so both anchors sit on the
                // same row.
                LandmarkPoint landmarkPoint2 = new LandmarkPoint(points.get(76).x, points.get(60).y);

                areas = new LandmarkArea[]{new LandmarkArea(landmarkPoint1, rectF1), new LandmarkArea(landmarkPoint2, rectF2)};
            } else {
                // There is no horizontal margin here. The first box's vertical margin is c.a(3.0f)
                // but the second's is c.a(2.0f), so the two boxes differ in height.
                RectF rectF1 = new RectF((float) points.get(59).x, (float) (((double) points.get(61).y) - c.a(3.0f)), (float) points.get(67).x, (float) (((double) points.get(69).y) + c.a(3.0f)));
                RectF rectF2 = new RectF((float) ((((double) points.get(59).x) + ((double) points.get(76).x)) - ((double) points.get(61).x)), (float) (((double) points.get(61).y) - c.a(2.0f)), (float) (((double) points.get(67).x) + ((double) points.get(76).x) - ((double) points.get(61).x)), (float) (((double) points.get(69).y) + c.a(2.0f)));

                LandmarkPoint landmarkPoint1 = new LandmarkPoint(points.get(60).x, points.get(60).y);
                LandmarkPoint landmarkPoint2 = new LandmarkPoint(points.get(76).x, points.get(60).y);

                areas = new LandmarkArea[]{new LandmarkArea(landmarkPoint1, rectF1), new LandmarkArea(landmarkPoint2, rectF2)};
            }
        } else {
            float heightPixels3 = (float) context.getResources().getDisplayMetrics().widthPixels * 1.0f;
            float heightPixels4 = (1.0f * ((float) context.getResources().getDisplayMetrics().heightPixels)) / heightPixels3;

            // Uses the same 1.9 threshold as the branch above. Here the shift is 89.x - 42.x, and
            // both anchors take point 40's y.
            if (((double) heightPixels4) > 1.9d) {
                RectF rectF3 = new RectF((float) (((double) points.get(38).x) - c.a(2.0f)), (float) (((double) points.get(42).y) - c.a(5.0f)), (float) (((double) points.get(46).x) + c.a(2.0f)), (float) (((double) points.get(50).y) + c.a(5.0f)));
                RectF rectF4 = new RectF((float) ((((double) points.get(38).x) - c.a(2.0f)) + ((double) points.get(89).x) - ((double) points.get(42).x)), (float) (((double) points.get(42).y) - c.a(5.0f)), (float) (((double) points.get(46).x) + c.a(2.0f) + ((double) points.get(89).x) - ((double) points.get(42).x)), (float) (((double) points.get(50).y) + c.a(5.0f)));

                LandmarkPoint landmarkPoint3 = new LandmarkPoint(points.get(40).x, points.get(40).y);
                LandmarkPoint landmarkPoint4 = new LandmarkPoint(points.get(89).x, points.get(40).y);
                areas = new LandmarkArea[]{new LandmarkArea(landmarkPoint3, rectF3), new LandmarkArea(landmarkPoint4, rectF4)};
            } else {
                RectF rectF5 = new RectF((float) points.get(38).x, (float) (((double) points.get(42).y) - c.a(3.0f)), (float) points.get(46).x, (float) (((double) points.get(50).y) + c.a(3.0f)));
                RectF rectF6 = new RectF((float) ((((double) points.get(38).x) + ((double) points.get(89).x)) - ((double) points.get(42).x)), (float) (((double) points.get(42).y) - c.a(2.0f)), (float) (((double) points.get(46).x) + ((double) points.get(89).x) - ((double) points.get(42).x)), (float) (((double) points.get(50).y) + c.a(2.0f)));

                LandmarkPoint landmarkPoint6 = new LandmarkPoint(points.get(40).x, points.get(40).y);
                LandmarkPoint landmarkPoint7 = new LandmarkPoint(points.get(89).x, points.get(40).y);

                areas = new LandmarkArea[]{new LandmarkArea(landmarkPoint6, rectF5), new LandmarkArea(landmarkPoint7, rectF6)};
            }
        }
        return areas;
    }
}
