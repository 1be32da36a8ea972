/*
 * Lists the saved works of one folder in a three-column grid backed by MultiSelectAdapter, and
 * opens ShowProductionImageActivity at a tapped work. onCreate wires the adapter's listeners,
 * registers the local broadcast receiver and runs the first reload. reload swaps in a fresh list
 * from loadWorks, leaves selection mode and toggles the empty view. The receiver is unregistered
 * in onDestroy before the activity is torn down.
 */
package com.image.singleselector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.common.helper.ActivityHelper;
import com.base.common.utils.StorageUtil;
import com.lanbetec.editimagesingleselector.adapter.MultiSelectAdapter;
import com.lanbetec.editimagesingleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The album of saved works: the pictures and videos of the album's folder, newest first. A tap
 * opens the preview at that work; a long press starts selecting, and the title shows the count.
 */
public class ProductionAlbumActivity extends AppCompatActivity {

    /**
     * No name can end with two of these suffixes, so each file is added at most once; ".mp4" is
     * the only video type.
     */
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".mp4"};

    /**
     * Null means the editors' save folder; it is handed to the preview so that both screens build
     * the same list in the same order.
     */
    private String albumInfo;
    private MultiSelectAdapter adapter;
    private TextView title;

    /** The preview asks for a fresh list after a change, and for this screen to close on its Back. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_activity".equals(intent.getAction())) {
                finish();
            } else {
                // Any other action the filter lets through is "reload_image_from_sdcard", sent by
                // the preview after a delete.
                reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_production_album);
        albumInfo = getIntent().getStringExtra("album_info");
        title = (TextView) findViewById(R.id.picker_album_title);
        RecyclerView grid = (RecyclerView) findViewById(R.id.picker_album_works);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MultiSelectAdapter(this);
        adapter.countListener = new MultiSelectAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                showCount(count);
            }
        };
        adapter.itemClickListener = new MultiSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter may report a position for an item no longer bound; nothing is opened
                // then.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                PreferenceManager.getDefaultSharedPreferences(ProductionAlbumActivity.this).edit()
                        .putBoolean("is_select_image_from_gallery", true).apply();
                // The position indexes the list from loadWorks, which the preview rebuilds from
                // the same albumInfo, so it lands on the same work while the folder is unchanged.
                ShowProductionImageActivity.start(ProductionAlbumActivity.this, albumInfo, position);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        };
        grid.setAdapter(adapter);
        findViewById(R.id.picker_album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.finishActivity(ProductionAlbumActivity.this);
            }
        });
        IntentFilter filter = new IntentFilter("reload_image_from_sdcard");
        filter.addAction("finish_activity");
        // The receiver is registered before the first reload, so no broadcast sent from then on is
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        reload();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In select mode the first Back only clears the selection, and a second Back closes the
        // screen.
        if (adapter.selectMode) {
            leaveSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    private void reload() {
        adapter.images = loadWorks(albumInfo);
        // Selected positions refer to the old list, so they are cleared; the notifyDataSetChanged
        // inside leaveSelectMode also redraws the grid with the new list.
        leaveSelectMode();
        findViewById(R.id.picker_album_empty).setVisibility(adapter.images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void leaveSelectMode() {
        adapter.clearSelection();
        adapter.selectMode = false;
        adapter.notifyDataSetChanged();
        showCount(0);
    }

    private void showCount(int count) {
        // A count of 0 restores the plain title instead of showing "0 selected".
        title.setText(count > 0 ? getString(R.string.picker_album_selected, count) : getString(R.string.picker_album_title));
    }

    /** The works in the album's folder (null: the folder the editors save in), newest first. */
    static ArrayList<Image> loadWorks(String albumInfo) {
        File folder = albumInfo == null ? StorageUtil.folder() : new File(albumInfo);
        ArrayList<File> files = new ArrayList<File>();
        File[] listed = folder.listFiles();
        if (listed != null) {
            for (File file : listed) {
                for (String extension : EXTENSIONS) {
                    // isFile drops folders whose names end like a picture, and lowercasing lets
                    // ".JPG" match ".jpg".
                    if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                        files.add(file);
                    }
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The editors name their files by the time, so the name breaks a tie.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                // With equal times, names are compared in reverse, so "b.jpg" comes before
                // "a.jpg".
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        ArrayList<Image> works = new ArrayList<Image>();
        for (File file : files) {
            // The time is passed in whole seconds: 5123 ms becomes 5.
            works.add(new Image(file.getPath(), file.lastModified() / 1000, file.getName()));
        }
        return works;
    }
}
