/*
 * Exercises the home tiles of MainActivity under Robolectric. Each tap clicks a tile and idles the
 * main looper. assertStarted then takes the next started intent, checks its target class and int
 * "code" extra, and checks that no other activity started. Most tests call ready first so taps
 * reach their feature; the others cover the storage request, the rate dialog and the subscription
 * gate. The sticker tests follow one flow across the store, picker and editor, and the filter test
 * downloads a zip built in memory from a local HttpServer.
 */
package com.ss.camera.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.base.common.utils.RateDialogUtils;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerTypeAdapter;
import com.brinelin.imageeditlibrary.editimage.stickershop.StickerShopActivity;
import com.cameraeditor.adjustable.R;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.editimagesingleselector.MediaStoreProvider;
import com.ss.camera.MainActivity;
import com.ss.camera.billing.PrimeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The permission the tiles check; ready grants it, and when it is missing the tap requests it
     * with request code 4.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, and that no other was: its class, and its "code" extra for the picker. */
    private void assertStarted(Class<?> started, int code) {
        // getNextStartedActivity consumes the intent it returns, so successive calls walk the
        // started activities in order; the final null check fails if a tap started two.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        // -1 is the default when the extra is absent, so passing -1 asserts the started activity
        // got no code extra at all.
        assertEquals(code, intent.getIntExtra("code", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Grants storage and clears prime_is_need_to_show_rate_dialog, so a tap in these tests goes to
     * the tile's feature instead of a permission request or a rate dialog.
     */
    private void ready() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        prefs.edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
    }

    @Test
    public void stickerTileOpensThePickerOnceDownloadedAndTheStoreBefore() {
        ready();
        // With the emoji pack marked downloaded the tile opens the picker with code 293, while the
        // face tile, not marked, opens the sticker store with no code.
        prefs.edit().putBoolean("download_emoji", true).apply();
        tap(R.id.home_emoji);
        assertStarted(ImageSingleSelectorActivity.class, 293);
        tap(R.id.home_face);
        assertStarted(StickerShopActivity.class, -1);
        // The store's Apply on the downloaded pack comes back here and opens the picker for it.
        assertTrue(prefs.getBoolean("main_filter_more", false));
        // The broadcast is app-local; idling lets the receiver run before the intent is read, and
        // that intent opens the picker with code 294.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("apply_store_face"));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(ImageSingleSelectorActivity.class, 294);
    }

    @Test
    public void storeApplyOnTheStarPackOpensThePickerWhosePickOpensTheEditorOnTheStars() throws Exception {
        ready();
        // Two 40x40 PNGs: one becomes the only sticker of the stars pack, the other the photo the
        // picker will list.
        File star = new File(activity.getFilesDir(), "Scamera/Sticker/stars/star_01.png"), photo = new File(activity.getCacheDir(), "photo.png");
        star.getParentFile().mkdirs();
        for (File file : new File[]{star, photo}) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // MediaStoreProvider is installed before the insert so the row pointing at photo.png can
        // be queried by the picker.
        MediaStoreProvider.install();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        tap(R.id.home_face);
        // The store is built from the very intent the face tile started, so it opens exactly as
        // the tap launched it.
        StickerShopActivity store = Robolectric.buildActivity(StickerShopActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView packs = (RecyclerView) store.findViewById(R.id.editor_shop_list);
        // The holder at position 5 exists only once it is scrolled into view and the looper has
        // idled; its apply button is what the test clicks.
        packs.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        packs.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Apply finishes the store, and the home activity then starts the picker with code 298.
        assertTrue(store.isFinishing());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(298, pick.getIntExtra("code", -1));

        ImageSingleSelectorActivity picker = Robolectric.buildActivity(ImageSingleSelectorActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.picker_images);
        // The picker fills its grid asynchronously, so the loop sleeps 10 ms and advances the
        // looper up to 500 times, about 5 seconds of real time, until a row appears.
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Picking the first photo makes the picker start EditImageActivity, built here from that
        // intent.
        grid.getChildAt(0).performClick();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Gives posts made during the editor's setup 100 ms of looper time before its state is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The editor must open in sticker mode with type 6 selected and exactly one sticker, the
        // single star_01.png written above.
        assertEquals(EditImageActivity.MODE_STICKERS, editor.editMode);
        assertEquals(6, ((StickerTypeAdapter) ((RecyclerView) editor.findViewById(R.id.stickers_type_list)).getAdapter()).selectedType);
        assertEquals(1, editor.stickerRecycler.getAdapter().getItemCount());
    }

    @Test
    public void toolTilesOpenThePickerWithTheirCodes() {
        ready();
        tap(R.id.home_splash);
        assertStarted(ImageSingleSelectorActivity.class, 308);
        tap(R.id.home_blur);
        assertStarted(ImageSingleSelectorActivity.class, 309);
        tap(R.id.home_collage);
        assertStarted(ImageSingleSelectorActivity.class, 310);
    }

    @Test
    public void browAndBlushShareTheirDebounce() throws InterruptedException {
        ready();
        // Brow opens the picker with code 291 and sets select_main_beauty_feature; blush right
        // after starts nothing because both tiles share one debounce.
        tap(R.id.home_brow);
        assertStarted(ImageSingleSelectorActivity.class, 291);
        assertTrue(prefs.getBoolean("select_main_beauty_feature", false));
        tap(R.id.home_blush);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A real sleep; the looper's clock is not advanced here, and after it the blush tap opens
        // the picker with code 292.
        Thread.sleep(500);
        tap(R.id.home_blush);
        assertStarted(ImageSingleSelectorActivity.class, 292);
    }

    @Test
    public void firstStickerTapShowsTheRateDialogInsteadOfTheFeature() {
        // Unlike ready, the rate-dialog flag is left alone, and RateDialogUtils.clickCount is
        // reset because a static field keeps its value across tests in the same JVM.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        RateDialogUtils.clickCount = 0;
        prefs.edit().putBoolean("download_glass", true).apply();
        tap(R.id.home_glass);
        // The first tap shows a dialog instead of the feature and sets
        // prime_first_show_mix_rate_dialog; after dismissal the same tile opens the picker with
        // code 295.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs.getBoolean("prime_first_show_mix_rate_dialog", false));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(R.id.home_glass);
        assertStarted(ImageSingleSelectorActivity.class, 295);
    }

    @Test
    public void withoutStorageATapAsksForItAndExplainsAfterARefusal() {
        // Storage is not granted in this test, so the tap requests it.
        tap(R.id.home_love);
        // only the system's permission screen opens
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial fed back directly makes the activity show the home_storage_denied toast.
        activity.onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.home_storage_denied), ShadowToast.getTextOfLatestToast());

        // Once a rationale should be shown, the tap opens a dialog and requests nothing, so the
        // last request object stays the same; its positive button then makes a new request, again
        // with code 4.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ShadowActivity.PermissionsRequest refused = shadowOf(activity).getLastRequestedPermission();
        tap(R.id.home_love);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(refused, shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void mellowWithoutSubscriptionOpensTheSubscriptionScreen() {
        ready();
        // Without is_prime_month the mellow tile opens PrimeActivity and leaves download_mellow
        // unset.
        tap(R.id.home_mellow);
        assertStarted(PrimeActivity.class, -1);
        assertFalse(prefs.getBoolean("download_mellow", false));
    }

    @Test
    public void subscriberDownloadsTheFilterPackAndThenOpensThePicker() throws Exception {
        ready();
        prefs.edit().putBoolean("is_prime_month", true).apply();
        // the hidden address stays hidden, so this download fails
        tap(R.id.home_mellow);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.home_download_failed, "Portrait - Mellow"), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("download_mellow", false));

        // A one-entry zip holding portrait_m.cube, which must end up unpacked in dir.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("portrait_m.cube"));
            out.write("LUT_3D_SIZE 2".getBytes("UTF-8"));
        }
        // Port 0 lets the system pick a free port; the URL below reads it back from the bound
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/portrait_m.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        File dir = new File(activity.getFilesDir(), "filter/portrait_m");
        try {
            HomeFragment homeFragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
            // Calls the static downloadFilter on the fragment in home_container with the local
            // URL, 1, the display name, the target folder and portrait_m.
            HomeFragment.downloadFilter(homeFragment, "http://127.0.0.1:" + server.getAddress().getPort() + "/portrait_m.zip",
                    1, "Portrait - Mellow", dir.getAbsolutePath(), "portrait_m");
            // Polls up to 200 times at 50 ms, about 10 seconds, idling the looper so the
            // completion callback can set download_mellow.
            for (int i = 0; i < 200 && !prefs.getBoolean("download_mellow", false); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stops the server even if waiting throws, releasing the port.
            server.stop(0);
        }
        assertTrue(prefs.getBoolean("download_mellow", false));
        assertTrue(new File(dir, "portrait_m.cube").isFile());
        // With the pack downloaded, the same tile now opens the picker with code 305.
        tap(R.id.home_mellow);
        assertStarted(ImageSingleSelectorActivity.class, 305);
    }
}
