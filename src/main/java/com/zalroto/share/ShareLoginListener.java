/*
 * Answers ShareSDK platform callbacks by logging the action code; errors also print their stack
 * trace, and nothing else is done.
 */
package com.zalroto.share;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareLoginListener implements PlatformActionListener{
    @Override
    public void onCancel(Platform platform, int action) {
        Log.i("--->", "登录取消:"+action +":=8");
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        Log.i("--->", "错误:onError"+action  +":=8");
        error.printStackTrace();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Log.i("--->", "登录结果:"+action +":=8");
    }
}
