package com.base.common.savedialog;

/** How SaveOptionsDialog reports the user's choice. */
public interface SaveCallback {
    /** showAgain is false while "don't show again" stays ticked. */
    void onSave(SaveResult result, boolean showAgain);

    void onError();
}
