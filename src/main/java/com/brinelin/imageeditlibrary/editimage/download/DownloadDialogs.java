/*
 * Shows a progress dialog that cannot be cancelled while OkGo downloads a file, and records the
 * outcome in the default SharedPreferences under the caller's tag. Both public methods follow one
 * flow. They pick a logo from the tag, build the dialog, call onDownloadStart and start a GET
 * request tagged with the tag. Then they wire the close button and the dismiss listener, and
 * finally show and size the dialog. The tag ties together the request (cancelled through
 * cancelTag), the preference key (a file path on success, null on failure or close) and the logo.
 * The dismiss listener reads that preference to decide whether a dismissal was a cancel, so every
 * path writes the preference before it dismisses. The first method extracts the download and
 * deletes the archive; the second keeps the file as it is.
 */
package com.brinelin.imageeditlibrary.editimage.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;

/**
 * Has no fields. The only state the two methods share is held outside the class: the default
 * SharedPreferences entry and the OkGo requests, both found by the same tag string.
 */
public final class DownloadDialogs {

    /**
     * Downloads an archive into downloadTargetFolder, extracts it there, and on success stores the
     * archive's absolute path under tag. tag must be non-null because it is compared with equals
     * before anything else. listener must also be non-null, because onDownloadStart is called on
     * it without a check even though later calls do check. context backs every preference read and
     * write, while activity hosts the inflated view and the dialog.
     */
    public static void downloadFileWithDialog(final Context context, String downloadUrl, final String downloadTargetFolder, String downloadTargetFileName, final String tag, final DownloadListener listener, Activity activity) {
        // Without an activity there is nothing to attach the dialog to, so the method shows a
        // toast and returns. No request starts and the listener hears nothing, not even
        // onDownloadStart.
        if (activity == null) {
            try {
                // Any exception from building or showing the toast is swallowed, so this early
                // exit never throws.
                ToastUtil.makeText(context, "error!").show();
            } catch (Exception ignored) {

            }
            return;
        }
        // The layout is inflated with no parent, so the view takes its layout params only once it
        // becomes the dialog's content.
        final View root = View.inflate(activity, R.layout.dialog_base_download, null);
        ImageView logo = (ImageView) root.findViewById(R.id.logo);
        ImageView close = (ImageView) root.findViewById(R.id.close);
        TextView tvContent = (TextView) root.findViewById(R.id.content);
        final NumberProgressBar numberProgressBar = (NumberProgressBar) root.findViewById(R.id.download_number_bar);
        // A tag missing from this chain keeps whatever image the layout gives the logo. Each
        // matched tag sets a thumbnail and a background: 0 is a fully transparent color, and
        // shape_frame alone gets black.
        if (tag.equals("filter_art")) {
            logo.setImageResource(R.drawable.filter_tab_art);
            logo.setBackgroundColor(0);
        } else if (tag.equals("filter_halo")) {
            logo.setImageResource(R.drawable.filter_tab_halo);
            logo.setBackgroundColor(0);
        } else if (tag.equals("bg_type_one_new")) {
            logo.setImageResource(R.drawable.bg_thumb_a);
            logo.setBackgroundColor(0);
        } else if (tag.equals("bg_type_four_new")) {
            logo.setImageResource(R.drawable.bg_thumb_d);
            logo.setBackgroundColor(0);
        } else if (tag.equals("bg_type_three_new")) {
            logo.setImageResource(R.drawable.bg_thumb_c);
            logo.setBackgroundColor(0);
        } else if (tag.equals("shape_frame")) {
            logo.setImageResource(R.drawable.shape_frame_01_thumb);
            logo.setBackgroundColor(Color.BLACK);
        } else if (tag.equals("shape_texture")) {
            logo.setImageResource(R.drawable.shape_texture_06_thumb);
            logo.setBackgroundColor(0);
        }

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(root);
        // The transparent window background lets the inflated layout draw its own look instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // hide the title divider of the system dialog, if present
        View divider = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        // getIdentifier returns 0 when it knows no such name, and the lookup may then return null,
        // so the divider is only recoloured when it was found.
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // Start is reported before the request is issued, so any download callback comes after it.
        listener.onDownloadStart();
        ((GetRequest) OkGo.get(downloadUrl).tag(tag)).execute(new FileCallback(downloadTargetFolder, downloadTargetFileName) {
            // Completion callback. Only when response.isSuccessful() holds is the result handled and the
            // dialog dismissed. Otherwise this callback leaves the dialog open.
            @Override
            public void onSuccess(Response<File> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is the file that FileCallback saved, using the folder and file
                        // name passed to its constructor.
                        File file = response.body();
                        // If unzipFile throws, the catch below clears the stored value and reports
                        // failure, so success is reported only after unzipFile returns.
                        ZipUtils.unzipFile(file.getAbsolutePath(), downloadTargetFolder);

                        //success
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, file.getAbsolutePath()).apply();
                        // The archive is deleted once its contents are extracted. The path stored
                        // just above therefore names a file that no longer exists, and callers can
                        // read only "non-null means success" from it.
                        if (file != null && file.exists())
                            file.delete();
                        // Success is reported only after the path is stored. A dismissal that
                        // follows then finds a non-null value and stays silent.
                        if (listener != null)
                            listener.onDownloadSuccess();
                    } catch (Exception e) {
                        //failed
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                        if (listener != null)
                            listener.onDownloadFailed();
                        // Removing the dismiss listener stops the dismiss below from reporting a
                        // second failure, since the preference it checks has just been set to
                        // null.
                        dialog.setOnDismissListener(null);
                    }

                    // Reached after either branch, so the dialog closes whether extraction worked
                    // or threw.
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Response<File> response) {
                // The superclass handling runs first, and this method then adds the cleanup for
                // this dialog.
                super.onError(response);

                //cancel the request
                OkGo.getInstance().cancelTag(tag);
                // The body can be null on error, so it is checked before any file at the target
                // path is deleted.
                File file = response.body();
                if (file != null && file.exists())
                    file.delete();

                //failed
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                // The steps run in the same order as the close button's: store null, report
                // failure, detach the dismiss listener, then dismiss. That order makes failure
                // reported exactly once.
                if (listener != null)
                    listener.onDownloadFailed();

                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Percentage rounded to an int. For example, 512 of 2048 bytes gives 0.25 * 100 =
                // 25, and 1536 of 2048 gives 75. While the size is unknown the bar stays at 0.
                int percent = progress.totalSize > 0 ? Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100) : 0;
                numberProgressBar.setProgress(percent);

                // The label tracks only the byte count, so it reads Downloaded as soon as all
                // bytes are in. For example, 2048 of 2048 bytes shows 100 and Downloaded, even
                // though extraction in onSuccess is still to come.
                if (progress.currentSize == progress.totalSize) {
                    tvContent.setText("Downloaded");
                } else {
                    tvContent.setText("Downloading");
                }
            }
        });

        // Closing counts as a cancel. The request is cancelled by tag, null is stored and failure
        // is reported once, because the dismiss listener is removed before the dismiss that would
        // otherwise report it again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close dialog -> cancel download
                OkGo.getInstance().cancelTag(tag);

                //failed
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                if (listener != null)
                    listener.onDownloadFailed();

                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        // Any dismissal while the preference is still null counts as a cancel: the request is
        // cancelled by tag and failure is reported. The success path has already stored a path by
        // the time it dismisses, so this does nothing after success, and each path that reports
        // failure itself takes this listener off before it dismisses.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //dismissed without a stored result -> cancel download
                if (PreferenceManager.getDefaultSharedPreferences(context).getString(tag, null) == null) {
                    // The preference key is shared by every call with the same tag. A path left by
                    // an earlier successful download of that tag makes this check fail, and the
                    // dismissal is then not treated as a cancel.
                    OkGo.getInstance().cancelTag(tag);

                    //failed
                    if (listener != null)
                        listener.onDownloadFailed();
                }
            }
        });
        // The request is already running when the dialog is shown. If show or the window setup
        // throws, the exception is swallowed and the download carries on without a visible dialog,
        // still calling the listener.
        try {
            dialog.show();
            // The window attributes are read after show, changed, and written back through
            // setAttributes at the end of this block.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is 330 dp in pixels; the height wraps the content.
            params.width = ConvertUtils.dp2px(330.0f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // CENTER_VERTICAL centres only on the vertical axis; horizontal placement is left to
            // the window.
            params.gravity = Gravity.CENTER_VERTICAL;
            // Back presses and outside touches cannot dismiss the dialog. In this code it closes
            // only through the close button or the download callbacks.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception ignored) {

        }
    }


    /**
     * Same flow as downloadFileWithDialog, with two differences. On success nothing is unzipped, and
     * the downloaded file is kept, so the stored path names an existing file. Logos come from
     * drawables for the font and tag items, or from bundled assets for the BeautyDecors items.
     */
    public static void downloadStickerWithDialog(final Context context, String downloadUrl, final String downloadTargetFolder, String downloadTargetFileName, final String tag, final DownloadListener listener, Activity activity) {
        // This is the same early exit as in the first method: with no activity there is a toast,
        // no request and no listener call.
        if (activity == null) {
            try {
                ToastUtil.makeText(context, "error!").show();
            } catch (Exception ignored) {

            }
            return;
        }
        final View root = View.inflate(activity, R.layout.dialog_base_download, null);
        ImageView logo = (ImageView) root.findViewById(R.id.logo);
        ImageView close = (ImageView) root.findViewById(R.id.close);
        TextView tvContent = (TextView) root.findViewById(R.id.content);
        final NumberProgressBar numberProgressBar = (NumberProgressBar) root.findViewById(R.id.download_number_bar);
        // Font and tag items set only a drawable and leave the logo background as the layout
        // defines it, unlike the first method. Tags not listed keep the layout's image.
        if (tag.equals("agentletouch.ttf")) {
            logo.setImageResource(R.drawable.typeface_agentletouch);
        } else if (tag.equals("agnezlovely.ttf")) {
            logo.setImageResource(R.drawable.typeface_agnezlovely);
        } else if (tag.equals("beneathyourbeautiful.ttf")) {
            logo.setImageResource(R.drawable.typeface_beneathyourbeautiful);
        } else if (tag.equals("bpilialena.ttf")) {
            logo.setImageResource(R.drawable.typeface_bpilialena);
        } else if (tag.equals("cool.ttf")) {
            logo.setImageResource(R.drawable.typeface_cool);
        } else if (tag.equals("crusogp.ttf")) {
            logo.setImageResource(R.drawable.typeface_crusogp);
        } else if (tag.equals("cutiepatootiehollow.ttf")) {
            logo.setImageResource(R.drawable.typeface_cutiepatootiehollow);
        } else if (tag.equals("cutiepatootieskinny.ttf")) {
            logo.setImageResource(R.drawable.typeface_cutiepatootieskinny);
        } else if (tag.equals("deltahey.ttf")) {
            logo.setImageResource(R.drawable.typeface_deltahey);
        } else if (tag.equals("eutemia.ttf")) {
            logo.setImageResource(R.drawable.typeface_eutemia);
        } else if (tag.equals("tag7.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_7);
        } else if (tag.equals("tag9.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_9);
        } else if (tag.equals("tag10.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_10);
        } else if (tag.equals("tag11.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_11);
        } else if (tag.equals("tag12.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_12);
        } else if (tag.equals("tag13.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_13);
        } else if (tag.equals("tag14.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_14);
        } else if (tag.equals("tag15.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_15);
        } else if (tag.equals("tag16.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_16);
        } else if (tag.equals("tag19.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_19);
        } else if (tag.equals("tag20.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_20);
        } else if (tag.equals("Blush_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_07.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_08.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_09.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_10.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_11.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_12.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_13.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Blush_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Blush/gif_14.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_07.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_08.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_09.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_10.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_11.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_12.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_13.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_14.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_15.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_15.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_16.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_16.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_17.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_17.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeBrow_gif_18.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeBrow/gif_18.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_07.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_08.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_09.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_10.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_11.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeLash_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeLash/gif_12.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_07.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_08.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_09.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_10.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_11.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_12.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_13.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_14.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_15.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_15.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_16.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_16.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_19.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_19.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_20.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_20.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_21.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_21.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("Contacts_gif_22.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/Contacts/gif_22.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_07.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_08.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_09.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_10.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_11.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        } else if (tag.equals("EyeShadow_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "BeautyDecors/EyeShadow/gif_12.png")).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }


        // The dialog setup matches the first method: a transparent window background and the
        // system title divider recoloured if one is found.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // hide the title divider of the system dialog, if present
        View divider = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // listener must be non-null here too, because this call has no check while the later ones
        // do.
        listener.onDownloadStart();
        ((GetRequest) OkGo.get(downloadUrl).tag(tag)).execute(new FileCallback(downloadTargetFolder, downloadTargetFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                // Only when response.isSuccessful() holds is the result handled and the dialog dismissed.
                if (response.isSuccessful()) {
                    try {
                        // The file stays where FileCallback saved it, so the path stored below
                        // names the kept download.
                        File file = response.body();

                        //success
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, file.getAbsolutePath()).apply();
                        if (listener != null)
                            listener.onDownloadSuccess();
                    } catch (Exception e) {
                        //failed
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                        if (listener != null)
                            listener.onDownloadFailed();
                        // This is the same guard as in the first method: detaching the listener
                        // stops the dismiss below from reporting the failure again.
                        dialog.setOnDismissListener(null);
                    }

                    // Reached after either branch, so the dialog always closes once a successful
                    // response has been handled.
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);

                //cancel the request
                OkGo.getInstance().cancelTag(tag);
                // The body can be null on error. When it names a file, that file is deleted, so a
                // failed download leaves nothing at the target path.
                File file = response.body();
                if (file != null && file.exists())
                    file.delete();

                //failed
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                // The preference is set to null before failure is reported, so a later dismissal
                // could not read a stale success from this run.
                if (listener != null)
                    listener.onDownloadFailed();

                // Detaching before dismissing keeps failure reported once for this path.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Same rounding as above: 1024 of 4096 bytes gives 25, and an unknown size 0.
                int percent = progress.totalSize > 0 ? Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100) : 0;
                // The progress value comes from the rounding above; for example, 3072 of 4096
                // bytes shows 75.
                numberProgressBar.setProgress(percent);

                // With no extraction step here, Downloaded means the file is complete except for
                // the final callback.
                if (progress.currentSize == progress.totalSize) {
                    tvContent.setText("Downloaded");
                } else {
                    tvContent.setText("Downloading");
                }
            }
        });

        // The close button behaves exactly as in the first method: cancel by tag, store null,
        // report failure, detach the dismiss listener and dismiss.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close dialog -> cancel download
                OkGo.getInstance().cancelTag(tag);

                //failed
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                if (listener != null)
                    listener.onDownloadFailed();

                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        // A dismissal with no stored value cancels the request and reports failure. The success
        // path stores a path first, so this is skipped after success, and the failure paths take
        // this listener off before they dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //dismissed without a stored result -> cancel download
                if (PreferenceManager.getDefaultSharedPreferences(context).getString(tag, null) == null) {
                    // As in the first method, a non-null value left by an earlier download with
                    // the same tag stops this dismissal from counting as a cancel.
                    OkGo.getInstance().cancelTag(tag);

                    //failed
                    if (listener != null)
                        listener.onDownloadFailed();
                }
            }
        });
        // Any exception from showing or sizing is swallowed, and the download that has already
        // started continues.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is 330 dp converted to pixels; at a display density of 3 this is 990 px.
            params.width = ConvertUtils.dp2px(330.0f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            // The dialog cannot be cancelled, so only the close button and the callbacks in this
            // method dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {

        }
    }
}
