/*
 * Runs the beauty editor around one bitmap, sourceBitmap, which only confirm() replaces here. The
 * tool panels and views are public fields that the pages reach through the activity reference
 * createPages gives them. confirm() takes the result from the source that currentMode names, and
 * backToMenu() hides every tool view, then shows sourceBitmap and the menu again. A local
 * broadcast either retitles the confirm bar or, for beauty_to_edit, hands the picture to the image
 * editor.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.toast.ToastUtil;
import com.base.common.utils.AppFlags;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaveUtil;
import com.brinelin.imageeditlibrary.editimage.view.LockedViewPager;
import com.image.common.bitmap.BitmapUtil;
import com.progress.loading.LoadingDialog;

import image.beauty.com.imagebeauty.areas.LandmarkPoint;
import image.beauty.com.imagebeauty.fragment.BaseFragment;
import image.beauty.com.imagebeauty.fragment.BeautyMenuFragment;
import image.beauty.com.imagebeauty.fragment.BigEyesFragment;
import image.beauty.com.imagebeauty.fragment.FilterFragment;
import image.beauty.com.imagebeauty.fragment.MakeupFragment;
import image.beauty.com.imagebeauty.fragment.RetouchFragment;
import image.beauty.com.imagebeauty.fragment.SeekBarProgressListener;
import image.beauty.com.imagebeauty.fragment.SkinSliderFragment;
import image.beauty.com.imagebeauty.fragment.SkinToneFragment;
import image.beauty.com.imagebeauty.fragment.SlimFaceFragment;
import image.beauty.com.imagebeauty.fragment.ToolPanelFragment;
import image.beauty.com.imagebeauty.view.BeautyImageView;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.CompareView;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.io.File;
import java.util.ArrayList;

/**
 * The beauty editor: the picture, and under it a pager whose page 0 is the tool menu and whose
 * other pages are the tools' panels. A tool in use hides the header and shows the confirm bar,
 * titled by the "fragment_name" broadcast; confirm keeps the tool's result, cancel drops it.
 */
