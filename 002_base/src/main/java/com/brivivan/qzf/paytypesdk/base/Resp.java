package com.brivivan.qzf.paytypesdk.base;

/**
 * Final result handed to CallBack: status is SUCCESS, ERROR or FINISH; funcCode is set for SUCCESS
 * and FINISH, the error fields only for ERROR.
 */
public class Resp {
    /**
     * 响应状态码
     */
    public String status;

    /**
     * 响应编码
     */
    public String errCode;

    /**
     * 响应信息
     */
    public String errMsg;

    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR= "ERROR";

    public static final String FINISH = "FINISH";

    /**
     * 异常信息
     */
    public String exceptionMsg;

    /**
     * 收银台功能码
     * 嗖呗扫码：02010005
     * 支付宝扫码：02020004
     * 支付宝码：02020006
     * 银联扫码：02030001
     * 云接快捷: 05030001
     * 快捷畅玩：06030003
     * 收银台H5快捷支付：06030001
     */
    public String funcCode;
}
