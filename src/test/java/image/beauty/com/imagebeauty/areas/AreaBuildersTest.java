package image.beauty.com.imagebeauty.areas;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;

import image.beauty.com.imagebeauty.fragment.BeautyEditorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The makeup boxes for BeautyEditorTest's face (this app's numbering), on an mdpi screen where 1 dp is 1 px. */
@RunWith(RobolectricTestRunner.class)
public class AreaBuildersTest {
    private static final String MODEL = "com.cameraeditor.adjustable";

    private static ArrayList<LandmarkPoint> points() {
        ArrayList<LandmarkPoint> points = new ArrayList<>();
        for (float[] point : BeautyEditorTest.face()) {
            points.add(new LandmarkPoint(point[0], point[1]));
        }
        return points;
    }

    private static void assertArea(LandmarkArea area, float x, float y, float left, float top, float right, float bottom) {
        assertEquals(x, area.point.x, 0);
        assertEquals(y, area.point.y, 0);
        assertEquals(new RectF(left, top, right, bottom), area.rect);
    }

    @Test
    public void eachBuilderGivesItsTwoBoxes() {
        Context context = RuntimeEnvironment.getApplication();
        // Inner eye (contacts): points 38..50 with 3 dp above and below; the right box moves by 89.x - 42.x.
        LandmarkArea[] inner = BrowAreaBuilder.buildBrowAreas(context, points(), MODEL);
        assertArea(inner[0], 100, 150, 90, 150, 110, 170);
        assertArea(inner[1], 200, 150, 180, 151, 200, 169);
        // Cheeks (blush): from below the eye (97) down to contour 10, right of 82 to contour 7, mirrored left of 80.
        RectBox[] cheeks = EyeRectBuilder.buildEyeRects(points(), MODEL);
        assertEquals(new RectF(50, 170, 130, 300), cheeks[0].rect);
        assertEquals(new RectF(170, 170, 250, 300), cheeks[1].rect);
        // Brows (eyebrow): 57..56 across with 5 dp, 59..54 with 30 dp; the right box moves by 106.x - 56.x.
        LandmarkArea[] brows = FaceRegionLayout.getEyeRegions(context, points(), MODEL);
        assertArea(brows[0], 100, 118, 70, 88, 130, 160);
        assertArea(brows[1], 200, 118, 170, 88, 230, 160);
        // Whole eyes (eyelash, eye shadow): each eye's corners with 15 dp across and 20 dp up and down.
        for (LandmarkArea[] eyes : new LandmarkArea[][]{FaceRegionLayout.getEyebrowRegions(context, points(), MODEL),
                MouthAreaBuilder.buildMouthAreas(context, points(), MODEL)}) {
            assertArea(eyes[0], 100, 150, 65, 130, 135, 190);
            assertArea(eyes[1], 200, 150, 165, 130, 235, 190);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void tallScreensGetWiderMargins() {
        LandmarkArea[] eyes = FaceRegionLayout.getEyebrowRegions(RuntimeEnvironment.getApplication(), points(), MODEL);
        assertArea(eyes[0], 100, 150, 55, 120, 145, 200);
        assertArea(eyes[1], 200, 150, 155, 120, 245, 200);
    }
}
