/*
 * Drives the world, country and province screens against the backend replacement and checks what
 * they show, what a tap or list click starts, and how pan and pinch move the map pieces. Each test
 * builds its screens through home, country and province, which idle the looper until the backend
 * answers have added their children. Pieces are then found by child index and located by the
 * pixels they draw. Touches are synthetic MotionEvents sent to the map container, and started
 * activities are read back as intents rather than launched.
 */
package com.zalroto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalroto.power.CountryPowerStationActivity;
import com.zalroto.power.PowerStationDetailActivity;
import com.zalroto.power.ProvinceActivity;
import com.zalroto.tools.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

/** World map, map pan and zoom, country, province, and the rules they rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestBase {

    /**
     * The world list shows the backend's order, China then UK; the totals reach their values only
     * after their count-up has run.
     */
    @Test
    public void worldMapListsCountriesWithRisingTotalsAndOpensACountry() {
        HomeActivity home = home();
        ViewGroup map = home.findViewById(R.id.inner_frg_power_station);
        ListView list = home.findViewById(R.id.frg_country_list);
        View open = home.findViewById(R.id.frg_btn_list);
        assertEquals("中国", row(list, 0));
        assertEquals("英国", row(list, 1));
        // 1600 ms of looper time lets the count-up animations reach their targets, shown with
        // thousands separators and one decimal.
        idle(1600);
        assertEquals("5,645.5", text(home, R.id.frg_co2_num));
        assertEquals("30,641.0", text(home, R.id.frg_trees_num));

        // Closing hides the list entirely; opening it again makes the open button INVISIBLE, so it
        // keeps its place in the layout.
        home.findViewById(R.id.frg_close_list).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, open.getVisibility());

        // Position 1 with row id 2 is the UK row; its intent carries that id and the UK's own co2
        // total.
        list.performItemClick(list.getChildAt(1), 1, 2);
        Intent uk = next(home);
        assertEquals(CountryPowerStationActivity.class.getName(), uk.getComponent().getClassName());
        assertEquals(2, uk.getIntExtra("id", 0));
        assertEquals(475, uk.getDoubleExtra("co2", 0), 0.01);

        tap(map, center(map.getChildAt(1))); // the China piece
        Intent china = next(home);
        // A map tap gives the same extras as a list click, with the country's own totals rather
        // than the world's 5,645.5.
        assertEquals(1, china.getIntExtra("id", 0));
        assertEquals("中国", china.getStringExtra("name"));
        assertEquals(5170.5, china.getDoubleExtra("co2", 0), 0.01);
        assertEquals(28064, china.getDoubleExtra("tree", 0), 0.01);
    }

    /**
     * Each map is pinched and dragged twice: once with fingers on the untouchable base map, and
     * once on piece 1, which takes the touch itself.
     */
    @Test
    public void dragMovesAndPinchScalesEveryPiece() {
        HomeActivity home = home();
        panAndPinch(home.findViewById(R.id.inner_frg_power_station), 0);
        panAndPinch(country(home).findViewById(R.id.inner_frg_power_station), 0);
        home = home(); // again, begun on China and on Anhui, which take the touch first
        panAndPinch(home.findViewById(R.id.inner_frg_power_station), 1);
        panAndPinch(country(home).findViewById(R.id.inner_frg_power_station), 1);
    }

    @Test
    public void countryShowsRegionsAndOpensAProvince() {
        Activity c = country(home());
        ViewGroup map = c.findViewById(R.id.inner_frg_power_station);
        ListView list = c.findViewById(R.id.frg_country_list);
        assertEquals(33 + 14, map.getChildCount()); // base map, 32 regions, 14 station points
        assertEquals("中国", text(c, R.id.country_power_station_title));
        assertEquals("北京", row(list, 0)); // of 4 regions; how many rows show depends on when the answer lands
        // Once the answer is in, both the progress view and the no-result view are gone.
        assertEquals(View.GONE, c.findViewById(R.id.load_progress).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.load_no_result).getVisibility());
        idle(1600);
        assertEquals("5,170.5", text(c, R.id.frg_co2_num));
        assertEquals("28,064.0", text(c, R.id.frg_trees_num));

        tap(map, center(map.getChildAt(15))); // Jiangsu
        Intent jiangsu = next(c);
        assertEquals(ProvinceActivity.class.getName(), jiangsu.getComponent().getClassName());
        // Jiangsu's province id and map drawable name are passed on, with the same 5,170.5 the
        // country screen counts to as its co2.
        assertEquals(11, jiangsu.getIntExtra("provinceId", 0));
        assertEquals("map_china_jiangsu", jiangsu.getStringExtra("mapName"));
        assertEquals("江苏", jiangsu.getStringExtra("name"));
        assertEquals(5170.5, jiangsu.getDoubleExtra("co2", 0), 0.01);

        // Row 0, with id 1, opens Beijing by its map name.
        list.performItemClick(list.getChildAt(0), 0, 1);
        assertEquals("map_china_beijing", next(c).getStringExtra("mapName"));

        tap(map, center(map.getChildAt(1))); // Anhui has no stations
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals("该地区暂无电站信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provinceShowsStationsAndOpensOneButNotAVipOne() {
        // A signed-in user with vip 0, so VIP stations stay closed.
        signIn(2, "Bob", 0);
        Activity c = country(home());
        ListView regions = c.findViewById(R.id.frg_country_list);
        // Row 1 with id 11 is Jiangsu, the province the rest of the test checks.
        regions.performItemClick(regions.getChildAt(1), 1, 11);
        Activity p = province(next(c));
        ViewGroup map = p.findViewById(R.id.province_map_area);
        ListView list = p.findViewById(R.id.province_list_view);
        assertEquals("江苏", text(p, R.id.province_title));
        assertEquals(11, map.getChildCount()); // the map and ten station markers
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("苏州一号电站", text(list.getChildAt(0), R.id.item_circle_menu_station_name));
        // At the top of the list only the up arrow shows; after scrolling to the end the two swap.
        assertEquals(View.VISIBLE, p.findViewById(R.id.arrow_direction_up).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.arrow_direction_down).getVisibility());

        tap(map, center(map.getChildAt(3))); // Nanjing, VIP only
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("该电站仅对会员开放", ShadowToast.getTextOfLatestToast());

        // Clicking the first row opens its detail with station id 111.
        list.getChildAt(0).performClick();
        Intent detail = next(p);
        assertEquals(PowerStationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(111, detail.getIntExtra("id", 0));

        list.scrollListBy(list.getHeight()); // down to the end, as a finger scrolls
        idle(100);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.arrow_direction_up).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.arrow_direction_down).getVisibility());
        badgeOnlyOnNanjing(list); // rows recycled from the top
        list.scrollListBy(-list.getHeight());
        idle(100);
        badgeOnlyOnNanjing(list); // and back up
        // Each row's picture becomes solid magenta so its drawn pixels can be counted in the list
        // snapshot.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView picture = list.getChildAt(i).findViewById(R.id.item_circle_menu_station_img);
            picture.setImageDrawable(new ColorDrawable(Color.MAGENTA));
        }
        Bitmap shot = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shot));
        for (int i = 0; i < list.getChildCount(); i++) { // each picture drawn whole on the arc inside the list
            View station = list.getChildAt(i);
            // One horizontal line through the row's middle: its magenta count equals the picture's
            // width only if the list's edges clip none of it.
            int y = station.getTop() + station.getHeight() / 2;
            int shown = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                shown += shot.getPixel(x, y) == Color.MAGENTA ? 1 : 0;
            }
            assertEquals("station " + i, station.findViewById(R.id.item_circle_menu_station_img).getWidth(), shown);
        }
    }

    /**
     * Only adapter position 2, Nanjing, may show the VIP badge; first visible position plus child
     * index turns screen rows into adapter positions, so a recycled row that kept its badge fails
     * here.
     */
    private static void badgeOnlyOnNanjing(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            int expected = list.getFirstVisiblePosition() + i == 2 ? View.VISIBLE : View.GONE;
            assertEquals(expected, list.getChildAt(i).findViewById(R.id.item_circle_menu_station_img_vip).getVisibility());
        }
    }

    /** Rule: the map fills one axis and is centred on the other; only touchable pieces take a touch inside them. */
    @Test
    public void mapFitsItsAreaAndOnlyTouchesOnACountryOrRegionOpenIt() {
        // map_world's raw bounds in an area 2200 wide and 560 high fit the height at scale 1 with
        // 550 px on each side; in 1100 wide by 1120 high the width fits at scale 1 with 280 px
        // above and below.
        assertArrayEquals(new float[] {1, 550, 1}, ScreenUtils.computeMapFit(R.mipmap.map_world, app, 560, 2200), 0.001f);
        assertArrayEquals(new float[] {0, 280, 1}, ScreenUtils.computeMapFit(R.mipmap.map_world, app, 1120, 1100), 0.001f);

        HomeActivity home = home();
        ViewGroup map = home.findViewById(R.id.inner_frg_power_station);
        Rect china = drawn(map.getChildAt(1));
        // Three pixels below China's drawn box is plain world map, which takes no tap, so nothing
        // starts.
        tap(map, new Point(china.centerX(), china.bottom + 3)); // on the world map, just off China
        assertNull(shadowOf(home).getNextStartedActivity());

        Activity c = country(home);
        ViewGroup countryMap = c.findViewById(R.id.inner_frg_power_station);
        Rect base = drawn(countryMap.getChildAt(0)); // the base map has Beijing's id but is not touchable
        tap(countryMap, new Point(base.left + 5, base.top + 5));
        assertNull(shadowOf(c).getNextStartedActivity());

        ListView countries = home.findViewById(R.id.frg_country_list);
        countries.performItemClick(countries.getChildAt(1), 1, 2);
        // The UK's map frame differs from China's, so its pieces are measured only after the UK
        // answer has added them.
        Activity uk = Robolectric.buildActivity(CountryPowerStationActivity.class, next(home)).setup().get();
        ViewGroup ukMap = uk.findViewById(R.id.inner_frg_power_station);
        // pieces the station answer adds are measured on a later frame
        waitFor(() -> IntStream.range(0, ukMap.getChildCount()).allMatch(i -> ukMap.getChildAt(i).getWidth() > 0));
        Rect[] pieces = boxes(ukMap);
        // Starting from the first box, the union covers everything the UK pieces draw.
        Rect all = new Rect(pieces[0]);
        for (Rect r : pieces) {
            all.union(r);
        }
        assertEquals(ukMap.getWidth() - 2, all.right, 1); // the UK frame, not China's, fills the width
    }

    /** Rule: totals above 1000 rise from 10^(digits-2) below, others from half (UK: 475 and 2577). */
    @Test
    public void totalsRiseFromJustBelowTheirTarget() {
        HomeActivity home = home();
        ListView countries = home.findViewById(R.id.frg_country_list);
        countries.performItemClick(countries.getChildAt(1), 1, 2);
        Activity uk = Robolectric.buildActivity(CountryPowerStationActivity.class, next(home)).setup().get();
        // UK co2 475 is under 1000, so it starts at half, 237.5; trees 2577 has four digits, so it
        // starts 10^(4 − 2) = 100 below, at 2477. One 16 ms frame shows those starts, and 1600 ms
        // later the targets.
        idle(16);
        assertEquals("237.5", text(uk, R.id.frg_co2_num));
        assertEquals("2,477.0", text(uk, R.id.frg_trees_num));
        idle(1600);
        assertEquals("475.0", text(uk, R.id.frg_co2_num));
        assertEquals("2,577.0", text(uk, R.id.frg_trees_num));
        ListView list = uk.findViewById(R.id.frg_country_list);
        // The UK answer lists two regions.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /** Rule: a VIP user gets the station a non-VIP user only hears about. */
    @Test
    public void vipStationOpensForAVipUser() {
        // With vip 1, the same Nanjing tap that only brings a toast for a non-VIP user opens the
        // detail.
        signIn(1, "Alice", 1);
        home();
        // The province is opened directly with the extras the country screen would pass.
        Activity p = province(new Intent(app, ProvinceActivity.class).putExtra("countryId", 1)
                .putExtra("provinceId", 11).putExtra("mapName", "map_china_jiangsu"));
        ViewGroup map = p.findViewById(R.id.province_map_area);
        tap(map, center(map.getChildAt(3)));
        Intent detail = next(p);
        assertEquals(113, detail.getIntExtra("id", 0));
        // The detail gets the visibility flag under the key isVisiable, set to 1.
        assertEquals(1, detail.getIntExtra("isVisiable", 0));
    }

    /** Rule: a failed country answer ends the loading with the no-result view. */
    @Test
    public void failedCountryAnswerShowsNoResult() throws Exception {
        // Only requests whose path ends with countryStation are refused; the country screen is
        // built inside the action so that its request meets the closed port.
        refusing("countryStation", () -> {
            Activity c = Robolectric.buildActivity(CountryPowerStationActivity.class,
                    new Intent(app, CountryPowerStationActivity.class).putExtra("id", 1)).setup().get();
            waitFor(() -> c.findViewById(R.id.load_no_result).getVisibility() == View.VISIBLE);
            // The failure also hides the progress view.
            assertEquals(View.GONE, c.findViewById(R.id.load_progress).getVisibility());
        });
    }

    /** The world map's start: Home as the app opens it, once the world answer and its 17 stars are in. */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first idle lets the opening frames run; the wait then needs the three pieces before
        // the 17 stars; the last idle settles the frame that lays them out.
        idle(100);
        ViewGroup map = home.findViewById(R.id.inner_frg_power_station);
        waitFor(() -> map.getChildCount() == 3 + 17);
        idle(100);
        return home;
    }

    /** The country screen from the intent the world map gives for China in its list. */
    private static Activity country(Activity home) {
        ListView countries = home.findViewById(R.id.frg_country_list);
        // Row 0 with id 1 is China; the wait ends when its four regions are listed.
        countries.performItemClick(countries.getChildAt(0), 0, 1);
        Activity c = Robolectric.buildActivity(CountryPowerStationActivity.class, next(home)).setup().get();
        ListView list = c.findViewById(R.id.frg_country_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        idle(100);
        return c;
    }

    private static Activity province(Intent intent) {
        Activity p = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
        ViewGroup map = p.findViewById(R.id.province_map_area);
        // Ready when the map holds its drawable and ten markers.
        waitFor(() -> map.getChildCount() == 11);
        idle(100);
        return p;
    }

    /**
     * Pan and zoom on one map: a pinch to half scales, then a drag by (40, 30) moves, every piece. The
     * fingers go down on the given piece: the base map (0) takes no touch, a region or country does.
     */
    private static void panAndPinch(ViewGroup map, int start) {
        // Pinch: the second finger starts 200 px right of the first and moves to 100 px, halving
        // the span, so each piece scales by 0.5 about the container's origin: a left edge at 300
        // ends near 150. All checks allow 1 px.
        Rect[] before = boxes(map);
        int x = start == 0 ? before[0].left + 5 : before[start].centerX();
        int y = start == 0 ? before[0].top + 5 : before[start].centerY();
        // Pointer index 1 shifted into the action, as POINTER_DOWN and POINTER_UP must say which
        // finger changes.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 200, y);
        touch(map, MotionEvent.ACTION_MOVE, x, y, x + 100, y);
        touch(map, MotionEvent.ACTION_POINTER_UP | second, x, y, x + 100, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        Rect[] scaled = boxes(map);
        // Measured again so the drag starts on the same piece at its scaled place.
        x = start == 0 ? scaled[0].left + 5 : scaled[start].centerX();
        y = start == 0 ? scaled[0].top + 5 : scaled[start].centerY();
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_MOVE, x + 20, y + 15);
        touch(map, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(map, MotionEvent.ACTION_UP, x + 40, y + 30);
        Rect[] moved = boxes(map);
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i].left / 2f, scaled[i].left, 1);
            assertEquals(before[i].top / 2f, scaled[i].top, 1);
            assertEquals(scaled[i].left + 40, moved[i].left, 1);
            assertEquals(scaled[i].top + 30, moved[i].top, 1);
        }
    }

    private static Rect[] boxes(ViewGroup map) {
        Rect[] boxes = new Rect[map.getChildCount()];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = drawn(map.getChildAt(i));
        }
        return boxes;
    }

    /** What a map piece draws, as a box in its parent's coordinates. */
    private static Rect drawn(View piece) {
        int w = piece.getWidth();
        int h = piece.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        piece.draw(new Canvas(bitmap));
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // Starts inverted (left w, top h, right −1, bottom −1) so the first drawn pixel sets all
        // four sides; right and bottom stay the last drawn column and row, inclusive.
        Rect r = new Rect(w, h, -1, -1);
        for (int i = 0; i < px.length; i++) {
            // Any non-zero ARGB counts, so only fully transparent black is skipped; index i is
            // column i % w, row i / w, e.g. i = 2w + 3 is (3, 2).
            if (px[i] != 0) {
                r.set(Math.min(r.left, i % w), Math.min(r.top, i / w), Math.max(r.right, i % w), Math.max(r.bottom, i / w));
            }
        }
        assertTrue("piece draws nothing", r.right >= 0);
        // Moves the box from the piece's own pixels into its parent's coordinates.
        r.offset(piece.getLeft(), piece.getTop());
        return r;
    }

    private static Point center(View piece) {
        // Each call renders the piece twice, once per coordinate.
        return new Point(drawn(piece).centerX(), drawn(piece).centerY());
    }

    private static void tap(View map, Point p) {
        touch(map, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(map, MotionEvent.ACTION_UP, p.x, p.y);
        // The idle lets a click posted on the up run before the caller checks for a started
        // activity.
        idle(20);
    }

    /** Dispatches one event with a pointer at each (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // Pointer ids run from 0 to n − 1; down time, event time, meta and button state are zero
        // and precision is 1. All pointers travel in one event, as a pinch needs.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The user as LoginActivity stores it. */
    private void signIn(int id, String name, int vip) {
        // commit writes synchronously, so the user is in place before any screen reads the
        // preferences; file name and keys are the ones UserUtils reads.
        app.getSharedPreferences("user_infor", 0).edit().putInt("user_id", id)
                .putString("user_name", name).putInt("vip", vip).commit();
    }

    private static Intent next(Activity from) {
        // Each call takes the next started intent off the activity's record, so repeated calls see
        // later starts; the test fails if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static String row(ListView list, int i) {
        // getChildAt counts rows on screen, so i works only for rows that are showing.
        return text(list.getChildAt(i), R.id.item_list_power_name);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
