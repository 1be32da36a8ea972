/*
 * Exercises the colour splash editor under Robolectric on a 400 by 300 PNG that setUp paints RED
 * on the left half and GREEN on the right and saves in the host's cache folder. open starts the
 * editor through its static start method from a host activity, builds it from the for-result
 * intent and keeps its ColorSplashView. Brush settings go through the brush panel's seek bars, and
 * strokes are synthesized touches given in picture pixels. onView maps picture pixels onto the
 * view through displayRect and the bitmap size, and shown renders the whole view into a bitmap to
 * read the colour there, so checks see everything the view draws. Saves run in the background and
 * are awaited by polling for the share screen.
 */
package com.calvofen.splash.colorsplash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.colorpicker.ColorPickerDialog;
import com.calvofen.splash.colorsplash.view.ColorSplashView;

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
import java.util.HashSet;

/** The colour splash editor, started as the picker starts it, on a picture red on the left and green on the right. */
@RunWith(RobolectricTestRunner.class)
public class SplashMainActivityTest {
    /**
     * Neither colour has equal channels, so gray() tells restored colour apart from the grayscale
     * display, and the two halves turn into different grays.
     */
    static final int RED = 0xffd02020;
    static final int GREEN = 0xff20a040;
    private Activity host;
    private SplashMainActivity activity;
    private ColorSplashView view;
    private String picture;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Canvas right = new Canvas(bitmap);
        // The clip confines drawColor to x from 200 to 400, leaving the left half red.
        right.clipRect(200, 0, 400, 300);
        right.drawColor(GREEN);
        picture = new File(host.getCacheDir(), "picture.png").getAbsolutePath();
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void open(String path) {
        SplashMainActivity.start(host, path);
        // The start method must use a for-result start; otherwise this lookup returns null and the
        // test fails here.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(SplashMainActivity.class, intent).setup().get();
        // Draining the looper lets posted setup run before the view and its displayRect are read.
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.iv_content);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the brush panel and sets a bar, as the user drags it. */
    private void brush(int bar, int progress) {
        // Each call reopens the panel and uses the newest dialog, so the size and opacity bars can
        // be set in separate calls.
        click(R.id.bt_brush);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(bar)).setProgress(progress);
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at the given view coordinates, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where a picture pixel shows on the view. */
    private float[] onView(float x, float y) {
        Rect shown = view.displayRect;
        // Example: if displayRect spans 100 to 900 for the 400-pixel-wide bitmap, picture x 100
        // maps to 100 + 100 * 800 / 400 = 300 on the view.
        return new float[]{shown.left + x * shown.width() / view.bitmapWidth, shown.top + y * shown.height() / view.bitmapHeight};
    }

