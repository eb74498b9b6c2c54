/*
 * Draws an animated percentage badge. A polyline runs from a cursor point to a circle around the
 * percent text, a ring inside the circle fills to the percentage, and the text fades in one
 * character at a time. refreshTextStyles works out the geometry and loads three PathMeasure
 * objects and their cached lengths. Each frame, drawShapes samples the keyframe tracks at
 * currentFrame and draws those fractions of the measured paths, then drawPercentText draws the
 * text. Until refreshTextStyles runs, all path lengths are 0, so no path segment has any length.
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

public class HTSystemPercentTextView extends AnimateTextView {
    /**
     * Each frames array holds start and end frames and each values array holds start and end
     * values; initTracks passes them pair by pair to addKeyframe.
     */
    private static final int[] segmentOneFrames = { 0, 60 };
    private static final float[] segmentOneValues = { 0.0F, 1.0F };

    /**
     * Two ranges in one array: the first pair drives fillTrackA (frames 10..70, 0 to 0.85) and the
     * second drives fillTrackB (frames 0..60, 0 to 1). The highlighted piece's tail trails its
     * head, and in the end it covers the last 15% of the line.
     */
    private static final int[] fillFrames = { 10, 70, 0, 60 };
    private static final float[] fillValues = { 0.0F, 0.85F, 0.0F, 1.0F };

    private static final int[] headFrames = { 60, 102 };
    /**
     * Four values share one frame range: headTrackA runs 0.5 to 0 and headTrackB runs 0.5 to 1, so
     * the circle stroke grows both ways from its midpoint.
     */
    private static final float[] headValues = { 0.5F, 0.0F, 0.5F, 1.0F };

    /**
     * The ring finishes at frame 152, which getStillFrame returns.
     */
    private static final int[] dotFrames = { 82, 152 };
    private static final float[] dotValues = { 0.0F, 1.0F };

    private static final int[] fadeFrames = { 90, 140 };
    private static final float[] fadeValues = { 0.0F, 1.0F };

    private static final int[] alphaFrames = { 0, 60 };
    private static final float[] alphaValues = { 0.0F, 1.0F };

    /**
     * The glow at the cursor loops by sampling this range again; see drawShapes.
     */
    private static final int[] glowFrames = { 60, 90 };
    private static final float[] glowValues = { 0.0F, 1.0F };

    /**
     * Line, circle and cursor bounds, padded 5% per side; getFitRect returns it and
     * getAnimateMaxWidth uses its width.
     */
    private RectF fitRect;

    private int measuredWidth;
    private int measuredHeight;

    private float textHeight;
    private float textWidth;
    private RectF textBounds;

    /**
     * Square of side boxSize centred on textBounds.
     */
    private RectF circleBounds;

    /**
     * Start of the polyline and centre of the cursor circles.
     */
    private PointF cursorPoint;
    /**
     * Scratch path reused for every segment, so it is reset before each getSegment call.
     */
    private Path path;

    /**
     * 追踪 线框&&圆框&&程度条路径
     */
    private PathMeasure linePathMeasure;
    private PathMeasure circlePathMeasure;
    private PathMeasure arcPathMeasure;
    private CornerPathEffect cornerEffect;

    /**
     * Cached in refreshTextStyles; drawShapes multiplies them by track fractions to get getSegment
     * distances.
     */
    private float linePathLength;
    private float circlePathLength;
    private float arcPathLength;

    private float lineTrimRatio;
    /**
     * Fraction of the ring to fill, taken from text such as "75%". It stays 1 when the text is not
     * digits followed by %.
     */
    private float percentScale;

    protected KeyframeTrack segmentOneTrack;
    protected KeyframeTrack fillTrackA;
    protected KeyframeTrack fillTrackB;
    protected KeyframeTrack headTrackA;
    protected KeyframeTrack headTrackB;
    protected KeyframeTrack dotTrack;
    protected KeyframeTrack fadeTrack;
    protected KeyframeTrack alphaTrack;
    protected KeyframeTrack glowTrack;

    public HTSystemPercentTextView(Context context) {
        super(context);
        fitRect = new RectF();
        measuredWidth = 0;
        measuredHeight = 0;
        textHeight = 0;
        textWidth = 0;
        textBounds = new RectF();
        circleBounds = new RectF();
        cursorPoint = new PointF();
        path = new Path();
        linePathMeasure = new PathMeasure();
        circlePathMeasure = new PathMeasure();
        arcPathMeasure = new PathMeasure();
        // A corner radius of 20 rounds the bends of the polyline.
        cornerEffect = new CornerPathEffect(20);
        linePathLength = 0;
        circlePathLength = 0;
        arcPathLength = 0;
        lineTrimRatio = 1;
        percentScale = 1;
        segmentOneTrack = new KeyframeTrack();
        fillTrackA = new KeyframeTrack();
        fillTrackB = new KeyframeTrack();
        headTrackA = new KeyframeTrack();
        headTrackB = new KeyframeTrack();
        dotTrack = new KeyframeTrack();
        fadeTrack = new KeyframeTrack();
        alphaTrack = new KeyframeTrack();
        glowTrack = new KeyframeTrack();
        // init runs last because initTracks adds keyframes to the track objects created above.
        init();
    }

    public HTSystemPercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fitRect = new RectF();
        measuredWidth = 0;
        measuredHeight = 0;
        textHeight = 0;
        textWidth = 0;
        textBounds = new RectF();
        circleBounds = new RectF();
        cursorPoint = new PointF();
        path = new Path();
        linePathMeasure = new PathMeasure();
        circlePathMeasure = new PathMeasure();
        arcPathMeasure = new PathMeasure();
        cornerEffect = new CornerPathEffect(20);
        linePathLength = 0;
        circlePathLength = 0;
        arcPathLength = 0;
        lineTrimRatio = 1;
        percentScale = 1;
        segmentOneTrack = new KeyframeTrack();
        fillTrackA = new KeyframeTrack();
        fillTrackB = new KeyframeTrack();
        headTrackA = new KeyframeTrack();
        headTrackB = new KeyframeTrack();
        dotTrack = new KeyframeTrack();
        fadeTrack = new KeyframeTrack();
        alphaTrack = new KeyframeTrack();
        glowTrack = new KeyframeTrack();
        init();
    }

    /**
     * 初始化绘制的赋值属性
     */
    private void initStyles() {
        // Index 0 draws the base line. Index 1 draws the moving line segment, the circle stroke
        // and the cursor circles. Index 2 draws the ring.
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#4d4d4d")),
                new ShapeStyle(Color.parseColor("#FF0000")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[2].setStyle(Paint.Style.STROKE);
        textStyles = new TextStyle[] {
                new TextStyle(120.0f)
        };
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        // refreshTextStyles parses this default text, so the ring fills to 0.75.
        textStyles[0].text = "75%";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FF0000"));
    }

    private void initTracks() {
        // These two curves are shared by several tracks below.
        BezierEasing easeOutSoft = new BezierEasing(0.18F, 0.18F, 0.0F, 0.92F, false);
        BezierEasing easeInOutSoft = new BezierEasing(0.75F, 0.06F, 0.78F, 0.90F, false);
        segmentOneTrack.addKeyframe(segmentOneFrames[0], segmentOneFrames[1], segmentOneValues[0], segmentOneValues[1], easeInOutSoft);

        fillTrackA.addKeyframe(fillFrames[0], fillFrames[1], fillValues[0], fillValues[1], easeInOutSoft);
        fillTrackB.addKeyframe(fillFrames[2], fillFrames[3], fillValues[2], fillValues[3], easeInOutSoft);
        headTrackA.addKeyframe(headFrames[0], headFrames[1], headValues[0], headValues[1], f -> easeOutCubic(f));
        headTrackB.addKeyframe(headFrames[0], headFrames[1], headValues[2], headValues[3], f -> easeOutCubic(f));
        dotTrack.addKeyframe(dotFrames[0], dotFrames[1], dotValues[0], dotValues[1], f -> easeInOutQuart(f));
        // No easing argument is given for the text fade.
        fadeTrack.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1]);
        alphaTrack.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], easeOutSoft);
        glowTrack.addKeyframe(glowFrames[0], glowFrames[1], glowValues[0], glowValues[1], easeOutSoft);
    }

    // —— 绘制：文字淡入的逻辑——
    public void drawSpreadText(Canvas canvas, String text, TextStyle style, float startX, float y, float progress) {
        if (style == null) {
            return;
        }
        // The loop counts code points, so a surrogate pair counts as one character, and it steps
        // through the string with offsetByCodePoints.
        int count = text.codePointCount(0, text.length());
        float x = startX;

        for (int i = 0, off = 0; i < count; i++, off = text.offsetByCodePoints(off, 1)) {
            // Each character gets an equal slice of progress. With 3 characters, the second one
            // spans 1/3 to 2/3.
            float charStart = (float) i / count;
            float charEnd = (float) (i + 1) / count;
            int nextChar = text.codePointAt(off);
            float originAlpha = style.fillPaint.getAlpha();
            // Characters whose slice has passed are drawn normally and the one inside its slice
            // fades. The loop stops at the first character not yet reached, because every later
            // slice starts later.
            if (progress >= charEnd) {
                drawTextItem(canvas, String.valueOf(Character.toChars(nextChar)), x, y, style);
                x += style.fillPaint.measureText(String.valueOf(Character.toChars(nextChar)));
            } else if (progress >= charStart) {
                // The slice is rescaled to 0..1. For progress 0.5 on the second of 3 characters:
                // (0.5 − 0.333) × 3 = 0.5, giving alpha 127.
                float localProgress = (progress - charStart) * count;
                style.setAlpha((int)(localProgress * 255.0F));
                // 字符在淡入过程中向后偏移
                int converted = (int)(nextChar + 4.0F * localProgress);
                drawTextItem(canvas, String.valueOf(Character.toChars(converted)), x, y, style);
                x += style.fillPaint.measureText(String.valueOf(Character.toChars(converted)));
            } else {
                break;
            }
            // The original alpha is restored after every character so the next one starts from it.
            style.setAlpha((int)originAlpha);
        }
    }

    /**
     * 绘制核心视觉
     * @param canvas 画布
     */
    public void drawShapes(Canvas canvas) {
        // The frame is read once so every track is sampled at the same frame.
        int frame = currentFrame;
        float segmentOne = segmentOneTrack.valueAt(frame);
        float fillA = fillTrackA.valueAt(frame);
        float fillB = fillTrackB.valueAt(frame);
        float headA = headTrackA.valueAt(frame);
        float headB = headTrackB.valueAt(frame);
        float dot = dotTrack.valueAt(frame);
        path.reset();
        path.lineTo(0, 0);
        // The base line grows from the start of the polyline to the fraction segmentOne of its
        // length over frames 0..60.
        linePathMeasure.getSegment(0, linePathLength * segmentOne, path, true);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setPathEffect(cornerEffect);
        // Stroke width 52/12 ≈ 4.33.
        shapeStyles[0].setStrokeWidth(52.0F / 12.0F);
        drawPathStyled(canvas, path, 0);
        // 绘制线框的渐入start end
        path.reset();
        path.lineTo(0, 0);
        // Only the part between fillA and fillB of the line length is drawn, so the highlight
        // travels along the line toward the circle.
        linePathMeasure.getSegment(linePathLength * fillA, linePathLength * fillB, path, true);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setPathEffect(cornerEffect);
        shapeStyles[1].setStrokeWidth(78.0F / 12.0F);
        drawPathStyled(canvas, path, 1);
        // 绘制圆框的渐入
        path.reset();
        path.lineTo(0, 0);
        // addArc starts at 0°, the right edge, so half the length is the left edge, where the
        // polyline ends. The stroke grows from there in both directions until headA = 0 and headB
        // = 1 close the circle.
        circlePathMeasure.getSegment(circlePathLength * headA, circlePathLength * headB, path, true);
        // This reuses style 1 as set up for the line just above: stroke 78/12 and rounded corners.
        drawPathStyled(canvas, path, 1);
        // 绘制程度条弧线
        path.reset();
        path.lineTo(0, 0);
        shapeStyles[2].setStyle(Paint.Style.STROKE);
        shapeStyles[2].setStrokeWidth(39.0F / 3.0F);
        // The ring is drawn to length × percentScale × dot, so with "75%" three quarters of it
        // shows once dot reaches 1.
        arcPathMeasure.getSegment(0, arcPathLength * percentScale * dot, path, true);
        drawPathStyled(canvas, path, 2);
        // 绘制结束缩放的圆
        float alpha = alphaTrack.valueAt(currentFrame);
        // The outer cursor circle grows to radius 30.
        float outerRadius = alpha * 30.0F;
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(39.0F / 12.0F);
        drawCircleStyled(canvas, cursorPoint.x, cursorPoint.y, outerRadius, 1);
        // 绘制结束点的循环
        if (currentFrame > glowFrames[0]) {
            // glowFrame = 60 + frame % 60: frame 61 gives 61, frame 119 gives 119, frame 120 gives
            // 60. The glow restarts every 60 frames after frame 60.
            int glowFrame = glowFrames[0] + currentFrame % glowFrames[0];
            float glowScale = glowTrack.valueAt(glowFrame);
            float glowRadius = glowScale * 30.0F;
            drawCircleStyled(canvas, cursorPoint.x, cursorPoint.y, glowRadius, 1);
        }
        // Style 1 is left in FILL after the inner dot, which is why the line and circle steps set
        // STROKE again before they draw.
        shapeStyles[1].setStyle(Paint.Style.FILL);
        // Inner dot radius is one fifth of the outer one, so 30 gives 6.
        float innerRadius = outerRadius / 5.0F;
        drawCircleStyled(canvas, cursorPoint.x, cursorPoint.y, innerRadius, 1);
    }

    public void drawPercentText(Canvas canvas) {
        float fadeProgress = fadeTrack.valueAt(currentFrame);
        // For multi-line text, the first baseline is one line height below textBounds.top, and
        // each next one is a line height plus 35 lower. That is the same gap measureMultiLine
        // used. Empty lines are skipped without moving the baseline. Single-line text sits on
        // textBounds.bottom.
        if (textStyles[0].text.contains("\n")) {
            String[] lines = textStyles[0].text.split("\n");
            float baseY = textBounds.top + measureLineHeight(textStyles[0].fillPaint);
            for (String lineText : lines) {
                if (lineText.length() <= 0) continue;
                drawSpreadText(canvas, lineText, textStyles[0], textBounds.left, baseY, fadeProgress);
                baseY += measureLineHeight(textStyles[0].fillPaint) + 35.0F;
            }
        } else {
            drawSpreadText(canvas, textStyles[0].text, textStyles[0], textBounds.left, textBounds.bottom, fadeProgress);
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        Paint tempPaint = new Paint();
        tempPaint.set(textStyles[0].fillPaint);
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 35, tempPaint, true);
        // Circle diameter: the larger text side plus 160. For text 200×100 this gives 360, radius
        // 180.
        float boxSize = Math.max(textWidth + 160, textHeight + 160);
        // Half the total width: 600 for the line, plus the circle, plus 30. With boxSize 360 this
        // is 495, so the text is centred at center.x + 315 and the cursor sits at center.x − 465.
        float centerOffset = (600 + boxSize + 30) / 2;
        float circleRadius = boxSize / 2;
        float startX = center.x + centerOffset - circleRadius - textWidth / 2;
        float startY = center.y - textHeight / 2f;
        float endY = center.y + textHeight / 2f;
        textBounds.set(startX, startY, startX + textWidth, endY);
        circleBounds.set(textBounds.centerX() - circleRadius, textBounds.centerY() - circleRadius,
                textBounds.centerX() + circleRadius, textBounds.centerY() + circleRadius);
        // The cursor sits 200 below the centre, so the polyline rises toward the circle.
        cursorPoint.set(center.x - centerOffset + 30, center.y + 200);
        Path linePath = new Path();
            linePath.moveTo(cursorPoint.x, cursorPoint.y);
            linePath.lineTo(cursorPoint.x + 200, cursorPoint.y);
            // The polyline goes 200 right, then diagonally another 200 right up to the circle's
            // centre height, then straight to the circle's left edge, where the circle stroke
            // starts.
            linePath.lineTo(cursorPoint.x + 400, circleBounds.centerY());
            linePath.lineTo(circleBounds.left, circleBounds.centerY());
        linePathMeasure.setPath(linePath, false);
        Path circlePath = new Path();
            circlePath.addArc(circleBounds, 0, 360);
        circlePathMeasure.setPath(circlePath, false);
        Path arcPath = new Path();
            // The ring is inset 26 inside the circle and starts at 180°, the left side.
            arcPath.addArc(circleBounds.left + 26, circleBounds.top + 26, circleBounds.right - 26, circleBounds.bottom - 26, 180, 360);
        arcPathMeasure.setPath(arcPath, false);
        linePathLength = linePathMeasure.getLength();
        circlePathLength = circlePathMeasure.getLength();
        arcPathLength = arcPathMeasure.getLength();
        lineTrimRatio = (linePathLength - (boxSize)) / linePathLength;
        percentScale = 1;
        String percentText = textStyles[0].text;
        // "75%" gives 0.75 and "150%" is capped at 1. "%" alone or non-digit text keeps 1.
        if (percentText.length() >= 2 && percentText.endsWith("%")) {
            String core = percentText.substring(0, percentText.length() - 1);
            if (core.matches("[0-9]+")) {
                percentScale = Math.min(1, Integer.parseInt(core) / 100F);
            }
        }
        float cx = center.x;
        float left = cx - centerOffset;
        float right = cx + centerOffset;
        float top = circleBounds.top;
        // The bottom edge covers the cursor circle's radius of 30.
        float bottom = Math.max(cursorPoint.y + 30, circleBounds.bottom);
        float padding = 0.05F;
        // 5% of the width and height is added on each side.
        fitRect.set(left - (right - left) * padding, top - (bottom - top) * padding, right + (right - left) * padding, bottom + (bottom - top) * padding);
    }

    public void init() {
        initTracks();
        initStyles();
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width comes from the geometry computed in refreshTextStyles rather than the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 152 is where the ring finishes, after the text fade ends at 140.
        return 152;
    }

    @Override
    public int getTotalFrame() {
        // The total is twice the still frame.
        return 304;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shapes are drawn first so the text lands on top of the circle.
        super.onDraw(canvas);
        drawShapes(canvas);
        drawPercentText(canvas);
    }
}
