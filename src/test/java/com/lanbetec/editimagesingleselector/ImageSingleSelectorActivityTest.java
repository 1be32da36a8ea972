/*
 * Tests the single-image picker on a Robolectric runtime: how its loader groups media-store rows
 * into folders, how taps and zoom taps on its grid choose a picture, and where each request code
 * sends the chosen file. Before each test, setUp installs an empty in-memory media store. image()
 * writes rows into it, and load() or openPicker() then read them, so rows must be inserted before
 * either is called. openPicker goes through the picker's own start() and pumps the main looper
 * until the grid shows children. row() then fetches a laid-out cell by adapter position.
 */
package com.lanbetec.editimagesingleselector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.lanbetec.editimagesingleselector.adapter.SingleSelectAdapter;
import com.lanbetec.editimagesingleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.ImageFolder;
import com.lanbetec.editimagesingleselector.loader.ImageLoader;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.telvivo.photolib.collage.CollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import image.beauty.com.imagebeauty.BeautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSingleSelectorActivityTest {
    /**
     * The application context; its content resolver reaches the provider registered in setUp, so
     * image() and the loader share one store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new provider instance builds its own in-memory database in onCreate, so rows from one
        // test are gone in the next.
        MediaStoreProvider.install();
    }

    /** The media-store row of a picture in DCIM/dir. */
    private String image(String dir, String name, long added) {
        // Only the path is recorded and no file is written; the dir part picks the folder the
        // loader files the image under.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir + "/" + name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATE_ADDED, added);
        // EXTERNAL_CONTENT_URI has "images" as its second path segment, so the provider stores the
        // row in its images table.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The returned path is what the picker later hands on as the editor's "file_path" extra.
        return file.getPath();
    }

    private List<ImageFolder> load() throws InterruptedException {
        final List<ImageFolder> result = new ArrayList<>();
        // The loader reports through a callback, so the latch waits for it; the 10 s await makes a
        // silent loader fail the test instead of hanging it.
        final CountDownLatch done = new CountDownLatch(1);
        ImageLoader.loadImages(context, new ImageLoader.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(ArrayList<ImageFolder> folders) {
                result.addAll(folders);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private static List<String> names(List<Image> images) {
        List<String> names = new ArrayList<>();
        for (Image image : images) {
            names.add(image.name);
        }
        return names;
    }

    @Test
    public void loaderGroupsTheStoreIntoAllPicturesAndOneFolderPerDirectoryNewestFirst() throws Exception {
        // With no rows the loader still returns exactly one folder, the all-pictures one, and it
        // is empty.
        List<ImageFolder> empty = load();
        assertEquals(1, empty.size());
        assertTrue(empty.get(0).images.isEmpty());

        // The added dates are 1, 3, 2 and 0, so newest first gives b, c, a, d.
        image("Camera", "a.png", 1);
        image("Shots", "b.png", 3);
        image("Camera", "c.png", 2);
        // A directory named like the all-pictures folder joins it, and the grouping still ends.
        image("All pictures", "d.png", 0);
        List<String> folders = new ArrayList<>();
        for (ImageFolder folder : load()) {
            folders.add(folder.name + names(folder.images));
        }
        // All pictures holds every image newest first, plus d.png a second time through its
        // same-named directory. Shots comes before Camera, which matches folders being created as
        // the newest-first scan reaches them: b.png (3) opens Shots before c.png (2) opens Camera.
        assertEquals(Arrays.asList("All pictures[b.png, c.png, a.png, d.png, d.png]", "Shots[b.png]", "Camera[c.png, a.png]"), folders);
    }

    /** The picker as a home tile opens it, its grid filled. */
    private ImageSingleSelectorActivity openPicker(int code) throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        ImageSingleSelectorActivity.start(home, code);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building from the captured intent hands the request code to the picker exactly as
        // start() packed it; setup() runs it through create, start and resume.
        ImageSingleSelectorActivity picker = Robolectric.buildActivity(ImageSingleSelectorActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R2.id.picker_images);
        // Each pass sleeps 10 ms of real time and advances the looper by 20 ms, for up to 500
        // passes. If the grid is still empty afterwards the picker is returned anyway, and row()
        // then fails.
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return picker;
    }

    private static View row(ImageSingleSelectorActivity picker, int position) {
        // Idling first lets layout queued by a previous click finish; a position with no view
        // holder yet would make itemView throw a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView grid = (RecyclerView) picker.findViewById(R2.id.picker_images);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aTapPicksOneImageAtATimeAndTheZoomTapMovesTheHighlight() throws Exception {
        // Newest first puts c at position 0, b at 1 and a at 2.
        image("Camera", "a.png", 1);
        image("Camera", "b.png", 2);
        String c = image("Camera", "c.png", 3);
        ImageSingleSelectorActivity picker = openPicker(293);
        RecyclerView grid = (RecyclerView) picker.findViewById(R2.id.picker_images);
        SingleSelectAdapter adapter = (SingleSelectAdapter) grid.getAdapter();

        row(picker, 0).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(c, editor.getStringExtra("file_path"));
        // Code 293 marks its mode by setting edit_emoji to true in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("edit_emoji", false));

        // The zoom button on cell 1 opens the preview and gives that cell a background as its
        // highlight.
        row(picker, 1).findViewById(R2.id.image_zoom_out).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R2.id.picker_zoom_preview).getVisibility());
        assertNotNull(row(picker, 1).getBackground());
        // While the preview is open, a tap on cell 2 records a.png as the sole selection.
        row(picker, 2).performClick();
        assertEquals(Arrays.asList("a.png"), names(adapter.selected));

        // A zoom tap on cell 0 moves the highlight off cell 1 and replaces the selection with
        // c.png, so at most one image is selected.
        row(picker, 0).findViewById(R2.id.image_zoom_out).performClick();
        assertNotNull(row(picker, 0).getBackground());
        assertNull(row(picker, 1).getBackground());
        assertEquals(Arrays.asList("c.png"), names(adapter.selected));
    }

    @Test
    public void eachCodeHandsThePickToItsPartWithItsModeFlag() throws Exception {
        String path = image("Camera", "a.png", 1);
        Class<?> beauty = BeautyActivity.class, editor = EditImageActivity.class;
        // Each row holds a request code, the screen it must open, and the one preference key it
        // must set to true, or null where it must set none.
        Object[][] cases = {{291, beauty, "beauty_eyebrow"}, {292, beauty, "beauty_blush"}, {293, editor, "edit_emoji"},
                {294, editor, "edit_face"}, {295, editor, "edit_glass"}, {296, editor, "edit_love"}, {297, editor, "edit_flicker"}, {298, editor, "edit_star"},
                {305, editor, null}, {306, editor, null}, {307, editor, null}, {310, CollageActivity.class, null}};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (Object[] pick : cases) {
            // Clearing before each pick lets getAll() show exactly what that one pick wrote.
            prefs.edit().clear().commit();
            ImageSingleSelectorActivity picker = openPicker((Integer) pick[0]);
            row(picker, 0).performClick();
            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(((Class<?>) pick[1]).getName(), started.getComponent().getClassName());
            assertEquals(path, started.getStringExtra("file_path"));
            assertEquals(pick[2] == null ? Collections.emptyMap() : Collections.singletonMap(pick[2], true), prefs.getAll());
        }
        // Codes 308 and 309 pass the path under their own extra names rather than "file_path";
        // their preferences are not checked.
        for (Object[] pick : new Object[][]{{308, SplashMainActivity.class, "paintSplashPath"}, {309, BlurMainActivity.class, "paintBlurPath"}}) {
            ImageSingleSelectorActivity picker = openPicker((Integer) pick[0]);
            row(picker, 0).performClick();
            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(((Class<?>) pick[1]).getName(), started.getComponent().getClassName());
            assertEquals(path, started.getStringExtra((String) pick[2]));
        }
    }
}
