package com.lanbetec.editimagesingleselector.entry;

import java.util.ArrayList;

/**
 * 图片文件夹: a folder name and the images grouped under it.
 */
public class ImageFolder {

    public String name;
    public ArrayList<Image> images;

    public ImageFolder(String name) {
        this.name = name;
    }

    /**
     * Keeps its own copy of the list, so adding to this folder never grows the list it was built
     * from.
     */
    public ImageFolder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = new ArrayList<Image>(images);
    }
}
