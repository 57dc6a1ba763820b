package com.brivivan.sandbao.spsdock;

import android.content.Context;

/**
 * 替身：钱包应用支付插件（由宿主应用提供，此处无法取得）。钱包是支付应用，这里不付款：
 * 记下收到的支付数据，回答未支付；只有测试自己的调用能把 resultCode 设为 "0000" 或 "0001"。
 */
public class SpsDock {
    public static String lastData;
    // 未支付
    public static String resultCode = "0002";

    public SpsDock(Context context) {
    }

    public void callSps(String data, ISpsListener listener) {
        lastData = data;
        listener.spsReturn(data, resultCode);
    }
}
