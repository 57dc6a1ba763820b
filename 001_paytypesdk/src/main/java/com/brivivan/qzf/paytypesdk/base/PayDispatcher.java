/*
 * Routes a function code and its parameter string to the matching payment method of the PayTypeSdk
 * reached through its listener, and passes errors to that same SDK; both methods do nothing while
 * listener is null.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

/**
 * 支付分发器，处理支付结果返回和错误的分发
 */
public class PayDispatcher {
    public PayDispatcher() {
    }

    /**
     * Must be a PayTypeSdk.OrderPayListener when set, since both methods cast it to that type and
     * any other ReturnListener would throw ClassCastException.
     */
    public ReturnListener listener;

    /**
     * 分发支付。
     *
     * @param activity      开始Activity
     * @param funcCode      功能码
     * @param funcParamData 功能码参数
     */
    public void dispatch(Context activity, String funcCode, String funcParamData) {
        if (listener != null) {
            PayTypeSdk.OrderPayListener orderPayListener = (PayTypeSdk.OrderPayListener) listener;
            switch (funcCode) {
                case FuncCode.WX:
                    //直接往上抛。
                    orderPayListener.payTypeSdk.onReturnFinish(funcCode, funcParamData);
                    break;
                case FuncCode.ZFB:
                case FuncCode.ZFB_CODE:
                    //分发到支付宝
                    orderPayListener.payTypeSdk.aliPay(activity, funcParamData);
                    break;
                case FuncCode.YL:
                    orderPayListener.payTypeSdk.unionPay(activity, funcParamData);
                    break;
                case FuncCode.SDB:
                    orderPayListener.payTypeSdk.sandBaoPay(activity, funcParamData);
                    break;
                // Codes without a case, such as KJCZ, H5KJ and YJKJ, are ignored with no callback.
                default:
                    break;
            }
        }
    }

    public void notifyError(String error) {
        if (listener != null) {
            ((PayTypeSdk.OrderPayListener) listener).payTypeSdk.onReturnError(error, "");
        }
    }

    /**
     * Declares no methods; it only types the listener field.
     */
    public interface ReturnListener {
    }
}
