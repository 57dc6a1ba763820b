/*
 * Opens the URL from the "url" extra in a WebView. Leaving the page counts as a finished payment,
 * reported to the SDK with ProductCode.YJKJ. Leaving means the back button, the system back key,
 * or navigation to a sandh5payres or sandcashiers URL or to one containing "about:blank". Each
 * report goes through the listener cast to PayTypeSdk.OrderPayListener and is skipped when no
 * listener is registered. An empty URL is reported as ERR_FAIL and closes the screen at once.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.ProductCode;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 加载支付链接的网页界面，支付结束或返回时回调结果
 */
public class UrlWebActivity extends Activity {
    public WebView webView;
    public PayDispatcher dispatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sand_activity_web);
        Bundle bundle = getIntent().getExtras();
        // With no extras the URL becomes "", and an absent key gives null, so the isEmpty check
        // below catches both cases.
        final String url = bundle != null ? bundle.getString("url") : "";
        dispatcher = new PayDispatcher();
        // Every cast below assumes this listener is a PayTypeSdk.OrderPayListener.
        dispatcher.listener = PayTypeSdk.getInstance().getOrderPayListener();
        if (TextUtils.isEmpty(url)) {
            if (dispatcher.listener != null) {
                ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnError(ErrorEnum.ERR_FAIL.getCode(), ErrorEnum.ERR_FAIL.getMsg(), "URL为空");
            }
            // Returning early leaves webView null, which the null checks in onResume and onDestroy
            // rely on.
            finish();
            return;
        }

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dispatcher.listener != null) {
                    ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnFinish(ProductCode.YJKJ);
                }
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Caching is off, so each open fetches the page fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Scheme checks are case-sensitive. The "about:blank" test uses contains on the
                // whole URL, so any URL with that text, for example in a query, also ends the
                // flow.
                if ("sandh5payres".equals(uri.getScheme())) {
                    if (dispatcher.listener != null) {
                        ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnFinish(ProductCode.YJKJ);
                    }
                } else if ("sandcashiers".equals(uri.getScheme())) {
                    if (dispatcher.listener != null) {
                        ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnFinish(ProductCode.YJKJ);
                    }
                } else if (url.contains("about:blank")) {
                    if (dispatcher.listener != null) {
                        ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnFinish(ProductCode.YJKJ);
                    }
                } else {
                    // Unmatched URLs return false and load inside the WebView.
                    return false;
                }
                // All three matched cases share this tail: report, then close, and returning true
                // stops the load.
                finish();
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is null when onCreate returned early. resumeTimers resumes JavaScript timers for
        // every WebView in the process, not only this one.
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // System back does not walk the WebView history; it reports finish and then the default
        // handling closes the activity.
        if (dispatcher.listener != null) {
            ((PayTypeSdk.OrderPayListener) dispatcher.listener).sdk.onReturnFinish(ProductCode.YJKJ);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            // Removing the client stops further navigation callbacks from reaching this finishing
            // activity.
            webView.setWebViewClient(null);
            webView.removeAllViews();
            // The WebView is detached from its parent before destroy, because a WebView should not
            // be destroyed while still attached.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
