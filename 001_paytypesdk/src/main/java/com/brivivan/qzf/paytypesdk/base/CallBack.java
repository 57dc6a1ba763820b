package com.brivivan.qzf.paytypesdk.base;

/**
 * Each registered callback gets at most one of these calls; the SDK drops it afterwards.
 */
public interface CallBack
{
    /**
     * 支付成功回调
     *
     * @param funcCode 功能码
     */
    void onSuccess(String funcCode);

    /**
     * 支付结束回调
     *
     * @param funcCode 功能码
     * @param info     附加信息（如微信公众号支付的tokenId）
     */
    void onFinish(String funcCode, String info);

    /**
     * 支付失败回调
     *
     * @param code 错误描述
     * @param err  详细信息
     */
    void onError(String code, String err);
}
