/*
 * Draws an animated callout made of two filled text bubbles stacked on the right, plus a leader
 * line. The line climbs from a ring marker up to a dot marker, then runs across above the first
 * bubble, and rings and arcs burst around both markers. init fills each frame-indexed
 * KeyframeTrack once from the static frame and value arrays. refreshTextStyles then measures both
 * texts and lays out the bubbles, markers and fit rectangle that drawing reads. onDraw samples the
 * tracks at currentFrame and draws shapes first and text boxes on top, while the marker effects
 * use a mapped frame that rises to 120 and falls back, so they replay in reverse on exit.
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

/**
 * Frames in phases 1–7 are view frames, while phases 8–14 are mapped mainFrame values. Entries are
 * read in pairs as keyframe segments by initAnimations, so each frame array and its value array
 * must stay index-aligned.
 */
public class HTCallOut02TextView extends AnimateTextView {
    /**
     * Bubble 1 grows in over frames 14–44 and shrinks away over 199–229. phase3 shares these
     * frames with inverted values, so the text slide ends exactly when the bubble is fully
     * revealed.
     */
    private static final int[] phase1Frames = {14, 44, 199, 229};
    private static final float[] phase1Values = {0f, 1f, 1f, 0f};
    // phase2: 首段入场延后（主帧28-58）
    private static final int[] phase2Frames = {28, 58, 185, 215};
    private static final float[] phase2Values = {0f, 1f, 1f, 0f};

    /**
     * Starts at 1 and returns to 1, so the text offset is largest while the bubble is hidden and
     * zero while it is shown.
     */
    private static final int[] phase3Frames = {14, 44, 199, 229};
    private static final float[] phase3Values = {1f, 0f, 0f, 1f};
    // phase4: 首段入场延后（主帧28-58）
    private static final int[] phase4Frames = {28, 58, 185, 215};
    private static final float[] phase4Values = {1f, 0f, 0f, 1f};

    /**
     * The leader line from pointA extends over frames 0–40 and retracts over 201–241, the first
     * and last frames of the clip.
     */
    private static final int[] phase5Frames = {0, 40, 201, 241};
    private static final float[] phase5Values = {0f, 1f, 1f, 0f};
    // phase6: 首段入场延后（主帧36-76）
    private static final int[] phase6Frames = {36, 76, 169, 209};
    private static final float[] phase6Values = {0f, 1f, 1f, 0f};
    /**
     * Maps view frames to a mainFrame that ramps from 0 up to 120 by frame 120, then from 120 back
     * down to 0 over 121–241. Marker effects therefore play forward into the still frame and
     * backward for the exit.
     */
    private static final int[] phase7Frames = {0, 120, 121, 241};
    private static final float[] phase7Values = {0f, 120f, 120f, 0f};

    /**
     * Ring scale overshoots to 1.16 by mainFrame 26, then settles to 1.0 at 60. Both segments
     * share frame 26, so the second starts where the first ends.
     */
    private static final int[] phase8Frames = {0, 26, 60};
    private static final float[] phase8Values = {0f, 1.16f, 1.0f};
    /**
     * The dashed ring spreads over mainFrames 24–64, starting just before the grow overshoot
     * peaks.
     */
    private static final int[] phase9Frames = {24, 64};
    private static final float[] phase9Values = {0f, 1.0f};
    /**
     * Entries 0–1 drive the sweep's leading edge (10–74) and entries 2–3 its trailing edge
     * (22–86). The arc shows only while the leading edge is ahead, so it appears at 10 and is gone
     * by 86.
     */
    private static final int[] phase10Frames = {10, 74, 22, 86};
    private static final float[] phase10Values = {0f, 1f, 0f, 1f};

    /**
     * Same overshoot curve as phase8, applied to the dot at pointB.
     */
    private static final int[] phase11Frames = {0, 26, 60};
    private static final float[] phase11Values = {0f, 1.16f, 1.0f};

    private static final int[] phase12Frames = {0, 48};
    private static final float[] phase12Values = {0f, 1.0f};

    /**
     * Same shape as phase10 but six frames earlier, for the wedge around pointB. phase14 reuses
     * phase10's timing for the outer arc there.
     */
    private static final int[] phase13Frames = {4, 66, 16, 78};
    private static final float[] phase13Values = {0f, 1f, 0f, 1f};
    private static final int[] phase14Frames = {10, 74, 22, 86};
    private static final float[] phase14Values = {0f, 1f, 0f, 1f};

