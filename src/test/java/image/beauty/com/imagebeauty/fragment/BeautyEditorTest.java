/*
 * Robolectric tests that open BeautyActivity the way the picker does for the Brow tile, on
 * synthetic 300 x 400 pictures, and check which pixels each tool changes, the ranges of its
 * sliders and what confirm and cancel keep. Pictures are saved as PNG in a temporary folder; a
 * face is given by writing the face() landmarks to a text file beside the picture, and the tests
 * with a face rely on those points. open launches the activity through the intent that
 * BeautyActivity.start sends, and the tests then drive the paused main looper with idle,
 * performClick and touch events mapped from picture pixels to view coordinates. The static intro
 * counter is reset before each test because it outlives a single test.
 */
package image.beauty.com.imagebeauty.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.base.common.utils.AppFlags;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.view.BeautyImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/** The beauty editor as the picker opens it for the Brow tile, on a 300 x 400 picture. */
@RunWith(RobolectricTestRunner.class)
public class BeautyEditorTest {
    /**
     * Each test calls picture or skinPicture once, since TemporaryFolder.newFile throws if
     * face.png already exists in the folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds the controller of the last opened activity, so a test can pause and resume that same
     * activity; each call to open replaces it.
     */
    private ActivityController<BeautyActivity> controller;

    /**
     * AppFlags.beautyAnimCount is a static field and keeps its value between tests in one run, so
     * the intro test could not count from 1 without this reset.
     */
    @Before
    public void resetIntro() {
        AppFlags.beautyAnimCount = 0;
    }

    /** A face of 109 landmarks (this app's numbering): eyes round (100,160) and (200,160), cheeks 22 at x 50 and 14 at x 250. */
    public static float[][] face() {
        // Points 0..84 start at the left eye centre (100,160) and 85..108 at the right one
        // (200,160), so any landmark not set below sits at an eye centre.
        float[][] points = new float[109][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{i < 85 ? 100 : 200, 160};
        }
        // Eight offsets round an outline 20 wide and 10 high each way; k = 0 gives point 36 =
        // (80,160) and point 85 = (180,160), k = 6 gives point 97 = (200,170), the bottom of the
        // right eye.
        float[][] eye = {{-20, 0}, {-10, -7}, {0, -10}, {10, -7}, {20, 0}, {10, 7}, {0, 10}, {-10, 7}};
        // The outline takes the even points 36..50 on the left and 85..99 on the right; the odd
        // points keep the eye centre.
        for (int k = 0; k < 8; k++) {
            points[36 + 2 * k] = new float[]{100 + eye[k][0], 160 + eye[k][1]};
            points[85 + 2 * k] = new float[]{200 + eye[k][0], 160 + eye[k][1]};
        }
        // The left brow: 57 and 56 are its ends at y 125, 54 and 59 its lower and upper middle;
        // the right brow sets only 106 and 108, so its other points stay at (200,160).
        points[54] = new float[]{100, 130};
        points[56] = new float[]{125, 125};
        points[57] = new float[]{75, 125};
        points[59] = new float[]{100, 118};
        points[106] = new float[]{225, 125};
        points[108] = new float[]{200, 118};
        // Contour points 14 and 22 lie 200 apart, which gives the slim face test its half face
        // width of 100; 7, 10, 80 and 82 bound the cheek boxes.
        points[7] = new float[]{250, 250};
        points[10] = new float[]{150, 300};
        points[14] = new float[]{250, 220};
        points[22] = new float[]{50, 220};
        points[80] = new float[]{130, 230};
        points[82] = new float[]{170, 230};
        return points;
    }

