/*
 * Exercises the station screens against the test backend. A station is reached from the province
 * list, and its detail screen shows backend values, a week chart, an intro toggle and a swipe
 * panel. Its collect button writes to DatabaseHelper, which the collected-stations list reads
 * back. Every test starts from a freshly built HomeActivity after the DatabaseHelper singleton is
 * reset. The helpers build intents the way the app's own screens do and wait for the detail screen
 * to finish loading before any assertion.
 */
package com.zalroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.zalroto.mine.CollectStationActivity;
import com.zalroto.power.PowerStationDetailActivity;
import com.zalroto.power.ProvinceActivity;
import com.zalroto.power.StationPanoramaActivity;
import com.zalroto.power.bean.StationBean;
import com.zalroto.tools.DatabaseHelper;
import com.zalroto.widget.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** Station detail, collected stations, panorama, and the rules they rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationTest extends AppTestBase {

    /**
     * Kept for the collect test, which goes from its mine tab to the collected list.
     */
    private HomeActivity home;

    @Before
    public void startHome() throws Exception {
        // The database helper is a process singleton; each test runs in a fresh application.
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void detailShowsStation() {
        // Beijing's first station cell is station 101, which the ID, database and panorama checks
        // rely on.
        PowerStationDetailActivity d = detail(fromProvince(1, "map_china_beijing", 0));
        idle(2000);
        assertEquals("北京屋顶电站", text(d, R.id.detail_power_station_title));
        assertEquals("北京屋顶电站", text(d, R.id.station_detail_name));
        assertEquals("晴", text(d, R.id.station_detail_weather));
        assertEquals("21℃", text(d, R.id.station_detail_tmp));
        assertEquals("101", text(d, R.id.station_detail_id));
        // Numbers are shown with a grouping separator and one decimal, e.g. 3520.5 becomes 3,520.5
        // and 655 becomes 655.0.
        assertEquals("3,520.5", text(d, R.id.station_detail_power_num));
        assertEquals("120.5", text(d, R.id.station_detail_co2_num));
        assertEquals("655.0", text(d, R.id.station_detail_add_trees_num));
        assertEquals(2, ((Banner) d.findViewById(R.id.station_detail_banner)).getChildCount());
        List<PointValue> week = ((LineChartView) d.findViewById(R.id.station_detail_chart))
                .getLineChartData().getLines().get(0).getValues();
        assertEquals(7, week.size());
        assertEquals(3520f, week.get(6).getY(), 0f);
        assertTrue(visible(d, R.id.station_detail_line_chart));
        int axisText = ((LineChartView) d.findViewById(R.id.station_detail_chart)).getLineChartData().getAxisYLeft().getTextColor();
        int chartBack = ((ColorDrawable) d.findViewById(R.id.station_detail_line_chart).getBackground()).getColor();
        // 4.5 is the WCAG minimum contrast ratio for normal text; the axis colour is measured
        // against the solid colour of the chart container.
        assertTrue("axis values unreadable", ColorUtils.calculateContrast(axisText, chartBack) >= 4.5);

        // The show and hide buttons swap with the intro, so exactly one of them is visible in each
        // state.
        View intro = d.findViewById(R.id.station_detail_intro);
        d.findViewById(R.id.show_detail_infor).performClick();
        assertTrue(intro.getVisibility() == View.VISIBLE && visible(d, R.id.hide_detail_infor));
        d.findViewById(R.id.hide_detail_infor).performClick();
        assertTrue(intro.getVisibility() == View.GONE && visible(d, R.id.show_detail_infor));

        View panel = d.findViewById(R.id.station_detail_scroll);
        // Dragging the first layout up from y 800 to 400 opens the panel, and dragging its child
        // down by 100 closes it; each swipe also starts the fade that endAlpha samples.
        drag(d.findViewById(R.id.station_detail_layout1), 800, 400);
        assertTrue(panel.getVisibility() == View.VISIBLE);
        assertEquals(1f, endAlpha(panel), 0f); // swipe_up fades the panel in
        drag(d.findViewById(R.id.station_detail_scroll_child), 0, 100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0f, endAlpha(panel), 0f); // swipe_down fades it out
    }

    @Test
    public void collectAndListDropsUncollected() {
        // Three taps follow: collect, uncollect, collect. The collected list then shows the
        // station once. Uncollecting from the reopened detail screen must drop it once the result
        // returns.
        Intent in = fromProvince(1, "map_china_beijing", 0);
        PowerStationDetailActivity d = detail(in);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        ImageView icon = d.findViewById(R.id.collect_station_img);
        d.findViewById(R.id.btn_collect_station).performClick();
        assertTrue(db.hasStation(101) && shows(icon, R.mipmap.icon_success_collect));
        assertEquals(app.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_collect_station).performClick();
        assertFalse(db.hasStation(101));
        assertTrue(shows(icon, R.mipmap.icon_cancel_collect));
        assertEquals(app.getString(R.string.collect_cancel), ShadowToast.getTextOfLatestToast());
        // The third tap collects again, so the list below has exactly one row.
        d.findViewById(R.id.btn_collect_station).performClick();

        home.findViewById(R.id.home_navbar_mine).performClick();
        idle(100);
        home.findViewById(R.id.frg_mine_btn_station).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The started intent is only recorded, so the list activity is built from it by hand.
        CollectStationActivity list = Robolectric.buildActivity(CollectStationActivity.class, next).setup().get();
        ListView lv = list.findViewById(R.id.collect_station_list);
        idle(100);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("北京屋顶电站", ((TextView) lv.getChildAt(0).findViewById(R.id.item_collect_station_tv)).getText().toString());

        // Opened for result, so the list can react when the detail screen returns.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        PowerStationDetailActivity again = detail(open);
        assertTrue(shows((ImageView) again.findViewById(R.id.collect_station_img), R.mipmap.icon_success_collect));
        again.findViewById(R.id.btn_collect_station).performClick();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Delivers the detail screen's result code and intent to the list, as the system would
        // after finish; the row and the database entry are then expected to be gone.
        shadowOf(list).receiveResult(open, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(db.getAllStations().isEmpty());
    }

    @Test
    public void panoramaLoadsStationPageAndBackCloses() {
        // Station 101 has a panorama, so its button shows and opens StationPanoramaActivity, which
        // loads page/panorama/101 from the backend base URL.
        PowerStationDetailActivity d = detail(fromProvince(1, "map_china_beijing", 0));
        assertTrue(visible(d, R.id.station_detail_btn1));
        d.findViewById(R.id.station_detail_btn1).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        ActivityController<StationPanoramaActivity> screen = Robolectric.buildActivity(StationPanoramaActivity.class, next).setup();
        StationPanoramaActivity p = screen.get();
        X5WebView web = p.findViewById(R.id.webview_panorama);
        assertEquals(backend.getBaseUrl() + "page/panorama/101",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        screen.pause(); // left and come back to: the page runs again
        // The shadow's resume flag is cleared between pause and resume, so wasOnResumeCalled
        // proves that the activity's own resume resumes the web view.
        ReflectionHelpers.setField(shadowOf((android.webkit.WebView) web.getView()), "onResumeCalled", false);
        screen.resume();
        assertTrue(shadowOf((android.webkit.WebView) web.getView()).wasOnResumeCalled());
        p.findViewById(R.id.btn_back_panorama).performClick();
        assertTrue(p.isFinishing());
    }

    /** Stations without week data, without returned power or without panorama show less. */
    @Test
    public void missingDataHidesSections() {
        // Station 112 has no week data: the sun data block stays, but the chart, panorama button
        // and no-result view are hidden, and power reads 0.0.
        PowerStationDetailActivity empty = detail(fromProvince(11, "map_china_jiangsu", 1)); // 112
        assertTrue(visible(empty, R.id.sun_data_layout));
        assertFalse(visible(empty, R.id.station_detail_line_chart));
        assertFalse(visible(empty, R.id.station_detail_btn1) || visible(empty, R.id.load_no_result));
        assertEquals("0.0", text(empty, R.id.station_detail_power_num));

        // Station 121 has no returned power: the sun data block is hidden, and the intro shows
        // open with no show button to toggle it.
        PowerStationDetailActivity noReturn = detail(fromProvince(20, "map_china_guangdong", 0)); // 121
        assertFalse(visible(noReturn, R.id.sun_data_layout));
        assertTrue(visible(noReturn, R.id.station_detail_intro));
        assertFalse(visible(noReturn, R.id.show_detail_infor));
        assertEquals("0.0", text(noReturn, R.id.station_detail_power_num));
    }

    /** A failed request shows the no-result view; a non-zero status only ends the loading. */
    @Test
    public void failedLoadShowsNoResult() throws Exception {
        // A one-element array lets the lambda hand back the activity built inside refusing,
        // because a local captured by a lambda must be effectively final.
        PowerStationDetailActivity[] d = new PowerStationDetailActivity[1];
        refusing("detailStation", () -> d[0] = detail(detailIntent(101)));
        assertTrue(visible(d[0], R.id.load_no_result));

        // Unknown ID 999 gets an answer that ends loading without filling anything in, so the ID
        // text stays empty and no-result stays hidden.
        PowerStationDetailActivity unknown = detail(detailIntent(999));
        assertFalse(visible(unknown, R.id.load_no_result));
        assertEquals("", text(unknown, R.id.station_detail_id));
    }

    @Test
    public void databaseRemovesEveryRowOfAStation() {
        // Duplicates are stored: inserting one bean twice gives two rows, and a single
        // deleteStation removes both and returns true. Deleting with no matching rows returns
        // false, both before the insert and after.
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        StationBean bean = new StationBean();
        bean.setStationId(111);
        bean.setStationName("苏州一号电站");
        assertFalse(db.deleteStation(111));
        assertTrue(db.insertStation(bean) && db.insertStation(bean));
        assertEquals(2, db.getAllStations().size());
        assertTrue(db.deleteStation(111));
        assertFalse(db.hasStation(111));
        assertFalse(db.deleteStation(111));
    }

    /** Starts the province screen as the country screen does and taps the station cell. */
    private Intent fromProvince(int provinceId, String map, int index) {
        // Country 1 with the province's ID and map name. The wait requires more rows than index,
        // so index 1 needs two; the extra idle lets the list lay out children before getChildAt.
        Intent in = new Intent(app, ProvinceActivity.class).putExtra("countryId", 1)
                .putExtra("provinceId", provinceId).putExtra("mapName", map);
        ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class, in).setup().get();
        ListView lv = p.findViewById(R.id.province_list_view);
        waitFor(() -> lv.getAdapter().getCount() > index);
        idle(100);
        lv.getChildAt(index).performClick();
        return shadowOf(p).getNextStartedActivity();
    }

    /** The extras ProvinceActivity gives a visible station. */
    private Intent detailIntent(int id) {
        return new Intent(app, PowerStationDetailActivity.class).putExtra("id", id).putExtra("isVisiable", 1)
                .putExtra("isVip", 0).putExtra("simplifiedName", "").putExtra("englishName", "").putExtra("imgUrl", "");
    }

    /**
     * Builds the detail screen and returns only when loading has ended, so every caller sees the
     * backend answer, or its failure, already applied.
     */
    private static PowerStationDetailActivity detail(Intent in) {
        PowerStationDetailActivity d = Robolectric.buildActivity(PowerStationDetailActivity.class, in).setup().get();
        // showLoading gives the loading image its frames; the answer then hides the progress.
        waitFor(() -> d.findViewById(R.id.loading_anim_img).getBackground() != null
                && d.findViewById(R.id.load_progress).getVisibility() == View.GONE);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Compares decoded bitmaps pixel by pixel with sameAs, because getDrawable hands back a fresh
     * drawable object that an identity or equals check would not match.
     */
    private boolean shows(ImageView v, int res) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) app.getDrawable(res)).getBitmap());
    }

    /**
     * Sends a down at fromY and two moves at toY 50 ms apart, with no ACTION_UP; x stays at 10
     * throughout.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
    }

    /** The alpha the view's running animation ends with. */
    private static float endAlpha(View v) {
        // Re-initialises the running animation on a 100 by 100 size, sets its start to 0 and
        // samples it at 1000 ms; a view with no animation makes getAnimation return null and this
        // throws.
        Animation a = v.getAnimation();
        a.initialize(100, 100, 100, 100);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(1000, t);
        return t.getAlpha();
    }
}
