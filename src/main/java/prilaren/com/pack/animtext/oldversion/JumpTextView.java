package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

/**
 * words jump in one by one, then the text fades out
 */
public class JumpTextView extends AnimateTextView {

    private List<JumpLine> lines;
    /**
     * Latest time any word finishes rising: its start time plus wordDuration.
     */
    private long totalDuration;

    public JumpTextView(Context context) {
        super(context);
        init();
    }

    public JumpTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0f);

        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        lines = new ArrayList<>();
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            if (staticLayout.getLineStart(i) != staticLayout.getLineEnd(i)) {
                JumpLine line = new JumpLine(staticLayout, i, textOrigin);
                // Lines whose split gives no words, such as a line made only of spaces, are
                // skipped.
                if (line.words.length > 0) {
                    lines.add(line);

                    long lineTotal = line.wordStartTimes[line.words.length - 1] + JumpLine.wordDuration;
                    if (totalDuration < lineTotal) {
                        totalDuration = lineTotal;
                    }
                }

            }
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
        long localTime = getNewVersionLocalTime();

        // The style is shared across frames, so alpha is restored before the fade lowers it.
        this.textStyles[0].setAlpha(255);


        if (localTime > durationMs - 600) {

            // percent runs from 0 to 1 across the last 600 ms, taking alpha from 255 down to 0.
            float percent = ((float) (localTime - durationMs + 600)) / 600f;
            this.textStyles[0].setAlpha((int) (255f * (1f - percent)));

            for (JumpLine line : lines) {

                for (int i = 0; i < line.words.length; i++) {
                    drawTextItem(canvas, line.words[i], line.wordOffsets[i], line.baseline, this.textStyles[0]);
                }

            }
        } else {
            for (JumpLine line : lines) {
                canvas.save();
                // The clip reaches one line height above lineTop and down to nextLineTop.
                // Horizontally it spans three text widths, well beyond the text.
                float left = center.x - getAnimateMaxWidth();
                float right = center.x + 2 * getAnimateMaxWidth();
                float top = 2 * line.lineTop - line.nextLineTop;
                float save = line.nextLineTop;
                canvas.clipRect(left, top, right, save);

                for (int i = 0; i < line.words.length; i++) {
                    if (localTime >= line.wordStartTimes[i]) {
                        float percent = (localTime - line.wordStartTimes[i]) / ((float) JumpLine.wordDuration);
                        if (percent > 1f) {
                            percent = 1f;
                        }
                        // s is the line height times (1 - easeOutBack(percent)). The word sits one
                        // line below its baseline, hidden by the clip, when the ease gives 0, and
                        // rests on the baseline at 1. Values past 1 lift it into the extra room
                        // above.
                        percent = 1.0f - easeOutBack(percent);
                        float s = percent * (line.nextLineTop - line.lineTop);
                        float y = line.baseline + s;
                        drawTextItem(canvas, line.words[i], line.wordOffsets[i], y, this.textStyles[0]);
                    }
                }
            canvas.restore();
            }

        }

    }

    public static class JumpLine extends LineInfo {
        /**
         * Time for one word to rise: 680 ms.
         */
        public static long wordDuration = 530 + 148 + 2;
        public long startTime;
        public String[] words;
        public long[] wordStartTimes;
        public float[] wordOffsets;

        public JumpLine(Layout layout, int lineIndex, PointF textOrigin) {
            super(layout, lineIndex, textOrigin);
            startTime = lineIndex * 200;

            words = text.toString().split(" ");
            wordStartTimes = new long[words.length];
            wordOffsets = new float[words.length];

            int index = 0;

            for (int i = 0; i < words.length; i++) {
                wordStartTimes[i] = startTime + i * 100;
                wordOffsets[i] = charLeftX[index];
                index += words[i].length() + 1;
            }
        }
    }
}
