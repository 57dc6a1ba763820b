/*
 * Robolectric tests that start a cashier pay, either through PayTypeSdk.cashierPay or through
 * SandPayTypeModule, against a shared CashierGateway stub loaded with orders. They check the
 * callback text, the Intent that was started, or a static field of SpsDock or UPPayAssistEx. pay
 * and moduleAnswer each build a fresh host Activity, call the SDK and then settle, which polls
 * until the HTTP executor and the main looper are quiet. waitGuard uses the shared lastPay stamp
 * to keep successive pays a second apart. errorsReachTheCallback stops the gateway and restarts it
 * through startGateway.
 */
package com.brivivan.qzf.paytypesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.MainActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpExecutor;
import com.brivivan.qzf.paytypesdk.stubs.CashierGateway;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {
    /**
     * Base address of the stub gateway, read from the paytypesdk.gateway system property.
     * CashierGateway binds to its port and path, so startGateway fails when the property is
     * absent.
     */
    private static final String GATEWAY = System.getProperty("paytypesdk.gateway");
    /**
     * Each pay appends a token id to this prefix, and each assertion depends on the gateway's
     * order for that id.
     */
    private static final String CASHIER = "https://cashier.example/pay/";
    private static CashierGateway gateway;
    /**
     * Stamped by settle and read by waitGuard. It is static because JUnit creates a new test
     * instance for each method.
     */
    private static long lastPay;
    private Activity activity;
    /**
     * Holds the last callback as "method funcCode info" or "onError code err". A null value means
     * no callback ran.
     */
    private String answer;

    /**
     * errorsReachTheCallback calls this again after a stop, which starts a new server on the same
     * port and reloads the orders. The inline orders use org.json's lenient syntax, with unquoted
     * keys and single quotes.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new CashierGateway(GATEWAY);
        gateway.putOrders(CashierGateway.class.getResourceAsStream("/orders.json"));
        // Fully qualified because this file's JSONObject import is fastjson, while putOrder takes
        // an org.json object. EMPTY lists no func codes, and NOURL offers one func code whose
        // prepay data is an empty string.
        gateway.putOrder("EMPTY", new org.json.JSONObject("{funcCodeList: []}"));
        gateway.putOrder("NOURL", new org.json.JSONObject("{funcCodeList: ['05030001'], prepayData: {'05030001': ''}}"));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    /**
     * cashierPay 忽略1秒内的重复调用
     */
    private static void waitGuard() throws InterruptedException {
        // Worked example: with lastPay at 10000 and the clock at 10300, this sleeps 700 ms. Once a
        // full second has passed, or before the first pay when lastPay is 0, max clamps the
        // negative value to no sleep.
        Thread.sleep(Math.max(0, lastPay + 1000 - System.currentTimeMillis()));
    }

    /**
     * 等网络请求与主线程消息都处理完
     */
    private static void settle() throws InterruptedException {
        // Stamped before the wait, so the next waitGuard counts from roughly the moment cashierPay
        // was called.
        lastPay = System.currentTimeMillis();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) HttpExecutor.executor;
        // The loop stops after 5 quiet polls in a row (about 50 ms) or after 1000 polls of 10 ms
        // (about 10 s). A poll is quiet only when no HTTP task is running and the main looper is
        // idle; any activity resets the count to 0.
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            Thread.sleep(10);
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            // Runs the messages due on the main looper each pass, so callbacks posted there by
            // worker threads execute before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * 像应用一样从界面发起收银台支付
     */
    private void pay(String tokenId) throws Exception {
        // A new Activity for each pay keeps started() from returning an Intent left over from an
        // earlier pay.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        answer = null;
        // This must come before cashierPay, because the previous settle stamped lastPay at that
        // earlier call.
        waitGuard();
        // Each callback method overwrites answer, so assertions see only the last one. A null
        // funcCode or info prints as "null".
        PayTypeSdk.getInstance().cashierPay(activity, CASHIER + tokenId, new CallBack() {
            @Override
            public void onSuccess(String funcCode) {
                answer = "onSuccess " + funcCode;
            }

            @Override
            public void onFinish(String funcCode, String info) {
                answer = "onFinish " + funcCode + " " + info;
            }

            @Override
            public void onError(String code, String err) {
                answer = "onError " + code + " " + err;
            }
        });
        settle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * 充当 uni-app 宿主：模块打开支付界面，把界面的结果交回模块
     */
    private Object moduleAnswer(String tokenId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SandPayTypeModule module = new SandPayTypeModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(host);
        final Object[] result = new Object[1];
        module.cashierPay(CASHIER + tokenId, data -> result[0] = data);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        waitGuard();
        ShadowActivity page = shadowOf(Robolectric.buildActivity(MainActivity.class, request.intent).setup().get());
        settle();
        module.onActivityResult(request.requestCode, page.getResultCode(), page.getResultIntent());
        return result[0];
    }

    @Test
    public void moduleReturnsTheWxTokenId() throws Exception {
        JSONObject result = (JSONObject) moduleAnswer("WX001");
        assertEquals(FuncCode.WX, result.getString("funcCode"));
        assertEquals("WX001", result.getString("tokenId"));
    }

    @Test
    public void moduleReturnsTheGatewayRefusal() throws Exception {
        JSONObject result = (JSONObject) moduleAnswer("NONE");
        assertEquals("0001", result.getString("resultCode"));
        assertEquals("订单不存在", result.getString("failReason"));
    }

    @Test
    public void moduleWithoutResultDataReturnsFailure() {
        SandPayTypeModule module = new SandPayTypeModule();
        final Object[] result = new Object[1];
        module.cashierPay(CASHIER + "WX001", data -> result[0] = data);
        module.onActivityResult(111, Activity.RESULT_CANCELED, null);
        JSONObject failure = (JSONObject) result[0];
        assertTrue(failure.containsKey("failReason"));
        assertNull(failure.getString("resultCode"));
    }

    @Test
    public void wxFinishesWithTheTokenId() throws Exception {
        pay("WX001");
        assertEquals("onFinish 02010005 WX001", answer);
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
    public void zfbStartsAlipayAndFinishes() throws Exception {
        pay("ZFB001");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // %2F is an encoded slash: the prepay link arrives URL-encoded inside the view Intent's
        // data.
        assertTrue(intent.getDataString().endsWith("qr.alipay.example%2Fbax001"));
        assertEquals("onFinish 02020004 aliPay", answer);
    }

    @Test
    public void unionPayGetsTheTn() throws Exception {
        pay("YL001");
        assertEquals("880011223344556677", UPPayAssistEx.lastTn);
    }

    @Test
    public void sandBaoHandsTheWalletItsTnAndReportsItsAnswer() throws Exception {
        pay("SDB001");
        assertEquals("TN20241201000001", SpsDock.lastData);
        assertEquals("onError 支付失败 ", answer);
        // The second pay runs with resultCode 0000 and ends in onSuccess. The finally restores
        // 0002 even if pay throws, so later tests do not inherit 0000.
        SpsDock.resultCode = "0000";
        try {
            pay("SDB001");
        } finally {
            SpsDock.resultCode = "0002";
        }
        assertEquals("onSuccess 02040001", answer);
    }

    @Test
    public void h5kjShowsThePageAndItsBackKeyFinishes() throws Exception {
        pay("H5KJ001");
        H5KjWebActivity page = Robolectric.buildActivity(H5KjWebActivity.class, started()).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("cashier.example/h5kj"));
        page.onBackPressed();
        assertEquals("onFinish 06030001 ", answer);
    }

    @Test
    public void yjkjLoadsTheLinkAndFinishesOnTheResultScheme() throws Exception {
        pay("YJKJ001");
        UrlWebActivity page = Robolectric.buildActivity(UrlWebActivity.class, started()).setup().get();
        assertEquals("https://cashier.example/yjkj/YJKJ001", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "sandh5payres://result"));
        assertEquals("onFinish 05030001 ", answer);
    }

    @Test
    public void yjkjWithoutUrlFails() throws Exception {
        pay("NOURL");
        Robolectric.buildActivity(UrlWebActivity.class, started()).setup();
        assertTrue(answer.startsWith("onError "));
    }

    @Test
    public void cashierPageStartsAlipay() throws Exception {
        pay("MULTI001");
        SandWebActivity page = Robolectric.buildActivity(SandWebActivity.class, started()).setup().get();
        // Fetches the object SandWebActivity registered under the name paytypesdk, so the test can
        // call it as the page's script would.
        SandWebActivity.CashierBridge bridge = (SandWebActivity.CashierBridge) shadowOf(page.webView).getJavascriptInterface("paytypesdk");
        // This runs on the test's main thread, where runOnUiThread executes the task at once, so
        // the next assertions already see its effects.
        bridge.dispatch(FuncCode.ZFB, "alipays://platformapi/startapp?saId=10000007");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals("onFinish 02020004 aliPay", answer);
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        pay("NONE");
        assertEquals("onError 订单不存在 ", answer);
        pay("EMPTY");
        assertEquals("onError " + ErrorEnum.ERR_FUNC_CODE_EMPTY.getMsg() + " ", answer);
        // With the server stopped, the next request fails at the network level. The finally
        // restarts the server with the orders reloaded, so later tests and stopGateway still find
        // one.
        gateway.stop();
        try {
            pay("ZFB001");
            assertTrue(answer.startsWith("onError " + ErrorEnum.ERR_NET_REQUEST.getMsg()));
        } finally {
            startGateway();
        }
    }
}
