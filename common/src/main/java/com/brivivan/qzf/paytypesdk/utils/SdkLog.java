package com.brivivan.qzf.paytypesdk.utils;

/**
 * SDK日志
 */
public class SdkLog {
    /**
     * 最近一次的出错信息
     */
    public static String lastMessage;
}
