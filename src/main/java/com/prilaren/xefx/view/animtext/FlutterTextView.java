/*
 * Shows the first word of the text large and the remaining text smaller beneath it. Letters appear
 * in turn and then bounce vertically in a decaying wobble. layoutText flattens tabs and newlines
 * to spaces, lays out the two parts separately and turns every character into a Letter with a line
 * index and start time. onDraw sets the text size for each letter and stretches it by wobbleScale
 * of the letter's own age.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class FlutterTextView extends AnimateTextView {

    public FlutterTextView(Context context) {
        super(context);
    }

    public FlutterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Letter {
        private char ch;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float baseline;

        /**
         * Milliseconds after the animation starts at which the letter first appears.
         */
        private long startTime;

        private int lineIndex; // 1:first, 2:second

        public Letter(TextLine line, int start, int lineIndex) {
            ch = line.text.charAt(start);
            left = line.charX[start];
            top = line.top;
            right = line.charX[start] + line.charWidth[start];
            bottom = line.bottom;
            baseline = line.baseline;

            this.lineIndex = lineIndex;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    private Matrix transform = new Matrix();
    /**
     * Sizes for the first word and for the rest, kept so onDraw can switch textPaint per letter.
     */
    private float smallTextSize;
    private float largeTextSize;
    private TextLine firstLine;
    private TextLine secondLine;
    private List<Letter> letters;

    @Override
    protected void initMetrics() {
        super.initMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        margin = 60.0f * dm.density;
    }

    @Override
    protected void layoutText(StaticLayout testLayout) {
        super.layoutText(testLayout);

        // Tabs and newlines become spaces so the text splits on whitespace, and split[0] is taken
        // as the first word.
        text = text.replace("\t", " ");
        text = text.replace("\n", " ");

        String[] split = text.split("\\s+");

        DisplayMetrics dm = getResources().getDisplayMetrics();

        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17.0f, dm);
        largeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40.0f, dm);

        setTextSize(largeTextSize);
        testLayout = new StaticLayout(split[0], textPaint, (int) (width - margin * 2.0f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // The first word is centred vertically on the view using its single line's height.
        PointF firstOffset = new PointF(margin, height / 2.0f - (testLayout.getLineBottom(0) - testLayout.getLineTop(0)) / 2);
        firstLine = new TextLine(testLayout, 0, firstOffset);

        setTextSize(smallTextSize);
        // Everything after the first word's characters goes into its own small-size layout.
        String rest = text.substring(split[0].length());
        StaticLayout restLayout = new StaticLayout(rest, textPaint, (int) (width - margin * 2.0f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Placed half the large line's height below where it would sit if centred alone, which
        // puts it under the first word.
        PointF secondOffset = new PointF(margin,
                height / 2.0f - (restLayout.getLineBottom(0) - restLayout.getLineTop(0)) / 2 + (testLayout.getLineBottom(0) - testLayout.getLineTop(0)) / 2);
        secondLine = new TextLine(restLayout, 0, secondOffset);

        letters = new ArrayList<>();

        buildLetters(firstLine, 1);
        buildLetters(secondLine, 2);
        for (int i = 1; i < restLayout.getLineCount(); ++i) {
            buildLetters(new TextLine(restLayout, i, secondOffset), 2);
        }
    }

    /**
     * Schedules letters 60 ms apart and restarts at 0 after each space, so every word in a line
     * starts at the same moment and types out left to right. For example, in "ab cd" the letters
     * start at 0, 60, 120, 0 and 60.
     */
    public void buildLetters(TextLine line, int lineIndex) {
        long startTime = 0;
        for (int i = 0; i < line.end - line.start; ++i) {
            Letter letter = new Letter(line, i, lineIndex);
            letter.setStartTime(startTime);
            letters.add(letter);
            startTime += 60;

            if (letter.ch == ' ') {
                startTime = 0;
            }
        }
    }


    /**
     * Treats every 1.2 ms of age as one degree and returns a sine whose amplitude steps down from
     * 5 to 0.1 across successive bands, then 0 once the scaled age reaches 2160 (about 2.6 s). The
     * first band uses half the angle, giving one positive hump over its first 360 degrees.
     */
    public float wobbleScale(long localTime) {
        double filpDuration = 1.2;
        double wobbleScale = localTime / filpDuration;
        float wobbleDegrees = (float) (wobbleScale * (Math.PI / 180));

        if (wobbleScale < 360.0f)
            return (float) (5.0f * Math.sin(0.5 * wobbleDegrees));
        else if (wobbleScale < 540.0f)
            return (float) -(3.0f * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 720.0f)
            return (float) -(2.0f * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 900.0f)
            return (float) -(1.0f * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 1080.0f)
            return (float) -(0.5f * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 1260.0f)
            return (float) -(0.3 * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 1620.0f)
            return (float) -(0.2 * Math.sin(wobbleDegrees));
        else if (wobbleScale - 180.0f < 1980.0f)
            return (float) -(0.1 * Math.sin(wobbleDegrees));
        else return 0.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getLocalTime();
        // Repaints the whole background each frame before drawing the visible letters.
        canvas.drawColor(backgroundColor);

        for (Letter letter : letters) {
            if (letter.startTime > localTime) {
                continue;
            }
            if (letter.lineIndex == 1) {
                textPaint.setTextSize(largeTextSize);
            } else {
                textPaint.setTextSize(smallTextSize);
            }

            canvas.save();

            // The pivot is at x equal to half the letter's width and y at its bottom; translating
            // to it, scaling and translating back leaves that point fixed.
            float x = (letter.right - letter.left) / 2.0f;
            float y = letter.bottom;
            // A wobble of 5 gives a vertical scale of 1.5, and negative values squash the letter.
            float scaleY = wobbleScale(localTime - letter.startTime) / 10.0f;
            transform.setScale(1.0f, 1.0f + scaleY);
            transform.preTranslate(-x, -y);
            transform.postTranslate(x, y);
            canvas.concat(transform);

            canvas.drawText(letter.ch + "", letter.left, letter.baseline, textPaint);
            transform.reset();

            canvas.restore();
        }
    }
}
