/*
 * Reads every image on external storage from MediaStore on a new background thread and builds
 * Image entries from path, display name and date added. It returns them newest first, grouped into
 * folders. The first folder always holds the whole list under the "all pictures" string. Further
 * folders are named after each file's parent directory. The listener is called on the worker
 * thread, so any view updates have to be posted to the main thread.
 */
package com.lanbetec.editimagesingleselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanbetec.editimagesingleselector.R2;
import com.lanbetec.editimagesingleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.ImageFolder;
import com.lanbetec.editimagesingleselector.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加载 image 的 loader
 */
public final class ImageLoader {

    /*
     * 加载图片
     * @param context
     * @param listener
     */
    public static void loadImages(final Context context,
                                  final OnImagesLoadedListener listener) {
        // Each call starts its own thread, with nothing to cancel or join it. Two calls run and
        // report independently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // No selection is given, so all images are returned, sorted ascending by
                // DATE_ADDED.
                Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media._ID,
                        }, null,
                        null, MediaStore.Images.Media.DATE_ADDED);
                ArrayList<Image> images = new ArrayList<Image>();
                // A null cursor gives an empty list, but the listener is still called with just
                // the "all pictures" folder.
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        // 获取图片的路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        Image image = new Image(path, dateTime, name);
                        images.add(image);
                    }
                    cursor.close();
                }
                // Reversing the ascending query makes the list newest first. Grouping then walks
                // it in order, so every folder keeps that order too.
                Collections.reverse(images);
                listener.onImagesLoaded(groupIntoFolders(context, images));
            }
        }).start();
    }

    /**
     * Finds folders by a linear name match, so same-named directories at different paths merge
     * into one folder. The search also covers the "all pictures" folder at index 0.
     */
    private static ImageFolder findOrCreateFolder(final String folderName,
                                                  final List<ImageFolder> folderList) {
        if(!folderList.isEmpty()) {
            for(int i = 0, size = folderList.size(); i < size; i++) {
                ImageFolder folder = folderList.get(i);
                if(folderName.equals(folder.name)) {
                    return folder;
                }
            }
        }
        ImageFolder folder = new ImageFolder(folderName);
        folderList.add(folder);
        return folder;
    }

    static ArrayList<ImageFolder> groupIntoFolders(Context context, ArrayList<Image> images) {
        ArrayList<ImageFolder> folders = new ArrayList<ImageFolder>();
        ImageFolder defaultFolder = new ImageFolder(context.getResources().getString(R2.string.all_pictures), images);
        folders.add(defaultFolder);
        if (!images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                String folderName = "";
                String path = images.get(i).path;
                if(StringUtils.isNotEmpty(path)) {
                    // The second-to-last segment is the parent directory:
                    // "/storage/emulated/0/DCIM/Camera/a.jpg" yields "Camera". A path with no
                    // separator gives one segment, so that image appears only in the "all
                    // pictures" folder.
                    String[] names = path.split(File.separator);
                    if(names.length >= 2){
                        folderName = names[names.length - 2];
                    }
                }
                if (StringUtils.isNotEmpty(folderName)) {
                    ImageFolder folder = findOrCreateFolder(folderName, folders);
                    Image image = images.get(i);
                    if (image != null && StringUtils.isNotEmpty(image.path)) {
                        // Creates the list for a folder that has none yet before the first image
                        // is added.
                        if (folder.images == null) {
                            folder.images = new ArrayList<Image>();
                        }
                        folder.images.add(image);
                    }
                }
            }
        }
        return folders;
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(ArrayList<ImageFolder> folders);
    }
}
