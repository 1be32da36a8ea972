package com.image.singleselector;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The preview's pages: one per work of paths (a video shows its first frame), with position the
 * work shown.
 */
final class ProductionGallery extends PagerAdapter {

    int position;
    private final List<String> paths;

    ProductionGallery(List<String> paths) {
        this.paths = paths;
    }

    /** Shows the work at position in the pager, attaching the pages to it the first time. */
    void bind(ViewPager pager) {
        if (pager.getAdapter() != this) {
            pager.setAdapter(this);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int selected) {
                    position = selected;
                }
            });
        } else {
            notifyDataSetChanged();
        }
        pager.setCurrentItem(position, false);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(container.getContext()).load(paths.get(index)).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    /** Pages are made again after the list changed, so none shows a work that moved or went. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
