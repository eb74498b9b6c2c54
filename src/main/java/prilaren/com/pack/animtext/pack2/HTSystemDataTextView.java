/*
 * Draws a two-branch data callout: from a ring at an anchor point, a grey line splits into an
 * upper and a lower branch that bend away and run right between a label above and a value below. A
 * red stroke sweeps along each branch and settles on the run beside the text, the labels type in,
 * and the values fade in from the right. refreshTextStyles measures the four text styles, lays out
 * the four text rectangles, loads both branch paths into PathMeasure objects and computes the fit
 * bounds. onDraw reads the tracks at currentFrame and cuts segments from those measures, so it
 * depends on what refreshTextStyles leaves behind.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSystemDataTextView extends AnimateTextView {
    /**
     * Frame ranges and 0-to-1 progress pairs for each track; rightFrames holds two ranges, 10 to
     * 70 for lineTrack and 0 to 60 for strokeTrack.
     */
    private static final int[] pathFrames = new int[]{0, 60};
    private static final float[] pathProgress = new float[]{0, 1};
    private static final int[] rightFrames = new int[]{10, 70, 0, 60};
    private static final float[] rightProgress = new float[]{0, 1, 0, 1};
    private static final int[] labelFrames = new int[]{48, 88};
    private static final float[] labelProgress = new float[]{0, 1};
    private static final int[] valueFrames = new int[]{78, 108};
    private static final float[] valueProgress = new float[]{0, 1};
    private static final int[] fadeFrames = new int[]{0, 60};
    private static final float[] fadeProgress = new float[]{0, 1};
    private static final int[] blinkFrames = new int[]{60, 90};
    private static final float[] blinkProgress = new float[]{0, 1};
    private RectF boundsRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float label1Height = 0;
    private float label1Width = 0;
    private float value1Height = 0;
    private float value1Width = 0;
    private float label2Height = 0;
    private float label2Width = 0;
    private float value2Height = 0;
    private float value2Width = 0;
    private RectF label1Rect = new RectF();
    private RectF value1Rect = new RectF();
    private RectF label2Rect = new RectF();
    private RectF value2Rect = new RectF();
    /**
     * Fraction of the upper branch that lies before its final run beside the text.
     */
    private float pathScale = 1.0f;
    private float pathLength = 0;
    private PathMeasure leftMeasure = new PathMeasure();
    private PathMeasure rightMeasure = new PathMeasure();
    private Path pathBuffer = new Path();
    /**
     * Rounds the branch corners with radius 20 when the strokes are drawn.
     */
    private CornerPathEffect cornerEffect = new CornerPathEffect(20);

    /**
     * Ring centre and start of both branches, set in refreshTextStyles.
     */
    private PointF anchorPoint = new PointF();

    /**
     * Each track holds one keyframe from 0 to 1; the draw methods scale that progress into path
     * lengths, radii or character counts.
     */
    protected KeyframeTrack pathTrack = new KeyframeTrack();
    protected KeyframeTrack lineTrack = new KeyframeTrack();
    protected KeyframeTrack strokeTrack = new KeyframeTrack();
    protected KeyframeTrack labelTrack = new KeyframeTrack();
    protected KeyframeTrack valueTrack = new KeyframeTrack();
    protected KeyframeTrack dotTrack = new KeyframeTrack();
    protected KeyframeTrack blinkTrack = new KeyframeTrack();


    public HTSystemDataTextView(Context context) {
        super(context);
        init();
    }

    public HTSystemDataTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Index 0 draws the grey base lines; index 1 draws the red strokes, the rings and the dot.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#4d4d4d")),
                new ShapeStyle(Color.parseColor("#FF0000"))};
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStyle(Paint.Style.STROKE);


        // Styles 0 and 2 are the left-aligned labels, and 1 and 3 the right-aligned values drawn
        // under them.
        textStyles = new TextStyle[]{new TextStyle(80.0f), new TextStyle(50.0f),
                new TextStyle(80.0f), new TextStyle(50.0f)};

        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "DATA 01";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "0.097";
        textStyles[1].fillPaint.setColor(Color.parseColor("#FF0000"));

        textStyles[2].setTextAlign(Paint.Align.LEFT);
        textStyles[2].text = "DATA 02";
        textStyles[2].fillPaint.setColor(Color.WHITE);

        textStyles[3].setTextAlign(Paint.Align.RIGHT);
        textStyles[3].text = "0.034";
        textStyles[3].fillPaint.setColor(Color.parseColor("#FF0000"));
    }

    private void initAnimators() {
        // The bezier easing times the ring and the blink; the three path tracks use
        // easeInOutCubic, and the text tracks are added without an easing argument.
        BezierEasing easing = new BezierEasing(0.18f, 0.18f, 0, 0.92f, false);
        pathTrack.addKeyframe(pathFrames[0], pathFrames[1], pathProgress[0], pathProgress[1], v -> easeInOutCubic(v));
        lineTrack.addKeyframe(rightFrames[0], rightFrames[1], rightProgress[0], rightProgress[1], v -> easeInOutCubic(v));
        strokeTrack.addKeyframe(rightFrames[2], rightFrames[3], rightProgress[2], rightProgress[3], v -> easeInOutCubic(v));
        labelTrack.addKeyframe(labelFrames[0], labelFrames[1], labelProgress[0], labelProgress[1]);
        valueTrack.addKeyframe(valueFrames[0], valueFrames[1], valueProgress[0], valueProgress[1]);
        dotTrack.addKeyframe(fadeFrames[0], fadeFrames[1], fadeProgress[0], fadeProgress[1], easing);
        blinkTrack.addKeyframe(blinkFrames[0], blinkFrames[1], blinkProgress[0], blinkProgress[1], easing);
    }


    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    public int getTotalFrame() {
        return 216;
    }

    @Override
    public int getStillFrame() {
        return 108;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width comes from the padded bounds, height from the superclass.
        return boundsRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Scratch Paint copied from each style in turn so every text is measured with its own
        // size; the 35 line spacing matches the newline advance in drawTypingText and drawLabels.
        Paint measurePaint = new Paint();

        measurePaint.set(textStyles[0].fillPaint);
        label1Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        label1Height = measureMultiLine(textStyles[0].text, '\n', 35.0f, measurePaint, true);
        measurePaint.set(textStyles[1].fillPaint);
        value1Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        value1Height = measureMultiLine(textStyles[1].text, '\n', 35.0f, measurePaint, true);
        measurePaint.set(textStyles[2].fillPaint);
        label2Width = maxLineWidth(splitLines(textStyles[2].text, '\n'), measurePaint);
        label2Height = measureMultiLine(textStyles[2].text, '\n', 35.0f, measurePaint, true);
        measurePaint.set(textStyles[3].fillPaint);
        value2Width = maxLineWidth(splitLines(textStyles[3].text, '\n'), measurePaint);
        value2Height = measureMultiLine(textStyles[3].text, '\n', 35.0f, measurePaint, true);

        // The widest of the four texts sets the length of the final run of each branch.
        float segment2Length = Math.max(Math.max(label1Width, value1Width), Math.max(label2Width, value2Width));
        // Each branch's vertical offset from the anchor is at least 200 and grows with the text
        // between it and the centre: value1 below the upper run, label2 above the lower. With
        // value1Height 50 the 200 wins, giving center.y - 202.25; with 150 it becomes center.y -
        // 212.25.
        float leftRealY = center.y - (Math.max(200.0f, value1Height + 60.0f) + 2.25f);
        float rightRealY = center.y + (Math.max(200.0f, label2Height + 60.0f) + 2.25f);

        // The layout spans segment2Length + 530, centred on center.x. The anchor sits 30 in from
        // the left end, so from the anchor to endX is segment2Length + 500, the 500 being the bent
        // part of each branch.
        float halfLength = (segment2Length + 500.0f + 30.0f) / 2.0f;
        float endX = center.x + halfLength;

        // All four texts are right-aligned at endX; labels end 32.25 above their run and values
        // start 32.25 below it.
        float label1Left = endX - label1Width;
        float label1Bottom = leftRealY - 32.25f;
        float label1Top = label1Bottom - label1Height;
        label1Rect.set(label1Left, label1Top, endX, label1Bottom);

        float value1Left = endX - value1Width;
        float value1Top = leftRealY + 32.25f;
        float value1Bottom = value1Height + value1Top;
        value1Rect.set(value1Left, value1Top, endX, value1Bottom);

        float label2Left = endX - label2Width;
        float label2Bottom = rightRealY - 32.25f;
        float label2Top = label2Bottom - label2Height;
        label2Rect.set(label2Left, label2Top, endX, label2Bottom);

        float value2Left = endX - value2Width;
        float value2Top = 32.25f + rightRealY;
        float value2Bottom = value2Height + value2Top;
        value2Rect.set(value2Left, value2Top, endX, value2Bottom);

        anchorPoint.set(center.x - halfLength + 30, center.y);


        Path leftPath = new Path();
        // Both branches start 2.25 either side of the anchor, run 200 level, bend over the next
        // 200 to their offset, then run level to endX, so the last piece, from anchor.x + 500 to
        // endX, is exactly segment2Length long.
        leftPath.moveTo(anchorPoint.x, anchorPoint.y - 2.25f);
        leftPath.lineTo(anchorPoint.x + 200, anchorPoint.y - 2.25f);
        leftPath.lineTo(anchorPoint.x + 400, leftRealY);
        leftPath.lineTo(anchorPoint.x + 500, leftRealY);
        leftPath.lineTo(endX, leftRealY);
        leftMeasure.setPath(leftPath, false);

        Path rightPath = new Path();
        rightPath.moveTo(anchorPoint.x, anchorPoint.y + 2.25f);
        rightPath.lineTo(anchorPoint.x + 200, anchorPoint.y + 2.25f);
        rightPath.lineTo(anchorPoint.x + 400, rightRealY);
        rightPath.lineTo(anchorPoint.x + 500, rightRealY);
        rightPath.lineTo(endX, rightRealY);
        rightMeasure.setPath(rightPath, false);

        // The right path is measured on its own when drawn, since the branches differ when their
        // vertical offsets do. With offsets of 202.25 and widest text 300, the length is 200 + 282.8 +
        // 100 + 300 ≈ 882.8, so pathScale ≈ 0.66.
        pathLength = leftMeasure.getLength();
        // share of the path before the part under the labels
        pathScale = (pathLength - segment2Length) / pathLength;

        // Bounds reach from 15 left of the anchor to endX and from the top label to the bottom
        // value, each padded by 5% of its span: a 1000-wide span gets 50 on each side.
        float l = anchorPoint.x - 15;
        float topAll = label1Rect.top;
        float bottomAll = value2Rect.bottom;

        float paddingX = (endX - l) * 0.05f;
        float paddingY = (bottomAll - topAll) * 0.05f;
        boundsRect.set(l - paddingX, topAll - paddingY, endX + paddingX, bottomAll + paddingY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLinesAndRing(canvas);
        drawLabels(canvas);
    }

    @Override
    public RectF getFitRect() {
        return boundsRect;
    }

    public void drawLinesAndRing(Canvas canvas) {
        int currentFrame = this.currentFrame;

        float pathValue = pathTrack.valueAt(currentFrame);
        float lineValue = lineTrack.valueAt(currentFrame);
        float strokeValue = strokeTrack.valueAt(currentFrame);

        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setPathEffect(cornerEffect);
        shapeStyles[0].setStrokeWidth(4.5f);

        // The zero-length lineTo at the origin gives pathBuffer an operation before the segment;
        // getSegment is called with startWithMoveTo true, so the segment opens with its own moveTo
        // and is not joined to it.
        pathBuffer.reset();
        pathBuffer.lineTo(0, 0);
        // Grey base strokes: each branch grows to pathValue of its own length, so both reach their
        // ends together at frame 60.
        leftMeasure.getSegment(pathLength * 0, pathLength * pathValue, pathBuffer, true);
        drawPathStyled(canvas, pathBuffer, 0);

        pathBuffer.reset();
        pathBuffer.lineTo(0, 0);
        float rightLength = rightMeasure.getLength();
        rightMeasure.getSegment(rightLength * 0, rightLength * pathValue, pathBuffer, true);
        drawPathStyled(canvas, pathBuffer, 0);


        // The style is set back to STROKE each frame because the centre dot below leaves
        // shapeStyles[1] on FILL.
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setPathEffect(cornerEffect);
        shapeStyles[1].setStrokeWidth(13.5f);

        pathBuffer.reset();
        pathBuffer.lineTo(0, 0);
        // The red stroke runs from lineValue * (pathLength - segment2Length) to strokeValue *
        // pathLength. strokeTrack leads by 10 frames, so the stroke sweeps forward and, once both
        // reach 1 at frame 70, covers only the final run: with the figures above, 582.8 to 882.8.
        leftMeasure.getSegment(pathLength * lineValue * pathScale, pathLength * strokeValue, pathBuffer, true);
        drawPathStyled(canvas, pathBuffer, 1);

        pathBuffer.reset();
        pathBuffer.lineTo(0, 0);
        // The start simplifies to (rightLength - segment2Length) * lineValue, so the lower stroke
        // also ends on its own final run even when its length differs from pathLength.
        rightMeasure.getSegment((rightLength - pathLength + pathLength * pathScale) * lineValue, rightLength * strokeValue, pathBuffer, true);
        drawPathStyled(canvas, pathBuffer, 1);

        float dotV = dotTrack.valueAt(currentFrame);
        // The ring grows to radius 30 over frames 0 to 60, and the filled dot to a fifth of that,
        // 6.
        float ringRadius = dotV * 30;
        shapeStyles[1].setStrokeWidth(2.25f);
        drawCircleStyled(canvas, anchorPoint.x, anchorPoint.y, ringRadius, 1);
        if (currentFrame > blinkFrames[0]) {
            // Past frame 60 the blink ring restarts every 60 frames: frame 130 gives f = 10 and
            // reads blinkTrack at 70, a third of the way through its 60-to-90 range, while f from
            // 30 to 59 reads beyond frame 90.
            float f = currentFrame % blinkFrames[0];
            float blinkV = blinkTrack.valueAt((int) (blinkFrames[0] + f));
            float blinkRadius = blinkV * 30;
            drawCircleStyled(canvas, anchorPoint.x, anchorPoint.y, blinkRadius, 1);
        }
        shapeStyles[1].setStyle(Paint.Style.FILL);
        drawCircleStyled(canvas, anchorPoint.x, anchorPoint.y, ringRadius / 5.0f, 1);
    }

    public void drawLabels(Canvas canvas) {
        int currentFrame = this.currentFrame;

        // Both labels type in together over frames 48 to 88, and both values fade in over frames
        // 78 to 108.
        float labelV = labelTrack.valueAt(currentFrame);
        float value = valueTrack.valueAt(currentFrame);

        drawTypingText(canvas, textStyles[0], label1Rect.left, label1Rect.top + measureLineHeight(textStyles[0].fillPaint), labelV);
        drawTypingText(canvas, textStyles[2], label2Rect.left, label2Rect.top + measureLineHeight(textStyles[2].fillPaint), labelV);

        // Multi-line values are drawn line by line from the rectangle's top, advancing one line
        // height plus 35, and empty lines are skipped without advancing; a single-line value uses
        // the rectangle's bottom as its baseline.
        if (textStyles[1].text.contains("\n")) {
            String[] split1 = textStyles[1].text.split("\n");
            float baseline = value1Rect.top + measureLineHeight(textStyles[1].fillPaint);
            for (String line : split1) {
                if (line.length() > 0) {
                    // Values are right-aligned at the rectangle's right edge and built leftwards
                    // by drawFadingText.
                    drawFadingText(canvas, line, textStyles[1], value1Rect.right, baseline, value);
                    baseline += measureLineHeight(textStyles[1].fillPaint) + 35.0f;
                }
            }
        } else {
            drawFadingText(canvas, textStyles[1].text, textStyles[1], value1Rect.right, value1Rect.bottom, value);
        }

        if (textStyles[3].text.contains("\n")) {
            String[] split2 = textStyles[3].text.split("\n");
            float baseline = value2Rect.top + measureLineHeight(textStyles[3].fillPaint);
            for (String line : split2) {
                if (line.length() > 0) {
                    drawFadingText(canvas, line, textStyles[3], value2Rect.right, baseline, value);
                    baseline += measureLineHeight(textStyles[3].fillPaint) + 35.0f;
                }
            }
        } else {
            drawFadingText(canvas, textStyles[3].text, textStyles[3], value2Rect.right, value2Rect.bottom, value);
        }
    }

    /**
     * Types a style's text one code point at a time: v sets how many have been reached, and the
     * last eight reached drop in from below and fade in.
     */
    public void drawTypingText(Canvas canvas, TextStyle style, float startX, float baseline, float v) {
        if (style == null)
            return;
        String target = style.text;
        int count = target.codePointCount(0, target.length());
        // i runs 8 past the code point count so that at v = 1 even the last character has left the
        // drop-in window. For "DATA 01" (7 code points) at v = 0.5, i = 7: all seven are drawn, j
        // = 0 at 7/8 and j = 6 at 1/8 of 0.7 alpha, and j = 4 to 6 show a substitute character.
        int i = (int) ((count + 4 * 2) * v);

        float x = startX;
        for (int j = 0, off = 0; j < Math.min(i, count); j++, off = target.offsetByCodePoints(off, 1)) {
            int codePoint = target.codePointAt(off);
            float offset = 0;
            float alpha = style.fillPaint.getAlpha();

            // A newline counts toward i like any character but only moves to the next line, using
            // the same 35 spacing as measureMultiLine in refreshTextStyles.
            if (codePoint == '\n') {
                baseline += measureLineHeight(style.fillPaint) + 35.0f;
                x = startX;
            } else {
                // the last characters typed so far drop in, fade in and show the preceding character first
                if (j > i - 4 * 2) {
                    float distance = i - j;
                    // At distance = 1 a character sits 17.5 low at 0.7/8 of the alpha. The drop
                    // shrinks and the alpha rises as distance nears 8.
                    offset = 20 * ((4 * 2 - distance) / (4 * 2));
                    if (distance < 4) {
                        // This draws the code point one lower in value (a D shows as a C), not the
                        // previous character of the text, and the x advance below measures that
                        // substituted glyph.
                        codePoint--;
                    }
                    // Characters at distance 8 or more keep the full alpha; inside the window the
                    // alpha is at most 0.7 × 7/8 of it.
                    style.setAlpha((int) (0.7f * alpha * distance / (4 * 2)));
                }
                drawTextItem(canvas, String.valueOf(Character.toChars(codePoint)), x, baseline + offset, style);
                float charWidth = style.fillPaint.measureText(String.valueOf(Character.toChars(codePoint)));
                x += charWidth;
                // Restores the alpha read before this character so the next one starts from the
                // style's own value.
                style.setAlpha((int) alpha);
            }
        }
    }

    /**
     * Fades text in from its right end: startX is the right edge, each code point is drawn there
     * and x moves left by its width, matching the RIGHT alignment set on both value styles.
     */
    public void drawFadingText(Canvas canvas, String text, TextStyle style, float startX, float baseline, float v) {
        if (style == null)
            return;
        int count = text.codePointCount(0, text.length());
        // i is the leftmost code point reached, and code points within 3 of it are faded. The +4
        // lets i pass below 0 so every code point is opaque at v = 1. For "0.097" at v = 0.5, i =
        // 5 - 4 = 1: j = 4 down to 1 draw at 3/4, 2/4, 1/4 and 0 of 0.7 alpha, and j = 0 is not
        // drawn; at v = 1, i = -4 and every distance is at least 4.
        int i = count - (int) ((count + 4) * v);

        float x = startX;
        for (int j = count - 1, off = text.length(); j >= Math.max(i, 0); j--, off = text.offsetByCodePoints(off, -1)) {
            // Walking offsets with codePointBefore and offsetByCodePoints keeps surrogate pairs
            // together.
            int codePoint = text.codePointBefore(off);
            float alpha = style.fillPaint.getAlpha();

            float distance = Math.abs(i - j);
            if (distance < 4) {
                style.setAlpha((int) (0.7f * alpha * distance / 4));
            }
            drawTextItem(canvas, String.valueOf(Character.toChars(codePoint)), x, baseline, style);
            float charWidth = style.fillPaint.measureText(String.valueOf(Character.toChars(codePoint)));
            x -= charWidth;
            style.setAlpha((int) alpha);
        }
    }
}
