package com.brivivan.qzf.paytypesdk.base;

/**
 * 功能码
 */
public class FuncCode {
    /**
     * 微信公众号支付
     */
    public static final String WX = "02010005";
    /**
     * 支付宝支付订单码
     */
    public static final String ZFB = "02020004";
    /**
     * 支付宝支付收款码
     */
    public static final String ZFB_CODE = "02020006";
    /**
     * 银联扫码
     */
    public static final String YL = "02030001";
    /**
     * 快捷充值
     */
    public static final String KJCZ = "06030003";
    /**
     * H5快捷支付
     */
    public static final String H5KJ = "06030001";
    /**
     * 网页链接支付
     */
    public static final String YJKJ = "05030001";
    /**
     * 钱包应用支付
     */
    public static final String SDB = "02040001";
}
