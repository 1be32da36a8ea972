package com.base.common.savedialog;

import android.view.View;

/** Row handler of the format popup: writes format option 0 onto the format button, then closes the popup. */
final class JpgFormatListener implements View.OnClickListener {
    final SaveOptionsDialog owner;
    final String[] formatOptions;

    JpgFormatListener(SaveOptionsDialog owner, String[] formatOptions) {
        this.owner = owner;
        this.formatOptions = formatOptions;
    }

    @Override
    public final void onClick(View view) {
        owner.formatButton.setText(formatOptions[0]);
        if (owner.formatPopup != null)
            owner.formatPopup.dismiss();
    }
}