    /** A finger drawn across the picture from one picture pixel to another; the finger stays down if lift is false. */
    private void stroke(float x1, float y1, float x2, float y2, boolean lift) {
        float[] from = onView(x1, y1);
        float[] to = onView(x2, y2);
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Ten evenly spaced moves end exactly on the target, so the path covers the whole segment.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
        }
        // Leaving the finger down keeps the gesture open, which the magnifier test needs in order
        // to see the loupe.
        if (lift) {
            touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
        }
    }

    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into an offscreen bitmap captures everything the view paints, overlays such as
        // the loupe included.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour the view shows at a picture pixel. */
    private int shown(float x, float y) {
        float[] at = onView(x, y);
        // Rounding picks the screen pixel nearest to the mapped point.
        return screen().getPixel(Math.round(at[0]), Math.round(at[1]));
    }

    static boolean gray(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    static void assertNear(int expected, int actual) {
        // Each RGB channel must be within 9 of the expected one; alpha is not compared.
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 10 && Math.abs(Color.green(expected) - Color.green(actual)) < 10
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 10);
    }

    /** Waits for the save to run in the background and open the share screen; its intent, or null. */
    private Intent waitForShare() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds: the sleep gives the background save time,
        // and the idle delivers its result on the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so any other activity started meanwhile
            // is skipped over.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(ShareActivity.class.getName())) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** How many save options dialogs have been shown. */
    private static int optionDialogs() {
        HashSet<Dialog> shown = new HashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The save options dialog is told apart from other dialogs by its don't-show-again
            // checkbox.
            if (dialog.findViewById(com.base.common.R.id.cb_not_show) != null) {
                // The set counts a dialog instance once even if it appears more than once in the
                // shown list.
                shown.add(dialog);
            }
        }
        return shown.size();
    }

    @Test
    public void opensThePictureInGray() {
        open(picture);
        assertTrue(view.getWidth() > 0);
        assertEquals(400, view.bitmapWidth);
        assertTrue(gray(shown(100, 150)));
        assertTrue(gray(shown(300, 150)));
        // Both halves are gray yet differ, so the brightness difference between red and green
        // survives the grayscale.
        assertFalse(shown(100, 150) == shown(300, 150));
    }

    @Test
    public void anUnreadableOrMissingPictureIsRefused() throws Exception {
        String text = new File(host.getCacheDir(), "notes.txt").getAbsolutePath();
        try (OutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        open(text);
        assertEquals(activity.getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // An empty path is refused before any activity starts, and the no_choose toast shows
        // instead.
        SplashMainActivity.start(host, "");
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStrokeRestoresTheColourOnlyUnderIt() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        stroke(40, 150, 160, 150, true);
        // One lifted stroke makes exactly one path.
        assertEquals(1, view.paths.size());
        assertNear(RED, shown(100, 150));
        // The 50 px brush is 62 picture pixels wide here; its soft edge reaches a little past that.
        assertFalse(gray(shown(100, 150 + 35)));
        // Well above the stroke, and on the untouched right half, the picture stays gray.
        assertTrue(gray(shown(100, 40)));
        assertTrue(gray(shown(300, 150)));
    }

    @Test
    public void undoRemovesTheStrokeAndRedoBringsItBack() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        stroke(40, 150, 160, 150, true);
        click(R.id.bt_undo);
        assertTrue(gray(shown(100, 150)));
        click(R.id.bt_redo);
        assertNear(RED, shown(100, 150));
        // A redo with nothing left to redo changes nothing.
        click(R.id.bt_redo);
        assertEquals(1, view.paths.size());
    }

    @Test
    public void theEleventhStrokeDropsTheOldestUndoStep() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        // The small size keeps the vertical strokes, 34 picture pixels apart, from overlapping.
        brush(R.id.sb_size, 20);
        for (int i = 0; i < 11; i++) {
            // Strokes run top to bottom at x = 20, 54, 88 and so on up to 360.
            stroke(20 + 34 * i, 40, 20 + 34 * i, 260, true);
        }
        for (int i = 0; i < 11; i++) {
            click(R.id.bt_undo);
        }
        // The history keeps ten undo steps: eleven undos remove strokes 11 down to 2 and then
        // stop, so only the first stroke at x = 20 survives while x = 54 is gray again.
        assertEquals(1, view.paths.size());
        assertNear(RED, shown(20, 150));
        assertTrue(gray(shown(54, 150)));
        assertTrue(gray(shown(360, 150)));
        // Redo brings back the second stroke at x = 54.
        click(R.id.bt_redo);
        assertNear(RED, shown(54, 150));
    }

    @Test
    public void savesThePngAtTheMiddleSizeAndRemembersTheChoice() throws Exception {
        open(picture);
        brush(R.id.sb_opacity, 205);
        stroke(40, 150, 160, 150, true);
        click(R.id.bt_save);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(com.base.common.R.id.save_quality).performClick();
        View sizes = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The middle size must halve the picture, giving 200 by 150.
        sizes.findViewById(com.base.common.R.id.ll_middle).performClick();
        options.findViewById(com.base.common.R.id.save_format).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.base.common.R.id.ll_png_format).performClick();
        options.findViewById(com.base.common.R.id.save).performClick();
        String output = waitForShare().getStringExtra("extra_output");
        assertTrue(output.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(output);
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
        // Saved pixel (50, 75) is picture pixel (100, 150) under the stroke; (50, 20) and (150,
        // 75) are picture (100, 40) and (300, 150), both unpainted.
        assertNear(RED, saved.getPixel(50, 75));
        assertTrue(gray(saved.getPixel(50, 20)));
        assertTrue(gray(saved.getPixel(150, 75)));
        assertFalse(view.displayRect.width() == 400);

        // With the file deleted, the second save can only pass by writing it again.
        new File(output).delete();
        click(R.id.bt_save);
        // The don't-show-again box was left ticked, so this save skips the options, reuses the
        // middle size and PNG format, and writes the same path.
        assertEquals(output, waitForShare().getStringExtra("extra_output"));
        assertEquals(1, optionDialogs());
        assertEquals(200, BitmapFactory.decodeFile(output).getWidth());
    }

    @Test
    public void untickingDontShowAgainAsksAgain() throws Exception {
        open(picture);
        click(R.id.bt_save);
        Dialog options = ShadowDialog.getLatestDialog();
        ((CheckBox) options.findViewById(com.base.common.R.id.cb_not_show)).setChecked(false);
        options.findViewById(com.base.common.R.id.save).performClick();
        assertTrue(waitForShare().getStringExtra("extra_output").endsWith(".jpg"));
        click(R.id.bt_save);
        // The second save asks again, so two distinct options dialogs have been shown.
        assertEquals(2, optionDialogs());
    }

    @Test
    public void grayAndPickedColourModes() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        click(R.id.bt_color);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.splash_picker_square);
        View hue = picker.findViewById(R.id.splash_picker_hue);
        // The square's top-right corner is full saturation and brightness; with the hue bar
        // touched at two thirds of its width the picker must yield pure blue.
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0);
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() * 2 / 3f, hue.getHeight() / 2f);
        picker.findViewById(R.id.splash_picker_ok).performClick();
        assertFalse(picker.isShowing());
        assertEquals(Color.BLUE, view.getColor());
        // The stroke crosses both halves, so blue replaces gray on each side.
        stroke(40, 150, 360, 150, true);
        assertNear(Color.BLUE, shown(100, 150));
        assertNear(Color.BLUE, shown(300, 150));

        // Gray mode paints gray back over the left part only; the right keeps its blue.
        click(R.id.bt_gray);
        stroke(40, 150, 160, 150, true);
        assertTrue(gray(shown(100, 150)));
        assertNear(Color.BLUE, shown(300, 150));
    }

    @Test
    public void zoomModeMovesAndZoomsInsteadOfPainting() {
        open(picture);
        Rect fitted = new Rect(view.displayRect);
        click(R.id.bt_zoom);
        // In zoom mode a 20 picture-pixel drag pans the picture instead of painting.
        stroke(200, 150, 220, 150, true);
        assertEquals(0, view.paths.size());
        // The pan equals the drag in screen pixels: 20 * fitted.width / 400 from the fitted left
        // edge.
        assertEquals(fitted.left + Math.round(20f * fitted.width() / 400), view.displayRect.left);

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        for (float spread : new float[]{20, 40}) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - spread;
            at[0].y = cy;
            at[1].x = cx + spread;
            at[1].y = cy;
            // The first event puts a second finger down at pointer index 1; the next moves both
            // fingers from 40 to 80 pixels apart around the view's centre.
            int action = spread == 20 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Doubling the finger distance must double the shown width, within 2 pixels.
        assertEquals(fitted.width() * 2, view.displayRect.width(), 2);

        // The original button returns to painting, so the same drag now adds a path.
        click(R.id.bt_original);
        stroke(200, 150, 220, 150, true);
        assertEquals(1, view.paths.size());
    }

    @Test
    public void theBrushPanelSetsTheBrush() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        // The panel stays open while its bars change.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        brush(R.id.sb_size, 20);
        stroke(40, 150, 160, 150, true);
        assertNear(RED, shown(100, 150));
        // With the small size, a point 30 picture pixels off the stroke's centre lies outside the
        // brush.
        assertTrue(gray(shown(100, 150 + 30)));

        brush(R.id.sb_opacity, 0);
        // The lowest opacity still restores some colour on the green half: the result is not gray,
        // but its green channel stays below 140, short of GREEN's own.
        stroke(240, 150, 360, 150, true);
        int half = shown(300, 150);
        assertFalse(gray(half));
        assertTrue(Color.green(half) < 140);
    }

    @Test
    public void theMagnifierShowsTheFingerEnlargedWhilePainting() {
        open(picture);
        brush(R.id.sb_opacity, 205);
        click(R.id.bt_magnify);
        assertTrue(view.startMagnifier);
        // A zero-length stroke near the bottom of the green half, with the finger held down.
        stroke(300, 290, 300, 290, false);
        int size = Math.min(view.getWidth(), view.getHeight()) / 6;
        // The sampled point lies inside the loupe, a square a sixth of the view's shorter side
        // from the top-left, and must show the green under the finger.
        int loupe = screen().getPixel(size + size / 8, size + size / 8);
        assertNear(GREEN, loupe);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        // Lifting the finger hides the loupe, so the same pixel changes.
        assertFalse(screen().getPixel(size + size / 8, size + size / 8) == loupe);
    }

    @Test
    public void helpTipsShowAndHide() {
        open(picture);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_help_save).getVisibility());
        click(R.id.bt_help);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_help_save).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_help_color).getVisibility());
        click(R.id.bt_help);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_help_color).getVisibility());
    }

    @Test
    public void backAsksBeforeLeavingUnsavedWork() {
        open(picture);
        stroke(40, 150, 160, 150, true);
        // With an unsaved stroke, the picking button asks before leaving; cancel keeps the editor
        // open.
        click(R.id.bt_picking);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask.findViewById(R.id.exit_msg));
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(activity.isFinishing());
        // Back asks the same way, and exit then closes the editor.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());

        // A fresh editor with no strokes leaves on back without asking.
        open(picture);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFinishBroadcastClosesIt() {
        open(picture);
        // The editor must finish on this local broadcast action alone.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
