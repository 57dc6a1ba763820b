/*
 * Exposes cashierPay to uni-app pages. It keeps the page's callback, starts MainActivity for a
 * result with the cashier URL, and in onActivityResult turns the returned PayResultInfo into a
 * JSON object sent back once through that callback.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.MainActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SandPayTypeModule extends UniModule {

    /**
     * Callback of the latest cashierPay call, cleared after one invoke, so each call gets at most
     * one answer.
     */
    private UniJSCallback mCallback;

    /**
     * 返回到uniapp
     * @param payResultInfo 支付结果
     */
    private void returnUniApp(PayResultInfo payResultInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funcCode",payResultInfo.getFuncCode());
        //微信公众号一码付直接相应成功,需要返回token_id发起微信支付
        if(FuncCode.WX.equals(payResultInfo.getFuncCode())){
            // WX results carry only funcCode and tokenId, with no resultCode.
            jsonObject.put("tokenId", payResultInfo.getTokenId());
        }else {
            jsonObject.put("resultCode",payResultInfo.getResultCode());
            // For example resultCode 0001 with failReason "x" and an empty exception sends
            // funcCode, resultCode and failReason only.
            if(!"0000".equals(payResultInfo.getResultCode())){
                //返回失败原因
                jsonObject.put("failReason",payResultInfo.getFailReason());
                if(!TextUtils.isEmpty(payResultInfo.getException())){
                    jsonObject.put("exception",payResultInfo.getException());
                }
            }
        }
        //回调uniapp,uniapp 接收参数
        if(mCallback != null){
            mCallback.invoke(jsonObject);
            mCallback = null;
        }
    }


    /**
     * 支付
     */
    @UniJSMethod(uiThread = true)
    public void cashierPay(String url, UniJSCallback callback) {
        mCallback = callback;
        // The Activity check guards the cast below; if it fails nothing starts and the stored
        // callback gets no answer.
        if(super.mWXSDKInstance != null
                && super.mWXSDKInstance.getContext() instanceof Activity){
            Context context = super.mUniSDKInstance.getContext();
            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            // MainActivity reads the URL under "cashierUrl", and 111 is the request code
            // onActivityResult matches.
            bundle.putString("cashierUrl",url);
            intent.putExtras(bundle);
            ((Activity)context).startActivityForResult(intent,111);
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the started activity closes without setting a result, still
        // answers the page with a new PayResultInfo, whatever the request code.
        if(data == null){
            //没有收到返回信息的话,手动返回失败信息
            PayResultInfo payResultInfo = new PayResultInfo();
            returnUniApp(payResultInfo);
            return;
        }
        if(requestCode == 111){
            PayResultInfo payResultInfo = (PayResultInfo) data.getSerializableExtra("payResultInfo");
            // A missing payResultInfo extra leaves the callback unanswered.
            if (payResultInfo != null) {
                returnUniApp(payResultInfo);
            }
        }
    }

}
