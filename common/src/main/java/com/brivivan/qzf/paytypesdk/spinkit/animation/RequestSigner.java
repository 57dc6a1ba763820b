/*
 * Builds a request body by hybrid encryption. generateKey makes a random 128-bit AES key,
 * encryptData seals the params as JSON under it with AES-GCM, and encryptKey seals the key's
 * Base64 text with the gateway's RSA public key. Each method returns null on any exception, so
 * callers must check for null.
 */
package com.brivivan.qzf.paytypesdk.spinkit.animation;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加密：参数用随机AES密钥加密，AES密钥用网关的RSA公钥加密。失败时返回null
 */
public class RequestSigner {
    // 网关RSA公钥（X.509，Base64）
    private static final String GATEWAY_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0y+XYrvE3o2ZCzpPHUWbXPsDCI20XF7/q1TXOLBjpRrs8X21vDlck9pcFNXIVuTSsVrVvv7rQkv1hGH9rjR46PC3GCXH/NZlxCgFjBEyyJOSj5/JevbCut8rwufbcpIQo6/E1xZdjHkTTdQOJcTKCoPR80vbN/y9C7iuRqOXktwIDAQAB";

    /**
     * 生成随机AES密钥（Base64）
     */
    public static String generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 128 bits is 16 bytes, which Base64 turns into 24 characters.
            generator.init(128);
            return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把参数转为JSON后用AES-GCM加密，随机12字节IV放在密文前（Base64）
     */
    public static String encryptData(String key, Map<String, ?> params) {
        try {
            byte[] iv = new byte[12];
            // A fresh random IV is needed on every call because GCM must not reuse an IV under one
            // key. This is also why the same params encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
            byte[] json = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
            // doFinal appends a 16-byte tag. For example, {"tokenId":"T1"} is 16 bytes, which
            // seals to 32; with the IV that makes 44 bytes, or 60 Base64 characters.
            byte[] sealed = cipher.doFinal(json);
            byte[] data = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(sealed, 0, data, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 用网关RSA公钥加密AES密钥（Base64）
     */
    public static String encryptKey(String key) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(GATEWAY_PUBLIC_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // This encrypts the 24 UTF-8 bytes of the Base64 key text, not the raw key, so the
            // receiver must Base64-decode what it decrypts. A null key throws and yields null.
            return Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
