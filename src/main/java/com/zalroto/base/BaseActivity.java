/*
 * Gives activities a shared loading area with a looping frame animation and a no-result view.
 * initLoadingViews must run after the layout is set and before any show or hide call, since those
 * calls use the views it looks up.
 */
package com.zalroto.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalroto.R;

public class BaseActivity extends FragmentActivity {

	private View noResultView;
	private View progressView;
	private View loadingLayout;

	public void initLoadingViews(){
		loadingLayout = findViewById(R.id.layout_loading);
		 noResultView = loadingLayout.findViewById(R.id.load_no_result);
		progressView = loadingLayout.findViewById(R.id.load_progress);
	}

	/**
	 * show loading
	 */
	public void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		ImageView loadImg = progressView
				.findViewById(R.id.loading_anim_img);

		AnimationDrawable anim = new AnimationDrawable();
		// Builds a ten-frame animation from the drawables runningman1 to runningman10 at 100 ms
		// each, so one cycle lasts a second. Every one of these names must exist as a drawable.
		for (int i = 1; i <= 10; i++) {

			int id = this.getResources().getIdentifier("runningman" + i,
					"drawable", this.getPackageName());
			anim.addFrame(this.getResources().getDrawable(id), 100);
		}
		anim.setOneShot(false);

		loadImg.setBackgroundDrawable(anim);
		anim.start();

		// Hides the no-result view so that only the progress view shows.
		noResultView.setVisibility(View.GONE);
	}

	public void showNoResult() {
		progressView.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progressView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
