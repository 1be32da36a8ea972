/*
 * Opens the prime view from the preview top bar. It sends the same show_prime_view local broadcast
 * as the banner listener and logs two analytics events, one tagged "gallery". Unlike the banner,
 * it is debounced by the shared 500 ms lastClickTime and updates that stamp.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class PrimeEntranceClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    PrimeEntranceClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {

        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));
            MobclickAgent.onEvent(activity, "prime_entrance_para", "gallery");
            MobclickAgent.onEvent(activity, "topbar_preview_click_prime");
            activity.lastClickTime = System.currentTimeMillis();
        }
    }

}
