/*
 * Handles the reply to the first cashier request, which lists the function codes offered for a
 * token, and decides how payment goes on. A failing code, an empty list or a parse error ends the
 * flow through the SDK error callback. Several codes open the web cashier page with the original
 * URL. A single code is handled here or, in the default case, triggers a second encrypted request
 * whose reply goes to PayStartCallback, which reuses these fields through its parent reference.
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

public class FuncCodeQueryCallback implements HttpCallback
{
    public final Activity activity;
    public final PayTypeSdk payTypeSdk;
    public final String url;
    public final String tokenId;

    public FuncCodeQueryCallback(PayTypeSdk payTypeSdk, Activity activity, String url, String tokenId) {
        this.payTypeSdk = payTypeSdk;
        this.activity = activity;
        this.url = url;
        this.tokenId = tokenId;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            // Any code other than P00000 counts as a failure, and the reply's msg is passed on as
            // the error code with empty detail.
            if (!"P00000".equals(code)) {
                String msg = jsonObject.getString("msg");
                payTypeSdk.onReturnError(msg);
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("funcCodeList");
            if (jsonArray.length() == 0) {
                payTypeSdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_EMPTY.getMsg());
                return;
            } else if (jsonArray.length() > 1) {
                //多个功能码时跳转收银台
                Intent intent = new Intent(activity, SandWebActivity.class);
                // No callback is reported here; the result is left to the opened page.
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return;
            }
            String funcCode = jsonArray.getString(0);
            Intent intent;
            switch (funcCode) {
                case FuncCode.WX:
                    // A WX code finishes at once and hands the token to the caller instead of
                    // contacting the server again.
                    payTypeSdk.onReturnFinish(FuncCode.WX, tokenId);
                    break;
                case FuncCode.KJCZ:
                    intent = new Intent(activity, SandWebActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    break;
                default:
                    // The second request carries the token and the single code, for example
                    // tokenId abc with FuncCode.ZFB when only that code was offered.
                    Map<String, Object> params = new HashMap<>();
                    params.put("tokenId", tokenId);
                    params.put("funcCode", funcCode);

                    String key = RequestSigner.generateKey();
                    String encryptData = RequestSigner.encryptData(key, params);
                    // A null key or null encrypted data stops the flow with the encryption error
                    // before anything is sent.
                    if (key == null || encryptData == null) {
                        payTypeSdk.onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                        return;
                    }
                    JSONObject reqObject = new JSONObject();
                    reqObject.put("data", encryptData);
                    String encryptKey = RequestSigner.encryptKey(key);
                    reqObject.put("key", encryptKey);
                    String reqUrl = PayTypeSdk.BASE_URL + PayTypeSdk.URL_TRADE_PAY;
                    String postData = reqObject.toString();
                    // PayStartCallback keeps this object and the chosen code, so the second reply
                    // is routed without parsing the list again.
                    PayStartCallback payStartCallback = new PayStartCallback(this, funcCode);
                    HttpExecutor.executor.execute(new HttpRequest(reqUrl, postData, activity, payStartCallback));
                    break;
            }
        } catch (Exception e) {
            // Reached by JSON errors from getString, getJSONObject and put as well as runtime
            // errors, all reported as ERR_DATA with the exception message as detail.
            e.printStackTrace();
            payTypeSdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        String errorMessage = "onError:" + e.getMessage();
        // The message is also kept in SdkLog.lastMessage besides the log line.
        SdkLog.lastMessage = errorMessage;
        Log.i("paytypesdk", errorMessage);
        payTypeSdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
    }
}
