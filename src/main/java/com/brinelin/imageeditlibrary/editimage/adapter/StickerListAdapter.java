/*
 * Shows one sticker type as a list of thumbnails. loadStickers collects sorted paths from an asset
 * folder or a file folder, refresh redraws the list, and each bind decodes a downsampled
 * thumbnail. A tap decodes the full sticker through the owning fragment, adds it to the fragment's
 * sticker view and reveals the editor's bottom bar. loadStickers sets fromAssets, which decides
 * for every later decode whether paths open as assets or as files, so the flag must match the list
 * that was loaded.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stickers of the chosen type; a tap places one on the sticker view. */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {
    /**
     * Thumbnails are halved for as long as a further halving still leaves the longer side at or
     * above this many pixels.
     */
    private static final int THUMBNAIL_SIDE = 128;

    /** Whether the paths are asset paths (type 0, the built-in stickers) or files (the downloaded packs). */
    public boolean fromAssets;
    private final StickerFragment fragment;
    private final List<String> paths = new ArrayList<>();

    public StickerListAdapter(StickerFragment fragment) {
        this.fragment = fragment;
    }

    /** Lists the stickers of the folder: an asset folder for mode 0, else a folder of files. */
    public void loadStickers(String folderPath, int mode) {
        // The list is emptied first, so an unreadable folder leaves it empty; the caller must call
        // refresh for the view to show the change.
        paths.clear();
        fromAssets = mode == 0;
        String[] names = null;
        if (fromAssets) {
            try {
                names = fragment.getResources().getAssets().list(folderPath);
            } catch (IOException ignored) {
            }
        } else {
            // File.list returns null when the folder is missing or cannot be read.
            names = new File(folderPath).list();
        }
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            // Asset listings are taken as they are; in a file folder, subfolders and other
            // non-files are skipped.
            if (fromAssets || new File(folderPath, name).isFile()) {
                paths.add(folderPath + File.separator + name);
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String path = paths.get(position);
        holder.image.setImageBitmap(thumbnail(path));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap sticker = fragment.decodeSticker(path);
                // A null or recycled sticker is not placed, and the bottom bar stays as it was.
                if (sticker != null && !sticker.isRecycled()) {
                    fragment.stickerView.addBitImage(sticker);
                    fragment.editImageActivity.bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    private Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        // Example: for a 600x400 sticker, 600/2=300 passes and gives size 2, and 600/4=150 passes
        // and gives 4. Then 600/8=75 fails, so the thumbnail decodes at 150x100. If the bounds
        // cannot be read there is no positive size, the loop does not run and the sample size
        // stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIDE) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private Bitmap decode(String path, BitmapFactory.Options options) {
        if (!fromAssets) {
            return BitmapFactory.decodeFile(path, options);
        }
        // Each asset stream is closed by try-with-resources after its decode; an asset that cannot
        // be opened gives null, which leaves the thumbnail blank.
        try (InputStream in = fragment.getResources().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.editor_sticker_image);
        }
    }
}
