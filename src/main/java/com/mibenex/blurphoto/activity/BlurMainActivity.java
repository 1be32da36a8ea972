/*
 * Edits one image by painting blur onto it and erasing it again, then saves the rendered result.
 * start() passes the image path in an intent extra. onCreate reads it, hands it to the
 * PaintBlurView, and wires the bottom bar, seek bars and dialogs to that view. Every click goes
 * through one shared listener that branches on which view was tapped. A save runs saveImage, then
 * renderResult and captureView to draw the view into a bitmap, then SaveTask to write the file off
 * the UI thread. The static AppFlags.blurExitAllowed flag is shared state: a canvas touch clears
 * it, a successful save or onDestroy sets it again, and onBackPressed reads it.
 */
package com.mibenex.blurphoto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.blankj.utilcode.util.ConvertUtils;
import com.mibenex.blurphoto.R;
import com.image.common.bitmap.BitmapUtil;
import com.mibenex.blurphoto.utils.MoreMenu;
import com.mibenex.blurphoto.view.PaintBlurView;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanUtil;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaveUtil;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for painting blur onto one image and erasing it again, with undo and redo, a magnifier
 * and saving. It exits without asking unless AppFlags.blurExitAllowed is false.
 */
public class BlurMainActivity extends BaseActivity {
	/**
	 * Intent extra key: start() stores the image path under it and onCreate reads the path back.
	 */
	public static String EXTRA_SRC_PATH = "paintBlurPath";
	TextView blurSizeText;
	TextView blurPowerText;
	TextView eraserSizeText;
	public ImageView loadIcon;
	private ImageView eraseIcon;
	private ImageView saveIcon;
	private ImageView moreIcon;
	private LinearLayout eraserBottomLayout;
	private LinearLayout blurBottomLayout;
	private LinearLayout moreBottomLayout;
	private LinearLayout magnifyBottomLayout;
	private LinearLayout eraserLayout;
	private LinearLayout blurLayout;
	private LinearLayout undoRedoLayout;
	private LinearLayout undoLayout;
	private LinearLayout redoLayout;
	private LinearLayout centerLayout;
	private ImageView magnifyIcon;
	private TextView magnifyText;
	SeekBar eraserSeekBar;
	private SeekBar blurSeekBar;
	private ImageView paintWidthIcon;
	SeekBar paintWidthSeekBar;
	/**
	 * Path of the image being edited. Each reload (reset, onRestart, saveImage) decodes this file
	 * again.
	 */
	String srcPath;
	/**
	 * Target file for saving, fixed once in onCreate; SaveTask may swap its ending between .jpg
	 * and .png.
	 */
	String outputPath;
	public FrameLayout saveLayout;
	private ImageView cleanIcon;
	private IntentFilter filter;
	private FinishReceiver finishReceiver;
	public PaintBlurView paintView;
	private TextView blurText;
	private TextView eraserText;
	private TextView moreText;
	private View zoomTipView;
	Dialog zoomTipDialog;
	private SharedPreferences prefs;
	private CheckBox notShowCheckBox;
	private Button continueButton;
	private Dialog loadingDialog;
	/**
	 * Bitmap rendered by renderResult and handed to SaveTask. After a successful write it is
	 * recycled and set to null; after a failed write it is only set to null.
	 */
	private Bitmap savedBitmap;
	private MoreMenu moreMenu;
	/**
	 * Quality option and format for the save in progress. It is filled from stored preferences or
	 * from the save dialog, read by renderResult and SaveTask, and set to null in onPostExecute.
	 */
	SaveResult saveConfig;

	/**
	 * A null or empty path only shows a toast. Otherwise this launches the editor for a result
	 * with request code 18 and stores false under "blur_paint_to_camera"; apply() writes that
	 * preference asynchronously.
	 */
	public static void start(Activity activity, String path) {
		if (TextUtils.isEmpty(path)) {
			ToastUtil.makeText(activity, R.string.no_choose).show();
			return;
		}

		Intent activityIntent = new Intent(activity, BlurMainActivity.class);

		activityIntent.putExtra(EXTRA_SRC_PATH, path);

		activity.startActivityForResult(activityIntent, 18);

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putBoolean("blur_paint_to_camera", false)
			.apply();
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_blurmainactivity);
		// Other screens can close this one by sending a local "receiver_finish" broadcast.
		// onDestroy unregisters the receiver, and the non-null filter is its guard for that.
		filter = new IntentFilter("receiver_finish");
		finishReceiver = new FinishReceiver();
		LocalBroadcastManager.getInstance(BlurMainActivity.this).registerReceiver(finishReceiver, filter);

