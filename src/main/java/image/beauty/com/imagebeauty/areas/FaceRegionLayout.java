/*
 * Builds rectangular regions around the two eyes and the two eyebrows from a list of face landmark
 * points, and pairs each region with an anchor point. Both static methods first pick a landmark
 * index set by comparing the device-model string with one fixed value. They then pick margin sizes
 * from the screen's height-to-width ratio and pad the landmark coordinates by those dp margins,
 * converted to pixels. Each call returns a new two-element array with the left region first, and
 * no state is kept between calls, so the methods can be called in any order.
 */
package image.beauty.com.imagebeauty.areas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;

/**
 * Static helpers only, with no fields, so every result depends solely on the arguments and the
 * current display metrics.
 */
public final class FaceRegionLayout {

    /**
     * Returns {left, right} eye areas. The list must hold enough points for the chosen index set:
     * 49 for the matching model (highest index 48) and 109 for any other (highest index 108).
     * Otherwise get throws IndexOutOfBoundsException. A null model falls into the second branch
     * because TextUtils.equals is null-safe.
     */
    public static LandmarkArea[] getEyeRegions(Context context, ArrayList<LandmarkPoint> landmarkPoints, String deviceModel) {
        if (TextUtils.equals(deviceModel, "com.camera.x")) {
            // The ratio uses the raw pixel size of the current display. In landscape, height is
            // below width, so the ratio is under 1 and the smaller margin is always used. Example:
            // 2340/1080 ≈ 2.17 selects 40 dp, while 1920/1080 ≈ 1.78 selects 30 dp.
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float height = context.getResources().getDisplayMetrics().heightPixels;
            // Tall screens (height / width > 1.9) get a larger vertical margin around the landmarks.
            if (height / width > 1.9) {
                // The left box spans x from landmark 36 minus 5 dp to landmark 45 plus 5 dp, and y
                // from landmark 38 minus 40 dp to landmark 43 plus 40 dp. RectF stores these as
                // left, top, right, bottom without reordering them.
                RectF leftEyeBox = new RectF(landmarkPoints.get(36).x - ConvertUtils.dp2px(5),
                        landmarkPoints.get(38).y - ConvertUtils.dp2px(40),
                        landmarkPoints.get(45).x + ConvertUtils.dp2px(5),
                        landmarkPoints.get(43).y + ConvertUtils.dp2px(40)
                );
                // The right box is the left box slid horizontally by landmark 46.x minus landmark
                // 45.x, so both boxes share the same width and vertical extent. Example at density
                // 3, where 5 dp is 15 px: with 36.x = 200, 45.x = 300 and 46.x = 420, the left box
                // spans x 185..315 and the right box spans 305..435.
                RectF rightEyeBox = new RectF(
                        landmarkPoints.get(36).x - ConvertUtils.dp2px(5) + landmarkPoints.get(46).x - landmarkPoints.get(45).x,
                        landmarkPoints.get(38).y - ConvertUtils.dp2px(40),

                        landmarkPoints.get(45).x + ConvertUtils.dp2px(5) + landmarkPoints.get(46).x - landmarkPoints.get(45).x,
                        landmarkPoints.get(43).y + ConvertUtils.dp2px(40)
                );
                // Both anchors take landmark 38's y, so the two anchors always sit on one
                // horizontal line. Only the right anchor's x comes from a different landmark, 48.
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(38).x, landmarkPoints.get(38).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(48).x, landmarkPoints.get(38).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftEyeBox), new LandmarkArea(rightAnchor, rightEyeBox)};
            } else {
                // Same construction as the tall-screen case, but with 30 dp above and below
                // instead of 40 dp. The 5 dp horizontal padding is unchanged.
                RectF leftEyeBox = new RectF(landmarkPoints.get(36).x - ConvertUtils.dp2px(5),
                        landmarkPoints.get(38).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(45).x + ConvertUtils.dp2px(5),
                        landmarkPoints.get(43).y + ConvertUtils.dp2px(30)
                );
                RectF rightEyeBox = new RectF(
                        landmarkPoints.get(36).x - ConvertUtils.dp2px(5) + landmarkPoints.get(46).x - landmarkPoints.get(45).x,
                        landmarkPoints.get(38).y - ConvertUtils.dp2px(30),

                        landmarkPoints.get(45).x + ConvertUtils.dp2px(5) + landmarkPoints.get(46).x - landmarkPoints.get(45).x,
                        landmarkPoints.get(43).y + ConvertUtils.dp2px(30)
                );
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(38).x, landmarkPoints.get(38).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(48).x, landmarkPoints.get(38).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftEyeBox), new LandmarkArea(rightAnchor, rightEyeBox)};
            }
        } else {
            // Second landmark index set, used for every model string other than the one matched
            // above, including null.
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float height = context.getResources().getDisplayMetrics().heightPixels;
            if (height / width > 1.9) {
                // Same layout as the first set with different indices: the left edge comes from
                // landmark 57, the top from 59, the right from 56 and the bottom from 54, padded 5
                // dp sideways and 40 dp vertically.
                RectF leftEyeBox = new RectF(landmarkPoints.get(57).x - ConvertUtils.dp2px(5),
                        landmarkPoints.get(59).y - ConvertUtils.dp2px(40),
                        landmarkPoints.get(56).x + ConvertUtils.dp2px(5),
                        landmarkPoints.get(54).y + ConvertUtils.dp2px(40)
                );
                // Here the horizontal shift is landmark 106.x minus landmark 56.x, again applied
                // equally to both x edges.
                RectF rightEyeBox = new RectF(
                        landmarkPoints.get(57).x - ConvertUtils.dp2px(5) + landmarkPoints.get(106).x - landmarkPoints.get(56).x,
                        landmarkPoints.get(59).y - ConvertUtils.dp2px(40),

                        landmarkPoints.get(56).x + ConvertUtils.dp2px(5) + landmarkPoints.get(106).x - landmarkPoints.get(56).x,
                        landmarkPoints.get(54).y + ConvertUtils.dp2px(40)
                );
                // The left anchor is landmark 59. The right anchor takes landmark 108's x with
                // landmark 59's y.
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(59).x, landmarkPoints.get(59).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(108).x, landmarkPoints.get(59).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftEyeBox), new LandmarkArea(rightAnchor, rightEyeBox)};
            } else {
                // Short-screen variant of the second index set, with 30 dp vertical padding.
                RectF leftEyeBox = new RectF(landmarkPoints.get(57).x - ConvertUtils.dp2px(5),
                        landmarkPoints.get(59).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(56).x + ConvertUtils.dp2px(5),
                        landmarkPoints.get(54).y + ConvertUtils.dp2px(30)
                );
                RectF rightEyeBox = new RectF(
                        landmarkPoints.get(57).x - ConvertUtils.dp2px(5) + landmarkPoints.get(106).x - landmarkPoints.get(56).x,
                        landmarkPoints.get(59).y - ConvertUtils.dp2px(30),

                        landmarkPoints.get(56).x + ConvertUtils.dp2px(5) + landmarkPoints.get(106).x - landmarkPoints.get(56).x,
                        landmarkPoints.get(54).y + ConvertUtils.dp2px(30)
                );
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(59).x, landmarkPoints.get(59).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(108).x, landmarkPoints.get(59).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftEyeBox), new LandmarkArea(rightAnchor, rightEyeBox)};
            }
        }
    }

    /**
     * Returns {left, right} eyebrow areas. Unlike getEyeRegions, the right box is built from its
     * own four landmarks instead of by shifting the left one. Both the horizontal and the vertical
     * padding grow on tall screens. The list needs at least 85 points for the matching model and
     * 98 for any other.
     */
    public static LandmarkArea[] getEyebrowRegions(Context context, ArrayList<LandmarkPoint> landmarkPoints, String deviceModel) {
        if (TextUtils.equals(deviceModel, "com.camera.x")) {
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float height = context.getResources().getDisplayMetrics().heightPixels;
            // Tall screens (height / width > 1.9) get larger margins around the landmarks.
            if (height / width > 1.9) {
                // The left brow box spans x from landmark 56 to 64 and y from 60 to 68, padded 25
                // dp sideways and 30 dp up and down. Example at density 3: 56.x = 100 and 64.x =
                // 250 give x 25..325.
                RectF leftBrowBox = new RectF(landmarkPoints.get(56).x - ConvertUtils.dp2px(25),
                        landmarkPoints.get(60).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(64).x + ConvertUtils.dp2px(25),
                        landmarkPoints.get(68).y + ConvertUtils.dp2px(30)
                );
                // The right brow box uses landmarks 72, 76, 80 and 84 for left, top, right and
                // bottom, with the same padding as the left box.
                RectF rightBrowBox = new RectF(
                        landmarkPoints.get(72).x - ConvertUtils.dp2px(25),
                        landmarkPoints.get(76).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(80).x + ConvertUtils.dp2px(25),
                        landmarkPoints.get(84).y + ConvertUtils.dp2px(30)
                );

                // The right anchor takes landmark 76's x with landmark 60's y, so both anchors
                // share one y.
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(60).x, landmarkPoints.get(60).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(76).x, landmarkPoints.get(60).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBrowBox), new LandmarkArea(rightAnchor, rightBrowBox)};
            } else {
                // Short-screen variant of the matching model's brow boxes.
                RectF leftBrowBox = new RectF(landmarkPoints.get(56).x - ConvertUtils.dp2px(15),
                        landmarkPoints.get(60).y - ConvertUtils.dp2px(20),
                        landmarkPoints.get(64).x + ConvertUtils.dp2px(15),
                        landmarkPoints.get(68).y + ConvertUtils.dp2px(20)
                );
                RectF rightBrowBox = new RectF(
                        landmarkPoints.get(72).x - ConvertUtils.dp2px(15),
                        landmarkPoints.get(76).y - ConvertUtils.dp2px(20),
                        landmarkPoints.get(80).x + ConvertUtils.dp2px(15),
                        landmarkPoints.get(84).y + ConvertUtils.dp2px(20)
                );

                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(60).x, landmarkPoints.get(60).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(76).x, landmarkPoints.get(60).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBrowBox), new LandmarkArea(rightAnchor, rightBrowBox)};
            }
        } else {
            float width = context.getResources().getDisplayMetrics().widthPixels;
            float height = context.getResources().getDisplayMetrics().heightPixels;
            // Tall screens pad by ConvertUtils.dp2px(25) horizontally and ConvertUtils.dp2px(30) vertically; other screens use
            // ConvertUtils.dp2px(15) and ConvertUtils.dp2px(20). The 1.9 cut-off and the orientation rule are the same as in
            // getEyeRegions.
            if (height / width > 1.9) {
                // For other models, the left brow uses landmarks 36, 40, 44 and 48, and the right
                // brow uses 85, 89, 93 and 97.
                RectF leftBrowBox = new RectF(landmarkPoints.get(36).x - ConvertUtils.dp2px(25),
                        landmarkPoints.get(40).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(44).x + ConvertUtils.dp2px(25),
                        landmarkPoints.get(48).y + ConvertUtils.dp2px(30)
                );
                RectF rightBrowBox = new RectF(
                        landmarkPoints.get(85).x - ConvertUtils.dp2px(25),
                        landmarkPoints.get(89).y - ConvertUtils.dp2px(30),
                        landmarkPoints.get(93).x + ConvertUtils.dp2px(25),
                        landmarkPoints.get(97).y + ConvertUtils.dp2px(30)
                );

                // The left anchor is landmark 40. The right anchor takes landmark 89's x with
                // landmark 40's y.
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(40).x, landmarkPoints.get(40).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(89).x, landmarkPoints.get(40).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBrowBox), new LandmarkArea(rightAnchor, rightBrowBox)};
            } else {
                // Same landmarks as the tall-screen case above, with the smaller 15 dp and 20 dp
                // padding.
                RectF leftBrowBox = new RectF(landmarkPoints.get(36).x - ConvertUtils.dp2px(15),
                        landmarkPoints.get(40).y - ConvertUtils.dp2px(20),
                        landmarkPoints.get(44).x + ConvertUtils.dp2px(15),
                        landmarkPoints.get(48).y + ConvertUtils.dp2px(20)
                );
                RectF rightBrowBox = new RectF(
                        landmarkPoints.get(85).x - ConvertUtils.dp2px(15),
                        landmarkPoints.get(89).y - ConvertUtils.dp2px(20),
                        landmarkPoints.get(93).x + ConvertUtils.dp2px(15),
                        landmarkPoints.get(97).y + ConvertUtils.dp2px(20)
                );

                // The anchors do not depend on the screen ratio; they match the tall-screen branch
                // exactly.
                LandmarkPoint leftAnchor = new LandmarkPoint(landmarkPoints.get(40).x, landmarkPoints.get(40).y);
                LandmarkPoint rightAnchor = new LandmarkPoint(landmarkPoints.get(89).x, landmarkPoints.get(40).y);
                return new LandmarkArea[]{new LandmarkArea(leftAnchor, leftBrowBox), new LandmarkArea(rightAnchor, rightBrowBox)};
            }

        }


    }


}
