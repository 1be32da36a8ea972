/*
 * Handles a tap on the middle row of the quality popup. It copies the option at index 1 into the
 * owner's quality button, then closes the popup if one exists.
 */
package com.base.common.savedialog;

import android.view.View;

import java.util.ArrayList;

final class QualityMiddleListener implements View.OnClickListener {
    final SaveOptionsDialog owner;
    final ArrayList<SaveOption> options;

    QualityMiddleListener(SaveOptionsDialog owner, ArrayList<SaveOption> options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void onClick(View view) {
        if (options != null && options.size() > 1) {
            SaveOption saveOption = options.get(1);
            // Uses the same four-space separator as the other rows, so the save handler can split
            // the title back out.
            owner.qualityButton.setText(saveOption.title + "    " + saveOption.getResolution());
        }

        if (owner.qualityPopup != null)
            owner.qualityPopup.dismiss();
    }
}
