/*
 * Handles the reply to the second request, which carries prepayData for the one function code
 * chosen earlier, and starts the matching payment. Wallet, scan and app codes go to PayTypeSdk
 * methods with the parent's activity as context, H5KJ and YJKJ open web pages, and failures end in
 * the SDK error callback.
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

public class PayStartCallback implements HttpCallback
{
    private final FuncCodeQueryCallback parent;
    /**
     * Set by FuncCodeQueryCallback, which builds this object only for codes other than WX and
     * KJCZ.
     */
    private final String funcCode;

    public PayStartCallback(FuncCodeQueryCallback parent, String funcCode) {
        this.parent = parent;
        this.funcCode = funcCode;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            if (!"P00000".equals(code)) {
                String msg = jsonObject.getString("msg");
                parent.payTypeSdk.onReturnError(msg);
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            String prepayData = data.getString("prepayData");
            Intent intent;
            switch (funcCode) {
                case FuncCode.ZFB_CODE:
                case FuncCode.ZFB:
                    parent.payTypeSdk.aliPay(parent.activity, prepayData);
                    break;
                case FuncCode.YL:
                    parent.payTypeSdk.unionPay(parent.activity, prepayData);
                    break;
                case FuncCode.SDB:
                    // When prepayData starts with this prefix the first eight characters are
                    // dropped, the seven-character prefix plus the one after it, so the prefix
                    // followed by ":123" leaves "123".
                    if(prepayData.startsWith("SAND_TN")){
                        prepayData = prepayData.substring(8);
                    }
                    parent.payTypeSdk.sandBaoPay(parent.activity, prepayData);
                    break;
                case FuncCode.H5KJ:
                    intent = new Intent(parent.activity, H5KjWebActivity.class);
                    // H5KjWebActivity gets prepayData under "data", while UrlWebActivity below
                    // gets it as "url" inside a bundle, the key its onCreate reads.
                    intent.putExtra("data", prepayData);
                    parent.activity.startActivity(intent);
                    break;
                case FuncCode.YJKJ:
                    intent = new Intent(parent.activity, UrlWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", prepayData);
                    intent.putExtras(bundle);
                    parent.activity.startActivity(intent);
                    break;
                default:
                    // A code with no case ends the flow with the not-supported error.
                    parent.payTypeSdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getMsg());
                    break;
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so a missing data object or prepayData field becomes
            // ERR_DATA while other runtime exceptions are not turned into a callback here.
            e.printStackTrace();
            parent.payTypeSdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        String errorMessage = "onError:" + e.getMessage();
        SdkLog.lastMessage = errorMessage;
        Log.i("paytypesdk", errorMessage);
        parent.payTypeSdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
    }
}
