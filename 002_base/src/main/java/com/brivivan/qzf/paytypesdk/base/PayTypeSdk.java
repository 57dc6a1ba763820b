/*
 * Singleton entry point of the payment flow. cashierPay stores the caller's CallBack and sends an
 * encrypted cashier info request; FuncCodeCallback and then PayRequestCallback turn the response
 * into a call to one of the payment launchers here. Those launchers start the payment either
 * through an intent or by reflection on an external StartPay class. Each outcome passes through
 * one of the onReturn methods, which deliver a Resp to the stored CallBack and then clear it, so
 * each cashierPay call gets at most one result.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpCallback;
import com.brivivan.qzf.paytypesdk.http.HttpExecutor;
import com.brivivan.qzf.paytypesdk.http.HttpRequest;
import com.brivivan.qzf.paytypesdk.spinkit.animation.RequestSigner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayTypeSdk {
    /**
     * Shared by all flows on the singleton; each accepted cashierPay call replaces it, and it is
     * cleared after one result.
     */
    private CallBack mCallBack;

    private static final String TAG = "PayTypeSdk";
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_DATE = "20240125";
    /**
     * A "paytypesdk.gateway" system property, when set, replaces the default gateway; both request
     * paths are appended to it.
     */
    static final String BASE_URL = System.getProperty("paytypesdk.gateway", "https://cashapi.pay-gateway.example/gateway/trade");
    private static final String URL_TRADE_INFO = "/record/info";
    static final String URL_TRADE_PAY = "/pay";

    public interface OnPayCallBack {
        void onCallBack(String returnCode, String returnMsg);
    }

    public static class SingletonHolder {
        public static PayTypeSdk instance = new PayTypeSdk();
    }

    public static PayTypeSdk getInstance() {
        return SingletonHolder.instance;
    }

    private PayTypeSdk() {
    }

    public final void onReturnFinish(String funcCode) {
        if (mCallBack != null) {
            Resp resp = new Resp();
            resp.status = Resp.FINISH;
            resp.funcCode = funcCode;
            mCallBack.onResult(resp);
            mCallBack = null;
        }
    }

    public final void onReturnSuccess(String funcCode) {
        if (mCallBack != null) {
            Resp resp = new Resp();
            resp.status = Resp.SUCCESS;
            resp.funcCode = funcCode;
            mCallBack.onResult(resp);
            mCallBack = null;
        }
    }

    /**
     * Leaves exceptionMsg null; the three-argument form below also fills it.
     */
    final void onReturnError(String errCode, String errMsg) {
        if (mCallBack != null) {
            Resp resp = new Resp();
            resp.status = Resp.ERROR;
            resp.errCode = errCode;
            resp.errMsg = errMsg;
            mCallBack.onResult(resp);
            mCallBack = null;
        }
    }

    public final void onReturnError(String errCode, String errMsg, String exceptionMsg) {
        if (mCallBack != null) {
            Resp resp = new Resp();
            resp.status = Resp.ERROR;
            resp.errCode = errCode;
            resp.errMsg = errMsg;
            resp.exceptionMsg = exceptionMsg;
            mCallBack.onResult(resp);
            mCallBack = null;
        }
    }

    final void wxPay(Context context, String data) {
        try {
            Class<?> startPayClass = Class.forName("com.brivivan.cashier.StartPay");
            Object startPay = startPayClass.newInstance();
            Method method = startPayClass.getMethod("startWxPay", Context.class, String.class);
            method.invoke(startPay, context, data);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_FAIL;
            // Reflection wraps errors thrown inside the invoked method in
            // InvocationTargetException, so its cause supplies the real message; a missing
            // StartPay class or method has no cause and reports its own message.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            onReturnError(error.getCode(), error.getMsg(), cause.getMessage());
        } finally {
            // Runs on success and on failure alike, closing the web page this payment may have
            // been started from.
            if (context instanceof SandWebActivity) {
                ((SandWebActivity) context).finish();
            }
        }
    }

    final void aliPay(Context context, String data) {
        try {
            // data must be an intent: URI; a parse error and a missing activity to handle it both
            // end in ERR_INSTALL_ZFB.
            Intent i = Intent.parseUri(data, Intent.URI_INTENT_SCHEME);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the system to resolve the intent from its
            // action and data, not from a target named inside the URI.
            i.setComponent(null);
            i.setSelector(null);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_INSTALL_ZFB;
            onReturnError(error.getCode(), error.getMsg(), e.getMessage());
        }
    }

    final void unionPay(Context context, String data) {
        try {
            Class<?> startPayClass = Class.forName("com.brivivan.cashier.StartPay");
            Object startPay = startPayClass.newInstance();
            Method method = startPayClass.getMethod("startUnionPay", Context.class, String.class);
            method.invoke(startPay, context, data);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_FAIL;
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            onReturnError(error.getCode(), error.getMsg(), cause.getMessage());
        }
    }

    final void sandBaoPay(Context context, String data, OnPayCallBack callBack) {
        try {
            Class<?> startPayClass = Class.forName("com.brivivan.cashier.StartPay");
            Object startPay = startPayClass.newInstance();
            // The OnPayCallBack goes to startSandBaoPay with the other arguments; a Resp comes
            // only when that callback runs or when this call throws.
            Method method = startPayClass.getMethod("startSandBaoPay", Context.class, String.class, OnPayCallBack.class);
            method.invoke(startPay, context, data, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum error = ErrorEnum.ERR_FAIL;
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            onReturnError(error.getCode(), error.getMsg(), cause.getMessage());
        }
    }

    /**
     * Time of the last accepted cashierPay call in milliseconds; the initial 0 lets the first call
     * through.
     */
    private long lastCallTime = 0;
    public void cashierPay(Activity context, String url, CallBack callBack) {
        long currentTime = System.currentTimeMillis();
        // 1秒内的重复调用直接忽略
        if (currentTime - lastCallTime < 1000) {
            return;
        }
        lastCallTime = currentTime;
        mCallBack = callBack;
        try {
            // tokenId is everything after the last slash: ".../pay/abc" gives "abc"; a URL with no
            // slash gives the whole string, and one ending in a slash gives an empty token.
            int index = url.lastIndexOf("/");
            String tokenId = url.substring(index + 1);
            Map<String, String> reqMap = new HashMap<>();
            reqMap.put("tokenId", tokenId);
            String aesKey = RequestSigner.generateKey();
            String encryptedData = RequestSigner.encryptData(aesKey, reqMap);
            if (aesKey == null || encryptedData == null) {
                ErrorEnum errorEnum = ErrorEnum.ERR_DATA_ENCRYPT;
                onReturnError(errorEnum.getCode(), errorEnum.getMsg());
                return;
            }
            JSONObject reqObj = new JSONObject();
            reqObj.put("data", encryptedData);
            reqObj.put("key", RequestSigner.encryptKey(aesKey));
            String reqUrl = BASE_URL + URL_TRADE_INFO;
            String body = reqObj.toString();
            HttpCallback httpCallback = new FuncCodeCallback(this, context, url, tokenId);
            HttpRequest httpRequest = new HttpRequest(reqUrl, body, context, httpCallback);
            HttpExecutor.executor.execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorEnum errorEnum = ErrorEnum.ERR_DATA;
            onReturnError(errorEnum.getCode(), errorEnum.getMsg(), e.getMessage());
        }
    }


    public OrderPayListener getOrderPayListener() {
        return new OrderPayListener();
    }

    /**
     * Gives PayDispatcher and FinishingPayCallBack access to this SDK through sdk; each
     * getOrderPayListener call returns a new one bound to the same instance.
     */
    public class OrderPayListener implements PayDispatcher.PayListener {
        public final PayTypeSdk sdk;

        public OrderPayListener() {
            sdk = PayTypeSdk.this;
        }
    }
}
