/*
 * Clears the shared ImageLoader's memory and disk caches, then moves a circular progress bar from
 * 0 to 100 percent and shows a done message. A tap on the bar or the clear button calls
 * startClearing, which posts clearTask on the main-thread handler after 500 ms. clearTask starts a
 * new thread running this activity's run method. run does the clearing off the main thread and
 * reports through handler messages: what 1 carries the current and total counts, and what 2 marks
 * the end and resets isClearing so a later tap can start again.
 */
package com.zalroto.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.tools.NumberUtils;
import com.zalroto.widget.CircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存页面
 */

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener,Runnable{
    private CircularProgressBar progressBar; //圆形进度条
    /**
     * Read and written only on the main thread, in onClick and the handler, so a tap while a run
     * is pending or in progress is ignored.
     */
    private boolean isClearing; //是否正在清除缓存
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                // arg1 is the step reached and arg2 the total; with total 100, step 37 puts the
                // bar at 37.
                case 1:
                    int cur = msg.arg1;
                    int total = msg.arg2;
                    //显示进度百分比
                    String percentStr = NumberUtils.formatPercent(cur, total) + "%";
                    progressBar.setProgressText(cur, percentStr);
                    break;
                case 2:
                    // Resetting the flag here rather than in run keeps it on the main thread.
                    isClearing = false;
                    String doneStr = getString(R.string.clear_done);
                    progressBar.setProgressText(100, doneStr);
                    // Drops any clearTask post still waiting in the queue.
                    handler.removeCallbacks(clearTask);
                    break;
            }
        }
    };
    private Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            new Thread(ClearCacheActivity.this).start();
        }
    };
    //清除缓存
    private void startClearing(){
        if (!isClearing) {
            isClearing = true;
            // Removing before posting leaves at most one pending clearTask.
            handler.removeCallbacks(clearTask);
            handler.postDelayed(clearTask, 500);
            // The maximum of 100 matches the total that run sends in its messages.
            progressBar.setMax(100);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.btn_back_clean:
                this.finish();
                break;
            //缓存
            case R.id.btn_clear_cache:
                startClearing();
                break;
            //缓存
            case R.id.clear_cache_progressbar:
                // The bar stops taking taps after the first one, while the clear button stays
                // active and is still gated by isClearing.
                view.setClickable(false);
                startClearing();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);

        // init the view
        progressBar = findViewById(R.id.clear_cache_progressbar);
        // 点击圆形进度条的动作
        progressBar.setOnClickListener(this);
        //点击圆形进度条之前的文本提示
        String clearCacheStr = getString(R.string.ready_clear_cache);
        progressBar.setProgressText(0, clearCacheStr);

        //返回
        findViewById(R.id.btn_back_clean).setOnClickListener(this);
        //清除缓存
        findViewById(R.id.btn_clear_cache).setOnClickListener(this);
    }
    @Override
    public void run() {
        try {
            final int total = 100;//设置进度条最大值为100
            int cur = 0;
            // The step-0 message goes out before the caches are cleared, so the bar resets while
            // the disk clearing runs.
            handler.obtainMessage(1, cur, total).sendToTarget();
            //清除缓存
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // The loop runs 100 times with a 10 ms sleep, so after the caches are gone the bar
            // climbs from 1 to 100 over roughly one second; the steps do not measure clearing
            // work.
            do {
                Thread.sleep(10);
                cur++;
                handler.obtainMessage(1, cur, total).sendToTarget();
            } while (cur < total);
            // ok
            handler.obtainMessage(2).sendToTarget();
        } catch (InterruptedException e) {
            // An interrupt still sends the done message, so isClearing is reset either way.
            e.printStackTrace();
            // break
            handler.obtainMessage(2).sendToTarget();
        }
    }
}
