package com.brinelin.imageeditlibrary;

/** The resource ids the sticker store looks up, by kind. */
public final class ResourceIds {
    public static final class DrawableIds {
        public static final int ic_store_emoji = R.drawable.ic_store_emoji;
        public static final int ic_store_face = R.drawable.ic_store_face;
        public static final int ic_store_glass = R.drawable.ic_store_glass;
        public static final int ic_store_love = R.drawable.ic_store_love;
        public static final int ic_store_flicker = R.drawable.ic_store_flicker;
        public static final int ic_store_star = R.drawable.ic_store_star;
    }

    public static final class LayoutIds {
        public static final int item_filter_effect_shop = R.layout.item_filter_effect_shop;
        public static final int dialog_download_store = R.layout.dialog_download_store;
    }

    public static final class ViewIds {
        public static final int background = R.id.background;
        public static final int text_name = R.id.text_name;
        public static final int download = R.id.download;
        public static final int free = R.id.free;
        public static final int apply = R.id.apply;
        public static final int close_ad = R.id.close_ad;
        public static final int logo = R.id.logo;
        public static final int close = R.id.close;
        public static final int content = R.id.content;
        public static final int number_bar = R.id.number_bar;
        public static final int ad_layout = R.id.ad_layout;
        public static final int frame_ad_layout = R.id.frame_ad_layout;
        public static final int divider = R.id.divider;
    }
}
