/*
 * Plain activity base whose static helper creates the loading dialog the editors use during long
 * work; the dialog stays hidden until show() is called.
 */
package com.brinelin.imageeditlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.progress.loading.LoadingDialog;

/** Base of the editors' screens. */
public class BaseActivity extends Activity {
    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
