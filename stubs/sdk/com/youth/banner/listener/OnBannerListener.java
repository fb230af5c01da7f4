package com.youth.banner.listener;

/**
 * Stand-in for the banner library's click listener (no registry serves it), written from its
 * callers: it gets the tapped image's 1-based position.
 */
public interface OnBannerListener {

    void onBannerClick(int position);
}
