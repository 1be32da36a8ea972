/*
 * Tests the album of saved works and the preview opened from it, over a media store that
 * MediaStoreProvider.install sets up for each test. setUp writes three works into
 * StorageUtil.folder(), each a small JPEG with its own modification time and a media-store row. It
 * also records every local broadcast of four actions, in order, in broadcasts. Tests reach the
 * preview either by tapping an album cell, whose started intent builds the preview, or through the
 * preview's own start method with a position. They then check list order, the info dialog,
 * navigation driven by preferences, tap guards, deletion, and reloading when the screen comes
 * back.
 */
package com.image.singleselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.common.utils.StorageUtil;
import com.image.singleselector.util.AlbumLauncher;
import com.lanbetec.editimagesingleselector.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {
    /**
     * Written as datetaken on every row; the info dialog must show it through the preview's
     * dateFormat.
     */
    private static final long TAKEN = 1700000000000L;
    /**
     * JUnit builds a new instance for each test, so these fields, broadcasts included, start fresh
     * each time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final List<String> broadcasts = new ArrayList<>();
    private String video;
    private String small;
    private String large;

    /** A saved work: a file in the editors' folder and its media-store row. */
    private String work(String name, long modified, Uri store, long size) throws Exception {
        File file = new File(StorageUtil.folder(), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Every file, even a .mp4, holds a 64 by 48 JPEG.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time sets the order: a larger value is newer and listed first.
        file.setLastModified(modified);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("datetaken", TAKEN);
        // _size is independent of the file's real length; the info test expects 2 KB and 3 MB from
        // these values, so the dialog must take the size from the row.
        row.put("_size", size);
        // Every row gets 65000 ms, which the info dialog must show as 00:01:05 for the video.
        row.put("duration", 65000);
        context.getContentResolver().insert(store, row);
        return file.getPath();
    }

    @Before
    public void setUp() throws Exception {
        // The provider must be installed before any insert.
        MediaStoreProvider.install();
        // Modification times of 1, 2 and 3 million give the newest-first order video, small,
        // large.
        large = work("IMG_1.jpg", 1000000, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3500000);
        small = work("IMG_2.jpg", 2000000, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2048);
        video = work("VID_3.mp4", 3000000, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4096);
        // The frame at time 1 supplies the video's 320 by 240 size that the info dialog must
        // report.
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        IntentFilter filter = new IntentFilter("finish_activity");
        filter.addAction("start_main_activity");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("show_prime_view");
        // Registered on the application's manager, so broadcasts sent from any activity are
        // recorded.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The album as the home screen opens it. */
    private ProductionAlbumActivity openAlbum() {
        Activity home = Robolectric.setupActivity(Activity.class);
        AlbumLauncher.start(home, null);
        ProductionAlbumActivity album = Robolectric.buildActivity(ProductionAlbumActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle(50);
        return album;
    }

    private static View cell(ProductionAlbumActivity album, int position) {
        // Draining first lets the grid lay out; findViewHolderForAdapterPosition gives null for a
        // position not laid out, and the call would then throw.
        idle(50);
        return ((RecyclerView) album.findViewById(R.id.picker_album_works)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The preview as the album opens it at position. */
    private ShowProductionImageActivity openPreview(ProductionAlbumActivity album, int position) {
        cell(album, position).performClick();
        // The preview is built from the exact intent the tap started.
        return Robolectric.buildActivity(ShowProductionImageActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
    }

    private ShowProductionImageActivity openPreview(int position) {
        return openPreview(openAlbum(), position);
    }

    /** The preview started with the editors' folder at position, not from the album. */
    private static ActivityController<ShowProductionImageActivity> startPreview(int position) {
        Activity home = Robolectric.setupActivity(Activity.class);
        // Started with null and a position, the preview opens on the folder's works without the
        // album.
        ShowProductionImageActivity.start(home, null, position);
        return Robolectric.buildActivity(ShowProductionImageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theAlbumListsTheWorksNewestFirstSelectsOnLongPressAndOpensThePreviewAtATap() {
        ProductionAlbumActivity album = openAlbum();
        TextView title = (TextView) album.findViewById(R.id.picker_album_title);
        // A long press selects instead of opening; back then clears the selection and keeps the
        // album open.
        cell(album, 0).performLongClick();
        assertEquals("1 selected", title.getText().toString());
        album.onBackPressed();
        assertEquals("My works", title.getText().toString());
        assertFalse(album.isFinishing());

        ShowProductionImageActivity preview = openPreview(album, 1);
        // Works come newest first by modification time.
        assertEquals(Arrays.asList(video, small, large), preview.paths);
        assertEquals(1, preview.gallery.position);
        assertEquals(1, preview.preview.getCurrentItem());
        // Opening from the album sets this flag, which later decides what the Album button does.
        assertTrue(prefs.getBoolean("is_select_image_from_gallery", false));
    }

    @Test
    public void aSelectedWorkScrolledOffAndBackKeepsItsMarks() throws Exception {
        // Thirty extra works, modified at 1.0 to 3.9 million, make 33 cells; IMG_39 is newest and
        // takes position 0.
        for (int i = 10; i < 40; i++) {
            work("IMG_" + i + ".jpg", i * 100000L, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        }
        ProductionAlbumActivity album = openAlbum();
        cell(album, 0).performLongClick();
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.picker_album_works);
        // Scrolling to the last cell recycles position 0's holder, so coming back must rebind it.
        grid.scrollToPosition(32);
        idle(50);
        grid.scrollToPosition(0);
        // The rebind must restore both the check icon and the mask from the kept selection.
        assertEquals(View.VISIBLE, cell(album, 0).findViewById(R.id.select_icon).getVisibility());
        assertEquals(View.VISIBLE, cell(album, 0).findViewById(R.id.mask_view).getVisibility());
        assertEquals("1 selected", ((TextView) album.findViewById(R.id.picker_album_title)).getText().toString());
    }

    @Test
    public void infoShowsTheDetailsOfAnImageOrAVideo() throws Exception {
        ShowProductionImageActivity preview = openPreview(1);
        click(preview, R.id.picker_preview_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name drops the extension; width and height come from the image itself.
        assertEquals("Name: IMG_2", text(dialog, R.id.title));
        assertEquals("Time: " + preview.dateFormat.format(TAKEN), text(dialog, R.id.time));
        assertEquals("Width: 64", text(dialog, R.id.width));
        assertEquals("Height: 48", text(dialog, R.id.height));
        // 2048 bytes in the row show as 2 KB.
        assertEquals("Size: 2 KB", text(dialog, R.id.size));
        assertEquals("Path: " + small, text(dialog, R.id.path));
        assertEquals(View.GONE, dialog.findViewById(R.id.duration).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        // Within 500 ms a second tap does nothing; after it, the next work shows in megabytes.
        preview.preview.setCurrentItem(2);
        click(preview, R.id.picker_preview_info);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        Thread.sleep(600); // the guard reads the real clock
        click(preview, R.id.picker_preview_info);
        // 3500000 bytes round down to 3 MB.
        assertEquals("Size: 3 MB", text(ShadowDialog.getLatestDialog(), R.id.size));

        preview.preview.setCurrentItem(0);
        Thread.sleep(600);
        click(preview, R.id.picker_preview_info);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Name: VID_3", text(dialog, R.id.title));
        assertEquals("Width: 320", text(dialog, R.id.width));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.duration).getVisibility());
        // 65000 ms shows as 00:01:05.
        assertEquals("Duration: 00:01:05", text(dialog, R.id.duration));
    }

    @Test
    public void infoWithNoWorkAtThePositionShowsTheError() {
        for (String path : new String[]{video, small, large}) {
            // Only the files go; the media rows remain.
            new File(path).delete();
        }
        // With no work at position 0, info shows the error toast and opens no dialog.
        click(startPreview(0).get(), R.id.picker_preview_info);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAndAlbumCloseOrOpenTheAlbumAsThePrefsSay() {
        // With notification set, back closes both preview and album and asks for the main screen.
        prefs.edit().putBoolean("notification", true).commit();
        ProductionAlbumActivity album = openAlbum();
        ShowProductionImageActivity preview = openPreview(album, 0);
        click(preview, R.id.picker_preview_back);
        idle(10);
        // finish_activity must arrive before start_main_activity.
        assertEquals(Arrays.asList("finish_activity", "start_main_activity"), broadcasts);
        assertTrue(preview.isFinishing());
        assertTrue(album.isFinishing());

        // Without it, the ad rules run (no ad is ever ready), unless the user is prime.
        prefs.edit().clear().putBoolean("is_prime_month", true).commit();
        click(openPreview(0), R.id.picker_preview_back);
        // A prime user skips the ad rules, so no request time is recorded.
        assertFalse(prefs.contains("ad_request_preview_back_time"));
        prefs.edit().clear().commit();
        preview = openPreview(0);
        click(preview, R.id.picker_preview_back);
        // Anyone else gets a recorded request time, and the preview still closes.
        assertTrue(prefs.contains("ad_request_preview_back_time"));
        assertTrue(preview.isFinishing());

        // Opened from the album: Album closes the preview and has the album reload.
        preview = openPreview(0);
        broadcasts.clear();
        click(preview, R.id.picker_preview_album);
        idle(10);
        assertEquals(Arrays.asList("reload_image_from_sdcard"), broadcasts);
        assertTrue(prefs.getBoolean("is_reload_image_from_sdcard", false));
        // No new activity starts; the existing album reloads instead.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertTrue(preview.isFinishing());

        // Opened otherwise: Album starts the album afresh.
        preview = openPreview(0);
        // Clearing the flag makes the preview act as if it had been opened from elsewhere.
        prefs.edit().putBoolean("is_select_image_from_gallery", false).commit();
        click(preview, R.id.picker_preview_album);
        assertEquals(ProductionAlbumActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The reload flag is left false on this path.
        assertFalse(prefs.getBoolean("is_reload_image_from_sdcard", true));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void thePromoAsksForThePrimeViewOnlyTheEntranceIsGuardedAndClosedTipsStayHidden() throws Exception {
        ShowProductionImageActivity preview = openPreview(0);
        // Prime, prime, banner, banner, a wait, then prime: the 500 ms guard swallows only the
        // second prime tap while both banner taps pass, making four broadcasts.
        click(preview, R.id.picker_preview_prime);
        click(preview, R.id.picker_preview_prime);
        click(preview, R.id.picker_preview_banner);
        click(preview, R.id.picker_preview_banner);
        Thread.sleep(600);
        click(preview, R.id.picker_preview_prime);
        idle(10);
        assertEquals(Collections.nCopies(4, "show_prime_view"), broadcasts);

        click(preview, R.id.picker_preview_tip_top_close);
        assertEquals(View.GONE, preview.tipTop.getVisibility());
        click(preview, R.id.picker_preview_tip_bottom_close);
        assertEquals(View.GONE, preview.tipBottom.getVisibility());
        // A fresh preview keeps both tips hidden, so closing them is remembered.
        preview = startPreview(0).get();
        assertEquals(View.GONE, preview.tipTop.getVisibility());
        assertEquals(View.GONE, preview.tipBottom.getVisibility());
    }

    @Test
    public void optionDeletesTheWorkShownAndThePreviewReturnsToTheFirst() {
        ProductionAlbumActivity album = openAlbum();
        ShowProductionImageActivity preview = openPreview(album, 1);
        click(preview, R.id.picker_preview_option);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Half a second lets the deletion and the pager's fade finish before the checks.
        idle(500);
        assertFalse(new File(small).exists());
        Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Only the large image's row remains in the images table.
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(Arrays.asList(video, large), preview.paths);
        // The pager returns to the first work at full opacity.
        assertEquals(0, preview.preview.getCurrentItem());
        assertEquals(1f, preview.preview.getAlpha(), 0f);
        // The album's grid drops the deleted work too.
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.picker_album_works)).getAdapter().getItemCount());
    }

    @Test
    public void aWorkSavedWhileThePreviewWasHiddenShowsOnReturnFromTheFirst() throws Exception {
        // The preview, opened at position 2, is hidden before a newer work is saved.
        ActivityController<ShowProductionImageActivity> controller = startPreview(2).pause().stop();
        String newest = work("IMG_4.jpg", 4000000, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Coming back must reload the list newest first and move to position 0.
        controller.restart().start().resume();
        idle(50);
        ShowProductionImageActivity preview = controller.get();
        assertEquals(Arrays.asList(newest, video, small, large), preview.paths);
        assertEquals(0, preview.preview.getCurrentItem());
    }
}
