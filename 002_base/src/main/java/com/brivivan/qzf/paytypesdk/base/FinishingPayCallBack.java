/*
 * Turns a payment result code into the SDK's result for SDB orders sent through PayDispatcher,
 * closing the web page the payment was started from first.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;

/**
 * 支付完成的（上层业务的）回调。
 */
public class FinishingPayCallBack implements PayTypeSdk.OnPayCallBack {

    public final PayTypeSdk.OrderPayListener listener;
    public final Context context;

    public FinishingPayCallBack(PayTypeSdk.OrderPayListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCallBack(String returnCode, String returnMsg) {
        // Close the hosting web page before reporting, whatever the outcome.
        if (context instanceof SandWebActivity) {
            ((SandWebActivity) context).finish();
        }
        // Only "0000" counts as success; any other code, including null, is forwarded as an error
        // with its message.
        if ("0000".equals(returnCode)) {
            listener.sdk.onReturnSuccess(ProductCode.SDB);
        } else {
            listener.sdk.onReturnError(returnCode, returnMsg);
        }
    }
}
