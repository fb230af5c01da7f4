/*
 * Builds each custom control from an attribute set or a layout inside a bare host Activity, then
 * checks what it measures, draws or reports. The checks cover pixel colours of a rendered bitmap,
 * compound drawable bounds, text, and header or footer padding. Controls that change over time are
 * driven by steps, which alternates looper idling with real sleeps. The library tests register l's
 * FACTORY with Gson, and call m and d_2 directly, checking only what they write and return. Both
 * RefreshListView tests count listener calls through listen.
 */
package com.zalroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.a.l;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.mob.a.d_2;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.CircularProgressBar;
import com.zalroto.widget.ExpandableTextView;
import com.zalroto.widget.IconTextWidthBorder;
import com.zalroto.widget.NavBarRadioButton;
import com.zalroto.widget.RefreshListView;
import com.zalroto.widget.RiseNumberTextView;
import com.zalroto.widget.ShareCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.sql.Time;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The controls, built from their layout attributes, and the library pieces. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTestBase {

    /**
     * Exact ARGB colours expected at the filled arc and at the unfilled rim; samples are taken on
     * the ring radius, midway through the stroke.
     */
    private static final int BAR = 0xFF288BE0;
    private static final int RIM = 0xFFBFDFF6;

    /**
     * A plain Activity with no layout, so each test decides what becomes the content view and how
     * big it is.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The control's steps come from a worker thread 20 ms apart and fall due as the clock moves. */
    private static void steps(BooleanSupplier done) {
        // At most 100 rounds, each idling the looper 20 ms and sleeping 20 ms of real time,
        // stopping early once done holds; the final assert fails if it never does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so steps and its lambda callers declare no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Renders at the view's laid-out size; a view not yet laid out has width or height 0, and
     * createBitmap then throws IllegalArgumentException.
     */
    private static Bitmap draw(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /**
     * Every event uses downTime 0 and x 50, so only the action and y vary between calls.
     */
    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // ---- one test per control ----

    @Test
    public void expandableTextCollapsesToOneLineAndClickExpandsAndCollapses() {
        Activity a = host();
        ExpandableTextView etv = new ExpandableTextView(a, Robolectric.buildAttributeSet().build());
        a.setContentView(etv);
        // Four lines: collapsed shows one, expanded must reach four.
        etv.setText("one\ntwo\nthree\nfour");
        idle(100);
        TextView text = etv.findViewById(R.id.view_expandable_text);
        assertEquals(1, text.getMaxLines());
        assertEquals(View.VISIBLE, etv.findViewById(R.id.view_expandable_img).getVisibility());

        text.performClick();
        // Expanding and collapsing change max lines in steps, so the final value is polled rather
        // than read once.
        steps(() -> text.getMaxLines() == 4);
        text.performClick();
        steps(() -> text.getMaxLines() == 1);

        etv.setText("1\n2\n3\n4\n5\n6"); // a new text is measured anew
        idle(100);
        assertEquals(1, text.getMaxLines());
        text.performClick();
        steps(() -> text.getMaxLines() == 6);
    }

    @Test
    public void iconTextWithBorderSizesItsIconAndDrawsItsBorder() {
        Activity a = host();
        // A 24px icon and a 4px red border on a green background at alpha 128, placed in a 200 by
        // 100 frame.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconSize, "24px")
                .addAttribute(R.attr.iconLeft, "@drawable/run_ty1")
                .addAttribute(R.attr.borderWidth, "4px")
                .addAttribute(R.attr.borderColor, "#FFFF0000")
                .addAttribute(R.attr.backgroundAlpha, "128")
                .addAttribute(android.R.attr.background, "#FF00FF00")
                .addAttribute(android.R.attr.text, "Hi")
                .build();
        IconTextWidthBorder v = new IconTextWidthBorder(a, attrs);
        FrameLayout root = new FrameLayout(a);
        root.addView(v, new FrameLayout.LayoutParams(200, 100));
        a.setContentView(root);
        idle(100);

        // Icon bounds follow iconSize exactly, 24px giving 0,0,24,24; without iconSize (below) the
        // icon is 50 by 50.
        assertEquals(new Rect(0, 0, 24, 24), v.getCompoundDrawables()[0].getBounds());
        Bitmap bm = draw(v);
        // (100,4) and (195,50) lie inside the 4px border at the top and right edges; (150,70) is
        // inside the border, where alpha 128 must show, give or take 2.
        assertEquals(Color.RED, bm.getPixel(100, 4));
        assertEquals(Color.RED, bm.getPixel(195, 50));
        assertEquals(128, Color.alpha(bm.getPixel(150, 70)), 2);

        IconTextWidthBorder plain = new IconTextWidthBorder(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconLeft, "@drawable/run_ty1")
                .addAttribute(android.R.attr.background, "#FF0000FF")
                .build());
        assertEquals(255, plain.getBackground().getAlpha()); // no alpha set: the background stays
        assertEquals(new Rect(0, 0, 50, 50), plain.getCompoundDrawables()[0].getBounds());
    }

    /** The ring as activity_clear_cache lays it out (12dp bar): progress 50 of 100 fills the right half. */
    @Test
    public void circularProgressBarFromItsLayoutDrawsHalfRingAndPercentText() {
        Activity a = host();
        // Inflated from activity_clear_cache, so the bar gets its real size and the 12dp bar width
        // that ring assumes.
        a.setContentView(R.layout.activity_clear_cache);
        CircularProgressBar bar = a.findViewById(R.id.clear_cache_progressbar);
        bar.setMax(100);
        bar.setProgressText(50, "50%");
        idle(100);

        int[] ring = ring(bar);
        Bitmap bm = draw(bar);
        int c = ring[0], r = ring[1], half = ring[2];
        // The rightmost point of the ring carries the bar colour and the leftmost the rim colour,
        // so 50 of 100 fills the right half. Points more than half a bar width plus 2 pixels off
        // the radius are not bar-coloured, which bounds the stroke width.
        assertEquals(BAR, bm.getPixel(c + r, c));
        assertEquals(RIM, bm.getPixel(c - r, c));
        assertTrue(BAR != bm.getPixel(c + r + half + 2, c));
        assertTrue(BAR != bm.getPixel(c + r - half - 2, c));
        // The percent text is drawn white somewhere within r/2 of the centre.
        assertTrue(whiteNear(bm, c, r / 2));

        // Records the first and last rows with white pixels in the central band of columns from
        // c-r/2 to c+r/2; their gap must exceed one text size.
        bar.setProgressText(100, "8\n8");
        Bitmap two = draw(bar);
        int top = -1, bottom = -1;
        for (int y = 0; y < two.getHeight(); y++) {
            for (int x = c - r / 2; x < c + r / 2; x++) {
                if (two.getPixel(x, y) == Color.WHITE) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        assertTrue(bottom - top > bar.getTextSize()); // the two lines stack, not overlap
    }

    /** Centre, ring radius and half the bar width (the barWidth attribute) of a drawn bar. */
    private static int[] ring(CircularProgressBar bar) {
        // bw is 12dp in pixels, and the radius leaves 5 plus bw pixels on each side. E.g. width
        // 300 at density 1 gives centre 150, bw 12, r (300-34)/2 = 133 and half 6.
        int bw = Math.round(12 * bar.getResources().getDisplayMetrics().density);
        int w = bar.getWidth();
        return new int[] {w / 2, (w - 2 * (5 + bw)) / 2, bw / 2};
    }

    /**
     * Uses c for both coordinates, so the search square of half-side d is centred on (c, c).
     */
    private static boolean whiteNear(Bitmap bm, int c, int d) {
        for (int x = c - d; x < c + d; x++) {
            for (int y = c - d; y < c + d; y++) {
                if (bm.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void refreshListPullShowsStatesAndAsksForRefresh() {
        Activity a = host();
        RefreshListView list = new RefreshListView(a, Robolectric.buildAttributeSet().build());
        int[] calls = listen(list);
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        a.setContentView(list);
        idle(100);
        TextView state = list.findViewById(R.id.tv_listview_header_state);
        View header = (View) state.getParent().getParent();
        // Pull distance 2h+40 from y 10. Starting from -h, the header is expected at (2h+40)/2 - h
        // = 20, so the header moves half the finger distance.
        int h = list.getHeaderViewHeight();

        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10 + 2 * h + 40);
        assertEquals(a.getString(R.string.pull_refresh_to_load), state.getText().toString());
        assertEquals(20, header.getPaddingTop());
        // Releasing beyond the threshold switches to the loading text and calls onRefresh once;
        // the header then sits at 0 while loading.
        touch(list, MotionEvent.ACTION_UP, 10 + 2 * h + 40);
        assertEquals(a.getString(R.string.run_loading1), state.getText().toString());
        assertEquals(1, calls[0]);
        touch(list, MotionEvent.ACTION_DOWN, 10); // pulled again while loading
        touch(list, MotionEvent.ACTION_MOVE, 10 + 2 * h + 40);
        touch(list, MotionEvent.ACTION_UP, 10 + 2 * h + 40);
        assertEquals(a.getString(R.string.run_loading1), state.getText().toString());
        // A second pull during loading neither calls onRefresh again nor moves the header off 0.
        assertEquals(1, calls[0]);
        assertEquals(0, header.getPaddingTop());

        // finishRefresh restores the pull-to-refresh text and, after the 400 ms idle, hides the
        // header again at -h.
        list.finishRefresh();
        idle(400);
        assertEquals(a.getString(R.string.pull_refresh), state.getText().toString());
        assertEquals(-h, header.getPaddingTop());
    }

    @Test
    public void navBarRadioButtonTakesItsTextByNameAndSizesItsIcon() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textResName, "nav_news")
                .addAttribute(R.attr.iconTop, "@drawable/runningman1")
                .addAttribute(R.attr.iconSize, "30px")
                .build();
        // textResName names the string by its key, nav_news, and the control shows that string.
        // iconSize 30px sizes the top drawable (index 1) to 30 by 30; without iconSize it is 50 by
        // 50.
        NavBarRadioButton b = new NavBarRadioButton(app, attrs);
        assertEquals(app.getString(R.string.nav_news), b.getText().toString());
        assertEquals(new Rect(0, 0, 30, 30), b.getCompoundDrawables()[1].getBounds());
        NavBarRadioButton unsized = new NavBarRadioButton(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconTop, "@drawable/runningman1").build());
        assertEquals(new Rect(0, 0, 50, 50), unsized.getCompoundDrawables()[1].getBounds());
    }

    @Test
    public void changeFontTextViewShowsItsKeyInTheStoredLanguage() {
        // The language is stored first, because the control is expected to read the English string
        // for my_stations while it is being built.
        LanguageUtils.setLanguage(app, "en");
        assertEquals("My stations", fontText("my_stations").getText().toString());
    }

    /**
     * Each control gets both a resourceKey and a layout text, so a test can tell which one ends up
     * shown.
     */
    private ChangeFontTextView fontText(String key) {
        return new ChangeFontTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.resourceKey, key)
                .addAttribute(android.R.attr.text, "layout text")
                .build());
    }

    // ---- library pieces ----

    @Test
    public void timeAdapterWritesAndReadsSqlTimeThroughGson() {
        // With FACTORY registered, Gson returns an l for java.sql.Time. For java.util.Date the
        // factory returns null, and Gson then moves on to its other factories.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(l.FACTORY).create();
        assertTrue(gson.getAdapter(Time.class) instanceof l);
        assertNull(l.FACTORY.create(gson, TypeToken.get(Date.class)));
        Time t = Time.valueOf("13:45:30");
        String json = gson.toJson(t);
        // 13:45:30 must be written starting with 01:45:30 and a space, hour 13 shown as 01, and
        // must still parse back equal to the original.
        assertTrue(json, json.startsWith("\"01:45:30 "));
        assertEquals(t, gson.fromJson(json, Time.class));
    }

    /** m (package-private, joined by nothing in the app) writes a value by its runtime type's adapter. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runtimeTypeWrapperPrefersTheRuntimeTypesAdapter() throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(l.FACTORY).create();
        // Reached by reflection because the class is not public. It is given Date's adapter and
        // Date as the declared type, yet a Time value must still come out in the Time format.
        Constructor<?> wrapperConstructor = Class.forName("com.google.gson.internal.a.m")
                .getDeclaredConstructor(Gson.class, TypeAdapter.class, Type.class);
        wrapperConstructor.setAccessible(true);
        TypeAdapter m = (TypeAdapter) wrapperConstructor.newInstance(gson, gson.getAdapter(Date.class), Date.class);
        StringWriter out = new StringWriter();
        m.write(new JsonWriter(out), Time.valueOf("13:45:30"));
        assertTrue(out.toString(), out.toString().startsWith("\"01:45:30 "));
    }

    @Test
    public void shareProductAnswersWithItsNameVersionAndKey() {
        // The key goes in through the static a before any instance exists, and b on a later
        // instance must return it.
        d_2.a("key-1");
        d_2 product = new d_2();
        // The expected text is a fixed prefix followed by the app's package name in parentheses.
        assertEquals("SHARESDK/60071 (" + app.getPackageName() + ")", product.a(app));
        assertEquals("key-1", product.b());
    }

    // ---- rules ----

    /** Null is written and read as null; a malformed time is a JsonSyntaxException from its ParseException. */
    @Test
    public void timeAdapterNullAndMalformed() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(l.FACTORY).create();
        // A bare l writes null as the JSON literal null, and Gson reads the literal null back as a
        // null Time.
        assertEquals("null", new l().toJson(null));
        assertNull(gson.fromJson("null", Time.class));
        try {
            gson.fromJson("\"25 o'clock\"", Time.class);
            fail();
        } catch (JsonSyntaxException e) {
            assertTrue(e.getCause() instanceof ParseException);
        }
    }

    /** Load more asks once at the bottom and again only after finishLoadMore; a short pull asks nothing. */
    @Test
    public void refreshListLoadMoreOnceAndShortPullIgnored() {
        Activity a = host();
        RefreshListView list = new RefreshListView(a, Robolectric.buildAttributeSet().build());
        int[] calls = listen(list);
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        a.setContentView(list);
        idle(100);
        // The footer's text and its parent's top padding show the load-more state.
        TextView footer = list.findViewById(R.id.fresh_list_footer_tv);

        // Two rows fit on screen, so an idle scroll state counts as reaching the bottom:
        // onLoadMore runs once, and a second idle before finishLoadMore asks nothing more.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[1]);
        assertEquals(a.getString(R.string.pull_to_load_more), footer.getText().toString());
        assertEquals(0, ((View) footer.getParent()).getPaddingTop());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[1]);
        // finishLoadMore hides the footer with negative padding and allows the next request, which
        // the following idle triggers.
        list.finishLoadMore();
        assertTrue(((View) footer.getParent()).getPaddingTop() < 0);
        idle(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[1]);

        // Back at the top, a pull of exactly h moves the header only h/2, short of being fully
        // shown, so the release hides it at -h without calling onRefresh.
        list.setSelection(0);
        idle(100);
        int h = list.getHeaderViewHeight();
        View header = (View) list.findViewById(R.id.tv_listview_header_state).getParent().getParent();
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10 + h);
        touch(list, MotionEvent.ACTION_UP, 10 + h);
        assertEquals(0, calls[0]);
        assertEquals(-h, header.getPaddingTop());
    }

    /** calls[0] counts refresh requests (onRefresh), calls[1] load-more requests (onLoadMore). */
    private static int[] listen(RefreshListView list) {
        int[] calls = new int[2];
        // ShareCallback also requires onBannerClick, which the list tests leave empty.
        list.setOnRefreshListener(new ShareCallback() {
            @Override public void onRefresh() { calls[0]++; }
            @Override public void onBannerClick(int position) { }
            @Override public void onLoadMore() { calls[1]++; }
        });
        return calls;
    }

    /** A view of fixed size is not measured again for a new number; its outline still takes it. */
    @Test
    public void riseNumberOutlineFollowsTheTextInAFixedSizeView() {
        Activity a = host();
        RiseNumberTextView n = new RiseNumberTextView(a, Robolectric.buildAttributeSet().build());
        FrameLayout root = new FrameLayout(a);
        root.addView(n, new FrameLayout.LayoutParams(200, 60));
        a.setContentView(root);
        // Each setText is followed by a draw, in a 200 by 60 frame, so the outline is checked
        // after drawing rather than after a new measure.
        n.setText("1.0");
        idle(100);
        draw(n);
        n.setText("2.0");
        idle(100);
        draw(n);
        // outlineView is read by reflection; after the second draw its text must be 2.0, not the
        // first 1.0.
        TextView outline = ReflectionHelpers.getField(n, "outlineView");
        assertEquals("2.0", outline.getText().toString());
    }

    /** A key naming no string keeps the layout's own text. */
    @Test
    public void changeFontTextViewUnknownKeyKeepsLayoutText() {
        assertEquals("layout text", fontText("no_such_string").getText().toString());
    }
}
