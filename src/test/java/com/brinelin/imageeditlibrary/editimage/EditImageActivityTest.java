/*
 * Runs the picture editor under Robolectric the way other screens open it, on a 240x320 picture of
 * two-pixel black and white stripes. The tests click menus and buttons and send touches, then
 * check pixels of mainBitmap, the edit mode and the visibility of panels. AsyncTasks run at once
 * on the calling thread, and their results arrive through the main looper, so openEditor and the
 * idle helper must be called before a test checks what loading or applying produced. Sticker packs
 * and the preference flags that pick a start mode are set up on disk before the editor opens.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;

/** The editor as the picker and the beauty editor open it: EditImageActivity.start with a picture path. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    private Context context;
    private String photoPath;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // AsyncTasks run at once on the calling thread; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // a picture of fine black and white stripes, which blurring turns grey
        Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 320; y++) {
                // Columns pair up: x = 0 and 1 give 0 % 2 = 0, black; x = 2 and 3 give 1 % 2 = 1,
                // white. Any blur that spans these columns turns them grey.
                photo.setPixel(x, y, (x / 2) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // PNG is lossless, so exact pixel colours can be asserted after the picture is read back.
        photoPath = write(photo, new File(context.getCacheDir(), "photo.png"));
    }

    private static String write(Bitmap bitmap, File file) throws Exception {
        // Parent folders are created because sticker packs are written several levels deep under
        // the files folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Launches the editor through its own start method from a plain activity, then builds it from
     * the intent that start fired, so the extras are exactly those a real caller sends.
     */
    private EditImageActivity openEditor() {
        Activity picker = Robolectric.setupActivity(Activity.class);
        EditImageActivity.start(picker, photoPath);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Five rounds of 20 ms on the main looper give chained posted work several turns to finish.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, sent through dispatchTouchEvent so the view
        // handles it as a real touch; it is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void stickerModeOpensTheRequestedPackAndAppliesAMovedSticker() throws Exception {
        Bitmap heart = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        heart.eraseColor(Color.RED);
        // A one-image "heart" pack on disk, plus the edit_love flag, makes the editor open
        // straight into sticker mode with that pack.
        write(heart, new File(context.getFilesDir(), "Scamera/Sticker/heart/heart_01.png"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("edit_love", true).apply();

        EditImageActivity editor = openEditor();

        // Opening consumes the flag, so the next launch starts without a mode.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("edit_love", true));
        assertEquals(EditImageActivity.MODE_STICKERS, editor.editMode);
        assertEquals(View.VISIBLE, editor.stickerPanel.getVisibility());
        assertEquals(1, editor.stickerRecycler.getAdapter().getItemCount());
        // the type tabs: the built-in stamps, then the love pack
        RecyclerView types = (RecyclerView) editor.findViewById(R.id.stickers_type_list);
        types.getChildAt(0).performClick();
        // The first tab holds the three built-in stamps; the second, the love pack, holds only
        // heart_01.
        assertEquals(3, editor.stickerRecycler.getAdapter().getItemCount());
        types.getChildAt(1).performClick();
        idle();
        assertEquals(1, editor.stickerRecycler.getAdapter().getItemCount());
        editor.stickerRecycler.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, editor.bottomBar.getVisibility());
        // drag the sticker from the middle of the view 80 px to the right
        float x = editor.stickerView.getWidth() / 2f, y = editor.stickerView.getHeight() / 2f;
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.stickerView, MotionEvent.ACTION_MOVE, x + 80, y);
        touch(editor.stickerView, MotionEvent.ACTION_UP, x + 80, y);
        editor.findViewById(R.id.editor_apply).performClick();
        idle();

        // The view fits the 240x320 picture, so 80 view pixels are 80 / scale picture pixels. With
        // a 480x640 view, scale is 2 and the red pixel checked sits at x = 120 + 40 = 160.
        float scale = Math.min(editor.stickerView.getWidth() / 240f, editor.stickerView.getHeight() / 320f);
        assertEquals(Color.RED, editor.mainBitmap.getPixel(120 + Math.round(80 / scale), 160));
        // Column 80 gives (80 / 2) % 2 = 0, black, and lies outside the moved sticker, so it must
        // be untouched.
        assertEquals(Color.BLACK, editor.mainBitmap.getPixel(80, 160));
        assertEquals(EditImageActivity.MODE_NONE, editor.editMode);
        // Applying merges the sticker into mainBitmap and empties the sticker bank.
        assertEquals(0, editor.stickerView.getBank().size());
    }

    @Test
    public void aPictureThatCannotBeReadLeavesNoStickerModeForTheNextEditor() {
        // The emoji flag is set before a launch that cannot read its picture; the editor opened
        // afterwards must still start with no mode.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("edit_emoji", true).apply();
        Activity picker = Robolectric.setupActivity(Activity.class);
        // This file is never written, so loading fails, a toast shows the edit error and the
        // editor finishes.
        EditImageActivity.start(picker, new File(context.getCacheDir(), "missing.png").getPath());
        EditImageActivity failed = Robolectric.buildActivity(EditImageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals(context.getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        EditImageActivity editor = openEditor();
        assertEquals(EditImageActivity.MODE_NONE, editor.editMode);
        assertEquals(0, editor.viewPager.getCurrentItem());
        assertEquals(View.GONE, editor.stickerPanel.getVisibility());
    }

    @Test
    public void tiltShiftBlursOutsideTheBandOnly() {
        EditImageActivity editor = openEditor();
        editor.findViewById(R.id.editor_menu_tilt_shift).performClick();
        editor.findViewById(R.id.tiltshift_linear).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.bottomBar.getVisibility());
        // the whole strip drives the seek bar: a drag to its right end gives the strongest blur
        float y = editor.touchArea.getHeight() / 2f;
        // The drag runs from x = 0 to the full width of the strip; the hint shows "100" while the
        // finger is still down.
        touch(editor.touchArea, MotionEvent.ACTION_DOWN, 0, y);
        touch(editor.touchArea, MotionEvent.ACTION_MOVE, editor.touchArea.getWidth(), y);
        assertEquals(View.VISIBLE, editor.blurHint.getVisibility());
        assertEquals("100", editor.blurHint.getText().toString());
        touch(editor.touchArea, MotionEvent.ACTION_UP, editor.touchArea.getWidth(), y);
        editor.findViewById(R.id.editor_apply).performClick();
        idle();

        // the band lies across the middle; its inside keeps the stripes, far above it they are grey
        assertEquals(Color.BLACK, editor.mainBitmap.getPixel(0, 160));
        // x = 2 gives (2 / 2) % 2 = 1, white: the stripes inside the band keep their sharp edges.
        assertEquals(Color.WHITE, editor.mainBitmap.getPixel(2, 160));
        int blurred = editor.mainBitmap.getPixel(0, 10);
        // A red channel strictly between 60 and 200 means black and white were mixed, so the top
        // row was blurred.
        assertTrue(Color.red(blurred) > 60 && Color.red(blurred) < 200);
        assertEquals(EditImageActivity.MODE_NONE, editor.editMode);
        assertEquals(View.GONE, editor.tiltShiftImageView.getVisibility());
    }

    @Test
    public void cancelDropsTheToolsWorkAndKeepsTheOriginal() {
        EditImageActivity editor = openEditor();
        Bitmap original = editor.mainBitmap;
        editor.findViewById(R.id.editor_menu_sticker).performClick();
        idle();
        assertEquals(EditImageActivity.MODE_STICKERS, editor.editMode);
        // no pack is downloaded, so the built-in stamps show
        assertTrue(editor.stickerRecycler.getAdapter().getItemCount() > 0);
        // A stamp is added, and cancel must remove it again together with the panel.
        editor.stickerRecycler.getChildAt(0).performClick();
        editor.findViewById(R.id.editor_cancel).performClick();
        assertEquals(0, editor.stickerView.getBank().size());
        assertEquals(View.GONE, editor.stickerPanel.getVisibility());

        editor.findViewById(R.id.editor_menu_tilt_shift).performClick();
        editor.findViewById(R.id.tiltshift_radial).performClick();
        // Back from the radial tilt-shift tool leaves the tool without applying it.
        editor.onBackPressed();
        assertEquals(EditImageActivity.MODE_NONE, editor.editMode);
        assertEquals(0, editor.viewPager.getCurrentItem());
        assertEquals(View.GONE, editor.tiltShiftImageView.getVisibility());
        // Cancelling must keep the very same bitmap object and must not recycle it.
        assertTrue(original == editor.mainBitmap && !original.isRecycled());
        // Column 120 gives (120 / 2) % 2 = 0, so its original black shows that no edit was
        // applied.
        assertEquals(Color.BLACK, editor.mainBitmap.getPixel(120, 160));
    }

    @Test
    public void saveWritesThePictureAndShowsIt() {
        EditImageActivity editor = openEditor();
        // Saving writes the picture and opens ShareActivity, which receives the file path in
        // "extra_output".
        editor.findViewById(R.id.editor_save).performClick();
        idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("extra_output"));
        // The file holds the picture at its own 240x320 size, not at the size of the view.
        assertEquals(240, saved.getWidth());
        assertEquals(320, saved.getHeight());
    }
}
