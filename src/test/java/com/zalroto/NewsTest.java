/*
 * Exercises the news tab, the news detail page and its script bridge, sharing, the crowd-funding
 * tab, and the paging and refresh rules of RefreshListView against the backend. openNews builds
 * Home and stores it in the home field. title, openMenu and openItem read that field, so Home must
 * be built first in each test. Detail screens are built from the intent Home started for result,
 * and their result is handed back with receiveResult. Failing or malformed server answers come
 * from refusing and holding, or from a default ResponseCache that answers getNews requests itself.
 */
package com.zalroto;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.zalroto.crowdFunding.CrowdFoudingDetailActivity;
import com.zalroto.news.NewsDetailActivity;
import com.zalroto.news.NewsListAdapter;
import com.zalroto.widget.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** News list, news detail, share, crowd funding, and the rules they rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppTestBase {

    /**
     * Titles of the first page of category 0, in list order.
     */
    private static final List<String> PAGE1 = asList("光伏装机创新高", "组件价格下降", "储能需求上升");

    /**
     * Set by openNews or built directly in a test; it is read by the helpers below.
     */
    private HomeActivity home;

    // ---- news, share, crowd funding ----

    @Test
    public void newsTabShowsFirstPageBannerAndSwitchesCategory() {
        RefreshListView list = openNews();
        assertEquals(PAGE1, titles(list));
        assertEquals("全部", title());
        assertEquals(2, ((Banner) home.findViewById(R.id.frg_news_banner)).getChildCount());

        ListView menu = openMenu();
        // The menu adapter holds four categories.
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("公司新闻", text(menu.getAdapter().getView(2, null, menu), R.id.tv_news_name));
        // 2 is passed as both the position and the id of the clicked entry.
        menu.performItemClick(null, 2, 2);
        waitFor(() -> titles(list).equals(asList("新电站并网", "年度报告发布", "员工植树活动")));
        assertEquals("公司新闻", title());
        // Switching category starts again at page 1 of that category.
        assertTrue(last(newsRequests()).endsWith("categoryId=2&pageNum=1"));
    }

    @Test
    public void newsItemOpensPageInChosenSizeAndLikeCountGoesBackToList() throws Exception {
        // size_small turns into font-size:12px in the page HTML.
        app.getSharedPreferences("text_font_size", 0).edit().putString("text_size", "size_small").commit();
        RefreshListView list = openNews();
        Intent open = openItem(list, 1);
        NewsDetailActivity detail = detail(open);
        WebView web = detail.findViewById(R.id.news_detail_webview);
        // The page itself is a bundled asset; the title, time and content reach it through the
        // bridge.
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        NewsDetailActivity.NewsDetailJsBridge js = bridge(detail);
        assertEquals("光伏装机创新高", js.getTitle());
        assertEquals("2024-04-01", js.getTime());
        String html = js.getContentHtml();
        assertTrue(html, html.contains("font-size:12px;") && !html.contains("16px") && html.contains("img/news-1-a.png"));
        // every bridge call the page makes is a method the bridge offers to scripts
        String page = new String(app.getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8);
        // This matches each "javafct.name(" call in the asset page, javafct being the name the
        // bridge is registered under.
        Matcher calls = Pattern.compile("javafct\\.(\\w+)\\(").matcher(page);
        while (calls.find()) {
            String name = calls.group(1);
            // WebView only exposes bridge methods to scripts when they are public and carry
            // @JavascriptInterface, so both are required.
            assertTrue(name, Arrays.stream(js.getClass().getMethods())
                    .anyMatch(m -> m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)));
        }

        // Each like or unlike changes the backend count by one: +1 goes up and -1 returns it to
        // where it started.
        int before = backend.getPraise(1);
        int shown = js.getPraiseCount();
        like(js, 1, shown + 1);
        assertEquals(before + 1, backend.getPraise(1));
        // After a like, the page is told the new state through a javascript: URL.
        assertEquals("javascript:setPraiseNum('1')", shadowOf(web).getLastLoadedUrl());
        like(js, -1, shown);
        assertEquals(before, backend.getPraise(1));
        // Liking once more makes the count shown+1 when the screen is left, which the list must
        // then show.
        like(js, 1, shown + 1);
        detail.findViewById(R.id.btn_back_news).performClick();
        // 2017 is the result code a detail screen returns after the count changed.
        assertEquals(2017, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(open, 2017, shadowOf(detail).getResultIntent());
        // Position 1 in the list is adapter item 0, and its praise now holds the returned count.
        assertEquals(shown + 1, news(list).getItemAt(0).get("praise"));
    }

    @Test
    public void bannerTapOpensItsItemAndKeepsTheNewCount() {
        RefreshListView list = openNews();
        Banner banner = home.findViewById(R.id.frg_news_banner);
        banner.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // The banner's first child opens item "1" and marks the launch as coming from the banner.
        assertEquals("1", open.getStringExtra("id"));
        assertTrue(open.getBooleanExtra("fromBanner", false));
        // -1 is the default, so an absent praise extra fails the later comparison.
        int shown = open.getIntExtra("praise", -1);
        NewsDetailActivity detail = detail(open);
        like(bridge(detail), 1, shown + 1);
        detail.onBackPressed();
        shadowOf(home).receiveResult(open, 2017, shadowOf(detail).getResultIntent());
        banner.getChildAt(0).performClick();
        // The next banner tap carries the updated count, while the list's own entry keeps the old
        // one.
        assertEquals(shown + 1, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("praise", -1));
        assertEquals(shown, news(list).getItemAt(0).get("praise")); // the list's own entry is left alone
    }

    @Test
    public void shareTargetsGoThroughSdkOrToastWhenClientMissing() {
        NewsDetailActivity detail = detail(openItem(openNews(), 2));
        // The five share targets have indices 0 to 4. Indices 0 and 4 share one failure message,
        // and so do 1 and 3.
        int[] failures = {R.string.share_qq_failure, R.string.share_wx_failure, R.string.share_xl_failure,
                R.string.share_wx_failure, R.string.share_qq_failure};
        for (int i = 0; i < 5; i++) {
            share(detail, i);
            assertEquals(app.getString(failures[i]), ShadowToast.getTextOfLatestToast());
        }
        // Installing the three client packages makes every target go through its SDK instead of
        // toasting.
        for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The reset stops a toast left over from the first loop from being counted.
        ShadowToast.reset();
        for (int i = 0; i < 5; i++) {
            share(detail, i);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // Each of the five shares writes exactly one log line with this prefix under tag "--->".
        assertEquals(5, ShadowLog.getLogsForTag("--->").stream().filter(l -> l.msg.startsWith("登录结果:9")).count());
    }

    @Test
    public void fundingTabShowsProjectsAndOpensPageOnlyWhenLoggedIn() {
        // Home is built directly here because openNews would wait for the news tab.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_navbar_crowd_funding).performClick();
        idle(100);
        ListView list = home.findViewById(R.id.frg_cf_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        idle(100);
        View row = list.getChildAt(0);
        assertEquals("社区屋顶计划", text(row, R.id.item_cf_tv));
        ImageView img = row.findViewById(R.id.item_cf_img);
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 96); // served image, not placeholder

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The detail URL carries the project id and the current language.
        assertTrue(open.getStringExtra("url").endsWith("page/funding/1?lang=zh"));
        CrowdFoudingDetailActivity page = Robolectric.buildActivity(CrowdFoudingDetailActivity.class, open).setup().get();
        assertEquals("社区屋顶计划", text(page.getWindow().getDecorView(), R.id.cf_detail_title));
        // With no user stored, the page never loads its URL.
        assertNull(shadowOf((WebView) page.findViewById(R.id.cf_detail_webview)).getLastLoadedUrl());

        app.getSharedPreferences("user_infor", 0).edit().putInt("user_id", 1).putString("user_name", "alice")
                .putInt("vip", 1).commit();
        // A screen built after the user is stored loads exactly the URL from the intent.
        page = Robolectric.buildActivity(CrowdFoudingDetailActivity.class, open).setup().get();
        assertEquals(open.getStringExtra("url"),
                shadowOf((WebView) page.findViewById(R.id.cf_detail_webview)).getLastLoadedUrl());
    }

    // ---- rules ----

    /** count is the number of pages of the category (0 = all 8 items, 3 a page). */
    @Test
    public void loadMoreAppendsPagesUntilCountAndRefreshStartsOver() {
        // There are 8 items at 3 a page, so loading more gives 3, then 6, then 8, with the last
        // page only partly full.
        RefreshListView list = openNews();
        loadMore(list);
        waitFor(() -> news(list).getCount() == 6);
        loadMore(list);
        waitFor(() -> news(list).getCount() == 8);
        assertEquals("补贴政策调整", titles(list).get(7));
        int asked = newsRequests().size();
        // On the last page, loading more sends no request.
        loadMore(list);
        idle(100);
        assertEquals(asked, newsRequests().size());

        pull(list);
        // A pull sends one request and starts over, leaving just the 3 items of page 1.
        waitFor(() -> newsRequests().size() == asked + 1 && news(list).getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the header slides back
        assertEquals(PAGE1, titles(list));
        assertTrue(last(newsRequests()).endsWith("categoryId=0&pageNum=1"));
        loadMore(list);
        // After a refresh, paging starts again from page 2.
        waitFor(() -> news(list).getCount() == 6);
    }

    /** The drag scrolled the list, so its rest is reported after the pull, with the footer in view. */
    @Test
    public void pullWhoseDragScrolledTheListRefreshesOnceAndPullsAgain() {
        RefreshListView list = openNews();
        TextView state = list.findViewById(R.id.tv_listview_header_state);
        int asked = newsRequests().size();
        CountDownLatch held = new CountDownLatch(1);
        // The pull is made while the getNews answer is held back by the latch, so the list is
        // still refreshing when the scroll comes to rest.
        holding("getNews", held, () -> {
            pull(list);
            idle(100);
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // This releases the held answer. The header text must then return to pull_refresh.
            held.countDown();
            waitFor(() -> app.getString(R.string.pull_refresh).equals(state.getText().toString()));
        });
        idle(400);
        assertEquals(PAGE1, titles(list));
        // The pull sent exactly one request, even though the scroll rest was reported while that
        // request was in flight.
        assertEquals(asked + 1, newsRequests().size());
        pull(list);
        // A second pull sends a new request, which shows the refreshing state was cleared.
        waitFor(() -> newsRequests().size() == asked + 2);
        assertTrue(last(newsRequests()).endsWith("categoryId=0&pageNum=1"));
    }

    @Test
    public void failedOrMalformedPageKeepsListAndAsksSamePageAgain() throws Exception {
        refusing("getNews", () -> { // the header tapped while no category has come
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.home_navbar_news).performClick();
            idle(100);
            // With no categories received, the menu opens empty.
            assertEquals(0, openMenu().getAdapter().getCount());
        });
        RefreshListView list = openNews();
        // The footer is the last view of the wrapped adapter; its top padding goes below zero when
        // it is hidden.
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // The first answer is a 500 error. The second is a 200 whose body has a count but no
        // items, so it is malformed.
        for (String status : new String[] {"HTTP/1.1 500 Server Error", "HTTP/1.1 200 OK"}) {
            // HttpURLConnection consults the default ResponseCache before going to the network, so
            // these answers replace the backend's.
            ResponseCache.setDefault(answer(status, "{\"count\":3}", asked));
            try {
                loadMore(list);
                waitFor(() -> footer.getPaddingTop() < 0);
            } finally {
                // Resetting in finally lets later requests reach the backend again, even if the
                // wait fails.
                ResponseCache.setDefault(null);
            }
            assertEquals(PAGE1, titles(list));
        }
        assertEquals(2, asked.size());
        // Neither failure advanced the page: both attempts asked for page 2.
        assertTrue(asked.stream().allMatch(u -> u.endsWith("categoryId=0&pageNum=2")));
        loadMore(list);
        // The real page 2 is then appended normally.
        waitFor(() -> news(list).getCount() == 6);
        assertTrue(last(newsRequests()).endsWith("categoryId=0&pageNum=2"));
    }

    @Test
    public void praiseForUnknownItemToastsAndSendsNoResult() {
        // Replacing the id with "999" makes the backend reject the like.
        Intent open = openItem(openNews(), 1).putExtra("id", "999");
        NewsDetailActivity detail = detail(open);
        NewsDetailActivity.NewsDetailJsBridge js = bridge(detail);
        int shown = js.getPraiseCount();
        js.praise(1);
        waitFor(() -> app.getString(R.string.fail_to_praise).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, js.getPraiseCount());
        detail.onBackPressed();
        // With no count change, leaving the screen reports RESULT_CANCELED instead of 2017.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void englishPreferenceShowsEnglishNewsAndFunding() {
        app.getSharedPreferences("text_font_style", 0).edit().putString("app_language", "en").commit();
        RefreshListView list = openNews();
        assertEquals(asList("Solar installs hit a record", "Panel prices fall", "Storage demand rises"), titles(list));
        assertEquals("All", title());
        Intent open = openItem(list, 1);
        // The news link carries the chosen language.
        assertTrue(open.getStringExtra("href").endsWith("lang=en"));
        assertTrue(bridge(detail(open)).getContentHtml().contains("Installs grew."));

        home.findViewById(R.id.home_navbar_crowd_funding).performClick();
        idle(100);
        ListView funding = home.findViewById(R.id.frg_cf_list_view);
        waitFor(() -> funding.getAdapter().getCount() == 2);
        assertEquals("Solar for Schools", text(funding.getAdapter().getView(1, null, funding), R.id.item_cf_tv));
    }

    // ---- helpers ----

    private static NewsDetailActivity detail(Intent open) {
        return Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
    }

    private String title() {
        // The category title sits inside logout_title_layout on the news tab.
        return text(home.findViewById(R.id.logout_title_layout), R.id.frg_news_title);
    }

    private RefreshListView openNews() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_navbar_news).performClick();
        idle(100);
        RefreshListView list = home.findViewById(R.id.frg_news_refresh_list);
        // The wait ends when the first page's 3 items are in; the extra idle then lets the list
        // lay them out.
        waitFor(() -> news(list).getCount() == 3);
        idle(100);
        return list;
    }

    private ListView openMenu() {
        // Tapping the top bar opens the category popup.
        home.findViewById(R.id.frg_news_top_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.frg_news_menu_list);
    }

    private Intent openItem(RefreshListView list, int position) {
        // The position is passed as both position and id. Position 1 is the first news item, after
        // the header.
        list.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private void share(NewsDetailActivity detail, int target) {
        detail.findViewById(R.id.btn_news_share).performClick();
        GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_grid);
        // Every share popup offers exactly five targets.
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, target, target);
    }

    /** RefreshListView's load-more path: scrolled to the end, then the scroll comes to rest. */
    private static void loadMore(RefreshListView list) {
        // This selects the last row, footer included, then reports the scroll coming to rest.
        list.setSelection(list.getCount() - 1);
        idle(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A pull from the top past twice the header's height, let go. */
    private static void pull(RefreshListView list) {
        list.setSelection(0);
        idle(100);
        // The gesture goes down at y 0 and moves to 2h + 40 before being let go. For a header 60
        // pixels high that is 160.
        int h = list.getHeaderViewHeight();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2 * h + 40, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2 * h + 40, 0));
    }

    private static void like(NewsDetailActivity.NewsDetailJsBridge js, int addOrSub, int expected) {
        js.praise(addOrSub);
        // The new count comes back asynchronously, so the helper waits for it.
        waitFor(() -> js.getPraiseCount() == expected);
    }

    private static NewsDetailActivity.NewsDetailJsBridge bridge(NewsDetailActivity detail) {
        WebView web = detail.findViewById(R.id.news_detail_webview);
        return (NewsDetailActivity.NewsDetailJsBridge) shadowOf(web).getJavascriptInterface("javafct");
    }

    private static NewsListAdapter news(ListView list) {
        // The list wraps NewsListAdapter in a HeaderViewListAdapter because of its header and
        // footer.
        return (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < news(list).getCount(); i++) {
            // Each title is read from a freshly made row view, so scrolling does not matter.
            titles.add(text(news(list).getView(i, null, list), R.id.item_new_title));
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> newsRequests() {
        return backend.getRequests().stream().filter(r -> r.contains("appNews/getNews")).collect(Collectors.toList());
    }

    private static String last(List<String> list) {
        // On an empty list this throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** Answers news requests with the given status line and body instead of the backend. */
    private static ResponseCache answer(String status, String body, List<String> asked) {
        return new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // For any other URI it returns null, so the request goes to the network as usual.
                if (!uri.toString().contains("appNews/getNews")) {
                    return null;
                }
                asked.add(uri.toString());
                return new CacheResponse() {
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        // HttpURLConnection reads the status line from the header stored under the
                        // null key.
                        return Collections.singletonMap(null, asList(status));
                    }

                    @Override
                    public InputStream getBody() {
                        // getBytes uses the default charset, which is enough for an ASCII body.
                        return new ByteArrayInputStream(body.getBytes());
                    }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                // Returning null means nothing is ever stored in this cache.
                return null;
            }
        };
    }
}
