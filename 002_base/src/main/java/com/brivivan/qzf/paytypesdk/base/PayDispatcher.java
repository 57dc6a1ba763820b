/*
 * Routes already prepared payment data to the matching PayTypeSdk method by product code, for
 * callers that set listener to an OrderPayListener; with no listener both methods do nothing.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

public class PayDispatcher {

    public interface PayListener {

    }

    public PayListener listener;

    /**
     * 按产品编码分发支付
     * @param context 上下文环境
     * @param productCode 产品编码
     * @param payData 支付数据
     */
    public void dispatch(Context context, String productCode, String payData) {
        if (listener == null)
            return;

        // The listener must be an OrderPayListener, since the SDK is reached through its sdk
        // field; any other type throws ClassCastException here. A null productCode makes the
        // switch throw NullPointerException.
        PayTypeSdk.OrderPayListener orderListener = (PayTypeSdk.OrderPayListener) listener;
        switch (productCode) {
            case ProductCode.WX:
                orderListener.sdk.wxPay(context, payData);
                break;
            case ProductCode.ZFB:
            case ProductCode.ZFB_CODE:
                orderListener.sdk.aliPay(context, payData);
                break;
            case ProductCode.YL:
                orderListener.sdk.unionPay(context, payData);
                break;
            case ProductCode.SDB:
                orderListener.sdk.sandBaoPay(context, payData, new FinishingPayCallBack(orderListener, context));
                break;
            // Unknown codes are ignored and no result is reported.
            default:
                break;
        }
    }

    //通知上层错误信息
    public void reportError(String errCode, String errMsg){
        if (listener != null)
            ((PayTypeSdk.OrderPayListener) listener).sdk.onReturnError(errCode, errMsg, "");
    }
}
