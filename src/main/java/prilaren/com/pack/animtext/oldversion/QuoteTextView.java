/*
 * Reveals text word by word with a fade-in. onLayoutReady splits each non-empty line into words
 * that keep their x positions and baseline. init then gives each word a shuffled start time.
 * onDraw fades each word in over 2000 from its start and draws it opaque afterwards. Start times
 * are random, so the reveal order changes with each layout.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class QuoteTextView extends AnimateTextView {
    private List<LineInfo> lines;

    private List<TimedWord> words;

    private List<Long> startTimes;

    public QuoteTextView(Context context) {
        super(context);
        notifyLayout();
    }

    public QuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        notifyLayout();
    }

    /**
     * Splits a line at spaces, and each word keeps its trailing space. i counts characters
     * consumed so far and indexes charLeftX for the word's x. Example: "Tap to" adds "Tap " at
     * charLeftX[0] with i = 4, then the leftover "to" at charLeftX[4]. The 1000 start time is
     * replaced in init.
     */
    private void measureItemWidth(LineInfo lineInfo) {
        // Tabs and newlines become spaces of the same length, so they also split words without
        // shifting indices into charLeftX.
        String string = lineInfo.text.toString().replace("\t", " ").replace("\n", " ");
        int i = 0;
        while (true) {
            int indexOf = string.indexOf(" ");
            if (indexOf == -1) {
                break;
            }
            String substring = string.substring(0, indexOf + 1);
            this.words.add(new TimedWord(substring, 1000, lineInfo.baseline, lineInfo.charLeftX[i]));
            string = string.substring(indexOf + 1);
            i += substring.length();
        }
        // Adds a last word with no trailing space. For "Double\n", i reaches the length 7, so
        // nothing more is added.
        if (i != lineInfo.text.length()) {
            this.words.add(new TimedWord(string, 1000, lineInfo.baseline, lineInfo.charLeftX[i]));
        }
    }

    private void notifyLayout() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        this.textStyles = new TextStyle[]{new TextStyle(0.0f)};
        this.textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        // All three lists are recreated because init appends to startTimes and words must match
        // the new layout one to one.
        this.lines = new ArrayList();
        this.words = new ArrayList();
        this.startTimes = new ArrayList();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                LineInfo lineInfo = new LineInfo(layout, i, textOrigin);
                this.lines.add(lineInfo);
                measureItemWidth(lineInfo);
            }
        }
        init();
    }

    public int randomInt(int bound) {
        return new Random().nextInt(bound);
    }

    public void init() {
        // Produces one time per word. The first three steps always add 200 and later ones add 200
        // only on a coin flip. Example with five words: 0, 200, 400, 600, then 600 or 800.
        // Shuffling randomizes which word gets each time, and equal times make words appear
        // together.
        long time = 0;
        for (int i = 0; i < words.size(); i++) {
            startTimes.add(time);
            if (i <= 2 || randomInt(2) == 1) {
                time += 200;
            }
        }
        Collections.shuffle(startTimes);
        for (int i = 0; i < words.size(); i++) {
            words.get(i).startTime = startTimes.get(i);
        }
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();

        for (TimedWord timedWord : words) {
            if (localTime >= timedWord.startTime && localTime < timedWord.startTime + 2000) {
                // Alpha rises linearly from 0 to 255. Example: 1000 after the start gives 0.5 *
                // 255, truncated to 127.
                textStyles[0].setAlpha((int) (((localTime - timedWord.startTime) / 2000f) * 255));
                drawTextItem(canvas, "" + timedWord.text, timedWord.left, timedWord.top, textStyles[0]);
            } else if (localTime >= timedWord.startTime + 2000) {
                textStyles[0].setAlpha(255);
                drawTextItem(canvas, "" + timedWord.text, timedWord.left, timedWord.top, textStyles[0]);
            }
        }
    }

    /**
     * Holds a word, its start time and position; top is given the line's baseline.
     */
    public static class TimedWord {
        private long startTime;
        private String text;
        private float top;
        private float left;

        public TimedWord(String text, long startTime, float top, float left) {
            this.text = text;
            this.startTime = startTime;
            this.top = top;
            this.left = left;
        }
    }
}
