/*
 * Stand-in for the ad SDK (com.mix.ad), which cannot be had here: no ad is ever ready or shown, and a load request
 * does nothing. Both sets of names that the app calls are here.
 */
package com.mix.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isReady(String placement) {
        return false;
    }

    public boolean isAdLoaded(String placement) {
        return false;
    }

    public void load(Context context, String placement) {
    }

    public void loadAd(Context context, String placement) {
    }

    public boolean show(Context context, String placement) {
        return false;
    }

    public NativeAdView showAd(Context context, String placement, ViewGroup container, View.OnClickListener onClose) {
        return null;
    }
}
