package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * 替身：uni-app 宿主的页面实例（宿主提供，此处无法取得），只给出它所在的 Context。
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
