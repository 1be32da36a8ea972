package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** The image editor. */
public class EditImageActivity extends AppCompatActivity {
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, EditImageActivity.class).putExtra("file_path", path));
    }
}
