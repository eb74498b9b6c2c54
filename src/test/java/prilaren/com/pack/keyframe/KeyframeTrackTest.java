package prilaren.com.pack.keyframe;

import org.junit.Test;

import prilaren.com.pack.animtext.BezierEasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeyframeTrackTest {

    @Test
    public void valuesInterpolateBetweenKeyframesAndHoldOutside() {
        KeyframeTrack track = new KeyframeTrack();
        // Added out of order: the track sorts by start frame.
        track.addKeyframe(60, 100, 1f, 0f);
        track.addKeyframe(0, 20, 0f, 10f);
        assertEquals(0f, track.valueAt(-5), 0);
        assertEquals(5f, track.valueAt(10), 1e-4);
        // Between segments the later one answers with its start value.
        assertEquals(1f, track.valueAt(40), 0);
        assertEquals(0.5f, track.valueAt(80), 1e-4);
        assertEquals(0f, track.valueAt(500), 0);
        assertEquals(0, track.getKeyframe(0).getStartFrame());
    }

    @Test
    public void easingShapesTheProgress() {
        KeyframeTrack mapped = new KeyframeTrack();
        mapped.addKeyframe(0, 100, 0f, 100f, p -> p * p);
        assertEquals(25f, mapped.valueAt(50), 1e-3);

        KeyframeTrack eased = new KeyframeTrack();
        eased.addKeyframe(0, 100, 0f, 100f, new BezierEasing(0.42f, 0f, 0.58f, 1f, false));
        assertTrue(eased.valueAt(10) < 10f);
        assertTrue(eased.valueAt(90) > 90f);
        assertEquals(50f, eased.valueAt(50), 1f);

        // A reversed curve falls from 1 to 0, so the value runs from the end back to the start.
        KeyframeTrack reversed = new KeyframeTrack();
        reversed.addKeyframe(0, 100, 0f, 100f, new BezierEasing(0.42f, 0f, 0.58f, 1f, true));
        assertTrue(reversed.valueAt(1) < 5f);
        assertTrue(reversed.valueAt(99) > 95f);
    }
}
