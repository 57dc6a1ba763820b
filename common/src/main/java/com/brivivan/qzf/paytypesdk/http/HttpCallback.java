package com.brivivan.qzf.paytypesdk.http;

/**
 * 网络请求回调，在主线程执行
 */
public interface HttpCallback {
    /**
     * 请求成功
     *
     * @param result 应答文本
     */
    void onSuccess(String result);

    /**
     * 请求失败（含非200的应答状态）
     *
     * @param e 异常
     */
    void onError(Exception e);
}
