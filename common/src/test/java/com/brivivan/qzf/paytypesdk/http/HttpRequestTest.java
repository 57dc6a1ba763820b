/*
 * Robolectric tests for the request path. post encrypts a tokenId with RequestSigner, runs an
 * HttpRequest on HttpExecutor.executor against the CashierGateway stub, and waits until the
 * HttpCallback stores either a result or an error. Tests check the gateway's JSON reply and its
 * code field, or a non-null exception when the port is unreachable.
 */
package com.brivivan.qzf.paytypesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivivan.qzf.paytypesdk.spinkit.animation.RequestSigner;
import com.brivivan.qzf.paytypesdk.stubs.CashierGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final String GATEWAY = System.getProperty("paytypesdk.gateway");
    private static CashierGateway gateway;
    private String result;
    private Exception error;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new CashierGateway(GATEWAY);
        // T1 offers a single func code and no payExtraList.
        gateway.putOrder("T1", new JSONObject().put("funcCodeList", new JSONArray().put("02020004")));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    private void post(String url, String tokenId) throws Exception {
        String key = RequestSigner.generateKey();
        // data and key are the two fields the stub gateway decrypts: key recovers the AES key that
        // opens data.
        JSONObject body = new JSONObject()
                .put("data", RequestSigner.encryptData(key, Collections.singletonMap("tokenId", tokenId)))
                .put("key", RequestSigner.encryptKey(key));
        HttpExecutor.executor.execute(new HttpRequest(url, body.toString(), RuntimeEnvironment.getApplication(), new HttpCallback() {
            @Override
            public void onSuccess(String text) {
                result = text;
            }

            @Override
            public void onError(Exception e) {
                error = e;
            }
        }));
        // Up to 1000 passes of 10 ms (about 10 s), running main-looper messages so the callback
        // can store its value. The loop ends as soon as either field is set.
        for (int i = 0; i < 1000 && result == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void heldTokenAnswersItsFuncCodes() throws Exception {
        post(GATEWAY + "/record/info", "T1");
        JSONObject answer = new JSONObject(result);
        assertEquals("P00000", answer.getString("code"));
        assertEquals("02020004", answer.getJSONObject("data").getJSONArray("funcCodeList").getString(0));
    }

    @Test
    public void sameParamsEncryptDifferentlyEachTime() {
        String key = RequestSigner.generateKey();
        // Same key and params twice: only the random IV differs, so the two ciphertexts must
        // differ.
        assertNotEquals(RequestSigner.encryptData(key, Collections.singletonMap("tokenId", "T1")),
                RequestSigner.encryptData(key, Collections.singletonMap("tokenId", "T1")));
    }

    @Test
    public void unknownTokenAnswersGatewayError() throws Exception {
        post(GATEWAY + "/record/info", "NONE");
        assertEquals("P10001", new JSONObject(result).getString("code"));
    }

    @Test
    public void closedPortReachesOnError() throws Exception {
        // Port 1 on the local host normally has no listener, so the connection fails and onError
        // receives the exception.
        post("http://127.0.0.1:1/gateway/trade/record/info", "T1");
        assertNotNull(error);
    }
}
