/*
 * Hosts the four-tab home screen and checks for an app update at startup. onCreate stores the
 * screen size in the application object, builds the pager and nav bar in initViews, then requests
 * version info. A newer version code leads to a dialog, and the DialogActionListener action code
 * drives the next step: 1 checks the network and then downloads, 3 downloads over a non-Wi-Fi
 * connection, and 4 requests storage permission. A granted permission in
 * onRequestPermissionsResult resumes the network check. apkUrl carries the download address from
 * the update check to downloadApk.
 */
package com.zalroto;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalroto.base.BaseActivity;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.config.AppState;
import com.zalroto.download.ApkDownloader;
import com.zalroto.tools.DialogUtils;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.tools.UserUtils;
import com.zalroto.widget.NavBarRadioButton;
import com.zalroto.widget.NoSlideableViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener{

    private HomeViewPagerAdapter pagerAdapter;

    private NoSlideableViewPager viewPager;
    private RadioGroup navGroup;

    /**
     * Zero means there was no earlier back press; onBackPressed measures its two-second window
     * from this value.
     */
    private long lastBackPressTime = 0;

    /**
     * Both permissions are requested together under code 1001, and onRequestPermissionsResult
     * examines only the first entry.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String apkUrl;

    /**
     * Returns whether the storage permission is granted; when it is not and
     * {@code checkOnly} is false, requests it.
     */
    private boolean checkStoragePermission(Activity activity, boolean checkOnly){
        // Stays false if the check throws, so a failure counts as not granted.
        boolean granted = false;
        try{
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission != PackageManager.PERMISSION_GRANTED){
                if(!checkOnly){
                    // The user's answer arrives later in onRequestPermissionsResult; this call
                    // still returns false.
                    ActivityCompat.requestPermissions(activity, permissions, 1001);
                }
            }else{
                granted = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return granted;
    }

    private void initViews() {
        navGroup = findViewById(R.id.home_radioGroup);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measured with unspecified specs before layout. CrowdFundingFragment reads this height
        // from the application object and subtracts it when sizing its rows.
        navGroup.measure(widthSpec, heightSpec);
        int height = navGroup.getMeasuredHeight();

        ((LXApplication)getApplicationContext()).setNavBarHeight(height);

        findViewById(R.id.home_navbar_power).setOnClickListener(this);
        findViewById(R.id.home_navbar_news).setOnClickListener(this);
        findViewById(R.id.home_navbar_crowd_funding).setOnClickListener(this);
        findViewById(R.id.home_navbar_mine).setOnClickListener(this);

        // List order is page index: 0 power, 1 news, 2 funding, 3 mine. Both onClick and
        // onPageSelected depend on this mapping.
        List<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();

        PowerStationFragment powerFragment = PowerStationFragment.newInstance();
        NewsFragment newsFragment = NewsFragment.newInstance();
        CrowdFundingFragment crowdFundingFragment = CrowdFundingFragment.newInstance();
        MineFragment mineFragment = MineFragment.newInstance();

        fragments.add(powerFragment);
        fragments.add(newsFragment);
        fragments.add(crowdFundingFragment);
        fragments.add(mineFragment);

        pagerAdapter = new HomeViewPagerAdapter(fragments, getSupportFragmentManager());
        viewPager = findViewById(R.id.home_view_pager);
        viewPager.setAdapter(pagerAdapter);

        // Keeps the checked radio button in step with the page whenever the page changes,
        // including through setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position outside 0 to 3 leaves the checked button unchanged.
                switch (position){
                    case 0:
                        navGroup.check(R.id.home_navbar_power);
                        break;
                    case 1:
                        navGroup.check(R.id.home_navbar_news);
                        break;
                    case 2:
                        navGroup.check(R.id.home_navbar_crowd_funding);
                        break;
                    case 3:
                        navGroup.check(R.id.home_navbar_mine);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void checkUpdate(){

        String url = ApiUrls.versionUrl;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(url, new AjaxCallBack<String>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try{
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");

                    // Only the code "00000" counts as success. Any other code, or an exception
                    // caught below, means no dialog is shown.
                    if(code.equals("00000")){
                        JSONObject data =  object.getJSONObject("data");

                        // The server's version is compared as an integer with the installed
                        // versionCode. For example, 12 against 11 offers the update, while 11
                        // against 11 does not. A non-numeric version throws and ends the check.
                        int newVersion = Integer.parseInt(data.getString("version"));
                        PackageManager pm = getPackageManager();
                        PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                        int currentVersion = info.versionCode;

                        if(newVersion > currentVersion){
                            // Stored for downloadApk, which runs later from a dialog or permission
                            // callback.
                            apkUrl = data.getString("url");

                            // Above API 22 storage access is a runtime permission. It is checked
                            // here without prompting, and when it is missing the dialog's action 4
                            // requests it first.
                            if (Build.VERSION.SDK_INT > 22) {

                                if(checkStoragePermission(HomeActivity.this, true)){
                                    DialogUtils.showCommonDialog(HomeActivity.this,
                                            "检测到新版本，是否下载？", "确定",
                                            new DialogActionListener(1), "取消", null, "温馨提示");
                                }else{
                                    DialogUtils.showCommonDialog(HomeActivity.this,
                                            "检测到新版本，需要获取手机存储权限，否则无法更新！", "确定",
                                            new DialogActionListener(4), "取消", null, "提示");
                                }
                            }else{
                                DialogUtils.showCommonDialog(HomeActivity.this,
                                        "检测到新版本，是否下载", "确定",
                                        new DialogActionListener(1), "取消", null, "提示");
                            }
                        }
                    }
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * 检查网络环境并告知用户
     */
    private void checkNetworkAndDownload(){
        // With no network, a toast is shown. On Wi-Fi, the download starts at once. Any other
        // connection asks for confirmation through action 3, which downloads without checking the
        // network again.
        boolean isNetWorkEnable = UserUtils.isNetworkAvailable(this);
        if(isNetWorkEnable){
            boolean isWifi = UserUtils.isWifiConnected(this);
            if(isWifi){
                downloadApk();
            }else{
                DialogUtils.showCommonDialog(this, getString(R.string.not_wifi_toast),
                        "确定", new DialogActionListener(3), "取消", null, "提示");
            }
        }else{
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载APK
     */
    private void downloadApk(){
        // A null or empty URL means no update was recorded, so nothing happens.
        if(apkUrl != null && !apkUrl.equals("")){
            String format = "yyyyMMddHHmm";
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            Date current = new Date(System.currentTimeMillis());
            // The timestamp is precise to the minute, so names differ unless two downloads start
            // within the same minute.
            String fileName = "lvxin" + sdf.format(current) + ".apk";
            // The new instance is not stored anywhere in this class.
            new ApkDownloader(this, apkUrl, fileName);
        }
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // A second press within 2000 ms exits. Presses at t=5000 and t=6500 differ by 1500, so the
        // app quits. At t=7200 the gap is 2200, so a toast shows and the timer restarts.
        if (lastBackPressTime > 0 && nowTime - lastBackPressTime < 2 * 1000) {
            HomeActivity.this.finish();
            // Killing the process ends the whole app, not only this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Toast.makeText(HomeActivity.this, getString(R.string.text_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap checks its own button and selects the page with the same index as in the
        // fragment list.
        switch (v.getId()){
            case R.id.home_navbar_power:
                navGroup.check(v.getId());
                viewPager.setCurrentItem(0);
                break;
            case R.id.home_navbar_news:
                navGroup.check(v.getId());
                viewPager.setCurrentItem(1);
                break;
            case R.id.home_navbar_crowd_funding:
                navGroup.check(v.getId());
                viewPager.setCurrentItem(2);
                break;
            case R.id.home_navbar_mine:
                navGroup.check(v.getId());
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        AppState.setScreenWidth(screenWidth);

        ((LXApplication)getApplicationContext()).setWidth(screenWidth);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        ((LXApplication)getApplicationContext()).setHeight(screenHeight);

        initViews();
        checkUpdate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty arrays and is ignored.
        if(requestCode == 1001 && permissions.length > 0){
            // Rereads the live permission state for the first requested name instead of reading
            // grantResults.
            int permission = ContextCompat.checkSelfPermission(this, permissions[0]);

            if(permission != PackageManager.PERMISSION_GRANTED){

                Toast.makeText(this, "您已拒绝获取相关权限，无法更新版本！", Toast.LENGTH_SHORT).show();

            }else{

                // A granted permission resumes the update flow at the network check.
                checkNetworkAndDownload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resolving the string resources again on every resume picks up a locale change made while
        // this activity was in the background.
        NavBarRadioButton powerRadioButton = findViewById(R.id.home_navbar_power);
        NavBarRadioButton newsRadioButton = findViewById(R.id.home_navbar_news);
        NavBarRadioButton crowdFundingRadioButton = findViewById(R.id.home_navbar_crowd_funding);
        NavBarRadioButton mineRadioButton = findViewById(R.id.home_navbar_mine);

        powerRadioButton.setText(R.string.nav_power_station);
        newsRadioButton.setText(R.string.nav_news);
        crowdFundingRadioButton.setText(R.string.nav_crowd_funding);
        mineRadioButton.setText(R.string.nav_mine);

    }

    /**
     * Click handler for the dialog's confirm button, selected by an action code fixed at
     * construction. A code with no case below, including the default 0, does nothing.
     */
    private class DialogActionListener implements View.OnClickListener{

        private int action = 0;

        public DialogActionListener(int action){
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action){
                case 1:
                    checkNetworkAndDownload();
                    break;
                case 3:
                    downloadApk();
                    break;
                case 4:
                    checkStoragePermission(HomeActivity.this, false);
                    break;
            }
        }
    }
}
