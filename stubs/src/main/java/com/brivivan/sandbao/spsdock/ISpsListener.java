package com.brivivan.sandbao.spsdock;

/**
 * 替身：钱包应用支付插件的结果回调（由宿主应用提供，此处无法取得）。
 */
public interface ISpsListener {
    void spsReturn(String data, String resultCode);
}
