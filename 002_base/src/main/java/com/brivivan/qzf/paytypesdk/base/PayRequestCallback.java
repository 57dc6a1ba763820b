/*
 * Handles the response to the encrypted pay request sent by FuncCodeCallback and launches the
 * payment for the function code chosen there. Depending on that code, the prepayData string from
 * the response is handed to aliPay, unionPay or sandBaoPay on the shared sdk, or opened in a web
 * activity. Results and errors go back through funcCodeCallback.sdk, so they reach the same
 * CallBack that cashierPay registered.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpCallback;
import com.brivivan.qzf.paytypesdk.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestCallback implements HttpCallback {

    public final FuncCodeCallback funcCodeCallback;
    public final String funcCode;

    public PayRequestCallback(FuncCodeCallback funcCodeCallback, String funcCode) {
        this.funcCodeCallback = funcCodeCallback;
        this.funcCode = funcCode;
    }

    @Override
    public void onSuccess(String result) {
        // Only JSONException is caught here; a missing code, msg, data or prepayData ends in
        // ERR_DATA.
        try {
            JSONObject resObj = new JSONObject(result);
            String code = resObj.getString("code");
            if (!"P00000".equals(code)) {
                funcCodeCallback.sdk.onReturnError(code, resObj.getString("msg"));
                return;
            }
            JSONObject dataObj = resObj.getJSONObject("data");
            String prepayData = dataObj.getString("prepayData");
            Intent intent;
            switch (funcCode) {
                case ProductCode.ZFB:
                case ProductCode.ZFB_CODE:
                    funcCodeCallback.sdk.aliPay(funcCodeCallback.activity, prepayData);
                    break;
                case ProductCode.YL:
                    funcCodeCallback.sdk.unionPay(funcCodeCallback.activity, prepayData);
                    break;
                // H5KJ passes prepayData as the "data" extra, while YJKJ treats it as a URL passed
                // in a Bundle under "url".
                case ProductCode.H5KJ:
                    intent = new Intent(funcCodeCallback.activity, H5KjWebActivity.class);
                    intent.putExtra("data", prepayData);
                    funcCodeCallback.activity.startActivity(intent);
                    break;
                case ProductCode.YJKJ:
                    intent = new Intent(funcCodeCallback.activity, UrlWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", prepayData);
                    intent.putExtras(bundle);
                    funcCodeCallback.activity.startActivity(intent);
                    break;
                case ProductCode.SDB:
                    // A value starting with "SAND_TN" loses its first eight characters, the
                    // seven-letter prefix plus the one after it; for example "SAND_TN:123" becomes
                    // "123".
                    if (prepayData.startsWith("SAND_TN")) {
                        prepayData = prepayData.substring(8);
                    }
                    // PayPrepayCallBack maps the SDB result code to success or error on the same
                    // sdk.
                    funcCodeCallback.sdk.sandBaoPay(funcCodeCallback.activity, prepayData, new PayPrepayCallBack(this));
                    break;
                default:
                    // Any other code ends with ERR_FUNC_CODE_NOT_SUPPORT, and no payment is
                    // started.
                    ErrorEnum error = ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT;
                    funcCodeCallback.sdk.onReturnError(error.getCode(), error.getMsg());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_DATA;
            funcCodeCallback.sdk.onReturnError(error.getCode(), error.getMsg(), e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        // On a network failure the text is stored in SdkLog.lastMessage, logged, and reported as
        // ERR_NET_REQUEST.
        String message = "onError:" + e.getMessage();
        SdkLog.lastMessage = message;
        Log.i("paytypesdk", message);
        ErrorEnum error = ErrorEnum.ERR_NET_REQUEST;
        funcCodeCallback.sdk.onReturnError(error.getCode(), error.getMsg(), e.getMessage());
    }
}
