/*
 * Builds two eye rectangles from a landmark list. One spans directly between landmarks; the other
 * has the same width and height but is slid sideways so its right edge lands on a third landmark's
 * x. The model string only chooses which indices are read.
 */
package image.beauty.com.imagebeauty.areas;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;

public final class EyeRectBuilder {
    /**
     * Needs at least 131 points for "com.camera.x" and 98 for any other model, null included.
     */
    public static RectBox[] buildEyeRects(ArrayList<LandmarkPoint> points, String model) {
        RectF rectF1;
        RectF rectF2;
        RectBox rect1;
        RectBox rect2;

        if (TextUtils.equals(model, "com.camera.x")) {
            // The subtractions cancel to left = 128.x - (7.x - 130.x) and right = 128.x; for
            // example 130.x=200, 7.x=260, 128.x=120 give rectF2 from 200 to 260 and this box from
            // 60 to 120, both 60 wide.
            float left = points.get(130).x - (points.get(130).x - points.get(128).x) - (points.get(7).x - points.get(130).x);
            float top = points.get(84).y;
            float right = points.get(7).x - (points.get(130).x - points.get(128).x) - (points.get(7).x - points.get(130).x);
            float bottom = points.get(10).y;
            rectF1 = new RectF(left, top, right, bottom);

            float left1 = points.get(130).x;
            float top1 = points.get(84).y;
            float right1 = points.get(7).x;
            float bottom1 = points.get(10).y;
            rectF2 = new RectF(left1, top1, right1, bottom1);

            rect1 = new RectBox(rectF1);
            rect2 = new RectBox(rectF2);
        } else {
            float left = points.get(82).x - (points.get(82).x - points.get(80).x) - (points.get(7).x - points.get(82).x);
            float top = points.get(97).y;
            float right = points.get(7).x - (points.get(82).x - points.get(80).x) - (points.get(7).x - points.get(82).x);
            float bottom = points.get(10).y;
            rectF1 = new RectF(left, top, right, bottom);

            float left1 = points.get(82).x;
            float top1 = points.get(97).y;
            float right1 = points.get(7).x;
            float bottom1 = points.get(10).y;
            rectF2 = new RectF(left1, top1, right1, bottom1);

            rect1 = new RectBox(rectF1);
            rect2 = new RectBox(rectF2);
        }
        return new RectBox[]{rect1, rect2};
    }
}
