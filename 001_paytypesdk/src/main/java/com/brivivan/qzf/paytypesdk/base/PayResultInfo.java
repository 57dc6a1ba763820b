/*
 * Serializable holder for five string fields so the result can travel as an Intent extra. Nothing
 * is validated, and unset fields stay null.
 */
package com.brivivan.qzf.paytypesdk.base;

import java.io.Serializable;

/**
 * 支付结果，由支付界面返回给 uni-app 模块
 */
public class PayResultInfo implements Serializable {
    /**
     * 功能码
     */
    private String funcCode;
    /**
     * 微信公众号支付的tokenId
     */
    private String tokenId;
    /**
     * 结果码：0000 成功，0001 失败
     */
    private String resultCode;
    /**
     * 失败原因
     */
    private String failReason;
    /**
     * 异常信息
     */
    private String exception;

    public String getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public String getTokenId() {
        return tokenId;
    }

    /**
     * MainActivity also stores the info from onFinish here, whichever function code finished.
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * No value is checked here; MainActivity only writes "0000" or "0001".
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
