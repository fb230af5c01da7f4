/*
 * Builds 1.5-second decelerating fade animations and chains them into an endless blink on a view.
 * startFadeLoop posts the first fade-out after a delay; each animation's end listener then starts
 * the other, so the view keeps fading out and in with no stop call in this class.
 */
package com.zalroto.tools;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * 淡入淡出动画工具
 */
public class FadeAnimations {
	
	/**
	 * 创建淡出动画（透明度 1 到 0）
	 * @return
	 */
	public static Animation createFadeOutAnimation(){
		Animation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);														
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());									
		fadeOutAnimation.setDuration(1500);	
		return fadeOutAnimation;
	}
	
	public static Animation createFadeInAnimation(){
		Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0f);																					
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());													
		fadeInAnimation.setDuration(1500);	
		return fadeInAnimation;
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
	 * thread such as the UI thread. Both listeners are attached before the posted fade-out can
	 * run, so even a zero delay starts a complete loop.
	 */
	public static void startFadeLoop(final View target,int delayMilis){
		
		final Animation fadeOutAnimation = createFadeOutAnimation();										
		final Animation fadeInAnimation = createFadeInAnimation();																					
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				target.startAnimation(fadeOutAnimation);
			}
		}, delayMilis);
		
		
		// Each end callback starts the other animation; these two listeners are what keep the loop
		// running.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.startAnimation(fadeInAnimation);
			}
		});
		
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.startAnimation(fadeOutAnimation);
			}
		});
		
	}
	
	
	

}