    /**
     * Layout bounds plus a 5% margin on each side. Set in refreshTextStyles and returned by
     * getFitRect and getAnimateMaxWidth.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Bubble interiors after padding. Their centers anchor the text, and their sizes scale the
     * text slide offsets.
     */
    private RectF textRect1 = new RectF();
    private float textHeight1 = 0;
    private float textWidth1 = 0;

    private RectF textRect2 = new RectF();
    private float textHeight2 = 0;
    private float textWidth2 = 0;

    /**
     * Both bubbles share a left edge. bubbleRect1 spans the wider of the two bubble widths, while
     * bubbleRect2 spans only its own.
     */
    private RectF bubbleRect1 = new RectF();
    private RectF bubbleRect2 = new RectF();
    /**
     * pointA hosts the ring marker and the leader's start. pointB, up and to the right, hosts the
     * dot marker and the leader's bend.
     */
    private PointF pointA = new PointF(0, 0);
    private PointF pointB = new PointF(0, 0);
    /**
     * Shared oval bounds for every arc in drawShapes, so each arc sets it immediately before
     * drawing.
     */
    private RectF scratchRect = new RectF();

    /**
     * These six tracks are sampled directly at currentFrame. The tracks from ringGrowTrack on are
     * sampled at the mapped mainFrame instead.
     */
    protected KeyframeTrack bubble1RevealTrack = new KeyframeTrack();
    protected KeyframeTrack bubble2RevealTrack = new KeyframeTrack();
    protected KeyframeTrack text1OffsetTrack = new KeyframeTrack();
    protected KeyframeTrack text2OffsetTrack = new KeyframeTrack();

    protected KeyframeTrack leaderLine1Track = new KeyframeTrack();
    protected KeyframeTrack leaderLine2Track = new KeyframeTrack();

    protected KeyframeTrack timelineTrack = new KeyframeTrack();
    protected KeyframeTrack ringGrowTrack = new KeyframeTrack();
    protected KeyframeTrack ringFadeTrack = new KeyframeTrack();
    protected KeyframeTrack sweepStartTrack = new KeyframeTrack();
    protected KeyframeTrack sweepEndTrack = new KeyframeTrack();
    protected KeyframeTrack pulseGrowTrack = new KeyframeTrack();
    protected KeyframeTrack pulseFadeTrack = new KeyframeTrack();
    protected KeyframeTrack wedgeStartTrack = new KeyframeTrack();
    protected KeyframeTrack wedgeEndTrack = new KeyframeTrack();
    protected KeyframeTrack arcStartTrack = new KeyframeTrack();
    protected KeyframeTrack arcEndTrack = new KeyframeTrack();

    public HTCallOut02TextView(Context context) {
        super(context);
        init();
    }

    public HTCallOut02TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shape styles 0 and 1 fill the two bubbles. Style 2 is the stroke for every line, ring and
     * arc, and drawShapes changes its width partway through drawing.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[3];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[2] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[2].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(100);
        textStyles[1] = new TextStyle(60);

        // Center alignment makes the x passed to drawItemLines the middle of each line, which is
        // why the text-rect centers are used as anchors.
        for (TextStyle ts : textStyles) {
            ts.setTextAlign(Paint.Align.CENTER);
            ts.fillPaint.setColor(Color.parseColor("#000000"));
        }

        // Default texts
        String defaultText1 = "YOUR TEXT HERE";
        String defaultText2 = "CALLOUT 03";

