/*
 * Animates a sale banner with five parts: a rounded "SALE" panel that widens from its centre, a
 * small title box that slides and stretches into place above the panel's left side, "SHOP NOW"
 * sliding inside that box, a circular "100%" badge that pops past full size on the panel's lower
 * right edge, and two circles and five stroked lines that move as decoration. refreshTextStyles
 * measures the three texts and derives every position from them and from the view centre. onDraw
 * then paints from back to front. Three shape steps record a RectF or Path (saleRect, blockRect,
 * circlePath), and the text step right after each uses it as its clip, so those pairs must stay in
 * this order.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTShopNow4TextView extends AnimateTextView {
    /**
     * Frame ranges: the title box slides and stretches over 76–109, the panel widens over 55–102,
     * the badge grows to 1.25 by 120 and settles to 1 by 139, and the title text slides over
     * 91–122.
     */
    private static final int[] slideFrames = new int[]{76, 109};
    private static final int[] fadeFrames = new int[]{55, 102};
    private static final int[] scaleFrames = new int[]{97, 120, 139};
    private static final int[] pieceOffsets = new int[]{0, 32, 63};
    private static final int[] pieceSpacing = new int[]{27, 46, 46, 36, 16};
    private static final float[] pieceWidths = new float[]{1412, 1476, 1472, 1570, 1516};
    private static final float[] pieceScaleEnd = new float[]{0.55f, 0.55f, 0.55f, 0.55f, 0.55f};
    private static final float[] pieceScaleMid = new float[]{0.53f, 0.51f, 0.51f, 0.48f, 0.49f};
    private static final float[] pieceLimits = new float[]{pieceWidths[0] * 2 + 328, pieceWidths[1] * 2 + 328, pieceWidths[2] * 2 + 344, pieceWidths[3] * 2 + 376, pieceWidths[4] * 2 + 388};
    /**
     * Subtracting these negative leads makes the two circles in drawBars replay the badge's scale
     * curve 55 and 43 frames earlier, so circle 0 starts growing at frame 97 - 55 = 42.
     */
    private static final int[] stripOffsets = new int[]{-55, -43};
    private static final float[] stripWidths = new float[]{144, 300};
    private static final int[] clipFrames = new int[]{91, 122};

    private float titleWidth, titleHeight;
    private float blockWidth, blockHeight;
    private float blockLeft, blockTop;
    private float blockRight, blockBottom;
    private float circleX, circleRadius;
    private float shopNowTextWidth, shopNowTextHeight;
    private float saleTextWidth, saleTextHeight;
    private float percentTextWidth, percentTextHeight;

    private KeyframeTrack blockXAnim = new KeyframeTrack();
    private KeyframeTrack blockSlideAnim = new KeyframeTrack();
    private KeyframeTrack saleAlphaAnim = new KeyframeTrack();
    private KeyframeTrack circleScaleAnim = new KeyframeTrack();
    private KeyframeTrack textClipAnim = new KeyframeTrack();

    private KeyframeTrack[] stripAnimsA = new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};
    private KeyframeTrack[] stripAnimsB = new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};

    private BezierEasing easeOutSlow = new BezierEasing(0.9f, 0, 0.9f, 1f, false);
    private BezierEasing easeInFast = new BezierEasing(0.4f, 1, 0, 0, true);
    private BezierEasing easeInOut = new BezierEasing(0.6f, 0, 0, 1f, false);
    private BezierEasing easeSoft = new BezierEasing(0.75f, 0, 0.1f, 1f, false);
    private BezierEasing easeOvershoot = new BezierEasing(1f, 0, 0.5f, 1f, false);

    private RectF blockRect = new RectF();
    private RectF saleRect = new RectF();
    private Path circlePath = new Path();
    private float[] stripLeft = new float[5];
    private float[] stripTop = new float[5];
    private float[] stripCenters = new float[4];

    public HTShopNow4TextView(Context context) {
        super(context);
        init();
    }

    public HTShopNow4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Computes 1 - f(1 - t), which reflects the overshoot curve through its midpoint; the badge's
     * settle phase therefore runs the growth curve's timing backwards.
     */
    private float reverseEase(float v) {
        return 1f - easeOvershoot.getValue(1f - v);
    }

    @Override
    public int getTotalFrame() {
        // 278 is twice the still frame of 139.
        return 278;
    }

    @Override
    public int getStillFrame() {
        // Frame 139 is 30 frames after the title box stops sliding, and it is also the frame where
        // the badge settles at scale 1.
        return slideFrames[1] + 30;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        String[] shopLines = splitLines(textStyles[0].text, '\n');
        shopNowTextWidth = maxLineWidth(shopLines, textStyles[0].fillPaint);
        // Each spacing value passed here matches the one given to drawItemLines for the same text,
        // so the measured heights fit the lines as drawn.
        shopNowTextHeight = measureMultiLine(textStyles[0].text, '\n', 45.333333333f, textStyles[0].fillPaint, true);

        String[] saleLines = splitLines(textStyles[1].text, '\n');
        saleTextWidth = maxLineWidth(saleLines, textStyles[1].fillPaint);
        saleTextHeight = measureMultiLine(textStyles[1].text, '\n', 123.3333333333f, textStyles[1].fillPaint, true);

        String[] percentLines = splitLines(textStyles[2].text, '\n');
        percentTextWidth = maxLineWidth(percentLines, textStyles[2].fillPaint);
        percentTextHeight = measureMultiLine(textStyles[2].text, '\n', 43.3333333333f, textStyles[2].fillPaint, true);

        // The title box pads SHOP NOW by 90 on each side and by 54 above and below.
        titleWidth = shopNowTextWidth + 180f;
        titleHeight = shopNowTextHeight + 108f;

        // SALE is drawn left-aligned at blockLeft + 282, and the width leaves 738 free to the
        // right of the text.
        blockWidth = saleTextWidth + 282f + 738f;
        blockHeight = saleTextHeight + 432f;

        // The radius is half the percent text's width plus 60; for example, 200-wide text gives a
        // radius of 160.
        circleRadius = percentTextWidth / 2f + 60f;

        // These tracks were built in setupAnimators from titleWidth as it stood then. Resetting
        // their first keyframe's start value here makes the slides begin at the widths just
        // measured.
        blockSlideAnim.getKeyframe(0).setStartValue(titleWidth);
        textClipAnim.getKeyframe(0).setStartValue(titleWidth + shopNowTextWidth);

        // The panel is centred on the view centre, and all other geometry below is offset from its
        // edges.
        blockLeft = center.x - blockWidth / 2f;
        blockRight = center.x + blockWidth / 2f;
        blockTop = center.y - blockHeight / 2f;
        blockBottom = center.y + blockHeight / 2f;

        // The badge's right edge sits 40 inside the panel's right edge. The badge is centred
        // vertically on blockBottom, so half of it hangs below the panel.
        circleX = -40f + blockRight - circleRadius;

        stripLeft[0] = blockLeft - 374f;
        stripLeft[1] = blockLeft - 490f;
        stripLeft[2] = blockRight + 472f;
        stripLeft[3] = blockRight + 564f;
        stripLeft[4] = blockRight + 394f;

        stripTop[0] = blockTop - 42f;
        stripTop[1] = blockTop + 14f;
        stripTop[2] = blockBottom - 58f;
        stripTop[3] = blockBottom + 26f;
        stripTop[4] = blockBottom + 90f;

        // Holds two (x, y) centres for drawBars: (blockLeft + 76, blockBottom - 64) and
        // (blockRight - 388, blockTop).
        stripCenters[0] = blockLeft + 76f;
        stripCenters[1] = blockBottom - 64f;
        stripCenters[2] = blockRight - 388f;
        stripCenters[3] = blockTop;
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Both size queries read getFitRect, so they follow the geometry set by the last
        // refreshTextStyles.
        RectF rect = getFitRect();
        return Math.abs(rect.bottom - rect.top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        RectF rect = getFitRect();
        return Math.abs(rect.right - rect.left);
    }

    @Override
    public RectF getFitRect() {
        // The top is the box's top edge as drawBlock places it. The bottom allows for the
        // badge hanging circleRadius below blockBottom.
        return new RectF(blockLeft, blockTop + 76f - titleHeight, blockRight, blockBottom + circleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The call order is the painting order: decoration first, then the panel and its text,
        // then the title box over the panel's top edge, and the badge last, on top.
        super.onDraw(canvas);
        drawStrips(canvas);
        drawBars(canvas);
        drawSaleRect(canvas);
        drawSaleText(canvas);
        drawBlock(canvas);
        drawShopNowText(canvas);
        drawCircleText(canvas);
        drawPercentText(canvas);
    }

    private void drawBars(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < 2; i++) {
            // Radius is stripWidths[i] times the time-shifted badge scale, so each circle pops
            // with the same overshoot. stripCenters holds x at even indices and y at odd ones.
            float r = stripWidths[i] * circleScaleAnim.valueAt(currentFrame - stripOffsets[i]);
            drawCircleStyled(canvas, stripCenters[i * 2], stripCenters[i * 2 + 1], r, 2);
        }
        canvas.restore();
    }

    private void drawSaleRect(Canvas canvas) {
        canvas.save();
        // This track scales the panel's width, not its opacity: from 0 to 1 over frames 55–102,
        // centred on the view, at full height the whole time.
        float w = blockWidth * saleAlphaAnim.valueAt(currentFrame);
        saleRect.set(center.x - w / 2f, center.y - blockHeight / 2f, center.x + w / 2f, center.y + blockHeight / 2f);
        drawRoundRectIn(canvas, saleRect, 60f, 60f, 0);
        canvas.restore();
    }

    private void drawSaleText(Canvas canvas) {
        canvas.save();
        // Clipping to the widening panel reveals SALE from the middle outward as the panel grows.
        canvas.clipRect(saleRect);
        drawItemLines(canvas, textStyles[1], '\n', blockLeft + 282f, saleRect.centerY(), 123.3333333333f);
        canvas.restore();
    }

    private void drawBlock(Canvas canvas) {
        canvas.save();
        // sx stretches the box width from 0 to 1. sy slides the box centre from titleWidth right
        // of its rest position back to 0. Both run over frames 76–109 with the same easing.
        float sx = blockXAnim.valueAt(currentFrame);
        float sy = blockSlideAnim.valueAt(currentFrame);
        // left is the box's horizontal centre; at rest the box's left edge is blockLeft + 88.
        float left = blockLeft + 88f + titleWidth / 2f + sy;
        float bottom = blockTop + 76f;
        blockRect.set(left - titleWidth * sx / 2f, bottom - titleHeight, left + titleWidth * sx / 2f, bottom);
        drawRoundRectIn(canvas, blockRect, 20, 20, 1);
        canvas.restore();
    }

    private void drawShopNowText(Canvas canvas) {
        // Nothing is drawn before the text's slide starts at frame 91.
        if (currentFrame < clipFrames[0]) return;
        canvas.save();
        // The offset falls from titleWidth + shopNowTextWidth to 0 over frames 91–122, so the text
        // enters from the right, clipped to the box as it stands in this frame.
        float tx = textClipAnim.valueAt(currentFrame);
        float cx = blockLeft + 88f + titleWidth / 2f;
        canvas.clipRect(blockRect);
        drawItemLines(canvas, textStyles[0], '\n', cx + tx, blockRect.centerY(), 45.3333333333f);
        canvas.restore();
    }

    private void drawCircleText(Canvas canvas) {
        canvas.save();
        float r = circleRadius * circleScaleAnim.valueAt(currentFrame);
        drawCircleStyled(canvas, circleX, blockBottom, r, 1);
        // The path is rebuilt every frame at the current radius because drawPercentText clips to
        // it.
        circlePath.reset();
        circlePath.addCircle(circleX, blockBottom, r, Path.Direction.CW);
        canvas.restore();
    }

    private void drawPercentText(Canvas canvas) {
        canvas.save();
        canvas.clipPath(circlePath);
        drawItemLines(canvas, textStyles[2], '\n', circleX, blockBottom, 43.3333333333f);
        canvas.restore();
    }

    private void drawStrips(Canvas canvas) {
        canvas.save();
        // shapeStyles[0] becomes a 20-wide stroke for the lines and is set back to FILL at the
        // end; the stroke width stays at 20.
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(20f);

        for (int i = 0; i < 2; i++) {
            float left = stripLeft[i] + (stripAnimsB[i].valueAt(currentFrame) % pieceWidths[i]);
            float w = pieceWidths[i] * stripAnimsA[i].valueAt(currentFrame);
            float limit = stripLeft[i] + pieceWidths[i];
            drawLineStyled(canvas, left, stripTop[i], Math.min(limit, left + w), stripTop[i], 0);
            // the part running past the strip end wraps around to its start
            if (left + w > limit) {
                drawLineStyled(canvas, stripLeft[i], stripTop[i], stripLeft[i] + left + w - limit, stripTop[i], 0);
            }
        }

        for (int i = 2; i < 5; i++) {
            float left = stripLeft[i] - (stripAnimsB[i].valueAt(currentFrame) % pieceWidths[i]);
            float w = pieceWidths[i] * stripAnimsA[i].valueAt(currentFrame);
            float limit = stripLeft[i] - pieceWidths[i];
            drawLineStyled(canvas, left, stripTop[i], Math.max(limit, left - w), stripTop[i], 0);
            if (left - w < limit) {
                drawLineStyled(canvas, stripLeft[i], stripTop[i], stripLeft[i] - (limit - (left - w)), stripTop[i], 0);
            }
        }

        shapeStyles[0].setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#4F2465")),
                new ShapeStyle(Color.parseColor("#F2AD1C")),
                new ShapeStyle(Color.parseColor("#D985B7"))
        };
        textStyles = new TextStyle[]{
                new TextStyle(136f),
                new TextStyle(370),
                new TextStyle(130)
        };

        textStyles[0].text = "SHOP NOW";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.BLACK);

        textStyles[1].text = "SALE";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].fillPaint.setColor(Color.WHITE);

        textStyles[2].text = "100%";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.BLACK);
    }

    private void setupAnimators() {
        // titleWidth here is whatever it holds during construction; refreshTextStyles later
        // replaces the first start value of this track and of textClipAnim.
        blockSlideAnim.addKeyframe(slideFrames[0], slideFrames[1], titleWidth, 0f, easeSoft);
        blockXAnim.addKeyframe(slideFrames[0], slideFrames[1], 0f, 1f, easeSoft);
        saleAlphaAnim.addKeyframe(fadeFrames[0], fadeFrames[1], 0f, 1f, easeInOut);
        // The two keyframes meet at frame 120: first the overshoot up to 1.25, then the settle to
        // 1 on the mirrored curve.
        circleScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 0f, 1.25f, easeOvershoot);
        circleScaleAnim.addKeyframe(scaleFrames[1], scaleFrames[2], 1.25f, 1f, t -> reverseEase(t));
        textClipAnim.addKeyframe(clipFrames[0], clipFrames[1], titleWidth, 0f, easeSoft);

        // Line i grows to 0.55 of its width over a–b, shrinks slightly to pieceScaleMid over b–c,
        // and slides the full pieceLimits distance over a–c.
        for (int i = 0; i < stripAnimsA.length; ++i) {
            int a = pieceOffsets[0] + pieceSpacing[i];
            int b = pieceOffsets[1] + pieceSpacing[i];
            int c = pieceOffsets[2] + pieceSpacing[i];
            stripAnimsA[i].addKeyframe(a, b, 0f, pieceScaleEnd[i], easeOutSlow);
            stripAnimsA[i].addKeyframe(b, c, pieceScaleEnd[i], pieceScaleMid[i], easeInFast);
            stripAnimsB[i].addKeyframe(a, c, 0f, pieceLimits[i], easeInOut);
        }
    }

}
