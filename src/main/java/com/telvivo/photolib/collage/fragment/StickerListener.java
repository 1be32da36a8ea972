package com.telvivo.photolib.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.sticker.StickerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collage screen's sticker panel: the strip of sticker packs (StickerAdapter) and, above it, the grid of the
 * selected pack's stickers. The strip reports a selection with the pack's folder: an asset folder for the built-in tab
 * 0, a folder under <filesDir>/Scamera/Sticker for a downloaded pack.
 */
public class StickerListener extends Fragment {

    private RecyclerView stickerGrid;
    private final List<String> stickers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collage_fragment_sticker, container, false);
        RecyclerView typeList = (RecyclerView) rootView.findViewById(R.id.collage_sticker_types);
        typeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeList.setAdapter(new StickerAdapter(this));
        stickerGrid = (RecyclerView) rootView.findViewById(R.id.collage_sticker_grid);
        stickerGrid.setLayoutManager(new GridLayoutManager(getContext(), 5));
        stickerGrid.setAdapter(new StickerGridAdapter());
        // The strip starts with its built-in pack selected (StickerAdapter.selectedPath), so its stickers show at once.
        onStickerSelected(StickerAdapter.stickerPaths[0], 0);
        return rootView;
    }

    /** Shows the stickers of the pack in folderPath: an asset folder for position 0, a files folder otherwise. */
    public void onStickerSelected(String folderPath, int position) {
        stickers.clear();
        if (position == 0) {
            try {
                String[] names = getContext().getAssets().list(folderPath);
                Arrays.sort(names);
                for (String name : names) {
                    stickers.add("file:///android_asset/" + folderPath + "/" + name);
                }
            } catch (IOException e) {
            }
        } else {
            File[] files = new File(folderPath).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.isFile()) {
                        stickers.add(file.getAbsolutePath());
                    }
                }
            }
        }
        stickerGrid.getAdapter().notifyDataSetChanged();
        stickerGrid.setVisibility(View.VISIBLE);
    }

    public void onStickerCleared() {
        stickerGrid.setVisibility(View.GONE);
    }

    private final class StickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collage_item_sticker, viewGroup, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            Glide.with(StickerListener.this).load(stickers.get(i)).dontAnimate().into((ImageView) holder.itemView);
        }
    }
}
