/*
 * Counterpart for the video detail dialog: ItemClickListener attaches it to that dialog's OK area,
 * and a tap dismisses the dialog it was given.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

final class VideoDialogDismissListener implements View.OnClickListener {

    private final Dialog dialog;
    final ItemClickListener owner;

    VideoDialogDismissListener(ItemClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(View view)  {
        dialog.dismiss();
    }
}
