package com.image.singleselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.base.common.toast.ToastUtil;
import com.lanbetec.editimagesingleselector.entry.Image;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The preview of the saved works: swipe through the photos and videos of an album, see a work's
 * details, delete it, go back or to the album.
 */
public class ShowProductionImageActivity extends AppCompatActivity {

    long lastClickTime;
    final Random random = new Random();
    /** The works are the folder the editors save in on the sdcard. */
    boolean isSdcardSource;
    /** The works are an album's folder named by albumInfo. */
    boolean isAlbumSource;
    String albumInfo;
    ProductionGallery gallery;
    ViewPager preview;
    final ArrayList<String> paths = new ArrayList<String>();
    View tipTop;
    View tipBottom;

    // What the details dialog shows of the work at the current position.
    String currentPath;
    String displayName;
    String dateTaken;
    String fileSize;
    String filePath;
    String imageWidth;
    String imageHeight;
    long duration;
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    final DateFormat durationFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    final BitmapFactory.Options options = new BitmapFactory.Options();

    static void start(Activity activity, String albumInfo, int position) {
        activity.startActivity(new Intent(activity, ShowProductionImageActivity.class)
                .putExtra("album_info", albumInfo).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_show_production_image);
        // A duration is formatted as a time of day since the epoch, so in UTC.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        options.inJustDecodeBounds = true;
        albumInfo = getIntent().getStringExtra("album_info");
        isSdcardSource = albumInfo == null;
        isAlbumSource = albumInfo != null;
        paths.addAll(loadPaths());
        gallery = new ProductionGallery(paths);
        gallery.position = getIntent().getIntExtra("position", 0);
        preview = (ViewPager) findViewById(R.id.picker_preview_pager);
        gallery.bind(preview);

        tipTop = findViewById(R.id.picker_preview_tip_top);
        tipBottom = findViewById(R.id.picker_preview_tip_bottom);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_preview_promo", false)) {
            tipTop.setVisibility(View.GONE);
            tipBottom.setVisibility(View.GONE);
        }
        findViewById(R.id.picker_preview_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.picker_preview_album).setOnClickListener(new AlbumClickListener(this));
        findViewById(R.id.picker_preview_info).setOnClickListener(new ItemClickListener(this));
        findViewById(R.id.picker_preview_option).setOnClickListener(new OptionClickListener(this));
        findViewById(R.id.picker_preview_prime).setOnClickListener(new PrimeEntranceClickListener(this));
        findViewById(R.id.picker_preview_banner).setOnClickListener(new BannerPrimeClickListener(this));
        findViewById(R.id.picker_preview_tip_top_close).setOnClickListener(new HideTopTipListener(this));
        findViewById(R.id.picker_preview_tip_bottom_close).setOnClickListener(new HideBottomTipListener(this));
    }

    /** Works may have been added or removed while another screen was in front: back to the first. */
    @Override
    protected void onRestart() {
        super.onRestart();
        ArrayList<String> now = loadPaths();
        if (!now.equals(paths)) {
            paths.clear();
            paths.addAll(now);
            gallery.notifyDataSetChanged();
            preview.post(new ResetPreviewRunnableAlt(this));
        }
    }

    private ArrayList<String> loadPaths() {
        ArrayList<String> loaded = new ArrayList<String>();
        for (Image work : ProductionAlbumActivity.loadWorks(albumInfo)) {
            loaded.add(work.path);
        }
        return loaded;
    }

    /** The Option button: deletes the work shown, once the user confirms. */
    static void handleOption(final ShowProductionImageActivity activity) {
        if (activity.gallery.position < 0 || activity.gallery.position >= activity.paths.size()) {
            ToastUtil.makeText(activity, R.string.error).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.picker_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.picker_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.deleteCurrent();
                    }
                })
                .show();
    }

    private void deleteCurrent() {
        String path = paths.remove(gallery.position);
        new File(path).delete();
        Uri store = path.contains(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().delete(store, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
        gallery.notifyDataSetChanged();
        // The preview fades out and comes back at the first work.
        preview.animate().alpha(0f).setDuration(200).withEndAction(new ResetPreviewRunnable(this));
    }

    /** The user closed a tip: neither tip shows again. */
    static void hidePromo(ShowProductionImageActivity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_preview_promo", true).apply();
    }
}
