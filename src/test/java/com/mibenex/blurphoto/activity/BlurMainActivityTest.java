/*
 * Drives BlurMainActivity with synthetic touches, clicks, dialogs and popups, and judges every
 * outcome by reading pixels. setUp writes a PNG of 32 px black and white stripes. open() launches
 * the editor through its start() with that path, keeps its PaintBlurView, and calls settle(),
 * which pumps the main looper until the view is no longer busy and no loading dialog shows.
 * Positions are given as fractions of the view's clipRect, so swipe() and area() hit the same part
 * of the picture at any zoom. spread() turns a sampled area into one contrast number: 255 where
 * the stripes are intact, small where they have been blurred.
 */
package com.mibenex.blurphoto.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.view.PaintBlurView;
import com.progress.loading.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The blur editor started as the picker starts it, on a picture of sharp black and white stripes wider than
 * 2048 px, so the editor works on a half-size copy while saving renders from the full size.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurMainActivityTest {
    /** A 64 x 16 one-channel (greyscale) JPEG, dark on the left and light on the right. */
    private static final String GREY_JPEG = "/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAA0JCgsKCA0LCgsODg0PEyAVExISEyccHhcgLikxMC4pLSwzOko+MzZGNywtQFdBRkxOUlNSMj5aYVpQ"
            + "YEpRUk//wAALCAAQAEABAREA/8QAFgABAQEAAAAAAAAAAAAAAAAABQcI/8QAFhABAQEAAAAAAAAAAAAAAAAAAARB/9oACAEBAAA/AJzPhSYpPhSfCk+F"
            + "J8JzFZ8ZznwpMUnwpPhSfCk+E5is+P/Z";
    /**
     * Plain activity used only to call start() and catch the intent it fires; open() fills
     * activity and view.
     */
    private Activity host;
    private String picture;
    private BlurMainActivity activity;
    private PaintBlurView view;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap stripes = Bitmap.createBitmap(2400, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stripes);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // Steps of 64 with 32 px white rects give alternating 32 px stripes. Any sampled area is
        // wider than one period, so it holds pure black and pure white.
        for (int x = 0; x < 2400; x += 64) {
            canvas.drawRect(x, 0, x + 32, 800, white);
        }
        File file = new File(host.getCacheDir(), "stripes.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the stripes stay exactly 0 and 255 in each channel.
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getAbsolutePath();
    }

    private void open() throws InterruptedException {
        BlurMainActivity.start(host, picture);
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(BlurMainActivity.class, intent).setup().get();
        view = (PaintBlurView) activity.findViewById(R.id.iv_content);
        // Settling here lets the first background blur finish before a test draws or swipes.
        settle();
    }

    /** Runs the main looper until the background blur and any save are done. */
    private void settle() throws InterruptedException {
        // 20 s real-time cap. The do-while makes at least one pass, and idling both before and
        // after the sleep runs any work posted during it before the busy check.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        } while ((view.busy || loadingShows()) && System.currentTimeMillis() < end);
    }

    private static boolean loadingShows() {
        // Goes through every dialog the shadow has recorded, and counts only a LoadingDialog that
        // is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Drags a finger across the picture at height v from u0 to u1 (shares of the picture's size). */
    private void swipe(float u0, float u1, float v) {
        long time = SystemClock.uptimeMillis();
        float y = view.clipRect.top + v * view.clipRect.height();
        // Eleven events: i = 0 is DOWN, 10 is UP, and 1 to 9 are MOVEs, each 16 ms after the last.
        // With u0 = 0.1 and u1 = 0.5, i = 5 lands 0.3 of the picture's width past its left edge.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.clipRect.left + (u0 + (u1 - u0) * i / 10) * view.clipRect.width();
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, action, x, y, 0));
        }
        // Runs whatever the stroke posted, such as a redraw, before the caller takes a screenshot.
        shadowOf(getMainLooper()).idle();
    }

    private PopupWindow latestPopup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private Bitmap screen() {
        // Renders the view as shown, with zoom and overlays, at the view's size rather than the
        // picture's.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The green values in the area between (u0, v0) and (u1, v1) of the picture as it lies on the bitmap. */
    private int[] area(Bitmap bitmap, boolean onScreen, float u0, float v0, float u1, float v1) {
        // On screen the picture sits inside clipRect; a saved file is measured against the whole
        // bitmap.
        float left = onScreen ? view.clipRect.left : 0;
        float top = onScreen ? view.clipRect.top : 0;
        float width = onScreen ? view.clipRect.width() : bitmap.getWidth();
        float height = onScreen ? view.clipRect.height() : bitmap.getHeight();
        // Example: on a 600 x 200 file with u 0.2 to 0.4 and v 0.4 to 0.6, x0 = 120, y0 = 80,
        // columns = 120 and rows = 40, which makes 4800 samples.
        int x0 = Math.round(left + u0 * width);
        int y0 = Math.round(top + v0 * height);
        int columns = Math.round((u1 - u0) * width);
        int rows = Math.round((v1 - v0) * height);
        int[] values = new int[columns * rows];
        for (int i = 0; i < values.length; i++) {
            // Row-major order: i % columns gives the column and i / columns the row. Green alone
            // is enough because the stripes are grey.
            values[i] = Color.green(bitmap.getPixel(x0 + i % columns, y0 + i / columns));
        }
        return values;
    }

    /** How far apart the lightest and darkest values lie: 255 on the sharp stripes, near 0 where blurred. */
    private static int spread(int[] values) {
        // The seeds are the opposite extremes, so the first value replaces both; an empty array
        // returns -255.
        int min = 255;
        int max = 0;
        for (int value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return max - min;
    }

    private int spread(Bitmap bitmap, float u0, float v0, float u1, float v1) {
        return spread(area(bitmap, true, u0, v0, u1, v1));
    }

    @Test
    public void blurStrokeSmoothsOnlyWhatItCoversAndTheEraserBringsItBack() throws Exception {
        open();
        Bitmap before = screen();
        swipe(0.1f, 0.5f, 0.5f);
        Bitmap blurred = screen();
        assertTrue(spread(blurred, 0.2f, 0.4f, 0.4f, 0.6f) < 20);
        // An area outside the stroke must match the pre-stroke screenshot pixel for pixel.
        assertArrayEquals(area(before, true, 0.7f, 0.1f, 0.95f, 0.9f), area(blurred, true, 0.7f, 0.1f, 0.95f, 0.9f));

        // The same swipe in eraser mode must restore the exact original pixels under the stroke.
        click(R.id.ll_eraser_bottom);
        swipe(0.1f, 0.5f, 0.5f);
        assertArrayEquals(area(before, true, 0.2f, 0.4f, 0.4f, 0.6f), area(screen(), true, 0.2f, 0.4f, 0.4f, 0.6f));
    }

    @Test
    public void slidersSetTheWidthAndTheStrengthOnceTheFingerLifts() throws Exception {
        open();
        SeekBar width = (SeekBar) activity.findViewById(R.id.sb_setPaintWidth);
        width.setProgress(20);
        // The width slider moves the eraser slider with it.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sb_eraser)).getProgress());

        SeekBar strength = (SeekBar) activity.findViewById(R.id.sb_set_blur);
        Bitmap strongBlur = view.blurBitmap;
        // Moving the strength slider alone keeps the same blur bitmap object; a new one is built
        // only when the finger lifts.
        strength.setProgress(3);
        assertSame(strongBlur, view.blurBitmap);
        // Calls the listener directly, as a finger lift would, and settle() then waits for the
        // blur to be rebuilt.
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        settle();
        assertNotSame(strongBlur, view.blurBitmap);

        swipe(0.1f, 0.5f, 0.5f);
        Bitmap screen = screen();
        // A radius of 4 leaves the stripes' cores, and a 20 px brush leaves the rows above it alone.
        assertTrue(spread(screen, 0.2f, 0.45f, 0.4f, 0.55f) > 100);
        // A spread of 255 means those rows are completely untouched.
        assertEquals(255, spread(screen, 0.2f, 0.7f, 0.4f, 0.75f));
    }

    @Test
    public void pathAndGridKeepTheirOwnUndoAndRedo() throws Exception {
        open();
        swipe(0.05f, 0.3f, 0.5f);
        click(R.id.ll_more_bottom);
        PopupWindow menu = latestPopup();
        // Choosing a mode must close the popup.
        menu.getContentView().findViewById(R.id.blur_mode_grid).performClick();
        assertFalse(menu.isShowing());
        swipe(0.6f, 0.8f, 0.5f);
        // Grid squares are as wide as the brush, so the square reaches below where a path would.
        assertTrue(spread(screen(), 0.65f, 0.8f, 0.75f, 0.9f) < 20);

        // Undo in grid mode removes only the grid stroke; the earlier path stroke stays blurred.
        click(R.id.ll_undo);
        Bitmap undone = screen();
        assertEquals(255, spread(undone, 0.65f, 0.8f, 0.75f, 0.9f));
        assertTrue(spread(undone, 0.1f, 0.45f, 0.25f, 0.55f) < 20);
        click(R.id.ll_redo);
        assertTrue(spread(screen(), 0.65f, 0.8f, 0.75f, 0.9f) < 20);

        click(R.id.ll_more_bottom);
        // Going back to path mode, undo removes the path stroke and leaves the grid stroke, so
        // each mode undoes only its own strokes.
        menu.getContentView().findViewById(R.id.blur_mode_path).performClick();
        click(R.id.ll_undo);
        Bitmap pathUndone = screen();
        assertEquals(255, spread(pathUndone, 0.1f, 0.45f, 0.25f, 0.55f));
        assertTrue(spread(pathUndone, 0.65f, 0.8f, 0.75f, 0.9f) < 20);
    }

    @Test
    public void resetClearsTheStrokesAndWhatCouldBeRedone() throws Exception {
        open();
        Bitmap before = screen();
        swipe(0.1f, 0.3f, 0.5f);
        swipe(0.6f, 0.9f, 0.5f);
        // Undoing one of the two strokes leaves something to redo before the reset.
        click(R.id.ll_undo);
        click(R.id.iv_clean);
        // Reset waits for confirmation; the yes button in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle();
        assertTrue(view.paths.isEmpty());
        // After a reset, redo brings nothing back, and the whole picture matches the untouched
        // screenshot.
        click(R.id.ll_redo);
        assertArrayEquals(area(before, true, 0, 0, 1, 1), area(screen(), true, 0, 0, 1, 1));
    }

    @Test
    public void savesTheLowSizeAsJpgShowingTheBlurAndOpensTheShareScreen() throws Exception {
        open();
        swipe(0.1f, 0.5f, 0.5f);
        click(R.id.iv_save);
        // The save options dialog; its quality entry opens a popup that holds the Low choice.
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        options.findViewById(R.id.save_quality).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_low).performClick();
        options.findViewById(R.id.save).performClick();
        settle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("extra_output");
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Low gives 600 x 200, a quarter of the 2400 x 800 picture along each side.
        assertEquals(600, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The area under the stroke stays flat in the file and the area beside it keeps its
        // contrast; the limits are looser than the on-screen ones.
        assertTrue(spread(area(saved, false, 0.2f, 0.4f, 0.4f, 0.6f)) < 30);
        assertTrue(spread(area(saved, false, 0.7f, 0.1f, 0.95f, 0.9f)) > 200);
        // The chosen quality is remembered under this key.
        assertEquals("Low", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("blur_paint_save_quality_without_show_save_dialog", null));
    }

    @Test
    public void aFailingRenderTakesTheSpinnerDownAndSaysSo() throws Exception {
        // These preferences skip the dialog and ask for a quality the editor does not know, which
        // makes the render fail.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean("blur_paint_save_dialog_need_show", false)
                .putString("blur_paint_save_quality_without_show_save_dialog", "No such size")
                .putString("blur_paint_save_format_without_show_save_dialog", ".jpg")
                .commit();
        open();
        click(R.id.iv_save);
        // One idle is enough here; settle() is not called.
        shadowOf(getMainLooper()).idle();
        assertFalse(loadingShows());
        assertTrue(view.isEnabled());
        assertEquals(activity.getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
        // A failed save must not open the share screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGreyPictureSavedWithTheRememberedChoiceKeepsItsShades() throws Exception {
        File grey = new File(host.getCacheDir(), "grey.jpg");
        try (OutputStream out = new FileOutputStream(grey)) {
            out.write(Base64.decode(GREY_JPEG, Base64.DEFAULT));
        }
        picture = grey.getAbsolutePath();
        // These preferences skip the dialog and ask for the original size as PNG.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean("blur_paint_save_dialog_need_show", false)
                .putString("blur_paint_save_quality_without_show_save_dialog", "Original")
                .putString("blur_paint_save_format_without_show_save_dialog", ".png")
                .commit();
        open();
        click(R.id.iv_save);
        settle();
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("extra_output");
        assertTrue(path.endsWith(".png"));
        // (60, 8) lies in the light right-hand part of the 64 x 16 picture.
        int light = BitmapFactory.decodeFile(path).getPixel(60, 8);
        // Opaque and still light, so the grey shade was neither dropped nor darkened.
        assertEquals(255, Color.alpha(light));
        assertTrue(Color.green(light) > 200);
    }

    @Test
    public void theMagnifierShowsTheSpotUnderTheFingerInACorner() throws Exception {
        open();
        // The loupe's side is one third of the view's shorter side.
        int size = Math.min(view.getWidth(), view.getHeight()) / 3;
        // Before the magnifier is on, this spot near the left edge is fully transparent.
        assertEquals(0, screen().getPixel(1, size / 2));
        click(R.id.ll_magnify_bottom);
        long time = SystemClock.uptimeMillis();
        // Touches 10 px inside the picture's right edge, halfway down.
        float x = view.clipRect.right - 10;
        float y = view.clipRect.centerY();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        Bitmap screen = screen();
        // The loupe's white frame, and the stripes inside it under the stroke's highlight.
        assertEquals(Color.WHITE, screen.getPixel(1, size / 2));
        // Samples half the loupe's width along its middle row, starting a quarter of the way in.
        int[] inside = new int[size / 2];
        for (int i = 0; i < inside.length; i++) {
            inside[i] = Color.green(screen.getPixel(size / 4 + i, size / 2));
        }
        assertTrue(spread(inside) > 100);
    }

    @Test
    public void twoFingersZoomAboutTheirMiddleAndPaintNothing() throws Exception {
        open();
        int width = view.clipRect.width();
        float x = view.clipRect.centerX();
        float y = view.clipRect.centerY();
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Finger 0 goes down 20 px left of centre; the pointer-down event then adds finger 1 with
        // 40 px between them.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fingers, x, y, 20));
        // The gap grows from 40 to 80 px, so the picture must double in width, within 2 px, about
        // the same centre.
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, fingers, x, y, 40));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 48, MotionEvent.ACTION_UP, x - 40, y, 0));
        assertEquals(2 * width, view.clipRect.width(), 2);
        assertEquals(x, view.clipRect.centerX(), 2);
        // No stroke may be recorded from a two-finger gesture.
        assertTrue(view.paths.isEmpty());
    }

    /**
     * Both fingers are placed on one row, apart px either side of x, so their distance is 2 *
     * apart and their middle stays at x.
     */
    private static MotionEvent twoFingers(long time, int action, MotionEvent.PointerProperties[] fingers, float x, float y, float apart) {
        MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
        left.x = x - apart;
        right.x = x + apart;
        left.y = y;
        right.y = y;
        // Two pointers with metaState 0, buttonState 0, x and y precision 1, and zero for
        // deviceId, edgeFlags, source and flags.
        return MotionEvent.obtain(time, time + 16, action, 2, fingers, new MotionEvent.PointerCoords[]{left, right},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theZoomTipShowsUntilItIsTurnedOff() throws Exception {
        open();
        // open() leaves the zoom tip as the latest dialog.
        Dialog tip = ShadowDialog.getLatestDialog();
        ((CheckBox) tip.findViewById(R.id.cb_not_show)).setChecked(true);
        tip.findViewById(R.id.bt_continue).performClick();
        assertFalse(tip.isShowing());

        open();
        // On the second open no new dialog appears, so the latest dialog is still the old tip.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }
}
