package com.base.common.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.base.common.R;
import com.base.common.savedialog.SaveOption;
import com.base.common.savedialog.SaveResult;
import com.image.common.bitmap.BitmapUtil;

import java.util.ArrayList;

/** The three sizes an edited picture can be saved at: its own, half and a quarter, as it shows (rotation applied). */
public final class SaveOptionUtil {
    /** Largest first; empty when the picture cannot be read. */
    public static ArrayList<SaveOption> getOriginOptions(Resources res, String path) {
        ArrayList<SaveOption> options = new ArrayList<>();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return options;
        }
        int degree = BitmapUtil.readDegree(path);
        boolean turned = degree == 90 || degree == 270;
        int width = turned ? bounds.outHeight : bounds.outWidth;
        int height = turned ? bounds.outWidth : bounds.outHeight;
        int[] titles = {R.string.save_quality_original, R.string.save_quality_middle, R.string.save_quality_low};
        for (int i = 0; i < titles.length; i++) {
            int divisor = 1 << i;
            options.add(new SaveOption(res.getString(titles[i]), Math.max(1, width / divisor), Math.max(1, height / divisor)));
        }
        return options;
    }

    /** The option that getQuality named, or null. */
    public static SaveOption findOption(ArrayList<SaveOption> options, String quality) {
        for (SaveOption option : options) {
            if (option.title.equals(quality)) {
                return option;
            }
        }
        return null;
    }

    /** The key under which a choice is remembered. */
    public static String getQuality(SaveResult result) {
        return result.option.title;
    }
}
