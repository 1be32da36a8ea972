/*
 * Lists six downloadable sticker packs in a RecyclerView, and fetches, checks and unpacks a pack
 * when a row asks for it. At bind time each row gets its title from its position, and shows the
 * free button or the apply button depending on whether the pack's folder exists under the app's
 * files directory. Every tap first passes a rate-dialog gate whose counter is shared across all
 * three listeners. It then either broadcasts an apply request over LocalBroadcastManager or opens
 * the download dialog. That dialog downloads a zip with OkGo, rejects archives whose entries
 * resolve outside the sticker folder, unzips the rest and writes a per-pack preference flag. Each
 * finished download calls notifyDataSetChanged, so the rows are bound again against the disk.
 */
package com.brinelin.imageeditlibrary.editimage.stickershop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.util.AdHelper;
import com.base.common.utils.RateDialogUtils;
import com.base.common.toast.ToastUtil;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.blankj.utilcode.util.ZipUtils;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.editlibrary.StickerConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.utils.DensityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.mix.ad.AdManager;
import com.mix.ad.NativeAdView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The adapter holds one Context, one preferences editor and one dialog slot. The download
 * callbacks and dialog listeners read downloadDialog, adView and isAdShown when they run, not when
 * they are created, so they act on whichever dialog was opened last.
 */