public class BeautyActivity extends AppCompatActivity implements View.OnClickListener {
    public BeautyImageView mainImage;
    public LockedViewPager menuPager;
    public BeautyMenuFragment menuFragment;
    public ToolPanelFragment hairColorFragment;
    public ToolPanelFragment lipstickFragment;
    public ToolPanelFragment brightSkinFragment;
    public SkinToneFragment skinToneFragment;
    public BigEyesFragment bigEyesFragment;
    public ToolPanelFragment smootherFragment;
    public RetouchFragment retouchFragment;
    public ToolPanelFragment beautyFilterFragment;
    public SlimFaceFragment slimFaceFragment;
    public MakeupFragment makeupFragment;
    /** The picture being edited, with every confirmed edit. */
    public Bitmap sourceBitmap;
    /**
     * This is the path the picture was opened from; openEditor falls back to it when the edited
     * copy cannot be saved.
     */
    public String imagePath;
    /** The tool in use: 0 none, 1 hair colour, 2 lipstick, 3 teeth, 4 brighten, 5 skin tone, 6 big eyes, 7 smoother, 8 retouch, 9 filter, 10 slim face, 12 makeup. */
    public int currentMode;
    public View headerView;
    public View undoView;
    public View redoView;
    public View confirmBar;
    public View brushPanel;
    public CompareView compareView;
    /**
     * This is the paint surface for hair colour, lipstick and teeth, and its strokes are what
     * undo, redo and the brush controls act on.
     */
    public HairAndLipColorView colorView;
    public SeekBar brushSizeSeekBar;
    public ImageView brushIcon;
    public ImageView eraserIcon;
    public TextView brushText;
    public BigEyesView bigEyesView;
    public SlimFaceView slimFaceView;
    public Dialog progressDialog;
    /** The face's landmarks in sourceBitmap's pixels; null until detected, or when there is no face. */
    public ArrayList<LandmarkPoint> facePoints;
    /** Whether the big-eyes or slim-face panel still has to detect the picture's face. */
    public boolean needDetectFace;
    public boolean hasFace;
    private TextView titleText;
    /**
     * The receiver is registered for fragment_name and beauty_to_edit only, so any action other
     * than fragment_name opens the editor.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("fragment_name".equals(intent.getAction())) {
                titleText.setText(intent.getStringExtra("fragment_name"));
            } else {
                openEditor();
            }
        }
    };

    /**
     * The path travels under file_path, which onCreate reads back.
     */
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, BeautyActivity.class).putExtra("file_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made afresh below and wired to this activity, so none is restored.
        super.onCreate(null);
        imagePath = getIntent().getStringExtra("file_path");
        // The bitmap is decoded, then turned by the degree that BitmapUtil.readDegree reads from
        // the same file.
        sourceBitmap = imagePath == null ? null : BitmapUtil.rotate(BitmapUtil.readDegree(imagePath), BitmapUtil.decodeFile(imagePath));
        // A missing path, or a null bitmap from decoding and rotating, shows edit_error and closes
        // the activity before any view or receiver is set up.
        if (sourceBitmap == null) {
            ToastUtil.makeText(this, R.string.edit_error).show();
            finish();
            return;
        }
        // A new picture's face is not known yet, so big eyes and slim face must detect it first.
        needDetectFace = true;
        AppFlags.needBeautyAnim = true;
        setContentView(R.layout.beauty_activity);
        headerView = findViewById(R.id.beauty_header);
        titleText = (TextView) findViewById(R.id.beauty_tool_title);
        mainImage = (BeautyImageView) findViewById(R.id.beauty_main_image);
        colorView = (HairAndLipColorView) findViewById(R.id.beauty_color_view);
        bigEyesView = (BigEyesView) findViewById(R.id.beauty_big_eyes_view);
        slimFaceView = (SlimFaceView) findViewById(R.id.beauty_slim_face_view);
        compareView = (CompareView) findViewById(R.id.beauty_compare);
        undoView = findViewById(R.id.beauty_undo);
        redoView = findViewById(R.id.beauty_redo);
        confirmBar = findViewById(R.id.beauty_confirm_bar);
        brushPanel = findViewById(R.id.beauty_brush_panel);
        brushIcon = (ImageView) findViewById(R.id.beauty_brush_icon);
        eraserIcon = (ImageView) findViewById(R.id.beauty_eraser_icon);
        brushText = (TextView) findViewById(R.id.beauty_brush_text);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.beauty_brush_size);
        menuPager = (LockedViewPager) findViewById(R.id.beauty_menu_pager);
        // These seven buttons share this activity's onClick, which tells them apart by id.
        for (int id : new int[]{R.id.beauty_back, R.id.beauty_cancel, R.id.beauty_confirm, R.id.beauty_undo, R.id.beauty_redo, R.id.beauty_brush_icon, R.id.beauty_eraser_icon}) {
            findViewById(id).setOnClickListener(this);
        }
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress sets the stroke width, and half of it, by integer division, sets the
                // radius: 21 gives width 21 and radius 10.
                colorView.setPaintWidth(progress);
                colorView.setRadius(progress / 2);
            }
        });
        mainImage.setImageBitmap(sourceBitmap);
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Retouch and makeup take taps on the picture, in its pixels.
                ToolPanelFragment panel = currentMode == 8 ? retouchFragment : currentMode == 12 ? makeupFragment : null;
                if (panel != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // The inverse of the image matrix maps a view point to bitmap pixels. If the
                    // picture is drawn at twice its size with no offset, a tap at (100, 50)
                    // reaches the panel as (50, 25).
                    Matrix toBitmap = new Matrix();
                    mainImage.getImageMatrix().invert(toBitmap);
                    float[] point = {event.getX(), event.getY()};
                    toBitmap.mapPoints(point);
                    panel.onPictureTap(point[0], point[1]);
                }
                // Returning true for every event of the gesture, ACTION_DOWN included, keeps its
                // later events, ACTION_UP among them, coming to this listener. With neither tool
                // in use, the view's own touch handling runs.
                return panel != null;
            }
        });
        progressDialog = new LoadingDialog(this);
        createPages();
        IntentFilter filter = new IntentFilter("fragment_name");
        filter.addAction("beauty_to_edit");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /** The pager's pages, at the numbers the menu switches to; page 10 is not used. */
    private void createPages() {
        menuFragment = BeautyMenuFragment.newInstance();
        // The menu is wired here; the loop below wires only the ToolPanelFragment pages.
        menuFragment.activity = this;
        // Each panel's number matches its tool's currentMode value: 1 for hair colour, 2 for
        // lipstick, and so on up to 12 for makeup.
        hairColorFragment = ToolPanelFragment.newInstance(R.string.hair_color, 1, 0x7A3B1E);
        lipstickFragment = ToolPanelFragment.newInstance(R.string.lipstick, 2, 0xD0204A);
        // Brighten and smoother are two SkinSliderFragment instances told apart by title and by
        // number, 4 and 7; confirm() reads each one's resultBitmap.
        brightSkinFragment = ToolPanelFragment.withArguments(new SkinSliderFragment(), R.string.bright_color, 4, 0);
        skinToneFragment = ToolPanelFragment.withArguments(new SkinToneFragment(), R.string.skin_color, 5, 0);
        bigEyesFragment = ToolPanelFragment.withArguments(new BigEyesFragment(), R.string.big_eyes, 6, 0);
        smootherFragment = ToolPanelFragment.withArguments(new SkinSliderFragment(), R.string.smoother, 7, 0);
        retouchFragment = ToolPanelFragment.withArguments(new RetouchFragment(), R.string.beauty_retouch_hint, 8, 0);
        beautyFilterFragment = ToolPanelFragment.withArguments(new FilterFragment(), R.string.beauty_filter, 9, 0);
        slimFaceFragment = ToolPanelFragment.withArguments(new SlimFaceFragment(), R.string.slim_face, 10, 0);
        makeupFragment = ToolPanelFragment.withArguments(new MakeupFragment(), R.string.beauty_makeup, 12, 0);
        // A plain BaseFragment fills index 10, so makeupFragment sits at index 11.
        final Fragment[] pages = {menuFragment, hairColorFragment, lipstickFragment, brightSkinFragment, skinToneFragment, bigEyesFragment,
                smootherFragment, retouchFragment, beautyFilterFragment, slimFaceFragment, new BaseFragment(), makeupFragment};
        for (Fragment page : pages) {
            if (page instanceof ToolPanelFragment) {
                ((ToolPanelFragment) page).activity = this;
            }
        }
        // With 11 offscreen pages allowed, all 12 pages stay alive, so no page's view is destroyed
        // while the pager lives.
        menuPager.setOffscreenPageLimit(pages.length - 1);
        menuPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter hands out the instances held in the fields, so the pages shown are
                // the same objects that confirm() and backToMenu() use.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.beauty_back) {
            // Back leaves the editor without writing sourceBitmap anywhere.
            finish();
        } else if (id == R.id.beauty_cancel) {
            // Cancel leaves the tool without touching sourceBitmap.
            backToMenu();
        } else if (id == R.id.beauty_confirm) {
            confirm();
        } else if (id == R.id.beauty_undo) {
            // Undo and redo act on the colour brush's strokes only.
            colorView.undo();
        } else if (id == R.id.beauty_redo) {
            colorView.redo();
        } else {
            // The brush and the eraser: the one chosen shows selected.
            colorView.touchMode = id == R.id.beauty_brush_icon ? 1 : 2;
            // touchMode 1 is the brush and 2 the eraser; each icon and the label follow it.
            brushIcon.setImageResource(colorView.touchMode == 1 ? R.drawable.ic_edit_seclect : R.drawable.beauty_ic_edit);
            eraserIcon.setImageResource(colorView.touchMode == 2 ? R.drawable.beauty_ic_eraser_seclect : R.drawable.ic_eraser_beauty);
            brushText.setText(colorView.touchMode == 1 ? R.string.text_brush : R.string.beauty_text_eraser);
        }
    }

    /** Keeps the result of the tool in use as the picture, then goes back to the menu. */
    private void confirm() {
        Bitmap result = null;
        // Hair colour, lipstick and teeth all paint on colorView, so its bitmap is their result.
        if (currentMode >= 1 && currentMode <= 3) {
            result = colorView.getResultBitmap();
        } else if (currentMode == 4) {
            result = brightSkinFragment.resultBitmap;
        } else if (currentMode == 5) {
            result = skinToneFragment.resultBitmap;
        } else if (currentMode == 6) {
            // Big eyes and slim face take their result from their views; the other tools take it
            // from their panels.
            result = bigEyesView.bitmap;
        } else if (currentMode == 7) {
            result = smootherFragment.resultBitmap;
        } else if (currentMode == 8) {
            result = retouchFragment.resultBitmap;
        } else if (currentMode == 9) {
            result = beautyFilterFragment.resultBitmap;
        } else if (currentMode == 10) {
            result = slimFaceView.getResultBitmap();
        } else if (currentMode == 12) {
            result = makeupFragment.resultBitmap;
        }
        // With no result, as in mode 0 or 11 or when the tool produced nothing, the picture stays
        // as it was.
        if (result != null) {
            sourceBitmap = result;
        }
        backToMenu();
    }

    /** Before a colour-brush edit: no stroke is left from before, and the controls that the first stroke brings up are hidden. */
    public void prepareEdit() {
        colorView.reset();
        compareView.setVisibility(View.GONE);
        undoView.setVisibility(View.GONE);
        redoView.setVisibility(View.GONE);
    }

    /** Leaves the tool in use: the picture and the menu show again. */
    public void backToMenu() {
        // Mode 0 stops the picture from taking taps for retouch or makeup.
        currentMode = 0;
        // This is cleared so a later retouch has no result until the panel makes one.
        retouchFragment.resultBitmap = null;
        colorView.setVisibility(View.GONE);
        colorView.reset();
        bigEyesView.setVisibility(View.GONE);
        // The big-eyes and slim-face panels are released every time, whichever tool was in use.
        bigEyesFragment.release();
        slimFaceView.setVisibility(View.GONE);
        slimFaceFragment.release();
        compareView.setVisibility(View.GONE);
        undoView.setVisibility(View.GONE);
        redoView.setVisibility(View.GONE);
        brushPanel.setVisibility(View.GONE);
        confirmBar.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        mainImage.setVisibility(View.VISIBLE);
        // After confirm this is the new result; after cancel it is the last confirmed picture.
        mainImage.setImageBitmap(sourceBitmap);
        menuPager.setVisibility(View.VISIBLE);
        menuPager.setCurrentItem(0);
    }

    /** Hands the picture, as edited so far, to the image editor. */
    private void openEditor() {
        // Each call overwrites the same cache file.
        String path = new File(getCacheDir(), "beauty_to_edit.jpg").getPath();
        // If saving fails, the editor gets the original file, without the edits made here.
        EditImageActivity.start(this, BitmapSaveUtil.saveJpg(sourceBitmap, path) ? path : imagePath);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no broadcast reaches it while
        // the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
