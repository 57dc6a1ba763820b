/*
 * A Runnable meant for a background thread. It POSTs body as UTF-8 JSON to url, reads the whole
 * reply as UTF-8 text, and posts onSuccess with the text or onError with the exception to the main
 * looper of the given context. Callers therefore receive results on the UI thread without
 * switching threads themselves.
 */
package com.brivivan.qzf.paytypesdk.http;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POST提交JSON请求体，把应答文本或失败交给主线程的回调
 */
public class HttpRequest implements Runnable {
    private final String url;
    private final String body;
    private final Context context;
    private final HttpCallback callback;

    public HttpRequest(String url, String body, Context context, HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each time out after 15 seconds, and a timeout reaches onError as an
            // exception.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Try-with-resources closes the stream, so the body is fully written before the
            // response code is requested.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including another 2xx such as 201, becomes
            // IOException("HTTP 201") for onError, and the error body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
            }
            // Decoding waits until all bytes are collected, so a multi-byte character split across
            // two buffers is not corrupted.
            final String text = result.toString("UTF-8");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(text);
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        // The Handler is bound to the main looper, so callbacks run on the UI thread whichever
        // thread ran the request.
        new Handler(context.getMainLooper()).post(runnable);
    }
}
