/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled: prime_detail.html when the
 * is_prime_detail extra equals "prime", as PrimeActivity sends it, and privacy.html otherwise. A
 * spinner dialog covers loads made in the default cache mode, and the back key walks the WebView
 * history before closing. onDestroy detaches and destroys the WebView, and any exception during
 * setup finishes the activity.
 */
package com.ss.camera.billing;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cameraeditor.adjustable.R;
import com.umeng.analytics.MobclickAgent;

public class PrimeDetailActivity extends AppCompatActivity {

    private WebView webView;
    private String pageType;
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_prime_detail);

            // A missing extra gives null, which TextUtils.equals treats as not "prime", so the
            // privacy page loads.
            pageType = getIntent().getStringExtra("is_prime_detail");
            webView = (WebView) findViewById(R.id.webview);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Set before loadUrl so the first load already reports to the client's start, finish
            // and error callbacks.
            webView.setWebViewClient(webViewClient);


            if (TextUtils.equals(pageType, "prime")) {
                webView.loadUrl("file:///android_asset/prime_detail.html");
            } else {
                webView.loadUrl("file:///android_asset/privacy.html");
            }

            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PrimeDetailActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PrimeDetailActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true in both cases, so default back handling never runs. History is popped one
        // page at a time until canGoBack is false, and only then does the activity close.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is created once and reused. show() is wrapped because it can throw if the
            // activity's window is gone. After an error switches the cache mode, this check keeps
            // the retry from opening the spinner again.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(PrimeDetailActivity.this);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.setMessage("loading…");
                    loadingDialog.setCancelable(true);
                }
                try {
                    loadingDialog.show();
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // retry once from the cache when the default load fails
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its parent before destroy(), the order the WebView API
            // expects. Any exception here is dropped because the activity is already going away.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {

        }
    }
}
