/*
 * Passes a debounced click to the activity's static handleOption and then stamps lastClickTime, so
 * any click within 500 ms of an accepted one is ignored.
 */
package com.image.singleselector;

import android.view.View;

final class OptionClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    OptionClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            ShowProductionImageActivity.handleOption(activity);
            activity.lastClickTime = System.currentTimeMillis();
        }
    }


}
