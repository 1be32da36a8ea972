/*
 * Runs the editing screen. onCreate decodes and rotates the picture, wires the buttons and the
 * three-page bottom pager, and opens sticker mode when a preference flag asks for it. The pager
 * hands each page fragment a reference back to this activity through bindFragment. Both tools act
 * on the shared mainBitmap, which applyBitmap replaces, recycling the old copy unless it is the
 * original. Apply and Cancel dispatch on editMode to the sticker or tilt-shift fragment. Save runs
 * SaveTask, which writes a JPEG off the main thread and then opens ShareActivity on it.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.base.common.toast.ToastUtil;
import com.base.common.utils.StorageUtil;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaveUtil;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanUtil;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.image.common.bitmap.BitmapUtil;

/**
 * The image editor: the picture (extra "file_path") with a main menu of two tools, stickers and tilt-shift, in the
 * bottom pager (page 0 the menu, 1 the sticker types, 2 the tilt-shift modes). A tool's work is kept with Apply or
 * dropped with Cancel; Save writes the picture where the editors save and shows it. When one of the
 * edit_&lt;pack&gt; preferences is set the editor opens straight in sticker mode, on that pack.
 */
public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are the values of editMode; applyEdit, cancelEdit and onBackPressed branch on them.
     */
    public static final int MODE_NONE = 0, MODE_STICKERS = 1, MODE_TILT_SHIFT = 2;
    /**
     * Preference keys that request sticker mode at start. Any one set to true triggers
     * openStickers, and all of them are set to false when the picture fails to load.
     */
    private static final String[] STICKER_FLAGS = {"edit_emoji", "edit_face", "edit_glass", "edit_love", "edit_flicker", "edit_star"};

    /**
     * openTiltShift sets this to MODE_TILT_SHIFT. In MODE_NONE, back leaves the screen; in any
     * other mode, back cancels the current tool.
     */
    public int editMode = MODE_NONE;
    /** The picture as opened. */
    public Bitmap originalBitmap;
    /** The picture with the edits applied so far. */
    public Bitmap mainBitmap;
    public View mainPanel, effectPanel, bottomBar, hidePanelButton;
    public TextView hintText, blurHint;
    public ViewPager viewPager;
    public StickerView stickerView;
    public LinearLayout stickerPanel, tiltShiftPanel;
    public RecyclerView stickerRecycler;
    public FrameLayout touchArea;
    public SeekBar blurSeekBar;
    public TiltShiftImageView tiltShiftImageView;
    private ImageView mainImage;
    private StickerFragment stickerFragment;
    private TiltShiftFragment tiltShiftFragment;
    /**
     * SaveTask shows this before the write and dismisses it afterwards.
     */
    private Dialog loadingDialog;
    /**
     * Set on the main thread before SaveTask starts; the task's background step and its
     * post-execute step both read it.
     */
    private String outputPath;

    /**
     * Launches the editor on the picture at path, which travels as the file_path extra.
     */
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, EditImageActivity.class).putExtra("file_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_edit_image);
        mainPanel = findViewById(R.id.editor_main_panel);
        effectPanel = findViewById(R.id.editor_effect_panel);
        hintText = (TextView) findViewById(R.id.editor_hint);
        mainImage = (ImageView) findViewById(R.id.editor_main_image);
        stickerView = (StickerView) findViewById(R.id.editor_sticker_view);
        tiltShiftImageView = (TiltShiftImageView) findViewById(R.id.editor_tilt_shift_view);
        blurHint = (TextView) findViewById(R.id.editor_blur_hint);
        stickerPanel = (LinearLayout) findViewById(R.id.editor_sticker_panel);
        hidePanelButton = findViewById(R.id.editor_hide_panel);
        stickerRecycler = (RecyclerView) findViewById(R.id.editor_sticker_list);
        tiltShiftPanel = (LinearLayout) findViewById(R.id.editor_tilt_shift_panel);
        touchArea = (FrameLayout) findViewById(R.id.editor_touch_area);
        blurSeekBar = (SeekBar) findViewById(R.id.editor_blur_seek_bar);
        bottomBar = findViewById(R.id.editor_bottom_bar);
        viewPager = (ViewPager) findViewById(R.id.editor_view_pager);
        findViewById(R.id.editor_back).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        findViewById(R.id.editor_cancel).setOnClickListener(this);
        findViewById(R.id.editor_apply).setOnClickListener(this);
        // Pages kept from before the activity was made again need their host before they are set up.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            bindFragment(fragment);
        }
        // A limit of two offscreen pages keeps all three pages created from page 0 onward, so
        // stickerFragment and tiltShiftFragment are bound before any tool opens.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new BottomPagerAdapter(getSupportFragmentManager()));

        String path = getIntent().getStringExtra("file_path");
        // The decoded bitmap is turned by the orientation degree that BitmapUtil reads from the
        // file; without a path the result is null and the screen closes below.
        originalBitmap = path == null ? null : BitmapUtil.rotate(BitmapUtil.readDegree(path), BitmapUtil.decodeFile(path));
        if (originalBitmap == null) {
            // the sticker mode asked for was not used; it must not carry over to the next editor
            for (String flag : STICKER_FLAGS) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(flag, false).apply();
            }
            ToastUtil.makeText(this, R.string.edit_error).show();
            finish();
            return;
        }
        // mainBitmap starts as the very same object as originalBitmap; applyBitmap relies on that
        // identity so it never recycles the original.
        mainBitmap = originalBitmap;
        mainImage.setImageBitmap(mainBitmap);
        loadingDialog = BaseActivity.createLoadingDialog(this);
        if (stickerModeRequested()) {
            // runs once the pager has made its pages
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    openStickers();
                }
            });
        }
    }

    /**
     * Returns true when any STICKER_FLAGS preference is set; this check does not clear the flags.
     */
    private boolean stickerModeRequested() {
        for (String flag : STICKER_FLAGS) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(flag, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a page fragment its host. It is called both for fragments the manager restored and for
     * each page the adapter instantiates, so old and new pages get the same wiring. Sticker pages
     * also get a fresh draw callback, which applyEdit later uses to render the stickers.
     */
    private void bindFragment(Fragment fragment) {
        if (fragment instanceof StickerFragment) {
            stickerFragment = (StickerFragment) fragment;
            stickerFragment.editImageActivity = this;
            stickerFragment.canvasCallback = stickerFragment.new StickerDrawCallback();
        } else if (fragment instanceof TiltShiftFragment) {
            tiltShiftFragment = (TiltShiftFragment) fragment;
            tiltShiftFragment.editImageActivity = this;
        }
    }

    /** Sticker mode: the sticker types below, the chosen type's stickers above them. */
    public void openStickers() {
        effectPanel.setVisibility(View.VISIBLE);
        hintText.setText(R.string.editor_sticker);
        // Page 1 is the StickerFragment, as BottomPagerAdapter.getItem sets out.
        viewPager.setCurrentItem(1);
        // This needs stickerFragment to be bound already; the call from onCreate is posted so it
        // runs after the pager has made its pages.
        stickerFragment.setupViews();
    }

    /** Tilt-shift mode: the radial and linear modes below, the blur strength bar above them. */
    public void openTiltShift() {
        editMode = MODE_TILT_SHIFT;
        effectPanel.setVisibility(View.VISIBLE);
        hintText.setText(R.string.editor_tilt_shift);
        viewPager.setCurrentItem(2);
        tiltShiftPanel.setVisibility(View.VISIBLE);
        // Progress is scaled by 0.1 and then truncated, so progress 55 gives 5.5, which becomes a
        // blur radius of 5.
        tiltShiftImageView.setBlurRadius((int) (blurSeekBar.getProgress() * 0.1f));
        tiltShiftImageView.setVisibility(View.VISIBLE);
    }

    /** Makes the bitmap the edited picture. */
    public void applyBitmap(Bitmap bitmap) {
        // Null, and the bitmap already shown, are ignored, so a repeated call cannot recycle the
        // picture on screen.
        if (bitmap == null || bitmap == mainBitmap) {
            return;
        }
        // The original is never recycled because originalBitmap still refers to it; an
        // intermediate result is freed as soon as it is replaced.
        if (mainBitmap != originalBitmap) {
            BitmapUtil.recycle(mainBitmap);
        }
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_back) {
            onBackPressed();
        } else if (id == R.id.editor_save) {
            // Each save gets a new time-named file from StorageUtil, which also creates the
            // folder.
            outputPath = StorageUtil.getOutputFile().getAbsolutePath();
            // Saves mainBitmap, the picture with every edit applied so far.
            new SaveTask().execute(mainBitmap);
        } else if (id == R.id.editor_cancel) {
            cancelEdit();
        } else if (id == R.id.editor_apply) {
            applyEdit();
        }
    }

    /**
     * Applies the current tool's work; in MODE_NONE it does nothing.
     */
    private void applyEdit() {
        if (editMode == MODE_STICKERS) {
            // The stickers lie where the picture is shown, fitted in the middle of the sticker view.
            Matrix bitmapToView = new Matrix();
            // Example: a 2000x1000 picture in a 1000x1000 view scales by 0.5 to 1000x500, centred
            // 250 pixels down. The inverse then maps the view point (500, 500) to the picture
            // point (1000, 500).
            bitmapToView.setRectToRect(new RectF(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight()),
                    new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()), Matrix.ScaleToFit.CENTER);
            Matrix viewToBitmap = new Matrix();
            bitmapToView.invert(viewToBitmap);
            // Passes the fragment's draw callback the picture and the view-to-picture mapping, so
            // sticker positions can be turned into picture pixels.
            stickerFragment.canvasCallback.render(mainBitmap, viewToBitmap);
        } else if (editMode == MODE_TILT_SHIFT) {
            // The bottom bar is hidden while the fragment's blur merge task runs on mainBitmap.
            bottomBar.setVisibility(View.GONE);
            tiltShiftFragment.new BlurMergeTask().execute(mainBitmap);
        }
    }

    private void cancelEdit() {
        if (editMode == MODE_STICKERS) {
            stickerFragment.resetStickers();
        } else if (editMode == MODE_TILT_SHIFT) {
            tiltShiftFragment.resetTiltShift();
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a tool, back works like Cancel and the screen stays open.
        if (editMode != MODE_NONE) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 is the main menu, page 1 the stickers and page 2 tilt-shift.
     */
    final class BottomPagerAdapter extends FragmentPagerAdapter {
        BottomPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return StickerFragment.newInstance();
            } else if (position == 2) {
                return TiltShiftFragment.newInstance();
            }
            return new MainMenuFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for a
            // position. Binding here, not in getItem, therefore covers both new and reused pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            bindFragment(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /** Writes the picture to a new file where the editors save, then shows it. */
    final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // This runs on the main thread before the write, so the dialog covers the whole save.
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Runs off the main thread; the result tells whether the JPEG was written to
            // outputPath.
            return BitmapSaveUtil.saveJpg(bitmaps[0], outputPath);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            loadingDialog.dismiss();
            // On success, MediaScanUtil is given the new file and ShareActivity is opened on it
            // under the extra_output key it reads.
            if (saved) {
                MediaScanUtil.scanFile(EditImageActivity.this, outputPath);
                startActivity(new Intent(EditImageActivity.this, ShareActivity.class).putExtra("extra_output", outputPath));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            } else {
                ToastUtil.makeText(EditImageActivity.this, R.string.save_error).show();
            }
        }
    }
}
