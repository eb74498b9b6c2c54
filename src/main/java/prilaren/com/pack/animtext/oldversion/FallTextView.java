/*
 * Makes each character appear in layout order, 20 ms apart. Each one fades in while shrinking from
 * eight times its size to normal around its own center, and it then stays fully drawn.
 * onLayoutReady turns every non-empty layout line into FallChar records with their bounds and
 * start times, and sets durationMs to the last start plus 1000 ms. onDraw reads only those records
 * and the current local time.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class FallTextView extends AnimateTextView {
    private List<FallChar> chars;
    /**
     * The running start time, which carries across lines, so the first character of a line follows
     * the last character of the previous line.
     */
    private long nextStart = 0;
    private long charInterval = 0;
    private List<LineInfo> lines;
    /**
     * A matrix reused for every character, reset after each use because postScale accumulates.
     */
    private Matrix charMatrix = new Matrix();


    public FallTextView(Context context) {
        super(context);
        init();
    }

    public FallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        super.onLayoutReady(layout);
        lines = new ArrayList<>();
        chars = new ArrayList<>();
        // The counters are reset so that a new layout restarts the stagger from 0.
        nextStart = 0;
        charInterval = 20;


        // Empty text leaves both lists empty, so onDraw draws nothing.
        if (TextUtils.isEmpty(textStyles[0].text)) {
            return;
        }

        for (int i = 0; i < layout.getLineCount(); i++) {
            if(layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo line = new LineInfo(layout, i, textOrigin);
            lines.add(line);
            for (int j = 0; j < line.endIndex - line.startIndex; ++j) {
                FallChar addedChar = new FallChar(line.text.charAt(j), line.charLeftX[j], line.lineTop, line.charLeftX[j] + line.charWidths[j], line.nextLineTop, line.baseline);
                addedChar.setStartTime(nextStart);
                nextStart += charInterval;
                chars.add(addedChar);
            }
        }

        // For example, 12 characters have their last start at 220 ms, which gives durationMs 1220.
        durationMs = chars.get(chars.size() - 1).startTime + 1000;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return super.getAnimateMaxWidth() + 50;
    }

    @Override
    public int getStillFrame() {
        // The still frame is the last frame, where every character is at full size and opacity.
        return getTotalFrame() - 1;
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long curTime = getNewVersionLocalTime();

        if (chars == null) {
            return;
        }


        for (FallChar drawChar : chars) {
            if (curTime < drawChar.startTime) {
                continue;
            }
            else if(curTime < drawChar.startTime + 400) {
                // Fade in while shrinking from 8x to normal size around the character's center.
                canvas.save();
                // Progress runs from 0 to 400 ms. At 200 ms, alpha is 127 and the scale is 8 - 3.5
                // = 4.5, pivoting on the character's center.
                long time = curTime - drawChar.startTime;
                textStyles[0].setAlpha((int)(255 * (time / 400.0f)));
                float centerX = drawChar.left + (drawChar.right - drawChar.left)/2;
                float centerY = drawChar.top + (drawChar.bottom - drawChar.top)/2;
                charMatrix.postScale(8.0f - 7.0f * (time / 400.0f), 8.0f - 7.0f * (time / 400.0f),
                        centerX, centerY);
                canvas.concat(charMatrix);
                drawTextItem(canvas,"" + drawChar.ch,drawChar.left, drawChar.baseline, textStyles[0]);
                charMatrix.reset();
                canvas.restore();
            }
            else {
                textStyles[0].setAlpha(255);
                drawTextItem(canvas,"" + drawChar.ch,drawChar.left, drawChar.baseline, textStyles[0]);
            }
        }
    }

    /**
     * One character's glyph and layout bounds: from left to left plus its advance, and from line
     * top to the next line's top, plus the line baseline.
     */
    public static class FallChar {
        private long startTime;
        private char ch;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float baseline;

        public FallChar(char c, float left, float top, float right, float bottom, float baseline) {
            this.ch = c;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
