/*
 * Builds a save dialog that lets the user pick a quality option and an image format, then reports
 * the choice through a callback. The constructor does all the setup: it inflates the layout, shows
 * the first option on the quality button, and wires two buttons that lazily build, toggle and
 * reuse dropdown popups. Row listeners in those popups write the chosen text back into the
 * buttons. The save button reads that text, splits the quality title off at four spaces and
 * matches it against the options. Dismissing the dialog drops both popups so they are rebuilt
 * later, and show() sizes the window or reports an error when no dialog exists.
 */
package com.base.common.savedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.utils.LogUtils;
import com.blankj.utilcode.util.ConvertUtils;

import java.io.File;
import java.util.ArrayList;

public final class SaveOptionsDialog {
    private String qualityLabel;
    private String formatLabel;
    private String savePath;
    /**
     * Text is set as the title, four spaces, then the resolution; the save handler splits on that
     * separator, so every writer of this text must keep the same form.
     */
    Button qualityButton;
    /**
     * Its text at save time becomes the result's format unchanged.
     */
    Button formatButton;
    /**
     * Mirrors the checkbox inverted, so a checked box means false.
     */
    boolean showAgain = false;
    /**
     * Stays null when no options were given; show() then calls onError instead of showing
     * anything.
     */
    Dialog dialog;
    /**
     * Both popups are null until the first tap on their button, and become null again after the
     * dialog is dismissed.
     */
    PopupWindow qualityPopup;
    PopupWindow formatPopup;
    /**
     * Pixel offsets computed in the constructor, negated when each popup is anchored to its
     * button.
     */
    int xOffset;
    int yOffset;
    SaveCallback callback;
    /**
     * Created on the first save tap and reused afterwards. Its option is replaced only when a
     * title matches, so a match from an earlier tap can remain.
     */
    SaveResult result;

