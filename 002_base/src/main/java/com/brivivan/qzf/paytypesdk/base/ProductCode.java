/*
 * String function codes matched by the pay flows: FuncCodeCallback and PayRequestCallback compare
 * server-returned codes with them, and PayDispatcher compares a caller-supplied one.
 */
package com.brivivan.qzf.paytypesdk.base;

public class ProductCode {

    public static final String WX = "02010005";
    // 微信云闪付
    public static final String WX_YUN = "02010007";
    // 支付宝
    public static final String ZFB = "02020004";
    /**
     * Handled exactly like ZFB in every switch.
     */
    public static final String ZFB_CODE = "02020006";
    // 银联
    public static final String YL = "02030001";
    // 快捷畅玩
    public static final String KJCZ = "06030003";
    // 收银台H5快捷
    public static final String H5KJ = "06030001";
    // 云接快捷
    public static final String YJKJ = "05030001";
    //sandbao参照云接快捷
    public static final String SDB = "02040001";

}
