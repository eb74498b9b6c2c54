/*
 * Draws an animated callout: a white box whose text slides into view, joined by a diagonal line
 * and a vertical line to a filled dot with rings near its lower-right and a small pentagon near
 * its top-right. refreshTextStyles measures the text and lays out every rectangle and point around
 * the inherited center, and drawShapes and drawBox only read that geometry. On each draw, keyframe
 * tracks are evaluated at currentFrame: the box, text and line tracks directly, and the dot, ring,
 * arc, pentagon and dash tracks through stageAnim, whose values rise from 0 to 120 and fall back
 * to 0, so those tracks play forward and then in reverse.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

/**
 * Relies on the parent class for currentFrame, center, shapeStyles, textStyles and the styled draw
 * helpers used below.
 */
public class HTCallOut01TextView extends AnimateTextView {
    //最终进入图层后，FIT_RECT的范围
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Each animated property uses two keyframes: indices 0 to 1 for the entry and 2 to 3 for the
     * exit, with the value held in between.
     */
    private static final int[] boxFrames = {0, 30, 211, 241};
    private static final float[] boxValues = {0.f, 1.f, 1.f, 0.f};
    private static final int[] textOffsetFrames = {0, 30, 211, 241};
    private static final float[] textOffsetValues = {1.f, 0.f, 0.f, 1.f};
    private static final int[] leftLineFrames = {0, 40, 201, 241};
    private static final float[] leftLineValues = {0.f, 1.f, 1.f, 0.f};
    /**
     * The right line starts at frame 36, after the left line has had time to grow, and it retracts
     * before the left line does.
     */
    private static final int[] rightLineFrames = {36, 76, 169, 209};
    private static final float[] rightLineValues = {0.f, 1.f, 1.f, 0.f};

    // 把当前帧映射为圈圈和五边形动画所用的帧
    private static final int[] rotationFrames = {0, 120, 121, 241};
    /**
     * Frames 121 to 241 map back from 120 to 0, so every track read through stageAnim runs
     * backwards during the second half.
     */
    private static final float[] rotationDegrees = {0f, 120f, 120f, 0f};

    /**
     * The value overshoots to 1.2 at frame 26 and settles to 1 by frame 60.
     */
    private static final int[] scaleFrames = {0, 26, 60};
    private static final float[] scaleValues = {0.f, 1.2f, 1.f};

    private static final int[] arcSweepFrames = {0, 48};
    private static final float[] arcSweepValues = {0f, 1f};

    private static final int[] ringScaleFrames = {36, 76};
    private static final float[] ringScaleValues = {1f, 1.4f};

    /**
     * Indices 0 to 1 feed arcEndAnim and 2 to 3 feed arcStartAnim, so the arc's tail starts 12
     * frames behind its head and follows it around the ring.
     */
    private static final int[] arcFrames = {10, 74, 22, 86};
    private static final float[] arcValues = {0.f, 1.f, 0.f, 1.f};
    private static final int[] tipScaleFrames = {0, 26, 60};
    private static final float[] tipScaleValues = {0.f, 1.2f, 1.f};
    /**
     * As with arcFrames, the dash tail starts 12 frames after the dash head.
     */
    private static final int[] dashFrames = {10, 116, 22, 120};
    private static final float[] dashValues = {0.f, 1.f, 0.f, 1.f};

    public HTCallOut01TextView(Context context) {
        super(context);
        init();
    }

    public HTCallOut01TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set to boxRect inset by 40 on every side; its height also sets how far the text travels
     * while it slides.
     */
    private RectF innerRect = new RectF();//文字能写入的内矩形

    private float textHeight = 0;  //全部文字的高度
    private float textWidth = 0;  //全部文字的宽度最长单行

    private RectF boxRect = new RectF();    //大盒子矩形

    private PointF cornerPoint = new PointF();  //圆圈中心点

    private RectF ringRect = new RectF();       //底圈矩形
    private RectF outerRingRect = new RectF();  //顶圈矩形

