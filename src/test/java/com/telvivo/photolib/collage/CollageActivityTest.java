/*
 * Runs CollageActivity under Robolectric against a local HttpServer whose endpoints each play one
 * download outcome: a valid zip, a server error, a body that is not a zip, and a zip held half
 * sent on a latch. Each test opens the screen through open, points one tab's downloadUrls entry at
 * an endpoint, taps that tab and then checks its badge and spinner, the progress dialog, default
 * shared preferences and the pack folder under the files directory. startServer and stopServer run
 * around every test, and stopServer releases the latch so a held response can end.
 */
package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.sticker.StickerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The collage screen as the picker opens it, and its sticker strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CollageActivityTest {
    /**
     * Pack names in tab order: PACKS[i - 1] belongs to strip position i, because position 0 is the
     * built-in pack.
     */
    private static final String[] PACKS = {"emojis", "face", "glass", "heart", "shines", "stars"};
    private HttpServer server;
    /**
     * The glass.zip handler waits on this after its first 10 bytes; the cancel test or stopServer
     * counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Activity activity;
    private RecyclerView strip;
    private RecyclerView grid;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/emojis.zip", exchange -> {
            // The entries sit under an emojis/ folder in the zip, yet a.png and b.png must end up
            // directly in the pack folder.
            byte[] zip = zip("emojis/a.png", "emojis/b.png");
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.createContext("/face.zip", exchange -> {
            // Status 500 with a length of -1, meaning no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/heart.zip", exchange -> {
            // Declares exactly the 9 bytes of "not a zip", so the transfer completes and only
            // unzipping can fail.
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not a zip".getBytes());
            exchange.close();
        });
        server.createContext("/glass.zip", exchange -> {
            byte[] zip = zip("glass/a.png");
            exchange.sendResponseHeaders(200, zip.length);
            // Sends and flushes the first 10 bytes so the download is under way, then blocks until
            // release before sending the rest.
            exchange.getResponseBody().write(zip, 0, 10);
            exchange.getResponseBody().flush();
            try {
                release.await();
                exchange.getResponseBody().write(zip, 10, zip.length - 10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can see it after the handler
                // returns.
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Frees a handler still waiting on the latch before the server stops, so its thread is not
        // left blocked.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void builtInTabTogglesAndTheGridFollows() throws Exception {
        open();
        // Seven tabs: the built-in pack at 0 and the six downloadable packs at 1 to 6.
        assertEquals(7, strip.getAdapter().getItemCount());
        // No pack was downloaded: every downloadable tab shows its badge, none a spinner.
        for (int i = 1; i <= 6; i++) {
            assertEquals(View.VISIBLE, tab(i).findViewById(R.id.download_icon).getVisibility());
            assertEquals(View.GONE, tab(i).findViewById(R.id.progress_bar).getVisibility());
        }
        // The built-in pack shows from the start, with whatever stickers the assets hold.
        assertEquals(activity.getAssets().list("stickers/watermark").length, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertNotNull(tab(0).findViewById(R.id.sticker_item_layout).getBackground());

        // Tapping the selected built-in tab hides the grid and a second tap shows it again; a
        // non-null background marks the selected tab.
        tap(0);
        idle();
        assertEquals(View.GONE, grid.getVisibility());
        tap(0);
        idle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertNotNull(tab(0).findViewById(R.id.sticker_item_layout).getBackground());
    }

    @Test
    public void missingPackDownloadsUnzipsAndIsSelected() throws Exception {
        open();
        // downloadUrls is an array on the adapter, so each test redirects one tab to the local
        // server before tapping it.
        adapter().downloadUrls[1] = url("emojis.zip");
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up the tab shows the spinner in place of its badge.
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.progress_bar).getVisibility());
        waitUntilClosed(dialog);

        File pack = new File(activity.getFilesDir(), "Scamera/Sticker/emojis");
        assertTrue(new File(pack, "a.png").isFile() && new File(pack, "b.png").isFile());
        // The preference under the pack's name marks it installed; only its presence is checked.
        assertNotNull(prefs().getString("emojis", null));
        // The new pack becomes the selection: position 1, its folder as selectedPath, two stickers
        // in the grid, and the selected background moved from tab 0 to tab 1.
        assertEquals(1, adapter().selectedPosition);
        assertEquals(pack.getAbsolutePath(), adapter().selectedPath);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, tab(1).findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, tab(1).findViewById(R.id.progress_bar).getVisibility());
        assertNotNull(tab(1).findViewById(R.id.sticker_item_layout).getBackground());
        assertNull(tab(0).findViewById(R.id.sticker_item_layout).getBackground());

        // Installed now: a second tap clears it without downloading again.
        tap(1);
        assertEquals(View.GONE, grid.getVisibility());
        // The latest dialog being the same instance shows no new download dialog opened.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void serverErrorLeavesThePackNotInstalled() throws Exception {
        open();
        adapter().downloadUrls[2] = url("face.zip");
        tap(2);
        waitUntilClosed(ShadowDialog.getLatestDialog());

        // After the 500 reply the pack has no preference and no folder, and its badge is back.
        assertNull(prefs().getString("face", null));
        assertFalse(new File(activity.getFilesDir(), "Scamera/Sticker/face").exists());
        assertEquals(View.VISIBLE, tab(2).findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, tab(2).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aPackThatWillNotUnzipIsReportedAndLeftNotInstalled() throws Exception {
        open();
        adapter().downloadUrls[4] = url("heart.zip");
        tap(4);
        waitUntilClosed(ShadowDialog.getLatestDialog());

        assertEquals(View.GONE, tab(4).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, tab(4).findViewById(R.id.download_icon).getVisibility());
        // The failed unzip shows the Download failed toast, the pack stays unmarked, and no
        // heart.zip is found in the public Downloads PhotoEditor folder.
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("heart", null));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PhotoEditor/heart.zip").exists());
    }

    @Test
    public void closingTheDialogCancelsTheDownload() throws Exception {
        open();
        adapter().downloadUrls[3] = url("glass.zip");
        tap(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Closing the dialog must bring the badge back at once, while the server is still holding
        // the rest of the body.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        idle();
        assertEquals(View.VISIBLE, tab(3).findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, tab(3).findViewById(R.id.progress_bar).getVisibility());

        // The server may now finish the body: a download that was not cancelled would install the pack.
        release.countDown();
        // Waits up to 500 times 20 ms, about 10 seconds, for OkGo's HTTP client to have no running
        // calls, then idles so any late callback has run before the checks.
        for (int i = 0; i < 500 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        idle();
        assertNull(prefs().getString("glass", null));
        assertFalse(new File(activity.getFilesDir(), "Scamera/Sticker/glass").exists());
    }

    @Test
    public void offlineShowsTheToastAndStartsNothing() throws Exception {
        open();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the tap count as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(4);
        idle();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        // No dialog means no download started.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, tab(4).findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, tab(4).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void deletedStickerFolderResetsEveryPack() throws Exception {
        // The application context is used because the folders and preferences must exist before
        // open builds the activity.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        File stickerDir = new File(context.getFilesDir(), "Scamera/Sticker");
        for (String pack : PACKS) {
            assertTrue(new File(stickerDir, pack).mkdirs());
            // commit writes synchronously, so the values are stored before the activity reads
            // them.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(pack, pack + ".zip").commit();
        }
        open();
        for (int i = 1; i <= 6; i++) {
            // A folder plus a preference makes every pack show as installed, with no badge.
            assertEquals(View.GONE, tab(i).findViewById(R.id.download_icon).getVisibility());
        }

        for (String pack : PACKS) {
            assertTrue(new File(stickerDir, pack).delete());
        }
        // The parent folder is removed as well; rebinding every tab with notifyDataSetChanged then
        // clears each pack's preference and brings every badge back.
        assertTrue(stickerDir.delete());
        adapter().notifyDataSetChanged();
        idle();
        for (int i = 1; i <= 6; i++) {
            assertNull(prefs().getString(PACKS[i - 1], null));
            assertEquals(View.VISIBLE, tab(i).findViewById(R.id.download_icon).getVisibility());
        }
    }

    /** Opens the collage screen the way the picker does: CollageActivity.start from a host activity. */
    private void open() throws Exception {
        // A plain Activity hosts the call; the intent it starts is checked and used to build
        // CollageActivity as the picker would launch it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(host.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG in the host's cache is passed to start as the picture's absolute path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollageActivity.start(host, picture.getAbsolutePath());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        idle();
        strip = (RecyclerView) activity.findViewById(R.id.collage_sticker_types);
        grid = (RecyclerView) activity.findViewById(R.id.collage_sticker_grid);
    }

    private StickerAdapter adapter() {
        return (StickerAdapter) strip.getAdapter();
    }

    private View tab(int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so every tab
        // the tests read must fit the 480x800 dp screen set on the class.
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        // The click goes to the tab's icon view, and the looper is not idled here, so callers idle
        // or wait themselves.
        tab(position).findViewById(R.id.icon).performClick();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntilClosed(Dialog dialog) throws InterruptedException {
        // Downloads finish on other threads, so this sleeps 20 ms and idles up to 500 times, about
        // 10 seconds, until the dialog closes, then idles once more for work posted at the close.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(dialog.isShowing());
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static byte[] zip(String... names) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry is a new 8x8 PNG compressed straight into the zip stream and closed
                // before the next entry starts.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
        }
        // Read after the try block, so the closed ZipOutputStream has finished the archive and the
        // bytes form a complete zip.
        return bytes.toByteArray();
    }
}
