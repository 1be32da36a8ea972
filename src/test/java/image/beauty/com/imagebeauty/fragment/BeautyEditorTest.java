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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<BeautyActivity> controller;

    @Before
    public void resetIntro() {
        AppFlags.beautyAnimCount = 0;
    }

    /** A face of 109 landmarks (this app's numbering): eyes round (100,160) and (200,160), cheeks 22 at x 50 and 14 at x 250. */
    public static float[][] face() {
        float[][] points = new float[109][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{i < 85 ? 100 : 200, 160};
        }
        float[][] eye = {{-20, 0}, {-10, -7}, {0, -10}, {10, -7}, {20, 0}, {10, 7}, {0, 10}, {-10, 7}};
        for (int k = 0; k < 8; k++) {
            points[36 + 2 * k] = new float[]{100 + eye[k][0], 160 + eye[k][1]};
            points[85 + 2 * k] = new float[]{200 + eye[k][0], 160 + eye[k][1]};
        }
        points[54] = new float[]{100, 130};
        points[56] = new float[]{125, 125};
        points[57] = new float[]{75, 125};
        points[59] = new float[]{100, 118};
        points[106] = new float[]{225, 125};
        points[108] = new float[]{200, 118};
        points[7] = new float[]{250, 250};
        points[10] = new float[]{150, 300};
        points[14] = new float[]{250, 220};
        points[22] = new float[]{50, 220};
        points[80] = new float[]{130, 230};
        points[82] = new float[]{170, 230};
        return points;
    }

    private File picture(boolean withFace) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 300, y * 255 / 400, (x * 7 + y * 3) % 256));
            }
        }
        File file = folder.newFile("face.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (withFace) {
            writeLandmarks(file);
        }
        return file;
    }

    private static void writeLandmarks(File picture) throws Exception {
        try (PrintWriter writer = new PrintWriter(picture.getPath() + ".landmarks")) {
            for (float[] point : face()) {
                writer.println(point[0] + " " + point[1]);
            }
        }
    }


    /** Opens the editor the picker's way: the Brow tile's pref, then BeautyActivity.start from the picker's activity. */
    private BeautyActivity open(File picture) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("beauty_eyebrow", true).commit();
        BeautyActivity.start(host, picture.getPath());
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(BeautyActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void browTileOpensTheEyebrowMakeupOnce() throws Exception {
        BeautyActivity activity = open(picture(true));
        idle(1100);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("beauty_eyebrow", true));
        assertEquals(11, activity.menuPager.getCurrentItem());
        assertEquals(7, activity.makeupFragment.makeupType);
        assertEquals("Eyebrow", ((TextView) activity.findViewById(R.id.beauty_tool_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.confirmBar.getVisibility());
        // The brows are laid into the eyebrow boxes (x 70..130, y 88..160 on the left), nowhere else.
        Bitmap result = activity.makeupFragment.resultBitmap;
        assertNotEquals(activity.sourceBitmap.getPixel(100, 124), result.getPixel(100, 124));
        assertNotEquals(activity.sourceBitmap.getPixel(200, 124), result.getPixel(200, 124));
        assertEquals(activity.sourceBitmap.getPixel(150, 124), result.getPixel(150, 124));
        click(activity, R.id.beauty_confirm);
        assertEquals(result.getPixel(100, 124), activity.sourceBitmap.getPixel(100, 124));
        assertEquals(0, activity.menuPager.getCurrentItem());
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
        assertEquals(fragment.sizeSeekBar.getMax() / 2, fragment.sizeSeekBar.getProgress());
        assertEquals(40, fragment.maxEyeWidth);
        fragment.sizeSeekBar.setProgress(fragment.sizeSeekBar.getMax());
        Bitmap before = activity.sourceBitmap;
        Bitmap after = activity.bigEyesView.bitmap;
        int changedLeft = 0;
        int changedRight = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    boolean left = Math.hypot(x - fragment.leftEyeCenter.x, y - fragment.leftEyeCenter.y) < 40;
                    boolean right = Math.hypot(x - fragment.rightEyeCenter.x, y - fragment.rightEyeCenter.y) < 40;
                    assertTrue("changed at " + x + "," + y, left || right);
                    changedLeft += left ? 1 : 0;
                    changedRight += right ? 1 : 0;
                }
            }
        }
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
        writeLandmarks(picture);
        click(activity, R.id.ll_slim_face);
        SlimFaceFragment fragment = activity.slimFaceFragment;
        fragment.detectTask.get();
        idle(0);
        // (250 - 50) / 2 = 100 from the cheek to the middle; the slider goes to half that.
        assertEquals(100, fragment.halfFaceWidth);
        assertEquals(50, fragment.sizeSeekBar.getMax());
        assertEquals(25, fragment.sizeSeekBar.getProgress());
        assertEquals(View.VISIBLE, fragment.faceModeLayout.getVisibility());
        Bitmap slim = activity.slimFaceView.getResultBitmap();
        assertNotEquals(activity.sourceBitmap.getPixel(60, 220), slim.getPixel(60, 220));
        assertEquals(activity.sourceBitmap.getPixel(150, 20), slim.getPixel(150, 20));
    }

    @Test
    public void teethWhiteningPaintsAHalfTransparentStroke() throws Exception {
        BeautyActivity activity = open(picture(false));
        click(activity, R.id.ll_teeth_white);
        assertEquals(3, activity.currentMode);
        assertEquals(View.VISIBLE, activity.colorView.getVisibility());
        assertEquals(View.GONE, activity.menuPager.getVisibility());
        assertEquals(View.GONE, activity.compareView.getVisibility());
        Matrix matrix = BeautyImageView.fitMatrix(300, 400, activity.colorView.getWidth(), activity.colorView.getHeight());
        float[] stroke = {100, 300, 200, 300};
        matrix.mapPoints(stroke);
        long time = SystemClock.uptimeMillis();
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, stroke[2], stroke[3], 0));
        activity.colorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));
        assertEquals(View.VISIBLE, activity.compareView.getVisibility());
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
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(started.getStringExtra("file_path")).isFile());
    }

    @Test
    public void introPlaysOnTheFirstThreeOpeningsOnly() throws Exception {
        File picture = picture(false);
        for (int i = 1; i <= 4; i++) {
            BeautyActivity activity = open(picture);
            idle(1500);
            assertEquals(0, activity.findViewById(R.id.item_layout).getTranslationX(), 0);
            assertEquals(Math.min(i, 3), AppFlags.beautyAnimCount);
            assertEquals(i >= 3, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_beauty_anim_three_times", false));
        }
    }
}
