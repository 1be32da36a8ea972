/*
 * Displays a picture that has just been saved. It reads the file path from the launching intent,
 * decodes that file into the image view, shows the path as text, and closes the screen when back
 * is pressed.
 */
package com.base.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.helper.ActivityHelper;

/** Shown after an editor saves: the saved picture (extra "extra_output", its path) and where it lies. */
public class ShareActivity extends Activity {
    public static final String EXTRA_OUTPUT = "extra_output";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // A missing extra gives null, so the image is cleared instead of decoded and the path text
        // stays empty.
        String path = getIntent().getStringExtra(EXTRA_OUTPUT);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        ((TextView) findViewById(R.id.share_path)).setText(path);
        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.finishActivity(ShareActivity.this);
            }
        });
    }
}
