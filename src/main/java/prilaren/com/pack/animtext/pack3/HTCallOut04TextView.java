/*
 * An Android view animates a callout: a white box with centred black text at the top, a stem
 * running down to a small diamond marker, a horizontal bar just under the box, and a dot and three
 * rings around the bar's centre. refreshTextStyles measures the text and stores the box, tipPoint,
 * anchorPoint and the diamond outline in fields that drawShapes and drawText read on every frame.
 * Until it runs, those fields hold zeros and empty rects. initAnimations fills keyframe tracks
 * from the static arrays, and drawing samples them at currentFrame. Most marker tracks are sampled
 * instead at a frame taken from ringSweepTrack, so that sequence plays forward and then in
 * reverse.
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

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTCallOut04TextView extends AnimateTextView {

    /**
     * The leftWing pair feeds boxTrack, which opens the box from 0 to 1 over frames 0–30 and
     * closes it over 211–241. The rightWing pair feeds textTrack with the opposite values.
     */
    private static final int[] leftWingFrames = new int[] {0, 30, 211, 241};
    private static final float[] leftWingValues = new float[] {0, 1, 1, 0};
    private static final int[] rightWingFrames = new int[] {0, 30, 211, 241};
    private static final float[] rightWingValues = new float[] {1, 0, 0, 1};
    private static final int[] topLineFrames = new int[] {0, 40, 201, 241};
    private static final float[] topLineValues = new float[] {0, 1, 1, 0};
    private static final int[] bottomLineFrames = new int[] {36, 76, 169, 209};
    private static final float[] bottomLineValues = new float[] {0, 1, 1, 0};
    /**
     * These values are themselves frame numbers: frames 0–120 map to 0–120, and 121–241 map back
     * down to 0. This drives the sub-timeline read in drawShapes.
     */
    private static final int[] tailFrames = new int[] {0,120, 121, 241};
    private static final float[] tailValues = new float[] {0,120, 120, 0};
    /**
     * The scale overshoots to 1.16 at frame 26 and settles at 1 by frame 60. tipDotFrames and
     * tipDotValues repeat the same shape for the dot.
     */
    private static final int[] ringFrames = new int[] {0,26, 60};
    private static final float[] ringValues = new float[] {0,1.16f, 1};
    private static final int[] tipFrames = new int[] {10,128};
    private static final float[] tipValues = new float[] {90,167};
    /**
     * Two keyframes are packed in one array: elements 0–1 (frames 20–116) feed dotTrack, and
     * elements 2–3 (frames 22–128) feed dotFadeTrack, which trails by a few frames.
     */
    private static final int[] dotFrames = new int[] {20,116,22,128};
    private static final float[] dotValues = new float[] {0,1,0,1};
    private static final int[] tipDotFrames = new int[] {0,26, 60};
    private static final float[] tipDotValues = new float[] {0,1.16f, 1};
    private static final int[] innerArcFrames = new int[] {0,48};
    private static final float[] innerArcValues = new float[] {0,1};
    /**
     * As with dotFrames, elements 0–1 feed the head track and 2–3 the tail track. The tail starts
     * 12 frames later, so the arc appears, runs, and shrinks to nothing once the tail catches up
     * at frame 78.
     */
    private static final int[] middleArcFrames = new int[] {4,66, 16,78};
    private static final float[] middleArcValues = new float[] {0,1, 0,1};
    private static final int[] outerArcFrames = new int[] {10,74, 22,86};
    private static final float[] outerArcValues = new float[] {0,1, 0,1};

    /**
     * Each track is filled once in initAnimations. Only boxTrack and textTrack are read in
     * drawText; the others are read in drawShapes.
     */
    protected KeyframeTrack boxTrack = new KeyframeTrack();
    protected KeyframeTrack textTrack = new KeyframeTrack();
    protected KeyframeTrack tailLengthTrack = new KeyframeTrack();
    protected KeyframeTrack tipSizeTrack = new KeyframeTrack();
    protected KeyframeTrack ringSweepTrack = new KeyframeTrack();
    protected KeyframeTrack ringPulseTrack = new KeyframeTrack();
    protected KeyframeTrack ringFadeTrack = new KeyframeTrack();
    protected KeyframeTrack dotTrack = new KeyframeTrack();
    protected KeyframeTrack dotFadeTrack = new KeyframeTrack();
    protected KeyframeTrack tipDotTrack = new KeyframeTrack();
    protected KeyframeTrack innerArcTrack = new KeyframeTrack();
    protected KeyframeTrack middleArcHeadTrack = new KeyframeTrack();
    protected KeyframeTrack middleArcTailTrack = new KeyframeTrack();
    protected KeyframeTrack outerArcHeadTrack = new KeyframeTrack();
    protected KeyframeTrack outerArcTailTrack = new KeyframeTrack();

    /**
     * This is the layout's outer bounds plus a 5% margin on each side. getFitRect and
     * getAnimateMaxWidth expose it.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF textBounds = new RectF();
    private float textHeight = 0;
    private float textWidth = 0;
    private RectF boxRect = new RectF();
    /**
     * This is the centre of the diamond marker at the foot of the stem, 30 px above the layout's
     * bottom edge.
     */
    private PointF anchorPoint = new PointF();
    /**
     * It holds the closed diamond outline around anchorPoint. pathLength is its full perimeter,
     * which is 4·30·√2 ≈ 169.7 for arcThick 30.
     */
    private PathMeasure pathMeasure = new PathMeasure();
    private float pathLength = 0;
    private Path tailPath = new Path();
    /**
     * The stem's upper end and the centre of the bar, dot and rings. It sits 20 px below the box.
     */
    private PointF tipPoint = new PointF();
    /**
     * One reusable rect serves as the square bounds for all three rings.
     */
    private RectF arcBounds = new RectF();


    public HTCallOut04TextView(Context context) {
        super(context);
        init();
    }

    public HTCallOut04TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
        };
        // Style 1 is shared by every stem, bar, ring and dot draw. drawShapes switches it between
        // STROKE and FILL before each part.
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        textStyles = new TextStyle[]{
                new TextStyle(100),
        };
        for (TextStyle ts : textStyles) {
            // CENTER alignment makes the x given to drawItemLines the text's horizontal centre.
            ts.setTextAlign(Paint.Align.CENTER);
            ts.fillPaint.setColor(Color.parseColor("#000000"));
        }
        textStyles[0].text = "CALLOUT 01";

    }

    private void initAnimations() {
        // This is one easing instance, shared by every track that uses it.
        BezierEasing bezierEasing = new BezierEasing(0.51f, 0, 0.12f, 0.99f, false);
        boxTrack.addKeyframe(leftWingFrames[0], leftWingFrames[1], leftWingValues[0], leftWingValues[1],
                v -> easeInOutCubic(v));
        boxTrack.addKeyframe(leftWingFrames[2], leftWingFrames[3], leftWingValues[2], leftWingValues[3],
                v -> easeInOutCubic(v));
        textTrack.addKeyframe(rightWingFrames[0], rightWingFrames[1], rightWingValues[0], rightWingValues[1],
                v -> easeInOutCubic(v));
        textTrack.addKeyframe(rightWingFrames[2], rightWingFrames[3], rightWingValues[2], rightWingValues[3],
                v -> easeInOutCubic(v));
        tailLengthTrack.addKeyframe(topLineFrames[0], topLineFrames[1], topLineValues[0], topLineValues[1],
                v -> easeInOutCubic(v));
        tailLengthTrack.addKeyframe(topLineFrames[2], topLineFrames[3], topLineValues[2], topLineValues[3],
                v -> easeInOutCubic(v));
        tipSizeTrack.addKeyframe(bottomLineFrames[0], bottomLineFrames[1], bottomLineValues[0], bottomLineValues[1],
                v -> easeInOutCubic(v));
        tipSizeTrack.addKeyframe(bottomLineFrames[2], bottomLineFrames[3], bottomLineValues[2], bottomLineValues[3],
                v -> easeInOutCubic(v));
        // No easing argument is passed. The int cast in drawShapes turns these values into whole
        // sub-timeline frames.
        ringSweepTrack.addKeyframe(tailFrames[0], tailFrames[1], tailValues[0], tailValues[1]);
        ringSweepTrack.addKeyframe(tailFrames[2], tailFrames[3], tailValues[2], tailValues[3]);
        ringPulseTrack.addKeyframe(ringFrames[0], ringFrames[1], ringValues[0], ringValues[1],
                v -> easeInOutCubic(v));
        // The second keyframe starts at the first one's end frame (26), so the pulse runs on
        // continuously from 0 to 1.16 to 1.
        ringPulseTrack.addKeyframe(ringFrames[1], ringFrames[2], ringValues[1], ringValues[2],
                bezierEasing);
        ringFadeTrack.addKeyframe(tipFrames[0], tipFrames[1], tipValues[0], tipValues[1],
                bezierEasing);
        dotTrack.addKeyframe(dotFrames[0], dotFrames[1], dotValues[0], dotValues[1],
                bezierEasing);
        dotFadeTrack.addKeyframe(dotFrames[2], dotFrames[3], dotValues[2], dotValues[3],
                bezierEasing);
        tipDotTrack.addKeyframe(tipDotFrames[0], tipDotFrames[1], tipDotValues[0], tipDotValues[1],
                v -> easeInOutCubic(v));
        tipDotTrack.addKeyframe(tipDotFrames[1], tipDotFrames[2], tipDotValues[1], tipDotValues[2],
                bezierEasing);
        innerArcTrack.addKeyframe(innerArcFrames[0], innerArcFrames[1], innerArcValues[0], innerArcValues[1],
                bezierEasing);
        middleArcHeadTrack.addKeyframe(middleArcFrames[0], middleArcFrames[1], middleArcValues[0], middleArcValues[1],
                bezierEasing);
        middleArcTailTrack.addKeyframe(middleArcFrames[2], middleArcFrames[3], middleArcValues[2], middleArcValues[3],
                bezierEasing);
        outerArcHeadTrack.addKeyframe(outerArcFrames[0], outerArcFrames[1], outerArcValues[0], outerArcValues[1],
                bezierEasing);
        outerArcTailTrack.addKeyframe(outerArcFrames[2], outerArcFrames[3], outerArcValues[2], outerArcValues[3],
                bezierEasing);
    }

    public void drawShapes(Canvas canvas) {
        float tailProgress = tailLengthTrack.valueAt(currentFrame);
        float sideLineProgress = tipSizeTrack.valueAt(currentFrame);
        // From this line on, tracks are sampled at sweepFrame, not currentFrame. Frame 60 and
        // frame 181 therefore both read sub-frame 60, which mirrors the marker animation.
        int sweepFrame = (int) ringSweepTrack.valueAt(currentFrame);
        float ringPulse = ringPulseTrack.valueAt(sweepFrame);
        float dotConnect = dotTrack.valueAt(sweepFrame);
        float dotConnectFade = dotFadeTrack.valueAt(sweepFrame);
        float tipDot = tipDotTrack.valueAt(sweepFrame);
        float innerArc = innerArcTrack.valueAt(sweepFrame);
        float middleArcHead = middleArcHeadTrack.valueAt(sweepFrame);
        float middleArcTail = middleArcTailTrack.valueAt(sweepFrame);
        float outerArcHead = outerArcHeadTrack.valueAt(sweepFrame);
        float outerArcTail = outerArcTailTrack.valueAt(sweepFrame);

        // The ring fill at the end of the previous frame's draw may have left style 1 as FILL, so
        // the stroke is set again here.
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(5);
        // The gap between anchorPoint and tipPoint is always tailLength (300), so at
        // tailProgress = 1 the line reaches tipPoint exactly.
        drawLineStyled(canvas, anchorPoint.x, anchorPoint.y, anchorPoint.x, anchorPoint.y - Math.abs(tipPoint.y - anchorPoint.y)
                * tailProgress, 1);
        // Each half of the bar is (boxWidth + boxHeight)/2 long at full progress, so the whole bar
        // spans totalWidth. For a 480×180 box that is 330 px per side, 660 in all.
        drawLineStyled(canvas, tipPoint.x, tipPoint.y, tipPoint.x - (boxRect.width() / 2 + boxRect.height() / 2) * sideLineProgress,
                tipPoint.y, 1);
        drawLineStyled(canvas, tipPoint.x, tipPoint.y, tipPoint.x + (boxRect.width() / 2 + boxRect.height() / 2) * sideLineProgress,
                tipPoint.y, 1);

        shapeStyles[1].setStrokeWidth(2);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        if (ringPulse > 0) {
            canvas.save();
            // The scale about anchorPoint shrinks the diamond to half size at pulse 1, giving a 15
            // px half-diagonal, and 17.4 px at the 1.16 peak.
            canvas.scale(0.5f * ringPulse, 0.5f * ringPulse, anchorPoint.x, anchorPoint.y);
            tailPath.reset();
            tailPath.lineTo(0, 0);
            // The full-length segment copies the whole diamond into tailPath, which is then
            // filled.
            pathMeasure.getSegment(0, pathLength, tailPath, true);
            drawPathStyled(canvas, tailPath, 1);
            canvas.restore();
        }
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        // Both traces are drawn only while the two dot tracks differ by more than 0.05, that is,
        // more than about 8.5 px of a 169.7 px outline.
        if (Math.abs(dotConnect - dotConnectFade) > 0.05f) {
            tailPath.reset();
            tailPath.lineTo(0, 0);
            // This part of the outline runs from the fade value to the head value. It is drawn at
            // 0.75 scale about the diamond's centre, so it sits inside the full-size trace below.
            pathMeasure.getSegment(pathLength * dotConnectFade, pathLength * dotConnect,
                    tailPath, true);
            canvas.save();
            canvas.scale(0.75f, 0.75f, anchorPoint.x, anchorPoint.y);
            drawPathStyled(canvas, tailPath, 1);
            canvas.restore();

            tailPath.reset();
            tailPath.lineTo(0, 0);
            // The interval is mirrored: for values 0.6 and 0.2 the first trace covers 0.2–0.6 of
            // the perimeter and this one covers 0.4–0.8, so the two run from opposite ends of the
            // path.
            pathMeasure.getSegment(pathLength * (1 - dotConnect), pathLength * (1 - dotConnectFade),
                    tailPath, true);
            drawPathStyled(canvas, tailPath, 1);
        }

        if (tipDot > 0) {
            shapeStyles[1].setStyle(Paint.Style.FILL);
            // The radius follows the pulse curve: 11.6 px at sub-frame 26, then 10 px.
            drawCircleStyled(canvas, tipPoint.x, tipPoint.y, 10 * tipDot, 1);
        }

        shapeStyles[1].setStyle(Paint.Style.STROKE);
        float angle;
        float sweep;
        if (innerArc > 0) {
            sweep = 360 * innerArc;
            arcBounds.set(tipPoint.x - 28, tipPoint.y - 28,
                    tipPoint.x + 28, tipPoint.y + 28);
            // The inner ring starts at 0° and sweeps clockwise to a full circle as innerArc
            // reaches 1. Its radius is 28; the other rings use 34 and 40, so they stay concentric.
            drawArcIn(canvas, arcBounds, 0, sweep, false, 1);
        }
        // The arc covers (1 − middleArcHead)·360 to (1 − middleArcTail)·360 degrees. For example,
        // middleArcHead = 0.5 and middleArcTail = 0.25 give a start of 180 and a sweep of 90. It is
        // drawn only while the leading edge is ahead.
        if (middleArcHead - middleArcTail > 0) {
            angle = (1 - middleArcHead) * 360;
            sweep = 360 * (1 - middleArcTail - (1 - middleArcHead));
            arcBounds.set(tipPoint.x - 34, tipPoint.y - 34,
                    tipPoint.x + 34, tipPoint.y + 34);
            drawArcIn(canvas, arcBounds, angle, sweep, false, 1);
        }
        // The arc covers outerArcTail·360 to outerArcHead·360 degrees, so it grows clockwise,
        // unlike the middle arc.
        if (outerArcHead - outerArcTail > 0) {
            angle = 360 * outerArcTail;
            sweep = 360 * (outerArcHead - outerArcTail);
            arcBounds.set(tipPoint.x - 40, tipPoint.y - 40,
                    tipPoint.x + 40, tipPoint.y + 40);
            drawArcIn(canvas, arcBounds, angle, sweep, false, 1);
        }

    }

    public void drawText(Canvas canvas) {
        // prog opens the box vertically from its centre line: at 0.5 the box spans half its
        // height, centred on boxRect.centerY().
        float prog = boxTrack.valueAt(currentFrame);
        // The offset moves the text one text-block height below its resting place while textTrack
        // is 1, and to rest at 0.
        float offY = textTrack.valueAt(currentFrame) * textBounds.height();
        if (prog > 0) {
            drawRectStyled(canvas, boxRect.left, boxRect.centerY() - prog * boxRect.height() / 2,
                    boxRect.right, boxRect.centerY() + prog * boxRect.height() / 2, 0);
            canvas.save();
            // The clip matches the visible part of the box, so text that has slid down is hidden
            // until it enters the opening.
            canvas.clipRect(boxRect.left, boxRect.centerY() - prog * boxRect.height() / 2,
                    boxRect.right, boxRect.centerY() + prog * boxRect.height() / 2);
            // The line gap of 20 matches the spacing used by measureMultiLine, which keeps the
            // text block inside textBounds.
            drawItemLines(canvas, textStyles[0], '\n', textBounds.centerX(),
                    textBounds.centerY() + offY, 20);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        String[] lines = splitLines(textStyles[0].text, '\n');
        this.textWidth = maxLineWidth(lines, paint);
        this.textHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);
        // The padding of 80 gives 40 px on each side. textBounds below insets by the same 40.
        float boxWidth = this.textWidth + 80;
        float boxHeight = this.textHeight + 80;
        float boxGap = 20;
        float tailLength = 300;
        float arcThick = 30;
        // Worked example: text measuring 400×100 gives a 480×180 box and totalHeight = 180 + 20 +
        // 300 + 30 = 530. totalWidth = 480 + 180 = 660, which is the full bar length.
        float totalHeight = boxHeight + boxGap + tailLength + arcThick;
        float totalWidth = boxWidth + boxHeight;
        boxRect.set(center.x - boxWidth / 2, center.y - totalHeight / 2,
                center.x + boxWidth / 2, center.y - totalHeight / 2 + boxHeight);
        // With totalHeight 530, anchorPoint is center.y + 235 and tipPoint is center.y − 265 + 180
        // + 20 = center.y − 65, a 300 px stem.
        anchorPoint.set(center.x, center.y + totalHeight / 2 - arcThick);
        tipPoint.set(center.x, boxRect.bottom + boxGap);
        Path arcPath = new Path();
        // The four vertices lie arcThick from anchorPoint, and the path returns to its start. The
        // bottom vertex therefore touches the layout's lower edge.
        arcPath.moveTo(anchorPoint.x + arcThick, anchorPoint.y);
        arcPath.lineTo(anchorPoint.x, anchorPoint.y + arcThick);
        arcPath.lineTo(anchorPoint.x - arcThick, anchorPoint.y);
        arcPath.lineTo(anchorPoint.x, anchorPoint.y - arcThick);
        arcPath.lineTo(anchorPoint.x + arcThick, anchorPoint.y);
        pathMeasure.setPath(arcPath, false);
        pathLength = pathMeasure.getLength();
        textBounds.set(boxRect.left + 40, boxRect.top + 40,
                boxRect.right - 40, boxRect.bottom - 40);

        float fitLeft = center.x - totalWidth / 2;
        float fitRight = center.x + totalWidth / 2;
        float fitTop = center.y - totalHeight / 2;
        float fitBottom = center.y + totalHeight / 2;
        // For the 660×530 example this adds 33 px on the left and right and 26.5 px on the top and
        // bottom, giving 726×583.
        fitRect.set(fitLeft - 0.05f * (fitRight - fitLeft), fitTop - 0.05f * (fitBottom - fitTop),
                fitRight + 0.05f * (fitRight - fitLeft), fitBottom + 0.05f * (fitBottom - fitTop));
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Only the width comes from fitRect; the height is left to the superclass.
        return fitRect.width();
    }

    public void init() {
        initAnimations();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }


    @Override
    public int getStillFrame() {
        // Sub-frame 120 is the turning point of ringSweepTrack. By then the box is open, the stem
        // and bar are at full length and the rings have finished.
        return 120;
    }

    @Override
    public int getTotalFrame() {
        // This matches the last keyframe frame (241) in the static arrays.
        return 241;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shapes are painted first, so the box and text land on top of them.
        super.onDraw(canvas);
        drawShapes(canvas);
        drawText(canvas);
    }

}
