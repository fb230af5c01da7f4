package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the banner library's view (no registry serves it), written from its callers.
 * Holds one ImageView per image (child i shows image i, drawn by the given loader) and shows
 * them one after another, switching every few seconds. Tapping child i reports position i + 1
 * to the click listener.
 */
public class Banner extends FrameLayout {

    private static final long DELAY_MS = 3000;

    private ImageLoader imageLoader;
    private List<String> images = new ArrayList<String>();
    private OnBannerListener listener;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % getChildCount());
            postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /** Sets the image paths; start() shows them. */
    public void setImages(List<String> urls) {
        images = new ArrayList<String>(urls);
    }

    public void setOnBannerListener(OnBannerListener clickListener) {
        listener = clickListener;
    }

    /** Builds one ImageView per image and starts with the first. */
    public void start() {
        removeCallbacks(next);
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i + 1;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), images.get(i), view);
        }
        if (images.isEmpty()) {
            return;
        }
        show(0);
        if (images.size() > 1) {
            postDelayed(next, DELAY_MS);
        }
    }

    /**
     * Switching only shows one child and hides the others, with no swipe animation or page
     * indicator. The library's Banner instead pages its images in a ViewPager.
     */
    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
