/*
 * Runs the wallpaper service's engine under Robolectric and checks its registration, one drawn
 * frame, the frame timer, and how fish and bubbles move. runningEngine builds the engine through
 * the service, the same way the host gets it; the settings tests reuse it. Frame replays a draw
 * onto an offscreen bitmap and records each drawBitmap call with its position, so tests can check
 * draw order and coordinates, then read the positions drawPattern moved on. Tests seed the fish
 * and bubble position arrays before drawing to make the results predictable.
 */
package com.dalnolix.aquariumlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    LiveWallpaper.AquariumEngine engine;

    @Before
    public void startEngine() {
        engine = runningEngine();
    }

    /** An engine as the host gets it from a started service, with the bubble count at its default. */
    static LiveWallpaper.AquariumEngine runningEngine() {
        // Static, so it is set before each engine is built; otherwise a value left by an earlier
        // test would carry over.
        LiveWallpaper.default_seekbar = 25;
        return (LiveWallpaper.AquariumEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
    }

    /** One frame drawn as drawFrame draws it, onto a bitmap instead of the host's surface, noting where each bitmap goes. */
    static class Frame extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Point> at = new ArrayList<>();

        Frame(LiveWallpaper.AquariumEngine engine) {
            super(Bitmap.createBitmap(engine.scrn_w, engine.scrn_h, Bitmap.Config.ARGB_8888));
            // Background first, so recorded index 0 is the background and the fish start at index
            // 1.
            drawBitmap(engine.back, 0, 0, null);
            // drawPattern draws through this canvas, so the override below records every fish and
            // bubble.
            engine.drawPattern(this);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
            at.add(new Point((int) left, (int) top));
            // Still draws, so the bitmap holds real pixels as well as the record.
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    /** The colour at the centre of a drawable, as it is drawn. */
    static int colour(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void pickerFindsTheWallpaperAndOpensItsSettings() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_META_DATA is needed so WallpaperInfo can read the wallpaper's meta-data.
        List<ResolveInfo> found = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), found.get(0));
        assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
        assertNotNull(info.loadThumbnail(pm));

        assertEquals(LiveWallpaperSettings.class.getName(), info.getSettingsActivity());
        // Three rows, which the settings tests tap as rows 0 to 2.
        assertEquals(3, Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get()
                .getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void frameShowsTheBackgroundEightFishAndBubblesThenMovesThem() {
        for (int i = 0; i < 8; i++) {
            // A two-column grid: even fish at x 10, odd fish at x 170, rows at y 10, 110, 210,
            // 310; fish 5 sits at (170, 210).
            engine.fish_w[i] = 10 + (i % 2) * 160;
            engine.fish_h[i] = 10 + (i / 2) * 100;
        }
        for (int k = 0; k < 25; k++) {
            // Bubbles spread along y 420 at x 0, 10, …, 240.
            engine.bubble_w[k] = k * 10;
            engine.bubble_h[k] = 420;
        }
        Frame frame = new Frame(engine);

        assertEquals(colour(R.drawable.aqurium1), engine.back.getPixel(0, 0));
        // One background, eight fish and 25 bubbles, drawn in that order.
        assertEquals(1 + 8 + 25, frame.bitmaps.size());
        for (int i = 0; i < 8; i++) {
            Bitmap fish = frame.bitmaps.get(1 + i);
            // An odd fish may be drawn from another bitmap, but it must have the width of its
            // fish_bit entry.
            assertTrue(i % 2 == 1 || fish == engine.fish_bit[i]);
            assertEquals(engine.fish_bit[i].getWidth(), fish.getWidth());
            assertEquals(new Point(10 + (i % 2) * 160, 10 + (i / 2) * 100), frame.at.get(1 + i));
        }
        for (int k = 0; k < 25; k++) {
            assertSame(engine.bubble_bit.get(k), frame.bitmaps.get(9 + k));
            assertEquals(new Point(k * 10, 420), frame.at.get(9 + k));
            // Each bubble is drawn first and then rises by its own inc_bubble step.
            assertEquals(420 - engine.inc_bubble.get(k), engine.bubble_h[k]);
        }
        // Even fish move right by inc_fish-3 and odd fish move left; if inc_fish.get(0) were 5,
        // fish 0 would go from 10 to 12.
        assertEquals(10 + engine.inc_fish.get(0) - 3, engine.fish_w[0]);
        assertEquals(170 - engine.inc_fish.get(1) + 3, engine.fish_w[1]);
    }

    @Test
    public void framesKeepComingWhileVisibleAndStopWhenHidden() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Drains pending tasks, so the next scheduled time reflects only the frame timer.
        looper.idle();
        engine.onVisibilityChanged(true);
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 40), looper.getNextScheduledTaskTime());
        // Running that frame schedules another 40 ms on, so frames chain for as long as the engine
        // is visible.
        looper.idleFor(Duration.ofMillis(40));
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 40), looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(false);
        // ZERO means nothing is queued: hiding removed the pending frame.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void fishTurnAtTheEdges() {
        engine.fish_h[0] = 100;
        // Fish 0 touches the right edge and fish 1 the left edge.
        engine.fish_w[0] = engine.scrn_w - engine.fish_bit[0].getWidth();
        engine.fish_h[1] = 100;
        engine.fish_w[1] = 0;
        new Frame(engine);
        assertEquals("right edge: fish 0 turns leftward", 1, engine.flag[0]);
        assertTrue(engine.fish_w[0] < engine.scrn_w - engine.fish_bit[0].getWidth());
        assertEquals("left edge: fish 1 turns rightward", 0, engine.flag[1]);
        new Frame(engine);
        // On the next frame, fish 1 moves right from 0 by its step less 3.
        assertEquals(engine.inc_fish.get(1) - 3, engine.fish_w[1]);
    }

    @Test
    public void bubbleAtTheTopStartsAgainAtTheBottom() {
        engine.bubble_h[0] = 0;
        Frame frame = new Frame(engine);
        // A bubble at the top is not drawn; it restarts at the bottom at some x within the screen.
        assertFalse(frame.bitmaps.contains(engine.bubble_bit.get(0)));
        assertEquals(engine.scrn_h, engine.bubble_h[0]);
        assertTrue(engine.bubble_w[0] >= 0 && engine.bubble_w[0] < engine.scrn_w);
    }
}
