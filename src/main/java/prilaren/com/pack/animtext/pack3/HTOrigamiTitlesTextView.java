/*
 * Draws an animated promotional title built like folded paper: a yellow main panel, red bands
 * above-left and below-right of it that each carry two stacked captions, a red strip across the
 * middle holding the long title, and darker flaps and side pieces behind them. refreshTextStyles
 * measures the five captions and derives every rectangle from the view centre. onDraw paints
 * drawBackLayer and then drawFrontLayer. Both layers read six keyframe tracks built in init and
 * turn their values into 0-to-1 reveal amounts and pixel offsets for the text. The drawing methods
 * only read rectangles that refreshTextStyles has computed.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTOrigamiTitlesTextView extends AnimateTextView {
    /**
     * Over frames 0 to 19 the main panel is scaled from double size down to its laid-out size.
     */
    private static final int[] scaleFrames = {0, 19};
    private static final float[] scaleValues = {2.0f, 1.0f};
    /**
     * The value at each keyframe equals the stage index. 0 to 1 reveals the top band (55 to 78), 1
     * to 2 the top flap (78 to 88), 2 to 3 the bottom flap (88 to 100) and 3 to 4 the bottom band
     * (100 to 128). Each draw subtracts its stage index and caps the result at 1.
     */
    private static final int[] textFrames = {55, 78, 88, 100, 128};
    private static final float[] textValues = {0f, 1f, 2f, 3f, 4f};
    /**
     * Stages here are the left side piece (18 to 28), the middle strip (28 to 53) and the right
     * side piece (53 to 69). They are read the same way as the text track.
     */
    private static final int[] bandFrames = {18, 28, 53, 69};
    private static final float[] bandValues = {0f, 1f, 2f, 3f};
    /**
     * Goes from -1 to 0 and is multiplied by the top band height, so the top captions drop in from
     * one band height above their resting place.
     */
    private static final int[] percentFrames = {55, 83};
    private static final float[] percentValues = {-1f, 0f};
    /**
     * Goes from 1 to 0 and is multiplied by 20% of the title width, so the title slides left into
     * its centred position.
     */
    private static final int[] slideFrames = {22, 63};
    private static final float[] slideValues = {1f, 0f};
    /**
     * Same scheme as the percent track, applied to the bottom band captions over frames 100 to
     * 133.
     */
    private static final int[] bottomFrames = {100, 133};
    private static final float[] bottomValues = {-1f, 0f};
    /**
     * Bounding box of the whole composition with 5% padding on every side. It is returned by
     * getFitRect and supplies the animation width.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF percentTextRect = new RectF();
    private float percentTextHeight = 0;
    private float percentTextWidth = 0;
    private RectF offTextRect = new RectF();
    private float offTextHeight = 0;
    private float offTextWidth = 0;
    private RectF origamiTextRect = new RectF();
    private float origamiTextHeight = 0;
    private float origamiTextWidth = 0;
    private RectF freeTextRect = new RectF();
    private float freeTextHeight = 0;
    private float freeTextWidth = 0;
    private RectF shippingTextRect = new RectF();
    private float shippingTextHeight = 0;
    private float shippingTextWidth = 0;
    /**
     * mainRect is the yellow panel and baseRect the middle strip. The side rects are 100-pixel
     * pieces at each end of baseRect, and the flap rects are halves of the bands.
     */
    private RectF mainRect = new RectF();
    private RectF baseRect = new RectF();
    private RectF leftSideRect = new RectF();
    private RectF rightSideRect = new RectF();
    private RectF topBandRect = new RectF();
    private RectF topFlapRect = new RectF();
    private RectF bottomBandRect = new RectF();
    private RectF bottomFlapRect = new RectF();

    protected KeyframeTrack scaleTrack = new KeyframeTrack();
    protected KeyframeTrack textTrack = new KeyframeTrack();
    protected KeyframeTrack bandTrack = new KeyframeTrack();
    protected KeyframeTrack percentTrack = new KeyframeTrack();
    protected KeyframeTrack slideTrack = new KeyframeTrack();
    protected KeyframeTrack bottomTrack = new KeyframeTrack();

    public HTOrigamiTitlesTextView(Context context) {
        super(context);
        init();
    }

    public HTOrigamiTitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * HSV 亮度压暗：amount = 0.0(不变) ~ 1.0(全黑)
     */
    public static int darkenColor(int argb, float amount) {
        // Only the value channel is scaled, so hue and saturation are kept. With amount 0.25, a
        // value of 0.8 becomes 0.6. HSVToColor(float[]) returns an opaque colour, so any input
        // alpha is dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(argb, hsv);
        hsv[2] *= (1f - amount);
        return Color.HSVToColor(hsv);
    }

    private void initStyles() {
        // Index 0 fills the main panel. Index 1 is shared by the bands, the strip, the flaps and
        // the side pieces.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#F9CA21")), // yellow
                new ShapeStyle(Color.parseColor("#BA3626")), // red
        };

        // The drawing and layout code refer to these entries by index, so the order must stay as
        // listed.
        textStyles = new TextStyle[]{
                new TextStyle(100), //20%
                new TextStyle(60), //OFF
                new TextStyle(90), //ORIGAMI TITLES
                new TextStyle(90), //FREE
                new TextStyle(40), //SHIPPING
        };

        // Centre alignment makes the x passed to drawItemLines the horizontal centre of the
        // caption. The negative skew slants the glyphs into italics.
        for (TextStyle t : textStyles) {
            t.setTextAlign(Paint.Align.CENTER);
            t.fillPaint.setColor(Color.WHITE);
            t.fillPaint.setFakeBoldText(true);
            t.strokePaint.setFakeBoldText(true);
            t.fillPaint.setTextSkewX(-0.1F);
            t.strokePaint.setTextSkewX(-0.1F);
        }

        textStyles[0].text = "20%";
        textStyles[1].text = "OFF";
        textStyles[2].text = "ORIGAMI TITLES";
        textStyles[3].text = "FREE";
        textStyles[4].text = "SHIPPING";
    }

    private void initAnimators() {

        // A single curve is shared by every eased segment. Segments added without an easing
        // argument use the track's own default.
        BezierEasing easing = new BezierEasing(0.53f, 0.0f, 0.08f, 0.9f, false);

        scaleTrack.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> easeInQuad(f));

        textTrack.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1], easing);
        textTrack.addKeyframe(textFrames[1], textFrames[2], textValues[1], textValues[2]);
        textTrack.addKeyframe(textFrames[2], textFrames[3], textValues[2], textValues[3]);
        textTrack.addKeyframe(textFrames[3], textFrames[4], textValues[3], textValues[4], easing);

        bandTrack.addKeyframe(bandFrames[0], bandFrames[1], bandValues[0], bandValues[1]);
        bandTrack.addKeyframe(bandFrames[1], bandFrames[2], bandValues[1], bandValues[2], easing);
        bandTrack.addKeyframe(bandFrames[2], bandFrames[3], bandValues[2], bandValues[3]);

        percentTrack.addKeyframe(percentFrames[0], percentFrames[1], percentValues[0], percentValues[1], easing);
        slideTrack.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], easing);
        bottomTrack.addKeyframe(bottomFrames[0], bottomFrames[1], bottomValues[0], bottomValues[1], easing);
    }


    public void drawBackLayer(Canvas canvas) {
        int frame = currentFrame;

        float halfBase = baseRect.height() / 2;

        float scale = scaleTrack.valueAt(frame);
        // At frame 83 the text track is 1.5, so topFlapPro is 0.5 and bottomFlapPro is -0.5. The
        // bottom flap is then skipped by its "> 0" test.
        float topFlapPro = Math.min(textTrack.valueAt(frame) - 1.0f, 1.0f);
        float bottomFlapPro = Math.min(textTrack.valueAt(frame) - 2f, 1.0f);
        float leftPro = Math.min(bandTrack.valueAt(frame), 1.0f);
        float rightPro = Math.min(bandTrack.valueAt(frame) - 2f, 1.0f);

        // The shared colour is darkened only while the back pieces are drawn. Restoring it
        // afterwards keeps the front bands and strip at full brightness.
        int lightColor = shapeStyles[1].getColor();
        int darkColor = darkenColor(lightColor, 0.25f);
        shapeStyles[1].setColor(darkColor);

        if (topFlapPro > 0) {
            canvas.save();
            canvas.translate(topFlapRect.left, topFlapRect.top);
            // The shear factor is the horizontal distance between the two flaps' left edges
            // divided by the vertical span from the top flap's top to the bottom flap's bottom.
            // The flap is sheared about its top-left corner and grows downward as topFlapPro
            // rises.
            float factor = Math.abs(bottomFlapRect.left - topFlapRect.left) / Math.abs(bottomFlapRect.bottom - topFlapRect.top);
            canvas.skew(factor, 0f);
            canvas.translate(-topFlapRect.left, -topFlapRect.top);
            drawRectStyled(canvas, topFlapRect.left, topFlapRect.top, topFlapRect.right, topFlapRect.top + topFlapRect.height() * topFlapPro, 1);
            canvas.restore();
        }

        if (bottomFlapPro > 0) {
            canvas.save();
            // The bottom flap uses the same factor but is sheared about its bottom-right corner.
            // It also grows downward from its own top.
            canvas.translate(bottomFlapRect.right, bottomFlapRect.bottom);
            float factor = Math.abs(bottomFlapRect.left - topFlapRect.left) / Math.abs(bottomFlapRect.bottom - topFlapRect.top);
            canvas.skew(factor, 0f);
            canvas.translate(-bottomFlapRect.right, -bottomFlapRect.bottom);
            drawRectStyled(canvas, bottomFlapRect.left, bottomFlapRect.top, bottomFlapRect.right, bottomFlapRect.top + bottomFlapRect.height() * bottomFlapPro, 1);
            canvas.restore();
        }

        if (leftPro > 0) {
            canvas.save();
            // The piece is sheared vertically by baseRect's height-to-width ratio. It is drawn
            // shifted down by half the strip height and grows leftward from its right edge as
            // leftPro rises.
            canvas.translate(leftSideRect.left, leftSideRect.top + halfBase);
            float factor = baseRect.height() / baseRect.width();
            canvas.skew(0, factor);
            canvas.translate(-leftSideRect.left, -(leftSideRect.top + halfBase));
            drawRectStyled(canvas, leftSideRect.right - leftSideRect.width() * leftPro, leftSideRect.top + halfBase, leftSideRect.right, leftSideRect.bottom + halfBase, 1);
            canvas.restore();
        }

        if (rightPro > 0) {
            canvas.save();
            // This mirrors the left piece. It is shifted up by half the strip height and pivots on
            // its right edge, so it starts as a sliver at the far right of the strip.
            canvas.translate(rightSideRect.right, rightSideRect.bottom - halfBase);
            float factor = baseRect.height() / baseRect.width();
            canvas.skew(0, factor);
            canvas.translate(-rightSideRect.right, -(rightSideRect.bottom - halfBase));
            drawRectStyled(canvas, rightSideRect.right - rightSideRect.width() * rightPro, rightSideRect.top - halfBase, rightSideRect.right, rightSideRect.bottom - halfBase, 1);
            canvas.restore();
        }

        shapeStyles[1].setColor(lightColor);

        // The panel is drawn last in the back layer, scaled about the view centre, so it covers
        // whatever parts of the flaps and side pieces overlap it.
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        drawRectIn(canvas, mainRect, 0);
        canvas.restore();
    }

    public void drawFrontLayer(Canvas canvas) {
        int frame = currentFrame;

        float topBandPro = Math.min(textTrack.valueAt(frame), 1.0f);
        float bottomBandPro = Math.min(textTrack.valueAt(frame) - 3f, 1.0f);
        float mainRectPro = Math.min(bandTrack.valueAt(frame) - 1f, 1.0f);

        float mask1Pro = percentTrack.valueAt(frame);
        float mask2Pro = slideTrack.valueAt(frame);
        float mask3Pro = bottomTrack.valueAt(frame);

        // This converts track values into pixels. For a 300-pixel top band, a percent value of -1
        // puts the captions 300 pixels up, outside the clip, and 0 puts them at rest.
        mask1Pro *= topBandRect.height();
        mask2Pro = mask2Pro * origamiTextWidth * 0.2f;
        mask3Pro *= bottomBandRect.height();

        if (topBandPro > 0) {
            canvas.save();
            // The band is sheared about its top-right corner by its 50-pixel inset from baseRect
            // divided by its height, and it grows upward from its bottom edge. After clipping to
            // the revealed area, the opposite shear cancels the first, so the captions are drawn
            // upright but cut along the slanted band edges.
            canvas.translate(topBandRect.right, topBandRect.top);
            float factor = Math.abs(topBandRect.left - baseRect.left) / topBandRect.height();
            canvas.skew(-factor, 0f);
            canvas.translate(-topBandRect.right, -topBandRect.top);
            drawRectStyled(canvas, topBandRect.left, topBandRect.bottom - topBandRect.height() * topBandPro, topBandRect.right, topBandRect.bottom, 1);
            canvas.clipRect(topBandRect.left, topBandRect.bottom - topBandRect.height() * topBandPro, topBandRect.right, topBandRect.bottom);
            canvas.translate(topBandRect.right, topBandRect.top);
            canvas.skew(factor, 0f);
            canvas.translate(-topBandRect.right, -topBandRect.top);
            // Both captions are placed at their rect centres because their text is centre-aligned.
            drawItemLines(canvas, textStyles[0], '\n', percentTextRect.centerX(), percentTextRect.centerY() + mask1Pro, 15);
            drawItemLines(canvas, textStyles[1], '\n', offTextRect.centerX(), offTextRect.centerY() + mask1Pro, 15);
            canvas.restore();
        }

        if (bottomBandPro > 0) {
            canvas.save();
            // The bottom band reuses the top band's shear factor but pivots on its bottom-left
            // corner.
            canvas.translate(bottomBandRect.left, bottomBandRect.bottom);
            float factor = Math.abs(topBandRect.left - baseRect.left) / topBandRect.height();
            canvas.skew(-factor, 0f);
            canvas.translate(-bottomBandRect.left, -bottomBandRect.bottom);
            drawRectStyled(canvas, bottomBandRect.left, bottomBandRect.bottom - bottomBandRect.height() * bottomBandPro, bottomBandRect.right, bottomBandRect.bottom, 1);
            canvas.clipRect(bottomBandRect.left, bottomBandRect.bottom - bottomBandRect.height() * bottomBandPro, bottomBandRect.right, bottomBandRect.bottom);
            canvas.translate(bottomBandRect.left, bottomBandRect.bottom);
            canvas.skew(factor, 0f);
            canvas.translate(-bottomBandRect.left, -bottomBandRect.bottom);
            drawItemLines(canvas, textStyles[3], '\n', freeTextRect.centerX(), freeTextRect.centerY() + mask3Pro, 15);
            drawItemLines(canvas, textStyles[4], '\n', shippingTextRect.centerX(), shippingTextRect.centerY() + mask3Pro, 15);
            canvas.restore();
        }

        if (mainRectPro > 0) {
            canvas.save();
            // The strip is sheared vertically about the view centre and grows rightward. No
            // opposite shear is applied here, so the title follows the slant and only its revealed
            // part shows.
            canvas.translate(center.x, center.y);
            float factor = baseRect.height() / baseRect.width();
            canvas.skew(0, -factor);
            canvas.translate(-center.x, -center.y);
            drawRectStyled(canvas, baseRect.left, baseRect.top, baseRect.left + baseRect.width() * mainRectPro, baseRect.bottom, 1);
            canvas.clipRect(baseRect.left, baseRect.top, baseRect.left + baseRect.width() * mainRectPro, baseRect.bottom);
            drawItemLines(canvas, textStyles[2], '\n', origamiTextRect.centerX() + mask2Pro, origamiTextRect.centerY(), 15);
            canvas.restore();
        }

    }


    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // All margins are in pixels. The scale spaces are fractions of the composition size used
        // to pad fitRect.
        float leftMargin = 50f;
        float midMargin = 15f;
        float topBottomMargin = 60f;
        float sideMargin = 50;
        float scaleHorSpace = 0.05f;
        float scaleVerSpace = 0.05f;
        float slideOffset = 100;

        // One scratch paint takes a copy of each caption's fill paint in turn, so the measurements
        // use that caption's size, bold and skew.
        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        percentTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        percentTextHeight = measureMultiLine(textStyles[0].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        offTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        offTextHeight = measureMultiLine(textStyles[1].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[2].fillPaint);
        origamiTextWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), measurePaint);
        origamiTextHeight = measureMultiLine(textStyles[2].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[3].fillPaint);
        freeTextWidth = maxLineWidth(splitLines(textStyles[3].text, '\n'), measurePaint);
        freeTextHeight = measureMultiLine(textStyles[3].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[4].fillPaint);
        shippingTextWidth = maxLineWidth(splitLines(textStyles[4].text, '\n'), measurePaint);
        shippingTextHeight = measureMultiLine(textStyles[4].text, '\n', 15, measurePaint, true);

        // Example: captions 200, 120, 180 and 240 wide give 240 + 50 = 290. Stack heights are the
        // larger pair sum plus 75.
        float maxInnerWidth = Math.max(Math.max(percentTextWidth, offTextWidth), Math.max(freeTextWidth, shippingTextWidth));
        maxInnerWidth += leftMargin;
        float maxInnerHeight = Math.max(percentTextHeight + offTextHeight, freeTextHeight + shippingTextHeight);
        maxInnerHeight = maxInnerHeight + topBottomMargin + midMargin;

        // The panel is wide enough for two bands side by side or for the title, whichever is
        // wider. It is tall enough for two band heights, the title and a 60-pixel margin.
        float maxMainRectWidth = Math.max(maxInnerWidth * 2, origamiTextWidth);
        float maxMainRectHeight = maxInnerHeight * 2 + origamiTextHeight + topBottomMargin;

        mainRect.set(
                center.x - maxMainRectWidth / 2,
                center.y - maxMainRectHeight / 2,
                center.x + maxMainRectWidth / 2,
                center.y + maxMainRectHeight / 2
        );

        // The top band hangs from the panel's top-left corner, raised by 60 pixels. Its flap is
        // the band's upper half.
        topBandRect.set(mainRect.left, mainRect.top - topBottomMargin, mainRect.left + maxInnerWidth, mainRect.top - topBottomMargin + maxInnerHeight);
        topFlapRect.set(mainRect.left, mainRect.top - topBottomMargin, mainRect.left + maxInnerWidth, mainRect.top - topBottomMargin + maxInnerHeight / 2);

        // The bottom band sits at the panel's bottom-right corner, lowered by 60 pixels. Its flap
        // is the band's lower half.
        bottomBandRect.set(mainRect.right - maxInnerWidth, mainRect.bottom + topBottomMargin - maxInnerHeight, mainRect.right, mainRect.bottom + topBottomMargin);
        bottomFlapRect.set(mainRect.right - maxInnerWidth, mainRect.bottom + topBottomMargin - maxInnerHeight / 2, mainRect.right, mainRect.bottom + topBottomMargin);

        // The strip extends 50 pixels past the panel on each side. Its height is the title height
        // plus 60, centred on the view.
        baseRect.set(mainRect.left - sideMargin, center.y - (origamiTextHeight + topBottomMargin) / 2, mainRect.right + sideMargin, center.y + (origamiTextHeight + topBottomMargin) / 2);
        leftSideRect.set(baseRect.left, baseRect.top, baseRect.left + slideOffset, baseRect.bottom);
        rightSideRect.set(baseRect.right - slideOffset, baseRect.top, baseRect.right, baseRect.bottom);

        // topMid and topMid2 are the top and bottom of the two-caption stack with its 15-pixel
        // gap, centred in the band. The percent caption hangs from the stack top and the OFF
        // caption rests on its bottom, both 50 pixels inside the band's right edge.
        float topMid = topBandRect.centerY() - (percentTextHeight + offTextHeight + 15) / 2;
        float topMid2 = topBandRect.centerY() + (percentTextHeight + offTextHeight + 15) / 2;
        percentTextRect.set(topBandRect.right - sideMargin - percentTextWidth, topMid, topBandRect.right - sideMargin, topMid + percentTextHeight);
        offTextRect.set(topBandRect.right - sideMargin - offTextWidth, topMid2 - offTextHeight, topBandRect.right - sideMargin, topMid2);

        origamiTextRect.set(mainRect.left, center.y - origamiTextHeight / 2, mainRect.right, center.y + (origamiTextHeight) / 2);

        float bottomMid = bottomBandRect.centerY() - (freeTextHeight + shippingTextHeight + 15) / 2;
        float bottomMid2 = bottomBandRect.centerY() + (freeTextHeight + shippingTextHeight + 15) / 2;
        // The bottom captions use the same stacking but sit flush with the band's right edge,
        // without the side margin.
        freeTextRect.set(bottomBandRect.right - freeTextWidth, bottomMid, bottomBandRect.right, bottomMid + freeTextHeight);
        shippingTextRect.set(bottomBandRect.right - shippingTextWidth, bottomMid2 - shippingTextHeight, bottomBandRect.right, bottomMid2);

        float left = baseRect.left;
        float right = baseRect.right;
        float top = topBandRect.top;
        float bottom = bottomBandRect.bottom;
        // Horizontal bounds come from the strip and vertical bounds from the band tops and
        // bottoms. For a strip 1000 pixels wide, 50 pixels are added on each side, making the
        // width 1100.
        fitRect.set(left - (right - left) * scaleHorSpace, top - (bottom - top) * scaleVerSpace, right + (right - left) * scaleHorSpace, bottom + (bottom - top) * scaleVerSpace);
    }

    public void init() {
        // Both constructors call this, so the tracks and styles exist before any layout or draw.
        initAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Only the width is taken from fitRect. The height is left to the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * Frame 133 is the last keyframe of any track, where every piece has reached its final value.
     */
    @Override
    public int getStillFrame() {
        return 133;
    }

    @Override
    public int getTotalFrame() {
        // The total is twice the still frame of 133.
        return 266 ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The back layer is drawn first, so the bands and strip paint over the flaps, side pieces
        // and panel.
        super.onDraw(canvas);
        drawBackLayer(canvas);
        drawFrontLayer(canvas);
    }


}