        textStyles[0].text = defaultText1;
        textStyles[1].text = defaultText2;
    }

    private void initAnimations() {
        // Cubic-bezier easing shared by the marker tracks. The bubble, text and leader tracks use
        // easeInOutCubic instead.
        BezierEasing easeInOut = new BezierEasing(0.51f, 0, 0.12f, 0.99f, false);
        bubble1RevealTrack.addKeyframe(
                phase1Frames[0], phase1Frames[1], phase1Values[0], phase1Values[1],
                p -> easeInOutCubic(p)
        );
        bubble1RevealTrack.addKeyframe(
                phase1Frames[2], phase1Frames[3], phase1Values[2], phase1Values[3],
                p -> easeInOutCubic(p)
        );
        bubble2RevealTrack.addKeyframe(
                phase2Frames[0], phase2Frames[1], phase2Values[0], phase2Values[1],
                p -> easeInOutCubic(p)
        );
        bubble2RevealTrack.addKeyframe(
                phase2Frames[2], phase2Frames[3], phase2Values[2], phase2Values[3],
                p -> easeInOutCubic(p)
        );
        text1OffsetTrack.addKeyframe(
                phase3Frames[0], phase3Frames[1], phase3Values[0], phase3Values[1],
                p -> easeInOutCubic(p)
        );
        text1OffsetTrack.addKeyframe(
                phase3Frames[2], phase3Frames[3], phase3Values[2], phase3Values[3],
                p -> easeInOutCubic(p)
        );
        text2OffsetTrack.addKeyframe(
                phase4Frames[0], phase4Frames[1], phase4Values[0], phase4Values[1],
                p -> easeInOutCubic(p)
        );
        text2OffsetTrack.addKeyframe(
                phase4Frames[2], phase4Frames[3], phase4Values[2], phase4Values[3],
                p -> easeInOutCubic(p)
        );
        leaderLine1Track.addKeyframe(
                phase5Frames[0], phase5Frames[1], phase5Values[0], phase5Values[1],
                p -> easeInOutCubic(p)
        );
        leaderLine1Track.addKeyframe(
                phase5Frames[2], phase5Frames[3], phase5Values[2], phase5Values[3],
                p -> easeInOutCubic(p)
        );
        leaderLine2Track.addKeyframe(
                phase6Frames[0], phase6Frames[1], phase6Values[0], phase6Values[1],
                p -> easeInOutCubic(p)
        );
        leaderLine2Track.addKeyframe(
                phase6Frames[2], phase6Frames[3], phase6Values[2], phase6Values[3],
                p -> easeInOutCubic(p)
        );
        // The only keyframes added without an easing argument.
        timelineTrack.addKeyframe(phase7Frames[0], phase7Frames[1], phase7Values[0], phase7Values[1]);
        timelineTrack.addKeyframe(phase7Frames[2], phase7Frames[3], phase7Values[2], phase7Values[3]);

        // The second segment starts at phase8Frames[1] and phase8Values[1], chaining the overshoot
        // into the settle.
        ringGrowTrack.addKeyframe(phase8Frames[0], phase8Frames[1], phase8Values[0], phase8Values[1], p -> easeInOutCubic(p));
        ringGrowTrack.addKeyframe(phase8Frames[1], phase8Frames[2], phase8Values[1], phase8Values[2], easeInOut);
        ringFadeTrack.addKeyframe(phase9Frames[0], phase9Frames[1], phase9Values[0], phase9Values[1], easeInOut);
        sweepStartTrack.addKeyframe(phase10Frames[0], phase10Frames[1], phase10Values[0], phase10Values[1], easeInOut);
        sweepEndTrack.addKeyframe(phase10Frames[2], phase10Frames[3], phase10Values[2], phase10Values[3], easeInOut);
        pulseGrowTrack.addKeyframe(phase11Frames[0], phase11Frames[1], phase11Values[0], phase11Values[1], p -> easeInOutCubic(p));
        pulseGrowTrack.addKeyframe(phase11Frames[1], phase11Frames[2], phase11Values[1], phase11Values[2], easeInOut);
        pulseFadeTrack.addKeyframe(phase12Frames[0], phase12Frames[1], phase12Values[0], phase12Values[1], easeInOut);
        wedgeStartTrack.addKeyframe(phase13Frames[0], phase13Frames[1], phase13Values[0], phase13Values[1], easeInOut);
        wedgeEndTrack.addKeyframe(phase13Frames[2], phase13Frames[3], phase13Values[2], phase13Values[3], easeInOut);
        arcStartTrack.addKeyframe(phase14Frames[0], phase14Frames[1], phase14Values[0], phase14Values[1], easeInOut);
        arcEndTrack.addKeyframe(phase14Frames[2], phase14Frames[3], phase14Values[2], phase14Values[3], easeInOut);
    }

    /**
     * Samples all shape tracks, then draws the leader lines and marker effects with
     * shapeStyles[2]. Stroke width is set before each group, so drawing order decides which width
     * each element gets: 5 for lines, 3 around pointA, 1.5 around pointB.
     */
    public void drawShapes(Canvas canvas) {
        float phase5Value = leaderLine1Track.valueAt(currentFrame);
        float phase6Value = leaderLine2Track.valueAt(currentFrame);

        // Cast to int, so the marker tracks advance in whole mainFrames.
        int mainFrame = (int) timelineTrack.valueAt(currentFrame);


        // Phase 8: ring growth
        float ringGrowthValue = ringGrowTrack.valueAt(mainFrame);

        float ringSpreadValue = ringFadeTrack.valueAt(mainFrame);

        float ringSweepStart = sweepStartTrack.valueAt(mainFrame);
        float ringSweepEnd = sweepEndTrack.valueAt(mainFrame);
        // Leading edge minus trailing edge. For example, start 1.0 and end 0.25 give a 270-degree
        // arc beginning at 90 degrees (360 × end).
        float ringSweepDegrees = 360f * (ringSweepStart - ringSweepEnd);

        // Phase 11: Pulsing Dot Growth
        float dotGrowthValue = pulseGrowTrack.valueAt(mainFrame);
        float dotSpreadValue = pulseFadeTrack.valueAt(mainFrame);

        // Phase 13: wedge sweep
        float wedgeSweepStart = wedgeStartTrack.valueAt(mainFrame);
        float wedgeSweepEnd = wedgeEndTrack.valueAt(mainFrame);
        float wedgeStartAngle = 360f * (1f - wedgeSweepStart);
        // Simplifies to 360 × (start − end), so the arc spans 360(1 − start) to 360(1 − end). With
        // start 0.75 and end 0.25 it begins at 90 degrees and sweeps 180, growing
        // counter-clockwise from 0 degrees.
        float wedgeSweepDegrees = 360f * (1f - wedgeSweepEnd - (1f - wedgeSweepStart));

        // Phase 14: arc progression
        float arcSweepStart = arcStartTrack.valueAt(mainFrame);
        float arcSweepEnd = arcEndTrack.valueAt(mainFrame);
        float arcStartAngle = 360f * arcSweepEnd;
        // The arc spans 360 × end to 360 × start, growing clockwise from 0 degrees and mirroring
        // the wedge around the same point.
        float arcSweepDegrees = 360f * (arcSweepStart - arcSweepEnd);


        shapeStyles[2].setStyle(Paint.Style.STROKE);
        shapeStyles[2].setStrokeWidth(5);
        // pointA lies 2 × bubbleHeight1 left of pointB and bubbleHeight1 + 30 below it. The line
        // therefore climbs up-right and reaches pointB exactly at phase5Value 1, and is halfway
        // there at 0.5.
        float lineLength1 = Math.abs(pointA.x - pointB.x);
        float lineLength2 = Math.abs(pointA.y - pointB.y);
        drawLineStyled(canvas,
                pointA.x, pointA.y,
                pointA.x + lineLength1 * phase5Value, pointA.y - lineLength2 * phase5Value,
                2);
        // Runs horizontally from pointB to the first bubble's right edge, 30 px above the bubble's
        // top.
        drawLineStyled(canvas,
                pointB.x, pointB.y,
                pointB.x + (bubbleRect1.right - pointB.x) * phase6Value, pointB.y,
                2);

        shapeStyles[2].setStrokeWidth(3);

        // Ring growth (phase 8)
        if (ringGrowthValue > 0) {
            // Radius is 26.67 × 1.16 ≈ 30.93 at the overshoot peak, settling to 26.67 at scale 1.
            float ringRadius = ringGrowthValue * 26.666666f;
            drawCircleStyled(canvas, pointA.x, pointA.y, ringRadius, 2);
        }
        // Spread radius starts at 0.58 × 53.33 ≈ 30.93, the grow ring's peak radius, and widens to
        // 53.33 at spread 1. The dashed ring thus breaks outward from the solid ring's largest
        // size.
        if (ringSpreadValue > 0) {
            // Draw 4 arcs of 70 degrees with 20 degree gaps
            float ringRadius = (phase8Values[1] / 2f + (1 - phase8Values[1] / 2f) * ringSpreadValue) * 53.333332f;
            scratchRect.set(pointA.x - ringRadius, pointA.y - ringRadius,
                    pointA.x + ringRadius, pointA.y + ringRadius);
            for (int i = 0; i < 4; i++) {
                // Arcs start at 10, 100, 190 and 280 degrees.
                float quadrantStart = 10f + i * 90f;
                float quadrantSweep = 70f;
                drawArcIn(canvas, scratchRect, quadrantStart, quadrantSweep, false, 2);
            }
        }
        // Positive only while the leading edge is ahead of the trailing one, and zero once both
        // reach 1.
        if (ringSweepDegrees > 0) {
            // The layout reserves exactly 80 px left of pointA in refreshTextStyles, so this ring
            // touches but does not cross the layout's left edge.
            float ringRadius = 80;
            scratchRect.set(pointA.x - ringRadius, pointA.y - ringRadius,
                    pointA.x + ringRadius, pointA.y + ringRadius);
            drawArcIn(canvas, scratchRect, 360f * ringSweepEnd, ringSweepDegrees,
                    false, 2);
        }

        shapeStyles[2].setStrokeWidth(1.5f);

        if (dotGrowthValue > 0) {
            // Peaks at 11.6 px during the overshoot, then settles at 10.
            float dotRadius = 10f * dotGrowthValue;
            drawCircleStyled(canvas, pointB.x, pointB.y, dotRadius, 2);
        }
        if (dotSpreadValue > 0) {
            float circleRadius = 28f;
            scratchRect.set(pointB.x - circleRadius, pointB.y - circleRadius,
                    pointB.x + circleRadius, pointB.y + circleRadius);
            // Starts at 0 degrees and closes into a full circle at spread 1.
            drawArcIn(canvas, scratchRect, 0, 360f * dotSpreadValue, false, 2);
        }

        // Draw wedge sweep arc (phase 13)
        if (wedgeSweepStart - wedgeSweepEnd > 0) {
            // Radii 10, 28, 34 and 40 nest the dot effects. 40 equals the gap between pointB and
            // the layout's top edge.
            float wedgeRadius = 34f;
            scratchRect.set(pointB.x - wedgeRadius, pointB.y - wedgeRadius,
                    pointB.x + wedgeRadius, pointB.y + wedgeRadius);
            drawArcIn(canvas, scratchRect, wedgeStartAngle, wedgeSweepDegrees,
                    false, 2);
        }

        // Draw arc progression (phase 14)
        if (arcSweepStart - arcSweepEnd > 0) {
            float arcRadius = 40f;
            scratchRect.set(pointB.x - arcRadius, pointB.y - arcRadius,
                    pointB.x + arcRadius, pointB.y + arcRadius);
            drawArcIn(canvas, scratchRect, arcStartAngle, arcSweepDegrees,
                    false, 2);
        }
    }


    /**
     * Each bubble grows upward from its bottom edge by its reveal value. The text is clipped to
     * the revealed part, so it is uncovered together with the fill.
     */
    public void drawTextBoxes(Canvas canvas) {
        float revealValue1 = bubble1RevealTrack.valueAt(currentFrame);
        float revealValue2 = bubble2RevealTrack.valueAt(currentFrame);

        // Text 1 starts 0.6 × its text-rect height below center and rises into place, while text 2
        // starts one text-rect width to the right and slides left. Both offsets come back on exit
        // as the tracks return to 1.
        float text1Offset = text1OffsetTrack.valueAt(currentFrame) * textRect1.height() * 0.6f;
        float text2Offset = text2OffsetTrack.valueAt(currentFrame) * textRect2.width();

        if (revealValue1 > 0) {
            float bubbleHeight = bubbleRect1.height();
            float revealedHeight1 = bubbleHeight * revealValue1;
            // For example, a 180 px bubble at reveal 0.5 shows only its lower 90 px.
            float revealTop = bubbleRect1.bottom - revealedHeight1;
            drawRectStyled(canvas, bubbleRect1.left, revealTop, bubbleRect1.right, bubbleRect1.bottom, 0);
            // save and restore confine the clip to this bubble, so bubble 2 and later drawing are
            // not clipped by it.
            canvas.save();
            canvas.clipRect(bubbleRect1.left, revealTop, bubbleRect1.right, bubbleRect1.bottom);
            drawItemLines(canvas, textStyles[0], '\n', textRect1.centerX(), textRect1.centerY() + text1Offset, 20f);
            canvas.restore();
        }

        if (revealValue2 > 0) {
            float bubbleHeight = bubbleRect2.height();
            float revealedHeight2 = bubbleHeight * revealValue2;
            float revealTop = bubbleRect2.bottom - revealedHeight2;
            drawRectStyled(canvas, bubbleRect2.left, revealTop, bubbleRect2.right, bubbleRect2.bottom, 1);
            canvas.save();
            canvas.clipRect(bubbleRect2.left, revealTop, bubbleRect2.right, bubbleRect2.bottom);
            drawItemLines(canvas, textStyles[1], '\n', textRect2.centerX() + text2Offset, textRect2.centerY(), 20f);
            canvas.restore();
        }
    }

    /**
     * Measures both texts, pads them into bubbles and positions everything around center. Every
     * draw reads the fields set here, so drawing reflects the layout from the latest call.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A separate Paint copied from each fill paint does the measuring, leaving the styles' own
        // paints untouched.
        Paint textMeasurePaint = new Paint();
        textMeasurePaint.set(textStyles[0].fillPaint);
        String[] texts0 = splitLines(textStyles[0].text, '\n');
        textWidth1 = maxLineWidth(texts0, textMeasurePaint);
        textHeight1 = measureMultiLine(textStyles[0].text, '\n', 20f, textMeasurePaint, true);
        
        textMeasurePaint.set(textStyles[1].fillPaint);
        String[] texts1 = splitLines(textStyles[1].text, '\n');
        textWidth2 = maxLineWidth(texts1, textMeasurePaint);
        textHeight2 = measureMultiLine(textStyles[1].text, '\n', 20f, textMeasurePaint, true);

        // Padding of 80 means 40 px per side for bubble 1, and 40 means 20 px per side for bubble
        // 2. These match the insets used for textRect1 and textRect2.
        float paddingH1 = 80;
        float paddingV1 = 80;
        float paddingH2 = 40;
        float paddingV2 = 40;
        float bubbleWidth1 = textWidth1 + paddingH1;
        float bubbleHeight1 = textHeight1 + paddingV1;
        float bubbleWidth2 = textWidth2 + paddingH2;
        float bubbleHeight2 = textHeight2 + paddingV2;

        // Adds the leader span (2 × bubbleHeight1 + 40) and an 80 px margin for the ring at
        // pointA. For example, widths 480 and 300 with bubbleHeight1 180 give 480 + 360 + 120 =
        // 960.
        float wholeWidth = Math.max(bubbleWidth1, bubbleWidth2) + 2 * bubbleHeight1 + 40 + 80;
        // 20 is the gap between the bubbles, and 30 + 40 is the space above bubble 1 for pointB
        // and its arcs. Bubble 2's bottom then lands exactly on the layout's bottom edge.
        float wholeHeight = bubbleHeight1 + bubbleHeight2 + 20 + 30 + 40;

        // Right-aligns the bubbles with the layout's right edge.
        float bubbleLeft = center.x + wholeWidth / 2 - Math.max(bubbleWidth1, bubbleWidth2);
        float bubbleTop = center.y - wholeHeight / 2 + 30 + 40;
        bubbleRect1.set(bubbleLeft, bubbleTop, center.x + wholeWidth / 2, bubbleTop + bubbleHeight1);
        bubbleRect2.set(bubbleLeft, bubbleRect1.bottom + 20, bubbleLeft + bubbleWidth2, bubbleRect1.bottom + 20 + bubbleHeight2);

        // Both markers depend on bubble 1's height, so a taller first text spreads the leader
        // wider and steeper.
        pointA.set(bubbleRect1.left - 40 - 2 * bubbleHeight1, bubbleRect1.bottom);
        pointB.set(bubbleRect1.left - 40, bubbleRect1.top - 30);

        textRect1.set(bubbleRect1.left + 40, bubbleRect1.top + 40, bubbleRect1.right - 40, bubbleRect1.bottom - 40);
        textRect2.set(bubbleRect2.left + 20, bubbleRect2.top + 20, bubbleRect2.right - 20, bubbleRect2.bottom - 20);
        float fitRectPadding = 0.05f;
        float fitRectLeft = center.x - wholeWidth / 2;
        float fitRectRight = center.x + wholeWidth / 2;
        float fitRectTop = center.y - wholeHeight / 2;
        float fitRectBottom = center.y + wholeHeight / 2;
        // For example, a 960 × 400 layout gains 48 px on the left and right and 20 px on the top
        // and bottom.
        fitRect.set(fitRectLeft - (fitRectRight - fitRectLeft) * fitRectPadding,
                fitRectTop - (fitRectBottom - fitRectTop) * fitRectPadding,
                fitRectRight + (fitRectRight - fitRectLeft) * fitRectPadding,
                fitRectBottom + (fitRectBottom - fitRectTop) * fitRectPadding);
    }

    /**
     * Called by both constructors, and fills the tracks before setting the default styles.
     */
    public void init() {
        initAnimations();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width comes from the margin-padded layout box, while height defers to the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 120 is where timelineTrack peaks. By then every entrance has finished (the last at
        // 76) and no exit has begun (the first at 169).
        return 120;
    }

    @Override
    public int getTotalFrame() {
        // Frame 241 is the last keyframe of timelineTrack and of the first leader track.
        return 241;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shapes are drawn first, so the bubbles and text paint over any overlap.
        super.onDraw(canvas);
        drawShapes(canvas);
        drawTextBoxes(canvas);
    }
}
