package com.lanbetec.editimagesingleselector.entry;

/**
 * 图片实体: the file path, the time it was added (seconds) and the display name.
 */
public class Image {

    public String path;
    public long dateTime;
    public String name;

    public Image(String path, long dateTime, String name) {
        this.path = path;
        this.dateTime = dateTime;
        this.name = name;
    }
}
