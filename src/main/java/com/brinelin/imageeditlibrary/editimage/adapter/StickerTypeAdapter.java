/*
 * Builds the row of sticker type tabs: type 0 always, then each numbered pack whose folder exists
 * under the sticker directory, checked once in the constructor. Row positions map through types to
 * indexes into FOLDERS and NAMES, so a row's label and folder come from the same index. A tap
 * records the type and its path, redraws every row so only the chosen one is coloured, then asks
 * the fragment to show that folder's stickers.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelin.editlibrary.StickerConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker types: 0 the built-in stamps (asset folder stickers/watermark), then each downloaded pack:
 * 1 emojis, 2 face, 3 glass, 4 heart, 5 shines, 6 stars. A tap shows the type's stickers.
 */
public class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.Holder> {
    /**
     * Indexed by type; FOLDERS and NAMES must keep the same length and order.
     */
    private static final String[] FOLDERS = {"stickers/watermark", "emojis", "face", "glass", "heart", "shines", "stars"};
    private static final String[] NAMES = {"STAMP", "EMOJI", "FACE", "GLASS", "LOVE", "FLICKER", "STAR"};

    public int selectedType;
    public String currentPath = FOLDERS[0];
    private final StickerFragment fragment;
    /**
     * Types shown, in row order; for example, with only face and stars downloaded it holds 0, 2,
     * 6, so row 1 shows FACE.
     */
    private final List<Integer> types = new ArrayList<>();

    public StickerTypeAdapter(StickerFragment fragment) {
        this.fragment = fragment;
        types.add(0);
        for (int type = 1; type < FOLDERS.length; type++) {
            if (new File(pathOf(type)).isDirectory()) {
                types.add(type);
            }
        }
    }

    /**
     * Type 0 is a path inside the app's assets; other types are full paths under the sticker
     * directory that StickerConfig gives for the fragment's activity.
     */
    private String pathOf(int type) {
        return type == 0 ? FOLDERS[0] : StickerConfig.getStickerDir(fragment.getActivity()) + File.separator + FOLDERS[type];
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_item_sticker_type, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final int type = types.get(position);
        holder.name.setText(NAMES[type]);
        holder.name.setTextColor(type == selectedType ? 0xff22cc9a : 0xffffffff);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = type;
                currentPath = pathOf(type);
                notifyDataSetChanged();
                fragment.showStickers(currentPath, type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.editor_type_name);
        }
    }
}
