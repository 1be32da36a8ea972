package com.telvivo.photolib.collage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** The collage screen. */
public class CollageActivity extends AppCompatActivity {
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, CollageActivity.class).putExtra("file_path", path));
    }
}
