/*
 * Checks AnimateTextView's static line helpers, splitting, longest line, widest line and
 * multi-line height, and its frame arithmetic against a stubbed total of 240 frames.
 */
package prilaren.com.pack.animtext;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LineRulesTest {

    @Test
    public void linesAreSplitAndMeasured() {
        // Empty lines between separators are kept, and a trailing separator yields a trailing
        // empty string, unlike String.split.
        assertArrayEquals(new String[]{"a", "", "b"}, AnimateTextView.splitLines("a\n\nb", '\n'));
        assertArrayEquals(new String[]{"a", ""}, AnimateTextView.splitLines("a\n", '\n'));
        assertEquals("longest", AnimateTextView.getLongestLine("ab\nlongest\nmid", '\n'));

        Paint paint = new Paint();
        paint.setTextSize(40);
        String[] lines = {"WW", "WWWW"};
        assertEquals(paint.measureText("WWWW"), AnimateTextView.maxLineWidth(lines, paint), 1e-3);
        // A null array gives -1 rather than a width.
        assertEquals(-1f, AnimateTextView.maxLineWidth(null, paint), 0);
        // Three lines: three "A" heights and two spacings.
        int line = AnimateTextView.measureLineHeight(paint);
        // With spacing 10, three lines take 3 line heights plus 2 × 10 = 20.
        assertEquals(3 * line + 2 * 10, AnimateTextView.measureMultiLine("a\nb\nc", '\n', 10, paint, true), 1e-3);
    }

    @Test
    public void framesWrapAndMirrorWhenReversed() {
        AnimateTextView view = new AnimateTextView(RuntimeEnvironment.getApplication()) {
            @Override
            public int getTotalFrame() {
                return 240;
            }
        };
        // Frame 250 of 240 wraps to 250 − 240 = 10.
        view.setCurrentFrame(250);
        assertEquals(10, view.getCurrentFrame());
        // 240 frames in 4,000,000 µs is 60 frames a second, so 5,000,000 µs is frame 300, which
        // wraps to 60.
        assertEquals(4_000_000L, view.getDuration());
        view.setCurrentTime(5_000_000L);
        assertEquals(60, view.getCurrentFrame());
        view.reverse = true;
        // Reversed, frame 200 is mirrored to 240 − 200 = 40.
        view.setCurrentFrame(200);
        assertEquals(40, view.getCurrentFrame());
        view.setKeepFrame(-1);
        // A keep frame of -1 becomes 120, half of the 240 frames.
        assertEquals(120, view.getKeepFrame());
    }
}
