/*
 * Robolectric tests that start cashier pays through PayTypeSdk against a shared CashierGateway
 * stub. They check the Resp passed to the callback, the Intent that was started, or static fields
 * of SpsDock and UPPayAssistEx. pay keeps calls a second apart through lastPay, then polls until
 * the HTTP executor and the main looper stay quiet. openCashierPage and bridge drive
 * SandWebActivity's script interface directly. errorsReachTheCallback stops the gateway and
 * restarts it in a finally.
 */
package com.brivivan.qzf.paytypesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpExecutor;
import com.brivivan.qzf.paytypesdk.stubs.CashierGateway;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {
    /**
     * Base address of the stub gateway, from the paytypesdk.gateway system property. startGateway
     * fails if the property is absent.
     */
    private static final String GATEWAY = System.getProperty("paytypesdk.gateway");
    private static final String CASHIER = "https://cashier.example/pay/";
    private static CashierGateway gateway;
    private static long lastPay;
    private Activity activity;
    /**
     * The last Resp passed to the callback, reset to null by each pay. A null value afterwards
     * means no callback ran.
     */
    private Resp resp;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new CashierGateway(GATEWAY);
        gateway.putOrders(CashierGateway.class.getResourceAsStream("/orders.json"));
        gateway.putOrder("EMPTY", new JSONObject("{funcCodeList: []}"));
        // WXYUN offers one func code with prepay data, which the SDK answers with
        // ERR_FUNC_CODE_NOT_SUPPORT. NOURL offers one func code whose prepay data is empty.
        gateway.putOrder("WXYUN", new JSONObject("{funcCodeList: ['02010007'], prepayData: {'02010007': 'x'}}"));
        gateway.putOrder("NOURL", new JSONObject("{funcCodeList: ['05030001'], prepayData: {'05030001': ''}}"));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    /**
     * 像应用一样从界面发起收银台支付，等网络请求与主线程消息都处理完
     */
    private void pay(String tokenId) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resp = null;
        // cashierPay 忽略1秒内的重复调用
        Thread.sleep(Math.max(0, lastPay + 1000 - System.currentTimeMillis()));
        PayTypeSdk.getInstance().cashierPay(activity, CASHIER + tokenId, r -> resp = r);
        // Stamped right after the call. Example: a pay made at 5000 ms lets the next one start
        // only at 6000 ms, so a pay beginning at 5400 ms first sleeps 600 ms.
        lastPay = System.currentTimeMillis();
        // getActiveCount exists only on ThreadPoolExecutor, so this cast needs
        // HttpExecutor.executor to be one.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) HttpExecutor.executor;
        // The loop stops after 5 quiet polls in a row (about 50 ms) or 1000 polls (about 10 s). A
        // poll is quiet only when no HTTP task is running and the main looper is idle. Idling each
        // pass runs callbacks that worker threads posted to the main looper.
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            Thread.sleep(10);
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private SandWebActivity openCashierPage() throws Exception {
        pay("MULTI001");
        // Builds the page from the Intent the MULTI001 pay started.
        return Robolectric.buildActivity(SandWebActivity.class, started()).setup().get();
    }

    private static SandWebActivity.CashierBridge bridge(SandWebActivity page) {
        return (SandWebActivity.CashierBridge) shadowOf(page.webView).getJavascriptInterface("paytypesdk");
    }

    @Test
    public void severalFuncCodesAndKjczOpenTheCashierPage() throws Exception {
        for (String tokenId : new String[]{"MULTI001", "KJCZ001"}) {
            pay(tokenId);
            Intent intent = started();
            assertEquals(SandWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(CASHIER + tokenId, intent.getStringExtra("url"));
        }
    }

    @Test
    public void zfbStartsAlipayWithThePrepayData() throws Exception {
        pay("ZFB001");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("qr.alipay.example%2Fbax001"));
    }

    @Test
    public void h5kjShowsThePageAndItsBackKeyFinishes() throws Exception {
        pay("H5KJ001");
        H5KjWebActivity page = Robolectric.buildActivity(H5KjWebActivity.class, started()).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("cashier.example/h5kj"));
        page.onBackPressed();
        assertEquals(Resp.FINISH, resp.status);
        assertEquals(ProductCode.H5KJ, resp.funcCode);
    }

    @Test
    public void yjkjLoadsTheLinkAndFinishesOnTheResultScheme() throws Exception {
        pay("YJKJ001");
        UrlWebActivity page = Robolectric.buildActivity(UrlWebActivity.class, started()).setup().get();
        assertEquals("https://cashier.example/yjkj/YJKJ001", shadowOf(page.webView).getLastLoadedUrl());
        // true means the page consumed the sandh5payres URL, and the Resp checked next comes from
        // that.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "sandh5payres://result"));
        assertEquals(Resp.FINISH, resp.status);
        assertEquals(ProductCode.YJKJ, resp.funcCode);
    }

    @Test
    public void yjkjWithoutUrlFails() throws Exception {
        pay("NOURL");
        // setup alone yields the ERROR Resp, because the NOURL order's prepay data is empty.
        Robolectric.buildActivity(UrlWebActivity.class, started()).setup();
        assertEquals(Resp.ERROR, resp.status);
        assertEquals(ErrorEnum.ERR_FAIL.getCode(), resp.errCode);
    }

    @Test
    public void cashierPageStartsAlipayAndItsBackKeyReportsUserBack() throws Exception {
        SandWebActivity page = openCashierPage();
        assertEquals(CASHIER + "MULTI001", shadowOf(page.webView).getLastLoadedUrl());
        // This runs on the test's main thread, where runOnUiThread executes at once, so the
        // started Intent is already recorded. The back key then overwrites resp with
        // ERR_USER_BACK.
        bridge(page).dispatch(ProductCode.ZFB, "alipays://platformapi/startapp?saId=10000007");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        page.onBackPressed();
        assertEquals(ErrorEnum.ERR_USER_BACK.getCode(), resp.errCode);
    }

    @Test
    public void cashierPageSandBaoFinishesThePageAndAnswers() throws Exception {
        SandWebActivity page = openCashierPage();
        bridge(page).dispatch(ProductCode.SDB, "TN1");
        assertTrue(page.isFinishing());
        // Compared with the current SpsDock.resultCode rather than a fixed value, so the check
        // holds whatever that field contains.
        assertEquals(SpsDock.resultCode, resp.errCode);
    }

    @Test
    public void sandBaoHandsTheWalletItsTnAndReportsItsAnswer() throws Exception {
        pay("SDB001");
        assertEquals("TN20241201000001", SpsDock.lastData);
        assertEquals(Resp.ERROR, resp.status);
        assertEquals("0002", resp.errCode);
        // 0000 makes the second pay succeed. The finally restores 0002 even if pay throws, so
        // later tests do not inherit 0000.
        SpsDock.resultCode = "0000";
        try {
            pay("SDB001");
        } finally {
            SpsDock.resultCode = "0002";
        }
        assertEquals(Resp.SUCCESS, resp.status);
        assertEquals(ProductCode.SDB, resp.funcCode);
    }

    @Test
    public void unionPayGetsTheTn() throws Exception {
        pay("YL001");
        assertEquals("880011223344556677", UPPayAssistEx.lastTn);
    }

    @Test
    public void wxLaunchesWeChatWithoutError() throws Exception {
        pay("WX001");
        // A null resp means the pay reported neither an error nor any other result.
        assertNull(resp);
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        pay("NONE");
        // The gateway's P10001 code and its message reach the Resp unchanged.
        assertEquals("P10001", resp.errCode);
        assertEquals("订单不存在", resp.errMsg);
        pay("EMPTY");
        assertEquals(ErrorEnum.ERR_FUNC_CODE_EMPTY.getCode(), resp.errCode);
        pay("WXYUN");
        assertEquals(ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getCode(), resp.errCode);
        // With the server stopped, the request fails at the network level. The finally restarts it
        // with the orders reloaded, so later tests and stopGateway still find one.
        gateway.stop();
        try {
            pay("ZFB001");
            assertEquals(ErrorEnum.ERR_NET_REQUEST.getCode(), resp.errCode);
        } finally {
            startGateway();
        }
    }
}
