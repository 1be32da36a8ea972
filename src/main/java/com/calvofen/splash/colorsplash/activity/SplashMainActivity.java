/*
 * Hosts the color-splash editing screen: a toolbar of image buttons, a brush settings dialog and a
 * color picker all drive a ColorSplashView, and the edited view is then captured as a bitmap and
 * saved. A single click listener, built in the constructor, checks which button was pressed. It
 * switches the view between gray, original, color and zoom modes and swaps each button's
 * highlighted icon. Saving goes through saveParams: the click handler fills it from stored
 * preferences or a SaveOptionsDialog, saveImage captures the view through captureEditedBitmap, and
 * SaveTask writes the file off the main thread and opens the share screen. AppFlags.exitAllowed is
 * cleared on the first touch of the canvas and set again after a successful save, and Back uses it
 * to decide whether to ask before leaving.
 */
package com.calvofen.splash.colorsplash.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.base.common.helper.ActivityHelper;
import com.base.common.savedialog.SaveCallback;
import com.base.common.savedialog.SaveOption;
import com.base.common.savedialog.SaveOptionsDialog;
import com.base.common.savedialog.SaveResult;
import com.base.common.toast.ToastUtil;
import com.base.common.utils.AppFlags;
import com.base.common.utils.SaveOptionUtil;
import com.base.common.utils.StorageUtil;
import com.base.common.utils.LogUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.colorpicker.ColorPickerDialog;
import com.calvofen.splash.colorsplash.utils.FilterAppService;
import com.calvofen.splash.colorsplash.view.BrushPreviewView;
import com.calvofen.splash.colorsplash.view.ColorSplashView;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaveUtil;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Expects a "paintSplashPath" extra, as start() supplies; onCreate hands that path to the canvas,
 * and the save option list is built from it.
 */
public class SplashMainActivity extends BaseActivity {

    /**
     * Non-null only while finishReceiver is registered; onDestroy uses it as the signal to
     * unregister exactly once and then clears it.
     */
    private IntentFilter filter;
    /**
     * 是否展示了提示控件
     */
    private boolean helpShown = false;
    /**
     * Closes this screen when a local broadcast with action receiver_finish arrives.
     */
    private FinishReceiver finishReceiver;
    /**
     * Its current height is used as the vertical offset of the brush dialog, so the dialog opens
     * just below this bar.
     */
    public LinearLayout topLayout;
    public LinearLayout optionsLayout;
    /**
     * The canvas that every mode, stroke, undo and save acts on; this class reads and writes its
     * public fields directly (paths, undonePaths, undoCount, displayRect, backupRect, brushSize).
     */
    public ColorSplashView splashView;
    /**
     * 设置画笔粗细的控件
     */
    private SeekBar sizeSeekBar;
    /**
     * 设置画笔边缘模糊的控件
     */
    private SeekBar edgeSeekBar;
    /**
     * 设置画笔透明度的控件
     */
    private SeekBar opacitySeekBar;
    /**
     * 设置画笔的预览控件
     */
    BrushPreviewView brushPreview;
    /**
     * 是否显示画笔圆圈
     */
    SwitchButton switchButton;
    /**
     * 返回按钮
     */
    private ImageView pickingButton;
    /**
     * 帮助按钮
     */
    private ImageView helpButton;
    /**
     * 放大镜按钮
     */
    private ImageView magnifyButton;
    /**
     * 画笔设置按钮
     */
    private ImageView brushButton;
    /**
     * 撤销按钮
     */
    private ImageView undoButton;
    /**
     * 恢复按钮
     */
    private ImageView redoButton;
    /**
     * 保存按钮
     */
    private ImageView saveButton;
    /**
     * 缩放按钮
     */
    private ImageView zoomButton;
    /**
     * 原始图片按钮
     */
    private ImageView originalButton;
    /**
     * 黑白图片
     */
    private ImageView grayButton;
    /**
     * 彩色图片按钮
     */
    private ImageView colorButton;
    /**
     * 加载撤销和恢复
     */
    private ProgressBar loadingBar;
    /**
     * the layouts below are the help tips
     */
    private LinearLayout helpPickingLayout;
    /**
     * Like helpPickingLayout, each of these tips is shown and hidden as a group by the help button
     * and hideHelpLayouts.
     */
    private LinearLayout helpMagnifyLayout;
    private LinearLayout helpBrushLayout;
    private LinearLayout helpUndoLayout;
    private LinearLayout helpRedoLayout;
    private LinearLayout helpSaveLayout;
    private LinearLayout helpZoomLayout;
    private LinearLayout helpOriginalLayout;
    private LinearLayout helpGrayLayout;
    private LinearLayout helpColorLayout;
    /**
     * google的对话框，用来设置画笔的
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Created lazily on the first brush click and reused afterwards, so aboutView is attached to a
     * dialog only once.
     */
    AlertDialog brushDialog;
    /**
     * Rebuilt on every color button click, seeded with the canvas's current color.
     */
    private ColorPickerDialog colorPickerDialog;
    /**
     * Chosen size option and file format for the pending save; captureEditedBitmap fails while it
     * or its option is null, and SaveTask clears it when it finishes.
     */
    SaveResult saveParams;
    /**
     * Inflated once in onCreate; holds the size, edge and opacity bars, the circle switch and the
     * preview, and becomes the brush dialog's content.
     */
    private View aboutView;
    /**
     * Source image path taken from the launching intent; it is also passed to SaveOptionUtil to
     * build the size options for saving.
     */
    String splashPath;
    /**
     * SaveTask rewrites its file ending in place to match each save's format.
     */
    private String outputPath;
    /**
     * Output of captureEditedBitmap that SaveTask writes; it is recycled and cleared after a
     * successful save.
     */
    private Bitmap resultBitmap;
    /**
     * Shown for the whole background write and dismissed in onPostExecute.
     */
    private Dialog loadingDialog;

