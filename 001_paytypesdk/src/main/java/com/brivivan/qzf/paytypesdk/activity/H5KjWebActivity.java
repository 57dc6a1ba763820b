/*
 * Shows an HTML document passed in the "data" extra inside a WebView and reports completion to the
 * PayTypeSdk singleton with function code H5KJ and an empty info string. The back button, the
 * system back key and any navigation to a "sandh5payres" URL all lead to payFinish, which reports
 * and then closes the screen.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.FuncCode;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 收银台H5快捷支付界面：展示下单返回的页面，支付结束或返回时回调结果
 */
public class H5KjWebActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sand_activity_web);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFinish();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The scheme comparison is case-sensitive. Returning true stops the WebView from
                // loading the result URL, and any other URL returns false so the page loads it
                // normally.
                if ("sandh5payres".equals(Uri.parse(url).getScheme())) {
                    payFinish();
                    return true;
                }
                return false;
            }
        });
        // The page content comes from the launching intent rather than a network fetch, and no
        // base URL is given.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        payFinish();
    }

    private void payFinish() {
        // Back and the result scheme are reported the same way, so the SDK cannot tell a cancel
        // from a completed page.
        PayTypeSdk.getInstance().onReturnFinish(FuncCode.H5KJ, "");
        finish();
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy so the destroyed WebView is not used again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
