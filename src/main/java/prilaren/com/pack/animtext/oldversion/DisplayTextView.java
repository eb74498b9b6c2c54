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

public class DisplayTextView extends AnimateTextView {

    /**
     * A layout line split into space-separated words, each with its own start time, slide duration
     * and left x.
     */
    public static class WordGroup extends LineInfo {
        public long startTime;
        public float lineWidth;

        public String[] wordTexts;
        public float[] wordX;
        /**
         * Length in ms of the box opening and of its closing; also the start of the first line.
         */
        public static long fadeDuration = 300;
        public long[] wordStartTimes;
        public long[] wordDurations;

        public WordGroup(Layout layout, int lineIndex, PointF textOrigin, long startTime) {
            super(layout, lineIndex, textOrigin);
            this.startTime = startTime;

            //当前行里面的文本宽度
            lineWidth = charLeftX[text.length() - 1] + charWidths[text.length() - 1] - charLeftX[0];

            //按空格分割的文本数组
            wordTexts = text.toString().split(" ");
            // Consecutive spaces give empty words that advance charIndex by 1, which keeps later
            // words aligned with their characters.
            wordStartTimes = new long[wordTexts.length];
            wordDurations = new long[wordTexts.length];
            wordX = new float[wordTexts.length];
            int charIndex = 0;
            for (int i = 0; i < wordTexts.length; i++) {
                // 每个字显示的开始间隔时间
                wordStartTimes[i] = startTime + i * 50;
                // Later words move slightly slower. With 2 words the durations are 160 and 200 ms,
                // and the last word always gets 200.
                wordDurations[i] = (long) (((i + 1) * 0.4 / wordTexts.length + 0.6f) * 200);
                wordX[i] = charLeftX[charIndex];
                // Skips past the word and the single space after it.
                charIndex += wordTexts[i].length() + 1;
            }
        }
    }

    private List<WordGroup> words;
    private long wordDelay;
    private float lineHeight;
    private float baseline;
    /**
     * Static, so all instances share these values, and each layout rewrites them.
     */
    private static float gapSize;
    private static float padding;

    public DisplayTextView(Context context) {
        super(context);
        init();
    }

    public DisplayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // init style
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.BLACK)};
        textStyles = new TextStyle[]{new TextStyle(0)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {


        //每一行文本显示特效的间隔时间
        wordDelay = (durationMs - WordGroup.fadeDuration * 2) / layout.getLineCount();

        // prepare all word-groups
        words = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            // Line i starts at fadeDuration + i * wordDelay, even when earlier lines were skipped.
            words.add(new WordGroup(layout, i, textOrigin, WordGroup.fadeDuration + i * wordDelay));
        }

        lineHeight = layout.getLineBottom(0) - layout.getLineTop(0);
        baseline = layout.getLineBaseline(0);
        padding = 10 * getResources().getDisplayMetrics().density;
        gapSize = 3 * getResources().getDisplayMetrics().density;


    }

    public void init() {
        initStyles();
        resetLayout();
    }


    @Override
    protected float getAnimateMaxHeight() {
        // Only one line shows at a time, so the height is one line plus padding.
        return lineHeight + padding * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Widest line plus padding on both sides, the largest the box ever grows.
        float maxWidth = 0;
        for (WordGroup word : words) {
            maxWidth = Math.max(word.lineWidth, maxWidth);
        }
        return maxWidth + padding * 2;
    }


    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getNewVersionLocalTime();

        float left;

        // top of the text line without padding
        float textTop = center.y - lineHeight / 2;
        // Box edges including padding; the phases below move them.
        float top = center.y - lineHeight / 2 - padding;
        float bottom = center.y + lineHeight / 2 + padding;
        float width;

        // Opening. In the first half a gapSize-high bar grows from 0 to the first line's full
        // width; in the second half its bottom drops to full height. Example: progress 0.25 gives
        // half the width.
        if (time < WordGroup.fadeDuration) {
            float progress = time * 1.0f / WordGroup.fadeDuration;
            width = padding * 2;
            if (!words.isEmpty()) {
                width += words.get(0).lineWidth;
            }

            if (progress < 0.5f) {
                width *= (progress) * 2f;
                bottom = top + gapSize;
            } else {
                bottom = top + gapSize + (bottom - top - gapSize) * (progress - 0.5f) * 2f;
            }
        } else if (time > durationMs - WordGroup.fadeDuration) {
            float progress = (time - durationMs + WordGroup.fadeDuration) * 1.0f / WordGroup.fadeDuration;
            width = padding * 2;
            if (!words.isEmpty()) {
                width += words.get(words.size() - 1).lineWidth;
            }

            if (progress < 0.5f) {
                top += (bottom - top - gapSize) * (progress) * 2f;
            } else {
                top = bottom - gapSize;
                width *= 1 - (progress - 0.5f) * 2f;
            }
        } else {
            // Between the two phases, the width is that of the latest line whose first word has
            // begun, counted 60 ms early. For 100 ms after that it moves linearly from the
            // previous line's width; example: widths 200 and 300, 50 ms in, give 250. The first
            // line has no previous line and jumps straight to its width.
            width = 0;
            for (int i = 0; i < words.size(); i++) {
                WordGroup word = words.get(i);
                if (word.wordTexts.length > 0) {
                    long wordStartTime = word.wordStartTimes[0] - 60;

                    if (time >= wordStartTime) {
                        width = word.lineWidth + padding * 2;

                        if (time <= wordStartTime + 100) {
                            if (i - 1 > -1) {
                                float deltaWidth = words.get(i - 1).lineWidth + padding * 2;
                                float percent = (time - wordStartTime) * 1.0f / 100;      //百分比必须要是小数
                                width = deltaWidth + (width - deltaWidth) * percent;
                            }
                            break;
                        }
                    }
                }
            }
        }

        left = center.x - width / 2;
        drawRectStyled(canvas, left, top, center.x + width / 2, bottom, 0);
        // Clips to the text band without padding, so words sliding in from above or out below are
        // cut off at its edges.
        canvas.clipRect(center.x - width / 2, textTop, center.x + width / 2, textTop + lineHeight);
        for (WordGroup word : words) {
            for (int i = 0; i < word.wordTexts.length; i++) {
                long delay = word.wordStartTimes[i] - 60;

                // Entering: the word moves from one line height above the slot down to rest over
                // wordDurations[i], then stays until wordDelay has passed.
                if (time >= delay && time < delay + wordDelay) {
                    float progress = (time - delay) * 1.0f / word.wordDurations[i];
                    if (progress > 1)
                        progress = 1;
                    float fraction = easeInOutQuad(progress);
                    float y = baseline + textTop + lineHeight * (fraction - 1);
                    drawTextItem(canvas, word.wordTexts[i], word.wordX[i], y, textStyles[0]);
                } else if (time >= delay + wordDelay) {

                    float progress = (time - delay - wordDelay) * 1.0f / word.wordDurations[i];
                    if (progress > 1)
                        continue;
                    float fraction = easeOutQuad(progress);
                    float y = baseline + textTop + lineHeight * fraction;
                    drawTextItem(canvas, word.wordTexts[i], word.wordX[i], y, textStyles[0]);
                }
            }
        }

    }
}
