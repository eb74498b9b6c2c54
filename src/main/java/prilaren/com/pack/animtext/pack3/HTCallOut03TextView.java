/*
 * Draws an animated callout: a white box with centred black text, joined by a diagonal leader line
 * and a vertical stem to a ring-and-arcs cluster at the leader's lower end and a dot marker at its
 * upper end. refreshTextStyles measures the text and derives every rectangle and point the draw
 * methods read, so it has to run before a frame is drawn with new text or a new size. onDraw feeds
 * currentFrame straight into the box, text, tail and stem tracks, while every marker track is
 * sampled at a frame folded by sweepTrack, so the markers play forward over the first half and
 * backward over the second. The stroke paint in shapeStyles[1] is shared, and drawStrokes re-sets
 * its mode and width before each shape group, so the order of those steps matters.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTCallOut03TextView extends AnimateTextView {

    /**
     * Times are frame numbers out of the 241 total, and each pair of entries feeds one keyframe
     * segment in initAnimators; here the box opens over frames 0-30 and closes over 211-241.
     */
    private static final int[] bubbleTimes =       {0, 30, 211, 241};
    private static final float[] bubbleValues =    {0, 1, 1, 0};
    /**
     * Text offset runs opposite to the box: 1 means shifted one text height down and 0 means in
     * place, so the text rises in as the box opens and sinks out as it closes.
     */
    private static final int[] textTimes =        {0, 30, 211, 241};
    private static final float[] textValues =     {1, 0, 0, 1};
    /**
     * The stem starts growing at frame 36, before the tail finishes at 40, and it retracts over
     * 169-209 while the tail shrinks over 201-241.
     */
    private static final int[] tailTimes =        {0, 40, 201, 241};
    private static final float[] tailValues =     {0, 1, 1, 0};
    private static final int[] stemTimes =        {36, 76, 169, 209};
    private static final float[] stemValues =     { 0, 1, 1, 0};

    /**
     * The value stays at 120 across the 120-121 join, and the second segment maps 121..241 back
     * down to 0, so frame 181 gives marker frame 60.
     */
    private static final int[] sweepTimes =        {0, 120, 121, 241};
    private static final float[] sweepValues =     {0, 120, 120, 0};

    /**
     * Three entries form two chained segments that share the middle entry: the dot overshoots to
     * 1.16 by marker frame 26, then settles to 1 at 60.
     */
    private static final int[] dotTimes =        {0, 26, 60};
    private static final float[] dotValues =     { 0, 1.16f, 1};

    /**
     * Drives the radius of the four quadrant arcs around the dot, not an opacity.
     */
    private static final int[] dotFadeTimes =        {24, 64};
    private static final float[] dotFadeValues =     { 0, 1};

    /**
     * The first pair moves the head of the dot's ring arc and the second pair moves its tail 12
     * frames later, so the visible arc grows, travels round and is then drawn in.
     */
    private static final int[] arcTimes =        {10, 74, 22, 86};
    private static final float[] arcValues =     { 0, 1, 0, 1};

    private static final int[] ringTimes =        {0, 26, 60};
    private static final float[] ringValues =     { 0, 1.16f, 1};

    private static final int[] innerArcTimes =        {0, 48};
    private static final float[] innerArcValues =     { 0, 1};

    /**
     * Same head and tail pattern as the dot arc, but starting 6 frames earlier.
     */
    private static final int[] middleArcTimes =        {4, 66, 16, 78};
    private static final float[] middleArcValues =     { 0, 1, 0, 1};

    private static final int[] outerArcTimes =        {10, 74, 22, 86};
    private static final float[] outerArcValues =     { 0, 1, 0, 1};

    /**
     * Bounds of the whole drawing plus 5% padding per side, rebuilt in refreshTextStyles and
     * handed to the base class as the fit area and the maximum width.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    // text measure
    private RectF textRect = new RectF();
    private float textHeight = 0;
    private float textWidth = 0;

    /**
     * Box in view coordinates; its vertical centre is the anchor for the open and close scaling.
     */
    private RectF bubbleRect = new RectF();
    /**
     * Lower end of the leader and centre of the ring and the three concentric arcs.
     */
    private PointF tailStart = new PointF();
    /**
     * Upper end of the leader, level with the box top and 40 left of it; centre of the dot marker
     * and top of the stem.
     */
    private PointF tailEnd = new PointF();
    /**
     * Scratch bounds reused by every arc draw and set just before each one.
     */
    private RectF arcRect = new RectF();

    // bubble animator
    protected KeyframeTrack bubbleTrack = new KeyframeTrack();
    // text animator
    protected KeyframeTrack textTrack = new KeyframeTrack();
    // tail animator
    protected KeyframeTrack tailTrack = new KeyframeTrack();
    // stem animator
    protected KeyframeTrack stemTrack = new KeyframeTrack();

    // ping-pong frame track for the marker animations
    protected KeyframeTrack sweepTrack = new KeyframeTrack();
    // dot size track
    protected KeyframeTrack dotTrack = new KeyframeTrack();
    // dot fade track
    protected KeyframeTrack dotFadeTrack = new KeyframeTrack();
    // dot arc track
    protected KeyframeTrack arcTrack = new KeyframeTrack();
    // dot arc fade track
    protected KeyframeTrack arcFadeTrack = new KeyframeTrack();

    // ring size track
    protected KeyframeTrack ringTrack = new KeyframeTrack();
    // arc1 sweep track
    protected KeyframeTrack innerArcTrack = new KeyframeTrack();
    // arc2 sweep track
    protected KeyframeTrack middleArcHeadTrack = new KeyframeTrack();
    /**
     * In drawStrokes the tail track is subtracted from the head track, and a segment is drawn only
     * while the head is ahead.
     */
    protected KeyframeTrack middleArcTailTrack = new KeyframeTrack();
    // arc3 sweep track
    protected KeyframeTrack outerArcHeadTrack = new KeyframeTrack();
    // arc3 fade track
    protected KeyframeTrack outerArcTailTrack = new KeyframeTrack();


    /**
     * Both constructors call init, so the tracks and styles exist whether the view is built in
     * code or inflated from layout XML.
     */
    public HTCallOut03TextView(Context context) {
        super(context);
        init();
    }

    public HTCallOut03TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Style 0 fills the box; style 1 is the single paint shared by every line, disc and arc.
     */
    private void setupStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(100);
        for (TextStyle st : textStyles) {
            st.setTextAlign(Paint.Align.CENTER);
            st.fillPaint.setColor(Color.parseColor("#000000"));
        }
        textStyles[0].text = "CALLOUT 01";
    }

    /**
     * One Bezier easing instance is shared by most tracks, while the tail, the stem and the first
     * overshoot segment of the dot and ring use the base class's easeInOutCubic.
     */
    private void initAnimators() {
        float p1x = 0.51f, p1y = 0.00f, p2x = 0.12f, p2y = 0.99f;
        BezierEasing bezierEasing = new BezierEasing(p1x, p1y, p2x, p2y, false);

        bubbleTrack.addKeyframe(bubbleTimes[0], bubbleTimes[1], bubbleValues[0], bubbleValues[1], bezierEasing);
        bubbleTrack.addKeyframe(bubbleTimes[2], bubbleTimes[3], bubbleValues[2], bubbleValues[3], bezierEasing);

        textTrack.addKeyframe(textTimes[0], textTimes[1], textValues[0], textValues[1], bezierEasing);
        textTrack.addKeyframe(textTimes[2], textTimes[3], textValues[2], textValues[3], bezierEasing);

        tailTrack.addKeyframe(tailTimes[0], tailTimes[1], tailValues[0], tailValues[1], f -> easeInOutCubic(f));
        tailTrack.addKeyframe(tailTimes[2], tailTimes[3], tailValues[2], tailValues[3], f -> easeInOutCubic(f));
        stemTrack.addKeyframe(stemTimes[0], stemTimes[1], stemValues[0], stemValues[1], f -> easeInOutCubic(f));
        stemTrack.addKeyframe(stemTimes[2], stemTimes[3], stemValues[2], stemValues[3], f -> easeInOutCubic(f));

        sweepTrack.addKeyframe(sweepTimes[0], sweepTimes[1], sweepValues[0], sweepValues[1]);
        sweepTrack.addKeyframe(sweepTimes[2], sweepTimes[3], sweepValues[2], sweepValues[3]);

        dotTrack.addKeyframe(dotTimes[0], dotTimes[1], dotValues[0], dotValues[1], f -> easeInOutCubic(f));
        // Starts where the first segment ends (frame 26, value 1.16), so the overshoot and the
        // settle join without a jump.
        dotTrack.addKeyframe(dotTimes[1], dotTimes[2], dotValues[1], dotValues[2], bezierEasing);
        dotFadeTrack.addKeyframe(dotFadeTimes[0], dotFadeTimes[1], dotFadeValues[0], dotFadeValues[1], bezierEasing);
        arcTrack.addKeyframe(arcTimes[0], arcTimes[1], arcValues[0], arcValues[1], bezierEasing);
        // Reads the second pair of arcTimes and arcValues, so both dot-arc tracks come from one
        // array.
        arcFadeTrack.addKeyframe(arcTimes[2], arcTimes[3], arcValues[2], arcValues[3], bezierEasing);


        ringTrack.addKeyframe(ringTimes[0], ringTimes[1], ringValues[0], ringValues[1], f -> easeInOutCubic(f));
        ringTrack.addKeyframe(ringTimes[1], ringTimes[2], ringValues[1], ringValues[2], bezierEasing);
        innerArcTrack.addKeyframe(innerArcTimes[0], innerArcTimes[1], innerArcValues[0], innerArcValues[1], bezierEasing);
        middleArcHeadTrack.addKeyframe(middleArcTimes[0], middleArcTimes[1], middleArcValues[0], middleArcValues[1], bezierEasing);
        middleArcTailTrack.addKeyframe(middleArcTimes[2], middleArcTimes[3], middleArcValues[2], middleArcValues[3], bezierEasing);
        outerArcHeadTrack.addKeyframe(outerArcTimes[0], outerArcTimes[1], outerArcValues[0], outerArcValues[1], bezierEasing);
        outerArcTailTrack.addKeyframe(outerArcTimes[2], outerArcTimes[3], outerArcValues[2], outerArcValues[3], bezierEasing);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        // Width is that of the widest line; the height uses the same line spacing of 20 that
        // drawItemLines later gets.
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);

        // bubble width
        float bubbleW = textWidth + 40 * 2;
        float bubbleH = textHeight + 40 * 2;
        // Total width is the box, plus the leader's horizontal run of 2×bubbleH, the 40 gap, and
        // the outer arc's radius of 80 around tailStart; the height adds 40 above for the dot arc
        // and 80 below for the outer arc. Example: 500×100 text gives a 580×180 box, halfW 530 and
        // halfH 150.
        float halfW = (bubbleW + bubbleH * 2 + 40 + 80.f) / 2.f;
        float halfH = (bubbleH + 40 + 80.f) / 2.f;

        // Continuing with center (600,400): the box spans x 550..1130 and y 290..470, so tailStart
        // is (150,470), exactly 80 inside the left edge at 70.
        bubbleRect.left = center.x + halfW - bubbleW;
        bubbleRect.top = center.y - halfH + 40;
        bubbleRect.right = center.x + halfW;
        bubbleRect.bottom = bubbleH + bubbleRect.top;

        // The leader rises bubbleH over a run of 2×bubbleH, a slope of one half.
        tailStart.set(bubbleRect.left - 40 - bubbleH * 2, bubbleRect.bottom);
        tailEnd.set(bubbleRect.left - 40, bubbleRect.top);

        // Text area is the box inset by the same 40 that was added to the measured size.
        textRect.left = bubbleRect.left + 40;
        textRect.right = bubbleRect.right - 40;
        textRect.top = bubbleRect.top + 40;
        textRect.bottom = bubbleRect.bottom - 40;

        float fitLeft = center.x - halfW;
        float fitRight = center.x + halfW;
        float fitTop = center.y - halfH;
        float fitBottom = center.y + halfH;
        // For the example, padX is 53, so fitRect is 1166 wide.
        float padX = (fitRight - fitLeft) * 0.05f;
        float padY = (fitBottom - fitTop) * 0.05f;
        fitRect.set(fitLeft - padX, fitTop - padY, fitRight + padX, fitBottom + padY);
    }

    public void init() {
        initAnimators();
        setupStyles();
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
     * At frame 120 the box is open, the stem is fully grown, and marker frame 120 lies past the
     * last marker keyframe at 86.
     */
    @Override
    public int getStillFrame() {
        return 120;
    }

    @Override
    public int getTotalFrame() {
        return 241;
    }

    /**
     * The box is scaled vertically about its centre by bubbleP, and nothing is drawn at 0; the
     * text is centred and pushed down by textP, so with a text height of 100 and an offset of 0.5
     * it sits 50 low.
     */
    public void drawBubbleText(Canvas canvas) {
        float bubbleP = bubbleTrack.valueAt(currentFrame);
        float textP = textTrack.valueAt(currentFrame) * textRect.height();
        if (bubbleP > 0) {
            float masterHeight = bubbleRect.height() * bubbleP;
            drawRectStyled(canvas, bubbleRect.left, bubbleRect.centerY() - masterHeight / 2,
                    bubbleRect.right, bubbleRect.centerY() + masterHeight / 2, 0);

            // The clip hides the text lying outside the partly open box; restore keeps the clip
            // from reaching later draws.
            canvas.save();
            canvas.clipRect(bubbleRect.left, bubbleRect.centerY() - masterHeight / 2,
                    bubbleRect.right, bubbleRect.centerY() + masterHeight / 2);

            drawItemLines(canvas,
                    textStyles[0],
                    '\n', textRect.centerX(), textRect.centerY() + textP, 20);

            canvas.restore();
        }
    }



    public void drawStrokes(Canvas canvas) {
        float tailP = tailTrack.valueAt(currentFrame);
        float stemP = stemTrack.valueAt(currentFrame);

        // Truncates to a whole marker frame before sampling the marker tracks.
        int sweep = (int) sweepTrack.valueAt(currentFrame);
        float dotP = dotTrack.valueAt(sweep);
        float dotFadeP = dotFadeTrack.valueAt(sweep);
        float arcP = arcTrack.valueAt(sweep);
        float arcFadeP = arcFadeTrack.valueAt(sweep);
        float ringP = ringTrack.valueAt(sweep);
        float innerArc = innerArcTrack.valueAt(sweep);
        float middleArcHead = middleArcHeadTrack.valueAt(sweep);
        float middleArcTail = middleArcTailTrack.valueAt(sweep);
        float outerArcHead = outerArcHeadTrack.valueAt(sweep);
        float outerArcTail = outerArcTailTrack.valueAt(sweep);

        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(5);
        // The leader's end moves from tailStart toward tailEnd; adding on x and subtracting on y
        // relies on tailEnd lying right of and above tailStart, as the layout places it.
        drawLineStyled(canvas, tailStart.x, tailStart.y,
                tailStart.x + Math.abs(tailStart.x - tailEnd.x) * tailP,
                tailStart.y - Math.abs(tailStart.y - tailEnd.y) * tailP, 1);
        // The stem hangs from tailEnd and reaches the box's bottom level at stemP 1.
        drawLineStyled(canvas, tailEnd.x, tailEnd.y,
                tailEnd.x, tailEnd.y + bubbleRect.height() * stemP, 1);

        shapeStyles[1].setStrokeWidth(3);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        // Filled disc with radius 23.2 at the overshoot, settling to 20.
        if (ringP > 0)
            drawCircleStyled(canvas, tailStart.x, tailStart.y, 20 * ringP, 1);

        shapeStyles[1].setStyle(Paint.Style.STROKE);
        // Full circle of radius 56 that sweeps closed from 0 degrees by marker frame 48.
        if (innerArc > 0) {
            float innerSweep = innerArc * 360;
            arcRect.set(tailStart.x - 28 * 2, tailStart.y - 28 * 2, tailStart.x + 28 * 2, tailStart.y + 28 * 2);
            drawArcIn(canvas, arcRect, 0, innerSweep, false, 1);
        }
        if (middleArcHead - middleArcTail > 0) {
            // This equals (middleArcHead - middleArcTail) * 360. The start moves back from 360 as
            // middleArcHead grows, while the far end stays at 360 until the fade pulls it in. For
            // example, middleArcHead 0.5 and middleArcTail 0 give start 180 and sweep 180.
            float middleSweep = (1 - middleArcTail - (1 - middleArcHead)) * 360;
            arcRect.set(tailStart.x - 34 * 2, tailStart.y - 34 * 2, tailStart.x + 34 * 2, tailStart.y + 34 * 2);
            drawArcIn(canvas,
                    arcRect,
                    (1 - middleArcHead) * 360, middleSweep, false, 1);
        }
        // The start follows the tail and the sweep is head minus tail; head 0.75 and tail 0.25
        // give start 90 and sweep 180 on the radius-80 circle.
        if (outerArcHead - outerArcTail > 0) {
            float outerSweep = (outerArcHead - outerArcTail) * 360;
            arcRect.set(tailStart.x - 40 * 2, tailStart.y - 40 * 2, tailStart.x + 40 * 2, tailStart.y + 40 * 2);
            drawArcIn(canvas, arcRect,
                    outerArcTail * 360, outerSweep, false, 1);
        }

        // Width 1.5 applies to the dot, its quadrant arcs and its ring arc; the earlier width of 3
        // applied to the three concentric arcs.
        shapeStyles[1].setStrokeWidth(1.5f);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        if (dotP > 0) {
            drawCircleStyled(canvas, tailEnd.x, tailEnd.y, 13.333333f * dotP, 1);
        }

        shapeStyles[1].setStyle(Paint.Style.STROKE);
        if (dotFadeP > 0) {
            // Radius is (0.58 + 0.42 × dotFadeP) × 26.67, growing from about 15.5 to 26.7; the
            // four 70-degree arcs start at 10, 100, 190 and 280, leaving 20-degree gaps.
            float arcR = dotValues[1] / 2 + (1 - dotValues[1] / 2) * dotFadeP;
            arcR *= 26.666666f;
            arcRect.set(tailEnd.x - arcR, tailEnd.y - arcR, tailEnd.x + arcR, tailEnd.y + arcR);
            for (int i = 0; i < 4; i++) {
                drawArcIn(canvas, arcRect, 10 + 90 * i, 70, false, 1);
            }
        }

        // Radius-40 arc following the same head and tail pattern as the outer arc.
        float dotArcSweep = (arcP - arcFadeP) * 360;
        if (dotArcSweep > 0) {
            arcRect.set(tailEnd.x - 40, tailEnd.y - 40, tailEnd.x + 40, tailEnd.y + 40);
            drawArcIn(canvas,
                    arcRect,
                    arcFadeP * 360, dotArcSweep, false, 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Strokes go first, so the box and text paint over them.
        drawStrokes(canvas);

        drawBubbleText(canvas);
    }

}
