package com.base.common.savedialog;

import android.view.View;

/** Row handler of the format popup: writes format option 1 onto the format button, then closes the popup. */
final class PngFormatListener implements View.OnClickListener {
    final SaveOptionsDialog owner;
    final String[] formatOptions;

    PngFormatListener(SaveOptionsDialog owner, String[] formatOptions) {
        this.owner = owner;
        this.formatOptions = formatOptions;
    }

    @Override
    public final void onClick(View view) {
        owner.formatButton.setText(formatOptions[1]);
        if (owner.formatPopup != null)
            owner.formatPopup.dismiss();
    }
}
