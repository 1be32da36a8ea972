/*
 * Lets the user close the bottom tip: runs the activity's static hidePromo first, then sets
 * tipBottom to GONE.
 */
package com.image.singleselector;

import android.view.View;

final class HideBottomTipListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    HideBottomTipListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {
        ShowProductionImageActivity.hidePromo(activity);
        activity.tipBottom.setVisibility(View.GONE);
    }
}
