/*
 * Handles a tap on the first row of the quality popup. It copies the option at index 0 into the
 * owner's quality button, then closes the popup if one exists.
 */
package com.base.common.savedialog;

import android.view.View;

import java.util.ArrayList;

final class QualityOriginalListener implements View.OnClickListener {
    final SaveOptionsDialog owner;
    final ArrayList<SaveOption> options;

    QualityOriginalListener(SaveOptionsDialog owner, ArrayList<SaveOption> options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void onClick(View view) {
        // Only null is checked, because the owner creates this listener only inside its branch for
        // a non-empty options list.
        if (options != null) {
            SaveOption saveOption = options.get(0);
            owner.qualityButton.setText(saveOption.title + "    " + saveOption.getResolution());
        }

        if (owner.qualityPopup != null)
            owner.qualityPopup.dismiss();
    }
}
