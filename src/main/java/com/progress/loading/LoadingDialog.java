/*
 * Shows a RotateLoading spinner in a dialog whose window is transparent and which neither back nor
 * an outside tap can close, so only dismiss() ends it. show() starts the spinner and disables the
 * anchor view if one is set. dismiss() stops the spinner and enables the anchor again before the
 * dialog closes.
 */
package com.progress.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.progress.loading.rotate.RotateLoading;

/** A spinner that blocks the screen while work runs; the bound view takes no input meanwhile. */
public class LoadingDialog extends Dialog {
    private final RotateLoading spinner;
    private View anchor;

    public LoadingDialog(Context context) {
        super(context);
        spinner = new RotateLoading(context);
        // The spinner is 48 dp square: at density 2.0 that is Math.round(96.0) = 96 px.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        setContentView(spinner, new android.view.ViewGroup.LayoutParams(size, size));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setAnchorView(View view) {
        anchor = view;
    }

    public void bindView(View view) {
        setAnchorView(view);
    }

    @Override
    public void show() {
        super.show();
        spinner.start();
        if (anchor != null) {
            anchor.setEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        // Whichever view is the anchor when dismiss() runs is the one enabled again.
        spinner.stop();
        if (anchor != null) {
            anchor.setEnabled(true);
        }
        super.dismiss();
    }
}
