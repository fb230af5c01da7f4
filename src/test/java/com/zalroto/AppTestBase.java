/*
 * Shared setup for the app tests: one backend server per JVM, started when the class loads, plus
 * helpers that drive the paused main looper and redirect networking while a callback runs.
 * Subclasses get the Application and the clip and frame settings before each test through
 * setUpHost. The refusing and holding helpers both swap the JVM-wide ProxySelector through routing
 * and put the old one back when the action ends, so only requests made during the action are
 * affected.
 */
package com.zalroto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.zalroto.backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs the app in Robolectric against one backend replacement per test JVM; the API base setting
 * is set before any screen loads ApiUrls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Static, so every test class in one JVM, AppStart included, shares this one server.
     */
    protected static final BackendServer backend;

    static {
        try {
            backend = BackendServer.start();
        } catch (Exception e) {
            // A start failure becomes an initializer error, so every test that loads this class
            // fails instead of running without a backend.
            throw new IllegalStateException(e);
        }
        // Set inside the static block, so it is in place before any @Before or test method builds
        // a screen.
        System.setProperty("zalroto.api.base", backend.getBaseUrl());
    }

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        registerClips(app);
        frameByClock();
    }

    /**
     * Frames run as the clock moves, 16 ms apart, so that the stars' endless fade loop steps with
     * time instead of spinning inside one idle call.
     */
    static void frameByClock() {
        // A paused choreographer runs frames only as the looper clock advances, so idle(ms) runs
        // about ms / 16 frames.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The host's part for the splash clips: the media player's data sources, one second each. */
    static void registerClips(Application app) {
        // In each MediaInfo the 1000 is the clip's length in ms and the 0 its preparation delay,
        // so prepare completes at once.
        for (int raw : new int[] {R.raw.movie_random1, R.raw.movie_random2, R.raw.movie_end}) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Runs the main looper while its clock moves the given time on (frames run 16 ms apart). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the action while requests whose path ends with pathEnd meet a closed local port. */
    static void refusing(String pathEnd, Runnable action) throws IOException {
        int dead;
        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there, so a connection through this proxy is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        Proxy refused = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", dead));
        routing(pathEnd, () -> Collections.singletonList(refused), action);
    }

    /** Runs the action while requests whose path ends with pathEnd wait until the latch opens. */
    static void holding(String pathEnd, CountDownLatch open, Runnable action) {
        try {
            // Blocks the requesting thread until the latch opens, then returns null so the request
            // goes out as usual.
            routing(pathEnd, () -> {
                try {
                    open.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }, action);
        } finally {
            // Opening the latch here releases any request still waiting once the action ends or
            // throws.
            open.countDown();
        }
    }

    /** Routes the matching requests as route says (null: as usual) while the action runs. */
    private static void routing(String pathEnd, Supplier<List<Proxy>> route, Runnable action) {
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                List<Proxy> routed = uri.getPath().endsWith(pathEnd) ? route.get() : null;
                // Paths that don't match, and matching ones whose route yields null, fall through
                // to the previous selector.
                return routed != null ? routed : old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            // Restored even when the action throws, so later tests are not routed.
            ProxySelector.setDefault(old);
        }
    }

    /**
     * Idles the main looper, frame by frame, until the condition holds (HTTP answers arrive on
     * other threads and wait behind the next layout pass).
     */
    static void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock limit; each round advances the looper by one 16 ms frame, then sleeps
        // 20 ms of real time for background answers to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(16);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checks once more after the limit so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