public final class StickerShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True only while the current download dialog shows a native ad. The download callbacks then
     * leave the dialog open instead of dismissing it, so it closes through closeAdView, the
     * listener handed to showAd, or back press.
     */
    boolean isAdShown = false;
    /**
     * Set when an ad is placed in the dialog and cleared in the dismiss listener after destroy().
     * The dismiss listener then asks AdManager to load the next ad for the same slot.
     */
    NativeAdView adView;
    /**
     * One editor is taken in the constructor and reused for every write. Each put is followed by
     * apply(), which commits asynchronously.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    Context context;
    Dialog downloadDialog;
    /**
     * Indexed by the download index, which is 1 to 6 for the rows. Entry 0 is never reached from a
     * row, because every call to showDownloadDialog passes position + 1. The chosen name is also
     * the preference key for the archive path and the folder removed when unpacking fails.
     */
    String[] stickerNames = {"stamp", "emojis", "face", "glass", "heart", "shines", "stars"};
    /**
     * Uses the same indexing as stickerNames and supplies the dialog logo; entries 0 and 1 use the
     * same drawable.
     */
    int[] stickerIcons = {R.drawable.ic_store_emoji, R.drawable.ic_store_emoji, R.drawable.ic_store_face,
            R.drawable.ic_store_glass, R.drawable.ic_store_love, R.drawable.ic_store_flicker,
            R.drawable.ic_store_star};
    /**
     * Indexed by row position. Its length of six sets getItemCount, and so bounds i in every
     * listener to 0 through 5.
     */
    private int[] storeIcons = {R.drawable.ic_store_emoji, R.drawable.ic_store_face, R.drawable.ic_store_glass,
            R.drawable.ic_store_love, R.drawable.ic_store_flicker, R.drawable.ic_store_star};
    /**
     * Asset path of the title font, loaded in the constructor; Typeface.createFromAsset throws if
     * the asset is missing, so the adapter cannot be built without it.
     */
    private String fontPath = "fonts/ColorTube-2.otf";
    Typeface typeface;
    /**
     * One folder per row. onBindViewHolder only tests whether each one exists, to choose between
     * the free and apply states, and never looks at the contents.
     */
    private File emojiDir;
    private File faceDir;
    private File glassDir;
    private File loveDir;
    private File flickerDir;
    private File starDir;

    /**
     * Reads the default SharedPreferences, loads the title font and builds the six folder paths
     * once. The File objects are only paths, so a folder created or removed on disk later shows up
     * at the next bind.
     */
    public StickerShopAdapter(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        emojiDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/emojis");
        faceDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/face");
        glassDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/glass");
        loveDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/heart");
        flickerDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/shines");
        starDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/stars");
    }

    /**
     * Every row inflates the same layout. viewType is ignored because getItemViewType is not
     * overridden here, so all rows share one holder type.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_effect_shop, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Binds row i: background and title come from the position, and the button state comes from
     * the pack folder. All three listeners are replaced on every bind, each capturing i, so a
     * recycled holder acts for the row it currently shows.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.downloadView.setTag(i);
        viewHolder.backgroundView.setImageResource(storeIcons[i]);

        // A position outside 0 to 5 would match no case and keep the holder's previous title and
        // state; getItemCount keeps i inside that range.
        switch (i) {
            case 0:
                viewHolder.nameText.setText("EMOJI");
                if (emojiDir != null && emojiDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;

            case 1:
                viewHolder.nameText.setText("FACE");
                if (faceDir != null && faceDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;

            case 2:
                viewHolder.nameText.setText("GLASS");
                if (glassDir != null && glassDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;

            case 3:
                viewHolder.nameText.setText("LOVE");
                if (loveDir != null && loveDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;

            case 4:
                viewHolder.nameText.setText("FLICKER");
                if (flickerDir != null && flickerDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;

            case 5:
                viewHolder.nameText.setText("STAR");
                if (starDir != null && starDir.exists()) {
                    showDownloaded(viewHolder);
                } else {
                    showNotDownloaded(viewHolder);
                }

                break;
        }

        viewHolder.applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The rate-dialog gate, repeated in all three listeners, runs only for users
                // without the monthly prime flag while the need-to-show flag (default true) holds.
                // The first gated tap shows the dialog, marks it shown, stores the time and
                // returns, so that tap does nothing else. For example, the first apply tap shows
                // the rate dialog instead of applying the pack.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                        RateDialogUtils.showRateDialog(context);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                        return;
                    }

                    // clickCount lives on RateDialogUtils, so the apply, free and background taps
                    // all share one counter. On every fifth tap the dialog shows again only if
                    // more than 600 s (10 minutes) have passed since the last showing. For
                    // example, 5 taps 4 minutes after the last showing just reset the count to 0.
                    RateDialogUtils.clickCount = RateDialogUtils.clickCount + 1;
                    if (RateDialogUtils.clickCount == 5) {
                        long lastShowTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                        // Milliseconds since the last showing, truncated to whole seconds.
                        // Anything below 601 000 ms gives at most 600, which is not above the
                        // limit, so the dialog needs a gap of at least 601 s.
                        long second = (System.currentTimeMillis() - lastShowTime) / 1000L;
                        if (second > 600L) {
                            RateDialogUtils.clickCount = 0;
                            RateDialogUtils.showRateDialog(context);
                            // Marks that a repeat showing happened and restarts the ten-minute
                            // window from now.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        } else {
                            RateDialogUtils.clickCount = 0;
                        }
                    }
                }

                // Apply only acts when the main_filter_more preference is set; otherwise a tap
                // that gets past the gate has no effect. Each case sends the pack's apply action
                // and then a finish request for the shop screen, in that order.
                if (prefs.getBoolean("main_filter_more", false)) {
                    switch (i) {
                        case 0:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_emoji"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;

                        case 1:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_face"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;

                        case 2:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_glass"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;

                        case 3:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_love"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;

                        case 4:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_flicker"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;

                        case 5:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_star"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                    }
                }
            }
        });
        viewHolder.freeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same gate and shared counter as the apply listener. A tap that shows the rate
                // dialog returns before any download starts.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                        RateDialogUtils.showRateDialog(context);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                        return;
                    }

                    RateDialogUtils.clickCount = RateDialogUtils.clickCount + 1;
                    if (RateDialogUtils.clickCount == 5) {
                        long lastShowTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                        long second = (System.currentTimeMillis() - lastShowTime) / 1000L;
                        if (second > 600L) {
                            RateDialogUtils.clickCount = 0;
                            RateDialogUtils.showRateDialog(context);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        } else {
                            RateDialogUtils.clickCount = 0;
                        }
                    }
                }

                // Converts the row position to the download index. For example, row 0 (EMOJI)
                // becomes index 1, which selects "emojis" in stickerNames. Unlike the other two
                // listeners, this one does not check main_filter_more.
                showDownloadDialog(i + 1);

                // The analytics event is sent after the dialog call, including when
                // showDownloadDialog only shows the no-network toast.
                switch (i) {
                    case 0:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "emoji");
                        break;
                    case 1:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "face");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "glass");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "love");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "flicker");
                        break;
                    case 5:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "star");
                        break;
                }
            }
        });
        viewHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The same gate again; background taps also count toward the shared five-tap
                // total.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                        RateDialogUtils.showRateDialog(context);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                        return;
                    }

                    RateDialogUtils.clickCount = RateDialogUtils.clickCount + 1;
                    if (RateDialogUtils.clickCount == 5) {
                        long lastShowTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                        long second = (System.currentTimeMillis() - lastShowTime) / 1000L;
                        if (second > 600L) {
                            RateDialogUtils.clickCount = 0;
                            RateDialogUtils.showRateDialog(context);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        } else {
                            RateDialogUtils.clickCount = 0;
                        }
                    }
                }

                // Decides between applying and downloading by the download_* flag that onSuccess
                // writes, rather than by the folder test used at bind time. Without
                // main_filter_more the tap does nothing further.
                if (prefs.getBoolean("main_filter_more", false)) {
                    switch (i) {
                        case 0:
                            // Set: apply and close the shop, as the apply button does. Not set:
                            // open the download dialog for index i + 1 and log the same event as
                            // the free button.
                            if (prefs.getBoolean("download_emoji", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_emoji"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "emoji");
                            }
                            break;

                        case 1:
                            if (prefs.getBoolean("download_face", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_face"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "face");
                            }
                            break;

                        case 2:
                            if (prefs.getBoolean("download_glass", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_glass"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "glass");
                            }
                            break;

                        case 3:
                            if (prefs.getBoolean("download_love", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_love"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "love");
                            }
                            break;

                        case 4:
                            if (prefs.getBoolean("download_flicker", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_flicker"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "flicker");
                            }
                            break;

                        case 5:
                            if (prefs.getBoolean("download_star", false)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_star"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            } else {
                                showDownloadDialog(i + 1);
                                MobclickAgent.onEvent(context, "store_click_sticker_para", "star");
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only forwards to the base class; attaching a row does no extra work here.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public final int getItemCount() {
        return storeIcons.length;
    }

    /**
     * Not-downloaded state, in which only the free button is visible. Both state helpers call
     * reset() on the progress view before hiding it.
     */
    private static void showNotDownloaded(ViewHolder viewHolder) {
        viewHolder.freeView.setVisibility(View.VISIBLE);
        viewHolder.downloadView.reset();
        viewHolder.applyView.setVisibility(View.GONE);
        viewHolder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Returns true if any entry of zipFile resolves outside destDir. Both paths go through
     * getCanonicalPath, which removes ".." segments. The prefix test adds the separator, so a
     * sibling such as /x/StickerOld is not taken as inside /x/Sticker. An entry that resolves to
     * destDir itself is allowed. If zipFile is not a readable archive, the ZipFile constructor
     * throws before the try block, and there is nothing to close.
     */
    private static boolean hasEntryOutside(File zipFile, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                // Example with destDir /d: entry "emojis/a.png" resolves to /d/emojis/a.png and
                // passes, while "../a.png" resolves to /a.png and makes the method return true at
                // once.
                String entryPath = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
                    return true;
                }
            }
            return false;
        } finally {
            // Closing in finally releases the archive on the early true return as well as on any
            // exception while reading entries.
            zip.close();
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there. Delete results are not checked, so a child that stays behind also
        // leaves its non-empty parent in place.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Downloaded state, in which only the apply button is visible.
     */
    private static void showDownloaded(ViewHolder viewHolder) {
        viewHolder.freeView.setVisibility(View.GONE);
        viewHolder.downloadView.reset();
        viewHolder.downloadView.setVisibility(View.GONE);
        viewHolder.applyView.setVisibility(View.VISIBLE);
    }

    // index is the position in the sticker tables, where 0 is the stamp pack
    private void showDownloadDialog(final int index) {
        // Counts as online only when there is an active network that reports isAvailable(). A null
        // context or no active network counts as offline and leads to the toast at the end.
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        NetworkInfo activeNetworkInfo;
        boolean isOnLine;
        if (context != null && (activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo()) != null) {
            isOnLine = activeNetworkInfo.isAvailable();
        } else {
            isOnLine = false;
        }

        if (isOnLine) {
            // A new Dialog is built on every call and stored in the field, replacing any earlier
            // one that the callbacks and listeners below refer to.
            downloadDialog = new Dialog(context);

            // make dialog itself transparent
            downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Looks up the platform title divider by name and recolours it only if a view is
            // found.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = downloadDialog.findViewById(dividerId);

            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            View dialogLayout = View.inflate(context, R.layout.dialog_download_store, null);
            final ImageView closeAdView = (ImageView) dialogLayout.findViewById(R.id.close_ad);
            final ImageView logoIcon = (ImageView) dialogLayout.findViewById(R.id.logo);
            FrameLayout closeView = (FrameLayout) dialogLayout.findViewById(R.id.close);
            final TextView contentText = (TextView) dialogLayout.findViewById(R.id.content);
            final NumberProgressBar numberProgressBar = (NumberProgressBar) dialogLayout.findViewById(R.id.number_bar);
            final LinearLayout adLayout = (LinearLayout) dialogLayout.findViewById(R.id.ad_layout);
            final FrameLayout frameAdLayout = (FrameLayout) dialogLayout.findViewById(R.id.frame_ad_layout);
            final View dividerView = dialogLayout.findViewById(R.id.divider);

            downloadDialog.setContentView(dialogLayout);
            downloadDialog.setCancelable(true);
            // Back press can dismiss the dialog but an outside touch cannot. Every dismissal goes
            // through the dismiss listener below, which cancels the download.
            downloadDialog.setCanceledOnTouchOutside(false);

            // The logo uses the download index, so row 0 shows stickerIcons[1].
            logoIcon.setImageResource(stickerIcons[index]);

            // The ad is left out when AdHelper forbids ads or the user has the monthly prime flag.
            // The plain close button is then shown instead of the ad controls.
            if (!AdHelper.canShowAd(context) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                isAdShown = false;
                closeAdView.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
            } else {
                // If an ad for the download_sticker slot is ready, it is shown in adLayout. The
                // listener handed to showAd dismisses the dialog and cancels this download, like
                // the close buttons.
                if (AdManager.getInstance(context.getApplicationContext()).isAdLoaded("download_sticker")) {
                    adView = AdManager.getInstance(context.getApplicationContext()).showAd(
                            context, "download_sticker", adLayout, new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    downloadDialog.dismiss();
                                    OkGo.getInstance().cancelTag(index);
                                }
                            });

                    // showAd may still return null. Only a non-null view switches the dialog to
                    // its ad layout, sets isAdShown and logs the impression event.
                    if (adView != null) {
                        isAdShown = true;
                        closeAdView.setVisibility(View.VISIBLE);
                        frameAdLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        closeView.setVisibility(View.GONE);
                        MobclickAgent.onEvent(
                                context, "ad_store_show_para", "sticker");
                    } else {
                        isAdShown = false;
                        closeAdView.setVisibility(View.GONE);
                        frameAdLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        closeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No ad ready: one is requested for a later dialog, and this dialog opens
                    // without an ad.
                    AdManager.getInstance(context.getApplicationContext()).loadAd(context, "download_sticker");

                    isAdShown = false;
                    closeAdView.setVisibility(View.GONE);
                    frameAdLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            // The download index picks the URL, the archive file name and the pack name. The
            // archive goes to the PhotoEditor folder in the cache dir and is unpacked into the
            // sticker dir given by StickerConfig.
            String url = StickerConfig.getDownloadUrl(index);
            final String zipName = stickerNames[index];
            final String fileName = StickerConfig.fileNames[index];
            final String path = StickerConfig.getStickerDir(context);
            String DOWNLOAD_PATH = context.getCacheDir().getAbsolutePath() + "/PhotoEditor";
            File tempFile = new File(DOWNLOAD_PATH);

            // The cache folder is created up front so the file callback has a folder to write
            // into; the mkdirs result is not checked.
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            // Tagging the request with index lets every close path call cancelTag(index). Two
            // dialogs opened for the same pack share that tag.
            OkGo.<File>get(url)
                    .tag(index)
                    .execute(new FileCallback(DOWNLOAD_PATH, fileName) {
                        @Override
                        public final void onSuccess(Response<File> response) {
                            // A response that is not successful gets no handling in this method:
                            // no dismissal, flag change or refresh.
                            if (response.isSuccessful()) {
                                try {
                                    // With an ad on screen, the dialog stays open after the
                                    // download so the ad remains visible.
                                    if (!isAdShown) {
                                        downloadDialog.dismiss();
                                    }

                                    // The archive is checked before anything is extracted, so an
                                    // entry whose name climbs out of the target folder (for
                                    // example "../x") stops the whole pack. The zip is then
                                    // deleted and nothing is written. If the file is not a
                                    // readable zip, the IOException lands in the catch below.
                                    if (hasEntryOutside(response.body(), new File(path))) {
                                        response.body().delete();
                                        notifyDataSetChanged();
                                        return;
                                    }

                                    // Unpacking runs only after the entry check passes. An
                                    // exception from ZipUtils or from any later step goes to the
                                    // catch block.
                                    ZipUtils.unzipFile(response.body().getAbsolutePath(), path);
                                    // Records the archive path under the pack name key, for
                                    // example "emojis" for index 1.
                                    prefsEditor.putString(zipName, response.body().getAbsolutePath()).apply();

                                    File archive = response.body();

                                    // The zip is removed once unpacked, so only the extracted
                                    // files stay.
                                    if (archive != null && archive.exists()) {
                                        archive.delete();
                                    }

                                    // The flag keys follow the download index, so case 1 is the
                                    // emoji pack shown in row 0. Index 0 has no case, so it sets
                                    // no flag.
                                    switch (index) {
                                        case 1:
                                            prefsEditor.putBoolean("download_emoji", true).apply();
                                            break;

                                        case 2:
                                            prefsEditor.putBoolean("download_face", true).apply();
                                            break;

                                        case 3:
                                            prefsEditor.putBoolean("download_glass", true).apply();
                                            break;

                                        case 4:
                                            prefsEditor.putBoolean("download_love", true).apply();
                                            break;

                                        case 5:
                                            prefsEditor.putBoolean("download_flicker", true).apply();
                                            break;

                                        case 6:
                                            prefsEditor.putBoolean("download_star", true).apply();
                                            break;
                                    }

                                    // Rebinding every row lets this pack's row switch to the apply
                                    // state once its folder exists.
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    // A pack that fails to unpack is taken off again, with its
                                    // archive, and ends like a failed download.
                                    deleteTree(new File(path, zipName));
                                    // Calls the error path directly, so the dialog text, cancel,
                                    // archive deletion, flag reset and refresh all happen here
                                    // too, and the toast follows.
                                    onError(response);
                                    ToastUtil.makeText(context, "Error!").show();
                                }
                            }
                        }

                        @Override
                        public final void onError(Response<File> response) {
                            // Runs when OkGo reports a failure and when onSuccess hits an
                            // exception. It clears this pack's flag and deletes any archive left
                            // in the cache folder.
                            super.onError(response);

                            if (!isAdShown) {
                                downloadDialog.dismiss();
                            }

                            // The text is set after the possible dismiss, so it is seen only while
                            // an ad keeps the dialog open.
                            contentText.setText("Error!");
                            OkGo.getInstance().cancelTag(index);

                            File archive = response.body();

                            if (archive != null && archive.exists()) {
                                archive.delete();
                            }

                            switch (index) {
                                case 1:
                                    prefsEditor.putBoolean("download_emoji", false).apply();
                                    break;

                                case 2:
                                    prefsEditor.putBoolean("download_face", false).apply();
                                    break;

                                case 3:
                                    prefsEditor.putBoolean("download_glass", false).apply();
                                    break;

                                case 4:
                                    prefsEditor.putBoolean("download_love", false).apply();
                                    break;

                                case 5:
                                    prefsEditor.putBoolean("download_flicker", false).apply();
                                    break;

                                case 6:
                                    prefsEditor.putBoolean("download_star", false).apply();
                                    break;
                            }

                            // The refresh puts the row back to the free state unless its folder
                            // exists.
                            notifyDataSetChanged();
                        }

                        @Override
                        public final void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // Worked example: 512 of 2048 bytes gives 0.25 * 100 = 25. While the
                            // size is unknown the bar shows 0.
                            int progressInt = progress.totalSize > 0 ? Math.round((progress.currentSize * 1.0f / progress.totalSize * 1.0f) * 100.0f) : 0;
                            numberProgressBar.setProgress(progressInt);

                            // Once the whole body has arrived the two sizes are equal and the
                            // message changes. With a known size the bar already reads 100 then,
                            // for example 2048 of 2048 bytes.
                            if (progress.currentSize == progress.totalSize) {
                                contentText.setText("Downloaded");
                            }
                        }
                    });

            // The ad close control dismisses the dialog and cancels this pack's download.
            closeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    downloadDialog.dismiss();
                    OkGo.getInstance().cancelTag(index);
                }
            });
            // The plain close button does the same for dialogs shown without an ad.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    downloadDialog.dismiss();
                    OkGo.getInstance().cancelTag(index);
                }
            });

            // Runs for every dismissal, including back press and the automatic dismiss after a
            // download ends. It cancels the tagged request, and if an ad was shown it destroys the
            // ad and requests a fresh one, so a later dialog may find an ad ready.
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    OkGo.getInstance().cancelTag(index);

                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                        AdManager.getInstance(context.getApplicationContext()).loadAd(context, "download_sticker");
                    }
                }
            });

            try {
                // The dialog is shown after the download has already started, so progress
                // callbacks can arrive before it is visible. Width and height are set after
                // show(), with the width given as 330 dp through DensityUtil. Any exception from
                // showing or sizing is swallowed, while the download keeps running.
                downloadDialog.show();

                WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
                layoutParams.width = Math.round(DensityUtil.dp2px(context, 330.0F));
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                downloadDialog.getWindow().setAttributes(layoutParams);
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Offline: only a toast is shown, and any exception from it is ignored. No dialog
                // or request is created.
                ToastUtil.makeText(context, "No network").show();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * An inner, non-static class, so the constructor can apply the adapter's typeface to each
     * title view. Holders are created in onCreateViewHolder and cast back in onBindViewHolder.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public TextView nameText;
        public RecyclingTransitionView downloadView;
        public ImageView freeView;
        public ImageView applyView;

        public ViewHolder(View view) {
            super(view);
            backgroundView = (ImageView) view.findViewById(R.id.background);
            nameText = (TextView) view.findViewById(R.id.text_name);
            downloadView = (RecyclingTransitionView) view.findViewById(R.id.download);
            freeView = (ImageView) view.findViewById(R.id.free);
            applyView = (ImageView) view.findViewById(R.id.apply);
            nameText.setTypeface(typeface);
        }
    }
}
