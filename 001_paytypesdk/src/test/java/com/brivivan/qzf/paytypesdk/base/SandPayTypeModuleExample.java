/*
 * Acts as the module's host against the stub gateway loaded from orders.json. SandPayTypeModule
 * starts MainActivity for a result, using the URL from the cashier.url property. If the page
 * finishes, its result goes to onActivityResult, whose callback prints the JSON; otherwise the
 * Intent the page started is printed.
 */
package com.brivivan.qzf.paytypesdk.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivivan.qzf.paytypesdk.activity.MainActivity;
import com.brivivan.qzf.paytypesdk.stubs.CashierGateway;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * 示例：充当 uni-app 宿主调用插件的 cashierPay，网关为替身（订单见 stubs 的 orders.json），
 * 打印交给页面回调的JSON。由 Robolectric 运行，不在常规测试中；启动命令见 README。
 */
@RunWith(RobolectricTestRunner.class)
public class SandPayTypeModuleExample {

    @Test
    public void cashierPay() throws Exception {
        CashierGateway gateway = new CashierGateway(System.getProperty("paytypesdk.gateway"));
        gateway.putOrders(CashierGateway.class.getResourceAsStream("/orders.json"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SandPayTypeModule module = new SandPayTypeModule();
        // Both instance fields get the same host, whose shadow records the activity the module
        // starts.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(host);
        module.cashierPay(System.getProperty("cashier.url"), data -> System.out.println("callback: " + data));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(MainActivity.class, request.intent).setup().get();
        // Up to 300 passes of 10 ms (about 3 s), running main-looper messages until the page calls
        // finish.
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        gateway.stop();
        if (page.isFinishing()) {
            module.onActivityResult(request.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        } else {
            System.out.println("started: " + shadowOf(page).getNextStartedActivity().toUri(Intent.URI_INTENT_SCHEME));
        }
    }
}
