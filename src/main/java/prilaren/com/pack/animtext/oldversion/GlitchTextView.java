/*
 * Reveals the text character by character in a shuffled order while the whole canvas hops between
 * random scales and positions, then hides the characters in roughly the same order during the
 * final 1100 ms. onLayoutReady builds a shared pool of time slots, gives every character in every
 * line a slot drawn at random from it, and schedules the hop events; onDraw reads both. Hops stop
 * once all events are past, so the text settles at its layout position before hiding.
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

/**
 * glitch effect: characters appear and disappear at random times
 * while the canvas jumps to random scales and offsets
 */
public class GlitchTextView extends AnimateTextView {
    private List<GlitchLine> lines;
    private long maxLineDuration;
    private long charStep;

    private List<GlitchEvent> glitchEvents;

    public GlitchTextView(Context context) {
        super(context);
        init();
    }

    public GlitchTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private static class GlitchEvent {
        long time;
        float scale;
        float offsetX;
        float offsetY;

        public GlitchEvent(long time) {
            this.time = time;
            // Scale lies in [0.3, 0.9) and the offsets in [0.1, 0.9), as fractions of the view
            // size.
            this.scale = (float) (Math.random() * 0.6f + 0.3f);
            this.offsetX = (float) (Math.random() * 0.8f + 0.1f);
            this.offsetY = (float) (Math.random() * 0.8f + 0.1f);
        }
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0f);

        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        // Slots 0..range-1 appear once each, and every index past range repeats a random slot
        // below range, so the pool holds one slot per text character. For the default 22-character
        // text, range is 14 and 8 slots are repeats.
        List<Integer> charAppearIndices = new ArrayList<>();
        String text = textStyles[0].text;
        int range = text.length() * 2 / 3;
        for (int i = 0; i < text.length(); i++) {
            if (i < range) {
                charAppearIndices.add(i);
            } else {
                charAppearIndices.add((int) (Math.random() * range));
            }
        }

        // Slot spacing is capped at 100 ms. The range guard avoids dividing by zero for texts
        // shorter than two characters.
        charStep = (long) Math.min((durationMs - 2500) / ((range == 0) ? 1 : range), 100);

        lines = new ArrayList<>();
        maxLineDuration = 0;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            if (staticLayout.getLineStart(i) != staticLayout.getLineEnd(i)) {
                GlitchLine line = new GlitchLine(staticLayout, i, textOrigin, charAppearIndices, charStep);
                lines.add(line);
                if (line.maxCharTime > maxLineDuration) {
                    maxLineDuration = line.maxCharTime;
                }
            }
        }



        // generate effect
        glitchEvents = new ArrayList<>();
        // The first hop comes 100-480 ms in and later hops follow every 100-480 ms, until 500 ms
        // before the last character appears.
        long at = (long) (Math.random() * 380 + 100);
        while (at < maxLineDuration - 500) {
            glitchEvents.add(new GlitchEvent(at));
            at += Math.random() * 380 + 100;
        }
    }


    public void init() {
        initStyles();
        resetLayout();
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        long currentMs = getNewVersionLocalTime();

        if (currentMs <= this.durationMs - 1100) {// characters appear
            // The first event still ahead of the current time decides the transform, so each hop
            // holds until its time passes.
            for (GlitchEvent event : glitchEvents) {
                if (currentMs < event.time) {
                    // jump the canvas to a random scale and offset
                    canvas.translate(this.viewWidth * event.offsetX - this.viewWidth / 2.0f * event.scale,
                            getHeight() * event.offsetY - this.center.y * event.scale);
                    canvas.scale(event.scale, event.scale);
                    break;
                }
            }

            for (GlitchLine line : lines) {
                for (int i = 0; i < line.text.length(); i++) {
                    if (currentMs >= line.charTimes[i]) {
                        drawTextItem(canvas, String.valueOf(line.text.charAt(i)), line.charLeftX[i], line.baseline, this.textStyles[0]);
                    }
                }
            }

        } else {
            // The hide phase maps its first 1000 ms onto 0..maxLineDuration, replaying the
            // character schedule.
            long localTime = (long) ((currentMs - this.durationMs + 1100) / 1000.0f * maxLineDuration);
            for (GlitchEvent event : glitchEvents) {
                // Hops resume once the replayed time passes 500 ms, using the event times shifted
                // 500 ms later.
                if ((localTime > 500) && (localTime - 500 < event.time)) {
                    canvas.translate(this.viewWidth * event.offsetX - this.viewWidth / 2.0f * event.scale,
                            getHeight() * event.offsetY - this.center.y * event.scale);
                    canvas.scale(event.scale, event.scale);
                    break;
                }
            }

            for (GlitchLine line : lines) {
                for (int i = 0; i < line.text.length(); i++) {
                    // A character disappears one charStep after its own appear time, so characters
                    // hide in the order they appeared.
                    if (localTime <= line.charTimes[i] + charStep) {
                        drawTextItem(canvas, String.valueOf(line.text.charAt(i)), line.charLeftX[i], line.baseline, this.textStyles[0]);
                    }
                }
            }

        }
    }

    public static class GlitchLine extends LineInfo {
        /**
         * Field initializers run after the LineInfo constructor, so text is already set when this
         * array is sized.
         */
        public long[] charTimes = new long[text.length()];
        long maxCharTime;

        public GlitchLine(Layout layout, int lineIndex, PointF textOrigin, List<Integer> charAppearIndices, long charStep) {
            super(layout, lineIndex, textOrigin);

            for (int i = 0; i < text.length(); i++) {
                // Each character removes a random slot from the shared pool and gets that slot
                // times charStep, shifted by up to half a step either way. Slot 3 with charStep
                // 100 gives 250 to 349 ms.
                long time = (long) ((charAppearIndices.remove((int) (Math.random() * charAppearIndices.size())) + Math.random() - 0.5) * charStep);
                charTimes[i] = time;
                if (time > maxCharTime) {
                    maxCharTime = time;
                }
            }
        }
    }
}
