package com.base.common.savedialog;

/** What the user chose in SaveOptionsDialog: the save size and the format, ".jpg" or ".png". */
public class SaveResult {
    public SaveOption option;
    public String format;
}
