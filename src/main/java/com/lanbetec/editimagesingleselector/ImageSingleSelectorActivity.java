package com.lanbetec.editimagesingleselector;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** The image picker; code names the part that the picked image goes to. */
public class ImageSingleSelectorActivity extends AppCompatActivity {
    public static void start(Activity activity, int code) {
        activity.startActivity(new Intent(activity, ImageSingleSelectorActivity.class).putExtra("code", code));
    }
}
