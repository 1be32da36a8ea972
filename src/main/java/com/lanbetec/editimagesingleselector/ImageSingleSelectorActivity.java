/*
 * Lets the user pick one picture from the device and opens a feature screen with it, choosing the
 * screen by the integer code the caller passed in. onCreate sets up a three-column grid backed by
 * SingleSelectAdapter and starts ImageLoader. When the folders arrive, showFolders fills the
 * folder spinner and shows the first folder, and each later spinner choice swaps the grid's images
 * through showFolder. A change in the adapter's selection calls pick with the last selected image;
 * pick writes a mode flag to the default SharedPreferences where the code needs one, then starts
 * the target activity.
 */
package com.lanbetec.editimagesingleselector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.base.common.helper.ActivityHelper;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.bumptech.glide.Glide;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.lanbetec.editimagesingleselector.adapter.SingleSelectAdapter;
import com.lanbetec.editimagesingleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.ImageFolder;
import com.lanbetec.editimagesingleselector.loader.ImageLoader;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.telvivo.photolib.collage.CollageActivity;

import java.util.ArrayList;

import image.beauty.com.imagebeauty.BeautyActivity;

/**
 * The image picker: a grid of the device's pictures, one folder at a time. Tapping a picture hands
 * it to the part that code names; the zoom mark of a cell shows the picture large.
 */
public class ImageSingleSelectorActivity extends AppCompatActivity {

    /** The sticker-mode flags of the image editor, for the codes 293 to 298 in turn. */
    private static final String[] STICKER_FLAGS = {"edit_emoji", "edit_face", "edit_glass", "edit_love", "edit_flicker", "edit_star"};

    /**
     * Selects the target screen in pick; it is 0 when the intent has no "code" extra, and pick's
     * default case ignores 0.
     */
    private int code;
    private SingleSelectAdapter adapter;
    /**
     * Kept so the spinner listener can look up a folder by position; it stays null until the
     * loader's callback has run.
     */
    private ArrayList<ImageFolder> folders;
    private ImageView zoomPreview;

    /**
     * The code travels as the "code" extra, which onCreate reads back with a default of 0.
     */
    public static void start(Activity activity, int code) {
        activity.startActivity(new Intent(activity, ImageSingleSelectorActivity.class).putExtra("code", code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.picker_activity_image_single_selector);
        code = getIntent().getIntExtra("code", 0);
        zoomPreview = (ImageView) findViewById(R2.id.picker_zoom_preview);
        RecyclerView grid = (RecyclerView) findViewById(R2.id.picker_images);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SingleSelectAdapter(this, 1, true);
        // The listener takes the last element of selected, so selected must hold at least one
        // image whenever this fires.
        adapter.changeListener = new SingleSelectAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                // The tapped picture is the one added last.
                pick(adapter.selected.get(adapter.selected.size() - 1));
            }
        };
        // This is a second path that does not call pick: the picture is only previewed, and
        // tapping the preview hides it again.
        adapter.itemClickListener = new SingleSelectAdapter.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Image image) {
                Glide.with(ImageSingleSelectorActivity.this).load(image.path).into(zoomPreview);
                zoomPreview.setVisibility(View.VISIBLE);
            }
        };
        grid.setAdapter(adapter);
        zoomPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomPreview.setVisibility(View.GONE);
            }
        });
        findViewById(R2.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.finishActivity(ImageSingleSelectorActivity.this);
            }
        });
        ImageLoader.loadImages(this, new ImageLoader.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(final ArrayList<ImageFolder> loaded) {
                // The loader calls back on its own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFolders(loaded);
                    }
                });
            }
        });
    }

    /**
     * Names are added in the same order as folders, so a spinner position indexes folders
     * directly.
     */
    private void showFolders(ArrayList<ImageFolder> loaded) {
        folders = loaded;
        ArrayList<String> names = new ArrayList<String>();
        for (ImageFolder folder : folders) {
            names.add(folder.name);
        }
        ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        namesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R2.id.picker_folders);
        spinner.setAdapter(namesAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner usually reports position 0 once its adapter is laid out; that repeat call
        // hits the identity check in showFolder and returns early.
        showFolder(folders.get(0));
    }

    private void showFolder(ImageFolder folder) {
        // This is a reference comparison, so choosing the folder already shown keeps its selection
        // and highlight.
        if (adapter.images == folder.images) {
            return;
        }
        // Selection and highlight name rows of the folder shown before.
        adapter.selected.clear();
        adapter.selectedPosition = -1;
        adapter.setImages(folder.images);
        // The empty marker follows the folder just shown: it is visible only when that folder has
        // no images.
        findViewById(R2.id.picker_empty).setVisibility(folder.images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Hands the picture to the part that code names, setting first the mode flag that part reads. */
    private void pick(Image image) {
        // apply() updates the in-memory preferences at once, so the activity started next already
        // reads the flag.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        switch (code) {
            case 291:
                editor.putBoolean("beauty_eyebrow", true).apply();
                BeautyActivity.start(this, image.path);
                break;
            case 292:
                editor.putBoolean("beauty_blush", true).apply();
                BeautyActivity.start(this, image.path);
                break;
            case 293:
            case 294:
            case 295:
            case 296:
            case 297:
            case 298:
                // The code is mapped to an array index, so 293 becomes 0 ("edit_emoji") and 296
                // becomes 3 ("edit_love"); only true is ever written here.
                editor.putBoolean(STICKER_FLAGS[code - 293], true).apply();
                EditImageActivity.start(this, image.path);
                break;
            // Codes 305 to 307 open the same editor as the sticker codes but set no flag.
            case 305:
            case 306:
            case 307:
                EditImageActivity.start(this, image.path);
                break;
            case 308:
                SplashMainActivity.start(this, image.path);
                break;
            case 309:
                BlurMainActivity.start(this, image.path);
                break;
            case 310:
                CollageActivity.start(this, image.path);
                break;
            // Any other code, including 0, starts nothing, so the picker stays open.
            default:
                break;
        }
    }
}
