/*
 * Handles the response to the cashier info request sent by PayTypeSdk.cashierPay and decides how
 * the order is paid. A single WX code pays directly from the returned extra data, while several
 * codes or a single KJCZ code reopen the cashier URL in SandWebActivity. Any other single code
 * triggers an encrypted pay request, whose response goes to PayRequestCallback; that callback
 * reuses this object's sdk and activity. Failures are reported through sdk.onReturnError, so they
 * reach the CallBack stored by cashierPay.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpCallback;
import com.brivivan.qzf.paytypesdk.http.HttpExecutor;
import com.brivivan.qzf.paytypesdk.http.HttpRequest;
import com.brivivan.qzf.paytypesdk.spinkit.animation.RequestSigner;
import com.brivivan.qzf.paytypesdk.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuncCodeCallback implements HttpCallback {
    public final PayTypeSdk sdk;
    public final Activity activity;
    public final String url;
    /**
     * Last path segment of the cashier URL, added to the pay request and to the WX extra data.
     */
    public final String tokenId;

    public FuncCodeCallback(PayTypeSdk sdk, Activity activity, String url, String tokenId) {
        this.sdk = sdk;
        this.activity = activity;
        this.url = url;
        this.tokenId = tokenId;
    }

    /**
     * 解析功能编码列表，按结果发起支付请求
     */
    @Override
    public void onSuccess(String result) {
        // Any exception, including a missing JSON field, ends in ERR_DATA with the exception
        // message.
        try {
            JSONObject resObj = new JSONObject(result);
            String code = resObj.getString("code");
            // Only "P00000" continues; otherwise the server's own code and msg are passed up.
            if (!"P00000".equals(code)) {
                sdk.onReturnError(code, resObj.getString("msg"));
                return;
            }
            JSONObject dataObj = resObj.getJSONObject("data");
            JSONArray funcCodeList = dataObj.getJSONArray("funcCodeList");
            if (funcCodeList == null || funcCodeList.length() == 0) {
                ErrorEnum error = ErrorEnum.ERR_FUNC_CODE_EMPTY;
                sdk.onReturnError(error.getCode(), error.getMsg());
                return;
            }

            // With more than one code nothing is chosen here: the original cashier URL is shown in
            // SandWebActivity instead.
            if (funcCodeList.length() > 1) {
                Intent intent = new Intent(activity, SandWebActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return;
            }
            String funcCode = funcCodeList.getString(0);
            if (ProductCode.WX.equals(funcCode)) {
                // Only the first payExtraList entry is used; tokenId is added to it before it is
                // passed to wxPay as JSON text, with no further request.
                JSONArray payExtraList = dataObj.getJSONArray("payExtraList");
                JSONObject payExtra = payExtraList.getJSONObject(0);
                payExtra.put("tokenId", tokenId);
                sdk.wxPay(activity, payExtra.toString());
                return;
            }
            if (ProductCode.KJCZ.equals(funcCode)) {
                Intent intent = new Intent(activity, SandWebActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return;
            }
            // The map holding tokenId and funcCode is encrypted with a freshly generated key, and
            // that key is itself encrypted and sent alongside as "key"; a null from either step
            // stops the flow with ERR_DATA_ENCRYPT.
            Map<String, String> reqMap = new HashMap<>();
            reqMap.put("tokenId", tokenId);
            reqMap.put("funcCode", funcCode);
            String aesKey = RequestSigner.generateKey();
            String encryptedData = RequestSigner.encryptData(aesKey, reqMap);
            if (aesKey == null || encryptedData == null) {
                ErrorEnum error = ErrorEnum.ERR_DATA_ENCRYPT;
                sdk.onReturnError(error.getCode(), error.getMsg());
                return;
            }
            JSONObject reqObj = new JSONObject();
            reqObj.put("data", encryptedData);
            reqObj.put("key", RequestSigner.encryptKey(aesKey));
            String reqUrl = PayTypeSdk.BASE_URL + PayTypeSdk.URL_TRADE_PAY;
            // funcCode travels with the callback so the pay response can be routed to the matching
            // payment method.
            HttpRequest httpRequest = new HttpRequest(reqUrl, reqObj.toString(), activity, new PayRequestCallback(this, funcCode));
            HttpExecutor.executor.execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_DATA;
            sdk.onReturnError(error.getCode(), error.getMsg(), e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        // The text is kept in SdkLog.lastMessage as well as logged, and the flow ends with
        // ERR_NET_REQUEST.
        String message = "onError:" + e.getMessage();
        SdkLog.lastMessage = message;
        Log.i("paytypesdk", message);
        ErrorEnum error = ErrorEnum.ERR_NET_REQUEST;
        sdk.onReturnError(error.getCode(), error.getMsg(), e.getMessage());
    }
}
