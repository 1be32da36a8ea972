/*
 * Shows a grid of images and tracks a multi-selection for them. Each bind loads the image and sets
 * its check icon and mask from `selected`. A long press turns on `selectMode` and toggles that
 * image. While `selectMode` is on, a tap also toggles; otherwise a tap sends the row's position to
 * `itemClickListener`. Every toggle reports the new selection size to `countListener`. Callers set
 * `images`, both listeners and the mode through public fields.
 */
package com.lanbetec.editimagesingleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.editimagesingleselector.R2;
import com.lanbetec.editimagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * 多选图片适配器
 */
public final class MultiSelectAdapter extends RecyclerView.Adapter {

    /**
     * Assigned directly by callers; while null the grid has zero rows and binding does nothing.
     */
    public ArrayList<Image> images;
    /**
     * Holds the chosen Image objects. Membership is tested with contains/remove, so matching
     * follows Image's equals rather than list position.
     */
    public ArrayList<Image> selected = new ArrayList<>();
    public OnCountChangedListener countListener;
    public OnItemClickListener itemClickListener;


    /**
     * Starts false and is set true by the first long press; nothing in this class turns it off, so
     * callers reset it when leaving selection.
     */
    public boolean selectMode;
    private Context context;
    private LayoutInflater inflater;

    public MultiSelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Only empties the list: it neither calls `countListener` nor notifies the adapter, so marks
     * already on screen stay until their rows are rebound.
     */
    public void clearSelection() {
        if(selected != null && selected.size() > 0) {
            selected.clear();
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R2.layout.production_adapter_images_item, parent, false);
        return new MultiViewHolder(itemView);
    }

    /**
     * The click listeners built here capture this row's `image` and `holder`, so a toggle acts on
     * the image bound at that moment.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MultiViewHolder viewHolder = (MultiViewHolder) holder;
        if(images != null && images.size() > 0) {
            final Image image = images.get(position);
            // 显示图片
            Glide.with(context)
                    .load(image.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R2.drawable.placeholder_image)
                    .override(250, 250)
                    .into(viewHolder.image);
            // 选中状态跟随 selected
            viewHolder.selectIcon.setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
            // Both marks are set from selected on every bind so a recycled holder does not show
            // marks left from its previous image, and a selected image keeps them when rebound.
            viewHolder.maskView.setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
            // 单项点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap toggles the image and updates its two marks at once.
                    // Outside it, the tap is passed on and `selected` is left unchanged.
                    if(selectMode) {
                        if(selected.contains(image)) {
                            selected.remove(image);
                            if(countListener != null) countListener.onCountChanged(selected.size());
                            viewHolder.selectIcon.setVisibility(View.GONE);
                            viewHolder.maskView.setVisibility(View.GONE);
                        } else {
                            selected.add(image);
                            if(countListener != null) countListener.onCountChanged(selected.size());
                            viewHolder.selectIcon.setVisibility(View.VISIBLE);
                            viewHolder.maskView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(itemClickListener != null) {
                            // `getAdapterPosition()` gives the row's current position rather than
                            // the bound `position`. It can be `RecyclerView.NO_POSITION` (-1)
                            // while the holder is being removed.
                            itemClickListener.onItemClick(viewHolder.getAdapterPosition());
                        }
                    }
                }
            });
            // 单项长按事件
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The mode is switched on before toggling, so a long press on an unselected
                    // image in normal mode selects it: `selected` goes from [] to [image] and
                    // `countListener` receives 1.
                    selectMode = true;
                    if(selected.contains(image)) {
                        selected.remove(image);
                        if(countListener != null) countListener.onCountChanged(selected.size());
                        viewHolder.selectIcon.setVisibility(View.GONE);
                        viewHolder.maskView.setVisibility(View.GONE);
                    } else {
                        selected.add(image);
                        if(countListener != null) countListener.onCountChanged(selected.size());
                        viewHolder.selectIcon.setVisibility(View.VISIBLE);
                        viewHolder.maskView.setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // run and toggle the image back.
                    return true;
                }
            });
        }
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the image, check icon and mask once per inflated row so that binding does not
     * search the view tree again.
     */
    static final class MultiViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;
        View maskView;

        public MultiViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R2.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R2.id.select_icon);
            maskView = itemView.findViewById(R2.id.mask_view);
        }
    }
}
