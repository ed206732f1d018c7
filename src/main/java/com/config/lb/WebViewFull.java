/*
 * Full-screen activity with no title bar that loads the "url" extra in a WebView with JavaScript
 * and DOM storage enabled. The "isClose" extra decides what the back key does.
 */
package com.config.lb;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏 WebView; isClose 为 "1" 时返回键关闭页面, 否则只在网页历史中后退
 */
public class WebViewFull extends Activity {
    private WebView webView;
    private String isClose = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getExtras() returns null when the starting intent has no extras, so the caller must
        // supply them.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        isClose = bundle.getString("isClose", "");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("1".equals(isClose)) {
                finish();
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
            // The back key is consumed even when there is no history, so without isClose "1" it
            // never closes the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
