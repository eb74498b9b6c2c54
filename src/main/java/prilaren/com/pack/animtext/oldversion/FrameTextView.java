/*
 * Animates a text block inside a rectangular frame. A diagonal line grows from the center while
 * the text wipes in from both sides of it; the diagonal then shrinks away and a border is drawn
 * clockwise around the text. Near the end the border is erased and each line slides out to the
 * left. onLayoutReady must run before onDraw, since it builds the timed lines, the padded textRect
 * and the two wipe clip polygons that every draw helper reads. onDraw picks the text phase and the
 * border phase from the local time in milliseconds through separate checks.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class FrameTextView extends AnimateTextView {

    /**
     * animRect padded by margin on three sides, with a descent-adjusted bottom; the border, clip
     * polygons, diagonal and slide distance all derive from it.
     */
    private RectF textRect;
    /**
     * Endpoints of the diagonal line, reused each frame instead of allocated.
     */
    private PointF startPoint;
    private PointF endPoint;

    /**
     * Clip polygons that split textRect along the diagonal drawn in onDraw.
     */
    private Path leftWipePath;
    private Path rightWipePath;
    private Path scratchPath;

    private final float margin = 15 * getResources().getDisplayMetrics().density;

    public static class TimedLine extends LineInfo {
        /**
         * Slide-out time of the line in milliseconds, set in onLayoutReady.
         */
        public float duration;
        public TimedLine(Layout layout, int line, PointF textOrigin) {
            super(layout, line, textOrigin);
        }
    }

    private List<TimedLine> lines;

    public FrameTextView(Context context) {
        super(context);
        init();
    }
    public FrameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawLinesOffset(Canvas canvas, float offsetX) {
        for (LineInfo line : lines) {
            drawTextItem(canvas, line.text.toString(), line.charLeftX[0] + offsetX, line.baseline, textStyles[0]);
        }
    }

    private void drawLinesReveal(Canvas canvas, long localTime) {
        canvas.save();
        canvas.clipRect(animRect);
        for (TimedLine line : lines) {
            // Each line slides over its own duration, timed from 1500 ms before the end and
            // clipped to animRect. At durationMs − 1500 the argument is 0, so every line starts
            // in place, and even the slowest (1166 ms) is out before the end.
            float scale = easeInOutCubic(((localTime - durationMs) + 1500L) * 1f / line.duration);
            drawTextItem(canvas, line.text.toString(), line.charLeftX[0] - textRect.width()*scale, line.baseline, textStyles[0]);
        }
        canvas.restore();
    }

    private void drawWipe(Canvas canvas, long localTime, boolean right) {
        // The right half starts at 300 ms and the left at 700 ms, each taking 700 ms; the value is
        // capped at 1 so the half stays in place afterward.
        float scale = (localTime - (right ? 300 : 700)) * 1f / 700;
        scale = easeInOutCubic(scale > 1 ? 1 : scale);

        float direction = right ? -1 : 1;
        // Example: textRect width 400 at scale 0 gives 300 px; the right half starts 300 px to the
        // left and the left half 300 px to the right, each sliding to 0.
        float offsetX = textRect.width() * 0.75f * (1 - scale) * direction;

        // extra horizontal shift that settles between 700 and 1300 ms
        float opacityScale = easeOutCubic(1 - (localTime - 700) * 1f / 600);
        opacityScale = opacityScale > 1 ? 1 : (opacityScale < 0 ? 0 : opacityScale);

        canvas.save();
        // Shifts the right half right and the left half left by up to 40 px, so the halves start
        // apart and close together.
        canvas.translate(-direction * 40 * opacityScale, 0);
        canvas.clipPath(right ? rightWipePath : leftWipePath);
        drawLinesOffset(canvas, offsetX);
        canvas.restore();
    }

    /**
     * Grows the border from the top-left corner along top, right, bottom and left, one edge per
     * quarter of t; e.g. t 0.6 becomes 2.4, drawing top and right fully and 40% of the bottom from
     * the right.
     */
    private void drawBorderSweepClockwise(Canvas canvas, float t) {
        t *= 4;
        scratchPath.reset();
        scratchPath.moveTo(textRect.left, textRect.top);
        if (t < 1) {
            scratchPath.lineTo(textRect.left + textRect.width() * t, textRect.top);
        }
        else if (t < 2) {
            scratchPath.lineTo(textRect.right, textRect.top);
            scratchPath.lineTo(textRect.right, textRect.top + textRect.height() * (t - 1));
        }
        else if (t < 3) {
            scratchPath.lineTo(textRect.right, textRect.top);
            scratchPath.lineTo(textRect.right, textRect.bottom);
            scratchPath.lineTo(textRect.right - textRect.width() * (t - 2), textRect.bottom);
        }
        else {
            scratchPath.lineTo(textRect.right, textRect.top);
            scratchPath.lineTo(textRect.right, textRect.bottom);
            scratchPath.lineTo(textRect.left, textRect.bottom);
            scratchPath.lineTo(textRect.left, textRect.bottom - textRect.height() * (t - 3));
        }
        drawPathStyled(canvas, scratchPath, 0);
    }

    /**
     * Shrinks the border in the same clockwise order: the path runs counter-clockwise from the
     * top-left corner, and its far end retreats as t grows, so at t 1 nothing is left.
     */
    private void drawBorderSweepCounterClockwise(Canvas canvas, float t) {
        t *= 4;
        scratchPath.reset();
        scratchPath.moveTo(textRect.left, textRect.top);
        if (t < 1) {
            scratchPath.lineTo(textRect.left, textRect.bottom);
            scratchPath.lineTo(textRect.right, textRect.bottom);
            scratchPath.lineTo(textRect.right, textRect.top);
            scratchPath.lineTo(textRect.left + textRect.width() * t, textRect.top);
        }
        else if (t < 2) {
            scratchPath.lineTo(textRect.left, textRect.bottom);
            scratchPath.lineTo(textRect.right, textRect.bottom);
            scratchPath.lineTo(textRect.right, textRect.top + textRect.height() * (t - 1));
        }
        else if (t < 3) {
            scratchPath.lineTo(textRect.left, textRect.bottom);
            scratchPath.lineTo(textRect.right - textRect.width() * (t - 2), textRect.bottom);
        }
        else {
            scratchPath.lineTo(textRect.left, textRect.bottom - textRect.height() * (t - 3));
        }
        drawPathStyled(canvas, scratchPath, 0);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        startPoint = new PointF();
        endPoint = new PointF();

        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            TimedLine lineInfo = new TimedLine(layout, i, textOrigin);
            // Integer arithmetic over the layout index, so skipped empty lines still count; three
            // lines give 500, 833 and 1166 ms.
            lineInfo.duration = 500 + i*1000/layout.getLineCount();
            lines.add(lineInfo);
        }

        // Subtracts the last line's descent from the bottom padding; with no lines the plain
        // margin is used.
        float offsetY = lines.isEmpty() ? margin : (margin - lines.get(Math.max(0, lines.size() - 1)).descent);

        textRect = new RectF(animRect.left - margin, animRect.top - margin, animRect.right + margin, animRect.bottom + offsetY);

        scratchPath = new Path();
        rightWipePath = new Path();
        leftWipePath = new Path();

        // The diagonal runs from a quarter in on the top edge to a quarter in from the right on
        // the bottom edge. That matches the line drawn in onDraw, apart from its 10 px shift, and
        // the left path is the other side of it.
        rightWipePath.moveTo(textRect.left + textRect.width()/4, textRect.top);
        rightWipePath.lineTo(textRect.right, textRect.top);
        rightWipePath.lineTo(textRect.right, textRect.bottom);
        rightWipePath.lineTo(textRect.right - textRect.width()/4, textRect.bottom);
        rightWipePath.close();

        leftWipePath.moveTo(textRect.left + textRect.width()/4, textRect.top);
        leftWipePath.lineTo(textRect.left, textRect.top);
        leftWipePath.lineTo(textRect.left, textRect.bottom);
        leftWipePath.lineTo(textRect.right - textRect.width()/4, textRect.bottom);
        leftWipePath.close();
    }

    @Override
    public RectF getFitRect() {
        // Returns a copy, so callers cannot change textRect.
        return new RectF(textRect.left, textRect.top, textRect.right, textRect.bottom);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(0xFFFFFFFF);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(3*getResources().getDisplayMetrics().density);
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0f);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long localTime = getNewVersionLocalTime();

        // The last 1500 ms replace the static or wiped text with the sliding reveal.
        if (localTime > durationMs - 1500) {
            drawLinesReveal(canvas, localTime);
        }
        else {
            // Both wipes have finished by 1300 ms, so the text is drawn unclipped.
            if (localTime > 1300) {
                drawLinesOffset(canvas, 0);
            }
            else {
                drawWipe(canvas, localTime, true);
                drawWipe(canvas, localTime, false);
            }
        }

        // Grows the diagonal from the center to a quarter of the width and half the height each
        // way, shifted 10 px right.
        if (localTime < 700) {
            float scale = localTime * 1f / 700;
            scale = easeInOutCubic(scale);
            float offsetX = textRect.width() / 4 * scale;
            float offsetY = textRect.height()/2*scale;
            startPoint.set(center.x - offsetX + 10, center.y - offsetY);
            endPoint.set(center.x + offsetX + 10, center.y + offsetY);
            drawLineStyled(canvas, startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0);
        }
        else if (localTime < 900) {
            // From 700 to 900 ms the diagonal holds at its full length.
            startPoint.set(center.x - textRect.width() / 4 + 10, center.y - textRect.height()/2);
            endPoint.set(center.x + textRect.width() / 4 + 10, center.y + textRect.height()/2);
            drawLineStyled(canvas, startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0);
        }
        else if (localTime < 1500) {
            // Shrinks the diagonal back to the center over 600 ms with exponential easing.
            float scale = (localTime - 900) * 1f / 600;
            scale = easeInOutExpo(scale);
            float offsetX = textRect.width() / 4 * (1 - scale);
            float offsetY = textRect.height()/2 * (1 - scale);
            startPoint.set(center.x - offsetX + 10, center.y - offsetY);
            endPoint.set(center.x + offsetX + 10, center.y + offsetY);
            drawLineStyled(canvas, startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0);
        }
        else if (localTime < 2500) {
            // The border is drawn in over 1000 ms, reaching the full rectangle at 2500 ms.
            float scale = (localTime - 1500) * 1f / 1000;
            drawBorderSweepClockwise(canvas, easeInOutCubic(scale));
        }
        else if (localTime < durationMs - 2000) {
            // Static border until the closing phase.
            drawRectIn(canvas, textRect, 0);
        }
        else {
            // The erase is timed against the final 1500 ms, the same window in which the text
            // slides out.
            float scale = (localTime - (durationMs - 1500)) * 1f / 1500;
            drawBorderSweepCounterClockwise(canvas, easeInOutCubic(scale));
        }
    }
}
