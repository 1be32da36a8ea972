/*
 * Builds two brow areas from a face-landmark list, each pairing an anchor point with a box. The
 * model string picks which landmark indices are read, and the screen's height-to-width ratio picks
 * the margin sizes, all in one static call with no shared state. Horizontally, the second box is
 * the first box moved sideways by the x-distance between two landmarks, and the second anchor
 * reuses the first anchor's y.
 */
package image.beauty.com.imagebeauty.areas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;

public final class BrowAreaBuilder {

    /**
     * Every path returns a new two-element array. The list needs at least 77 points for
     * "com.camera.x" and 90 for any other model string, null included; with fewer, ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public static LandmarkArea[] buildBrowAreas(Context context, ArrayList<LandmarkPoint> points, String model) {
        LandmarkArea[] areas;
        if (TextUtils.equals(model, "com.camera.x")) {
            float width = context.getResources().getDisplayMetrics().widthPixels;
            // heightPixels is an int and width a float, so this divides in floating point: 1080 x
            // 2160 gives 2.0 and takes the padded branch, 1080 x 1920 gives about 1.78, and
            // exactly 1.9 falls to the unpadded branch.
            float ratio = context.getResources().getDisplayMetrics().heightPixels / width;
            // Screens taller than 1.9:1 get a larger padding around the areas
            if (ratio > 1.9) {
                // The box spans point 59's x to point 67's x and point 61's y to point 69's y;
                // dp2px turns the dp margins into pixels, so on a 3.0 density screen the sides
                // grow by 6 and the top and bottom by 15.
                RectF leftBox = new RectF(points.get(59).x - ConvertUtils.dp2px(2.0f), points.get(61).y - ConvertUtils.dp2px(5.0f), points.get(67).x + ConvertUtils.dp2px(2.0f), points.get(69).y + ConvertUtils.dp2px(5.0f));
                // This is leftBox moved right by 76.x - 61.x. For example, 59.x=50, 67.x=90,
                // 61.x=70, 76.x=170 shifts the box by 100, before the ConvertUtils.dp2px(2.0f) margins.
                RectF rightBox = new RectF((float) ((double) points.get(59).x - ConvertUtils.dp2px(2.0f) + points.get(76).x - points.get(61).x), points.get(61).y - ConvertUtils.dp2px(5.0f), (float) ((double) points.get(67).x + ConvertUtils.dp2px(2.0f) + points.get(76).x - points.get(61).x), points.get(69).y + ConvertUtils.dp2px(5.0f));

                // Both anchors sit at point 60's height; the second takes its x from point 76, the
                // same point whose offset from point 61 shifts the second box.
                LandmarkPoint leftAnchor = new LandmarkPoint(points.get(60).x, points.get(60).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(points.get(76).x, points.get(60).y);

                areas = new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBox), new LandmarkArea(rightAnchor, rightBox)};
            } else {
                // There is no horizontal margin here. The first box's vertical margin is ConvertUtils.dp2px(3.0f)
                // but the second's is ConvertUtils.dp2px(2.0f), so the two boxes differ in height.
                RectF leftBox = new RectF(points.get(59).x, points.get(61).y - ConvertUtils.dp2px(3.0f), points.get(67).x, points.get(69).y + ConvertUtils.dp2px(3.0f));
                RectF rightBox = new RectF((float) ((double) points.get(59).x + points.get(76).x - points.get(61).x), points.get(61).y - ConvertUtils.dp2px(2.0f), (float) ((double) points.get(67).x + points.get(76).x - points.get(61).x), points.get(69).y + ConvertUtils.dp2px(2.0f));

                LandmarkPoint leftAnchor = new LandmarkPoint(points.get(60).x, points.get(60).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(points.get(76).x, points.get(60).y);

                areas = new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBox), new LandmarkArea(rightAnchor, rightBox)};
            }
        } else {
            // Any other model uses a different numbering: boxes from points 38, 46, 42 and 50,
            // shifted by 89.x minus 42.x, with anchors at point 40 and at point 89's x.
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float ratio = context.getResources().getDisplayMetrics().heightPixels / width;

            if (ratio > 1.9) {
                RectF leftBox = new RectF(points.get(38).x - ConvertUtils.dp2px(2.0f), points.get(42).y - ConvertUtils.dp2px(5.0f), points.get(46).x + ConvertUtils.dp2px(2.0f), points.get(50).y + ConvertUtils.dp2px(5.0f));
                RectF rightBox = new RectF((float) ((double) points.get(38).x - ConvertUtils.dp2px(2.0f) + points.get(89).x - points.get(42).x), points.get(42).y - ConvertUtils.dp2px(5.0f), (float) ((double) points.get(46).x + ConvertUtils.dp2px(2.0f) + points.get(89).x - points.get(42).x), points.get(50).y + ConvertUtils.dp2px(5.0f));

                LandmarkPoint leftAnchor = new LandmarkPoint(points.get(40).x, points.get(40).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(points.get(89).x, points.get(40).y);
                areas = new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBox), new LandmarkArea(rightAnchor, rightBox)};
            } else {
                RectF leftBox = new RectF(points.get(38).x, points.get(42).y - ConvertUtils.dp2px(3.0f), points.get(46).x, points.get(50).y + ConvertUtils.dp2px(3.0f));
                RectF rightBox = new RectF((float) ((double) points.get(38).x + points.get(89).x - points.get(42).x), points.get(42).y - ConvertUtils.dp2px(2.0f), (float) ((double) points.get(46).x + points.get(89).x - points.get(42).x), points.get(50).y + ConvertUtils.dp2px(2.0f));

                LandmarkPoint leftAnchor = new LandmarkPoint(points.get(40).x, points.get(40).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(points.get(89).x, points.get(40).y);

                areas = new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBox), new LandmarkArea(rightAnchor, rightBox)};
            }
        }
        // Each branch assigns areas, so the result is never null; element 0 holds the unshifted
        // box and element 1 the shifted one.
        return areas;
    }
}
