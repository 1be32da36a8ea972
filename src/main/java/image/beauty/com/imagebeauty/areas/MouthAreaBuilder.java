/*
 * Builds an outer and an inner mouth area from a landmark list, each an anchor point paired with a
 * box padded by dp margins converted to pixels. The model string picks the landmark indices and
 * the screen's height-to-width ratio picks the margin size. The tall-screen branches return at
 * once, while the others fall through to a shared return at the end.
 */
package image.beauty.com.imagebeauty.areas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;

public final class MouthAreaBuilder {
    /**
     * Returns an outer and an inner area, and both boxes get the same margins: ConvertUtils.dp2px(25.0f) sideways
     * and ConvertUtils.dp2px(30.0f) vertically on tall screens, ConvertUtils.dp2px(15.0f) and ConvertUtils.dp2px(20.0f) otherwise. The list
     * needs at least 85 points for "com.camera.x" and 98 otherwise.
     */
    public static LandmarkArea[] buildMouthAreas(Context context, ArrayList<LandmarkPoint> points, String model) {
        // These locals are set on every path before use; the tall-screen branches build and return
        // their own array, so only the shorter-screen paths reach the final one.
        RectF outerRect;
        RectF innerRect;

        LandmarkPoint pointOuter;
        LandmarkPoint pointInner;

        LandmarkArea landmarkAreaOuter;
        LandmarkArea landmarkAreaInner;

        LandmarkArea[] landmarkAreas;
        if (TextUtils.equals(model, "com.camera.x")) {
            float width = context.getResources().getDisplayMetrics().widthPixels;
            // heightPixels / width divides in float because width is a float; 1080 x 2400 gives
            // about 2.22 and takes the wider margins, 1080 x 1920 gives about 1.78, and exactly
            // 1.9 takes the smaller ones.
            float ratio = context.getResources().getDisplayMetrics().heightPixels / width;
            // Screens taller than 1.9:1 get a larger padding around the areas
            if (ratio > 1.9) {
                // The outer box runs from point 56's x to point 64's x and from point 60's y to
                // point 68's y; the inner box does the same with points 72, 80, 76 and 84. For
                // example 60.y=500 and 68.y=560 on a 3.0 density screen give a height of 60 plus 2
                // times 90, so 240 pixels.
                outerRect = new RectF(points.get(56).x - ConvertUtils.dp2px(25.0f), points.get(60).y - ConvertUtils.dp2px(30.0f), points.get(64).x + ConvertUtils.dp2px(25.0f), points.get(68).y + ConvertUtils.dp2px(30.0f));
                innerRect = new RectF(points.get(72).x - ConvertUtils.dp2px(25.0f), points.get(76).y - ConvertUtils.dp2px(30.0f), points.get(80).x + ConvertUtils.dp2px(25.0f), points.get(84).y + ConvertUtils.dp2px(30.0f));
                pointOuter = new LandmarkPoint(points.get(60).x, points.get(60).y);
                // The inner anchor takes its x from point 76 but its y from point 60, so both
                // anchors share one height.
                pointInner = new LandmarkPoint(points.get(76).x, points.get(60).y);
                landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
                landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
                return new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
            }
            // Each box runs from one point's x on the left to another's on the right, and from one
            // point's y at the top to another's at the bottom. For example, 56.x=200 and 64.x=300
            // give a width of 100 plus twice ConvertUtils.dp2px(15.0f).
            outerRect = new RectF(points.get(56).x - ConvertUtils.dp2px(15.0f), points.get(60).y - ConvertUtils.dp2px(20.0f), points.get(64).x + ConvertUtils.dp2px(15.0f), points.get(68).y + ConvertUtils.dp2px(20.0f));
            innerRect = new RectF(points.get(72).x - ConvertUtils.dp2px(15.0f), points.get(76).y - ConvertUtils.dp2px(20.0f), points.get(80).x + ConvertUtils.dp2px(15.0f), points.get(84).y + ConvertUtils.dp2px(20.0f));
            pointOuter = new LandmarkPoint(points.get(60).x, points.get(60).y);
            pointInner = new LandmarkPoint(points.get(76).x, points.get(60).y);
            landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
            landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
        } else {
            // Other models, null included, use points 36, 44, 40 and 48 for the outer box, 85, 93,
            // 89 and 97 for the inner one, and anchors at point 40 and at point 89's x with point
            // 40's y.
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float ratio = context.getResources().getDisplayMetrics().heightPixels / width;
            if (ratio > 1.9) {
                outerRect = new RectF(points.get(36).x - ConvertUtils.dp2px(25.0f), points.get(40).y - ConvertUtils.dp2px(30.0f), points.get(44).x + ConvertUtils.dp2px(25.0f), points.get(48).y + ConvertUtils.dp2px(30.0f));
                innerRect = new RectF(points.get(85).x - ConvertUtils.dp2px(25.0f), points.get(89).y - ConvertUtils.dp2px(30.0f), points.get(93).x + ConvertUtils.dp2px(25.0f), ConvertUtils.dp2px(30.0f) + points.get(97).y);
                pointOuter = new LandmarkPoint(points.get(40).x, points.get(40).y);
                pointInner = new LandmarkPoint(points.get(89).x, points.get(40).y);
                landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
                landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
                return new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
            }
            outerRect = new RectF(points.get(36).x - ConvertUtils.dp2px(15.0f), points.get(40).y - ConvertUtils.dp2px(20.0f), points.get(44).x + ConvertUtils.dp2px(15.0f), points.get(48).y + ConvertUtils.dp2px(20.0f));
            innerRect = new RectF(points.get(85).x - ConvertUtils.dp2px(15.0f), points.get(89).y - ConvertUtils.dp2px(20.0f), points.get(93).x + ConvertUtils.dp2px(15.0f), points.get(97).y + ConvertUtils.dp2px(20.0f));
            pointOuter = new LandmarkPoint(points.get(40).x, points.get(40).y);
            pointInner = new LandmarkPoint(points.get(89).x, points.get(40).y);
            landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
            landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
        }

        // Reached only from the two shorter-screen branches; element 0 is the outer area and
        // element 1 the inner one.
        landmarkAreas = new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
        return landmarkAreas;
    }
}
