/*
 * Sends the show_prime_view local broadcast and logs a banner click event; unlike most listeners
 * here it neither checks nor updates lastClickTime, so every tap fires.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class BannerPrimeClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    BannerPrimeClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));
        MobclickAgent.onEvent(activity, "banner_preview_click_prime");
    }

}
