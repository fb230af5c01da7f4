/*
 * A ListView with a pull-to-refresh header and a load-more footer, both hidden at first by a
 * negative top padding equal to their measured height. onTouchEvent sets the header padding from
 * half the drag distance and moves state from idle to pulled; on release it moves to loading and
 * calls onRefresh. onScrollStateChanged shows the footer and calls onLoadMore when the list stops
 * at the last row. The owner ends these with finishRefresh and finishLoadMore, which hide the
 * views again and reset the flags. The header also holds an image banner whose clicks go to the
 * same callback.
 */
package com.zalroto.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.config.AppState;
import com.zalroto.tools.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private Animation flipUpAnimation;
	private Animation flipDownAnimation;

	/**
	 * statePulled (1) also serves as the handler message code that finishRefresh sends with
	 * sendEmptyMessageDelayed(statePulled, ...).
	 */
	private final int stateIdle = 0;
	private final int statePulled = 1;
	private final int stateLoading = 2;

	/**
	 * stateIdle: header hidden or partly pulled; statePulled: header dragged past fully open;
	 * stateLoading: header held open until finishRefresh.
	 */
	private int state = stateIdle;

	/**
	 * These measured heights are used as negative top paddings to hide the header and the footer.
	 */
	private int headerHeight;
	private int footerHeight;

	private View headerView;
	private View footerView;
	// images of header view
	private ImageView sunImage;
	private ImageView manImage;
	// text of header view
	private TextView stateText;
	private TextView footerText;
	// banner view
	private Banner bannerView;
	// callback interface
	private ShareCallback refreshListener;
	/**
	 * Collapses the header when the delayed statePulled message from finishRefresh arrives, 300 ms
	 * later, after the slide-up animation has played.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case statePulled:
					headerView.setPadding(0, -headerHeight, 0, 0);
					break;
			}
		}
	};

	// flag for loading more data
	private boolean atBottom;
	private boolean loadingMore = false;
	// position of down
	private int downY;
	/**
	 * Set by onScroll; 0 means the header row is the first visible row.
	 */
	private int firstVisibleItem;

	/**
	 * The header and footer are added in the constructor, before any adapter can be set, which
	 * ListView on older platform versions requires for addHeaderView.
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
		initFooter();
		setOnScrollListener(this);
	}

    private void initFooter() {
        footerView = View.inflate(getContext(), R.layout.list_more_foot, null);
        // Measuring with unspecified specs (0) gives the footer's natural height before any layout
        // pass.
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        footerText = footerView.findViewById(R.id.fresh_list_footer_tv);
        String pullToLoadMore = getResources().getString(R.string.pull_to_load_more);
        footerText.setText(pullToLoadMore);
        addFooterView(footerView);
    }

    private void initHeader() {
        headerView = View.inflate(getContext(),
                R.layout.list_refresh_head, null);
        sunImage = headerView.findViewById(R.id.fresh_header_sun);
        manImage = headerView.findViewById(R.id.fresh_header_man);

        stateText = headerView
                .findViewById(R.id.tv_listview_header_state);

        bannerView = headerView.findViewById(R.id.frg_news_banner);
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void onBannerClick(int position) {
                if (refreshListener != null) {
                    refreshListener.onBannerClick(position);
                }
            }
        });
        // The banner is 40% of AppState.getScreenWidth(). For example, 1920 gives 768.
        int bannerViewHeight = (int) (AppState.getScreenWidth() * 0.4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerViewHeight);
        bannerView.setLayoutParams(params);
        LinearLayout headerLayout = headerView
                .findViewById(R.id.fresh_header_layout);

        // headerHeight is taken from the inner layout, measured after the banner height is set,
        // and is the amount the header is hidden by.
        headerLayout.measure(0, 0);
        headerHeight = headerLayout.getMeasuredHeight();

        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView);

        // animation for header view
        initAnimations();
    }

	private void initAnimations() {
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setDuration(500);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, -360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setDuration(500);
		flipDownAnimation.setFillAfter(true);
	}

	/**
	 * Restarts the frame animations on every state change, then shows the text for the new state.
	 */
	private void updateHeaderText() {
		startFrameAnimations();
		String pullToReload, runLoading, pullToRefresh;
		switch (state) {
		case stateIdle:
			pullToRefresh = getResources().getString(R.string.pull_refresh);
			stateText.setText(pullToRefresh);
			break;
		case statePulled:
			pullToReload = getResources().getString(
					R.string.pull_refresh_to_load);
			stateText.setText(pullToReload);
			break;
		case stateLoading:
			runLoading = getResources().getString(R.string.run_loading1);
			stateText.setText(runLoading);
			break;
		}
	}

	/**
	 * Builds both frame animations again on each call from drawables named with an index, each
	 * frame shown for 100 ms in a loop: ten frames for the man and fifteen for the sun (i from 1
	 * to 15). A name with no matching drawable resolves to id 0.
	 */
	private void startFrameAnimations() {
		// man animation
		AnimationDrawable manAnimation = new AnimationDrawable();
		for (int i = 1; i <= 10; ++i) {
			int id = getResources().getIdentifier("runningman" + i, "drawable",getContext().getPackageName());
			manAnimation.addFrame(getResources().getDrawable(id), 100);
		}
		manAnimation.setOneShot(false);
		manImage.setBackgroundDrawable(manAnimation);
		manAnimation.start();
		// sun animation
		AnimationDrawable sunAnimation = new AnimationDrawable();
		for (int i = 1; i < 16; ++i) {
			int id = getResources().getIdentifier("run_ty" + i, "drawable",getContext().getPackageName());
			sunAnimation.addFrame(getResources().getDrawable(id), 100);
		}
		sunAnimation.setOneShot(false);
		sunImage.setBackgroundDrawable(sunAnimation);
		sunAnimation.start();
	}

	/**
	 * Slides the header up by headerHeight over 300 ms, and the handler sets the padding to hidden
	 * when that time is up. State becomes idle at once, so a new pull can start.
	 */
	public void finishRefresh() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -headerHeight);
		ta.setDuration(300);
		headerView.setAnimation(ta);
		handler.sendEmptyMessageDelayed(statePulled, 300);
		String pullRefresh = getResources().getString(R.string.pull_refresh);
		stateText.setText(pullRefresh);
		state = stateIdle;
	}

	/**
	 * Clearing loadingMore lets onScrollStateChanged request more data again.
	 */
	public void finishLoadMore() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		loadingMore = false;
	}

	public int getHeaderViewHeight() {
		return headerHeight;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// the bottom
		if (getLastVisiblePosition() == totalItemCount - 1) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More items are requested when scrolling stops or flings at the bottom. loadingMore
		// blocks repeat requests until finishLoadMore runs, and a running refresh until
		// finishRefresh.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			if (atBottom && !loadingMore && state != stateLoading) {
				loadingMore = true;
				String pull = getResources().getString(
						R.string.pull_to_load_more);
				footerText.setText(pull);
				footerView.setPadding(0, 0, 0, 0);
				// Scrolls to the end so the footer, now given zero padding, comes into view.
				setSelection(getCount());
				if (refreshListener != null) {
					refreshListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int curY;
		int initPadding = -headerHeight;
		switch (action) {
        case MotionEvent.ACTION_DOWN:
            downY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            curY = (int) event.getY();
            int diffY = curY - downY;
            // Half the finger travel is applied. With headerHeight 200, a 300 px drag gives -200 +
            // 150 = -50, still partly hidden; a 500 px drag gives 50, past fully open, so state
            // becomes pulled.
            int topPadding = (diffY / 2) + initPadding;
            // This applies only when the list is at its top and the drag is downward. Returning
            // true keeps the list itself from scrolling.
            // While a refresh is loading the header stays open and the list scrolls as usual.
            if (firstVisibleItem == 0 && topPadding >= initPadding && state != stateLoading) {
                if (topPadding > 0 && state == stateIdle) {
                    state = statePulled;
                    updateHeaderText();
                } else if (topPadding < 0 && state == statePulled) {
                    state = stateIdle;
                    updateHeaderText();
                }
                headerView.setPadding(0, topPadding, 0, 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Releasing while pulled opens the header fully and enters loading.
            if (state == statePulled) {
                headerView.setPadding(0, 0, 0, 0);
                state = stateLoading;
                updateHeaderText();
                if (refreshListener != null) {
                    // The listener's onRefresh() is the call that requests a refresh. The header
                    // stays open until finishRefresh.
                    refreshListener.onRefresh();
                }
            } else if (state == stateIdle) {
                // Releasing while idle hides the header again.
                headerView.setPadding(0, -headerHeight, 0, 0);
            }
            // A running refresh keeps its loading state until finishRefresh.
            if (state != stateLoading) {
                state = stateIdle;
            }
		}
		// Every event also goes to ListView unless a pull move returned above, so clicks and
		// normal scrolling keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * set callback interface for refreshing
	 *
	 * @param refListener
	 *            callback interface
	 */
	public void setOnRefreshListener(ShareCallback refListener) {
		refreshListener = refListener;
	}

	/**
	 * initialize banner view
	 *
	 * @param urls
	 */
	public void setBannerImg(List<String> urls) {
		// Each call sets a new loader and image list and restarts the banner.
		bannerView.setImageLoader(new GlideImageLoader());
		bannerView.setImages(urls);
		bannerView.start();
	}

}
