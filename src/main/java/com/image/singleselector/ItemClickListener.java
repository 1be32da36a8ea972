/*
 * Shows a details dialog for the item currently selected in the preview gallery. The path at
 * gallery.position is split by whether it contains ".mp4". For videos the dimensions come from a
 * decoded frame, and for images from BitmapFactory bounds. For both, name, date, size and path
 * come from a MediaStore scan matched by exact path. Results are written into
 * ShowProductionImageActivity's shared fields, formatted into one of two layouts, and shown in a
 * 330 dp wide dialog whose OK area gets a dismiss listener. Clicks are debounced by the activity's
 * shared 500 ms lastClickTime.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.util.PackageChecker;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.editimage.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

final class ItemClickListener implements View.OnClickListener {

    /**
     * Activity that owns the gallery, the path list, the formatters and the detail fields that
     * this listener overwrites on each accepted click.
     */
    final ShowProductionImageActivity activity;

    ItemClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {

        // A click within 500 ms of the last accepted one changes nothing, including lastClickTime.
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            MobclickAgent.onEvent(activity, "gallery_click_info");
            // The position is read once; the range check below sends values such as -1, or any
            // index when paths is empty, to the error toast.
            int position = activity.gallery.position;

            View detailView;
            if (position >= 0 && position < activity.paths.size()) {
                activity.currentPath = activity.paths.get(position);
                // The test is a case-sensitive substring match anywhere in the path, so a name
                // ending in ".MP4" takes the image branch.
                if (activity.currentPath.contains(".mp4")) {
                    // Any exception in the video branch ends it with the error toast instead of a
                    // dialog.
                    try {
                        // The frame is used only for its size and recycled right after; release
                        // runs in finally so the retriever is freed even when setDataSource
                        // throws.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        Bitmap frame;
                        try {
                            retriever.setDataSource(activity.currentPath);
                            // If no frame comes back, the width read below throws and the outer
                            // catch shows the error toast.
                            frame = retriever.getFrameAtTime();
                        } finally {
                            retriever.release();
                        }
                        // Width and height are kept as strings because they are only concatenated
                        // into labels.
                        activity.imageWidth = String.valueOf(frame.getWidth());
                        activity.imageHeight = String.valueOf(frame.getHeight());
                        frame.recycle();

                        // Of these columns the loop reads _data to match a row and copies
                        // _display_name, datetaken, _size, duration and _data from it.
                        String[] videoColumns = {
                                "_id", "_display_name", "_data", "_size", "width", "height", "duration", "datetaken"
                        };
                        // Scans every video in the external store. Fields are taken from rows
                        // whose _data equals this path, and a later match overwrites an earlier
                        // one. They are cleared first, so with no match none of the previous
                        // click's values show.
                        Cursor cursor = activity.getContentResolver().query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                videoColumns,
                                null,
                                null,
                                null);

                        File file = new File(activity.currentPath);
                        // Width and height were already refreshed from the frame; the remaining
                        // fields start empty here.
                        activity.displayName = activity.dateTaken = activity.fileSize = activity.filePath = null;
                        activity.duration = 0;
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    // getColumnIndexOrThrow throws if a column is absent, which
                                    // ends in the outer catch and the error toast.
                                    String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    if (data != null && data.equals(file.getPath())) {
                                        activity.displayName =
                                                cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                        activity.dateTaken =
                                                cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                        activity.fileSize =
                                                cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                        // Duration is read in milliseconds and stays 0 when no row
                                        // matched.
                                        activity.duration =
                                                cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        activity.filePath =
                                                cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    }
                                }
                            } finally {
                                // Closed in finally so an exception while reading rows still
                                // releases the cursor before the outer catch runs.
                                cursor.close();
                            }
                        }

                        // dialog_detail is used unless either alternate-layout check on the
                        // package name passes, which selects dialog_detail_x. Both layouts need
                        // the same view ids, because the lookups below are not null-checked.
                        if (!PackageChecker.isAltLayoutApp(activity.getPackageName())
                                && !PackageChecker.isSecondaryAltLayoutApp(activity.getPackageName()))
                            detailView = View.inflate(activity, R.layout.dialog_detail, null);
                        else
                            detailView = View.inflate(activity, R.layout.dialog_detail_x, null);

                        TextView titleView = (TextView) detailView.findViewById(R.id.title);
                        TextView addressView = (TextView) detailView.findViewById(R.id.address);
                        // For videos the address row is hidden and the duration row, which the
                        // image branch hides, is made visible.
                        addressView.setVisibility(View.GONE);
                        TextView timeView = (TextView) detailView.findViewById(R.id.time);
                        TextView widthView = (TextView) detailView.findViewById(R.id.width);
                        TextView heightView = (TextView) detailView.findViewById(R.id.height);
                        TextView durationView = (TextView) detailView.findViewById(R.id.duration);
                        durationView.setVisibility(View.VISIBLE);
                        TextView sizeView = (TextView) detailView.findViewById(R.id.size);
                        TextView pathView = (TextView) detailView.findViewById(R.id.path);
                        LinearLayout okLayout = (LinearLayout) detailView.findViewById(R.id.ok);

                        // strip the file extension from the shown name
                        if (activity.displayName != null && activity.displayName.contains("."))
                            activity.displayName =
                                    activity.displayName.substring(0, activity.displayName.lastIndexOf("."));

                        // With no matching row displayName is still null, and string concatenation
                        // writes it as "null".
                        titleView.setText(activity.getResources().getString(R.string.image_title) + ": "
                                + activity.displayName);

                        // Long.valueOf throws on a null or non-numeric datetaken, so a missing
                        // date shows "failure" here instead of reaching the outer catch.
                        try {
                            timeView.setText(activity.getResources().getString(R.string.image_time) + ": "
                                    + activity.dateFormat.format(Long.valueOf(activity.dateTaken)));
                        } catch (Exception e) {
                            timeView.setText(activity.getResources().getString(R.string.image_time) + ": failure");
                        }
                        widthView.setText(activity.getResources().getString(R.string.image_width) + ": "
                                + activity.imageWidth);
                        heightView.setText(activity.getResources().getString(R.string.image_height) + ": "
                                + activity.imageHeight);
                        // The millisecond duration is wrapped in a Date; the shown text depends on
                        // the pattern of activity.durationFormat.
                        durationView.setText(activity.getResources().getString(R.string.video_duration) + ": "
                                + activity.durationFormat.format(new Date(activity.duration)));

                        // Sizes over 1024 KB show in whole MB, others in whole KB, both by integer
                        // division. For example, 3,500,000 bytes is 3417 KB, shown as "3 MB".
                        // 800,000 bytes shows "781 KB". Exactly 1,048,576 bytes is 1024 KB, which
                        // is not over the limit, so it shows "1024 KB". A null size shows
                        // "failure", and a non-numeric size throws into the outer catch.
                        if (activity.fileSize != null)
                        {
                            if (Long.valueOf(activity.fileSize) / 1024L > 1024L) {
                                sizeView.setText(activity.getResources().getString(R.string.image_size) + ": "
                                        + Long.valueOf(activity.fileSize).longValue() / 1024L / 1024L + " MB");
                            }
                            else
                                sizeView.setText(activity.getResources().getString(R.string.image_size) + ": "
                                        + Long.valueOf(activity.fileSize).longValue() / 1024L + " KB");
                        }
                        else
                            sizeView.setText(activity.getResources().getString(R.string.image_size) + ": failure");

                        // Shows filePath from the matched row, not currentPath, so with no match
                        // it reads "null".
                        pathView.setText(activity.getResources().getString(R.string.image_path) + ": "
                                + activity.filePath);

                        // The transparent window background lets the layout's own background show
                        // through.
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(detailView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        // Looks up the platform title divider by name. getIdentifier gives 0 when
                        // no such id exists, findViewById then returns null, and the recoloring is
                        // skipped.
                        View titleDivider = dialog.findViewById(activity.getResources()
                                .getIdentifier("android:id/titleDivider", null, null));

                        if (titleDivider != null)
                            titleDivider.setBackgroundColor(Color.TRANSPARENT);

                        // The OK area closes this dialog through VideoDialogDismissListener.
                        View.OnClickListener dismissListener = new VideoDialogDismissListener(this, dialog);
                        okLayout.setOnClickListener(dismissListener);
                        // Window attributes are applied after show(). Width is 330 dp converted to
                        // pixels.
                        dialog.show();
                        // Height wraps the content and the window is centered vertically;
                        // setAttributes below applies these to the window already shown.
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = Math.round(DensityUtil.dp2px(activity, 330F));
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        // The back key closes the dialog, but a touch outside it does not.
                        dialog.setCancelable(true);

                        dialog.setCanceledOnTouchOutside(false);

                        dialog.getWindow().setAttributes(layoutParams);
                    } catch (Exception e) {
                        ToastUtil.makeText(activity, activity.getResources().getString(R.string.error)).show();
                    }

                } else {

                    // BitmapFactory fills activity.options.outWidth and outHeight with the file's
                    // dimensions; when the file cannot be decoded it sets them to -1, which is
                    // then shown as "-1".
                    BitmapFactory.decodeFile(activity.currentPath, activity.options);

                    activity.imageWidth = String.valueOf(activity.options.outWidth);

                    activity.imageHeight = String.valueOf(activity.options.outHeight);

                    String[] imageColumns =
                            {
                                    "_id", "_display_name", "_data", "_size", "datetaken"
                            };
                    // Same lookup as for videos, fields cleared first, and rows with a null _data
                    // skipped.
                    Cursor cursor = activity.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            imageColumns,
                            null,
                            null,
                            null);

                    // The File's path form is what each row's _data is compared against.
                    File file = new File(activity.currentPath);
                    activity.displayName = activity.dateTaken = activity.fileSize = activity.filePath = null;

                    // All rows are scanned, and the cursor is closed after the loop.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            if (data != null && data.equals(file.getPath())) {
                                activity.displayName =
                                        cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                activity.dateTaken =
                                        cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                activity.fileSize =
                                        cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                activity.filePath =
                                        cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            }
                        }
                        cursor.close();
                    }

                    // strip the file extension from the shown name
                    if (activity.displayName != null && activity.displayName.contains("."))
                        activity.displayName =
                                activity.displayName.substring(0, activity.displayName.lastIndexOf("."));

                    if (!PackageChecker.isAltLayoutApp(activity.getPackageName())
                            && !PackageChecker.isSecondaryAltLayoutApp(activity.getPackageName()))
                        detailView = View.inflate(activity, R.layout.dialog_detail, null);
                    else
                        detailView = View.inflate(activity, R.layout.dialog_detail_x, null);

                    TextView titleView = (TextView) detailView.findViewById(R.id.title);
                    TextView timeView = (TextView) detailView.findViewById(R.id.time);
                    TextView addressView = (TextView) detailView.findViewById(R.id.address);
                    TextView widthView = (TextView) detailView.findViewById(R.id.width);
                    TextView heightView = (TextView) detailView.findViewById(R.id.height);
                    TextView durationView = (TextView) detailView.findViewById(R.id.duration);
                    // For images the duration row is hidden; the address row is hidden further
                    // down.
                    durationView.setVisibility(View.GONE);
                    TextView sizeView = (TextView) detailView.findViewById(R.id.size);
                    TextView pathView = (TextView) detailView.findViewById(R.id.path);
                    LinearLayout okLayout = (LinearLayout) detailView.findViewById(R.id.ok);
                    titleView.setText(activity.getResources().getString(R.string.image_title) + ": "
                            + activity.displayName);

                    // Same fallback as for videos: a null or non-numeric datetaken makes
                    // Long.valueOf throw, and the time shows "failure".
                    try {
                        timeView.setText(activity.getResources().getString(R.string.image_time) + ": "
                                + activity.dateFormat.format(Long.valueOf(activity.dateTaken)));
                    } catch (Exception e) {
                        timeView.setText(activity.getResources().getString(R.string.image_time) + ": failure");
                    }

                    addressView.setVisibility(View.GONE);

                    widthView.setText(activity.getResources().getString(R.string.image_width) + ": "
                            + activity.imageWidth);
                    heightView.setText(activity.getResources().getString(R.string.image_height) + ": "
                            + activity.imageHeight);
                    // Same size thresholds as the video branch: above 1024 KB shows whole MB,
                    // otherwise whole KB, and a null size shows "failure".
                    if (activity.fileSize != null)
                    {
                        if (Long.valueOf(activity.fileSize) / 1024L > 1024L)
                        {
                            sizeView.setText(activity.getResources().getString(R.string.image_size) + ": "
                                    + Long.valueOf(activity.fileSize).longValue() / 1024L / 1024L + " MB");
                        }

                        else {
                            sizeView.setText(activity.getResources().getString(R.string.image_size) + ": "
                                    + Long.valueOf(activity.fileSize).longValue() / 1024L + " KB");
                        }
                    }
                    else

                        sizeView.setText(activity.getResources().getString(R.string.image_size) + ": failure");

                    pathView.setText(activity.getResources().getString(R.string.image_path) + ": "
                            + activity.filePath);

                    Dialog dialog = new Dialog(activity);

                    dialog.setContentView(detailView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    View titleDivider = dialog.findViewById
                            (
                                    activity.getResources().getIdentifier("android:id/titleDivider",
                                    null, null)
                            );
                    if (titleDivider != null)
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);

                    // The OK area closes this dialog through ImageDialogDismissListener.
                    View.OnClickListener dismissListener = new ImageDialogDismissListener(this, dialog);


                    okLayout.setOnClickListener(dismissListener);
                    // Only showing and sizing are guarded here; if they fail, nothing is reported
                    // to the user, unlike in the video branch.
                    try {
                        dialog.show();

                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = Math.round(DensityUtil.dp2px(activity, 330F));
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(layoutParams);

                    } catch (Exception e) {
                        // the dialog could not be shown
                    }
                }

            } else {

                // Reached when the position is outside paths; currentPath and the detail fields
                // keep their previous values.
                try {
                    ToastUtil.makeText(activity, activity.getResources().getString(R.string.error)).show();
                } catch (Exception e) {
                    // the error message could not be shown
                }
            }

            // The stamp is taken after the dialog or the toast, so even a click that ended in an
            // error blocks further clicks for 500 ms.
            activity.lastClickTime = System.currentTimeMillis();
        }



    }
}
