/*
 * Lays the words out one per row, with each row scaled to the same width, and plays two
 * animations. In the first, the rows drop in from the top, bounce and settle. In the final 1100
 * ms, each word grows and fades after its own random delay. setColors normalizes the palette to
 * four entries and requests a layout. onLayoutReady then measures, merges, stacks, centers and
 * times the words, and onDraw reads those precomputed DropWord fields and changes some of them.
 * The words list keeps layout order, while dropOrder is re-sorted by current scale on each frame
 * of the final phase.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;

public class DropTextView extends AnimateTextView {


    /**
     * The target row width: 50 dp, which is 100 px at density 2.
     */
    private float maxWidth;
    private List<DropWord> words;
    private List<DropWord> dropOrder;
    private int[] colors;
    private int baseColor;

    private long totalDuration = 1100;

    private float maxScale = 3;
    private float scaleBase = 1000;
    /**
     * The grow curve maps p from 0 to 1 onto a scale of 1 to 3, so it is 1000 to 3000 divided by
     * 1000.
     */
    private float scaleRange = scaleBase * maxScale;

    public DropTextView(Context context) {
        super(context);
        maxWidth = getResources().getDisplayMetrics().density * 50;
        init();
    }

    public DropTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = getResources().getDisplayMetrics().density * 50;
        init();
    }


    private void setWordTiming(int i, DropWord word) {
        // With a 700 ms duration, a word falls for 350 ms, bounces for 210 ms, and eases to rest
        // in the remaining 140 ms.
        word.peakTime = word.startTime + (long) (DropWord.duration * 0.5);
        word.settleTime = word.peakTime + (long) (DropWord.duration * 0.3);

        int next = i == words.size() - 1 ? i : i + 1;
        int last = i == 0 ? i : i - 1;

        // A word overshoots below its baseline by a quarter of the next word's size, then rebounds
        // above it by a quarter of the previous word's size. For example, a next scale of 80 gives
        // peakY = baseline + 20. The first and last words use their own scale where there is no
        // neighbor.
        word.peakY = word.baseline + words.get(next).scale / 4;
        word.settleY = word.baseline - words.get(last).scale / 4;
    }


    private void setColors(int[] colors) {
        this.colors = colors;
        // A null or empty array is kept unchanged. Otherwise the palette becomes exactly four
        // colors: longer arrays are cut to four, and shorter ones repeat cyclically, so {A,B}
        // becomes {A,B,A,B}. onLayoutReady depends on this because it indexes with % 4.
        if (this.colors != null && this.colors.length > 0) {
            if (this.colors.length == 4) {
                this.colors = colors;
            } else if (this.colors.length > 4) {
                this.colors = new int[4];
                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[2];
                this.colors[3] = colors[3];

            } else {
                this.colors = new int[4];
                for (int i = 0; i < 4; i++) {
                    this.colors[i] = colors[i % colors.length];
                }
            }
        }

        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].fillPaint.setColor(0xffffffff);
        textStyles[0].text = "Double\nTap to\nAdd Text";

        baseColor = 0xffffffff;
        enabled = false;

        int[] colors = new int[4];
        colors[0] = 0xffffffff;
        colors[1] = 0xff46485F;
        colors[2] = 0xff2E7BBF;
        colors[3] = 0xfffce86d;
        setColors(colors);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, getResources().getDisplayMetrics());
        textStyles[0].setTextSize(textSize);

        // Tabs and newlines become spaces so that every word is split out. Leading whitespace
        // leaves an empty first token, which the loop skips.
        String s = textStyles[0].text.replace("\t", " ").replace("\n", " ");
        String[] wordsArray = s.split("\\s+");
        words = new ArrayList<>();
        dropOrder = new ArrayList<>();

        float y = 0;
        int colorIndex = 0;

        for (int i = 0; i < wordsArray.length; i++) {
            if (wordsArray[i].length() == 0)
                continue;

            DropWord word = new DropWord();
            word.text = wordsArray[i];
            word.color = colors[colorIndex++ % 4];

            // The size is reset before every measurement because the previous iteration left the
            // paint at that word's scaled size.
            textStyles[0].setTextSize(textSize);
            float width = textStyles[0].fillPaint.measureText(word.text);
            // Each row is scaled to exactly maxWidth. For example, with maxWidth 100 and textSize
            // 50, a 200 px word gets a scale of 25. A word under two thirds of maxWidth is joined
            // with the next token instead, and i skips past that token.
            if (width > maxWidth * 0.67f) {
                word.scale = textSize * (maxWidth / width);
            } else if (i + 1 < wordsArray.length) {
                // Short words are joined with the next one into a single line.
                word.splitIndex = word.text.length() + 1;
                word.text = word.text + " " + wordsArray[i + 1];
                word.altColor = colors[colorIndex++ % 4];
                width = textStyles[0].fillPaint.measureText(word.text);
                word.scale = textSize * (maxWidth / width);
                i++;
            } else {
                word.scale = textSize * (maxWidth / width);
            }

            textStyles[0].setTextSize(word.scale);
            StaticLayout wordLayout = new StaticLayout(word.text, textStyles[0].fillPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0F, false);
            word.right = wordLayout.getLineRight(0);
            word.baseline = wordLayout.getLineBaseline(0) + y;
            word.top = y;
            word.bottom = wordLayout.getLineBottom(0);

            if (word.splitIndex > 0) {
                // After i++, wordsArray[i] is the second word. The full row's right edge minus
                // that word's own right edge gives the x offset where the second word starts.
                wordLayout = new StaticLayout(wordsArray[i], textStyles[0].fillPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0F, false);
                word.splitOffset = word.right - wordLayout.getLineRight(0);
            }

            words.add(word);
            dropOrder.add(word);

            // Each row's top is set to the previous row's baseline. Stacking stops once the
            // baseline passes the height minus four times baseScale.
            y = word.baseline;
            if (y > getHeight() - baseScale * 4) {
                break;
            }
        }

        // This centers the block vertically. For example, a height of 1000 and a block ending at
        // 600 gives offsetY = 200.
        float offsetY = getHeight() / 2 - y / 2;

        int wordI = 0;
        for (DropWord word : words) {
            // Later words start earlier, 100 ms apart, so the bottom row drops in first and the
            // top row drops in last.
            word.startTime = (words.size() - wordI) * 100;
            word.baseline += offsetY;
            word.top += offsetY;
            word.bottom += offsetY;

            setWordTiming(wordI, word);

            // The random delay of 0 to 300 ms and fall time of 200 to 800 ms make each word leave
            // at its own pace in the final phase.
            word.delay = (long) (Math.random() * 300);
            word.fallTime = (long) (200 + Math.random() * 600);

            wordI++;
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);

        baseColor = textStyles[0].fillPaint.getColor();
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

        long time = getNewVersionLocalTime();

        if (time > durationMs - totalDuration) {
            // Time is rebased to run from 0 to 1100 within the final phase.
            time = time - durationMs + totalDuration;

            for (DropWord word : words) {
                // Progress is clamped at 0 during the delay and then squared to accelerate. The
                // scale is 1 + 2p², capped at 4.5. Alpha is 1.3 - p², so a word stays opaque until
                // p² reaches 0.3. For example, delay 100, fallTime 400 and time 500 give p² = 1, a
                // scale of 3 and alpha 0.3.
                float p = (time - word.delay) * 1.0f / word.fallTime;
                if (p < 0)
                    p = 0;
                p = p * p;
                word.animScale = (scaleBase + (scaleRange - scaleBase) * p) / scaleBase;
                if (word.animScale > maxScale * 1.5) {
                    word.animScale = maxScale * 1.5f;
                }
                word.animAlpha = 1.3F - p;
                if (word.animAlpha > 1) {
                    word.animAlpha = 1;
                } else if (word.animAlpha < 0) {
                    word.animAlpha = 0;
                }
            }

            // The sort is ascending by animScale, so the largest words are painted last, on top.
            Collections.sort(dropOrder);

            for (int i = 0; i < dropOrder.size(); i++) {
                DropWord word = dropOrder.get(i);
                if (word.animAlpha != 0) {
                    // setColor also replaces the paint's alpha, so the word alpha is applied after
                    // it, and again after switching to altColor.
                    textStyles[0].fillPaint.setColor(word.color);
                    textStyles[0].setAlpha((int) (word.animAlpha * 255));
                    textStyles[0].setTextSize(word.scale * word.animScale);

                    // Each word's distance from the view center is scaled by animScale, so the
                    // block spreads outward as it grows. x keeps the scaled row centered.
                    float y = getHeight() / 2 + (word.baseline - getHeight() / 2) * word.animScale;
                    float x = viewWidth / 2.0f - (word.right * word.animScale) / 2;

                    if (word.splitIndex == 0) {
                        drawTextItem(canvas, word.text, x, y, textStyles[0]);
                    } else {
                        drawTextItem(canvas, word.text.substring(0, word.splitIndex), x, y, textStyles[0]);
                        textStyles[0].fillPaint.setColor(word.altColor);
                        textStyles[0].setAlpha((int) (word.animAlpha * 255));
                        drawTextItem(canvas, word.text.substring(word.splitIndex), x + word.splitOffset * word.animScale, y, textStyles[0]);
                    }
                }
            }
        } else {
            // The loop runs from the bottom row upward. lastWordTop holds the top of the row drawn
            // just before, starting from the view height.
            float lastWordTop = getHeight();
            textStyles[0].fillPaint.setColor(baseColor);
            for (int i = words.size() - 1; i > -1; i--) {
                DropWord word = words.get(i);
                if (time < word.startTime) {
                    continue;
                }

                float y;

                // During the fall, y eases from 0 toward peakY. If y passes the row below by more
                // than 30 px, y is pulled a quarter of the way toward the fall position from that
                // row's top. peakTime and peakY are also moved to the current time and position,
                // so the bounce starts from there. This change stays for later frames.
                if (time < word.peakTime) {
                    float p = (time - word.startTime) * 1.0f / (word.peakTime - word.startTime);
                    p = easeOutCubic(p);
                    y = word.peakY * p;
                    if (y - lastWordTop > 30) {
                        y = lastWordTop * 3 / 4 + y / 4;
                        word.peakTime = time;
                        word.peakY = y;
                    }
                } else if (time < word.settleTime) {
                    float p = (time - word.peakTime) * 1.0f / (word.settleTime - word.peakTime);
                    p = easeInOutCubic(p);
                    y = word.peakY + (word.settleY - word.peakY) * p;
                } else {
                    // The rest segment is clamped at 1, so the word stays at its baseline once its
                    // 700 ms have passed.
                    float p = (time - word.settleTime) * 1.0f / (word.startTime + DropWord.duration - word.settleTime);
                    if (p > 1) {
                        p = 1;
                    }
                    p = easeOutCubic(p);
                    y = word.settleY + (word.baseline - word.settleY) * p;
                }

                float x = getWidth() / 2 - word.right / 2;
                textStyles[0].setTextSize(word.scale);
                textStyles[0].fillPaint.setColor(word.color);
                if (word.splitIndex == 0) {
                    drawTextItem(canvas, word.text, x, y, textStyles[0]);
                } else {
                    drawTextItem(canvas, word.text.substring(0, word.splitIndex), x, y, textStyles[0]);
                    textStyles[0].fillPaint.setColor(word.altColor);
                    drawTextItem(canvas, word.text.substring(word.splitIndex), x + word.splitOffset, y, textStyles[0]);
                }

                lastWordTop = word.top;
            }
        }
    }

    /**
     * Per-word layout, timing and animation state. It compares by current animScale so that
     * dropOrder can be sorted by draw depth.
     */
    private static class DropWord implements Comparable {
        public long startTime;
        public long peakTime;
        public long settleTime;

        public String text;
        public float scale;
        public float right;
        public float top;
        public float bottom;
        public float baseline;
        public int color;

        public float peakY;
        public float settleY;

        public int splitIndex;
        public float splitOffset;
        public int altColor;

        public long delay;
        public long fallTime;

        public float animScale;
        public float animAlpha;

        /**
         * A single duration shared by all words, which drives the timing in setWordTiming and in
         * the rest segment of onDraw.
         */
        public static long duration = 700;

        public int compareScale(DropWord o) {
            return Float.compare(animScale, o.animScale);
        }

        @Override
        public int compareTo(Object o) {
            return compareScale((DropWord) o);
        }
    }
}
