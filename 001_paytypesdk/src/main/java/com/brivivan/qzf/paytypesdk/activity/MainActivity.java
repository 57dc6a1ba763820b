/*
 * Starts a cashier payment for the "cashierUrl" extra as soon as the screen is created. Each SDK
 * callback is copied into one PayResultInfo, which is returned as the activity result. Success and
 * finish both set "0000" and error sets "0001".
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivivan.qzf.paytypesdk.base.CallBack;
import com.brivivan.qzf.paytypesdk.base.PayResultInfo;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 插件的支付界面：发起收银台支付，把结果作为 payResultInfo 返回给 uni-app 模块
 */
public class MainActivity extends Activity {
    /**
     * Fields that the firing callback does not set stay null; for example, tokenId is null after
     * onSuccess.
     */
    private final PayResultInfo payResultInfo = new PayResultInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cashierUrl = getIntent().getStringExtra("cashierUrl");
        PayTypeSdk.getInstance().cashierPay(this, cashierUrl, new CallBack() {
            @Override
            public void onSuccess(String funcCode) {
                payResultInfo.setFuncCode(funcCode);
                payResultInfo.setResultCode("0000");
                returnResult();
            }

            @Override
            public void onFinish(String funcCode, String info) {
                payResultInfo.setFuncCode(funcCode);
                // The finish info is stored as tokenId whatever the function code is.
                payResultInfo.setTokenId(info);
                payResultInfo.setResultCode("0000");
                returnResult();
            }

            @Override
            public void onError(String code, String err) {
                payResultInfo.setResultCode("0001");
                // The error code goes into failReason and the message goes into exception.
                payResultInfo.setFailReason(code);
                payResultInfo.setException(err);
                returnResult();
            }
        });
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("payResultInfo", payResultInfo);
        // The result is RESULT_OK even after an error, so callers must read resultCode inside the
        // payload.
        setResult(RESULT_OK, intent);
        finish();
    }
}
