/*
 * Turns the result code of an SDB payment started from PayRequestCallback into the SDK's result:
 * "0000" becomes success, and anything else becomes an error carrying the returned code and
 * message.
 */
package com.brivivan.qzf.paytypesdk.base;

public class PayPrepayCallBack implements PayTypeSdk.OnPayCallBack {
    public final PayRequestCallback requestCallback;

    public PayPrepayCallBack(PayRequestCallback callback) {
        requestCallback = callback;
    }

    @Override
    public void onCallBack(String returnCode, String returnMsg) {
        if ("0000".equals(returnCode)) {
            requestCallback.funcCodeCallback.sdk.onReturnSuccess(ProductCode.SDB);
        } else {
            requestCallback.funcCodeCallback.sdk.onReturnError(returnCode, returnMsg);
        }
    }
}
