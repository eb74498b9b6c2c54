/*
 * Checks three rules without a player. SegmentRenderer fits a photo's aspect into the view through
 * the segment's vertex matrix and keeps that matrix. EffectManager builds each filter chain and
 * transition once per name and hands back the same object when the name is selected again.
 * VideoScrollView reports a single start for a run of scrolls and an end once scrolling has
 * stopped.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.video.filter.FilterChain;
import com.prilaren.pluggingartifacts.video.player.EffectManager;
import com.prilaren.pluggingartifacts.video.player.SegmentRenderer;
import com.prilaren.pluggingartifacts.video.player.VideoFrameDecoder;
import com.prilaren.pluggingartifacts.video.transition.SwitchTransition;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.prilaren.pluggingartifacts.widget.VideoScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank PNG of the given size, named by that size, and returns a segment of media
     * type 1 decoded from it; id, times and transitions keep their defaults.
     */
    private VideoSegment photo(int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoSegment seg = new VideoSegment();
        seg.mediaType = 1;
        seg.dataSource = new VideoFrameDecoder(file.getPath(), seg);
        return seg;
    }

    @Test
    public void segmentsAreFittedInsideTheViewKeepingTheirAspect() throws Exception {
        SegmentRenderer renderer = new SegmentRenderer(context);
        renderer.init();
        // The view size set before each bind is the one the fit below is measured against; 108×192
        // is a portrait view.
        renderer.setViewSize(108, 192);
        VideoSegment wide = photo(192, 108);
        assertTrue(renderer.bindSegment(wide));
        // Binding records the renderer on the segment as its wrapper.
        assertSame(renderer, wide.wrapper);
        // A landscape photo in a portrait view: full width, height 60/192 of the view.
        assertEquals(1f, wide.vertexMatrix[0], 1e-6);
        assertEquals(60 / 192f, wide.vertexMatrix[5], 1e-6);

        renderer.setViewSize(192, 108);
        VideoSegment tall = photo(108, 192);
        assertTrue(renderer.bindSegment(tall));
        // Entries 0 and 5 are the x and y scale on the matrix diagonal. Here the portrait photo
        // fills the landscape view's height, and its width is 108 × 108/192 = 60.75 of 192 pixels,
        // about 0.316, checked to within 0.001.
        assertEquals(108 / 192f * 108 / 192f, tall.vertexMatrix[0], 1e-3);
        assertEquals(1f, tall.vertexMatrix[5], 1e-6);
        // The matrix is kept once computed, and a segment without a source binds as nothing.
        assertTrue(tall.hasInitMatrix);
        assertTrue(renderer.bindSegment(new VideoSegment()));
        // The segment without a source leaves the earlier binding in place, so the current segment
        // is still the tall photo.
        assertSame(tall, renderer.getCurrentSegment());
        renderer.release();
    }

    @Test
    public void effectsAndTransitionsAreBuiltOncePerNameAndResized() {
        EffectManager effects = new EffectManager();
        effects.setSize(64, 36);
        effects.selectFilter("Rainbow");
        // Selecting a name makes that name's chain the currentFilterChain.
        FilterChain rainbow = effects.currentFilterChain;
        effects.selectFilter(null);
        // A null name selects a chain other than Rainbow's. Selecting Rainbow again brings back
        // the first chain object instead of building a new one.
        assertNotSame(rainbow, effects.currentFilterChain);
        effects.selectFilter("Rainbow");
        assertSame(rainbow, effects.currentFilterChain);

        effects.selectTransition("Switch");
        assertTrue(effects.currentTransition instanceof SwitchTransition);
        SwitchTransition cut = (SwitchTransition) effects.currentTransition;
        effects.selectTransition("NoSuchTransition");
        // An unknown transition name sets the current transition to null rather than keeping
        // Switch.
        assertNull(effects.currentTransition);
        effects.selectTransition("Switch");
        // Switch selected again returns the instance built the first time, so the cached entry
        // survives an unknown name chosen in between.
        assertSame(cut, effects.currentTransition);
        effects.releaseAll();
    }

    @Test
    public void segmentStripReportsScrollStartOnceAndEndAfterItSettles() throws Exception {
        VideoScrollView strip = new VideoScrollView(context);
        View frames = new View(context);
        // A 2000-pixel-wide child gives the strip room to scroll to 50 and 80.
        frames.setMinimumWidth(2000);
        strip.addView(frames);
        // The strip becomes an activity's content and the main looper is idled, so it is attached
        // and laid out before scrolling.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        strip.setOnScrollListener(new VideoScrollView.OnScrollListener() {
            @Override
            public void onScrollStart() {
                events.add("start");
            }

            @Override
            public void onScrollEnd() {
                events.add("end");
            }
        });
        // Two scrolls in quick succession; the expected events show they count as a single scroll
        // start.
        strip.scrollTo(50, 0);
        strip.scrollTo(80, 0);
        // 50 ms of looper time is too soon for the end to be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList("start"), events);
        // Both wall-clock time and 300 ms more of looper time pass before the end is expected.
        // Exactly one end then follows the one start.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("start", "end"), events);
    }
}
