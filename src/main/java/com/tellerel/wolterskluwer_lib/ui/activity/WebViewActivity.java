/*
 * Fills the screen with a WebView that loads a page bundled in the app's assets, titled by the
 * third options entry; a search request also opens Search.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;

/**
 * Shows the page that the third row of the options names, shipped in the app's assets.
 */
public class WebViewActivity extends BaseActivity {

    static final String PAGE_URL = "file:///android_asset/about.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 2 requires R.array.options to hold at least three entries, or onCreate throws.
        initActionBar(getResources().getStringArray(R.array.options)[2]);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(PAGE_URL);
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(this, Search.class);
        startActivity(intent);
        return super.onSearchRequested();
    }
}
