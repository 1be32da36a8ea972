package com.brinelin.imageeditlibrary.editimage.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The download dialog of the filter, background and shape packs, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogsTest {
    private HttpServer server;
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Callback counters; each test checks these exact counts.
     */
    private int started, succeeded, failed;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onDownloadStart() {
            started++;
        }

        @Override
        public void onDownloadSuccess() {
            succeeded++;
        }

        @Override
        public void onDownloadFailed() {
            failed++;
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges to end.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls at most 250 times, sleeping 20 ms each round, about 5 s of sleep in all, and stops
     * early once a success or a failure has been counted.
     */
    private void waitForEnd() throws Exception {
        for (int i = 0; i < 250 && succeeded + failed == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void successUnzipsThePackAndStoresItsPathUnderTheTag() throws Exception {
        // An in-memory zip with one entry inside an "art" folder, so the test can check that
        // unzipping keeps the entry's path.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("art/filter_01.png"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        final byte[] archive = bytes.toByteArray();
        server.createContext("/art.zip", exchange -> {
            // The exact length is declared, so the client sees a complete body.
            exchange.sendResponseHeaders(200, archive.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(archive);
            }
        });
        File folder = new File(activity.getFilesDir(), "filters");

        DownloadDialogs.downloadFileWithDialog(activity, url("/art.zip"), folder.getPath(), "art.zip", "filter_art", listener, activity);
        waitForEnd();

        assertEquals(1, started);
        assertEquals(1, succeeded);
        assertEquals(0, failed);
        // Success means the entry is unpacked under the target folder, the tag holds the zip's
        // path, and the zip itself is deleted.
        assertTrue(new File(folder, "art/filter_01.png").isFile());
        assertEquals(new File(folder, "art.zip").getAbsolutePath(), prefs.getString("filter_art", null));
        assertFalse(new File(folder, "art.zip").exists());
    }

    @Test
    public void aFailedDownloadReportsFailureAndEmptiesTheTag() throws Exception {
        server.createContext("/agnezlovely.ttf", exchange -> {
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // A value already under the tag must be removed when the download fails.
        prefs.edit().putString("agnezlovely.ttf", "/an/earlier/font.ttf").apply();
        File folder = new File(activity.getFilesDir(), "fonts");

        // Fonts use the sticker variant of the download, with a tag equal to the file name.
        DownloadDialogs.downloadStickerWithDialog(activity, url("/agnezlovely.ttf"), folder.getPath(), "agnezlovely.ttf", "agnezlovely.ttf", listener, activity);
        waitForEnd();

        assertEquals(1, failed);
        assertEquals(0, succeeded);
        assertNull(prefs.getString("agnezlovely.ttf", null));
        assertFalse(new File(folder, "agnezlovely.ttf").exists());
    }

    @Test
    public void closingDuringTheDownloadReportsOneFailure() throws Exception {
        final CountDownLatch closed = new CountDownLatch(1);
        server.createContext("/art.zip", exchange -> {
            // The server declares 100000 bytes but sends only 1000, then blocks until the latch
            // opens or 5 s pass, so the download is still running when close is clicked.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            try {
                closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        DownloadDialogs.downloadFileWithDialog(activity, url("/art.zip"), new File(activity.getFilesDir(), "filters").getPath(), "art.zip", "filter_art", listener, activity);

        // The close button of the latest dialog stops the running download.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // Releases the server's handler so its thread can end.
        closed.countDown();
        // Gives the download thread time to notice the close and post its failure to the main
        // looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // Closing must count as exactly one failure, with no success reported.
        assertEquals(1, failed);
        assertEquals(0, succeeded);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
