/*
 * Shared cached thread pool for background work that creates threads on demand and reuses idle
 * ones.
 */
package com.brivivan.qzf.paytypesdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行网络请求的线程池
 */
public class HttpExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