    private File picture(boolean withFace) throws Exception {
        // A gradient whose blue channel, (x * 7 + y * 3) % 256, changes with every pixel, so any
        // moved or recoloured pixel differs from the source; at (150,200) the colour is
        // (127,127,114).
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 300, y * 255 / 400, (x * 7 + y * 3) % 256));
            }
        }
        return save(bitmap, withFace);
    }

    /** Skin on the left half, a checkerboard 24 levels apart; blue on the right. */
    private File skinPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                // step is 0 where x + y is even and 24 where it is odd, so at (50,50) the skin is
                // (212,160,132) and at (51,50) it is (236,184,156), a red contrast of 24.
                int step = (x + y) % 2 * 24;
                // The right half is a blue no skin test should touch, so its pixels must come back
                // unchanged.
                bitmap.setPixel(x, y, x < 150 ? Color.rgb(212 + step, 160 + step, 132 + step) : Color.rgb(40, 80, 200));
            }
        }
        return save(bitmap, false);
    }

    private File save(Bitmap bitmap, boolean withFace) throws Exception {
        File file = folder.newFile("face.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pixels read back are the
            // ones set above.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (withFace) {
            writeLandmarks(file);
        }
        return file;
    }

    private static void writeLandmarks(File picture) throws Exception {
        // The landmarks go to the picture's path plus ".landmarks", one "x y" line per point in
        // face() order, 109 lines such as "100.0 160.0".
        try (PrintWriter writer = new PrintWriter(picture.getPath() + ".landmarks")) {
            for (float[] point : face()) {
                writer.println(point[0] + " " + point[1]);
            }
        }
    }


    /** Opens the editor the picker's way: the Brow tile's pref, then BeautyActivity.start from the picker's activity. */
    private BeautyActivity open(File picture) {
        // A bare activity plays the picker; setup takes it through create, start and resume so it
        // can start other activities.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the Brow tile's flag is stored before BeautyActivity
        // reads it; the first test checks that the activity clears it.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("beauty_eyebrow", true).commit();
        BeautyActivity.start(host, picture.getPath());
        // start only sends an intent, which the shadow records; building BeautyActivity from that
        // intent gives it the same extras the picker would pass.
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        // The main looper is paused under Robolectric: idleFor moves its clock forward and runs
        // every task due by then, such as delayed openings and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(BeautyActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs the tasks the click posted for the current time, so the tool is showing
        // when the caller continues.
        idle(0);
    }

    /** Opens a tool from the menu, after cancelling the brow makeup that the Brow tile opened. */
    private BeautyActivity openTool(File picture, int id) {
        BeautyActivity activity = open(picture);
        idle(1100);
        // The Brow tile's eyebrow makeup is open after the wait, so it is cancelled before another
        // tool is chosen.
        click(activity, R.id.beauty_cancel);
        click(activity, id);
        return activity;
    }

    /** A tap on the picture at (x, y) of its pixels. */
    private static void tap(BeautyActivity activity, float x, float y) {
        float[] point = {x, y};
        // mapPoints rewrites the array in place, turning picture pixels into view coordinates
        // through the matrix the view is drawn with.
        activity.mainImage.getImageMatrix().mapPoints(point);
        long time = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap rather than a drag.
        activity.mainImage.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        activity.mainImage.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    private static Bitmap shown(BeautyActivity activity) {
        // The tests compare the returned bitmap by identity to tell which bitmap the view is
        // showing.
        return ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
    }

    private static void press(View view, int action) {
        long time = SystemClock.uptimeMillis();
        // Only the action matters to the compare view here, so the touch is placed at (1,1) inside
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, 1, 0));
    }

    @Test
    public void browTileOpensTheEyebrowMakeupOnce() throws Exception {
        BeautyActivity activity = open(picture(true));
        idle(1100);
        // The default of true means a false here proves the activity cleared the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("beauty_eyebrow", true));
        assertEquals(11, activity.menuPager.getCurrentItem());
        assertEquals(7, activity.makeupFragment.makeupType);
        assertEquals("Eyebrow", ((TextView) activity.findViewById(R.id.beauty_tool_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.confirmBar.getVisibility());
        // The brows are laid into the eyebrow boxes (x 70..130, y 88..160 on the left), nowhere else.
        Bitmap result = activity.makeupFragment.resultBitmap;
        // (100,124) lies inside the left eyebrow box and (200,124) inside the right one; (150,124)
        // lies between them and must stay as it was.
        assertNotEquals(activity.sourceBitmap.getPixel(100, 124), result.getPixel(100, 124));
        assertNotEquals(activity.sourceBitmap.getPixel(200, 124), result.getPixel(200, 124));
        assertEquals(activity.sourceBitmap.getPixel(150, 124), result.getPixel(150, 124));
        click(activity, R.id.beauty_confirm);
        // Confirming moves the makeup result into sourceBitmap, so its pixels are now the
        // source's.
        assertEquals(result.getPixel(100, 124), activity.sourceBitmap.getPixel(100, 124));
        assertEquals(0, activity.menuPager.getCurrentItem());
        // Pausing, resuming and waiting again show that, with the flag cleared, the eyebrow makeup
        // does not open a second time.
        controller.pause().resume();
        idle(1100);
        assertEquals(0, activity.menuPager.getCurrentItem());
    }

    @Test
    public void bigEyesEnlargesAroundTheEyeCentresOnly() throws Exception {
        // The brow makeup opened first has found the face, so big eyes uses it at once.
        BeautyActivity activity = open(picture(true));
        idle(1100);
        click(activity, R.id.beauty_cancel);
        click(activity, R.id.ll_big_eyes);
        BigEyesFragment fragment = activity.bigEyesFragment;
        assertEquals(View.VISIBLE, fragment.sizeSeekBar.getVisibility());
        // The size slider starts at the middle of its range.
        assertEquals(fragment.sizeSeekBar.getMax() / 2, fragment.sizeSeekBar.getProgress());
        // 40 is the width of each eye outline, x 80..120 and 180..220.
        assertEquals(40, fragment.maxEyeWidth);
        // At full size the enlargement is largest, so the ring of changed pixels is easy to count.
        fragment.sizeSeekBar.setProgress(fragment.sizeSeekBar.getMax());
        Bitmap before = activity.sourceBitmap;
        Bitmap after = activity.bigEyesView.bitmap;
        int changedLeft = 0;
        int changedRight = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    // A changed pixel must lie within 40 px of an eye centre; anywhere else fails
                    // the test with its position.
                    boolean left = Math.hypot(x - fragment.leftEyeCenter.x, y - fragment.leftEyeCenter.y) < 40;
                    boolean right = Math.hypot(x - fragment.rightEyeCenter.x, y - fragment.rightEyeCenter.y) < 40;
                    assertTrue("changed at " + x + "," + y, left || right);
                    changedLeft += left ? 1 : 0;
                    changedRight += right ? 1 : 0;
                }
            }
        }
        // Both eyes must change, over 1000 pixels each, so one eye alone is not enough.
        assertTrue(changedLeft > 1000 && changedRight > 1000);
        click(activity, R.id.beauty_confirm);
        assertEquals(after.getPixel(110, 150), activity.sourceBitmap.getPixel(110, 150));
    }

    @Test
    public void withoutLandmarksBigEyesDetectsAndReportsNoFace() throws Exception {
        BeautyActivity activity = open(picture(false));
        idle(1100);
        assertEquals(activity.getString(R.string.beauty_no_face), activity.makeupFragment.panelText.getText().toString());
        click(activity, R.id.beauty_cancel);
        click(activity, R.id.ll_big_eyes);
        BigEyesFragment fragment = activity.bigEyesFragment;
        // get blocks until the background detection ends; idle(0) then delivers its result on the
        // main thread.
        fragment.detectTask.get();
        idle(0);
        assertFalse(activity.hasFace);
        assertNull(activity.facePoints);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.VISIBLE, fragment.noFaceText.getVisibility());
        assertEquals(View.GONE, fragment.sizeSeekBar.getVisibility());
        assertEquals(View.GONE, fragment.autoManualLayout.getVisibility());
        assertEquals(5, activity.menuPager.getCurrentItem());
    }

    @Test
    public void slimFaceRangeFollowsTheCheeks() throws Exception {
        // No face for the brow makeup; the landmarks are there by the time slim face detects.
        File picture = picture(false);
        BeautyActivity activity = open(picture);
        idle(1100);
        click(activity, R.id.beauty_cancel);
        // The landmarks are written only after the eyebrow makeup has looked for them, so slim
        // face is the first tool to find a face.
        writeLandmarks(picture);
        click(activity, R.id.ll_slim_face);
        SlimFaceFragment fragment = activity.slimFaceFragment;
        fragment.detectTask.get();
        idle(0);
        // (250 - 50) / 2 = 100 from the cheek to the middle; the slider goes to half that.
        assertEquals(100, fragment.halfFaceWidth);
        // Max 50 is half of halfFaceWidth 100, and the progress starts in the middle at 25.
        assertEquals(50, fragment.sizeSeekBar.getMax());
        assertEquals(25, fragment.sizeSeekBar.getProgress());
        assertEquals(View.VISIBLE, fragment.faceModeLayout.getVisibility());
        Bitmap slim = activity.slimFaceView.getResultBitmap();
        // (60,220) lies next to cheek point 22 at (50,220) and moves; (150,20) near the top of the
        // picture does not.
        assertNotEquals(activity.sourceBitmap.getPixel(60, 220), slim.getPixel(60, 220));
        assertEquals(activity.sourceBitmap.getPixel(150, 20), slim.getPixel(150, 20));
    }

    @Test
    public void teethWhiteningPaintsAHalfTransparentStroke() throws Exception {
        BeautyActivity activity = open(picture(false));
        click(activity, R.id.ll_teeth_white);
        // Teeth whitening hides the menu and the compare button until something is painted.
        assertEquals(3, activity.currentMode);
        assertEquals(View.VISIBLE, activity.colorView.getVisibility());
        assertEquals(View.GONE, activity.menuPager.getVisibility());
        assertEquals(View.GONE, activity.compareView.getVisibility());
        // fitMatrix gives the same picture-to-view mapping the colour view uses, so the stroke
        // runs along y 300 from x 100 to 200 in picture pixels.
        Matrix matrix = BeautyImageView.fitMatrix(300, 400, activity.colorView.getWidth(), activity.colorView.getHeight());
        float[] stroke = {100, 300, 200, 300};
        matrix.mapPoints(stroke);
        long time = SystemClock.uptimeMillis();
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, stroke[2], stroke[3], 0));
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));
        // After a stroke the compare button comes back.
        assertEquals(View.VISIBLE, activity.compareView.getVisibility());
        // (150,300) is in the middle of the stroke; (150,100) is far from it.
        int original = activity.sourceBitmap.getPixel(150, 300);
        int untouched = activity.sourceBitmap.getPixel(150, 100);
        click(activity, R.id.beauty_confirm);
        int painted = activity.sourceBitmap.getPixel(150, 300);
        // 0xF6F9FA laid over the picture at alpha 127 of 255: about halfway.
        assertEquals(Color.red(original) + (0xF6 - Color.red(original)) * 127 / 255f, Color.red(painted), 2);
        assertEquals(Color.blue(original) + (0xFA - Color.blue(original)) * 127 / 255f, Color.blue(painted), 2);
        assertEquals(untouched, activity.sourceBitmap.getPixel(150, 100));
        assertEquals(View.VISIBLE, activity.menuPager.getVisibility());
    }

    @Test
    public void editLeadsToTheImageEditorWithThePicture() throws Exception {
        BeautyActivity activity = open(picture(false));
        click(activity, R.id.goto_edit);
        // The editor finishes itself as it hands the picture on.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), started.getComponent().getClassName());
        // The extra must name a file that exists, so the picture has been written out before the
        // hand-over.
        assertTrue(new File(started.getStringExtra("file_path")).isFile());
    }

    @Test
    public void introPlaysOnTheFirstThreeOpeningsOnly() throws Exception {
        File picture = picture(false);
        for (int i = 1; i <= 4; i++) {
            BeautyActivity activity = open(picture);
            // 1500 ms lets the intro run to its end, where the menu item is back at translation 0.
            idle(1500);
            assertEquals(0, activity.findViewById(R.id.item_layout).getTranslationX(), 0);
            // The count rises with each opening up to 3 and then stays there.
            assertEquals(Math.min(i, 3), AppFlags.beautyAnimCount);
            // The preference turns true from the third opening on.
            assertEquals(i >= 3, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_beauty_anim_three_times", false));
        }
    }
    @Test
    public void retouchCoversEachTappedSpotAndCancelDropsThem() throws Exception {
        BeautyActivity activity = openTool(picture(false), R.id.ll_retouch);
        // Retouch is mode 8 and shows menu page 7.
        assertEquals(8, activity.currentMode);
        assertEquals(7, activity.menuPager.getCurrentItem());
        Bitmap before = activity.sourceBitmap;
        tap(activity, 150, 300);
        tap(activity, 60, 60);
        Bitmap result = activity.retouchFragment.resultBitmap;
        // The view shows the retouch result itself, not a copy.
        assertTrue(shown(activity) == result);
        assertNotEquals(before.getPixel(150, 300), result.getPixel(150, 300));
        assertNotEquals(before.getPixel(60, 60), result.getPixel(60, 60));
        // (150,150) was not tapped, so it keeps its source pixel.
        assertEquals(before.getPixel(150, 150), result.getPixel(150, 150));
        click(activity, R.id.beauty_confirm);
        assertEquals(result.getPixel(60, 60), activity.sourceBitmap.getPixel(60, 60));
        Bitmap kept = activity.sourceBitmap;
        // A second retouch session starts from the confirmed picture.
        click(activity, R.id.ll_retouch);
        tap(activity, 150, 150);
        click(activity, R.id.beauty_cancel);
        // Cancelling keeps the same source bitmap object and shows it again, dropping the spot
        // tapped in that session.
        assertTrue(activity.sourceBitmap == kept);
        assertTrue(shown(activity) == kept);
    }

    @Test
    public void smoothBlendsOnlySkinTowardsItsBlurAndCompareShowsTheOriginal() throws Exception {
        BeautyActivity activity = openTool(skinPicture(), R.id.ll_smoother);
        assertEquals(7, activity.currentMode);
        SkinSliderFragment fragment = (SkinSliderFragment) activity.smootherFragment;
        // No result exists until the slider moves.
        assertNull(fragment.resultBitmap);
        fragment.seekBar.setProgress(100);
        Bitmap before = activity.sourceBitmap;
        Bitmap smooth = fragment.resultBitmap;
        // The source's red contrast here is 24; after full smoothing it must fall below a quarter
        // of that, under 6.
        int contrastBefore = Math.abs(Color.red(before.getPixel(50, 50)) - Color.red(before.getPixel(51, 50)));
        int contrastAfter = Math.abs(Color.red(smooth.getPixel(50, 50)) - Color.red(smooth.getPixel(51, 50)));
        assertTrue(contrastAfter < contrastBefore / 4);
        // The blue half is not skin, so smoothing leaves it as it was.
        assertEquals(before.getPixel(250, 50), smooth.getPixel(250, 50));
        // Holding the compare button shows the source; releasing it shows the smoothed bitmap
        // again.
        press(activity.compareView, MotionEvent.ACTION_DOWN);
        assertTrue(shown(activity) == before);
        press(activity.compareView, MotionEvent.ACTION_UP);
        assertTrue(shown(activity) == smooth);
        fragment.seekBar.setProgress(0);
        // At zero strength the result is dropped rather than kept as a copy.
        assertNull(fragment.resultBitmap);
        fragment.seekBar.setProgress(50);
        Bitmap half = fragment.resultBitmap;
        click(activity, R.id.beauty_confirm);
        // Confirming adopts the result bitmap object itself as the new source.
        assertTrue(activity.sourceBitmap == half);
    }

    @Test
    public void brightenLiftsOnlySkin() throws Exception {
        BeautyActivity activity = openTool(skinPicture(), R.id.ll_bright_skin);
        // Brighten is mode 4; (50,50) is skin (212,160,132), so green should reach about 192 and
        // blue about 158.
        assertEquals(4, activity.currentMode);
        SkinSliderFragment fragment = (SkinSliderFragment) activity.brightSkinFragment;
        fragment.seekBar.setProgress(40);
        int skin = activity.sourceBitmap.getPixel(50, 50);
        int bright = fragment.resultBitmap.getPixel(50, 50);
        // 40% of the way to half as bright again (red goes to 255 at most).
        assertEquals(Color.green(skin) * 1.2f, Color.green(bright), 1);
        assertEquals(Color.blue(skin) * 1.2f, Color.blue(bright), 1);
        // The blue half is not skin, so brightening leaves it as it was.
        assertEquals(activity.sourceBitmap.getPixel(250, 50), fragment.resultBitmap.getPixel(250, 50));
        click(activity, R.id.beauty_confirm);
        assertEquals(bright, activity.sourceBitmap.getPixel(50, 50));
    }

    @Test
    public void filterShowsThePictureThroughTheChosenFilter() throws Exception {
        BeautyActivity activity = openTool(picture(false), R.id.ll_beauty_filter);
        assertEquals(9, activity.currentMode);
        FilterFragment fragment = (FilterFragment) activity.beautyFilterFragment;
        // The filter row holds five entries; entry 1 is Mono.
        assertEquals(5, fragment.filterRow.getChildCount());
        assertEquals("Mono", ((TextView) fragment.filterRow.getChildAt(1)).getText().toString());
        fragment.filterRow.getChildAt(1).performClick();
        int mono = fragment.resultBitmap.getPixel(200, 100);
        // A mono pixel has equal red, green and blue, within 1.
        assertEquals(Color.red(mono), Color.green(mono), 1);
        assertEquals(Color.red(mono), Color.blue(mono), 1);
        assertTrue(shown(activity) == fragment.resultBitmap);
        // Entry 0 clears the result and shows the source again.
        fragment.filterRow.getChildAt(0).performClick();
        assertNull(fragment.resultBitmap);
        assertTrue(shown(activity) == activity.sourceBitmap);
        fragment.filterRow.getChildAt(2).performClick();
        int sepia = fragment.resultBitmap.getPixel(200, 100);
        // The source at (200,100) is (170,63,164); under sepia red must come out above green and
        // green above blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        click(activity, R.id.beauty_confirm);
        assertEquals(sepia, activity.sourceBitmap.getPixel(200, 100));
    }

    @Test
    public void bodyMakeupLaysItsDecorWhereTapped() throws Exception {
        BeautyActivity activity = open(picture(false));
        idle(1100);
        int[] colors = new int[3];
        int[] items = {R.id.ll_abs, R.id.ll_pecs, R.id.ll_arm};
        for (int i = 0; i < items.length; i++) {
            // Each pass starts with cancel, which on the first pass closes the eyebrow makeup the
            // Brow tile opened.
            click(activity, R.id.beauty_cancel);
            click(activity, items[i]);
            // Abs, pecs and arm open makeup types 1, 2 and 3 in that order.
            assertEquals(i + 1, activity.makeupFragment.makeupType);
            assertEquals(activity.getString(R.string.beauty_tap_to_place), activity.makeupFragment.panelText.getText().toString());
            Bitmap before = activity.sourceBitmap;
            // Body makeup waits for a tap and lays its decor at (150,300); (150,100) must stay as
            // it was.
            tap(activity, 150, 300);
            Bitmap result = activity.makeupFragment.resultBitmap;
            assertNotEquals(before.getPixel(150, 300), result.getPixel(150, 300));
            assertEquals(before.getPixel(150, 100), result.getPixel(150, 100));
            colors[i] = result.getPixel(150, 300);
            click(activity, R.id.beauty_confirm);
            assertEquals(colors[i], activity.sourceBitmap.getPixel(150, 300));
        }
        // Each decor leaves a colour at the tap different from the one before it.
        assertTrue(colors[0] != colors[1] && colors[1] != colors[2]);
    }

    @Test
    public void eyelashLiesOnTheUpperLidsAndEyeShadowAboveTheEyes() throws Exception {
        // The eyes span x 80..120 and 180..220, y 150..170; the brows lie at y 118..130.
        BeautyActivity activity = openTool(picture(true), R.id.ll_eye_lash);
        Bitmap before = activity.sourceBitmap;
        Bitmap lash = activity.makeupFragment.resultBitmap;
        // (100,150) and (200,150) are the tops of the eyes, where the lashes lie.
        assertNotEquals(before.getPixel(100, 150), lash.getPixel(100, 150));
        assertNotEquals(before.getPixel(200, 150), lash.getPixel(200, 150));
        click(activity, R.id.beauty_cancel);
        click(activity, R.id.ll_eye_shadow);
        Bitmap shadow = activity.makeupFragment.resultBitmap;
        // Eye shadow colours y 143, just above each eye's top at 150.
        assertNotEquals(before.getPixel(100, 143), shadow.getPixel(100, 143));
        assertNotEquals(before.getPixel(200, 143), shadow.getPixel(200, 143));
        for (int y = 100; y < 200; y++) {
            for (int x = 60; x < 240; x++) {
                // Rows down to y 135 hold the brows, which neither lash nor shadow may touch.
                boolean brow = y <= 135;
                // An ellipse 18 wide and 8 high each way round the nearer eye centre; (100,160) is
                // inside and (118,160) gives exactly 1, outside.
                boolean eye = Math.pow((x - (x < 150 ? 100 : 200)) / 18.0, 2) + Math.pow((y - 160) / 8.0, 2) < 1;
                if (brow) {
                    assertEquals("lash at " + x + "," + y, before.getPixel(x, y), lash.getPixel(x, y));
                }
                if (brow || eye) {
                    assertEquals("shadow at " + x + "," + y, before.getPixel(x, y), shadow.getPixel(x, y));
                }
            }
        }
    }
}
