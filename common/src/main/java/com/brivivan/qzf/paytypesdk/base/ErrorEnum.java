/*
 * Fixed pairs of error code and message that the pay flows copy into Resp.errCode and Resp.errMsg
 * through PayTypeSdk.onReturnError.
 */
package com.brivivan.qzf.paytypesdk.base;

public enum ErrorEnum {

    /**
     * 网络出错
     */
    ERR_NET_REQUEST("10001", "网络出错，请再试一次"),
    /**
     * 数据异常
     */
    ERR_DATA("10002", "数据处理异常"),
    /**
     * 加密失败
     */
    ERR_DATA_ENCRYPT("10003", "加密异常"),
    /**
     * 功能未空
     */
    ERR_FUNC_CODE_EMPTY("10004", "收银台功能编码为空"),
    /**
     * 未支持的功能编码
     */
    ERR_FUNC_CODE_NOT_SUPPORT("10005", "不支持的功能编码"),
    /**
     * 未安装支付宝app
     */
    ERR_INSTALL_ZFB("10006", "您未安装支付宝APP"),
    /**
     * 用户取消支付
     */
    ERR_USER_BACK("10007", "用户返回"),
    /**
     * 交易失败
     */
    ERR_FAIL("10008", "交易失败");


    ErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    /**
     * Each enum constant is a single shared instance, so a change here affects every later report
     * of that error in the process.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
