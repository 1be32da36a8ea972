/*
 * Opens a screen listing the downloadable sticker packs through StickerShopAdapter, loading the
 * base URL from StickerConfig before the adapter is built. The screen closes from its back button
 * or when code in the same process sends the local broadcast it registers for in onCreate.
 * onDestroy unregisters that receiver, so the two calls stay paired over the activity's life.
 */
package com.brinelin.imageeditlibrary.editimage.stickershop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.editlibrary.StickerConfig;
import com.brinelin.imageeditlibrary.R;

/** The sticker store: the six downloadable packs. The local broadcast "finish_filter_effect_shop_activity" closes it. */
public class StickerShopActivity extends AppCompatActivity {
    /**
     * Finishes the activity on any intent it receives; the filter passed at registration decides
     * which ones arrive.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StickerShopActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_sticker_shop);
        StickerConfig.loadBaseUrl(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.editor_shop_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StickerShopAdapter(this));
        findViewById(R.id.editor_shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Local broadcasts reach only receivers in this app's process, not other apps.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_filter_effect_shop_activity"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
