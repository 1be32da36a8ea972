/*
 * Runs the sticker step of the image editor. setupViews borrows the sticker view, panel, hide
 * button and sticker list from the host EditImageActivity, builds the category and sticker lists,
 * and opens one category chosen by a one-shot preference flag. showStickers fills the sticker list
 * for a folder, and decodeSticker turns a chosen path into a Bitmap. StickerDrawCallback draws
 * every placed sticker onto a supplied canvas and receives the finished image. resetStickers
 * returns the activity to mode 0 and clears sticker state after both success and failure, and
 * editImageActivity must be assigned from outside before setupViews because the fragment never
 * sets it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.common.toast.ToastUtil;
import com.base.common.util.PackageChecker;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerTypeAdapter;
import com.brinelin.imageeditlibrary.editimage.callback.ImageEditCallback;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class StickerFragment extends BaseEditFragment {

    public static final String TAG = StickerFragment.class.getName();

    private View rootView;

    /**
     * Host activity, assigned by the caller. Every method here reads shared views and editMode
     * from it, and setupViews only tries a toast and wires nothing while it is still null.
     */
    public EditImageActivity editImageActivity;

    private LinearLayout stickerPanel;
    private RecyclerView typeRecycler, stickerRecycler;
    private View hidePanelButton;

    private StickerTypeAdapter stickerTypeAdapter;
    private StickerListAdapter stickerListAdapter;
    private LinearLayoutManager typeLayoutManager, stickerLayoutManager;

    /**
     * Taken from the activity in setupViews; its bank of placed items is what drawStickers renders
     * and what resetStickers clears.
     */
    public StickerView stickerView;
    private AssetManager assetManager;
    /**
     * Built in setupViews together with paint and used by drawStickers. The filter clears no flags
     * and adds anti-aliasing and bitmap filtering to every draw, so scaled or rotated stickers are
     * smoothed.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Holds the last bitmap returned by decodeSticker; resetStickers recycles it, so this field is
     * shared between decoding and reset.
     */
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Asset stream reused by decodeSticker, opened and closed within a single call.
     */
    private InputStream inputStream;
    public StickerDrawCallback canvasCallback;

    /**
     * Decode settings for asset stickers only: RGB_565 uses two bytes per pixel and keeps no alpha
     * channel. File stickers are decoded with default options instead.
     */
    private BitmapFactory.Options decodeOptions;

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // the category list found in it by setupViews stays the same object. Inflating with a null
        // parent means the layout root's own layout params are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Enters sticker mode and opens the category requested through the preferences, if any
    public final void setupViews() {
        // Without a host activity nothing is wired and only a toast is tried; any exception thrown
        // by the toast itself is ignored.
        if (editImageActivity == null) {
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(),"Error,please try again").show();
                } catch (Exception e) {}
            }
        }else{
            // editMode 1 must be set before showStickers runs below, because showStickers returns
            // at once when the activity is in any other mode.
            editImageActivity.editMode = 1;
            decodeOptions=new BitmapFactory.Options();
            decodeOptions.inPreferredConfig= Bitmap.Config.RGB_565;
            paint  = new Paint();
            paint.setDither(true);
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
            // The sticker list, its panel and the hide button belong to the activity's layout,
            // while the category list lives in this fragment's rootView; both lists scroll
            // horizontally.
            stickerView=editImageActivity.stickerView;
            hidePanelButton=editImageActivity.hidePanelButton;
            stickerPanel=editImageActivity.stickerPanel;
            stickerRecycler=editImageActivity.stickerRecycler;
            typeRecycler = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);
            typeLayoutManager = new LinearLayoutManager(getContext());
            typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeRecycler.setLayoutManager(typeLayoutManager);
            stickerTypeAdapter = new StickerTypeAdapter(this);
            typeRecycler.setAdapter(stickerTypeAdapter);
            stickerLayoutManager = new LinearLayoutManager(getContext());
            stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            stickerRecycler.setLayoutManager(stickerLayoutManager);
            stickerListAdapter = new StickerListAdapter(this);
            stickerRecycler.setAdapter(stickerListAdapter);
            // The hide button only hides the panel; it neither leaves sticker mode nor clears
            // placed stickers.
            hidePanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        stickerPanel.setVisibility(View.GONE);

                }
            });
        }
        // stickerView stays null if setupViews has never wired it, which this check covers when
        // the host activity was missing.
        if (stickerView != null) {
            stickerView.setVisibility(View.VISIBLE);
        }
        // Hidden on entry; this fragment only ever hides the bottom bar.
        editImageActivity.bottomBar.setVisibility(View.GONE);
        // Category choice. In the primary and secondary packages, six preference flags are checked
        // in a fixed order and the first one set wins. For example, edit_face true with edit_emoji
        // false gives type 2 and the face folder under the app's files directory. With no flag
        // set, or in any other package, type 0 and the asset folder stickers/watermark are used.
        if (PackageChecker.isPrimaryApp(getContext().getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji",false)) {
                // The flag is written back to false so the jump happens only once. apply() writes
                // to disk asynchronously but updates the in-memory preferences at once, so a
                // second setupViews call already sees it cleared.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_emoji", false).apply();
                // The adapter's selected type and path are set to match the folder and type number
                // passed to showStickers just below, so the highlighted category agrees with the
                // list shown.
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 1;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis", 1);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_face", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 2;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face", 2);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_glass", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 3;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass", 3);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_love", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 4;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart", 4);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_flicker", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 5;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines", 5);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_star", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 6;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars", 6);
            } else {
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 0;
                    // Unlike the other categories this is a relative path, the form
                    // AssetManager.open takes, rather than an absolute path under getFilesDir().
                    stickerTypeAdapter.currentPath = "stickers/watermark";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers("stickers/watermark", 0);
            }
        } else if (PackageChecker.isSecondaryApp(getContext().getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_emoji", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 1;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis", 1);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_face", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 2;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()   + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face", 2);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_glass", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 3;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass", 3);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_love", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 4;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart", 4);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_flicker", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 5;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines", 5);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star",false)) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_star", false).apply();
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 6;
                    stickerTypeAdapter.currentPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers(getActivity().getFilesDir().getAbsolutePath()  + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars", 6);
            } else {
                if (stickerTypeAdapter != null) {
                    stickerTypeAdapter.selectedType = 0;
                    stickerTypeAdapter.currentPath = "stickers/watermark";
                    stickerTypeAdapter.notifyDataSetChanged();
                }
                showStickers("stickers/watermark", 0);
            }
        } else {
            // Any other package always opens the watermark category.
            if (stickerTypeAdapter != null) {
                stickerTypeAdapter.selectedType = 0;
                stickerTypeAdapter.currentPath = "stickers/watermark";
                stickerTypeAdapter.notifyDataSetChanged();
            }
            showStickers("stickers/watermark", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // showStickers
    public final void showStickers(String folderPath, int mode) {
        // Loads only while the activity is in sticker mode 1. With no activity attached the check
        // is skipped and loading proceeds.
        if (editImageActivity != null && editImageActivity.editMode != 1) {
            return;
        }
        if (stickerListAdapter != null) {
            // The adapter receives both the folder and its type number, and refresh then redraws
            // the list.
            stickerListAdapter.loadStickers(folderPath,mode
            );
            stickerListAdapter.refresh();
        }
        // Reopens the panel if the hide button closed it earlier.
        if (stickerPanel.getVisibility() == View.GONE) {
            stickerPanel.setVisibility(View.VISIBLE);
        }
    }

    // hide stickerPanel
    public final void hideStickerPanel() {
        // Only hides the panel, leaving editMode and the placed stickers untouched, unlike
        // resetStickers.
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        }
    }

    // decodeSticker
    public final Bitmap decodeSticker(String path) {
        // The adapter's fromAssets flag chooses the source. An asset-relative path is opened
        // through AssetManager and decoded with decodeOptions, while a file path is decoded with
        // default options. IOExceptions are caught here and never reach the caller.
        try {
            if (stickerListAdapter.fromAssets) {
                assetManager = getResources().getAssets();
                inputStream = assetManager.open(path);
                // If decodeOptions is still null because setupViews has not run, BitmapFactory
                // falls back to its default options.
                bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                inputStream.close();
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (IOException e) {
        }
        // The result is also kept in the bitmap field, which resetStickers later recycles.
        return bitmap;
    }

    /**
     * Inner class, so it draws with the fragment's stickerView, paint and drawFilter. drawStickers
     * renders placed stickers onto a supplied canvas under an extra transform m, and onBitmapReady
     * receives the finished image.
     */
    public final class StickerDrawCallback extends ImageEditCallback {

        @Override
        public final void drawStickers(Canvas c, Matrix m) {
            if(stickerView!=null){
                // draw Stickers
                LinkedHashMap<Integer, StickerItem> addItems = stickerView.getBank();
                for (Integer id : addItems.keySet()) {
                    StickerItem item = addItems.get(id);
                    // postConcat changes the item's own matrix in place, so its placement is
                    // followed by m. For example, a sticker translated by (100, 50) with m scaling
                    // by 2 lands at (200, 100). m is applied once per call, and resetStickers
                    // clears the items after the result is applied.
                    item.matrix.postConcat(m);
                    c.setDrawFilter(drawFilter);
                    c.drawBitmap(item.bitmap, item.matrix, paint);
                }
            }
        }

        @Override
        public final void onBitmapReady(Bitmap bitmap) {
            // Both outcomes end in resetStickers. On null, the activity's original bitmap is
            // applied again so the image stays as it was before the sticker step, and a toast
            // reports the error.
            if(bitmap!=null){
                editImageActivity.applyBitmap(bitmap);
                resetStickers();
            }else{
                editImageActivity.applyBitmap(editImageActivity.originalBitmap);
                resetStickers();
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(),"Edit error").show();
                    } catch (Exception e) {}
                }
            }
        }
    }

    public final void resetStickers() {

        // Leaves sticker mode. editMode 0 makes later showStickers calls return early, the pager
        // goes back to its first page, and the category selection returns to type 0, the watermark
        // assets.
        editImageActivity.editMode = 0;
        editImageActivity.viewPager.setCurrentItem(0);
        editImageActivity.effectPanel.setVisibility(View.GONE);
        editImageActivity.hintText.setText("");
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        }
        if (stickerTypeAdapter != null) {
            stickerTypeAdapter.selectedType = 0;
            stickerTypeAdapter.currentPath = "stickers/watermark";
            stickerTypeAdapter.notifyDataSetChanged();
        }
        if (stickerListAdapter != null) {
            stickerListAdapter.refresh();
        }
        editImageActivity.bottomBar.setVisibility(View.GONE);
        if (stickerView != null) {
            // The sticker view is cleared before the last decoded bitmap is recycled below.
            stickerView.clear();
            stickerView.setVisibility(View.GONE);
        }
        // Frees the pixel memory of the last decoded sticker. The isRecycled check and nulling the
        // field leave a repeated reset with nothing to recycle.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
