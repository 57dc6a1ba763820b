package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * 替身：uni-app 原生插件模块的基类（宿主提供，此处无法取得）。宿主填入页面实例，并转交界面的生命周期。
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
