/*
 * Plays a splash sequence of two clips on a SurfaceView: one of two intro clips chosen at random,
 * then a fixed ending clip, after which HomeActivity opens and this activity finishes. videoIndex
 * selects the clip that playRunnable loads. It moves from 0 to 1 either when the intro completes
 * or when the skip button is pressed. The surface callback and playRunnable both attach the
 * display, because the surface can appear before or after a clip is loaded.
 */
package com.zalroto;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalroto.base.BaseActivity;
import com.zalroto.tools.ScreenUtils;

/**
 * 启动界面 Activity
 */
public class SplashActivity extends BaseActivity{

	// 播放器
	private MediaPlayer mediaPlayer;
	// 当前播放的视频序号
	private int videoIndex;
	// 视频文件的路径表达列表
	private String[] videoUris;
	// 呈现视频画面的SurfaceView控件
	private SurfaceView videoView;
	private SurfaceHolder surfaceHolder;
	// 画面是否已可用
	private boolean surfaceReady;

	/**
	 * Created on the main thread in this activity. Message 1, sent when the intro completes, hides
	 * the skip button and the image overlay.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what==1){
				findViewById(R.id.btn_skip_splash).setVisibility(View.GONE);
				findViewById(R.id.splash_img_layout).setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		videoView = findViewById(R.id.splash_surfaceView);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(new SurfaceCallback());

		//初始化视频资源
		String endVideoUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.movie_end).toString();
		// 随机选择开始视频
		int index=(int) (Math.random()*2);
		String randomUri="";
		if(index==0){
			randomUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.movie_random1).toString();
		}else{
			randomUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.movie_random2).toString();
		}
		// Index 0 is the intro and index 1 the ending. Both paths that advance videoIndex do so
		// only from 0, so it never goes past 1.
		videoUris=new String[]{randomUri,endVideoUri};
		// 播放器初始化
		mediaPlayer = new MediaPlayer();
		// Posting lets onCreate finish first. The surface may not exist yet, which is why
		// playRunnable checks surfaceReady.
		handler.post(playRunnable);
		findViewById(R.id.btn_skip_splash).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					// Skipping during the intro jumps straight to the ending clip. During the
					// ending it only hides the overlay.
					if(videoIndex==0){
						videoIndex++;
						handler. post(playRunnable);
					}
					findViewById(R.id.splash_img_layout).setVisibility(View.GONE);
				};
			});
	}

		private class SurfaceCallback implements SurfaceHolder.Callback {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// This covers a surface that appears after playRunnable has already run.
				mediaPlayer.setDisplay(surfaceHolder);
				surfaceReady = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so that a later playRunnable run does not attach a destroyed surface.
				surfaceReady = false;
			}
		}

	/**
	 * 自适应视频画面大小
     */
	private void fitVideoToScreen(MediaPlayer mp) {
		int videoWidth=mp.getVideoWidth();
		int videoHeight=mp.getVideoHeight();
		float widthRatio=(float)videoWidth/ScreenUtils.getScreenWidth(SplashActivity.this);
		float heightRatio=(float)videoHeight/ScreenUtils.getScreenHeight(SplashActivity.this);
		// Example: a 1920x1080 clip on a 1080x1920 screen gives ratios 1.78 and 0.56. Dividing by
		// the larger gives 1080x608, which fits inside the screen and keeps the aspect ratio.
		float ratio=Math.max(widthRatio, heightRatio);
		int newWidth=(int) Math.ceil(videoWidth/ratio);
		int newHeight=(int) Math.ceil(videoHeight/ratio);
		ViewGroup.LayoutParams params=videoView.getLayoutParams();
		params.width=newWidth;
		params.height=newHeight;
		videoView.setLayoutParams(params);
	}


	/**
	 * 播放当前序号对应的视频
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			// Reset returns the player to idle so setDataSource can be called again for the next
			// clip. It also drops the display, so an existing surface is set again.
			mediaPlayer.reset();
			try {
				String uriPath = videoUris[videoIndex];
				mediaPlayer.setDataSource(SplashActivity.this,
						(Uri.parse(uriPath)));
				if (surfaceReady) {
					mediaPlayer.setDisplay(surfaceHolder);
				}
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						fitVideoToScreen(mp);
						mediaPlayer.start();
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The increment runs before the posted runnable, because both run on the
						// main looper and the post waits until this callback returns. The next run
						// therefore loads the ending clip.
						if (videoIndex == 0) {
							mediaPlayer.stop();
							// 开始播放最后的视频
							handler.post(playRunnable);
							handler.sendEmptyMessage(1);
							videoIndex++;
						} else {
							// 跳转到首页
							Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
				// Preparing asynchronously keeps the main thread free; onPrepared sizes the view
				// and then starts playback.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				// A clip that fails to load is only logged; nothing moves on to HomeActivity.
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released exactly once, and it is nulled so it is not released again.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
