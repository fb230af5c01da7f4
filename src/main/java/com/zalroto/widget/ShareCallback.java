package com.zalroto.widget;

/**
 * Callbacks of RefreshListView; onBannerClick receives the 1-based position of a tapped banner.
 */
public interface ShareCallback {
    /**
     * A pull-down was released: refresh the list.
     */
    void onRefresh();

    /**
     * A banner image was tapped.
     *
     * @param position its 1-based position
     */
    void onBannerClick(int position);

    /**
     * The list reached its bottom: load the next page.
     */
    void onLoadMore();
}
