package com.ss.camera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The launcher. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cameraeditor.adjustable.R.layout.activity_main);
    }
}
