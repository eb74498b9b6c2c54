/*
 * Animates a two-panel caption: a title area above a navy name panel. Three rows of five
 * rectangles, each row in its own color, spread from a stacked pile into strips while their
 * heights grow and the rotated rows flatten. A grow track then lifts the white row into the title
 * area and slides both texts up into their clipped windows, reverses, and finally the row heights
 * collapse. refreshTextStyles sizes innerRect (title) and barsRect (name) from the measured text.
 * drawBarsAndTexts samples every track at currentFrame and draws the rows first and the texts
 * last.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTHealthCare2TextView extends AnimateTextView {

    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF titleRect = new RectF();
    private float titleTextExtent = 0;
    private float titleTextWidth = 0;

    private RectF nameRect = new RectF();
    private float nameTextExtent = 0;
    private float nameTextWidth = 0;

    private RectF barsRect = new RectF();
    private RectF innerRect = new RectF();

    public HTHealthCare2TextView(Context context) {
        super(context);
        init();
    }

    public HTHealthCare2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // Index 0 (white) fills the first row and 1 the second. Index 2 (navy) fills the third
        // row, which is drawn last and sits behind the white name text.
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#D2DC30")),
                new ShapeStyle(Color.parseColor("#283D7A")),
        };

        textStyles = new TextStyle[] {
                new TextStyle(90),
                new TextStyle(150),
        };

        for (TextStyle text : textStyles) {
            text.setTextAlign(Paint.Align.LEFT);
        }

        textStyles[0].fillPaint.setColor(Color.parseColor("#283D7A"));
        textStyles[0].text = "Health Care Management";

        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[1].text = "JANE DOE";
    }

    /**
     * Spacing runs from -1 to 0 and sets the step between rectangles in drawBarsAndTexts,
     * spreading each pile into a strip.
     */
    private static final int[] spacingFrames = {0, 72};
    private static final float[] spacingValues = {-1, 0};

    /**
     * Every row count climbs from 0 to 5 starting at frame 0 and ends at frame 33, 40 or 48, so
     * the rows fill in one after another.
     */
    private static final int[] rowFrames = {0, 33, 40, 48};
    private static final float[] rowValues = {0, 5};

    /**
     * Read as start/end pairs: indices 0–5 hold the opening spans of the first, second and third
     * rows (0–60, 7–46, 14–53), and indices 6–11 hold their closing spans (153–201, 163–211,
     * 158–205).
     */
    private static final int[] barFrames = {0, 60, 7, 46, 14, 53, 153, 201, 163, 211, 158, 205};
    private static final float[] barValues = {0, 1, 1, 0};

    /**
     * Both tracks start at frame 0 and settle over 72 frames: 3 to 0 degrees for the second row
     * and 6 to 0 for the third.
     */
    private static final int[] rotateFrames = {0, 72};
    private static final float[] rotateValues = {3, 0, 6, 0};

    /**
     * Drives barGrowOffset: going from 1 to 0 over frames 84–132 brings the title row up and the
     * texts into view, and going from 0 to 1 over frames 133–181 sends them back.
     */
    private static final int[] growFrames = {84, 132, 133, 181};
    private static final float[] growValues = {1, 0, 0, 1};

    protected KeyframeTrack spacingAnim = new KeyframeTrack();

    protected KeyframeTrack firstRowAnim = new KeyframeTrack();
    protected KeyframeTrack secondRowAnim = new KeyframeTrack();
    protected KeyframeTrack thirdRowAnim = new KeyframeTrack();

    protected KeyframeTrack firstBarAnim = new KeyframeTrack();
    protected KeyframeTrack secondBarAnim = new KeyframeTrack();
    protected KeyframeTrack thirdBarAnim = new KeyframeTrack();

    protected KeyframeTrack firstRotateAnim = new KeyframeTrack();
    protected KeyframeTrack secondRotateAnim = new KeyframeTrack();

    protected KeyframeTrack barGrowAnim = new KeyframeTrack();

    private void setupAnimators() {
        BezierEasing bezierEasing = new BezierEasing(0.33f, 0, 0, 1, false);

        spacingAnim.addKeyframe(spacingFrames[0], spacingFrames[1], spacingValues[0], spacingValues[1], v -> easeOutCubic(v));

        firstRowAnim.addKeyframe(rowFrames[0], rowFrames[1], rowValues[0], rowValues[1], v -> easeInOutQuad(v));
        secondRowAnim.addKeyframe(rowFrames[0], rowFrames[2], rowValues[0], rowValues[1], v -> easeInOutQuad(v));
        thirdRowAnim.addKeyframe(rowFrames[0], rowFrames[3], rowValues[0], rowValues[1], v -> easeInOutQuad(v));

        firstBarAnim.addKeyframe(barFrames[0], barFrames[1], barValues[0], barValues[1], bezierEasing);
        firstBarAnim.addKeyframe(barFrames[6], barFrames[7], barValues[2], barValues[3], v -> easeInOutCubic(v));
        secondBarAnim.addKeyframe(barFrames[2], barFrames[3], barValues[0], barValues[1], bezierEasing);
        secondBarAnim.addKeyframe(barFrames[8], barFrames[9], barValues[2], barValues[3], v -> easeInOutCubic(v));
        thirdBarAnim.addKeyframe(barFrames[4], barFrames[5], barValues[0], barValues[1], bezierEasing);
        thirdBarAnim.addKeyframe(barFrames[10], barFrames[11], barValues[2], barValues[3], v -> easeInOutCubic(v));

        firstRotateAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], bezierEasing);
        secondRotateAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[2], rotateValues[3], bezierEasing);

        barGrowAnim.addKeyframe(growFrames[0], growFrames[1], growValues[0], growValues[1], v -> easeInOutQuart(v));
        barGrowAnim.addKeyframe(growFrames[2], growFrames[3], growValues[2], growValues[3], v -> easeInOutQuart(v));
    }

    public void drawBarsAndTexts(Canvas canvas) {
        // At grow 1 the offset equals the name panel's height, which moves the name's laid-out box
        // fully below its clip; at 0 everything sits at its laid-out position.
        final float barGrowOffset = barGrowAnim.valueAt(currentFrame) * barsRect.height();

        final float spacing = spacingAnim.valueAt(currentFrame);
        // Truncating and adding 1 turns the track value into a count. A value of 2.7 gives 3
        // rectangles, and the cap of 5 keeps the final value 5 from producing a sixth.
        final int firstRowCount = Math.min(5, (int)firstRowAnim.valueAt(currentFrame) + 1);
        final int secondRowCount = Math.min(5, (int)secondRowAnim.valueAt(currentFrame) + 1);
        final int thirdRowCount = Math.min(5, (int)thirdRowAnim.valueAt(currentFrame) + 1);
        final float firstRowHeight = firstBarAnim.valueAt(currentFrame) * barsRect.height();
        final float secondRowHeight = secondBarAnim.valueAt(currentFrame) * barsRect.height();
        // The extra 2 px let the navy row, drawn last, overhang the panel by 1 px above and below.
        final float thirdRowHeight = thirdBarAnim.valueAt(currentFrame) * (barsRect.height() + 2);
        final float firstRotate = firstRotateAnim.valueAt(currentFrame);
        final float secondRotate = secondRotateAnim.valueAt(currentFrame);

        // Draw the first row
        float rectLeft = barsRect.left;
        float rectWidth = innerRect.width() / 5;
        // Example with innerRect from -225 to -65 and barsRect from -65 to 225: at grow 0 the
        // center is 80 - 160 = -80, so a 290 px white row spans -225 to 65 and its top is level
        // with innerRect's top. The navy row drawn later covers the part below -65.
        float rectCenter = barsRect.centerY() - innerRect.height() + Math.min(innerRect.height(), barGrowOffset);

        for (int i = 0; i < firstRowCount; i++) {
            drawRectStyled(canvas, rectLeft, rectCenter - firstRowHeight / 2, rectLeft + rectWidth + 2, rectCenter + firstRowHeight / 2, 0);
            // Step is rectWidth*(1+spacing)-1. At spacing -1 each rectangle sits 1 px left of
            // the previous, stacked. At 0 the step is rectWidth-1 while each rectangle is
            // rectWidth+2 wide, so neighbours overlap by 3 px and five of them span the width
            // without seams.
            rectLeft += rectWidth + rectWidth * spacing - 1;
        }

        // Draw the second row
        rectLeft = barsRect.left;
        rectWidth = innerRect.width() / 5;
        rectCenter = barsRect.centerY();
        // Rectangle i turns by i/5 of the angle around this distant pivot, so the first rectangle
        // never turns and the row fans out from it. At 3 degrees the five rectangles turn 0, 0.6,
        // 1.2, 1.8 and 2.4 degrees.
        PointF rotateCenter = new PointF(innerRect.right + innerRect.width() * 2, barsRect.bottom + innerRect.width());

        for (int i = 0; i < secondRowCount; i++) {
            canvas.save();
            canvas.rotate(firstRotate * i / 5, rotateCenter.x, rotateCenter.y);
            drawRectStyled(canvas, rectLeft, rectCenter - secondRowHeight / 2, rectLeft + rectWidth + 2, rectCenter + secondRowHeight / 2, 1);
            canvas.restore();
            // Same step as the first row, written in a different order.
            rectLeft += spacing * rectWidth + rectWidth - 1;
        }

        // Draw the third row
        rectLeft = barsRect.left - 1;
        // The third row is sized from barsRect rather than innerRect, so it matches the name
        // panel's width, and it starts 1 px to the left to cover the edge.
        rectWidth = barsRect.width() / 5;
        rectCenter = barsRect.centerY();
        rotateCenter = new PointF(barsRect.right + barsRect.width() * 2, barsRect.bottom + barsRect.width());

        for (int i = 0; i < thirdRowCount; i++) {
            canvas.save();
            canvas.rotate(secondRotate * i / 5, rotateCenter.x, rotateCenter.y);
            drawRectStyled(canvas, rectLeft, rectCenter - thirdRowHeight / 2, rectLeft + rectWidth + 2, rectCenter + thirdRowHeight / 2, 2);
            canvas.restore();
            rectLeft += spacing * rectWidth + rectWidth - 1;
        }

        // Draw the title texts
        float titleOffset = Math.min(innerRect.height(), barGrowOffset);

        canvas.save();
        canvas.clipRect(innerRect);
        drawItemLines(canvas, textStyles[0], '\n', this.titleRect.left, this.titleRect.centerY() + titleOffset, 15);
        canvas.restore();

        canvas.save();
        canvas.clipRect(barsRect);
        drawItemLines(canvas, textStyles[1], '\n', this.nameRect.left, this.nameRect.centerY() + barGrowOffset, 15);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        titleTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        titleTextExtent = measureMultiLine(textStyles[0].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        nameTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        nameTextExtent = measureMultiLine(textStyles[1].text, '\n', 15, measurePaint, true);

        // The title panel pads 30 above and below and 60 on the left, with 240 extra on the right.
        // The name panel pads 60 on every side.
        float titleHeight = titleTextExtent + 60;
        float titleWidth = titleTextWidth + 60 + 240;
        float nameHeight = nameTextExtent + 60 + 60;
        float nameWidth = nameTextWidth + 60 + 60;

        float maxWidth = Math.max(titleWidth, nameWidth);
        float leftX = center.x - maxWidth / 2;
        float totalHeight = titleHeight + nameHeight;
        // innerRect stacks directly on barsRect, because its bottom, center.y - totalHeight/2 +
        // titleHeight, equals bottomY - nameHeight. Example: a 1000x100 title and an 800x170 name
        // around (0,0) give maxWidth 1300, innerRect (-650,-225,650,-65) and barsRect
        // (-650,-65,270,225).
        float bottomY = center.y + totalHeight / 2;

        barsRect.set(leftX, bottomY - nameHeight, leftX + nameWidth, bottomY);
        innerRect.set(center.x - maxWidth / 2, center.y - totalHeight / 2, center.x + maxWidth / 2, center.y - totalHeight / 2 + titleHeight);

        titleRect.set(innerRect.left + 60, innerRect.top + 30, innerRect.left + 60 + titleTextWidth, innerRect.top + 30 + titleTextExtent);
        nameRect.set(barsRect.left + 60, barsRect.top + 60, barsRect.left + 60 + nameTextWidth, barsRect.top + 60 + nameTextExtent);

        // Covers both panels, maxWidth wide, before the 5% padding on each side.
        fitRect.set(center.x - maxWidth / 2, center.y - totalHeight / 2, center.x + maxWidth / 2, center.y + totalHeight / 2);
        float dX = fitRect.width() * 0.05f;
        float dY = fitRect.height() * 0.05f;
        fitRect.set(fitRect.left - dX, fitRect.top - dY, fitRect.right + dX, fitRect.bottom + dY);
    }

    public void init() {
        setupAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * Frame 132 ends the grow-in, with both texts fully shown and all rows at full height.
     */
    @Override
    public int getStillFrame() {
        return 132;
    }

    /**
     * This is the last closing keyframe, where the second row finishes collapsing.
     */
    @Override
    public int getTotalFrame() {
        return 211;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarsAndTexts(canvas);
    }

}
