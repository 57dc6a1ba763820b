/*
 * Holds one payment session at a time: a single pending CallBack, the entry call cashierPay and
 * the launchers for each payment route. cashierPay stores the callback and posts an encrypted
 * token request. FuncCodeQueryCallback and PayStartCallback read the replies and call back into
 * aliPay, unionPay, sandBaoPay or the onReturn methods. Each onReturn method delivers to the
 * stored callback once and then clears it, so the first result wins.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpExecutor;
import com.brivivan.qzf.paytypesdk.http.HttpRequest;
import com.brivivan.qzf.paytypesdk.spinkit.animation.RequestSigner;
import com.brivivan.sandbao.spsdock.ISpsListener;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付类型SDK
 */
public class PayTypeSdk {
    private static final String TAG = "PayTypeSdk";
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_DATE = "20240105";//SDK版本日期

    /**
     * Read once at class load from the paytypesdk.gateway system property, with a built-in
     * default; later changes to the property have no effect.
     */
    static final String BASE_URL = System.getProperty("paytypesdk.gateway", "https://gateway.example/gateway/trade");
    private static final String URL_TRADE_INFO = "/record/info"; //第1个接口
    static final String URL_TRADE_PAY = "/pay"; //第2个接口
    /**
     * Set by cashierPay and cleared by whichever onReturn method fires first; null means no result
     * is pending.
     */
    private CallBack mCallBack;

    public static PayTypeSdk getInstance() {
        return PayTypeSdk.SingletonHolder.instance;
    }

    public final void onReturnFinish(String code, String msg) {
        if (null != mCallBack) {
            mCallBack.onFinish(code, msg);

            // Cleared after delivery, so a second report, such as a back press after the page
            // already finished, reaches nobody.
            mCallBack = null;
        }
    }

    public final void onReturnSuccess(String funcCode) {
        if (null != mCallBack) {
            mCallBack.onSuccess(funcCode);

            mCallBack = null;
        }
    }

    /**
     * Package-private form for server messages; the detail passed on is an empty string.
     */
    final void onReturnError(String err) {
        if (null != mCallBack) {
            mCallBack.onError(err, "");

            mCallBack = null;
        }
    }

    public final void onReturnError(String code, String err) {
        if (null != mCallBack) {
            mCallBack.onError(code, err);

            mCallBack = null;
        }
    }

    /**
     * 支付宝支付
     */
    final void aliPay(Context context, String orderStr) {
        try {
            Intent intent = Intent.parseUri(orderStr, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            // With component and selector cleared, the system resolves the intent from its action,
            // data and categories, not from an explicit target named in the string.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            // Finish is reported as soon as the other app is launched, not when it returns, with
            // "aliPay" as info.
            onReturnFinish(FuncCode.ZFB, "aliPay");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_INSTALL_ZFB.getMsg(), e.getMessage());
        }
    }

    /**
     * 银联扫码
     */
    final void unionPay(Context context, String orderStr) {
        try {
            UPPayAssistEx.startPay(context, null, null, orderStr, "00");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * 钱包应用支付
     */
    final void sandBaoPay(final Context context, String payParam) {
        try {
            SpsDock sps = new SpsDock(context);
            sps.callSps(payParam, new ISpsListener() {
                public void spsReturn(String data, String resultCode) {
                    // Closes the web cashier page when that page started the payment, before the
                    // result is reported.
                    if (context instanceof SandWebActivity) {
                        ((SandWebActivity) context).finish();
                    }
                    // 0000 reports success, 0001 a user cancel and any other code a generic
                    // failure.
                    if ("0000".equals(resultCode)) {
                        onReturnSuccess(FuncCode.SDB);
                    } else if ("0001".equals(resultCode)) {
                        onReturnError("用户取消支付");
                    } else {
                        onReturnError("支付失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }


    private PayTypeSdk() {

    }

    public static class SingletonHolder {
        public static PayTypeSdk instance = new PayTypeSdk();
    }

    /**
     * Time in milliseconds of the last accepted cashierPay call; zero lets the first call through.
     */
    private long lastCallTime = 0;

    /**
     * 收银台支付，1秒内的重复调用会被忽略
     *
     * @param activity     开始界面
     * @param cashierUrl   收银台URL
     * @param payCallBacks 支付回调
     */
    public void cashierPay(Activity activity, String cashierUrl, CallBack payCallBacks) {
        long curTime = System.currentTimeMillis();
        // Calls less than 1000 ms after the last accepted one return without touching the
        // callback: after an accepted call at 5000, a call at 5600 is dropped and one at 6000 goes
        // through.
        if (curTime - lastCallTime < 1000) {
            return;
        }

        // 更新上次调用的时间戳
        lastCallTime = curTime;

        // Replaces any callback still pending from an earlier session, which then never gets a
        // result.
        mCallBack = payCallBacks;
        try {
            int pos = cashierUrl.lastIndexOf("/");
            // The token is the text after the last slash: ".../cashier/abc" gives "abc", a URL
            // without a slash gives the whole string and a trailing slash gives an empty token; a
            // null URL throws and ends in ERR_DATA.
            String tokenId = cashierUrl.substring(pos + 1);
            // 构建请求参数
            Map<String, Object> params = new HashMap<>();
            params.put("tokenId", tokenId);

            String key = RequestSigner.generateKey();
            String encryptData = RequestSigner.encryptData(key, params);
            if (key == null || encryptData == null) {
                onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", encryptData);
            String encryptKey = RequestSigner.encryptKey(key);
            jsonObject.put("key", encryptKey);
            String url = BASE_URL + URL_TRADE_INFO;
            String postData = jsonObject.toString();
            // The full cashier URL goes along because several returned codes make the callback
            // open the web cashier with it.
            FuncCodeQueryCallback funcCodeQueryCallback = new FuncCodeQueryCallback(this, activity, cashierUrl, tokenId);
            HttpExecutor.executor.execute(new HttpRequest(url, postData, activity, funcCodeQueryCallback));

        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }

    }

    /**
     * An inner class, so each instance captures this SDK; PayDispatcher and the activities cast
     * their listener to it to reach payTypeSdk.
     */
    public class OrderPayListener implements PayDispatcher.ReturnListener {
        public final PayTypeSdk payTypeSdk;

        public OrderPayListener() {
            payTypeSdk = PayTypeSdk.this;
        }
    }


    public OrderPayListener getOrderPayListener() {
        return new OrderPayListener();
    }


    public interface OnPayCallBack {
        void onCallBack(String result, String desc);
    }

}
