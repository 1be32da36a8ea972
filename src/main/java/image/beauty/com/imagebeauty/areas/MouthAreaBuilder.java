package image.beauty.com.imagebeauty.areas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.c;

import java.util.ArrayList;

public final class MouthAreaBuilder {
    /**
     * Returns an outer and an inner area, and both boxes get the same margins: c.a(25.0f) sideways
     * and c.a(30.0f) vertically on tall screens, c.a(15.0f) and c.a(20.0f) otherwise. The list
     * needs at least 85 points for "com.camera.x" and 98 otherwise.
     */
    public static LandmarkArea[] buildMouthAreas(Context context, ArrayList<LandmarkPoint> points, String model) {
        RectF outerRect;
        RectF innerRect;

        LandmarkPoint pointOuter;
        LandmarkPoint pointInner;

        LandmarkArea landmarkAreaOuter;
        LandmarkArea landmarkAreaInner;

        LandmarkArea[] landmarkAreas;
        if (TextUtils.equals(model, "com.camera.x")) {
            float width1 = (float) context.getResources().getDisplayMetrics().widthPixels * 1.0f;
            // The ratio is height over width. The tall case returns straight from its branch,
            // while the other case falls through to the shared return at the end.
            float height1 = (1.0f * ((float) context.getResources().getDisplayMetrics().heightPixels)) / width1;
            // Screens taller than 1.9:1 get a larger padding around the areas
            if (((double) height1) > 1.9d) {
                outerRect = new RectF((float) (((double) points.get(56).x) - c.a(25.0f)), (float) (((double) points.get(60).y) - c.a(30.0f)), (float) (((double) points.get(64).x) + c.a(25.0f)), (float) (((double) points.get(68).y) + c.a(30.0f)));
                innerRect = new RectF((float) (((double) points.get(72).x) - c.a(25.0f)), (float) (((double) points.get(76).y) - c.a(30.0f)), (float) points.get(80).x + c.a(25.0f), (float) (((double) points.get(84).y) + c.a(30.0f)));
                pointOuter = new LandmarkPoint(points.get(60).x, points.get(60).y);
                // The inner anchor takes its x from point 76 but its y from point 60, so it shares
                // the outer anchor's row.
                pointInner = new LandmarkPoint(points.get(76).x, points.get(60).y);
                landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
                landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
                return new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
            }
            // Each box runs from one point's x on the left to another's on the right, and from one
            // point's y at the top to another's at the bottom. For example, 56.x=200 and 64.x=300
            // give a width of 100 plus twice c.a(15.0f).
            outerRect = new RectF((float) (((double) points.get(56).x) - c.a(15.0f)), (float) (((double) points.get(60).y) - c.a(20.0f)), (float) (((double) points.get(64).x) + c.a(15.0f)), (float) (((double) points.get(68).y) + c.a(20.0f)));
            innerRect = new RectF((float) (((double) points.get(72).x) - c.a(15.0f)), (float) (((double) points.get(76).y) - c.a(20.0f)), (float) (((double) points.get(80).x) + c.a(15.0f)), (float) (((double) points.get(84).y) + c.a(20.0f)));
            pointOuter = new LandmarkPoint(points.get(60).x, points.get(60).y);
            pointInner = new LandmarkPoint(points.get(76).x, points.get(60).y);
            landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
            landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
        } else {
            float width2 = (float) context.getResources().getDisplayMetrics().widthPixels * 1.0f;
            float height2 = (1.0f * ((float) context.getResources().getDisplayMetrics().heightPixels)) / width2;
            if (((double) height2) > 1.9d) {
                outerRect = new RectF((float) (((double) points.get(36).x) - c.a(25.0f)), (float) (((double) points.get(40).y) - c.a(30.0f)), (float) (((double) points.get(44).x) + c.a(25.0f)), (float) (((double) points.get(48).y) + c.a(30.0f)));
                innerRect = new RectF((float) (((double) points.get(85).x) - c.a(25.0f)), (float) (((double) points.get(89).y) - c.a(30.0f)), (float) points.get(93).x + c.a(25.0f), (float) (c.a(30.0f) + ((double) points.get(97).y)));
                pointOuter = new LandmarkPoint(points.get(40).x, points.get(40).y);
                // Same pattern as the other model: x from point 89, y from point 40.
                pointInner = new LandmarkPoint(points.get(89).x, points.get(40).y);
                landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
                landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
                return new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
            }
            outerRect = new RectF((float) (((double) points.get(36).x) - c.a(15.0f)), (float) (((double) points.get(40).y) - c.a(20.0f)), (float) (((double) points.get(44).x) + c.a(15.0f)), (float) (((double) points.get(48).y) + c.a(20.0f)));
            innerRect = new RectF((float) (((double) points.get(85).x) - c.a(15.0f)), (float) (((double) points.get(89).y) - c.a(20.0f)), (float) (((double) points.get(93).x) + c.a(15.0f)), (float) (((double) points.get(97).y) + c.a(20.0f)));
            pointOuter = new LandmarkPoint(points.get(40).x, points.get(40).y);
            pointInner = new LandmarkPoint(points.get(89).x, points.get(40).y);
            landmarkAreaOuter = new LandmarkArea(pointOuter, outerRect);
            landmarkAreaInner = new LandmarkArea(pointInner, innerRect);
        }

        landmarkAreas = new LandmarkArea[]{landmarkAreaOuter, landmarkAreaInner};
        return landmarkAreas;
    }
}