		paintView = (PaintBlurView) findViewById(R.id.iv_content);
		// A finger going down on the canvas marks the image as changed, so back asks before
		// leaving. Returning false lets the view still handle the touch itself.
		paintView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AppFlags.blurExitAllowed = false;
				}
				return false;
			}
		});

		blurBottomLayout = (LinearLayout) findViewById(R.id.ll_blur_bottom);
		blurBottomLayout.setOnClickListener(clickListener);

		eraserBottomLayout = (LinearLayout) findViewById(R.id.ll_eraser_bottom);
		eraserBottomLayout.setOnClickListener(clickListener);
		moreBottomLayout = (LinearLayout) findViewById(R.id.ll_more_bottom);
		moreBottomLayout.setOnClickListener(clickListener);


		magnifyBottomLayout = (LinearLayout) findViewById(R.id.ll_magnify_bottom);
		magnifyBottomLayout.setOnClickListener(clickListener);
		magnifyIcon = (ImageView) findViewById(R.id.bt_magnify);
		magnifyText = (TextView) findViewById(R.id.tv_magnify);
		saveLayout = (FrameLayout) findViewById(R.id.ll_select_save);

		blurText = (TextView) findViewById(R.id.tv_blur);
		eraserText = (TextView) findViewById(R.id.tv_eraser);
		moreText = (TextView) findViewById(R.id.tv_more);


		blurSizeText = (TextView) findViewById(R.id.tv_blur_size);

		blurPowerText = (TextView) findViewById(R.id.tv_blur_power);

		eraserSizeText = (TextView) findViewById(R.id.tv_eraser_size);
		loadIcon = (ImageView) findViewById(R.id.bt_load);
		cleanIcon = (ImageView) findViewById(R.id.iv_clean);
		saveIcon = (ImageView) findViewById(R.id.iv_save);
		moreIcon = (ImageView) findViewById(R.id.bt_more);
		eraseIcon = (ImageView) findViewById(R.id.bt_erase);
		paintWidthIcon = (ImageView) findViewById(R.id.bt_paintwidth);
		loadIcon.setOnClickListener(clickListener);
		cleanIcon.setOnClickListener(clickListener);
		saveIcon.setOnClickListener(clickListener);


		blurLayout = (LinearLayout) findViewById(R.id.ll_blur);
		blurLayout.setOnClickListener(clickListener);
		// Returning false lets touches on the blur panel go on to normal click handling.
		blurLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		eraserLayout = (LinearLayout) findViewById(R.id.ll_eraser);
		eraserLayout.setOnClickListener(clickListener);

		undoRedoLayout = (LinearLayout) findViewById(R.id.ll_undo_redo);
		undoRedoLayout.setOnClickListener(clickListener);
		redoLayout = (LinearLayout) findViewById(R.id.ll_redo);
		redoLayout.setOnClickListener(clickListener);
		undoLayout = (LinearLayout) findViewById(R.id.ll_undo);
		undoLayout.setOnClickListener(clickListener);
		centerLayout = (LinearLayout) findViewById(R.id.ll_center);

		// These initial progress values are set before any listener is attached, so they move only
		// the bars and send nothing to paintView.
		eraserSeekBar = (SeekBar) findViewById(R.id.sb_eraser);
		eraserSeekBar.setProgress(50);
		blurSeekBar = (SeekBar) findViewById(R.id.sb_set_blur);
		blurSeekBar.setProgress(27);

		paintWidthSeekBar = (SeekBar) findViewById(R.id.sb_setPaintWidth);
		paintWidthSeekBar.setProgress(50);
		// Progress at or below 10 clamps the brush to width 10 and radius 5. Above 10, width
		// equals progress and radius is half of it: progress 37 gives width 37 and radius 18 by
		// integer division. The value is also copied to the paint-width bar, whose listener copies
		// it back. Setting a SeekBar to the progress it already has fires no further callback, so
		// the copying stops after one round.
		eraserSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= 10) {
					paintView.paintWidth = 10;
					paintView.setLinePaintWidth(10);
					paintView.setRadius(5);
					paintView.invalidate();
				} else {
					paintView.paintWidth = progress;
					paintView.setLinePaintWidth(progress);
					paintView.setRadius(progress / 2);
					paintView.invalidate();
					paintWidthSeekBar.setProgress(progress);
				}
				// The label stays highlighted while the bar is dragged; onStopTrackingTouch resets
				// it to white.
				eraserSizeText.setTextColor(0xff17cb96);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				eraserSizeText.setTextColor(0xffffffff);
			}
		});

		// Mirrors the eraser bar's listener: the same clamp at 10 and half-width radius, with
		// values above 10 copied into the eraser bar.
		paintWidthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= 10) {
					paintView.paintWidth = 10;
					paintView.setLinePaintWidth(10);
					paintView.setRadius(5);
					paintView.invalidate();
				} else {
					paintView.paintWidth = progress;
					paintView.setLinePaintWidth(progress);
					paintView.setRadius(progress / 2);
					paintView.invalidate();
					eraserSeekBar.setProgress(progress);
				}
				blurSizeText.setTextColor(0xff17cb96);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				blurSizeText.setTextColor(0xffffffff);
			}
		});


		blurSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Adding 1 keeps the blur radius at least 1 even at progress 0.
				paintView.setBlurRadius(progress + 1);
				blurPowerText.setTextColor(0xff17cb96);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				blurPowerText.setTextColor(0xffffffff);
				// The effect switches to BLUR only when the drag ends, not on each step of
				// progress.
				paintView.setEffect(PaintBlurView.Effect.BLUR);
			}
		});

		loadingDialog = BaseActivity.createLoadingDialog(this);
		// Binding through post() runs it from the UI queue after onCreate has returned, once the
		// view is attached.
		paintView.post(new Runnable() {
			@Override
			public void run() {
				((LoadingDialog) loadingDialog).bindView(paintView);
			}
		});

		Intent intent = getIntent();
		srcPath = intent.getStringExtra(EXTRA_SRC_PATH);
		// Chosen once, so every save during this activity writes to the same output path.
		outputPath = StorageUtil.getOutputFile().getAbsolutePath();
		paintView.setSrcPath(srcPath);

		zoomTipView = LayoutInflater.from(this).inflate(R.layout.show_zoom_tip, null);
		continueButton = (Button) zoomTipView.findViewById(R.id.bt_continue);
		continueButton.setOnClickListener(clickListener);

		notShowCheckBox = (CheckBox) zoomTipView.findViewById(R.id.cb_not_show);
		// The zoom tip appears on every launch until the user ticks the checkbox and presses
		// Continue, which stores 1 under "showZoomTip".
		prefs = getSharedPreferences("showZoomTip", MODE_PRIVATE);
		int show = prefs.getInt("showZoomTip", 0); // 0是取key为showZoomTip的值，没有取到则返回0
		if (show == 0) {
			zoomTipDialog = new Dialog(BlurMainActivity.this);
			zoomTipDialog.setContentView(zoomTipView);
			zoomTipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// The platform title divider is looked up by name and may not exist, hence the null
			// check before it is recoloured.
			int dividerId = getResources().getIdentifier(
					"android:id/titleDivider", null, null);
			View divider = zoomTipDialog.findViewById(dividerId);
			if (divider != null) {
				divider.setBackgroundColor(Color.TRANSPARENT);
			}

			// The window attributes are changed after show(): a width of 330 dp converted to
			// pixels, vertically centred. Back cancels the dialog, but a touch outside does not.
			// Any exception here is swallowed, so the tip may just not appear.
			try {
				zoomTipDialog.show();
				WindowManager.LayoutParams layoutParams = zoomTipDialog.getWindow().getAttributes();
				layoutParams.width = ConvertUtils.dp2px(330);
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				zoomTipDialog.setCancelable(true);
				zoomTipDialog.setCanceledOnTouchOutside(false);
				zoomTipDialog.getWindow().setAttributes(layoutParams);
			} catch (Exception ignored) {
			}
		}
		// The image starts out unchanged, so back closes the screen directly until the canvas is
		// touched.
		AppFlags.blurExitAllowed = true;
	}



	/**
	 * A single listener for every clickable view. Each branch matches the tapped view by equals
	 * against a field, so those fields must be assigned in onCreate before any click.
	 * continueButton exists only inside the zoom tip layout.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(loadIcon)) {
				// The load icon acts as a back press, so it goes through the same exit check.
				onBackPressed();
			} else if (v.equals(cleanIcon)) {
				// Reset asks for confirmation first. "No" only dismisses; "Yes" discards all
				// edits.
				View resetView = View.inflate(BlurMainActivity.this, R.layout.dialog_reset, null);
				TextView messageText = (TextView) resetView.findViewById(R.id.reset_msg);
				TextView noText = (TextView) resetView.findViewById(R.id.no);
				TextView yesText = (TextView) resetView.findViewById(R.id.yes);
				messageText.setText(R.string.reset_blur);
				final Dialog dialog = new Dialog(BlurMainActivity.this);
				dialog.setContentView(resetView);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(Color.TRANSPARENT);
				}
				noText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				yesText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Drop all strokes and bitmaps, then reload the source image
						paintView.paths.clear();
						paintView.grids.clear();
						// Each bitmap is recycled and its field set to null, so the view keeps no
						// reference to a recycled bitmap before setSrcPath loads new ones.
						if (paintView.blurBitmap != null) {
							paintView.blurBitmap.recycle();
							paintView.blurBitmap = null;
						}
						if (paintView.sourceBitmap != null) {
							paintView.sourceBitmap.recycle();
							paintView.sourceBitmap = null;
						}
						if (paintView.cacheBitmap != null) {
							paintView.cacheBitmap.recycle();
							paintView.cacheBitmap = null;
						}
						paintView.invalidate();
						// setErase(true) is the same call the blur tab makes, so after a reset the
						// blur brush is active.
						paintView.setErase(true);
						paintView.setSrcPath(srcPath);
					}
				});
				try {
					dialog.show();
					WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
					layoutParams.width = ConvertUtils.dp2px(330);
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setAttributes(layoutParams);
				} catch (Exception ignored) {

				}
			} else if (v.equals(saveIcon)) {
				// If the user earlier unticked "show again" in the save dialog, the quality and
				// format stored then are reused without asking. If either is missing, only an
				// error toast is shown.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean shouldShowSaveDialog = sharedPreferences.getBoolean("blur_paint_save_dialog_need_show", true);
				if (!shouldShowSaveDialog) {
					StorageUtil.prepare();

					String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getString("blur_paint_save_quality_without_show_save_dialog", null);
					String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getString("blur_paint_save_format_without_show_save_dialog", null);
					if (quality != null && format != null) {
						if (saveConfig == null) {
							saveConfig = new SaveResult();
						}
						// The options are rebuilt from the source image and the stored quality
						// string is looked up among them. If that gives a null option,
						// renderResult returns false and saveImage shows an error.
						ArrayList<SaveOption> options = SaveOptionUtil.getOriginOptions(getResources(), srcPath);
						SaveOption option = SaveOptionUtil.findOption(options, quality);
						saveConfig.option = option;
						saveConfig.format = format;
						saveImage();
					} else {
						ToastUtil.makeText(getApplicationContext(), R.string.save_error).show();
					}
				} else {
					StorageUtil.prepare();
					ArrayList<SaveOption> options = SaveOptionUtil.getOriginOptions(getResources(), srcPath);
					// Opens the dialog with "Original" and ".jpg" preselected and outputPath
					// shown. onSave receives the user's choice.
					new SaveOptionsDialog(BlurMainActivity.this, "Original", ".jpg", outputPath, options, new SaveCallback() {
						@Override
						public void onSave(SaveResult result, boolean showAgain) {
							// Unticking "show again" stores the choice under the same keys the
							// direct-save branch reads. commit() writes synchronously, so they are
							// stored before this save starts.
							if (!showAgain) {
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
									.putBoolean("blur_paint_save_dialog_need_show", false)
									.commit();
								String quality = SaveOptionUtil.getQuality(result);
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
									.putString("blur_paint_save_quality_without_show_save_dialog", quality)
									.putString("blur_paint_save_format_without_show_save_dialog", result.format)
									.commit();
							}
							saveConfig = result;
							saveImage();
						}

						@Override
						public void onError() {
							ToastUtil.makeText(getApplicationContext(), com.brinelin.imageeditlibrary.R.string.edit_error).show();
						}
					}).show();
				}
			} else if (v.equals(moreBottomLayout)) {
				// The menu object is created on first use and kept; its popup is also built only
				// once, then reused.
				if (moreMenu == null) {
					moreMenu = new MoreMenu(BlurMainActivity.this);
				}
				// Show the menu popup just above the more button
				if (moreMenu.popupWindow == null || !moreMenu.popupWindow.isShowing()) {
					int[] location = new int[2];
					moreIcon.getLocationInWindow(location);
					if (moreMenu.popupWindow == null) {
						moreMenu.popupWindow = new PopupWindow(moreMenu.contentView, moreMenu.screenWidth / 2,
								ConvertUtils.dp2px(270.0F), true);
						// measure(0, 0) uses unspecified specs to get the content's natural height
						// for positioning. For example, with the icon at y 1800, content height
						// 600 and icon height 100, the popup's top is 1800 - 600 - 50 = 1150.
						moreMenu.contentView.measure(0, 0);
						moreMenu.popupWindow.setTouchable(true);
						moreMenu.popupWindow.setFocusable(true);
						moreMenu.popupWindow.setOutsideTouchable(true);
						Drawable background = moreMenu.context.getResources()
								.getDrawable(R.drawable.more_dialog_background_big_black);
						moreMenu.popupWindow.setBackgroundDrawable(background);
					}
					moreMenu.popupWindow.showAtLocation(moreIcon, Gravity.NO_GRAVITY, location[0],
							location[1] - moreMenu.contentView.getMeasuredHeight() - moreIcon.getHeight() / 2);
				}
				// The dismiss listener is set on every tap and restores the bar highlight from
				// paintView.erase. True matches the blur tab, which calls setErase(true), and
				// false matches the eraser tab.
				moreMenu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (paintView.erase) {
							eraseIcon.setImageResource(R.drawable.ic_eraser);
							paintWidthIcon.setImageResource(R.drawable.ic_blur_select);
							moreIcon.setImageResource(R.drawable.ic_more);
							blurText.setTextColor(0xff17cb96);
							eraserText.setTextColor(0xffffffff);
							moreText.setTextColor(0xffffffff);
						} else {
							eraseIcon.setImageResource(R.drawable.ic_eraser_select_blur);
							moreIcon.setImageResource(R.drawable.ic_more);
							paintWidthIcon.setImageResource(R.drawable.ic_blur);
							eraserText.setTextColor(0xff17cb96);
							moreText.setTextColor(0xffffffff);
							blurText.setTextColor(0xffffffff);
						}
					}
				});
				// While the popup is open, More is shown as the selected tab and the other two as
				// unselected.
				paintView.setIsMove(false);
				moreIcon.setImageResource(R.drawable.ic_more_select);
				eraseIcon.setImageResource(R.drawable.ic_eraser);
				paintWidthIcon.setImageResource(R.drawable.ic_blur);
				moreText.setTextColor(0xff17cb96);
				eraserText.setTextColor(0xffffffff);
				blurText.setTextColor(0xffffffff);
			} else if (v.equals(magnifyBottomLayout)) {
				// The view's magnifier field is the current state; each tap flips it and swaps the
				// icon and label highlight.
				if (paintView.magnifier) {
					paintView.setStartMagnifier(false);
					magnifyIcon.setImageResource(R.drawable.ic_magnify);
					magnifyText.setTextColor(0xffffffff);
				} else {
					paintView.setStartMagnifier(true);
					magnifyIcon.setImageResource(R.drawable.ic_magnify_select);
					magnifyText.setTextColor(0xff17cb96);
				}
			}
			else if (v.equals(eraserBottomLayout)) {
				// setAlpha is called after setColor because setColor also replaces the alpha byte;
				// 127 makes the brush about half transparent.
				paintView.setErase(false);
				paintView.brushPaint.setColor(0xff00ff00);
				paintView.brushPaint.setAlpha(127);
				centerLayout.setVisibility(View.VISIBLE);
				undoRedoLayout.setVisibility(View.VISIBLE);
				undoLayout.setVisibility(View.VISIBLE);
				eraserLayout.setVisibility(View.VISIBLE);
				blurLayout.setVisibility(View.GONE);
				paintView.setIsMove(false);
				eraseIcon.setImageResource(R.drawable.ic_eraser_select_blur);
				moreIcon.setImageResource(R.drawable.ic_more);
				paintWidthIcon.setImageResource(R.drawable.ic_blur);
				eraserText.setTextColor(0xff17cb96);
				moreText.setTextColor(0xffffffff);
				blurText.setTextColor(0xffffffff);
			} else if (v.equals(blurBottomLayout)) {
				paintView.setErase(true);
				// This colour value has a zero alpha byte, so the following setAlpha(127) is what
				// makes the blur brush visible at all.
				paintView.brushPaint.setColor(0x2298f2);
				paintView.brushPaint.setAlpha(127);
				centerLayout.setVisibility(View.VISIBLE);
				undoRedoLayout.setVisibility(View.VISIBLE);
				undoLayout.setVisibility(View.VISIBLE);
				blurLayout.setVisibility(View.VISIBLE);
				eraserLayout.setVisibility(View.GONE);
				paintView.setIsMove(false);

				eraseIcon.setImageResource(R.drawable.ic_eraser);
				paintWidthIcon.setImageResource(R.drawable.ic_blur_select);
				moreIcon.setImageResource(R.drawable.ic_more);
				blurText.setTextColor(0xff17cb96);
				eraserText.setTextColor(0xffffffff);
				moreText.setTextColor(0xffffffff);

			} else if (v.equals(undoLayout)) {
				// Undo acts on the list that matches the view's current mode, PATH or GRID. It
				// moves the newest entry onto the matching undone list, which is created on first
				// use, and the counter grows with each move.
				if (paintView.mode == PaintBlurView.Mode.PATH) {
					if (paintView.paths.size() > 0) {
						if (paintView.undonePaths == null) {
							paintView.undonePaths = new ArrayList<>();
						}
						// At most 10 steps can be undone
						if (paintView.undonePathCount < 10) {
							paintView.undonePathCount++;
							paintView.undonePaths.add(paintView.paths.get(paintView.paths.size() - 1));
							paintView.paths.remove(paintView.paths.get(paintView.paths.size() - 1));
							// The paths are rebuilt before invalidate() so that the redraw shows
							// the shortened list.
							paintView.refreshPaths();
							paintView.invalidate();
						}
					}
				} else if (paintView.mode == PaintBlurView.Mode.GRID) {
					if (paintView.grids.size() > 0) {
						if (paintView.undoneGrids == null) {
							paintView.undoneGrids = new ArrayList<>();
						}
						if (paintView.undoneGridCount < 10) {
							paintView.undoneGridCount++;
							paintView.undoneGrids.add(paintView.grids.get(paintView.grids.size() - 1));
							paintView.grids.remove(paintView.grids.get(paintView.grids.size() - 1));
							paintView.refreshGrids();
							paintView.invalidate();
						}
					}
				}
			} else if (v.equals(redoLayout)) {
				// Redo moves the newest undone entry back to the end of the live list and
				// decrements the counter, so the counter keeps pace with the undone list. It does
				// nothing when that list is null or empty.
				if (paintView.mode == PaintBlurView.Mode.PATH) {
					if (paintView.undonePaths != null && paintView.undonePaths.size() > 0) {
						paintView.undonePathCount--;
						paintView.paths.add(paintView.undonePaths.get(paintView.undonePaths.size() - 1));
						paintView.undonePaths.remove(paintView.undonePaths.size() - 1);
						paintView.refreshPaths();
						paintView.invalidate();
					}
				} else if (paintView.mode == PaintBlurView.Mode.GRID) {
					if (paintView.undoneGrids != null && paintView.undoneGrids.size() > 0) {
						paintView.undoneGridCount--;
						paintView.grids.add(paintView.undoneGrids.get(paintView.undoneGrids.size() - 1));
						paintView.undoneGrids.remove(paintView.undoneGrids.size() - 1);
						paintView.refreshGrids();
						paintView.invalidate();
					}
				}
			} else if (v.equals(continueButton)) {
				// The tip preference is written only when the checkbox is ticked; otherwise the
				// tip shows again on the next launch.
				zoomTipDialog.dismiss();
				if (notShowCheckBox.isChecked()) {
					Editor editor = prefs.edit();
					editor.putInt("showZoomTip", 1);
					editor.commit();
				}
			}
		}
	};

	/**
	 * When the user returns to this screen, the source bitmap is decoded and rotated again from
	 * srcPath and the view re-laid out. Unlike saveImage, no sample size is chosen here. If the
	 * file no longer exists, the view is left as it was.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (new File(srcPath).exists()) {
			paintView.rotationDegree = BitmapUtil.readDegree(srcPath);
			paintView.sourceBitmap = BitmapUtil.decodeFile(srcPath);
			paintView.sourceBitmap = BitmapUtil.rotate(paintView.rotationDegree, paintView.sourceBitmap);
			paintView.imageWidth = paintView.sourceBitmap.getWidth();
			paintView.imageHeight = paintView.sourceBitmap.getHeight();
			paintView.requestLayout();
			paintView.invalidate();
		}
	}

	/**
	 * The loading dialog is dismissed before super.onDestroy so that its window is not left on a
	 * finishing activity. Setting the exit flag to true means the next editor instance starts out
	 * unchanged.
	 */
	@Override
	public void onDestroy() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
		if (filter != null) {
			LocalBroadcastManager.getInstance(BlurMainActivity.this).unregisterReceiver(finishReceiver);
			filter = null;
		}
		AppFlags.blurExitAllowed = true;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		// Analytics page tracking: onPageStart and onResume here pair with onPageEnd and onPause
		// in onPause.
		super.onResume();
		MobclickAgent.onPageStart("BlurMainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BlurMainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// blurExitAllowed true means nothing has been changed since the last load or save, so the activity
		// closes without asking.
		if (AppFlags.blurExitAllowed) {
			ActivityHelper.finishActivity(this);
		} else {
			// An unsaved change opens a confirmation. Cancel keeps the user here; Exit finishes
			// without saving.
			final Dialog dialog;
			View exitView = View.inflate(this, R.layout.dialog_exit, null);
			TextView messageText = (TextView) exitView.findViewById(R.id.exit_msg);
			TextView cancel = (TextView) exitView.findViewById(R.id.cancel);
			TextView exit = (TextView) exitView.findViewById(R.id.exit);
			messageText.setText(R.string.exit_or_save);
			dialog = new Dialog(this);
			dialog.setContentView(exitView);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(dividerId);

			if (divider != null) {
				divider.setBackgroundColor(Color.TRANSPARENT);
			}

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ActivityHelper.finishActivity(BlurMainActivity.this);
				}
			});

			try {
				dialog.show();
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.width = ConvertUtils.dp2px(330);
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setAttributes(layoutParams);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Any result other than RESULT_OK with data closes this screen using the exit animation.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			finish();
			overridePendingTransition(0, R.anim.activity_out);
		}
	}

	/**
	 * Closes the activity whenever a "receiver_finish" local broadcast arrives while it is
	 * registered.
	 */
	final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			finish();
		}
	}

	/**
	 * Returns at once while the view is busy. Otherwise it hides the brush circle so the circle is
	 * not drawn into the capture, and shows the spinner, which stays up until onPostExecute or an
	 * early failure.
	 */
	final void saveImage() {
		if (paintView.busy) {
			return;
		}
		paintView.setNeedDrawCircle(false);
		loadingDialog.show();
		// Reload the source image, halved when it is larger than 3000x4000
		if (new File(srcPath).exists()) {
			paintView.rotationDegree = BitmapUtil.readDegree(srcPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// This first decode reads only the dimensions. A width over 3000 or a height over 4000
			// picks sample size 2, halving each side: 3200x2400 decodes as 1600x1200.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			if (options.outWidth > 3000 || options.outHeight > 4000) {
				options.inSampleSize = 2;
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			paintView.sourceBitmap = BitmapFactory.decodeFile(srcPath, options);
			// The rotation read from the file is applied after decoding, so imageWidth and
			// imageHeight describe the upright image.
			paintView.sourceBitmap = BitmapUtil.rotate(paintView.rotationDegree, paintView.sourceBitmap);
			paintView.imageWidth = paintView.sourceBitmap.getWidth();
			paintView.imageHeight = paintView.sourceBitmap.getHeight();
			paintView.requestLayout();
		}
		// renderResult needs saveConfig with a non-null option. Without it the save stops here:
		// the spinner goes and an error toast shows.
		boolean isSuccessful = renderResult();
		StorageUtil.prepare();
		if (!isSuccessful) {
			if (paintView.savedRect != null) {
				paintView.clipRect.set(paintView.savedRect);
				paintView.invalidate();
				paintView.savedRect = null;
			}
			loadingDialog.dismiss();
			paintView.setNeedDrawCircle(true);
			ToastUtil.makeText(getApplicationContext(), R.string.edit_error).show();
			return;
		}
		// The bitmap is written on a background thread. The brush circle comes back right away,
		// while the spinner waits for the task to finish.
		if (savedBitmap != null) {
			SaveTask saveTask = new SaveTask();
			Bitmap[] bitmaps = new Bitmap[1];
			bitmaps[0] = savedBitmap;
			saveTask.execute(bitmaps);
			paintView.setNeedDrawCircle(true);
		} else {
			loadingDialog.dismiss();
			paintView.setNeedDrawCircle(true);
			ToastUtil.makeText(this, "Save fail").show();
		}
	}

	/**
	 * Captures the view and scales the capture to the chosen option's width and height when its
	 * width differs, recycling the unscaled capture. For example, a 2000x1500 capture with a
	 * 1000x750 option becomes a new 1000x750 bitmap. An exception or out-of-memory error during
	 * scaling returns false.
	 */
	private boolean renderResult() {
		if (saveConfig == null) {
			return false;
		}
		SaveOption option = saveConfig.option;
		if (option != null) {
			int width = option.width;
			int height = option.height;
			Bitmap saveImage = captureView(paintView);
			if (saveImage != null) {
				if (saveImage.getWidth() != width) {
					try {
						this.savedBitmap = Bitmap.createScaledBitmap(saveImage, width, height, true);
						saveImage.recycle();
					} catch (Exception | OutOfMemoryError e) {
						return false;
					}
				} else {
					this.savedBitmap = saveImage;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of the full image size, with clipRect widened as
	 * described below. Any exception or out-of-memory error asks for garbage collection, shows a
	 * toast and returns null.
	 */
	private Bitmap captureView(View view) {
		// The current clip is kept in savedRect and the clip is widened to the full image so the
		// whole picture is drawn. A failed render or onPostExecute puts savedRect back.
		this.paintView.savedRect = new Rect(this.paintView.clipRect);
		this.paintView.clipRect.set(0, 0, this.paintView.imageWidth, this.paintView.imageHeight);
		try {
			// width takes the clip's horizontal span, and captureSize is then overwritten with the
			// vertical span, so the bitmap measures imageWidth by imageHeight.
			int width = this.paintView.captureSize = Math.abs(this.paintView.clipRect.right - this.paintView.clipRect.left);
			this.paintView.captureSize = Math.abs(this.paintView.clipRect.bottom - this.paintView.clipRect.top);
			Bitmap origin = Bitmap.createBitmap(width, this.paintView.captureSize, Config.ARGB_8888);
			view.draw(new Canvas(origin));
			return origin;
		} catch (Exception e) {
			System.gc();
			ToastUtil.makeText(this, "Sorry! Save failed").show();
			return null;
		} catch (OutOfMemoryError error) {
			System.gc();
			ToastUtil.makeText(this, "Sorry! Save failed").show();
		}
		return null;
	}

	/**
	 * Writes the rendered bitmap on a background thread. doInBackground reads saveConfig and may
	 * rewrite outputPath; onPostExecute then runs on the UI thread.
	 */
	public final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
		@Override
		protected final Boolean doInBackground(Bitmap... bitmaps) {
			if (saveConfig != null) {
				String format = saveConfig.format;
				// outputPath itself takes the chosen format's ending, so a later save in this
				// activity writes under the name that fits it. Any format other than .png or .jpg
				// saves nothing and returns false.
				if (".png".equals(format)) {
					outputPath = outputPath.replace(".jpg", ".png");
					return BitmapSaveUtil.savePng(bitmaps[0], outputPath);
				}
				if (".jpg".equals(format)) {
					outputPath = outputPath.replace(".png", ".jpg");
					return BitmapSaveUtil.saveJpg(bitmaps[0], outputPath);
				}
			}
			// A null saveConfig also ends here, so the task reports failure.
			return false;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// On success the bitmap is freed and the share screen opens. Either way the clip saved
			// by captureView is restored.
			if (result) {
				if (savedBitmap != null && !savedBitmap.isRecycled()) {
					savedBitmap.recycle();
					savedBitmap = null;
				}
				// The share screen receives the written file under "extra_output". The media scan
				// makes the new file visible to other apps.
				Intent intent = new Intent(BlurMainActivity.this, ShareActivity.class);
				intent.putExtra("extra_output", outputPath);
				MediaScanUtil.scanFile(BlurMainActivity.this, outputPath);
				BlurMainActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
				BlurMainActivity.this.startActivity(intent);
				// A successful save counts as no unsaved changes, so back exits without asking.
				AppFlags.blurExitAllowed = true;
			} else {
				savedBitmap = null;
				ToastUtil.makeText(BlurMainActivity.this, "Save failed").show();
			}
			if (paintView.savedRect != null) {
				paintView.clipRect.set(paintView.savedRect);
				paintView.invalidate();
				paintView.savedRect = null;
			}
			// Cleared so the next save reads the stored preferences again or shows the dialog
			// again.
			saveConfig = null;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}
}
