/*
 * Serves the cashier gateway's record/info and pay endpoints on the local loopback address, at the
 * port and path of the given base URL. Each request body carries an RSA-wrapped AES key and
 * AES-GCM data. The decrypted params are answered from an in-memory order map keyed by tokenId,
 * filled through putOrder or putOrders. Every answer is sent with status 200: P00000 with data, or
 * P10001, P10002 or P10003 for an unknown order, a func code the order does not offer, or a body
 * that cannot be decrypted.
 */
package com.brivivan.qzf.paytypesdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替身：收银网关（真实网关在此无法取得）。在 127.0.0.1 上提供 <基础路径>/record/info 与 <基础路径>/pay：
 * 用私钥解开请求的 key，用它解开 data，按 tokenId 查调用方填入的订单表作答。
 * 订单：{"funcCodeList": [...], "payExtraList": [...], "prepayData": {功能码: 预下单数据}}
 */
public class CashierGateway {
    // 与 RequestSigner 中公钥成对的RSA私钥（PKCS#8，Base64）
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgVDHsCKMFXQ0tto3MwlJzSWx9vMNmu+lEPgrPuGk+cZPb0zEDmQfbamtM3AOzJ3ahX0lfP9CPjGcF+/htXP/WDBm1fGPyj7VhXFzf68sGBBYQGPYBBw9GQg0j32lO82oeK94bxgxSiu1WWXq9NoTCN3I1olGbRx7YnM4c2/F0WjS3Zf4uT0SsZUOIXLvWLRbZ63LuvBTOnDKtiQB/Gd0zddFGJcQyv4q9cU6R7clKG25fQQBXcxDme1rZCNBpxxpGwLujdA09+Md+9dJVMNVUnHT0a/C9cAjoaMYb6mnABm6pmoZIYwodx30qXDChP51PoNNYcbtf3hY3P5uYrDqD9Dsuwsn6bBoq9quvTVmBGGMZeojdIlY0x/WiZCn4m2FfKoife17txW8s7gZfHEJnIA6Uc+SdchCFw6VMWiBDlTCkqn4bBaobvHLPw1CXQKme2CVMC8OK/IPQJ5auQG937iQgQ5AePoUqGWA8ioY2t79vJ52aKHGeQVkcblwlWc9RBHMVatEiNZIvlkE8Xn0eS5cQvgGsEV/PpZ7pkKOWazcSxkOFp9HamgtKIiGvGRBXTu3q7nl/04Iub1VRcIJbS4wD9FVQZMRP0VxwY2kyHRihjZEenoJvTreV5dV+mGKKecGtGlVjWTvM0EmR0m08bsBnBP0T+igi/mcLfTCJrmdJPUsMcj4qbokghZmqbAOwPi8TbqnZYsHrUvfO+IceNS1/DfW6BhlVUzL4nz5UnauX4ba6Q909AhfL2vrKyJUrAwdY+6LbLSAGoqT5qNLhChBQxTCecAUt89";

    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * @param baseUrl 网关基础地址，如 http://127.0.0.1:18931/gateway/trade
     */
    public CashierGateway(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath() + "/record/info", exchange -> answer(exchange, false));
        server.createContext(uri.getPath() + "/pay", exchange -> answer(exchange, true));
        server.start();
    }

    public void putOrder(String tokenId, JSONObject order) {
        orders.put(tokenId, order);
    }

    /**
     * 读入订单文件：{tokenId: 订单, ...}
     */
    public void putOrders(InputStream in) throws Exception {
        JSONObject file = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        for (Iterator<String> it = file.keys(); it.hasNext(); ) {
            String tokenId = it.next();
            putOrder(tokenId, file.getJSONObject(tokenId));
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean pay) throws IOException {
        String reply;
        try {
            reply = reply(exchange.getRequestBody().readAllBytes(), pay).toString();
        } catch (Exception e) {
            reply = "{\"code\":\"P10003\",\"msg\":\"请求无法解密\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject reply(byte[] body, boolean pay) throws Exception {
        JSONObject params = decrypt(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        JSONObject order = orders.get(params.optString("tokenId"));
        String funcCode = params.optString("funcCode");
        if (order == null) {
            return new JSONObject().put("code", "P10001").put("msg", "订单不存在");
        }
        JSONObject data = new JSONObject();
        if (!pay) {
            data.put("funcCodeList", order.getJSONArray("funcCodeList"));
            data.put("payExtraList", order.optJSONArray("payExtraList"));
        } else if (offers(order.getJSONArray("funcCodeList"), funcCode)) {
            data.put("prepayData", order.getJSONObject("prepayData").getString(funcCode));
        } else {
            return new JSONObject().put("code", "P10002").put("msg", "订单不支持该功能编码");
        }
        return new JSONObject().put("code", "P00000").put("data", data);
    }

    private static boolean offers(JSONArray funcCodeList, String funcCode) {
        for (int i = 0; i < funcCodeList.length(); i++) {
            if (funcCode.equals(funcCodeList.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject decrypt(JSONObject body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        String key = new String(rsa.doFinal(Base64.getDecoder().decode(body.getString("key"))), StandardCharsets.UTF_8);
        byte[] data = Base64.getDecoder().decode(body.getString("data"));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, data, 0, 12));
        return new JSONObject(new String(aes.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
    }
}
