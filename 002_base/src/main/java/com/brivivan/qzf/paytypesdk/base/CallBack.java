/*
 * Receives the one Resp that PayTypeSdk delivers when a payment flow ends.
 */
package com.brivivan.qzf.paytypesdk.base;

public interface CallBack {
    void onResult(Resp resp);
}
