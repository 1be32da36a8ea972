/*
 * Shows a grid of images with a single pick and a highlighted row. Tapping a row body replaces the
 * picked image in `selected` and calls `changeListener`. Tapping a row's zoom-out area also moves
 * the highlight, stored as `selectedPosition`, to that row and passes the image to
 * `itemClickListener`. When `selected` holds exactly one image that is still in `images`, that
 * entry is cleared and its row rebound before the new image is added. Binding draws the highlight
 * only from `selectedPosition`.
 */
package com.lanbetec.editimagesingleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.editimagesingleselector.R2;
import com.lanbetec.editimagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * 单选图片适配器
 */
public final class SingleSelectAdapter extends RecyclerView.Adapter {

    public OnImageSelectedListener itemClickListener;
    SelectionCallback listener;
    public ArrayList<Image> selected = new ArrayList<>();
    public OnSelectionChangedListener changeListener;
    /**
     * -1 means no row is highlighted. Only a zoom-out tap changes it. `setImages` does not reset
     * it, so after a new list it still points at the old index.
     */
    public int selectedPosition = -1;
    public ArrayList<Image> images;

    private int limit;
    private boolean enabled;
    private Context context;
    private LayoutInflater inflater;

    public SingleSelectAdapter(Context context, int limit, boolean enabled) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.limit = limit;
        this.enabled = enabled;
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R2.layout.single_adapter_images_item, parent, false);
        return new SingleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SingleViewHolder viewHolder = (SingleViewHolder) holder;
        if(images != null && images.size() > 0) {
            final Image image = images.get(position);
            Glide.with(context)
                    .load(image.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R2.drawable.shape_placeholder_image)
                    .override(250, 250)
                    .into(viewHolder.image);
            // Only the row matching `selectedPosition` gets the highlight background; resource id
            // 0 removes the background from a recycled row.
            if(selectedPosition == position) {
                viewHolder.layout.setBackgroundResource(R2.drawable.shape_fliter_item_bg);
            } else {
                viewHolder.layout.setBackgroundResource(0);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  在单选的情况下,新加一张先清空其他选择中的项
                    if(images != null && selected.size() == 1) {
                        // indexOf uses Image's equals. A result of -1 means the earlier pick is no
                        // longer in `images`; then nothing is cleared and the new image is added
                        // next to it.
                        int index = images.indexOf(selected.get(0)); // 该位置找到选中项的索引
                        if(index != -1) {
                            selected.clear();
                            notifyItemChanged(index);
                        }
                    }
                    // 更新状态
                    selected.add(image);
                    if(changeListener != null) {
                        changeListener.onSelectionChanged();
                    }
                }
            });
            viewHolder.zoomOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row highlighted before rebinds without the highlight; position is the
                    // value captured at bind time, and this row rebinds with the highlight.
                    if(selectedPosition != -1) {
                        notifyItemChanged(selectedPosition);
                    }
                    // Example: highlight at 2 and a zoom-out tap on row 6: row 2 rebinds plain,
                    // `selectedPosition` becomes 6 and row 6 rebinds highlighted.
                    selectedPosition = position;
                    notifyItemChanged(position);
                    //  在单选的情况下,新加一张先清空其他选择中的项
                    if(images != null && selected.size() == 1) {
                        int index = images.indexOf(selected.get(0)); // 该位置找到选中项的索引
                        if(index != -1) {
                            selected.clear();
                            notifyItemChanged(index);
                        }
                    }
                    // 更新状态
                    selected.add(image);
                    // The listener receives the Image itself, not its position.
                    if(itemClickListener != null) {
                        itemClickListener.onImageSelected(image);
                    }
                }
            });
        }
    }

    public interface SelectionCallback {
    }

    public interface OnImageSelectedListener {
        public void onImageSelected(Image image);
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged();
    }

    /**
     * Looks up the background frame, the image and the zoom-out area once per inflated row.
     */
    static final class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        FrameLayout layout;
        LinearLayout zoomOut;

        public SingleViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R2.id.iv_layout);
            image = (ImageView) itemView.findViewById(R2.id.iv_image);
            zoomOut = (LinearLayout) itemView.findViewById(R2.id.image_zoom_out);
        }
    }
}
