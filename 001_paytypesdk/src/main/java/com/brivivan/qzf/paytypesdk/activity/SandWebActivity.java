/*
 * Loads the page named by the "url" extra and exposes CashierBridge to its scripts under the name
 * "paytypesdk". Through the bridge the page can ask a PayDispatcher to start a payment or report
 * an error. The dispatcher's listener is taken from the SDK's order-pay listener, so results flow
 * back through PayTypeSdk. Leaving by either back path reports the ERR_USER_BACK message as an
 * error before closing.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 收银台网页：订单有多个功能码或为快捷充值时打开，页面通过JS接口分发支付或通知错误
 */
public class SandWebActivity extends Activity {
    public WebView webView;
    public PayDispatcher dispatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sand_activity_web);
        dispatcher = new PayDispatcher();
        // The listener must be in place before the page loads, because every bridge call goes
        // through this dispatcher.
        dispatcher.listener = PayTypeSdk.getInstance().getOrderPayListener();
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userBack();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The interface is added before loadUrl so that the first page already sees the
        // "paytypesdk" object.
        webView.addJavascriptInterface(new CashierBridge(), "paytypesdk");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        userBack();
    }

    private void userBack() {
        // The error is sent before finish, so the dispatcher learns of the cancel while the
        // activity still exists.
        dispatcher.notifyError(ErrorEnum.ERR_USER_BACK.getMsg());
        finish();
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep destroy from running twice on the same WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 收银台页面调用的JS接口，在UI线程执行
     */
    public class CashierBridge {
        /**
         * JavascriptInterface methods are called on a WebView background thread, so each one moves
         * to the UI thread before it touches the dispatcher.
         */
        @JavascriptInterface
        public void dispatch(final String funcCode, final String funcParamData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // funcCode and funcParamData are passed through unchanged, together with this
                    // activity.
                    dispatcher.dispatch(SandWebActivity.this, funcCode, funcParamData);
                }
            });
        }

        @JavascriptInterface
        public void notifyError(final String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatcher.notifyError(error);
                }
            });
        }
    }
}
