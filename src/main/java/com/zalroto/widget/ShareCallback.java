package com.zalroto.widget;

/**
 * Callbacks for one share attempt; onProgress receives a percentage.
 */
public interface ShareCallback {
    /**
     * 分享成功回调
     */
    void onComplete();

    /**
     * 显示分享进度
     *
     * @param percentage 百分比
     */
    void onProgress(int percentage);

    /**
     * 分享失败回调
     */
    void onError();
}
