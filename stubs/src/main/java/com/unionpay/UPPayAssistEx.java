package com.unionpay;

import android.content.Context;

/**
 * 替身：银联支付插件（由宿主应用提供，此处无法取得）。不付款，只记下收到的交易流水号和模式。
 */
public class UPPayAssistEx {
    public static String lastTn;
    public static String lastMode;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        lastMode = mode;
        // Always 0 here with no payment screen, while the UnionPay SDK opens its payment control
        // and reports through onActivityResult.
        return 0;
    }
}
