/*
 * Drives the app's launch path under Robolectric against the shared test backend. The launcher
 * activity plays an intro clip and then an end clip before starting HomeActivity. Home's radio
 * tabs move the pager. Home's version request opens a chain of dialogs, a storage permission
 * request and a network check that ends in a package install intent. The WeChat entry activity
 * either reopens the app or toasts its extra info. The backend version decides whether home offers
 * an update, and restore resets it after every test. Clips are identified by the MediaPlayer data
 * source, read through the activity's mediaPlayer field.
 */
package com.zalroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ProgressDialog;
import com.zalroto.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Start, home tabs, app update, WeChat entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /**
     * Label the confirm helper requires on the alert's alert_negativebutton view; a different
     * label fails the test before anything is clicked.
     */
    private static final String OK = "确定";
    /**
     * Both storage permissions are passed together to grantPermissions and to
     * onRequestPermissionsResult, which takes one result per entry, so grant builds a two-element
     * result array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs after every test, so a raised backend version or a cached provider root cannot leak
     * into the next test.
     */
    @After
    public void restore() throws Exception {
        backend.setVersion(2); // backend-data.json's version
        // FileProvider keeps its roots in a static cache; the host's storage folder changes per test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // get(null) works because the field is static; getDeclaredField throws
        // NoSuchFieldException if the class has no field of that name.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- start ----

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // Resolves the launcher activity from the manifest rather than naming a class, so the test
        // follows whatever the launcher intent points at; the first test then asserts that it is
        // SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start and resume; the short idle lets work posted during them run
        // before callers inspect the screen.
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        idle(20);
        return splash;
    }

    /**
     * Reads the activity's mediaPlayer field and asks its shadow for the data source it was last
     * given; tests compare the result with raw() to tell which clip is loaded.
     */
    private DataSource clip(Activity splash) throws Exception {
        Field f = SplashActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(splash)).getDataSource();
    }

    private DataSource raw(int id) {
        return DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + id));
    }

    @Test
    public void startPlaysIntroThenEndClipThenOpensHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        DataSource intro = clip(splash);
        // The intro is picked from two clips, so either one is accepted.
        assertTrue(intro.equals(raw(R.raw.movie_random1)) || intro.equals(raw(R.raw.movie_random2)));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_skip_splash).getVisibility());

        // Timing: within 1500 ms the intro has given way to the end clip, and only after a further
        // 1000 ms is HomeActivity started and the splash finished, so home never opens before both
        // clips have played.
        idle(1500);
        assertEquals(raw(R.raw.movie_end), clip(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip_splash).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_img_layout).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The player as a device has it: reset drops the display that setDisplay gave it. */
    static class DevicePlayer extends MediaPlayer {
        /**
         * Holder from the latest setDisplay, cleared by reset; the skip test requires it to hold
         * the surface after the end clip is loaded, which only passes if the display is set again
         * after any reset.
         */
        SurfaceHolder display;

        @Override
        public void setDisplay(SurfaceHolder holder) {
            super.setDisplay(holder);
            display = holder;
        }

        @Override
        public void reset() {
            super.reset();
            display = null;
        }
    }

    @Test
    public void skipJumpsToEndClip() throws Exception {
        Activity splash = launch();
        DevicePlayer player = new DevicePlayer();
        Field f = SplashActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        // Swapped in before the surface callbacks fire, so whatever the activity does with the new
        // surface reaches this player.
        f.set(splash, player);
        SurfaceView surface = splash.findViewById(R.id.splash_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder); // the host's part: the surface comes up
        }
        // A skip must hide the button, load the end clip and leave the display attached; the wait
        // that follows is shorter than the normal 1500 plus 1000 ms path.
        splash.findViewById(R.id.btn_skip_splash).performClick();
        idle(20);
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip_splash).getVisibility());
        assertEquals(raw(R.raw.movie_end), clip(splash));
        assertEquals(holder, player.display); // the end clip is shown on the surface
        idle(1100); // the end clip alone, not intro + end
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- home tabs ----

    @Test
    public void homeTabsSwitchPagesAndBackTwiceExits() throws Exception {
        // Version 1 brings no update dialog (see sameVersionShowsNoDialog), so nothing covers the
        // tabs; English makes the labels compare against the en strings.
        backend.setVersion(1);
        LanguageUtils.setLanguage(app, "en");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        RadioGroup nav = home.findViewById(R.id.home_radioGroup);
        int[] buttons = {R.id.home_navbar_power, R.id.home_navbar_news,
                R.id.home_navbar_crowd_funding, R.id.home_navbar_mine};
        int[] labels = {R.string.nav_power_station, R.string.nav_news,
                R.string.nav_crowd_funding, R.string.nav_mine};
        Class<?>[] pages = {PowerStationFragment.class, NewsFragment.class,
                CrowdFundingFragment.class, MineFragment.class};
        // Walks from the last tab to the first, so every click moves the pager away from a
        // different page, ending on item 0.
        for (int i = buttons.length - 1; i >= 0; i--) {
            TextView button = home.findViewById(buttons[i]);
            assertEquals(app.getString(labels[i]), button.getText().toString());
            button.performClick();
            idle(20);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(buttons[i], nav.getCheckedRadioButtonId());
            // Compares the fragment class by identity, so a tab wired to the wrong fragment fails
            // even when the page index is right.
            assertTrue(((HomeViewPagerAdapter) pager.getAdapter()).getItem(i).getClass() == pages[i]);
        }

        // The first press only toasts and keeps the activity; after the sleep below the second
        // press toasts again, two toasts in all, instead of exiting.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Thread.sleep(2100); // too late (the app reads the wall clock): counts as a first press
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // The press right after the second toast falls within the exit window: the activity
        // finishes and the process is killed.
        idle(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- app update ----

    private HomeActivity homeWithUpdate(int version) throws Exception {
        // The version must be set before the activity is built so that its version request sees
        // it; the wait ends when the answer has opened a dialog, which only happens for versions
        // above the app's own.
        backend.setVersion(version);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return home;
    }

    /**
     * Reads alert_msg of the most recent dialog; with no dialog shown, getLatestDialog is null and
     * this throws NullPointerException.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString();
    }

    /**
     * Accepts through alert_negativebutton, which carries the confirm label in these alerts, then
     * idles so the next dialog or request gets posted.
     */
    private static void confirm() {
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.alert_negativebutton);
        assertEquals(OK, ok.getText().toString());
        ok.performClick();
        idle(20);
    }

    /**
     * A negative type removes the active network (null NetworkInfo); any other value installs a
     * connected network of that ConnectivityManager type, e.g. TYPE_WIFI or TYPE_MOBILE.
     */
    private void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Answers the storage request with code 1001, the code the update flow is seen requesting. A
     * grant is also recorded in the shadow application, so later permission checks agree with the
     * callback.
     */
    private void grant(HomeActivity home, int result) {
        shadowOf(home).clearNextStartedActivities(); // the system's permission screen
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        home.onRequestPermissionsResult(1001, STORAGE, new int[] {result, result});
        idle(20);
    }

    /** Waits for the downloaded package's install intent and checks it reads through the FileProvider. */
    private void assertInstalls(HomeActivity home) {
        // The progress dialog must already be the latest dialog, shown as the download starts and
        // titled with load_title.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(app.getString(R.string.load_title),
                ((TextView) progress.findViewById(R.id.progress_title)).getText().toString());
        // The install intent only appears once the download is complete, so this wait spans the
        // whole transfer.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The package is offered as a content URI under the app's provider authority with read
        // permission granted. Querying it through the resolver proves the provider resolves the
        // downloaded file and reports a .apk name and a non-zero size.
        assertEquals("content", uri.getScheme());
        assertEquals("com.zalroto.installProvider", uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".apk"));
            assertTrue(c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void newerVersionAsksPermissionThenDownloadsAndInstalls() throws Exception {
        // On WiFi there is no mobile-data prompt, so the only dialog before the download is the
        // permission request.
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = homeWithUpdate(3);
        // No permission is granted in this test, so the first dialog asks for storage access, and
        // confirming it must request code 1001 including WRITE_EXTERNAL_STORAGE.
        assertTrue(message().contains("存储权限"));
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The package answer waits until the test watches the dialog's size text.
        CountDownLatch held = new CountDownLatch(1);
        holding(".apk", held, () -> {
            grant(home, PackageManager.PERMISSION_GRANTED);
            Thread[] setBy = new Thread[1];
            TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.progress_size);
            size.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) { setBy[0] = Thread.currentThread(); }
            });
            // The held .apk answer is released only after the watcher is attached, so the watcher
            // sees every change to the size text and records the thread that made it.
            held.countDown();
            assertInstalls(home);
            assertEquals("0m", size.getText().toString());
            assertEquals(Looper.getMainLooper().getThread(), setBy[0]); // views are set on the main thread
        });
    }

    @Test
    public void withPermissionOffWifiAsksBeforeDownloading() throws Exception {
        // With the permission already granted, the first dialog is the plain new-version prompt.
        // Off WiFi, a second dialog with not_wifi_toast follows, and the download starts only
        // after both are confirmed.
        shadowOf(app).grantPermissions(STORAGE);
        network(ConnectivityManager.TYPE_MOBILE);
        HomeActivity home = homeWithUpdate(3);
        assertEquals("检测到新版本，是否下载？", message());
        confirm();
        assertEquals(app.getString(R.string.not_wifi_toast), message());
        confirm();
        assertInstalls(home);
    }

    @Test
    public void refusedPermissionOrNoNetworkStopsWithToast() throws Exception {
        // The same permission answer is replayed twice. A denial ends in the refusal toast. After
        // the network is removed, a grant ends in the network toast and never reaches a progress
        // dialog.
        HomeActivity home = homeWithUpdate(3);
        confirm();
        grant(home, PackageManager.PERMISSION_DENIED);
        assertEquals("您已拒绝获取相关权限，无法更新版本！", ShadowToast.getTextOfLatestToast());
        network(-1);
        grant(home, PackageManager.PERMISSION_GRANTED);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        backend.setVersion(1);
        // Counts version requests made so far, so the wait below is for this activity's own
        // request and not one from earlier in the run.
        int before = versionRequests();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> versionRequests() > before);
        for (int i = 0; i < 10; i++) { // the answer reaches the main looper shortly after
            Thread.sleep(50);
            idle(20);
        }
        // After about half a second of real time with the looper idled, still no dialog, so an
        // equal version is answered without any prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Counts recorded backend requests whose text contains version/getData.
     */
    private static int versionRequests() {
        return (int) backend.getRequests().stream().filter(r -> r.contains("version/getData")).count();
    }

    // ---- WeChat entry ----

    private WXEntryActivity wechat(String type, String extInfo) {
        // wx_ext_info is only added when given, so the null case tests a message with no extra
        // info. The activity must finish within one idle whatever it does.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtra("wx_type", type);
        if (extInfo != null) {
            intent.putExtra("wx_ext_info", extInfo);
        }
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        idle(20);
        assertTrue(entry.isFinishing());
        return entry;
    }

    @Test
    public void wechatRequestOpensAppAndMessageShowsExtInfo() {
        // A get request reopens the app through SplashActivity with the launcher category; a show
        // message toasts its extra info unchanged.
        Intent open = shadowOf(wechat("get", null)).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));

        wechat("show", "station=7");
        assertEquals("station=7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatMessageWithoutExtendObjectShowsNothing() {
        // A show message without wx_ext_info neither toasts nor starts anything, although the
        // activity still finishes.
        WXEntryActivity entry = wechat("show", null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

}
