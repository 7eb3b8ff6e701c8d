/*
 * Shows in a WebView the page whose address arrives in the "skip_url" intent extra. JavaScript and
 * DOM storage are on, mixed content is blocked where the platform supports it, and any certificate
 * error cancels the load. The back key walks back through the page history before it closes the
 * activity.
 */
package com.jalmelio.xingzuo.xingzuodecode;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmelio.xingzuo.R;

public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);

        // This may be null when the extra is absent; both item layouts put the entry's link under
        // this same key.
        String url = getIntent().getStringExtra("skip_url");
        webView = (WebView) findViewById(R.id.news_feed_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version guard; older devices keep
        // the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // A non-empty url with no hit-test result is loaded in this same WebView and
                // reported as handled; every other case falls through to the default WebViewClient
                // behaviour.
                if (!TextUtils.isEmpty(url) && hitTestResult == null){
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages with invalid certificates
                handler.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the page history is empty, the key goes to the default handling, which closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
