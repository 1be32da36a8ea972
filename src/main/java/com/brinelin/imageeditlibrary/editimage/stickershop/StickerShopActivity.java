package com.brinelin.imageeditlibrary.editimage.stickershop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** The sticker store. */
public class StickerShopActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StickerShopActivity.class));
    }
}
