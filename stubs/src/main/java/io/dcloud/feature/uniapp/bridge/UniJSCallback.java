package io.dcloud.feature.uniapp.bridge;

/**
 * 替身：uni-app 宿主交给插件的页面回调（宿主提供，此处无法取得）。
 */
public interface UniJSCallback {
    void invoke(Object data);
}
