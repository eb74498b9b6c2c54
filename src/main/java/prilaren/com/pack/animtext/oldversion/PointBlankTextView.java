/*
 * Slides each non-empty line vertically inside its own line box. The lines enter from above one
 * after another, then near the end of durationMs they leave downward in the same order, 1.6 times
 * faster. onLayoutReady computes the stagger, the per-line duration, each line's start time and
 * totalEnd. onDraw picks the entry or exit phase from the local time and passes an eased distance
 * to drawLine, which clips the text to the line box.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class PointBlankTextView extends AnimateTextView {


    private long totalEnd;
    private long duration;
    private long stagger;
    private List<TimedLine> lines;
    private float speed = 1.6f;


    public static class TimedLine extends LineInfo {
        public long startTime;

        public TimedLine(Layout layout, int layoutLine, PointF textOrigin) {
            super(layout, layoutLine, textOrigin);
        }
    }

    private void drawLine(Canvas canvas, TimedLine line, float distance) {

        float lineHeight = line.nextLineTop - line.lineTop;
        float errorY = line.lineTop;
        // Distance 0 puts the text one line height above its baseline, 1 puts it at its baseline
        // and 2 puts it one line height below. The clip hides whatever lies outside the box.
        float drawingY = (lineHeight * distance + errorY) + line.baseline - line.nextLineTop;
        canvas.save();
        // The clip is wide horizontally so that only the vertical bounds limit the text.
        canvas.clipRect(-getAnimateMaxWidth(), line.lineTop, getAnimateMaxWidth() * 2, line.nextLineTop);
        drawTextItem(canvas, line.text.toString(), line.charLeftX[0], drawingY, textStyles[0]);
        canvas.restore();
    }

    public PointBlankTextView(Context context) {
        super(context);
        init();
    }

    public PointBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0.0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        int i;
        // Timing shrinks for long texts. Up to 5 lines gives a stagger of 200 and a duration of
        // 500; 20 lines gives sqrt(0.25) = 0.5, so 100 and 250.
        stagger = (long) (200.0 * Math.sqrt(5.0 / Math.max(layout.getLineCount(), 5)));
        duration = (long) (500.0 * Math.sqrt(5.0 / Math.max(layout.getLineCount(), 5)));
        this.lines = new ArrayList<>();
        totalEnd = 0;
        TimedLine li;
        for (i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            long minStartTime = 0;
            // A line may not start before the line two entries earlier has finished. For example,
            // with stagger 200 and duration 500 the starts are 0, 200, 500 and 700, so totalEnd is
            // 1200.
            if (i > 1) {
                minStartTime = this.lines.get(i - 2).startTime + this.duration;
            }
            li = new TimedLine(layout, i, textOrigin);
            lines.add(li);
            li.startTime = i * stagger;
            if (li.startTime < minStartTime) {
                li.startTime = minStartTime;
            }
            if (li.startTime + duration > totalEnd) {
                totalEnd = li.startTime + duration;
            }
        }
    }

    @Override
    public int getTotalFrame() {
        return 8 * 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long millis = getNewVersionLocalTime();
        // The exit begins totalEnd/speed before durationMs, and millis is rebased so that it reads
        // zero at that point.
        if (millis > durationMs - totalEnd / speed) {
            millis = ((millis - durationMs) + ((long) (totalEnd / speed)));
            for (TimedLine li : lines) {
                long startTimeMillis = li.startTime;
                // Start times and durations are both divided by speed, so each line exits in
                // duration/1.6.
                float trueTime = (millis - startTimeMillis / speed) * 1.0f;
                float frac = (trueTime / ((float) duration)) * speed;
                // Lines that have finished exiting are no longer drawn.
                if (frac > 1.0f) {
                    continue;
                }
                if (frac < 0.0f) {
                    frac = 0.0f;
                }
                drawLine(canvas, li, 1.0f + easeInOutQuad(frac));
            }
            return;
        }

        for (TimedLine li : lines) {
            // Lines that have not started are not drawn. Lines that have finished stay at distance
            // 1, in place.
            if (millis < li.startTime) {
                continue;
            }
            float trueTime = ((float) (millis - li.startTime)) * 1.0f;
            float frac = trueTime / ((float) duration);
            if (frac > 1.0f) {
                frac = 1.0f;
            }
            drawLine(canvas, li, easeInOutQuad(frac));
        }
    }

}
