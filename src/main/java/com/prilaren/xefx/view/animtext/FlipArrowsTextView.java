/*
 * Lays out text to fit the view, then animates a red arrow outline that grows around the text
 * block and turns solid, while each character slides up into place in turn. layoutText picks a
 * text size. collectLines then gathers the line extents into lineTop, lineBottom, minLeft and
 * maxWidth. computeArrowGeometry derives segment lengths from those, and buildChars schedules each
 * character's start time. The steps must run in that order because each reads fields set by the
 * one before. onDraw reads the elapsed time every frame and draws the arrow and the characters
 * from this shared state.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class FlipArrowsTextView extends AnimateTextView {

    /**
     * Ten density-independent pixels in device pixels, set in initMetrics; the layout width loses
     * twice this, and the text is shifted right by twice this.
     */
    private float marginPx;
    /**
     * Top of the first non-empty line minus 10 px; with lineBottom it bounds the arrow frame
     * vertically.
     */
    private float lineTop;
    /**
     * Bottom of the non-empty line scanned last plus 10 px, since collectLines overwrites it for
     * every line.
     */
    private float lineBottom;
    private float textSpan;
    /**
     * Smallest left x of any line's first character; the frame starts here and the arrow's point
     * sits arrowWidth further left.
     */
    private float minLeft;
    private float endTime;
    private float baseLeft;

    /**
     * Start time of the next character to schedule; buildChars adds charDelay per character, so
     * after layout it holds 50 ms past the last character's start.
     */
    private int startDelay;
    private int charDelay;
    /**
     * Milliseconds each character takes to slide up into its resting place.
     */
    private int charDuration;

    private Path arrowPath;
    private Paint paint;
    /**
     * Horizontal depth of the arrow's point: 1.5 times marginPx, or the text span if that is
     * smaller.
     */
    private float arrowWidth;
    /**
     * Widest line, from its first character's left edge to its last character's right edge; also
     * used as the length of the top and bottom edges.
     */
    private float maxWidth;
    private float arrowHeight;
    private float arrowBase;
    private float slantLength;
    private float shaftLength;
    private float padding;
    /**
     * Sum of the outline's segment lengths in pixels; the outline is drawn at ten pixels per
     * millisecond, so it completes at totalDuration / 10 ms.
     */
    private float totalDuration;
    private List<TextLine> lines;
    private List<AnimChar> chars;


    private final int arrowColor = 0xfff5263c;

    public FlipArrowsTextView(Context context) {
        super(context);
    }

    public FlipArrowsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initMetrics() {
        super.initMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        marginPx = 10.0f * dm.density;
    }

    @Override
    protected void layoutText(StaticLayout testLayout) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // initial text size
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30.0f, dm);
        setTextSize(textSize);

        // keep shrinking until the layout fits the height
        int floatWidth = Math.max(0, (int) (width - marginPx * 2.0f));
        testLayout = new StaticLayout(text, textPaint, floatWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int textHeight;
        // Height from the top of the first line to the bottom of the last.
        textHeight = testLayout.getLineBottom(testLayout.getLineCount() - 1) - testLayout.getLineTop(0);

        float maxHeight = height;
        float lastSize = textSize;
        // At most three passes. Each moves the size 40% of the way from the current size down to
        // the size that would scale the height exactly to fit. For example, size 30 with 200 px of
        // text in a 150 px view gives lastSize 22.5 and a new size of 25.5.
        for (int attempts = 3; textHeight > maxHeight; --attempts) {
            if (attempts <= 0) {
                break;
            }
            lastSize = textSize * maxHeight / textHeight;
            textSize = (textSize - lastSize) * 0.4f + lastSize;
            setTextSize(textSize);
            testLayout = new StaticLayout(text, textPaint, (int) (width - marginPx * 2.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textHeight = testLayout.getLineBottom(testLayout.getLineCount() - 1) - testLayout.getLineTop(0);
        }

        // keep shrinking until the line count matches the text
        while (testLayout.getLineCount() != (maxLineCount(text) + 1)) {
            textSize--;
            setTextSize(textSize);
            testLayout = new StaticLayout(text, textPaint, (int) (width - marginPx * 2.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textHeight = testLayout.getLineBottom(testLayout.getLineCount() - 1) - testLayout.getLineTop(0);
        }
        // If the line-count pass left the text taller than the view, the size falls back to
        // lastSize from the last height pass, or to the starting size if no pass ran.
        if (textHeight > maxHeight) {
            textSize = lastSize;
            setTextSize(textSize);
            testLayout = new StaticLayout(text, textPaint, (int) (width - marginPx * 2.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textHeight = testLayout.getLineBottom(testLayout.getLineCount() - 1) - testLayout.getLineTop(0);
        }

        // Widest horizontal extent over all layout lines; the left starts at the largest int value
        // so any real line edge replaces it.
        float resultLeft = 2147483647f, resultRight = 0.0f;
        for (int i = 0; i < testLayout.getLineCount(); ++i) {
            if (testLayout.getLineLeft(i) < resultLeft) {
                resultLeft = testLayout.getLineLeft(i);
            }
            if (testLayout.getLineRight(i) > resultRight) {
                resultRight = testLayout.getLineRight(i);
            }
        }

        // Shifts the layout right by twice marginPx and centres it vertically in the view.
        offset = new PointF(marginPx * 2.0f,
                height / 2.0f - textHeight / 2);

        bounds = new RectF(resultLeft + offset.x,
                testLayout.getLineTop(0) + offset.y,
                resultRight + offset.x,
                testLayout.getLineBottom(testLayout.getLineCount() - 1) + offset.y);
        lines = new ArrayList<>();
        chars = new ArrayList<>();
        // Times are in milliseconds: the first character starts at 500 ms and each later one 50 ms
        // after the one before.
        startDelay = 500;
        charDelay = 50;
        charDuration = 80;
        // Sentinels that collectLines narrows to the real leftmost edge and widest line.
        minLeft = 10000f;
        maxWidth = 0f;

        //分析行
        collectLines(testLayout);

        int lastLineIndex = Math.max(0, lines.size() - 1);
        // Vertical distance from the first kept line's top to the last one's bottom, or 0 when no
        // line has text.
        textSpan = (lines != null && lines.size() > 0) ? (lines.get(lastLineIndex).bottom - lines.get(0).top) : 0f;
        baseLeft = minLeft;
        endTime = baseLeft + maxWidth;
        padding = 0.0f;
        // For example, with marginPx 30 a 100 px span gives a point 45 px deep, while a 20 px span
        // gives 20.
        arrowWidth = textSpan < 1.5 * marginPx ? textSpan : 1.5f * marginPx;
        arrowPath = new Path();
        paint = new Paint();
        // Begins as a 3 px stroke; drawArrowPath switches the style to fill once the outline is
        // complete.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(arrowColor);

        //计算箭头的尺寸
        computeArrowGeometry();

        //创建动画文字的所有字符
        buildChars(testLayout);

        duration = (long) totalDuration;
        // Because buildChars advanced startDelay past every character, this covers all character
        // slides, a further 2000 ms hold, and the outline's drawing time of totalDuration / 10.
        duration = (long) (startDelay + charDuration + 2000 + totalDuration / 10.f);
    }

    /**
     * Creates one AnimChar per character of each non-empty line, taking positions from TextLine,
     * and gives them start times charDelay apart in reading order. It also appends each TextLine
     * to lines.
     */
    private void buildChars(StaticLayout testLayout) {
        for (int i = 0; i < testLayout.getLineCount(); ++i) {
            if (testLayout.getLineStart(i) == testLayout.getLineEnd(i))
                continue;
            TextLine line = new TextLine(testLayout, i, offset);
            lines.add(line);
            // line.end - line.start is the number of characters in the line, so j indexes charX
            // and charWidth directly.
            for (int j = 0; j < (line.end - line.start); ++j) {
                AnimChar ch = new AnimChar(line.text.charAt(j),
                        line.charX[j],
                        line.top,
                        line.charX[j] + line.charWidth[j],
                        line.bottom,
                        line.baseline, line.ascent);
                ch.setStartTime(startDelay);
                startDelay += charDelay;
                chars.add(ch);
            }
        }
    }

    /**
     * The right edge is the frame height and the top and bottom edges are maxWidth each. Each
     * slanted side is the hypotenuse of arrowWidth and half the height plus padding. For example,
     * arrowWidth 45 and a 120 px tall frame give a slant of sqrt(45² + 60²) = 75.
     */
    private void computeArrowGeometry() {
        arrowHeight = lineBottom - lineTop;
        shaftLength = maxWidth;
        slantLength = (float) Math.sqrt(Math.pow(arrowWidth, 2.0) + Math.pow(padding + (lineBottom - lineTop) / 2.0f, 2.0));
        totalDuration = arrowHeight + shaftLength * 2.0f + padding * 2.0f + slantLength * 2.0f;
    }

    /**
     * Skips lines whose start equals their end. The first kept line sets lineTop, every kept line
     * overwrites lineBottom, and each one can lower minLeft or raise maxWidth. It reads the first
     * and last charX entries of each kept line.
     */
    private void collectLines(StaticLayout testLayout) {
        for (int i = 0; i < testLayout.getLineCount(); ++i) {
            if (testLayout.getLineStart(i) == testLayout.getLineEnd(i))
                continue;
            TextLine line = new TextLine(testLayout, i, offset);
            lines.add(line);
            if(lines.size() == 1){
                lineTop = line.top - 10f;
            }
            lineBottom =  line.bottom + 10f;
            if(minLeft > line.charX[0]){
                minLeft = line.charX[0];
            }
            // Line width runs from the first character's left edge to the last character's right
            // edge.
            float thiLineWidth = (line.charX[line.end - line.start - 1] + line.charWidth[line.end - line.start - 1]) -
                    line.charX[0];
            if(maxWidth < thiLineWidth){
                maxWidth = thiLineWidth;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getLocalTime();
        if (localTime > (arrowHeight + shaftLength * 2.0f + padding * 2.0f + slantLength * 2.0f) / 10.0f) {
            drawArrowPath( localTime, canvas);
            drawFlippingChars( localTime, canvas);
        } else{
            drawArrowPath( localTime, canvas);
            drawFlippingChars( localTime, canvas);
        }
    }

    /**
     * Characters before their start time are skipped. During their charDuration window they are
     * drawn shifted down by the remaining fraction of the line height, and after it they are drawn
     * at rest. For example, 40 ms into an 80 ms slide on a 60 px line, progress is 0.5 and the
     * glyph sits 30 px low.
     */
    private void drawFlippingChars(long localTime, Canvas canvas) {
        for (AnimChar aChar : chars) {
            if (localTime < aChar.startTime) {
                continue;
            }
            if (localTime < aChar.startTime + charDuration) {
                canvas.save();
                // During the slide anything below the baseline, including the part of the glyph
                // not yet risen, is clipped away.
                canvas.clipRect(0, aChar.top, getWidth(), aChar.baseline);
                float progress = (localTime - aChar.startTime) * 1.0f / charDuration;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                float offsetY = (1.0f - progress) * (aChar.bottom - aChar.top);
                canvas.drawText(aChar.ch + "", aChar.left, aChar.baseline + offsetY, textPaint);
                canvas.restore();
            } else {
                canvas.drawText(aChar.ch + "", aChar.left, aChar.baseline, textPaint);
            }
        }
    }

    // Draws the arrow outline segment by segment over time, then fills it.
    private void drawArrowPath( long localTime, Canvas canvas) {
        // Elapsed ms times 10 is the length of outline drawn so far, so each segment ends at its
        // cumulative length / 10; this is when the first slanted side ends.
        float solveSlantLength = slantLength / 10.0f;
        if (localTime <= solveSlantLength) {
            paint.setStyle(Paint.Style.STROKE);
            // The point sits arrowWidth left of minLeft at the frame's vertical middle; the first
            // side climbs from it toward the top-left corner, covering the fraction
            // localTime*10/slantLength.
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft - arrowWidth + arrowWidth * ((float) (localTime * 10L) / slantLength),
                    (lineBottom - lineTop) / 2.0f + lineTop - (lineBottom - lineTop) / 2.0f * ((float) (localTime * 10L) / slantLength));
            canvas.drawPath(arrowPath, paint);

            // Cleared after each draw so the next frame rebuilds the path instead of appending to
            // it.
            arrowPath.reset();
        } else if (localTime > solveSlantLength && localTime <= (slantLength + shaftLength) / 10.0f) {
            paint.setStyle(Paint.Style.STROKE);
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft, lineTop);
            arrowPath.lineTo(minLeft + ((float) ((localTime - solveSlantLength) * 10L) / shaftLength) * shaftLength, lineTop);
            canvas.drawPath(arrowPath, paint);

            arrowPath.reset();
        } else if (localTime > (slantLength + shaftLength) / 10.0f && localTime <= (slantLength + shaftLength + arrowHeight) / 10.0f) {
            paint.setStyle(Paint.Style.STROKE);
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop + ((float) ((localTime - (slantLength + shaftLength) / 10.0f) * 10L) / arrowHeight) * arrowHeight);
            canvas.drawPath(arrowPath, paint);

            arrowPath.reset();
        } else if (localTime > (slantLength + shaftLength + arrowHeight) / 10.0f && localTime <= (slantLength + shaftLength * 2.0f + arrowHeight) / 10.0f) {
            paint.setStyle(Paint.Style.STROKE);
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop + arrowHeight);
            arrowPath.lineTo(minLeft + shaftLength - ((float) ((localTime - (slantLength + shaftLength + arrowHeight) / 10.0f) * 10L) / shaftLength) * shaftLength,
                    lineTop + arrowHeight);
            canvas.drawPath(arrowPath, paint);

            arrowPath.reset();
        } else if (localTime > (shaftLength * 2.0f + slantLength + arrowHeight) / 10.0f && localTime <= (slantLength * 2.0f + shaftLength * 2.0f + arrowHeight) / 10.0f) {
            paint.setStyle(Paint.Style.STROKE);
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop + arrowHeight);
            arrowPath.lineTo(minLeft, lineTop + arrowHeight);
            arrowPath.lineTo(minLeft - ((float) ((localTime - (shaftLength * 2.0f + slantLength + arrowHeight) / 10.0f) * 10L) / slantLength) * arrowWidth,
                    (lineTop + arrowHeight) - ((float) ((localTime - (shaftLength * 2.0f + slantLength + arrowHeight) / 10.0f) * 10L) / slantLength) *
                            (lineBottom - lineTop) / 2.0f);
            canvas.drawPath(arrowPath, paint);

            arrowPath.reset();
        } else {
            paint.setStyle(Paint.Style.FILL);
            arrowPath.moveTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            arrowPath.lineTo(minLeft, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop);
            arrowPath.lineTo(minLeft + shaftLength, lineTop + arrowHeight);
            arrowPath.lineTo(minLeft, lineTop + arrowHeight);
            arrowPath.lineTo(minLeft - arrowWidth, (lineBottom - lineTop) / 2.0f + lineTop);
            canvas.drawPath(arrowPath, paint);

            arrowPath.reset();
        }
    }
}
