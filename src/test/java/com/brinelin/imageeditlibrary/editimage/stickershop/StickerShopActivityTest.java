/*
 * Drives the sticker store under Robolectric against a JDK HttpServer on a system-chosen port of
 * 127.0.0.1. setUp writes the server's address into the download_base_url preference before any
 * store is built. Each download test registers a handler for one pack path, opens the store
 * through its static start method as a plain activity would, and taps a row's free button. It then
 * polls that pack's download flag in preferences while draining the main looper. Success must
 * leave the unpacked sticker and an apply button; a cut-short transfer must leave the flag false
 * and nothing on disk.
 */
package com.brinelin.imageeditlibrary.editimage.stickershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The sticker store as the home screen opens it, against a pack server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopActivityTest {
    private Context context;
    private SharedPreferences prefs;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // the user has already answered the rate prompt
        prefs.edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
        // Port 0 lets the system pick a free port and backlog 0 takes the system default, so tests
        // never compete for a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // The trailing /packs/ means a pack named X is fetched at /packs/X.zip, which is the path
        // each test's handler is registered under.
        prefs.edit().putString("download_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/packs/").apply();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once, without waiting for open exchanges, and frees the
        // port for the next test.
        server.stop(0);
    }

    /** An archive holding the pack's folder with one sticker. */
    static byte[] pack(String folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip stream must be closed before toByteArray so its central directory gets written;
        // an unclosed stream yields an archive that cannot be read back.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/sticker_01.png"));
            // The tests only check that this entry lands on disk as a file, so its bytes are never
            // decoded.
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private StickerShopActivity openStore() {
        Activity home = Robolectric.setupActivity(Activity.class);
        StickerShopActivity.start(home);
        // Building the store from the intent the start method produced keeps whatever extras that
        // method adds.
        Intent intent = shadowOf(home).getNextStartedActivity();
        StickerShopActivity store = Robolectric.buildActivity(StickerShopActivity.class, intent).setup().get();
        idle();
        return store;
    }

    private static void idle() {
        // idleFor advances the paused looper's clock by 50 ms, so posts delayed within that window
        // run too, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View row(StickerShopActivity store, int position) {
        // getChildAt counts laid-out children, which matches the adapter position only while the
        // list is unscrolled, as it is in these tests.
        return ((RecyclerView) store.findViewById(R.id.editor_shop_list)).getChildAt(position);
    }

    /** Waits for the download's callbacks on the main looper until the flag is set or five seconds pass. */
    private void waitForDownload(String flag, boolean expected) throws Exception {
        // The default is the opposite of expected, so a missing key counts as not done yet; 250
        // rounds of 20 ms make the five-second cap.
        for (int i = 0; i < 250 && prefs.getBoolean(flag, !expected) != expected; i++) {
            Thread.sleep(20);
            idle();
        }
        // One more pause and drain lets work posted around the time the flag flips run before the
        // rows are read.
        Thread.sleep(100);
        idle();
    }

    @Test
    public void freeDownloadsAndUnzipsThePackAndShowsItApplied() throws Exception {
        final byte[] archive = pack("heart");
        server.createContext("/packs/heart.zip", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(archive);
            }
        });
        StickerShopActivity store = openStore();
        assertEquals(6, ((RecyclerView) store.findViewById(R.id.editor_shop_list)).getAdapter().getItemCount());
        // Row 3 is the pack served as heart.zip and tracked by the download_love flag; before the
        // download it offers no apply button.
        assertEquals(View.GONE, row(store, 3).findViewById(R.id.apply).getVisibility());

        row(store, 3).findViewById(R.id.free).performClick();
        waitForDownload("download_love", true);

        assertTrue(prefs.getBoolean("download_love", false));
        assertTrue(new File(context.getFilesDir(), "Scamera/Sticker/heart/sticker_01.png").isFile());
        // The store must have saved a path under the pack's folder name, or new File(null) throws
        // here; the file at that path must be gone once the pack is unpacked.
        assertFalse(new File(prefs.getString("heart", null)).exists());
        assertEquals(View.VISIBLE, row(store, 3).findViewById(R.id.apply).getVisibility());
        assertEquals(View.GONE, row(store, 3).findViewById(R.id.free).getVisibility());
    }

    @Test
    public void aTransferCutShortLeavesNoFlagAndNoPartialFile() throws Exception {
        server.createContext("/packs/emojis.zip", exchange -> {
            // promises more than it sends, then drops the connection
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[20000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        // The flag starts true, so passing shows that a failed transfer clears it rather than
        // merely leaving it unset.
        prefs.edit().putBoolean("download_emoji", true).apply();
        StickerShopActivity store = openStore();

        row(store, 0).findViewById(R.id.free).performClick();
        waitForDownload("download_emoji", false);

        assertFalse(prefs.getBoolean("download_emoji", true));
        String[] left = new File(context.getCacheDir(), "PhotoEditor").list();
        // A missing cache folder and an empty one both count as no partial file left.
        assertEquals(0, left == null ? 0 : left.length);
        assertFalse(new File(context.getFilesDir(), "Scamera/Sticker/emojis").exists());
        // Row 0 still offers the free download after the failure.
        assertEquals(View.VISIBLE, row(store, 0).findViewById(R.id.free).getVisibility());
    }

    @Test
    public void theFinishBroadcastClosesTheStore() {
        StickerShopActivity store = openStore();
        // The store must finish on this local broadcast action alone.
        LocalBroadcastManager.getInstance(store).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
        idle();
        assertTrue(store.isFinishing());
    }
}
