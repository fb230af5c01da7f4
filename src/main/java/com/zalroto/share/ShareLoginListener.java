package com.zalroto.share;

import android.util.Log;

import cn.sharesdk.framework.c_2;
import cn.sharesdk.framework.d;

import java.util.HashMap;

public class ShareLoginListener implements d{
    @Override
    public void a(c_2 platform, int action) {
        Log.i("--->", "登录取消:"+action +":=8");
    }

    @Override
    public void a(c_2 platform, int action, Throwable error) {
        Log.i("--->", "错误:onError"+action  +":=8");
        error.printStackTrace();
    }

    @Override
    public void a(c_2 platform, int action, HashMap<String, Object> result) {
        Log.i("--->", "登录结果:"+action +":=8");
    }
}
