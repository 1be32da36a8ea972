/*
 * Shows a row of seven sticker-pack tiles for a collage editor. Tile 0 is a built-in pack. Tiles 1
 * to 6 are packs fetched on demand as zip archives through OkGo and unpacked into the app's
 * private files directory. onBindViewHolder draws each tile from two kinds of state: a
 * SharedPreferences key per pack that marks it as installed, and a per-pack loading flag. A tile's
 * click listener routes to one of six per-pack methods. Each method either toggles the installed
 * pack through the StickerListener or starts a download with a non-cancelable progress dialog,
 * whose callbacks unzip, record the key and select the pack, or roll everything back to tile 0.
 * selectedPosition and selectedPath are shared by every path; they decide which tile is
 * highlighted and whether a tap selects or clears.
 */
package com.telvivo.photolib.collage.sticker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.utils.AppFlags;
import com.base.common.utils.DownloadStats;
import com.base.common.utils.EncryptUtils;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.StickerListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.progress.loading.rotate.RotateLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Item positions are fixed pack indices rather than data rows. tabIcons, downloadUrls, both switch
 * statements, the preference keys and the loading flags all line up on the same position 0 to 6,
 * so a new pack needs an entry in each of them at the same index.
 */
public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host callback. It supplies the Context at construction, is passed to Glide.with as the load
     * owner, and receives every onStickerSelected and onStickerCleared call.
     */
    private StickerListener listener;

    /**
     * Tile that gets the highlight background on the next bind. Taps and successful downloads set
     * it, and any failed or closed download resets it to 0.
     */
    public int selectedPosition = 0;

    /**
     * Path handed to the listener for the built-in pack at tile 0. It is also the value
     * selectedPath starts with and falls back to after a failed or closed download.
     */
    public static final String[] stickerPaths = {
            "stickers/watermark"
    };

    /**
     * One icon per tile. The length of this array is the item count, so index i here matches
     * position i everywhere else in the adapter.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_watermark,
            R.drawable.ic_tab_emojis,
            R.drawable.ic_tab_face,
            R.drawable.ic_tab_glass,
            R.drawable.ic_tab_heart,
            R.drawable.ic_tab_shines,
            R.drawable.ic_tab_stars};

    public static final String[] previewFiles = {
            "emoji_00.png",
            "people_00.png",
    };

    /**
     * Base prefix for the archive URLs, produced during construction by EncryptUtils.decrypt. It
     * must stay declared above downloadUrls: instance field initializers run in source order, so a
     * later declaration would leave it null while the URLs are built and give strings such as
     * "nullemojis.zip".
     */
    private final String baseUrl = EncryptUtils.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqKifuV0MDnt2");

    /**
     * Archive URL per tile, indexed by position. Entry 0 is never requested because tile 0 has no
     * download branch. Each other entry appends the pack's zip name to baseUrl; for example,
     * position 2 gives baseUrl + "face.zip".
     */
    public String[] downloadUrls = {
            "null",
            baseUrl + "emojis.zip",
            baseUrl + "face.zip",
            baseUrl + "glass.zip",
            baseUrl + "heart.zip",
            baseUrl + "shines.zip",
            baseUrl + "stars.zip"
    };

    /**
     * Path of the pack currently applied, or "" when none is. Each tap compares it with the tapped
     * pack's path to choose between select and clear. Because it starts equal to stickerPaths[0],
     * the very first tap on tile 0 clears instead of selecting.
     */
    public String selectedPath = stickerPaths[0];

    /**
     * In-flight flags, one per downloadable pack. Each is set true when a download starts and
     * false on success, error or close. onBindViewHolder reads them to keep a rebound tile's
     * spinner running while that pack's preference key is still null.
     */
    private boolean emojisLoading;
    private boolean faceLoading;
    private boolean glassLoading;
    private boolean heartLoading;
    private boolean shinesLoading;
    private boolean starsLoading;

    /**
     * Root under getFilesDir() that every archive is extracted into. Each pack is looked up in a
     * subfolder named after its key, for example stickerDir + "/glass", so archives must carry
     * that top-level folder.
     */
    private final String stickerDir;
    private Context mContext;

    /**
     * Checked on every bind. If the folder is gone, all six preference keys are wiped so the tiles
     * fall back to their download state.
     */
    private File stickerFolder;

    /**
     * Reads the Context from the listener immediately, so the listener must already have one when
     * the adapter is built. Nothing is created on disk here; the folder first appears when
     * unzipInto writes into it, because mkdirs creates every missing ancestor.
     */
    public StickerAdapter(StickerListener listener) {
        this.listener = listener;
        mContext = listener.getContext();
        stickerDir = mContext.getFilesDir() + "/Scamera/Sticker";
        stickerFolder = new File(stickerDir);
    }

    /**
     * Extracts every entry of the archive at zipPath beneath destDir, creating directories as
     * needed and truncating any existing file with the same name. It throws IOException on an
     * unreadable archive or a failed write. The ZipFile and each stream are closed in finally
     * blocks, so a failure midway still releases them, though files already written stay on disk.
     */
    private static void unzipInto(String zipPath, String destDir) throws IOException {
        // Canonicalising resolves ".." segments and symbolic links, so the prefix test below
        // compares real locations rather than spellings.
        File base = new File(destDir).getCanonicalFile();
        // The trailing separator makes the prefix test match whole path segments. With base
        // "/files/Scamera/Sticker", a target "/files/Scamera/StickerX/a.png" does not start with
        // "/files/Scamera/Sticker/" and is rejected.
        String basePrefix = base.getPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry is resolved against base before any check, so its name alone never
                // decides where it lands.
                File out = new File(base, entry.getName()).getCanonicalFile();
                // Entries that resolve outside base are skipped silently rather than failing the
                // whole archive. For example, "emojis/a.png" becomes base/emojis/a.png and is
                // kept, while "../a.png" becomes base's parent folder and is dropped. An entry
                // that resolves to base itself also fails the test, since its path lacks the
                // trailing separator.
                if (!out.getPath().startsWith(basePrefix)) {
                    continue;
                }
                // A directory entry only creates its folder; the files inside it arrive as
                // separate entries.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent is created here because an archive need not list a directory entry
                // before the files in it.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        // Copies in 8 KB chunks until read returns -1. A zero-length entry still
                        // produces an empty file, because the FileOutputStream is opened before
                        // the first read.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Always seven tiles, one per icon, whether or not their packs are installed.
     */
    @Override
    public int getItemCount() {
        return tabIcons.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without attaching, because RecyclerView attaches the item view itself.
        return new StickerViewHolder(inflater.inflate(R.layout.view_sticker_type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        // onCreateViewHolder only ever produces StickerViewHolder, so this cast holds for every
        // position.
        final StickerViewHolder viewHolder = (StickerViewHolder) holder;

        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is a bundled drawable, so disk caching is turned off. The placeholder shows
        // until Glide sets the icon, and dontAnimate avoids a fade on recycled holders.
        Glide.with(listener).load(Integer.valueOf(tabIcons[i])).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(viewHolder.icon);

        // The highlight follows selectedPosition alone. Background 0 removes a highlight a
        // recycled holder may still carry from another position.
        if (selectedPosition == i) {
            viewHolder.stickerLayout.setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            viewHolder.stickerLayout.setBackgroundResource(0);
        }

        // Sticker folder was removed: forget every downloaded pack
        if (stickerFolder != null && !stickerFolder.exists()) {
            // This runs before the switch below, so the keys it clears make each downloadable tile
            // show its download icon within this same bind. Because every bound tile passes this
            // check, the reset repeats on each bind until unzipInto recreates the folder.
            viewHolder.progressBar.stop();
            viewHolder.progressBar.setVisibility(View.GONE);

            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("emojis", null).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("face", null).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("glass", null).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("heart", null).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("shines", null).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("stars", null).commit();
        }

        // Each downloadable case picks one of three looks. Installed (key non-null) hides both the
        // spinner and the download icon. Downloading (key null, flag true) shows the spinner and
        // the download icon. Not downloaded shows only the download icon. Tile 0 always gets the
        // installed look.
        switch (i) {
            // The built-in pack never needs a download, so both indicators are hidden
            // unconditionally.
            case 0:
                viewHolder.progressBar.stop();
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.downloadIcon.setVisibility(View.GONE);
                break;
            case 1:
                // Only whether the stored value is null matters here. The folder's existence is
                // checked later, in emojis(), at tap time.
                String emojisPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("emojis", null);
                if (emojisPath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    // The spinner is restarted from the flag because a recycled holder may be
                    // showing another tile's spinner state.
                    if (emojisLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Same three-way choice as tile 1, keyed by "face" and faceLoading.
                String facePath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("face", null);
                if (facePath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (faceLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // Same three-way choice, keyed by "glass" and glassLoading.
                String glassPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("glass", null);
                if (glassPath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (glassLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                // Same three-way choice, keyed by "heart" and heartLoading.
                String heartPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("heart", null);
                if (heartPath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (heartLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                // Same three-way choice, keyed by "shines" and shinesLoading.
                String shinesPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("shines", null);
                if (shinesPath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (shinesLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                // Same three-way choice, keyed by "stars" and starsLoading.
                String starsPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("stars", null);
                if (starsPath != null) {
                    viewHolder.progressBar.stop();
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (starsLoading) {
                        viewHolder.progressBar.start();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.stop();
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
        }

        // A fresh listener is set on every bind and captures this bind's i and holder, so a
        // recycled holder always dispatches for the position it now shows.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tile 0 is handled inline as a toggle. Trace: with selectedPath "", a tap selects
                // "stickers/watermark" and stores it; a second tap finds the paths equal, calls
                // onStickerCleared and stores "".
                switch (i) {
                    case 0:
                        selectedPosition = i;
                        // The rebind moves the highlight before the listener is told about the
                        // change; selectedPosition stays on 0 even when the pack is cleared.
                        StickerAdapter.this.notifyDataSetChanged();
                        String path = stickerPaths[i];
                        if (selectedPath.equals(path)) {
                            listener.onStickerCleared();
                            selectedPath = "";
                        } else {
                            listener.onStickerSelected(path, i);
                            selectedPath = path;
                        }
                        break;
                    case 1:
                        // Tiles 1 to 6 receive the holder, so a download can drive this tile's
                        // spinner directly instead of waiting for a rebind.
                        emojis(viewHolder, i);
                        break;
                    case 2:
                        face(viewHolder, i);
                        break;
                    case 3:
                        glass(viewHolder, i);
                        break;
                    case 4:
                        heart(viewHolder, i);
                        break;
                    case 5:
                        shines(viewHolder, i);
                        break;
                    case 6:
                        stars(viewHolder, i);
                        break;
                }
            }
        });
    }

    /**
     * Holds the four views of one tile, looked up once per inflation from view_sticker_type_item.
     */
    public final class StickerViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout stickerLayout;
        public ImageView icon;
        public ImageView downloadIcon;
        public RotateLoading progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerLayout = (FrameLayout) itemView.findViewById(R.id.sticker_item_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Handles taps on tile 1. The pack counts as installed only when the "emojis" key is set and
     * stickerDir/emojis exists, so a stale key with a missing folder leads to a fresh download.
     * When installed, a tap toggles selection against the folder's absolute path. Otherwise, with
     * network, it starts the spinner, opens the progress dialog and downloads emojis.zip.
     */
    private void emojis(final StickerViewHolder holder, final int position) {
        String emojisPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("emojis", null);
        File tempEDir = new File(this.stickerDir + File.separator + "emojis");
        if (emojisPath != null && tempEDir.exists()) {
            // The flag is cleared defensively, since an installed pack has nothing in flight.
            emojisLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            // The comparison uses the absolute folder path, which is the same string stored by the
            // success callback, so a second tap on an already applied pack clears it.
            if (selectedPath.equals(tempEDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempEDir.getAbsolutePath(), position);
                selectedPath = tempEDir.getAbsolutePath();
            }
        } else {
            // Without network, only a toast appears; the loading flag and the tile stay as they
            // were.
            if (AppFlags.isNetworkAvailable(mContext)) {
                // The flag is set before the request starts, so a rebind during the download keeps
                // this tile's spinner running.
                emojisLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                // The download icon is hidden here directly. A later rebind shows it again next to
                // the spinner, following the rule in onBindViewHolder.
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                // The shared download layout is branded per pack through this logo alone.
                logo.setImageResource(R.drawable.ic_tab_emojis);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Hide the title divider some platform dialogs draw
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                // The two-slot array holds start and end times because the anonymous callback can
                // capture only effectively final locals, while an array element can still be
                // written. For example, start 1000 and end 4500 report 3500 ms to DownloadStats.
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagging with the position lets cancelTag(position), in onError and the close
                // button, stop this pack's request and no other.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                // The archive is written to Downloads/PhotoEditor/emojis.zip in shared external
                // storage. It is deleted after extraction or in onError.
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "emojis.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            // The elapsed time is recorded before extraction, so it measures the
                            // network transfer only.
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipEFile = response.body();
                                String unZipPath = unzipEFile.getAbsolutePath();

                                // Extraction runs before the preference is written, so the pack is
                                // marked downloaded only once its files are in place. An exception
                                // anywhere in this block skips every later step in it; the catch
                                // then undoes the download as onError does and tells the user.
                                unzipInto(unZipPath, stickerDir);

                                // The stored value is the zip's path even though the zip is
                                // deleted just below. Readers only test it for null, so it serves
                                // as the installed marker.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("emojis", unzipEFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipEFile != null && unzipEFile.exists()) {
                                    unzipEFile.delete();
                                }

                                // Success leaves the new pack applied: the flag is cleared, the
                                // highlight moves to this tile, and the listener gets
                                // stickerDir/emojis. That folder exists only if the archive
                                // carried a top-level "emojis" directory.
                                emojisLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                File tempEDir = new File(stickerDir + File.separator + "emojis");
                                listener.onStickerSelected(tempEDir.getAbsolutePath(), position);
                                selectedPath = tempEDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Extracted files already written stay under stickerDir; only the
                                // zip, the key and the selection are reset.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            // Reached after both a completed extraction and a caught failure;
                            // onError also dismisses, and Dialog.dismiss returns without effect
                            // once the dialog is gone.
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("emojis", null).commit();
                        selectedPosition = 0;
                        // The body can be null when the failure came before any file was written,
                        // hence the null check before deleting.
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        emojisLoading = false;
                        // The rebind runs after the flag is cleared, so this tile is redrawn with
                        // the download icon and no spinner.
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Percentage of bytes received, rounded. For 512 of 2048 bytes, the float
                        // division gives 0.25, which times 100 is 25. Integer division would read
                        // 0 until the very end.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        // The label switches to "Downloaded" once the received size equals the
                        // total.
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                // While downloading, the close button is the only control in the dialog that ends
                // it, because the dialog is made non-cancelable below. It cancels the request,
                // resets this tile and its preference, and selects the built-in tab.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applies the same reset as onError, except that this handler deletes no
                        // file.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("emojis", null).commit();
                        selectedPosition = 0;
                        emojisLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Window attributes are read and written after show(), on the shown window: 330 dp
                // converted to pixels for width, wrapped height, vertically centred. Any exception
                // here is caught and ignored, and the request started above keeps running
                // regardless.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    // The back key and outside taps cannot dismiss the dialog, which leaves the
                    // close button and the callbacks as its only exits.
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }

    /**
     * Handles taps on tile 2 by the same rules as emojis(), with the "face" key, stickerDir/face,
     * faceLoading and face.zip. When installed, a tap toggles selection; otherwise it downloads,
     * unpacks and selects the pack, or rolls back to tile 0.
     */
    private void face(final StickerViewHolder holder, final int position) {
        String facePath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("face", null);
        File tempFDir = new File(this.stickerDir + File.separator + "face");
        // Both the key and the folder must be present. Either one alone leads to a new download.
        if (facePath != null && tempFDir.exists()) {
            faceLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            if (selectedPath.equals(tempFDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempFDir.getAbsolutePath(), position);
                selectedPath = tempFDir.getAbsolutePath();
            }
        } else {
            if (AppFlags.isNetworkAvailable(mContext)) {
                // Set before the request, so rebinding keeps the spinner on tile 2.
                faceLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                logo.setImageResource(R.drawable.ic_tab_face);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagged with position 2, so cancelling affects only the face request.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "face.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipFFile = response.body();
                                String unZipPath = unzipFFile.getAbsolutePath();

                                // Extraction runs before the "face" key is written, so the key is
                                // set only after the files are in place.
                                unzipInto(unZipPath, stickerDir);

                                // The key holds the zip's path purely as a non-null marker; the
                                // zip itself is deleted below.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("face", unzipFFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipFFile != null && unzipFFile.exists()) {
                                    unzipFFile.delete();
                                }
                                faceLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                // The listener receives the folder path, not the zip path, and
                                // selectedPath stores the same string for the toggle comparison in
                                // face().
                                File tempFDir = new File(stickerDir + File.separator + "face");
                                listener.onStickerSelected(tempFDir.getAbsolutePath(), position);
                                selectedPath = tempFDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Reuses onError for rollback; files already extracted stay under
                                // stickerDir.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Resets tile 2 and applies stickerPaths[0], so the editor is left with
                        // the built-in pack.
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("face", null).commit();
                        selectedPosition = 0;
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        faceLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Same rounding as the other packs: 300 of 1200 bytes gives 25.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual cancel: clears the "face" key and flag and selects tile 0,
                        // without deleting any file.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("face", null).commit();
                        selectedPosition = 0;
                        faceLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Dialog sizing and non-cancelable setup, with any exception swallowed.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }

    /**
     * Handles taps on tile 3 by the same rules, with the "glass" key, stickerDir/glass,
     * glassLoading and glass.zip.
     */
    private void glass(final StickerViewHolder holder, final int position) {
        String glassPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("glass", null);
        File tempGDir = new File(this.stickerDir + File.separator + "glass");
        // A key with no folder means the files were removed, so the pack is downloaded again.
        if (glassPath != null && tempGDir.exists()) {
            glassLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            if (selectedPath.equals(tempGDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempGDir.getAbsolutePath(), position);
                selectedPath = tempGDir.getAbsolutePath();
            }
        } else {
            if (AppFlags.isNetworkAvailable(mContext)) {
                // Set before the request, so rebinding keeps the spinner on tile 3.
                glassLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                logo.setImageResource(R.drawable.ic_tab_glass);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagged with position 3, so cancelling affects only the glass request.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "glass.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipGFile = response.body();
                                String unZipPath = unzipGFile.getAbsolutePath();

                                // The archive must contain a top-level "glass" folder for the path
                                // built below to exist.
                                unzipInto(unZipPath, stickerDir);

                                // Written only after extraction has finished without throwing.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("glass", unzipGFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipGFile != null && unzipGFile.exists()) {
                                    unzipGFile.delete();
                                }
                                glassLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                // The pack folder becomes the selection and the toggle reference
                                // for the next tap on this tile.
                                File tempGDir = new File(stickerDir + File.separator + "glass");
                                listener.onStickerSelected(tempGDir.getAbsolutePath(), position);
                                selectedPath = tempGDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Rollback on any exception from extraction or the steps after it.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Resets tile 3 and applies stickerPaths[0], so the editor is left with
                        // the built-in pack.
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("glass", null).commit();
                        selectedPosition = 0;
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        glassLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Progress percent from received over total, rounded to the nearest
                        // integer.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual cancel: clears the "glass" key and flag and selects tile 0.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("glass", null).commit();
                        selectedPosition = 0;
                        glassLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Dialog sizing and non-cancelable setup, with any exception swallowed.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }

    /**
     * Handles taps on tile 4 by the same rules, with the "heart" key, stickerDir/heart,
     * heartLoading and heart.zip.
     */
    private void heart(final StickerViewHolder holder, final int position) {
        String heartPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("heart", null);
        File tempHDir = new File(this.stickerDir + File.separator + "heart");
        // Both the key and the folder must be present. Either one alone leads to a new download.
        if (heartPath != null && tempHDir.exists()) {
            heartLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            if (selectedPath.equals(tempHDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempHDir.getAbsolutePath(), position);
                selectedPath = tempHDir.getAbsolutePath();
            }
        } else {
            if (AppFlags.isNetworkAvailable(mContext)) {
                // Set before the request, so rebinding keeps the spinner on tile 4.
                heartLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                logo.setImageResource(R.drawable.ic_tab_heart);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagged with position 4, so cancelling affects only the heart request.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "heart.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipHFile = response.body();

                                String unZipPath = unzipHFile.getAbsolutePath();

                                // Extraction into the shared root; the pack lands in its own
                                // subfolder only if the archive names it that way.
                                unzipInto(unZipPath, stickerDir);

                                // The installed marker is written only once extraction has
                                // succeeded.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("heart", unzipHFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipHFile != null && unzipHFile.exists()) {
                                    unzipHFile.delete();
                                }
                                heartLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                // The pack folder becomes the selection and the toggle reference
                                // for the next tap on this tile.
                                File tempHDir = new File(stickerDir + File.separator + "heart");
                                listener.onStickerSelected(tempHDir.getAbsolutePath(), position);
                                selectedPath = tempHDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Rollback on any exception from extraction or the steps after it.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Resets tile 4 and applies stickerPaths[0], so the editor is left with
                        // the built-in pack.
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("heart", null).commit();
                        selectedPosition = 0;
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        heartLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Progress percent from received over total, rounded to the nearest
                        // integer.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual cancel: clears the "heart" key and flag and selects tile 0.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("heart", null).commit();
                        selectedPosition = 0;
                        heartLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Dialog sizing and non-cancelable setup, with any exception swallowed.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }

    /**
     * Handles taps on tile 5 by the same rules, with the "shines" key, stickerDir/shines,
     * shinesLoading and shines.zip.
     */
    private void shines(final StickerViewHolder holder, final int position) {
        String shinesPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("shines", null);
        File tempSDir = new File(this.stickerDir + File.separator + "shines");
        // Both the key and the folder must be present. Either one alone leads to a new download.
        if (shinesPath != null && tempSDir.exists()) {
            shinesLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            if (selectedPath.equals(tempSDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempSDir.getAbsolutePath(), position);
                selectedPath = tempSDir.getAbsolutePath();
            }
        } else {
            if (AppFlags.isNetworkAvailable(mContext)) {
                // Set before the request, so rebinding keeps the spinner on tile 5.
                shinesLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                logo.setImageResource(R.drawable.ic_tab_shines);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagged with position 5, so cancelling affects only the shines request.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "shines.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipSFile = response.body();

                                String unZipPath = unzipSFile.getAbsolutePath();

                                // The archive must contain a top-level "shines" folder for the
                                // selection path below to exist.
                                unzipInto(unZipPath, stickerDir);

                                // The installed marker is written only once extraction has
                                // succeeded.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("shines", unzipSFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipSFile != null && unzipSFile.exists()) {
                                    unzipSFile.delete();
                                }
                                shinesLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                // The pack folder becomes the selection and the toggle reference
                                // for the next tap on this tile.
                                File tempSDir = new File(stickerDir + File.separator + "shines");
                                listener.onStickerSelected(tempSDir.getAbsolutePath(), position);
                                selectedPath = tempSDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Rollback on any exception from extraction or the steps after it.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Resets tile 5 and applies stickerPaths[0], so the editor is left with
                        // the built-in pack.
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("shines", null).commit();
                        selectedPosition = 0;
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        shinesLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Progress percent from received over total, rounded to the nearest
                        // integer.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual cancel: clears the "shines" key and flag and selects tile 0.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("shines", null).commit();
                        selectedPosition = 0;
                        shinesLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Dialog sizing and non-cancelable setup, with any exception swallowed.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }

    /**
     * Handles taps on tile 6 by the same rules, with the "stars" key, stickerDir/stars,
     * starsLoading and stars.zip.
     */
    private void stars(final StickerViewHolder holder, final int position) {
        String starsPath = PreferenceManager.getDefaultSharedPreferences(mContext).getString("stars", null);
        File tempTDir = new File(this.stickerDir + File.separator + "stars");
        // Both the key and the folder must be present. Either one alone leads to a new download.
        if (starsPath != null && tempTDir.exists()) {
            starsLoading = false;
            selectedPosition = position;
            StickerAdapter.this.notifyDataSetChanged();
            if (selectedPath.equals(tempTDir.getAbsolutePath())) {
                listener.onStickerCleared();
                selectedPath = "";
            } else {
                listener.onStickerSelected(tempTDir.getAbsolutePath(), position);
                selectedPath = tempTDir.getAbsolutePath();
            }
        } else {
            if (AppFlags.isNetworkAvailable(mContext)) {
                // Set before the request, so rebinding keeps the spinner on tile 6.
                starsLoading = true;
                holder.progressBar.start();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);

                View view = View.inflate(mContext, R.layout.dialog_base_download, null);
                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                final ImageView close = (ImageView) view.findViewById(R.id.close);
                final TextView content = (TextView) view.findViewById(R.id.content);
                final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_number_bar);

                logo.setImageResource(R.drawable.ic_tab_stars);
                final Dialog toDialog = new Dialog(mContext);
                toDialog.setContentView(view);
                toDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View divider = toDialog.findViewById(mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                final long[] startTime = new long[2];
                startTime[0] = System.currentTimeMillis();
                // Tagged with position 6, so cancelling affects only the stars request.
                GetRequest request = OkGo.get(downloadUrls[position]).tag(position);
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PhotoEditor", "stars.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            startTime[1] = System.currentTimeMillis();
                            DownloadStats.recordDownloadTime(listener.getContext(), startTime[1] - startTime[0]);
                            try {
                                File unzipTFile = response.body();

                                String unZipPath = unzipTFile.getAbsolutePath();

                                // The archive must contain a top-level "stars" folder for the
                                // selection path below to exist.
                                unzipInto(unZipPath, stickerDir);

                                // The installed marker is written only once extraction has
                                // succeeded.
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("stars", unzipTFile.getAbsolutePath()).commit();
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);
                                if (unzipTFile != null && unzipTFile.exists()) {
                                    unzipTFile.delete();
                                }
                                starsLoading = false;
                                selectedPosition = position;
                                StickerAdapter.this.notifyDataSetChanged();
                                // The pack folder becomes the selection and the toggle reference
                                // for the next tap on this tile.
                                File tempTDir = new File(stickerDir + File.separator + "stars");
                                listener.onStickerSelected(tempTDir.getAbsolutePath(), position);
                                selectedPath = tempTDir.getAbsolutePath();
                            } catch (Exception e) {
                                // Rollback on any exception from extraction or the steps after it.
                                onError(response);
                                ToastUtil.makeText(mContext, "Download failed").show();
                            }
                            toDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Resets tile 6 and applies stickerPaths[0], so the editor is left with
                        // the built-in pack.
                        super.onError(response);
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("stars", null).commit();
                        selectedPosition = 0;
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        starsLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Progress percent from received over total, rounded to the nearest
                        // integer.
                        int p = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100);
                        numberProgressBar.setProgress(p);
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual cancel: clears the "stars" key and flag and selects tile 0.
                        OkGo.getInstance().cancelTag(position);
                        holder.progressBar.stop();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("stars", null).commit();
                        selectedPosition = 0;
                        starsLoading = false;
                        notifyDataSetChanged();
                        listener.onStickerSelected(stickerPaths[0], 0);
                        selectedPath = stickerPaths[0];
                        toDialog.dismiss();
                    }
                });

                // Dialog sizing and non-cancelable setup, with any exception swallowed.
                try {
                    toDialog.show();
                    final WindowManager.LayoutParams params = toDialog.getWindow().getAttributes();
                    params.width = ConvertUtils.dp2px(330.0F);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    toDialog.setCancelable(false);
                    toDialog.setCanceledOnTouchOutside(false);
                    toDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else {
                ToastUtil.makeText(mContext, "No network").show();
            }
        }
    }
}
