/*
 * Drives the Mine tab of HomeActivity and every screen it opens, checking what each screen shows,
 * what it stores in shared preferences and what reaches the backend. Tests build screens with
 * home() and open(), click views, then wait before reading views. Screens that return a result are
 * traced as a full round trip. startedForResult clicks a row, captures the intent Home started and
 * pauses Home. The child screen is then built from that same intent, and returnTo feeds the
 * child's result back and resumes Home. Both helpers use homeCtl, so home() must run first in that
 * test.
 */
package com.zalroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalroto.mine.AboutActivity;
import com.zalroto.mine.ClearCacheActivity;
import com.zalroto.mine.CollectStationActivity;
import com.zalroto.mine.FontSizeActivity;
import com.zalroto.mine.LoginActivity;
import com.zalroto.mine.LogoutActivity;
import com.zalroto.mine.SelectLanguageActivity;
import com.zalroto.mine.SuggestActivity;
import com.zalroto.news.NewsDetailActivity;
import com.zalroto.widget.CircleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The Mine tab and the screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTestBase {

    /**
     * Controller of the Home built by the last home() call. startedForResult and returnTo pause
     * and resume this same instance. It stays null until home() runs.
     */
    private ActivityController<HomeActivity> homeCtl;

    private HomeActivity home() {
        // setup() takes the activity through create, start and resume. The short idle that follows
        // gives work posted during start-up a chance to run before any view is read.
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(100);
        return homeCtl.get();
    }

    /** Starts a screen from its intent (null: a plain one) and lets it lay out. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the screen. With a null intent the screen starts as
        // a plain launch, with no extras.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Switches Home to the Mine tab and returns the tab's view. */
    private static View mine(HomeActivity home) {
        // The tab is found by type among all of Home's support fragments rather than by id. If the
        // click added no MineFragment, the loop ends and the AssertionError fails the test with a
        // clear message.
        home.findViewById(R.id.home_navbar_mine).performClick();
        idle(100);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private static LoginActivity login(Intent intent, String user, String password) {
        // Pass the request intent when this screen stands in for one Home started for result; pass
        // null for a plain launch.
        LoginActivity login = open(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.et_account)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Nothing waits here. The outcome of a login arrives later, so callers wait on a toast or
        // on isFinishing.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Hands a finished screen's result back to Home and resumes it. */
    private void returnTo(HomeActivity home, Intent request, Activity done) {
        // The child must already have called finish; until then its result code and result intent
        // may still change.
        assertTrue(done.isFinishing());
        // receiveResult looks up the request code Home used for this intent and calls Home's
        // onActivityResult with the child's code and data.
        shadowOf(home).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // This undoes the pause made in startedForResult, the way the platform resumes Home when
        // the child closes.
        homeCtl.resume();
        idle(100);
    }

    /**
     * The returned intent does two jobs. It launches the child screen, and it is the key that
     * returnTo uses to deliver the result.
     */
    private Intent startedForResult(HomeActivity home, View mine, int row) {
        mine.findViewById(row).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Home is paused, as the platform would pause it while the child covers it.
        homeCtl.pause();
        return request;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences prefs(String name) { return app.getSharedPreferences(name, 0); }

    private static View root(Activity a) { return a.getWindow().getDecorView(); }

    private static int shown(View root, int id) { return root.findViewById(id).getVisibility(); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void mineTabShowsLoginPromptAndOpensEachEntry() {
        HomeActivity home = home();
        View mine = mine(home);
        // With no stored user, the login prompt is shown and the user block is hidden.
        assertEquals(View.VISIBLE, shown(mine, R.id.go_to_login));
        assertEquals(View.GONE, shown(mine, R.id.user_infor_layout));
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.go_to_login, R.id.frg_mine_btn_station, R.id.frg_mine_btn_suggest, R.id.frg_mine_btn_cache,
                R.id.frg_mine_btn_language, R.id.frg_mine_btn_font, R.id.frg_mine_btn_about};
        Class<?>[] screens = {LoginActivity.class, CollectStationActivity.class, SuggestActivity.class,
                ClearCacheActivity.class, SelectLanguageActivity.class, FontSizeActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // screen launched by this click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginChecksFieldsStoresUserAndMineShowsIt() {
        HomeActivity home = home();
        View mine = mine(home);
        Intent request = startedForResult(home, mine, R.id.go_to_login);
        // A password of only spaces is rejected on the device with the login_alter toast.
        LoginActivity login = login(request, "alice", "   ");
        assertEquals(app.getString(R.string.login_alter), ShadowToast.getTextOfLatestToast());
        // "&" must reach the server inside the password, not start another parameter.
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123&x=1");
        login.findViewById(R.id.btn_login).performClick();
        // The backend turns down "alice123&x=1", so the login_fail toast appears and the screen
        // stays open.
        waitFor(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // 1002 is the result code for a successful login.
        assertEquals(1002, shadowOf(login).getResultCode());
        assertTrue(backend.getRequests().stream().noneMatch(r -> r.contains("alice123"))); // not in a URL
        // The id, display name and vip flag are stored in user_infor. The getInt defaults of 0
        // make a missing key fail the check.
        SharedPreferences user = prefs("user_infor");
        assertEquals(1, user.getInt("user_id", 0));
        assertEquals("Alice", user.getString("user_name", ""));
        assertEquals(1, user.getInt("vip", 0));
        returnTo(home, request, login);
        // Once the result is back, the prompt is hidden and the level badge is shown, because
        // Alice's vip is 1.
        assertEquals(View.GONE, shown(mine, R.id.go_to_login));
        assertEquals("Alice", text(mine, R.id.frg_mine_user_name));
        assertEquals(View.VISIBLE, shown(mine, R.id.frg_mine_user_level));
    }

    @Test
    public void logoutShowsNonVipUserWithRoundIconAndClearsIt() {
        // Bob is stored by a stand-alone login screen before Home exists. The method reference
        // binds to that one login instance.
        waitFor(login(null, "bob", "bob123")::isFinishing);
        // A stored head picture (square) is loaded into the round icon.
        prefs("user_infor").edit().putString("head_url", backend.getBaseUrl() + "img/head.png").commit();
        HomeActivity home = home();
        View mine = mine(home);
        assertEquals("Bob", text(mine, R.id.frg_mine_user_name));
        // The level badge is hidden for Bob, whose vip flag differs from Alice's.
        assertEquals(View.GONE, shown(mine, R.id.frg_mine_user_level));
        Intent request = startedForResult(home, mine, R.id.user_infor_layout);
        LogoutActivity logout = open(LogoutActivity.class, request);
        assertEquals("Bob", text(root(logout), R.id.logout_nickName));
        CircleImageView icon = logout.findViewById(R.id.frg_mine_head_icon);
        // The wait ends only when the served picture, 64 pixels high, has replaced the
        // placeholder.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == 64);
        int w = icon.getWidth();
        int h = icon.getHeight();
        // The icon is drawn into an ARGB bitmap, and ">>> 24" takes each pixel's alpha. For a
        // 100x100 icon, the point (5, 20) lies about 54 pixels from the centre (50, 50). That is
        // outside a radius of 50, so its alpha must be 0, while the centre pixel must be painted.
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(w / 20, h / 5) >>> 24);
        assertTrue(drawn.getPixel(w / 2, h / 2) >>> 24 > 0);
        logout.findViewById(R.id.btn_logout).performClick();
        // Logging out removes every key from user_infor, not just the id.
        assertTrue(prefs("user_infor").getAll().isEmpty());
        returnTo(home, request, logout);
        // After returning, the Mine tab shows the login prompt again.
        assertEquals(View.VISIBLE, shown(mine, R.id.go_to_login));
        assertEquals(View.GONE, shown(mine, R.id.user_infor_layout));
    }

    @Test
    public void aboutShowsTextAndImageFromTheApi() throws Exception {
        AboutActivity about = open(AboutActivity.class, null);
        ImageView img = about.findViewById(R.id.about_top_img);
        // The text arrives after an asynchronous load, so the test waits until the title is
        // non-empty before comparing.
        waitFor(() -> text(root(about), R.id.about_title_tv).length() > 0);
        assertEquals("关于我们", text(root(about), R.id.about_title_tv));
        assertEquals("我们建设和运营光伏电站。", text(root(about), R.id.about_detail_infor));
        // The served image is 96x64; the bundled logo is square.
        waitFor(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight() == 64);

        // While getData is refused, the title is still filled in and the detail falls back to the
        // bundled about_text string.
        refusing("appAboutINex/getData", () -> {
            AboutActivity failed = open(AboutActivity.class, null);
            waitFor(() -> text(root(failed), R.id.about_title_tv).length() > 0);
            assertEquals(failed.getString(R.string.about_text), text(root(failed), R.id.about_detail_infor));
        });
    }

    @Test
    public void feedbackChecksTheTextAndIsStoredByTheServer() throws Exception {
        // Logging in as Alice (user id 1) makes the feedback carry userId "1".
        waitFor(login(null, "alice", "alice123")::isFinishing);
        SuggestActivity suggest = open(SuggestActivity.class, null);
        EditText message = suggest.findViewById(R.id.feedback_msg);
        // The backend may already hold entries from other tests, so the new entry is located by
        // this starting count.
        int before = backend.getFeedback().size();
        // Whitespace-only text is rejected with feedback_toast and no submission is made.
        message.setText("  ");
        suggest.findViewById(R.id.btn_commit_suggestion).performClick();
        assertEquals(app.getString(R.string.feedback_toast), ShadowToast.getTextOfLatestToast());
        message.setText("Offline");
        // While the save is refused, the fail toast is shown and the screen stays open for another
        // try.
        refusing("userFeedback/saveData", () -> {
            suggest.findViewById(R.id.btn_commit_suggestion).performClick();
            waitFor(() -> app.getString(R.string.feedback_toast_fail).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(suggest.isFinishing());
        // Surrounding spaces are trimmed before sending, so the stored description is "Clean the
        // panels".
        message.setText(" Clean the panels ");
        suggest.findViewById(R.id.btn_commit_suggestion).performClick();
        waitFor(suggest::isFinishing);
        assertEquals(app.getString(R.string.feedback_toast_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> feedback = backend.getFeedback();
        assertEquals(before + 1, feedback.size());
        // The new entry is appended at index before.
        assertEquals("Clean the panels", feedback.get(before).get("description"));
        assertEquals("1", feedback.get(before).get("userId"));
    }

    @Test
    public void clearCacheRunsTo100PercentAndEmptiesImageCaches() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        String uri = "http://cached/k";
        // One entry goes into the memory cache and one onto the disk cache; both must be gone when
        // clearing ends.
        loader.getMemoryCache().put(uri + "_2x2", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save(uri, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The file handle is kept so its deletion can be checked afterwards.
        File onDisk = loader.getDiskCache().get(uri);
        assertTrue(onDisk.exists());
        ClearCacheActivity clear = open(ClearCacheActivity.class, null);
        View bar = clear.findViewById(R.id.clear_cache_progressbar);
        List<Float> arcs = new ArrayList<>();
        // Before the tap, the bar draws only the ready_clear_cache text.
        assertEquals(app.getString(R.string.ready_clear_cache), drawnText(bar, arcs));
        bar.performClick();
        idle(100);
        String done = app.getString(R.string.clear_done);
        List<String> texts = new ArrayList<>();
        // One task at a time so every value shown is seen; the clock moves when a frame is due.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A real-time limit of ten seconds stops the loop if the clear never finishes; the asserts
        // below then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!texts.contains(done) && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                // With nothing queued, the clock moves one 16 ms frame, and a short real sleep
                // lets other threads make progress.
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                Thread.sleep(2);
            } else {
                main.runOneTask();
                // The bar's drawn text is recorded after every single task, so no intermediate
                // value is missed.
                texts.add(drawnText(bar, arcs));
            }
        }
        assertEquals(done, texts.get(texts.size() - 1));
        // The last progress arc must be a full circle, 360 degrees within half a degree.
        assertEquals(360f, arcs.get(arcs.size() - 1), 0.5f);
        assertTrue(texts.contains("100%"));
        for (String t : texts) {
            // Any percentage shown must stay within 100. For example, "100%" parses to 100 and
            // passes; texts without "%" are skipped.
            assertTrue(t, !t.endsWith("%") || Integer.parseInt(t.replace("%", "")) <= 100);
        }
        assertNull(loader.getMemoryCache().get(uri + "_2x2"));
        assertFalse(onDisk.exists());
    }

    /** The text the view draws; the sweeps of arcs drawn from twelve o'clock (the progress) go to arcs. */
    private static String drawnText(View view, List<Float> arcs) {
        StringBuilder text = new StringBuilder();
        // The Canvas subclass records calls instead of painting. The bitmap matches the view's
        // size, so the view must already be laid out, because createBitmap throws on a zero width
        // or height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                // Every drawText call appends in draw order, so several texts come back joined
                // together.
                text.append(t);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                // Only arcs that start at -90 degrees, which is twelve o'clock, are recorded. Arcs
                // starting anywhere else are ignored.
                if (start == -90) {
                    arcs.add(sweep);
                }
            }
        });
        return text.toString();
    }

    @Test
    public void languageChoiceIsStoredAndScreensFollowIt() {
        HomeActivity home = home();
        View mine = mine(home);
        Intent request = startedForResult(home, mine, R.id.frg_mine_btn_language);
        SelectLanguageActivity select = open(SelectLanguageActivity.class, request);
        // At first the Chinese row, language0, carries the mark.
        assertEquals(View.VISIBLE, shown(root(select), R.id.language0_img));
        select.findViewById(R.id.language1).performClick();
        // The choice is stored as soon as the row is clicked, before the screen is left.
        assertEquals("en", prefs("text_font_style").getString("app_language", ""));
        assertEquals(View.GONE, shown(root(select), R.id.language0_img));
        assertEquals(View.VISIBLE, shown(root(select), R.id.language1_img));
        select.findViewById(R.id.btn_back_language).performClick();
        returnTo(home, request, select);
        // After the return, Home's tab labels and the Mine tab texts are in English.
        assertEquals("Stations", text(root(home), R.id.home_navbar_power));
        assertEquals("Me", text(root(home), R.id.home_navbar_mine));
        assertEquals("About us", text(mine, R.id.frg_mine_about));
        mine.findViewById(R.id.frg_mine_btn_about).performClick();
        // About is built from the intent Home started, so it receives whatever Home puts into that
        // intent.
        AboutActivity about = open(AboutActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> text(root(about), R.id.about_title_tv).equals("About us"));
        assertEquals("We build and run solar power stations.", text(root(about), R.id.about_detail_infor));
        // A plain launch of the language screen is enough here. Choosing language0 stores "ch" and
        // sets this screen's locale to simplified Chinese.
        SelectLanguageActivity chinese = open(SelectLanguageActivity.class, null);
        chinese.findViewById(R.id.language0).performClick();
        assertEquals("ch", prefs("text_font_style").getString("app_language", ""));
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().locale);
    }

    @Test
    public void fontSizeIsStoredWithMarkAndUsedByTheNewsPage() {
        FontSizeActivity font = open(FontSizeActivity.class, null);
        // rows, marks and sizes are parallel arrays. font_size3 maps to size_small and font_size0
        // to size_biggest, so a lower row number means larger text.
        int[] rows = {R.id.font_size3, R.id.font_size2, R.id.font_size1, R.id.font_size0};
        int[] marks = {R.id.font_size3_img, R.id.font_size2_img, R.id.font_size1_img, R.id.font_size0_img};
        String[] sizes = {"size_small", "size_normal", "size_bigger", "size_biggest"};
        // font_size2, which is size_normal, is marked at first.
        assertEquals(View.VISIBLE, shown(root(font), R.id.font_size2_img));
        for (int i = 0; i < rows.length; i++) {
            font.findViewById(rows[i]).performClick();
            assertEquals(sizes[i], prefs("text_font_size").getString("text_size", ""));
            // After each click exactly one mark is visible, the clicked row's.
            for (int m : marks) {
                assertEquals(m == marks[i] ? View.VISIBLE : View.GONE, shown(root(font), m));
            }
        }
        // A fresh screen marks font_size0, because size_biggest was the last value stored.
        assertEquals(View.VISIBLE, shown(root(open(FontSizeActivity.class, null)), R.id.font_size0_img));

        HomeActivity home = home();
        ListView list = home.findViewById(R.id.frg_news_refresh_list);
        // The wait ends once the list holds at least one news item beyond its header and footer
        // views.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position 1 is the first news item, just after the header.
        list.performItemClick(null, 1, 0);
        NewsDetailActivity detail = open(NewsDetailActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        NewsDetailActivity.NewsDetailJsBridge page = (NewsDetailActivity.NewsDetailJsBridge)
                shadowOf((WebView) detail.findViewById(R.id.news_detail_webview)).getJavascriptInterface("javafct");
        // size_biggest turns into font-size:20px in the page HTML; NewsTest shows size_small
        // giving 12px.
        assertTrue(page.getContentHtml(), page.getContentHtml().contains("font-size:20px;"));
    }
}