    private PointF tipPoint = new PointF();     //五边形中心点
    private Path starPath = new Path();         //五边形形状
    private float pathLength = 0f;              //五边形周长
    private PathMeasure pathMeasure = new PathMeasure();
    private Path segmentPath = new Path();

    //动画
    protected KeyframeTrack boxScaleAnim = new KeyframeTrack();
    protected KeyframeTrack textOffsetAnim = new KeyframeTrack();
    protected KeyframeTrack leftLineAnim = new KeyframeTrack();
    protected KeyframeTrack rightLineAnim = new KeyframeTrack();
    protected KeyframeTrack stageAnim = new KeyframeTrack();

    protected KeyframeTrack dotScaleAnim = new KeyframeTrack();
    protected KeyframeTrack arcSweepAnim = new KeyframeTrack();
    protected KeyframeTrack ringScaleAnim = new KeyframeTrack();

    protected KeyframeTrack arcEndAnim = new KeyframeTrack();
    protected KeyframeTrack arcStartAnim = new KeyframeTrack();
    protected KeyframeTrack tipScaleAnim = new KeyframeTrack();
    protected KeyframeTrack dashEndAnim = new KeyframeTrack();
    protected KeyframeTrack dashStartAnim = new KeyframeTrack();

    /**
     * fitRect is all zeros until refreshTextStyles runs, so before that this returns 0.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    public static void buildPentagonPath(float cx, float cy, float radius, Path out) {
        // This is a closed regular pentagon with its first vertex at angle 0.
        // With radius 15 the perimeter is about 5 × 2 × 15 × sin 36° ≈ 88.2.
        int n = 5;
        // Each step is 72 degrees. Canvas y points down, so the vertices run clockwise on screen
        // from the rightmost one, and dash segments taken from pathMeasure move in that direction.
        float step = (float) (2 * Math.PI / n);
        out.reset();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                out.moveTo(cx + radius, cy);
            } else {
                float x = (float) (cx + radius * Math.cos(i * step));
                float y = (float) (cy + radius * Math.sin(i * step));
                out.lineTo(x, y);
            }
        }
        out.close();
    }

    private void initStyles() {
        // Style 0 fills the box. Style 1 is shared by every line, arc, dot and pentagon, and
        // drawShapes changes its stroke settings between draws.
        shapeStyles = new AnimateTextView.ShapeStyle[2];
        shapeStyles[0] = new AnimateTextView.ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1] = new AnimateTextView.ShapeStyle(Color.parseColor("#FFFFFF"));

        textStyles = new AnimateTextView.TextStyle[1];

        textStyles[0] = new AnimateTextView.TextStyle(100);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "CALLOUT 01";

        // Black text on the white box.
        textStyles[0].fillPaint.setColor(Color.parseColor("#000000"));
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void initAnimators() {
        BezierEasing easing = new BezierEasing(0.51f, 0.f, 0.12f, 0.99f, false);
        boxScaleAnim.addKeyframe(boxFrames[0], boxFrames[1], boxValues[0], boxValues[1], f -> easeInOutCubic(f));
        boxScaleAnim.addKeyframe(boxFrames[2], boxFrames[3], boxValues[2], boxValues[3],f -> easeInOutCubic(f));

        textOffsetAnim.addKeyframe(textOffsetFrames[0], textOffsetFrames[1], textOffsetValues[0], textOffsetValues[1], f -> easeInOutCubic(f));
        textOffsetAnim.addKeyframe(textOffsetFrames[2], textOffsetFrames[3], textOffsetValues[2], textOffsetValues[3],f -> easeInOutCubic(f));

        //线
        leftLineAnim.addKeyframe(leftLineFrames[0], leftLineFrames[1], leftLineValues[0], leftLineValues[1], f -> easeInOutCubic(f));
        leftLineAnim.addKeyframe(leftLineFrames[2], leftLineFrames[3], leftLineValues[2], leftLineValues[3],f -> easeInOutCubic(f));

        rightLineAnim.addKeyframe(rightLineFrames[0], rightLineFrames[1], rightLineValues[0], rightLineValues[1], f -> easeInOutCubic(f));
        rightLineAnim.addKeyframe(rightLineFrames[2], rightLineFrames[3], rightLineValues[2], rightLineValues[3],f -> easeInOutCubic(f));

        //整体
        stageAnim.addKeyframe(rotationFrames[0], rotationFrames[1], rotationDegrees[0], rotationDegrees[1]);
        stageAnim.addKeyframe(rotationFrames[2], rotationFrames[3], rotationDegrees[2], rotationDegrees[3]);

        //圈圈
        dotScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> easeInOutCubic(f));
        // This keyframe starts at frame 26 from the first keyframe's end value of 1.2, so the
        // overshoot continues into the settle with no jump.
        dotScaleAnim.addKeyframe(scaleFrames[1], scaleFrames[2], scaleValues[1], scaleValues[2],easing);

        arcSweepAnim.addKeyframe(arcSweepFrames[0], arcSweepFrames[1], arcSweepValues[0], arcSweepValues[1], f -> easeInOutCubic(f));
        ringScaleAnim.addKeyframe(ringScaleFrames[0], ringScaleFrames[1], ringScaleValues[0], ringScaleValues[1], f -> easeInOutCubic(f));

        arcEndAnim.addKeyframe(arcFrames[0], arcFrames[1], arcValues[0], arcValues[1], easing);
        arcStartAnim.addKeyframe(arcFrames[2], arcFrames[3], arcValues[2], arcValues[3],easing);

        //五边形
        tipScaleAnim.addKeyframe(tipScaleFrames[0], tipScaleFrames[1], tipScaleValues[0], tipScaleValues[1], f -> easeInOutCubic(f));
        // Same two-stage overshoot as dotScaleAnim, so the pentagon pops in together with the dot.
        tipScaleAnim.addKeyframe(tipScaleFrames[1], tipScaleFrames[2], tipScaleValues[1], tipScaleValues[2],easing);

        dashEndAnim.addKeyframe(dashFrames[0], dashFrames[1], dashValues[0], dashValues[1],easing);
        dashStartAnim.addKeyframe(dashFrames[2], dashFrames[3], dashValues[2], dashValues[3],easing);
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    public void drawShapes(Canvas canvas) {
        // The two line tracks read the real frame rather than the mapped one, so they follow the
        // entry and exit timing of the box.
        float left = leftLineAnim.valueAt(currentFrame);
        float right = rightLineAnim.valueAt(currentFrame);

        // The cast truncates the mapped value to a whole frame between 0 and 120 before the shape
        // tracks read it.
        int frame = (int) stageAnim.valueAt(currentFrame);
        float dotScale = this.dotScaleAnim.valueAt(frame);
        float sweep = arcSweepAnim.valueAt(frame);
        float ringScale = ringScaleAnim.valueAt(frame);
        float arcEnd = arcEndAnim.valueAt(frame);
        float arcStart = arcStartAnim.valueAt(frame);
        float tipScale = tipScaleAnim.valueAt(frame);
        float dashEnd = dashEndAnim.valueAt(frame);
        float dashStart = dashStartAnim.valueAt(frame);
        //画线
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(5);
        float startX = cornerPoint.x;
        float startY = cornerPoint.y;
        // The line runs from the dot up and to the left toward tipPoint. In the layout example in
        // refreshTextStyles, with left at 0.5 the end is (800 − 180, 450 − 90) = (620, 360), which
        // is halfway.
        float endX = cornerPoint.x - left * (Math.abs(cornerPoint.x - tipPoint.x));
        float endY = cornerPoint.y - left * (Math.abs(cornerPoint.y - tipPoint.y));
        drawLineStyled(canvas, startX, startY, endX, endY, 1);

        startX = tipPoint.x;
        startY = tipPoint.y;
        endX = tipPoint.x;
        // This line drops straight down from tipPoint. At full length it covers the vertical
        // distance between tipPoint and cornerPoint, which equals the box height.
        endY = tipPoint.y + (right) * (Math.abs(cornerPoint.y - tipPoint.y));
        drawLineStyled(canvas, startX, startY, endX, endY, 1);

        shapeStyles[1].setStrokeWidth(3);
        //画底圈圈
        float sweepAngle = (0 + sweep) * 360.f;//0-360
        // The inner ring draws clockwise from 3 o'clock and closes into a full circle when sweep
        // reaches 1.
        drawArcIn(canvas, ringRect, (0) * 360, sweepAngle, false, 1);
        // The head and tail trail each other. For example, arcEnd 0.75 and arcStart 0.25 draw 180
        // degrees starting at 90 degrees. The sweep shrinks to 0 once the tail catches up, and the
        // guard then skips drawing.
        float sweepAngle2 = (arcEnd - arcStart) * 360.f;//0-360
        if (sweepAngle2 > 0) {
            drawArcIn(canvas, outerRingRect, (arcStart) * 360, sweepAngle2, false, 1);
        }

        if (ringScale > 1) {//放大顶圈圈
            canvas.save();
            // Scaling about the dot's center grows the radius-40 ring to 56 at the track's 1.4
            // peak.
            canvas.scale(ringScale, ringScale, cornerPoint.x, cornerPoint.y);
            //画缺口：左下
            drawArcIn(canvas, ringRect, 135 - 45, 90, false, 1);
            //右上
            drawArcIn(canvas, ringRect, 135 + 90 + 45, 90, false, 1);
            canvas.restore();
        }
        // Each section sets the width it needs on the shared style, so the order of the sections
        // decides which width each shape gets.
        shapeStyles[1].setStrokeWidth(1.5f);
        //画五边形破折
        if ((dashEnd - dashStart) > 0) {
            segmentPath.reset();
            segmentPath.lineTo(0, 0);
            // This dash follows the perimeter from dashStart to dashEnd. With dashStart 0.2 and
            // dashEnd 0.5 it covers roughly 17.6 to 44.1.
            pathMeasure.getSegment(pathLength * dashStart, pathLength * dashEnd, segmentPath, true);
            canvas.save();
            canvas.scale(1.4f, 1.4f, tipPoint.x, tipPoint.y);
            drawPathStyled(canvas, segmentPath, 1);
            canvas.restore();

            segmentPath.reset();
            segmentPath.lineTo(0, 0);
            // The range is mirrored, so this dash runs the opposite way around a larger copy of
            // the pentagon. With the same values it covers roughly 44.1 to 70.6.
            pathMeasure.getSegment(pathLength * (1f - dashEnd), pathLength * (1f - dashStart), segmentPath, true);
            canvas.save();
            canvas.scale(1.8f, 1.8f, tipPoint.x, tipPoint.y);
            drawPathStyled(canvas, segmentPath, 1);
            canvas.restore();
        }

        // Left as FILL at the end. The next call sets STROKE again before the lines are drawn.
        shapeStyles[1].setStyle(Paint.Style.FILL);
        //画大圆
        if (dotScale > 0) {
            canvas.save();
            // Both the canvas scale and the radius use dotScale, so the visible radius is
            // 20·dotScale²: 28.8 at the 1.2 peak and 20 at rest.
            canvas.scale(dotScale, dotScale, cornerPoint.x, cornerPoint.y);
            float dotRadius = dotScale * 20;
            drawCircleStyled(canvas, cornerPoint.x, cornerPoint.y, dotRadius, 1);
            canvas.restore();
        }
        //画五边形
        if (tipScale > 0) {
            canvas.save();
            canvas.scale(tipScale, tipScale, tipPoint.x, tipPoint.y);
            drawPathStyled(canvas, starPath, 1);
            canvas.restore();
        }
    }

    public void drawBox(Canvas canvas) {
        // This value scales the box's height around its centre.
        float boxScale = boxScaleAnim.valueAt(currentFrame);
        // At a track value of 1 the text sits one innerRect height below its resting center and is
        // hidden by the clip. It rises into place as the value falls to 0.
        float textOffset= textOffsetAnim.valueAt(currentFrame)*innerRect.height();
        if (boxScale > 0) {
            float boxHeight = boxScale * boxRect.height();
            float startX = boxRect.left;
            float startY = boxRect.centerY() - boxHeight / 2;
            float endX = boxRect.right;
            float endY = boxRect.centerY() + boxHeight / 2;
            drawRectStyled(canvas, startX, startY, endX, endY, 0);
            //画文字从中间往上下扩散
            canvas.save();
            // The clip matches the current box band, so text shows only inside the part of the box
            // already opened.
            canvas.clipRect(boxRect.left, boxRect.centerY() - boxHeight / 2, boxRect.right, boxRect.centerY() + boxHeight / 2);
            // Keep this 20 equal to the 20 passed to measureMultiLine in refreshTextStyles, so the
            // measured textHeight matches what is drawn.
            drawItemLines(canvas, textStyles[0], '\n', innerRect.centerX(), innerRect.centerY()+textOffset, 20);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A separate Paint with fillPaint's settings is used for measuring, so fillPaint itself is
        // not touched.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        String[] texts = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(texts, paint);
        this.textHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);

        // Adds 40 of padding on each side of the text. For a 200 by 100 text block this gives a
        // 280 by 180 box.
        float allTextWidth = (textWidth + 40 * 2);
        float allTextHeight = (textHeight + 40 * 2);
        // The horizontal gap between the box and the dot is twice the padded height, which is 360
        // in the example.
        float gap = allTextHeight * 2;
        // The 40 places tipPoint to the right of the box, and the 80 leaves room for the radius-80
        // outer ring right of the dot. In the example the total is 280 + 40 + 360 + 80 = 760.
        float totalWidth = allTextWidth + 40 + gap + 80;
        // The extra 80 holds the outer ring below the box bottom. With center (500, 400) the box
        // becomes (120, 270, 400, 450), cornerPoint becomes (800, 450), and the ring's right and
        // bottom edges land exactly at 880 and 530.
        float totalHeight = allTextHeight + 80;
        float left0 = center.x - totalWidth / 2;
        float top0 = center.y - totalHeight / 2;
        boxRect.set(left0, top0, left0 + allTextWidth, top0 + allTextHeight);
        cornerPoint.set(boxRect.right + 40 + gap, boxRect.bottom);
        ringRect.set(cornerPoint.x - 40, cornerPoint.y - 40, cornerPoint.x + 40, cornerPoint.y + 40);
        outerRingRect.set(cornerPoint.x - 40 * 2, cornerPoint.y - 40 * 2, cornerPoint.x + 40 * 2, cornerPoint.y + 40 * 2);
        tipPoint.set(boxRect.right + 40, boxRect.top);//五边形中心点
        //画个五边形
        buildPentagonPath(tipPoint.x, tipPoint.y, 15f, starPath);
        // The pentagon is measured once per layout. drawShapes then takes dash segments from this
        // PathMeasure on every frame.
        pathMeasure.setPath(starPath, false);
        pathLength = pathMeasure.getLength();

        float left1 = boxRect.left + 40;
        float right1 = boxRect.right - 40;
        float top1 = boxRect.top + 40;
        float bottom1 = boxRect.bottom - 40;

        this.innerRect.set(left1, top1, right1, bottom1);
        //确定FIT_RECT，中心点为图层中心点
        float left = center.x - totalWidth / 2;
        float right = center.x + totalWidth / 2;
        float top = center.y - totalHeight / 2;
        float bottom = center.y + totalHeight / 2;
        // Adds a 5% margin on each side. For 760 by 260 that is 38 horizontally and 13 vertically,
        // which gives (82, 257, 918, 543).
        fitRect.set(left - (right - left) * 0.05f, top - (bottom - top) * 0.05f, right + (right - left) * 0.05f, bottom + (bottom - top) * 0.05f);
    }

    @Override
    public int getTotalFrame() {
        return 241;
    }

    @Override
    public int getStillFrame() {
        // Frame 120 falls inside the hold spans of the box and both lines, and is where stageAnim
        // reaches 120, so a still shows the fully built callout.
        return 120;
    }

    /**
     * Both constructors call this, filling the keyframe tracks and the styles before any draw.
     */
    public void init() {
        initAnimators();
        initStyles();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shapes are drawn first, so the box and its text paint over anything they overlap.
        drawShapes(canvas);
        drawBox(canvas);
    }
}
