package com.base.common.savedialog;

/** One save size offered by SaveOptionsDialog: its title and the pixel size the image is saved at. */
public final class SaveOption {
    public String title;
    public int width;
    public int height;

    public SaveOption(String title, int width, int height) {
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public String getResolution() {
        return width + "x" + height;
    }
}