    /**
     * Only builds the two listeners. They touch views that are looked up later in onCreate, so
     * neither can run usefully before onCreate has finished.
     */
    public SplashMainActivity() {
        clickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The back arrow behaves exactly like the system Back key, including the prompt
                // about unsaved work.
                if (view.equals(pickingButton)) {
                    onBackPressed();
                } else if (view.equals(saveButton)) {
                    // The preference defaults to true, so the first save always shows the dialog.
                    // It turns false only after a save without the danger flag has stored its
                    // quality and format.
                    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean
                            ("splash_paint_save_dialog_need_show", true)) {
                        LogUtils.log();
                        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("splash_paint_save_quality_without_show_save_dialog", null);
                        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("splash_paint_save_format_without_show_save_dialog", null);
                        // Both stored values are required; if either is missing, the save is
                        // dropped with a toast instead of guessing a setting.
                        if (quality != null && format != null) {
                            SaveOption saveOption;
                            if (saveParams == null) saveParams = new SaveResult();
                            // The stored quality string is matched against options rebuilt for the
                            // current image, so the pixel size follows this picture rather than an
                            // earlier one.
                            saveOption = SaveOptionUtil.findOption(SaveOptionUtil.getOriginOptions(getResources(), splashPath), quality);
                            saveParams.option = saveOption;
                            saveParams.format = format;
                            saveImage();
                        } else
                            ToastUtil.makeText(getApplicationContext(), image.beauty.com.colordemo.R.string.save_error).show();
                    } else {
                        LogUtils.log();
                        ArrayList<SaveOption> originSaveOptions = SaveOptionUtil.getOriginOptions(getResources(), splashPath);
                        // 弹出保存对话框
                        new SaveOptionsDialog(SplashMainActivity.this, "Original", ".jpg", outputPath, originSaveOptions,
                                new SaveCallback() {

                                    @Override
                                    public void onSave(SaveResult data, boolean danger) {
                                        // Only a save without the danger flag is remembered for
                                        // next time; a danger save still goes ahead, but the
                                        // dialog will appear again on the next click.
                                        if (!danger) {
                                            // commit() writes synchronously, so the skip flag and
                                            // the stored values are on disk before the capture
                                            // starts.
                                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                                    .putBoolean("splash_paint_save_dialog_need_show", false).commit();

                                            String quality = SaveOptionUtil.getQuality(data);
                                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                                    .putString("splash_paint_save_quality_without_show_save_dialog", quality)
                                                    .putString("splash_paint_save_format_without_show_save_dialog", data.format)
                                                    .commit();
                                        }
                                        // The dialog's result replaces any earlier params before
                                        // saveImage reads them.
                                        saveParams = data;
                                        saveImage();
                                    }

                                    @Override
                                    public void onError() {
                                        ToastUtil.makeText(getApplicationContext(), com.brinelin.imageeditlibrary.R.string.edit_error).show();
                                    }
                                }).show();
                    }
                } else if (view.equals(grayButton)) {
                    //灰色图片场景来展示
                    splashView.setIsColor(false);
                    // Gray mode clears the color, move, zoom and erase flags on the canvas; only
                    // the gray icon gets its highlighted variant.
                    splashView.setIsMove(false);
                    splashView.setIsZoom(false);
                    splashView.setErase(false);
                    zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                    originalButton.setImageResource(R.drawable.ic_color);
                    grayButton.setImageResource(R.drawable.ic_gray_b);
                    colorButton.setImageResource(R.drawable.ic_color_a);

                } else if (view.equals(undoButton)) {
                    // Moves the newest stroke from paths to undonePaths and redraws the rest.
                    // undoCount limits this to 10 steps: after 10 undos an eleventh click does
                    // nothing until a redo lowers the count to 9.
                    if (null != loadingBar) loadingBar.setVisibility(View.VISIBLE);
                    // 最多撤销10步
                    if (splashView.paths.size() > 0) {
                        // The redo stack is created on first use, so it can be null before any
                        // undo.
                        if (splashView.undonePaths == null) {
                            splashView.undonePaths = new ArrayList<>();
                        }
                        if (splashView.undoCount < 10) {
                            splashView.undoCount++;
                            splashView.undonePaths.add(splashView.paths.get(splashView.paths.size() - 1));
                            splashView.paths.remove(splashView.paths.get(splashView.paths.size() - 1));
                            // redrawPaths rebuilds the canvas from the strokes that remain, so it
                            // has to run after the removal and before invalidate.
                            splashView.redrawPaths();
                            splashView.invalidate();
                        }
                    }
                    if (null != loadingBar) loadingBar.setVisibility(View.GONE);
                } else if (view.equals(redoButton)) {
                    if (null != loadingBar) loadingBar.setVisibility(View.VISIBLE);
                    // The reverse of undo: it pops the most recent undone stroke back onto paths
                    // and lowers undoCount, which frees one more undo step.
                    if (splashView.undonePaths != null && splashView.undonePaths.size() > 0) {
                        splashView.undoCount--;
                        splashView.paths.add(splashView.undonePaths.get(splashView.undonePaths.size() - 1));
                        splashView.undonePaths.remove(splashView.undonePaths.size() - 1);
                        splashView.redrawPaths();
                        splashView.invalidate();
                    }
                    if (null != loadingBar) loadingBar.setVisibility(View.GONE);
                } else if (view.equals(originalButton)) {
                    //原始图片场景展示
                    splashView.setIsColor(false);
                    splashView.setIsMove(false);
                    splashView.setIsZoom(false);
                    // Original mode uses the same flags as gray mode except that erase is turned
                    // on.
                    splashView.setErase(true);
                    zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                    originalButton.setImageResource(R.drawable.ic_color_b);
                    grayButton.setImageResource(R.drawable.ic_gray);
                    colorButton.setImageResource(R.drawable.ic_color_a);
                } else if (view.equals(colorButton)) {
                    //弹出一个颜色选择器
                    splashView.setErase(true);
                    // Color mode turns on both erase and color, then opens a picker for the stroke
                    // color.
                    splashView.setIsColor(true);
                    splashView.setIsMove(false);
                    splashView.setIsZoom(false);
                    colorButton.setImageResource(R.drawable.ic_color_aph);
                    zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                    grayButton.setImageResource(R.drawable.ic_gray);
                    originalButton.setImageResource(R.drawable.ic_color);
                    // The color int goes through a hex string and back. For an opaque color the
                    // string has eight digits, for example 0xff3FA6F5 gives #ff3fa6f5.
                    String colorString = "#" + Integer.toHexString(splashView.getColor());
                    int initColor = Color.parseColor(colorString);
                    colorPickerDialog = new ColorPickerDialog(SplashMainActivity.this, initColor);
                    colorPickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    Resources res = getResources();
                    // Looks up the platform title divider by name and makes it transparent when
                    // the dialog has one; otherwise the lookup finds nothing and the step is
                    // skipped.
                    int tdId = res.getIdentifier("android:id/titleDivider", null, null);
                    View titleDivider = colorPickerDialog.findViewById(tdId);
                    if (null != titleDivider) titleDivider.setBackgroundColor(0x00000000);
                    // Each picked color is pushed into the canvas and shown as the color button's
                    // background.
                    colorPickerDialog.listener = colorChangeListener;
                    colorPickerDialog.init();
                    try {
                        colorPickerDialog.show();
                        // The window size can only be applied after show(): 350dp wide, as tall as
                        // its content, centered vertically. Any exception from showing is
                        // swallowed, so the editor stays usable.
                        WindowManager.LayoutParams lp = colorPickerDialog.getWindow().getAttributes();
                        lp.width = ConvertUtils.dp2px(350.0f);
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        colorPickerDialog.setCancelable(true);
                        colorPickerDialog.setCanceledOnTouchOutside(false);
                        colorPickerDialog.getWindow().setAttributes(lp);
                    } catch (Exception e) {
                    }
                } else if (view.equals(zoomButton)) {
                    // Zoom sets only the zoom flag and leaves the other canvas flags as they were,
                    // while every mode icon except zoom goes back to its plain variant.
                    splashView.setIsZoom(true);
                    zoomButton.setImageResource(R.drawable.ic_zoom_b);
                    originalButton.setImageResource(R.drawable.ic_color);
                    grayButton.setImageResource(R.drawable.ic_gray);
                    colorButton.setImageResource(R.drawable.ic_color_a);
                } else if (view.equals(brushButton)) {
                    //弹出对话框
                    brushButton.setImageResource(R.drawable.ic_brush_b);
                    // The builder doubles as the marker that the dialog already exists.
                    if (dialogBuilder == null) {
                        dialogBuilder = new AlertDialog.Builder(SplashMainActivity.this);
                        brushDialog = dialogBuilder.create();
                        brushDialog.setView(aboutView);
                    }

                    // The window is restyled on every show: transparent background, no dimming,
                    // 85% opacity, top center. It is pushed down by the top bar's current height
                    // so the toolbar stays visible.
                    if (brushDialog != null) {
                        Window window = brushDialog.getWindow();
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        layoutParams.alpha = 0.85f;
                        layoutParams.y = topLayout.getHeight();
                        window.setAttributes(layoutParams);
                    }
                    // The brush icon set to its pressed variant above goes back to the plain icon
                    // only here, when the dialog is dismissed.
                    brushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            brushButton.setImageResource(R.drawable.ic_brush);
                        }
                    });
                    brushDialog.show();
                } else if (view.equals(magnifyButton)) {
                    //放大镜
                    boolean isOpen = splashView.startMagnifier;
                    // Toggles from the canvas's own magnifier state, so the icon follows the view
                    // rather than a separate flag.
                    if (isOpen) {
                        splashView.setStartMagnifier(false);
                        magnifyButton.setImageResource(R.drawable.ic_magnify_);
                    } else {
                        splashView.setStartMagnifier(true);
                        magnifyButton.setImageResource(R.drawable.ic_magnify_b);
                    }
                } else if (view.equals(helpButton)) {
                    // Toggles all ten tips together; helpShown records which state they are in.
                    if (!helpShown) {
                        helpPickingLayout.setVisibility(View.VISIBLE);
                        helpMagnifyLayout.setVisibility(View.VISIBLE);
                        helpBrushLayout.setVisibility(View.VISIBLE);
                        helpUndoLayout.setVisibility(View.VISIBLE);
                        helpRedoLayout.setVisibility(View.VISIBLE);
                        helpSaveLayout.setVisibility(View.VISIBLE);
                        helpZoomLayout.setVisibility(View.VISIBLE);
                        helpOriginalLayout.setVisibility(View.VISIBLE);
                        helpGrayLayout.setVisibility(View.VISIBLE);
                        helpColorLayout.setVisibility(View.VISIBLE);
                        helpShown = true;
                        helpButton.setImageResource(R.drawable.ic_help_b);
                    } else {
                        hideHelpLayouts();
                        helpButton.setImageResource(R.drawable.ic_help);
                    }
                }
            }
        };
        // Keeps the canvas color and the swatch behind the color button in step.
        colorChangeListener = new ColorPickerDialog.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                splashView.setColor(color);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                colorButton.setBackground(colorDrawable);
            }
        };
    }

    /**
     * Hides every help tip and resets helpShown, so the next help click shows them again; onCreate
     * calls it so the tips start hidden.
     */
    private void hideHelpLayouts() {
        helpPickingLayout.setVisibility(View.GONE);
        helpMagnifyLayout.setVisibility(View.GONE);
        helpBrushLayout.setVisibility(View.GONE);
        helpUndoLayout.setVisibility(View.GONE);
        helpRedoLayout.setVisibility(View.GONE);
        helpSaveLayout.setVisibility(View.GONE);
        helpZoomLayout.setVisibility(View.GONE);
        helpOriginalLayout.setVisibility(View.GONE);
        helpGrayLayout.setVisibility(View.GONE);
        helpColorLayout.setVisibility(View.GONE);
        helpShown = false;
    }


    /**
     * Each seek bar receives its default progress before its listener is attached. Those defaults
     * therefore reach neither the canvas nor the preview until the user moves the bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化UI
        setContentView(R.layout.main_activity);

        filter = new IntentFilter("receiver_finish");
        finishReceiver = new FinishReceiver();
        //注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        loadingBar = (ProgressBar) findViewById(R.id.undo_redo_loading);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        splashView = (ColorSplashView) findViewById(R.id.iv_content);
        // A finger down anywhere on the canvas marks the work as unsaved, so Back will ask first.
        // Returning false leaves the canvas's own touch handling intact.
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    AppFlags.exitAllowed = false;
                }
                return false;
            }
        });
        // Inflated without a parent because it is later handed to the brush dialog as its content
        // view.
        aboutView = LayoutInflater.from(this).inflate(R.layout.paint_about, null);
        pickingButton = (ImageView) findViewById(R.id.bt_picking);
        pickingButton.setOnClickListener(clickListener);
        helpButton = (ImageView) findViewById(R.id.bt_help);
        helpButton.setOnClickListener(clickListener);
        magnifyButton = (ImageView) findViewById(R.id.bt_magnify);
        magnifyButton.setOnClickListener(clickListener);
        brushButton = (ImageView) findViewById(R.id.bt_brush);
        brushButton.setOnClickListener(clickListener);
        undoButton = (ImageView) findViewById(R.id.bt_undo);
        undoButton.setOnClickListener(clickListener);
        redoButton = (ImageView) findViewById(R.id.bt_redo);
        redoButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(clickListener);
        zoomButton = (ImageView) findViewById(R.id.bt_zoom);
        zoomButton.setOnClickListener(clickListener);
        originalButton = (ImageView) findViewById(R.id.bt_original);
        originalButton.setOnClickListener(clickListener);
        grayButton = (ImageView) findViewById(R.id.bt_gray);
        grayButton.setOnClickListener(clickListener);
        colorButton = (ImageView) findViewById(R.id.bt_color);
        colorButton.setOnClickListener(clickListener);

        // Initial swatch behind the color button; the picker's listener replaces it with each
        // chosen color.
        ColorDrawable colorDrawable = new ColorDrawable(0xff3FA6F5);
        colorButton.setBackground(colorDrawable);

        brushPreview = (BrushPreviewView) aboutView.findViewById(R.id.bp_brush_attribute);
        switchButton = (SwitchButton) aboutView.findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turns the brush outline circle on the canvas on or off; saveImage also reads
                // this switch to bring the circle back after a capture.
                if (switchButton.isChecked()) {
                    splashView.setNeedDrawCircle(true);
                } else {
                    splashView.setNeedDrawCircle(false);
                }
            }
        });
        edgeSeekBar = (SeekBar) aboutView.findViewById(R.id.sb_edge);
        //边缘模糊度的默认值
        edgeSeekBar.setProgress(5);
        //seekBar的监听，主要是用来设置画笔的属性的。画笔的透明度和画笔模糊的值均用这里监听来完成
        edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //设置画笔的模糊度
                splashView.setPaintBlurRadius(progress + 1);
                // Progress is shifted by one so the blur radius is at least 1: progress 0 gives 1,
                // and the default of 5 would give 6.
                brushPreview.setEdge(progress + 1);
                brushPreview.updatePaint();
                brushPreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacitySeekBar = (SeekBar) aboutView.findViewById(R.id.sb_opacity);
        //透明度的默认进度是102
        opacitySeekBar.setProgress(102);
        //设置监听事件
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //偏移量是50
                splashView.setPaintAlpha(progress + 50);
                // The same value drives the canvas and the preview; the default progress of 102
                // corresponds to alpha 152.
                brushPreview.setOpacity(progress + 50);
                brushPreview.updatePaint();
                brushPreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sizeSeekBar = (SeekBar) aboutView.findViewById(R.id.sb_size);
        //画笔大小设置的默认值
        sizeSeekBar.setProgress(50);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress at or below 10 clamps brushSize to 10 and the radius to 5. Above that
                // the radius is half the progress using integer division, so 51 gives brushSize 51
                // and radius 25.
                if (progress <= 10) {
                    splashView.brushSize = 10.0F;
                    splashView.setRadius(5);
                    splashView.invalidate();
                    brushPreview.setSize(5);
                } else {
                    splashView.brushSize = progress;
                    splashView.setRadius(progress / 2);
                    splashView.invalidate();
                    brushPreview.setSize(progress / 2);
                }
                brushPreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        helpPickingLayout = (LinearLayout) findViewById(R.id.ll_help_picking);
        helpMagnifyLayout = (LinearLayout) findViewById(R.id.ll_help_magnify);
        helpBrushLayout = (LinearLayout) findViewById(R.id.ll_help_brush);
        helpUndoLayout = (LinearLayout) findViewById(R.id.ll_help_undo);
        helpRedoLayout = (LinearLayout) findViewById(R.id.ll_help_redo);
        helpSaveLayout = (LinearLayout) findViewById(R.id.ll_help_save);
        helpZoomLayout = (LinearLayout) findViewById(R.id.ll_help_zoom);
        helpOriginalLayout = (LinearLayout) findViewById(R.id.ll_help_original);
        helpGrayLayout = (LinearLayout) findViewById(R.id.ll_help_gray);
        helpColorLayout = (LinearLayout) findViewById(R.id.ll_help_color);
        hideHelpLayouts();

        // May be null if the screen was not opened through start(); it is passed to the canvas as
        // is.
        splashPath = getIntent().getStringExtra("paintSplashPath");
        // 创建加载对话框
        loadingDialog = BaseActivity.createLoadingDialog(this);
        // Posted so the anchor is set only after the canvas is attached and laid out; the cast
        // assumes createLoadingDialog returns a LoadingDialog.
        splashView.post(new Runnable() {
            @Override
            public void run() {
                ((LoadingDialog) loadingDialog).setAnchorView(splashView);
            }
        });
        // The output path is fixed once per screen. Each save gives it the chosen format's ending,
        // .png or .jpg.
        outputPath = StorageUtil.getOutputFile().getAbsolutePath();
        if (splashView != null) {
            // The canvas loads its source image from this path; every later mode switch and save
            // works on that image.
            splashView.setSrcPath(splashPath);
        }
        // Starting the helper service is best effort; any exception is ignored so the editor still
        // opens.
        try {
            final Intent intent = new Intent(this, FilterAppService.class);
            startService(intent);
        } catch (final Exception e) {
            //Ignore this
        }
        // A fresh screen has nothing to lose, so Back leaves without asking until the canvas is
        // first touched.
        AppFlags.exitAllowed = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * AppFlags.exitAllowed is static, so it is set back to true on the way out and does not carry
     * a stale false to other screens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filter != null) {
            //解除注册
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            filter = null;
        }
        AppFlags.exitAllowed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Page timing starts here and is closed in onPause, so each visible stretch is counted once.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashMainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashMainActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Hides the brush circle first so it is not drawn into the capture. On success the write runs
     * asynchronously, and the circle comes back right away when the switch is on, because the
     * pixels have already been taken.
     */
    final void saveImage() {
        splashView.setNeedDrawCircle(false);
        boolean isSuccessful = captureEditedBitmap();
        LogUtils.log();

        if (!isSuccessful) {
            // A failed capture may already have widened displayRect, so the backed-up visible area
            // is restored before the error toast.
            if (splashView.backupRect != null) {
                splashView.displayRect.set(splashView.backupRect);
                splashView.invalidate();
                splashView.backupRect = null;
            }
            ToastUtil.makeText(getApplicationContext(), image.beauty.com.colordemo.R.string.edit_error).show();
            return;
        }

        // captureEditedBitmap can return true with no bitmap only in unusual cases; this guard
        // keeps SaveTask from receiving null.
        if (resultBitmap != null) {
            new SaveTask().execute(resultBitmap);
            if (switchButton.isChecked()) {
                splashView.setNeedDrawCircle(true);
            }
        } else
            ToastUtil.makeText(getApplicationContext(), "Save fail").show();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and handle the dialog, navigation and
     * restoring the canvas; doInBackground only writes the file.
     */
    public final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * save bitmap
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Stays false when params are missing or the format is neither .png nor .jpg, which
            // leads to the failure toast.
            boolean result = false;
            if (saveParams != null) {
                String format = saveParams.format;
                if (".png".equals(format)) {
                    // The ending is swapped to match the format: a path ending in .jpg becomes
                    // .png here, and a later jpg save turns it back.
                    outputPath = outputPath.replace(".jpg", ".png");
                    result = BitmapSaveUtil.savePng(bitmaps[0], outputPath);
                } else if (".jpg".equals(format)) {
                    outputPath = outputPath.replace(".png", ".jpg");
                    result = BitmapSaveUtil.saveJpg(bitmaps[0], outputPath);
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // On success the bitmap is freed, the file is media-scanned so other apps can list it,
            // and the share screen opens with the path. exitAllowed is set because the work is now
            // saved.
            if (result) {
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                Intent intent = new Intent(SplashMainActivity.this, ShareActivity.class);
                intent.putExtra("extra_output", outputPath);
                MediaScanUtil.scanFile(SplashMainActivity.this, outputPath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                AppFlags.exitAllowed = true;
            } else {
                resultBitmap = null;
                ToastUtil.makeText(SplashMainActivity.this, "Save failed").show();
            }
            // 还原显示范围
            if (splashView.backupRect != null) {
                splashView.displayRect.set(splashView.backupRect);
                splashView.invalidate();
                splashView.backupRect = null;
            }
            // Cleared so every save needs fresh params; on the preferences route the click handler
            // recreates them.
            saveParams = null;
        }
    }

    /**
     * 取保存时需要的图片
     *
     * @return 是否成功截取
     */
    private boolean captureEditedBitmap() {
        // Without a chosen size option there is nothing to scale to, so the capture is refused and
        // saveImage reports an error.
        if (saveParams == null) return false;
        if (saveParams.option == null) return false;
        int targetWidth = saveParams.option.width;
        int targetHeight = saveParams.option.height;
        View captureView = splashView;
        Bitmap bitmap;
        // 首先备份并更新一下需要截图View的可见范围, 保存完成后还原
        splashView.backupRect = new Rect(splashView.displayRect);
        splashView.displayRect.set(0, 0, splashView.bitmapWidth, splashView.bitmapHeight);
        // captureSize is assigned twice and ends up holding the height, while the width is kept in
        // a local. A 1200×800 source gives a 1200×800 ARGB_8888 capture with captureSize 800.
        int width = splashView.captureSize = Math.abs(splashView.displayRect.right - splashView.displayRect.left);
        bitmap = Bitmap.createBitmap(width,
                splashView.captureSize = Math.abs(splashView.displayRect.bottom - splashView.displayRect.top),
                Bitmap.Config.ARGB_8888);
        captureView.draw(new Canvas(bitmap));

        // Only the width decides whether to scale. A 1200-wide capture with a 600×400 option
        // becomes 600×400 and the full-size copy is recycled; a matching width makes the capture
        // itself the result.
        if (bitmap != null && bitmap.getWidth() != targetWidth) {
            try {
                resultBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        } else
            resultBitmap = bitmap;
        return true;
    }

    /**
     * An empty or null path is refused with a toast. Otherwise the editor opens for result with
     * request code 18, and the camera flag is stored as false through apply(), which writes
     * asynchronously.
     */
    public static void start(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.makeText(activity, image.beauty.com.colordemo.R.string.no_choose).show();
            return;
        }

        Intent intent = new Intent(activity, SplashMainActivity.class);
        intent.putExtra("paintSplashPath", path);
        activity.startActivityForResult(intent, 18);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("splash_paint_to_camera", false)
                .apply();
    }

    /**
     * Lets other screens close this editor through a local broadcast without holding a reference
     * to it.
     */
    final class FinishReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            //接收到广播后自动finish
            finish();
        }
    }

    /**
     * Assigned in the constructor and attached to every toolbar button in onCreate.
     */
    private View.OnClickListener clickListener;

    /**
     * Assigned in the constructor and handed to each new color picker.
     */
    private ColorPickerDialog.OnColorChangeListener colorChangeListener;

    /**
     * Leaves at once when exitAllowed is true. Otherwise it asks in a dialog: cancel only closes
     * the dialog, and exit closes it and finishes through ActivityHelper.
     */
    @Override
    public void onBackPressed() {
        boolean isExit = AppFlags.exitAllowed;
        if (isExit) {
            ActivityHelper.finishActivity(SplashMainActivity.this);
        } else {
            View exitView = View.inflate(SplashMainActivity.this, R.layout.dialog_exit, null);
            TextView notify = (TextView) exitView.findViewById(R.id.exit_msg);
            TextView cancel = (TextView) exitView.findViewById(R.id.cancel);
            TextView exit = (TextView) exitView.findViewById(R.id.exit);
            notify.setText(R.string.exit_or_save);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(exitView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Resources res = getResources();
            int tdId = res.getIdentifier("android:id/titleDivider", null, null);
            View titleDivider = dialog.findViewById(tdId);
            if (titleDivider != null) titleDivider.setBackgroundColor(Color.TRANSPARENT);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityHelper.finishActivity(SplashMainActivity.this);
                }
            });
            // Sized after show(): 330dp wide, as tall as its content, centered. Any exception from
            // showing is swallowed and the screen stays open.
            try {
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = ConvertUtils.dp2px(330.0f);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes this screen, with an exit animation, whenever a child started for result returns
     * anything other than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
    }

    /**
     * Draws a view at its current laid-out size into a new ARGB_8888 bitmap; the view must already
     * have a non-zero width and height, because createBitmap throws on zero.
     */
    public static Bitmap captureView(View captureView) {
        Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(),
                captureView.getHeight(), Bitmap.Config.ARGB_8888);
        captureView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
