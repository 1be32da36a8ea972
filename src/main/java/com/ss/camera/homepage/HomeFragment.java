/*
 * Builds the home screen's tiles and routes their taps. The sticker and filter tiles each get
 * their own listener object, given this fragment. Splash, blur, collage and album share one
 * listener that first checks the write-storage permission. The static helpers read the fragment's
 * activity and preferences, which onAttach sets, so they work only once the fragment is attached.
 * Storage requests use code 4, and their result reaches MainActivity.onRequestPermissionsResult
 * through the activity they are made on.
 */
package com.ss.camera.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.editimage.download.DownloadDialogs;
import com.brinelin.imageeditlibrary.editimage.download.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.stickershop.StickerShopActivity;
import com.cameraeditor.adjustable.R;
import com.image.singleselector.util.AlbumLauncher;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;

/** The home screen: one tile per feature. */
public class HomeFragment extends Fragment {
    /**
     * The same string as Manifest.permission.WRITE_EXTERNAL_STORAGE.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    // downloadFilter's index 1, 2, 3
    private static final String[] FILTER_FLAGS = {"download_mellow", "download_blonde", "download_vibrant"};

    /**
     * These are package-private so the tile listener classes and the static helpers in this
     * package can read them.
     */
    Activity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    long lastClickTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is read once here, so the static helpers can use it later without
        // calling getActivity().
        activity = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // One editor is kept for the fragment's life and reused by openFilterDownload.
        prefEditor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        view.findViewById(R.id.home_brow).setOnClickListener(new BrowClickListener(this));
        view.findViewById(R.id.home_blush).setOnClickListener(new BlushClickListener(this));
        view.findViewById(R.id.home_emoji).setOnClickListener(new EmojiClickListener(this));
        view.findViewById(R.id.home_face).setOnClickListener(new FaceClickListener(this));
        view.findViewById(R.id.home_glass).setOnClickListener(new GlassClickListener(this));
        view.findViewById(R.id.home_love).setOnClickListener(new LoveClickListener(this));
        view.findViewById(R.id.home_flicker).setOnClickListener(new FlickerClickListener(this));
        view.findViewById(R.id.home_mellow).setOnClickListener(new MellowClickListener(this));
        view.findViewById(R.id.home_blonde).setOnClickListener(new BlondeClickListener(this));
        view.findViewById(R.id.home_vibrant).setOnClickListener(new VibrantClickListener(this));
        View.OnClickListener toolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the tap only asks for it; the user taps again once it is
                // granted.
                if (!isAppReady()) {
                    ActivityCompat.requestPermissions(activity, new String[]{STORAGE}, 4);
                } else if (v.getId() == R.id.home_album) {
                    AlbumLauncher.start(activity, null);
                } else {
                    // Splash gives 308, blur 309, and the remaining tile, collage, gives 310;
                    // album was handled above.
                    int code = v.getId() == R.id.home_splash ? 308 : v.getId() == R.id.home_blur ? 309 : 310;
                    ImageSingleSelectorActivity.start(activity, code);
                    // activity_in animates the picker in, and the home screen gets no exit
                    // animation.
                    activity.overridePendingTransition(R.anim.activity_in, 0);
                }
            }
        };
        view.findViewById(R.id.home_splash).setOnClickListener(toolClickListener);
        view.findViewById(R.id.home_blur).setOnClickListener(toolClickListener);
        view.findViewById(R.id.home_collage).setOnClickListener(toolClickListener);
        view.findViewById(R.id.home_album).setOnClickListener(toolClickListener);
        return view;
    }

    /** The features read and write pictures, so the app is ready once storage may be written. */
    boolean isAppReady() {
        // The permission is checked on each tap, so a permission withdrawn in the system settings
        // is noticed.
        return ContextCompat.checkSelfPermission(activity, STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Reached when storage was refused before: says why it is needed and asks again (request code 4). */
    static void onStorageGranted(final HomeFragment homeFragment) {
        new AlertDialog.Builder(homeFragment.activity)
                .setMessage(R.string.home_storage_rationale)
                .setPositiveButton(R.string.home_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This uses the same code 4 as the tile listener, so MainActivity handles
                        // this answer too.
                        ActivityCompat.requestPermissions(homeFragment.activity, new String[]{STORAGE}, 4);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Downloads the filter pack at url and unzips it into targetDir; on success the tile of filter index opens the picker. */
    static void downloadFilter(final HomeFragment homeFragment, String url, final int index, final String title, String targetDir, String name) {
        // The archive is saved in targetDir under name plus ".zip".
        DownloadDialogs.downloadFileWithDialog(homeFragment.activity, url, targetDir, name + ".zip", name, new DownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess() {
                // index runs from 1 to 3: 1 sets download_mellow and 3 sets download_vibrant. Any
                // other index throws ArrayIndexOutOfBoundsException before a flag is stored.
                homeFragment.prefs.edit().putBoolean(FILTER_FLAGS[index - 1], true).apply();
            }

            @Override
            public void onDownloadFailed() {
                // The title fills the placeholder in the failure message.
                ToastUtil.makeText(homeFragment.activity, homeFragment.getString(R.string.home_download_failed, title)).show();
            }
        }, homeFragment.activity);
    }

    /** The sticker packs come from the sticker store, whose downloads set the download_<pack> flags the tiles read. */
    static void openFilterDownload(HomeFragment homeFragment, int index) {
        // Opened from here, the store's Apply sends the pack back to MainActivity, which opens the picker for it.
        homeFragment.prefEditor.putBoolean("main_filter_more", true).apply();
        StickerShopActivity.start(homeFragment.activity);
        // The same entry animation as the tool tiles is used, with none for the home screen.
        homeFragment.activity.overridePendingTransition(R.anim.activity_in, 0);
    }
}
