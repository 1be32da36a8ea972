/*
 * Shows one picture, decoded from the path passed to start() and turned by the rotation that
 * BitmapUtil.readDegree reads from the same file. On first creation it puts StickerListener's
 * panel under the picture.
 */
package com.telvivo.photolib.collage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.image.common.bitmap.BitmapUtil;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.StickerListener;

/** The collage screen: the picture picked in the image picker (code 310) with the sticker panel below it. */
public class CollageActivity extends AppCompatActivity {
    public static void start(Activity activity, String path) {
        // The path travels under file_path, the key onCreate reads back.
        activity.startActivity(new Intent(activity, CollageActivity.class).putExtra("file_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_activity);
        String path = getIntent().getStringExtra("file_path");
        ImageView image = (ImageView) findViewById(R.id.collage_image);
        image.setImageBitmap(BitmapUtil.rotate(BitmapUtil.readDegree(path), BitmapUtil.decodeFile(path)));
        // After a recreation the support FragmentManager restores the panel, so it is added only
        // once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.collage_sticker_container, new StickerListener()).commit();
        }
    }
}
