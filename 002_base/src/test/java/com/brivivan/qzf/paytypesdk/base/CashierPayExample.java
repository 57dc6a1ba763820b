/*
 * Starts a cashier pay from a plain Activity against the stub gateway loaded from orders.json,
 * using the URL from the cashier.url property. It then prints the Resp, or the Intent the pay
 * started, or, failing both, the tn last given to UPPayAssistEx.
 */
package com.brivivan.qzf.paytypesdk.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivivan.qzf.paytypesdk.stubs.CashierGateway;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 示例：像应用一样从界面发起收银台支付，网关为替身（订单见 stubs 的 orders.json），打印结果。
 * 由 Robolectric 运行，不在常规测试中；启动命令见 README。
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPayExample {

    @Test
    public void cashierPay() throws Exception {
        CashierGateway gateway = new CashierGateway(System.getProperty("paytypesdk.gateway"));
        gateway.putOrders(CashierGateway.class.getResourceAsStream("/orders.json"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Resp[] result = new Resp[1];
        PayTypeSdk.getInstance().cashierPay(activity, System.getProperty("cashier.url"), resp -> result[0] = resp);
        Intent started = null;
        // The loop ends on the first Resp, on the first started Intent, or after 300 passes of 10
        // ms (about 3 s). Each pass runs main-looper messages so that callbacks posted there can
        // arrive.
        for (int i = 0; i < 300 && result[0] == null && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the Intent, so it is kept in started for printing.
            started = shadowOf(activity).getNextStartedActivity();
        }
        gateway.stop();
        if (result[0] != null) {
            Resp resp = result[0];
            System.out.println("Resp: " + resp.status + " funcCode=" + resp.funcCode + " errCode=" + resp.errCode
                    + " errMsg=" + resp.errMsg + " exceptionMsg=" + resp.exceptionMsg);
        } else if (started != null) {
            System.out.println("started: " + started.toUri(Intent.URI_INTENT_SCHEME));
        } else {
            System.out.println("no Resp and no activity started; UnionPay tn=" + UPPayAssistEx.lastTn);
        }
    }
}
