/*
 * Three entry points that hand a payment to an external app: a WeChat mini-program, UnionPay, and
 * the wallet through SpsDock. Each takes a Context and the raw data from the caller. Only the
 * wallet path reports back, through OnPayCallBack.
 */
package com.brivivan.cashier;

import android.content.Context;

import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.sandbao.spsdock.ISpsListener;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起微信小程序、银联与钱包应用支付，由 PayTypeSdk 反射加载
 */
public class StartPay {

    /**
     * 微信：调起 payExtra 指定的小程序收银台，路径带上 tokenId
     *
     * @param data payExtra（appId、miniProgramId、path、tokenId）
     */
    public void startWxPay(Context context, String data) throws JSONException {
        // getString throws JSONException if appId, miniProgramId, path or tokenId is missing,
        // before any request is sent.
        JSONObject payExtra = new JSONObject(data);
        IWXAPI api = WXAPIFactory.createWXAPI(context, payExtra.getString("appId"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = payExtra.getString("miniProgramId");
        // For example, path "pages/pay" with tokenId "abc" gives "pages/pay?tokenId=abc"; tokenId
        // is appended without URL encoding.
        req.path = payExtra.getString("path") + "?tokenId=" + payExtra.getString("tokenId");
        // Always opens the release build of the mini-program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * 银联
     *
     * @param tn 交易流水号
     */
    public void startUnionPay(Context context, String tn) {
        UPPayAssistEx.startPay(context, null, null, tn, "00");
    }

    /**
     * 钱包应用，结果交给回调
     */
    public void startSandBaoPay(Context context, String data, final PayTypeSdk.OnPayCallBack callBack) {
        new SpsDock(context).callSps(data, new ISpsListener() {
            @Override
            public void spsReturn(String data, String resultCode) {
                // The listener receives (data, resultCode) but the callback is given (resultCode,
                // data), so the argument order is swapped here.
                callBack.onCallBack(resultCode, data);
            }
        });
    }
}
