/*
 * Builds a full-screen WebView in code rather than from a layout resource.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/* Shows the document at the "url" extra */
public class DocumentActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
