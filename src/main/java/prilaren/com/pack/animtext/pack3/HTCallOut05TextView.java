/*
 * Animates a two-part callout: a large primary text that slides down into a clipped box, a
 * secondary text in a white box that grows downward, and below them a horizontal baseline, a 300
 * px vertical stem, and rings, arcs and a rotating cross around two anchor points.
 * refreshTextStyles measures both texts and lays out the boxes, anchors and fitRect around the
 * base class's center. onDraw then calls drawShapes and drawText, which read that layout plus
 * keyframe tracks sampled at currentFrame. The tracks are built once by init from both
 * constructors, and most of them pair an intro segment with a mirrored outro over a 241-frame run.
 * The draw code shares circleRect and shapeStyles[1] as scratch state and resets the stroke width
 * before each group.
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

public class HTCallOut05TextView extends AnimateTextView {

    /**
     * Each four-entry times/values pair below holds two segments, entries 0–1 for the intro and
     * 2–3 for the outro, measured in frames of the 241-frame run. lineGrow scales the secondary
     * box height, opening it over frames 26–56 and closing it over frames 187–217.
     */
    private static final int[] lineGrowFrameTimes = {26, 56, 187, 217};
    private static final float[] lineGrowFrameValues = {0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Runs opposite to lineGrow. drawText multiplies it by three secondary-text heights to push
     * the text upward, so the text slides down into the opening box.
     */
    private static final int[] lineFadeFrameTimes = {26, 56, 187, 217};
    private static final float[] lineFadeFrameValues = {1.0f, 0.0f, 0.0f, 1.0f};

    /**
     * At 1 the primary text is raised by the full primaryBox height and clipped away. It slides
     * down into place by frame 30 and back up over frames 211–241.
     */
    private static final int[] bracketFrameTimes = {0, 30, 211, 241};
    private static final float[] bracketFrameValues = {1.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Blends the secondary letter spacing toward 0.5 over frames 56–86 and back over frames
     * 149–179.
     */
    private static final int[] dotFrameTimes = {56, 86, 149, 179};
    private static final float[] dotFrameValues = {0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Fraction of the 300 px stem that is drawn.
     */
    private static final int[] stemFrameTimes = {0, 40, 201, 241};
    private static final float[] stemFrameValues = {0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Fraction of calloutWidth / 2 that each half of the baseline extends from bottomAnchor.
     */
    private static final int[] baseLineFrameTimes = {36, 76, 169, 209};
    private static final float[] baseLineFrameValues = {0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Values are frame numbers, not fractions: frames 0–120 map to 0–120 and frames 121–241 map
     * back from 120 to 0. drawShapes samples the bottom-anchor tracks at the result.
     */
    private static final int[] sweepFrameTimes = {0, 120, 121, 241};
    private static final float[] sweepFrameValues = {0.0f, 120.0f, 120.0f, 0.0f};

    /**
     * Three times build two chained segments that share the middle entry: the value rises from 0
     * to 1.16 by frame 26, then settles back to 1.0 by frame 60.
     */
    private static final int[] circleFillFrameTimes = {0, 26, 60};
    private static final float[] circleFillFrameValues = {0.0f, 1.16f, 1.0f};

    /**
     * A single segment with no outro; the reversal comes from sampling it at the sweep frame.
     */
    private static final int[] bottomRingFrameTimes = {24, 64};
    private static final float[] bottomRingFrameValues = {0.0f, 1.0f};

    /**
     * Pairs, not one sorted timeline: indices 0–1 drive bottomArcHeadTrack and 2–3 drive
     * bottomArcTailTrack, which starts 12 frames later.
     */
    private static final int[] bottomArcFrameTimes = {10, 74, 22, 86};
    private static final float[] bottomArcFrameValues = {0.0f, 1.0f, 0.0f, 1.0f};

    /**
     * Scales a 0–180 degree rotation of the cross at topAnchor over frames 0–24.
     */
    private static final int[] spinFrameTimes = {0, 24};
    private static final float[] spinFrameValues = {0.0f, 1.0f};

    /**
     * Grows the four-arc ring around topAnchor over frames 24–64.
     */
    private static final int[] topRingFrameTimes = {24, 64};
    private static final float[] topRingFrameValues = {0.0f, 1.0f};

    /**
     * Uses the same head and tail pairing as bottomArcFrameTimes, but is sampled on currentFrame.
     */
    private static final int[] topArcFrameTimes = {10, 74, 22, 86};
    private static final float[] topArcFrameValues = {0.0f, 1.0f, 0.0f, 1.0f};

    /**
     * Full layout width: the wider padded text box plus twice the secondary box height. Each
     * baseline half reaches half of it.
     */
    private float calloutWidth;
    /**
     * Full layout height, stacked from top to bottom as the primary box, the secondary box, a 20
     * px gap, the 300 px stem and 80 px for the top arc radius.
     */
    private float calloutHeight;

    /**
     * Callout bounds grown by 5% of their size on every side. getFitRect returns it, and its width
     * serves as the animate max width.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Primary text area: it starts 40 px below the callout top, is as wide as the widest line and
     * is centered on center.x.
     */
    private RectF primaryTextBounds = new RectF();
    private float primaryTextHeight = 0;
    private float primaryTextWidth = 0;
    private RectF secondaryTextBounds = new RectF();
    private float secondaryTextHeight = 0;
    private float secondaryTextWidth = 0;

    /**
     * White-filled box behind the secondary text, sized for the text at letter spacing 0.5 plus 20
     * px padding on each side.
     */
    private RectF secondaryBox = new RectF();
    /**
     * Clip region for the primary text. It sits at the callout top with 40 px padding on each side
     * of the text.
     */
    private RectF primaryBox = new RectF();
    /**
     * bottomAnchor lies 20 px below secondaryBox and topAnchor lies 300 px further down, so the
     * stem drawn upward from topAnchor ends at bottomAnchor.
     */
    private PointF topAnchor = new PointF();
    private PointF bottomAnchor = new PointF();

    /**
     * Scratch bounds reused by every arc in drawShapes; each use sets it just before drawArcIn.
     */
    private RectF circleRect = new RectF();

    /**
     * initTracks fills these tracks once, and each draw samples them with valueAt.
     */
    protected KeyframeTrack lineGrowTrack = new KeyframeTrack();
    protected KeyframeTrack lineFadeTrack = new KeyframeTrack();

    protected KeyframeTrack bracketTrack = new KeyframeTrack();
    protected KeyframeTrack dotTrack = new KeyframeTrack();

    protected KeyframeTrack stemTrack = new KeyframeTrack();
    protected KeyframeTrack baseLineTrack = new KeyframeTrack();

    protected KeyframeTrack sweepFrameTrack = new KeyframeTrack();

    protected KeyframeTrack circleFillTrack = new KeyframeTrack();
    protected KeyframeTrack bottomRingTrack = new KeyframeTrack();
    protected KeyframeTrack bottomArcHeadTrack = new KeyframeTrack();
    protected KeyframeTrack bottomArcTailTrack = new KeyframeTrack();

    protected KeyframeTrack spinTrack = new KeyframeTrack();

    protected KeyframeTrack topRingTrack = new KeyframeTrack();
    protected KeyframeTrack topArcHeadTrack = new KeyframeTrack();
    protected KeyframeTrack topArcTailTrack = new KeyframeTrack();

    public HTCallOut05TextView(Context context) {
        super(context);
        // Both constructors build the tracks and styles through init.
        init();
    }

    public HTCallOut05TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shape style 0 fills the secondary box and style 1 strokes every line, ring and arc. Text
     * style 0 is the primary text and style 1 the secondary text.
     */
    private void initStyles() {

        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(100.0f);
        textStyles[1] = new TextStyle(50.0f);
        // Both texts are centered and set to black first. Only the primary is switched to white
        // below, which leaves the secondary black on its white box.
        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.CENTER);
            textStyle.fillPaint.setColor(Color.parseColor("#000000"));
        }
        textStyles[0].text = "CALLOUT 36";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[1].text = "SECONDARY TEXT";
    }

    private void initTracks() {

        // One easing instance is shared by every keyframe that is not given easeInOutCubic or no
        // easing at all.
        BezierEasing easing = new BezierEasing(0.51f, 0.f, 0.12f, 0.99f, false);

        lineGrowTrack.addKeyframe(lineGrowFrameTimes[0], lineGrowFrameTimes[1], lineGrowFrameValues[0], lineGrowFrameValues[1], easing);
        lineGrowTrack.addKeyframe(lineGrowFrameTimes[2], lineGrowFrameTimes[3], lineGrowFrameValues[2], lineGrowFrameValues[3], easing);

        lineFadeTrack.addKeyframe(lineFadeFrameTimes[0], lineFadeFrameTimes[1], lineFadeFrameValues[0], lineFadeFrameValues[1], easing);
        lineFadeTrack.addKeyframe(lineFadeFrameTimes[2], lineFadeFrameTimes[3], lineFadeFrameValues[2], lineFadeFrameValues[3], easing);

        bracketTrack.addKeyframe(bracketFrameTimes[0], bracketFrameTimes[1], bracketFrameValues[0], bracketFrameValues[1], easing);
        bracketTrack.addKeyframe(bracketFrameTimes[2], bracketFrameTimes[3], bracketFrameValues[2], bracketFrameValues[3], easing);

        dotTrack.addKeyframe(dotFrameTimes[0], dotFrameTimes[1], dotFrameValues[0], dotFrameValues[1], easing);
        dotTrack.addKeyframe(dotFrameTimes[2], dotFrameTimes[3], dotFrameValues[2], dotFrameValues[3], easing);

        // The stem, the baseline, the circle's rise and the spin use easeInOutCubic instead of the
        // shared bezier.
        stemTrack.addKeyframe(stemFrameTimes[0], stemFrameTimes[1], stemFrameValues[0], stemFrameValues[1], v -> easeInOutCubic(v));
        stemTrack.addKeyframe(stemFrameTimes[2], stemFrameTimes[3], stemFrameValues[2], stemFrameValues[3], v -> easeInOutCubic(v));

        baseLineTrack.addKeyframe(baseLineFrameTimes[0], baseLineFrameTimes[1], baseLineFrameValues[0], baseLineFrameValues[1], v -> easeInOutCubic(v));
        baseLineTrack.addKeyframe(baseLineFrameTimes[2], baseLineFrameTimes[3], baseLineFrameValues[2], baseLineFrameValues[3], v -> easeInOutCubic(v));

        // No easing function is passed for the sweep segments.
        sweepFrameTrack.addKeyframe(sweepFrameTimes[0], sweepFrameTimes[1], sweepFrameValues[0], sweepFrameValues[1]);
        sweepFrameTrack.addKeyframe(sweepFrameTimes[2], sweepFrameTimes[3], sweepFrameValues[2], sweepFrameValues[3]);

        circleFillTrack.addKeyframe(circleFillFrameTimes[0], circleFillFrameTimes[1], circleFillFrameValues[0], circleFillFrameValues[1], v -> easeInOutCubic(v));
        // Starting at index 1 for both time and value keeps the track continuous at frame 26,
        // where the overshoot turns back.
        circleFillTrack.addKeyframe(circleFillFrameTimes[1], circleFillFrameTimes[2], circleFillFrameValues[1], circleFillFrameValues[2], easing);

        bottomRingTrack.addKeyframe(bottomRingFrameTimes[0], bottomRingFrameTimes[1], bottomRingFrameValues[0], bottomRingFrameValues[1], easing);

        bottomArcHeadTrack.addKeyframe(bottomArcFrameTimes[0], bottomArcFrameTimes[1], bottomArcFrameValues[0], bottomArcFrameValues[1], easing);
        bottomArcTailTrack.addKeyframe(bottomArcFrameTimes[2], bottomArcFrameTimes[3], bottomArcFrameValues[2], bottomArcFrameValues[3], easing);

        spinTrack.addKeyframe(spinFrameTimes[0], spinFrameTimes[1], spinFrameValues[0], spinFrameValues[1], v -> easeInOutCubic(v));

        topRingTrack.addKeyframe(topRingFrameTimes[0], topRingFrameTimes[1], topRingFrameValues[0], topRingFrameValues[1], easing);

        topArcHeadTrack.addKeyframe(topArcFrameTimes[0], topArcFrameTimes[1], topArcFrameValues[0], topArcFrameValues[1], easing);
        topArcTailTrack.addKeyframe(topArcFrameTimes[2], topArcFrameTimes[3], topArcFrameValues[2], topArcFrameValues[3], easing);
    }

    /**
     * Samples every shape track, then draws in three stroke-width groups: the stem and baseline at
     * 5, the cross, top ring and top arc at 3, and the bottom circle, ring and arc at 1.5.
     * shapeStyles[1] is shared, so each group depends on the width set just before it.
     */
    public void drawShapes(Canvas canvas) {

        float stemLength = stemTrack.valueAt(currentFrame);
        float baseLineSpread = baseLineTrack.valueAt(currentFrame);

        // the bottom-anchor animations run on a frame that plays forward, then backward
        int sweepFrame = (int) sweepFrameTrack.valueAt(currentFrame);

        // Because of the int cast, these four tracks are sampled at whole frames only.
        float circleFill = circleFillTrack.valueAt(sweepFrame);
        float bottomRing = bottomRingTrack.valueAt(sweepFrame);
        float bottomArcHead = bottomArcHeadTrack.valueAt(sweepFrame);
        float bottomArcTail = bottomArcTailTrack.valueAt(sweepFrame);

        float spin = spinTrack.valueAt(currentFrame);

        float topRing = topRingTrack.valueAt(currentFrame);
        float topArcHead = topArcHeadTrack.valueAt(currentFrame);
        float topArcTail = topArcTailTrack.valueAt(currentFrame);

        // Reapplied on each draw because shapeStyles[1] is shared and its stroke width changes
        // below.
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(5.0f);
        // The stem rises from topAnchor by 300 * stemLength. At 0.5 it ends 150 px up, and at 1 it
        // reaches bottomAnchor.
        drawLineStyled(canvas, topAnchor.x, topAnchor.y, topAnchor.x, topAnchor.y - Math.abs(topAnchor.y - bottomAnchor.y) * stemLength, 1);
        // Two halves grow outward from bottomAnchor; at full spread they span calloutWidth
        // together.
        drawLineStyled(canvas, bottomAnchor.x, bottomAnchor.y, bottomAnchor.x - calloutWidth / 2.0f * baseLineSpread, bottomAnchor.y, 1);
        drawLineStyled(canvas, bottomAnchor.x, bottomAnchor.y, bottomAnchor.x + calloutWidth / 2.0f * baseLineSpread, bottomAnchor.y, 1);

        shapeStyles[1].setStrokeWidth(3.0f);

        // Each arm reaches 64 / 2.4 ≈ 26.67 px either way, the same as the smallest top ring
        // radius. save and restore keep the rotation from affecting later drawing.
        if (spin > 0) {
            canvas.save();
            canvas.rotate(spin * 180.0f, topAnchor.x, topAnchor.y);
            drawLineStyled(canvas, topAnchor.x, topAnchor.y - 64 / 2.4f, topAnchor.x, topAnchor.y + 64 / 2.4f, 1);
            drawLineStyled(canvas, topAnchor.x - 64 / 2.4f, topAnchor.y, topAnchor.x + 64 / 2.4f, topAnchor.y, 1);
            canvas.restore();
        }

        if (topRing > 0) {
            // Radius runs from 26.67 to 53.33 as topRing goes from 0 to 1.
            float topRingRadius = (topRing + 1.0f) * 26.666666f;

            circleRect.set(topAnchor.x - topRingRadius, topAnchor.y - topRingRadius, topAnchor.x + topRingRadius, topAnchor.y + topRingRadius);

            // Start angles of -30 + i * 90 give 60° arcs centered on 0°, 90°, 180° and 270°, with
            // 30° gaps between them.
            for (int i = 0; i < 4; ++i) {
                drawArcIn(canvas, circleRect, -30.0f + i * 90, 60.0f, false, 1);
            }

        }

        // Same head and tail scheme as the bottom arc, but on currentFrame rather than sweepFrame.
        // The radius-80 arc fits the 80 px reserved below topAnchor in calloutHeight.
        float topArcSweep = (topArcHead - topArcTail);
        if (topArcSweep > 0) {
            circleRect.set(topAnchor.x - 80.0f, topAnchor.y - 80.0f, topAnchor.x + 80.0f, topAnchor.y + 80.0f);
            drawArcIn(canvas, circleRect, topArcTail * 360.0f, topArcSweep * 360.0f, false, 1);
        }


        shapeStyles[1].setStrokeWidth(1.5f);

        // The radius is 40 / 3 ≈ 13.33 times circleFill, so about 15.47 at the 1.16 overshoot.
        // Style 1 is a stroke, so this draws an outline.
        if (circleFill > 0) {
            drawCircleStyled(canvas, bottomAnchor.x, bottomAnchor.y, 40 / 3.0f * circleFill, 1);
        }

        if (bottomRing > 0) {

            // The start factor circleFillFrameValues[1] / 2 = 0.58 gives a starting radius of 0.58 *
            // 26.67 ≈ 15.47, the same as the peak 40 / 3 * 1.16 passed to drawCircleStyled. The ring
            // grows from there to 26.67 when bottomRing reaches 1.
            float bottomRingRadius = (circleFillFrameValues[1] / 2.0f + (1.0f - circleFillFrameValues[1] / 2.0f) * bottomRing) * 26.666666f;

            circleRect.set(bottomAnchor.x - bottomRingRadius, bottomAnchor.y - bottomRingRadius, bottomAnchor.x + bottomRingRadius, bottomAnchor.y + bottomRingRadius);

            for (int i = 0; i < 4; ++i) {
                // Start angles of 15 + i * 90 center the arcs on 45°, 135°, 225° and 315°, turned
                // 45° from the top ring's arcs.
                drawArcIn(canvas, circleRect, -75.0f + 90.0f + i * 90, 60.0f, false, 1);
            }
        }

        // bottomArcTailTrack runs 12 frames behind bottomArcHeadTrack, so the sweep grows and then
        // shrinks as the tail catches up. From frame 86 on, both values are 1, the sweep is 0 and
        // nothing is drawn.
        float bottomArcSweep = (bottomArcHead - bottomArcTail) * 360.0f;
        if (bottomArcSweep > 0) {
            // Fixed radius 40 around bottomAnchor; the arc starts at the tail and spans to the
            // head.
            circleRect.set(bottomAnchor.x - 40.0f, bottomAnchor.y - 40.0f, bottomAnchor.x + 40.0f, bottomAnchor.y + 40.0f);
            drawArcIn(canvas, circleRect, bottomArcTail * 360.0f, bottomArcSweep, false, 1);
        }
    }


    /**
     * Draws the primary text clipped to primaryBox, then the secondary box and text while lineGrow
     * is above 0. The letter spacing of textStyles[1] is changed for this draw and restored at the
     * end.
     */
    public void drawText(Canvas canvas) {

        float lineGrow = lineGrowTrack.valueAt(currentFrame);
        float lineFade = lineFadeTrack.valueAt(currentFrame);

        // At lineFade 1 the secondary text sits three of its own heights higher and is clipped
        // out; at 0 it rests in secondaryTextBounds.
        float secondaryYOffset = lineFade * secondaryTextBounds.height() * 3.0f;

        float bracket = bracketTrack.valueAt(currentFrame);
        float dot = dotTrack.valueAt(currentFrame);

        // At bracket 1 the text is lifted a whole primaryBox height, fully outside the clip.
        float primaryYOffset = bracket * primaryBox.height();

        canvas.save();

        canvas.clipRect(primaryBox);
        // The line gap of 20 matches the one measureMultiLine used for primaryTextHeight.
        drawItemLines(canvas, textStyles[0], '\n', primaryTextBounds.centerX(), primaryTextBounds.centerY() - primaryYOffset, 20);

        canvas.restore();

        // The early return comes before the letter-spacing change, so this path needs no restore.
        if (lineGrow <= 0) {
            return;
        }

        // The base spacing is saved so it can be restored at the end. dot blends from it to 0.5,
        // so with a base of 0.1 and dot 0.5 the spacing is 0.3.
        float letterSpacing = textStyles[1].fillPaint.getLetterSpacing();
        float letterSpacingTo = 0.5f;
        // The box keeps its top fixed and grows downward.
        float boxHeight = secondaryBox.height() * lineGrow;

        textStyles[1].setLetterSpacing((letterSpacingTo - letterSpacing) * dot + letterSpacing);

        String[] sLines = splitLines(textStyles[1].text, '\n');
        float padding = 20;
        // Measured at the current spacing, so the box widens with the dot animation. At dot 1 it
        // matches the width of secondaryBox, which was measured at 0.5 with the same 20 px
        // padding.
        float maxLineWidth = maxLineWidth(sLines, textStyles[1].fillPaint);

        float rectWidth = (maxLineWidth + padding * 2);

        float rectLeft = secondaryBox.centerX() - rectWidth / 2.0f;
        float rectRight = secondaryBox.centerX() + rectWidth / 2.0f;

        drawRectStyled(canvas, rectLeft, secondaryBox.top, rectRight, secondaryBox.top + boxHeight, 0);

        canvas.save();

        // The clip equals the drawn rect, so text outside a partly grown box stays hidden.
        canvas.clipRect(secondaryBox.centerX() - rectWidth / 2.0f, secondaryBox.top,
                secondaryBox.centerX() + rectWidth / 2.0f, secondaryBox.top + boxHeight);

        drawItemLines(canvas, textStyles[1], '\n', secondaryTextBounds.centerX(), secondaryTextBounds.centerY() - secondaryYOffset, 20);

        canvas.restore();

        // The restore is needed because the style persists; otherwise the next draw would read the
        // animated spacing as its base.
        textStyles[1].setLetterSpacing(letterSpacing);
    }

    /**
     * Lays out every element from the measured texts, working down from center.y - calloutHeight /
     * 2. The draw methods read these results.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A separate Paint copies each style's settings, so forcing spacing 0.5 never changes the
        // styles themselves.
        Paint paint = new Paint();

        paint.set(textStyles[0].fillPaint);
        primaryTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        primaryTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);

        paint.set(textStyles[1].fillPaint);
        // 0.5 is the widest spacing the dot animation reaches, so the boxes fit the text at its
        // widest.
        paint.setLetterSpacing(0.5f);
        secondaryTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        secondaryTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, paint, true);

        float primaryRectWidth = primaryTextWidth + 80.0f;
        float primaryRectHeight = primaryTextHeight + 80.0f;

        float secondaryRectWidth = secondaryTextWidth + 40.0f;
        float secondaryRectHeight = secondaryTextHeight + 40.0f;

        // Example: a primary text 600 wide gives 680; a secondary text 500 wide and 60 high gives
        // 540 and 100. The width is then 680 + 200 = 880.
        calloutWidth = Math.max(primaryRectWidth, secondaryRectWidth) + secondaryRectHeight * 2.0f;
        // With a primary rect height of 180 and the secondary height of 100 above, the height is
        // 180 + 100 + 20 + 300 + 80 = 680.
        calloutHeight = primaryRectHeight + secondaryRectHeight + 20.0f + 300.0f + 80.0f;

        float secondaryRectLeft = center.x - secondaryRectWidth / 2.0f;
        float secondaryRectRight = center.x + secondaryRectWidth / 2.0f;
        // The secondary box sits directly under the primary box.
        float secondaryRectTop = center.y - calloutHeight / 2.0f + primaryRectHeight;
        float secondaryRectBottom = secondaryRectTop + secondaryRectHeight;

        secondaryBox.set(secondaryRectLeft, secondaryRectTop, secondaryRectRight, secondaryRectBottom);

        float primaryRectLeft = center.x - primaryRectWidth / 2.0f;
        float primaryRectRight = center.x + primaryRectWidth / 2.0f;
        float primaryRectTop = center.y - calloutHeight / 2.0f;
        float primaryRectBottom = primaryRectTop + primaryRectHeight;

        primaryBox.set(primaryRectLeft, primaryRectTop, primaryRectRight, primaryRectBottom);
        bottomAnchor.set(center.x, secondaryBox.bottom + 20.0f);
        topAnchor.set(center.x, bottomAnchor.y + 300.0f);

        float primaryTextLeft = center.x - primaryTextWidth / 2.0f;
        float primaryTextRight = center.x + primaryTextWidth / 2.0f;
        // The top offset of 40 is half of the 80 px vertical padding added to primaryRectHeight.
        float primaryTextTop = center.y - calloutHeight / 2.0f + 40.0f;
        float primaryTextBottom = primaryTextTop + primaryTextHeight;

        primaryTextBounds.set(primaryTextLeft, primaryTextTop, primaryTextRight, primaryTextBottom);

        float secondaryTextLeft = secondaryBox.left + 20.0f;
        float secondaryTextRight = secondaryBox.right - 20.0f;
        float secondaryTextTop = secondaryBox.top + 20.0f;
        float secondaryTextBottom = secondaryBox.bottom - 20.0f;

        secondaryTextBounds.set(secondaryTextLeft, secondaryTextTop, secondaryTextRight, secondaryTextBottom);

        float fitInnerLeft = center.x - calloutWidth / 2.0f;
        float fitInnerRight = center.x + calloutWidth / 2.0f;

        float fitInnerTop = center.y - calloutHeight / 2.0f;
        float fitInnerBottom = center.y + calloutHeight / 2.0f;

        // For 880 × 680 this adds 44 px on each side and 34 px above and below, giving 968 × 748.
        fitRect.set(fitInnerLeft - (fitInnerRight - fitInnerLeft) * 0.05f,
                fitInnerTop - (fitInnerBottom - fitInnerTop) * 0.05f,
                fitInnerRight + (fitInnerRight - fitInnerLeft) * 0.05f,
                fitInnerBottom + (fitInnerBottom - fitInnerTop) * 0.05f);
    }

    public void init() {
        initTracks();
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

    @Override
    public int getStillFrame() {
        // Frame 120 is where sweepFrameTrack peaks and every element is fully shown.
        return 120;
    }

    @Override
    public int getTotalFrame() {
        return 241;
    }

    /**
     * Shapes are drawn first, so the secondary box and text paint over any line or arc they
     * overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawShapes(canvas);
        drawText(canvas);
    }
}
