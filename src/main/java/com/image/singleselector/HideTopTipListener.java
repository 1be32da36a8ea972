/*
 * Mirrors the bottom-tip listener for the top tip: runs the activity's static hidePromo, then sets
 * tipTop to GONE.
 */
package com.image.singleselector;

import android.view.View;

final class HideTopTipListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    HideTopTipListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {
        ShowProductionImageActivity.hidePromo(activity);
        activity.tipTop.setVisibility(View.GONE);
    }
}