    /**
     * When options is null or empty nothing is built, the dialog field stays null, and onError is
     * called at once from here.
     */
    public SaveOptionsDialog(final Context context, String qualityLabel, String formatLabel, String savePath, final ArrayList<SaveOption> options, SaveCallback callback) {
        this.qualityLabel = qualityLabel;
        this.formatLabel = formatLabel;
        this.savePath = savePath;
        // At density 2.0, 7 dp gives 14 px and 3 dp gives 6 px. Popups open this far left of and
        // above their anchor.
        xOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
        yOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        this.callback = callback;
        // Local that shadows the field. Only the success branch assigns it, and the constructor's
        // last line copies it into the field.
        Dialog dialog = null;

        if (context != null && options != null && options.size() != 0) {
            // Format labels from resources, handed to both format row listeners.
            final String[] formatOptions = context.getResources().getStringArray(R.array.save_format_options);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_options_layout, null);
            qualityButton = view.findViewById(R.id.save_quality);
            formatButton = view.findViewById(R.id.save_format);
            RelativeLayout showAgainLayout = view.findViewById(R.id.not_show_layout);
            TextView saveFolder = view.findViewById(R.id.tv_save_path);
            CheckBox showAgainBox = view.findViewById(R.id.cb_not_show);
            Button saveButton = view.findViewById(R.id.save);
            view.findViewById(R.id.frame_ad_layout);
            view.findViewById(R.id.ad_layout);
            view.findViewById(R.id.divider);

            showAgainLayout.setVisibility(View.VISIBLE);
            saveButton.setAllCaps(false);
            saveButton.setText(R.string.Save);
            // Starts on the first option, in the same form the row listeners write.
            qualityButton.setText(options.get(0).title + "    " + options.get(0).getResolution());
            formatButton.setText(this.formatLabel);
            // Three states: a hidden popup is shown, a visible popup is dismissed, and a missing
            // popup is built and then shown.
            qualityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    if (qualityPopup != null && !qualityPopup.isShowing()) {
                        LogUtils.log();
                        qualityPopup.showAsDropDown(qualityButton, -xOffset, -yOffset);
                    } else if (qualityPopup != null && qualityPopup.isShowing()) {
                        LogUtils.log();
                        qualityPopup.dismiss();
                    } else {
                        LogUtils.log();
                        // the popup is built on first use
                        qualityPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        View popupView = LayoutInflater.from(context)
                                .inflate(R.layout.layout_save_size_options_popup_window, null);
                        qualityPopup.setContentView(popupView);
                        qualityPopup.setOutsideTouchable(true);
                        qualityPopup.setFocusable(true);
                        qualityPopup.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.layerlist_save_option_popup_window_background));
                        TextView quality1 = popupView.findViewById(R.id.quality1);
                        TextView quality2 = popupView.findViewById(R.id.quality2);
                        TextView quality3 = popupView.findViewById(R.id.quality3);
                        TextView originalResolution = popupView.findViewById(R.id.original_resolution);
                        TextView middleResolution = popupView.findViewById(R.id.middle_resolution);
                        TextView lowResolution = popupView.findViewById(R.id.low_resolution);
                        // Labels are filled only for exactly three options. A row listener reads
                        // its own index only when the list holds it.
                        if (options != null && options.size() == 3) {
                            quality1.setText(options.get(0).title);
                            quality2.setText(options.get(1).title);
                            quality3.setText(options.get(2).title);
                            originalResolution.setText(options.get(0).getResolution());
                            middleResolution.setText(options.get(1).getResolution());
                            lowResolution.setText(options.get(2).getResolution());
                        }
                        LinearLayout originalLayout = popupView.findViewById(R.id.ll_original);
                        LinearLayout middleLayout = popupView.findViewById(R.id.ll_middle);
                        LinearLayout lowLayout = popupView.findViewById(R.id.ll_low);
                        originalLayout.setOnClickListener(new QualityOriginalListener(SaveOptionsDialog.this, options));
                        middleLayout.setOnClickListener(new QualityMiddleListener(SaveOptionsDialog.this, options));
                        lowLayout.setOnClickListener(new QualityLowListener(SaveOptionsDialog.this, options));
                        // The touch interceptor receives the owner, so it can reach the popup
                        // fields.
                        qualityPopup.setTouchInterceptor(new QualityPopupTouchInterceptor(SaveOptionsDialog.this));
                        LogUtils.log();
                        qualityPopup.showAsDropDown(qualityButton, -xOffset, -yOffset);
                    }
                }
            });
            // Same three-state toggle as the quality button, here for the format popup.
            formatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    if (formatPopup != null && !formatPopup.isShowing()) {
                        formatPopup.showAsDropDown(formatButton, -xOffset, -yOffset);
                    } else if (formatPopup != null && formatPopup.isShowing()) {
                        formatPopup.dismiss();
                    } else {
                        LogUtils.log();
                        // the popup is built on first use
                        formatPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        View popupView = LayoutInflater.from(context)
                                .inflate(R.layout.layout_save_format_options_popup_window, null);
                        formatPopup.setContentView(popupView);
                        formatPopup.update();
                        formatPopup.setOutsideTouchable(true);
                        formatPopup.setFocusable(true);
                        formatPopup.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.layerlist_save_option_popup_window_background));
                        LinearLayout jpgLayout = popupView.findViewById(R.id.ll_jpg_format);
                        LinearLayout pngLayout = popupView.findViewById(R.id.ll_png_format);
                        // Both row listeners receive the same formatOptions array and the owner.
                        jpgLayout.setOnClickListener(new JpgFormatListener(SaveOptionsDialog.this, formatOptions));
                        pngLayout.setOnClickListener(new PngFormatListener(SaveOptionsDialog.this, formatOptions));
                        formatPopup.setTouchInterceptor(new FormatPopupTouchInterceptor(SaveOptionsDialog.this));
                        LogUtils.log();
                        formatPopup.showAsDropDown(formatButton, -xOffset, -yOffset);
                    }
                }
            });
            // With the box checked, showAgain starts false; unchecking the box sets showAgain to
            // true.
            showAgain = false;
            showAgainBox.setChecked(true);
            showAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showAgain = !isChecked;
                }
            });

            // Shows only the folder part of the path: for "/a/b/c.png" the text is "/a/b".
            String saveFolderPath = this.savePath.substring(0, this.savePath.lastIndexOf(File.separator));
            LogUtils.log();
            saveFolder.setText(saveFolderPath);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    // Recovers the title from the button text, so "A    B" gives "A". Text with no
                    // separator is used whole.
                    String[] splitStr = qualityButton.getText().toString().split("    ");
                    String title = splitStr[0];
                    String format = formatButton.getText().toString();
                    if (result == null) {
                        result = new SaveResult();
                    }

                    // There is no break, so with duplicate titles the last matching option wins;
                    // null entries are skipped.
                    for (int i = 0; i < options.size(); i++) {
                        SaveOption option = options.get(i);
                        if (option != null && title.equals(option.title)) {
                            result.option = option;
                        }
                    }

                    result.format = format;
                    // Dismissing first also fires the dismiss listener, which clears both popups
                    // before the callback runs.
                    if (SaveOptionsDialog.this.dialog != null) {
                        SaveOptionsDialog.this.dialog.dismiss();
                    }

                    if (SaveOptionsDialog.this.callback != null) {
                        // Calls onError when no option has ever matched or the format text is
                        // empty. Otherwise onSave gets the result and the showAgain flag.
                        if (result == null || TextUtils.isEmpty(result.format) || result.option == null) {
                            SaveOptionsDialog.this.callback.onError();
                        } else {
                            SaveOptionsDialog.this.callback.onSave(result, showAgain);
                        }
                    }
                }
            });

            dialog = new Dialog(context);
            dialog.setContentView(view);
            // A transparent window background means only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // hide the title divider if the theme has one
            View dividerTitle = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (dividerTitle != null) {
                dividerTitle.setBackgroundColor(Color.TRANSPARENT);
            }

            // Clearing both popups makes the next tap on either button build its popup again from
            // scratch.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    qualityPopup = null;
                    formatPopup = null;
                }
            });
            // The back key cancels the dialog, but touches outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
        }
        else if (this.callback != null) {
            LogUtils.log();
            this.callback.onError();
        }
        this.dialog = dialog;
    }

    /**
     * Shows the dialog, then sets its window to 330 dp wide, content height and vertically
     * centred. These attributes are applied after show().
     */
    public final void show() {
        if (dialog != null) {
            try {
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                // dp2px scales by display density, so 330 dp becomes 660 px at density 2.0.
                layoutParams.width = ConvertUtils.dp2px(330.0F);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Repeats the cancel settings made in the constructor.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(layoutParams);
            } catch (Exception exception) {
                // failures while showing are ignored
            }
        } else if (callback != null) {
            // Reached when options were null or empty, so the callback gets onError here as well
            // as from the constructor.
            callback.onError();
        }
    }
}
