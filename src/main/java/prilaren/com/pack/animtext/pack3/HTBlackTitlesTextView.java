/*
 * Draws a promotional title animation frame by frame: a dark box grows from left to right and
 * reveals a multi-line title, a thin slant slides down inside it, a large word scales down into
 * place, and two notched bands on the right reveal their own clipped, sliding text.
 * refreshTextStyles measures every text style and lays out all rectangles around center. onDraw
 * asks each KeyframeTrack for its value at currentFrame and turns those values into widths,
 * offsets, scales and clip extents. Drawing reads only the rectangles that refreshTextStyles last
 * computed, so it depends on that method having run after the text or the size changed.
 */
package prilaren.com.pack.animtext.pack3;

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

public class HTBlackTitlesTextView extends AnimateTextView {
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF titleRect = new RectF();
    private float titleTextHeight = 0;
    private float titleTextWidth = 0;
    private RectF saleRect = new RectF();
    private float saleTextHeight = 0;
    private float saleTextWidth = 0;
    /**
     * Width of leftBarRect, cached so the band text offsets in drawSecondGroup can be scaled by
     * it; a track value of -1 pushes the text half this width to the left.
     */
    private float bandWidth = 0;
    private RectF offerBlockRect = new RectF();
    private float offerTextHeight = 0;
    private float offerTextWidth = 0;
    private RectF specialRect = new RectF();
    private float specialTextHeight = 0;
    private float specialTextWidth = 0;

    private RectF fiftyRect = new RectF();
    private float fiftyTextHeight = 0;
    private float fiftyTextWidth = 0;
    private RectF discountRect = new RectF();
    private float discountTextHeight = 0;
    private float discountTextWidth = 0;
    /**
     * Outer dark box; its width is scaled by titleAnimator, and it also clips the slant and the
     * title.
     */
    private RectF boxRect = new RectF();
    private RectF slantRect = new RectF();
    //跳动的条
    private Path clipPath = new Path();
    private RectF leftBarRect = new RectF();
    private RectF topBarRect = new RectF();
    private RectF rightBarRect = new RectF();
    private RectF lowerBarRect = new RectF();

    protected KeyframeTrack titleAnimator = new KeyframeTrack(); //文字框
    protected KeyframeTrack boxAnimator = new KeyframeTrack(); //红色slant
    protected KeyframeTrack leftBarAnimator = new KeyframeTrack(); //上条
    protected KeyframeTrack leftBarFadeAnimator = new KeyframeTrack(); //下条
    protected KeyframeTrack slideAnimator = new KeyframeTrack(); //offer special
    protected KeyframeTrack slideFadeAnimator = new KeyframeTrack(); //50% discount
    protected KeyframeTrack fadeAnimator = new KeyframeTrack(); //黑框的title
    protected KeyframeTrack discountAnimator = new KeyframeTrack(); //sale 的bounce
    protected KeyframeTrack fiftyAnimator = new KeyframeTrack(); //offer special
    protected KeyframeTrack endAnimator = new KeyframeTrack(); //50% discount

    /**
     * Each frames/values pair gives a start frame, an end frame, a start value and an end value
     * for one addKeyframe call in initAnimators.
     */
    private static final int[] titleFrames = {0, 24};
    private static final float[] titleValues = {0f, 1};
    /**
     * Drives boxAnimator: the slant starts one box height above its place (-1) and ends at rest
     * (0).
     */
    private static final int[] slideFrames = {19, 42};
    private static final float[] slideValues = {-1f, 0};
    /**
     * Holds two keyframes. The first pair (65 to 76) feeds leftBarAnimator and the second pair (86
     * to 97) feeds leftBarFadeAnimator; both grow a short bar from 0 to full width.
     */
    private static final int[] saleFrames = {65, 76, 86, 97};
    private static final float[] saleValues = {0, 1, 0, 1};
    /**
     * Same split as saleFrames: 76 to 100 feeds slideAnimator for the upper band, and 97 to 124
     * feeds slideFadeAnimator for the lower band.
     */
    private static final int[] offerFrames = {76, 100, 97, 124};
    private static final float[] offerValues = {0, 1, 0f, 1};
    private static final int[] fadeFrames = {0, 34};
    private static final float[] fadeValues = {1f, 0f};
    /**
     * Drives discountAnimator: the scale drops from 6 to 1, so the word starts six times too large
     * and settles at its measured size.
     */
    private static final int[] discountFrames = {38, 62};
    private static final float[] discountValues = {6f, 1f};
    private static final int[] fiftyFrames = {76, 107};
    private static final float[] fiftyValues = {-1f, 0f};
    private static final int[] endFrames = {97, 131};
    private static final float[] endValues = {-1f, 0f};

    public HTBlackTitlesTextView(Context context) {
        super(context);
        init();
    }

    public HTBlackTitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Multiplies the HSV value channel by (1 - factor) and keeps hue and saturation. For example,
     * a value of 0.8 with factor 0.25 becomes 0.6, and factor 0 returns the same color after the
     * HSV round trip.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= (1 - factor);
        return Color.HSVToColor(hsv);
    }


    /**
     * Shape style 0 fills the box and shape style 1 fills the slant and all bars. Text styles 0 to
     * 5 are indexed directly by the draw methods, so their order must stay fixed.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#404041")),
                new ShapeStyle(Color.parseColor("#C7242E")),
        };
        textStyles = new TextStyle[]{
                new TextStyle(100f),
                new TextStyle(130f),
                new TextStyle(30f),
                new TextStyle(45f),
                new TextStyle(55f),
                new TextStyle(20f),
        };
        // Center alignment matters because every drawItemLines call passes a rectangle's center as
        // the anchor.
        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.CENTER);
            textStyle.fillPaint.setColor(Color.WHITE);
            textStyle.fillPaint.setFakeBoldText(true);
            textStyle.strokePaint.setFakeBoldText(true);
        }
        textStyles[0].text = "BLACK\nTITLES";
        textStyles[1].text = "SALE";
        textStyles[2].text = "SPECIAL";
        textStyles[3].text = "OFFER";
        textStyles[4].text = "50%";
        textStyles[5].text = "DISCOUNT";
    }

    private void initAnimators() {
        // Two cubic Bézier easings are shared by several tracks; boxAnimator instead uses the base
        // class easeInOutCubic through a method reference.
        BezierEasing easeInOutBack = new BezierEasing(0.53f, 0f, .08f, 0.9f, false);
        BezierEasing easeInOutExpo = new BezierEasing(0.28f, 0f, 0.05f, 1f, false);

        titleAnimator.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1], easeInOutBack);
        // The two short-bar tracks get no easing argument, unlike the others.
        leftBarAnimator.addKeyframe(saleFrames[0], saleFrames[1], saleValues[0], saleValues[1]);
        leftBarFadeAnimator.addKeyframe(saleFrames[2], saleFrames[3], saleValues[2], saleValues[3]);
        slideAnimator.addKeyframe(offerFrames[0], offerFrames[1], offerValues[0], offerValues[1], easeInOutBack);
        slideFadeAnimator.addKeyframe(offerFrames[2], offerFrames[3], offerValues[2], offerValues[3], easeInOutBack);
        boxAnimator.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], this::easeInOutCubic);
        fadeAnimator.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], easeInOutBack);
        discountAnimator.addKeyframe(discountFrames[0], discountFrames[1], discountValues[0], discountValues[1], easeInOutExpo);
        fiftyAnimator.addKeyframe(fiftyFrames[0], fiftyFrames[1], fiftyValues[0], fiftyValues[1], easeInOutBack);
        endAnimator.addKeyframe(endFrames[0], endFrames[1], endValues[0], endValues[1], easeInOutBack);
    }

    /**
     * Traces a band with a notched left end. For leftWidth 100, slant 30, top 0 and bottom 60, the
     * left side runs (130,0) to (100,30) to (130,60). The notch point sits at leftWidth, so the
     * band's true left edge is leftWidth + slant. The final lineTo returns to the start instead of
     * calling close().
     */
    public void buildBarPath(Path path, float leftWidth, float top, float rightX, float bottom, float slant) {
        path.reset();
        path.moveTo(rightX, top);
        path.lineTo(leftWidth + slant, top);
        path.lineTo(leftWidth, (top + bottom) / 2);
        path.lineTo(leftWidth + slant, bottom);
        path.lineTo(rightX, bottom);
        path.lineTo(rightX, top);
    }

    public void drawFirstGroup(Canvas canvas) {
        // Every value below is sampled at the same frame, so all parts of the group stay in step.
        int frame = currentFrame;
        float blackTitleScale = titleAnimator.valueAt(frame);
        float slideX = boxAnimator.valueAt(frame) * boxRect.height();
        float fadeAlpha = fadeAnimator.valueAt(frame);
        float saleScale = discountAnimator.valueAt(frame);
        float leftLength = leftBarAnimator.valueAt(frame);
        float leftFade = leftBarFadeAnimator.valueAt(frame);

        // Both short bars are skipped until either track has a positive value.
        if (leftLength > 0 || leftFade > 0) {
            canvas.save();
            // Translating to the bars' right edge at mid height, skewing, and translating back
            // keeps that point fixed, so the bars shear vertically around it by the tangent of the
            // angle.
            canvas.translate(topBarRect.right, center.y);
            canvas.skew(0, (float) Math.tan(0.08726646324990228));
            canvas.translate(-topBarRect.right, -center.y);
            // Shape style 1 is shared with the slant and the bands, so its color is darkened only
            // for these two bars and restored right after. Without the restore, every later shape
            // would be darker and the darkening would compound on each frame.
            int color0 = shapeStyles[1].getColor();
            int color1 = darkenColor(color0, 0.25f);
            shapeStyles[1].setColor(color1);
            // Each bar grows rightward from its left edge by its track value times its full width.
            drawRectStyled(canvas, topBarRect.left, topBarRect.top, topBarRect.left + leftLength * topBarRect.width(), topBarRect.bottom, 1);
            drawRectStyled(canvas, lowerBarRect.left, lowerBarRect.top, lowerBarRect.left + leftFade * lowerBarRect.width(), lowerBarRect.bottom, 1);
            shapeStyles[1].setColor(color0);
            canvas.restore();
        }
        // The box width grows from 0 to full as titleAnimator goes from 0 to 1 over frames 0 to
        // 24.
        drawRectStyled(canvas, boxRect.left, boxRect.top, boxRect.left + boxRect.width() * blackTitleScale, boxRect.bottom, 0);
        canvas.save();
        // The slant starts above the box and slides down into it, so the clip hides the part that
        // lies outside the box.
        canvas.clipRect(boxRect);
        drawRectStyled(canvas, slantRect.left, slantRect.top + slideX, slantRect.right, slantRect.bottom + slideX, 1); //red
        canvas.restore();

        canvas.save();
        // The clip follows the growing box, so the title only appears where the box has already
        // been drawn.
        canvas.clipRect(boxRect.left, boxRect.top, boxRect.left + boxRect.width() * blackTitleScale, boxRect.bottom);
        // fadeAnimator goes from 1 to 0, so the title starts half the title rectangle's width to
        // the right and slides left to center.
        drawItemLines(canvas, textStyles[0], '\n', titleRect.centerX() + fadeAlpha * titleRect.width() * 0.5f, titleRect.centerY(), 15f);
        canvas.restore();
        // The sale word is only drawn from the first discount keyframe onward, and it scales about
        // its own center from 6 down to 1.
        if (frame >= discountFrames[0]) {
            canvas.save();
            canvas.scale(saleScale, saleScale, saleRect.centerX(), saleRect.centerY());
            drawItemLines(canvas, textStyles[1], '\n', saleRect.centerX(), saleRect.centerY(), 15f);
            canvas.restore();
        }
    }

    public void drawSecondGroup(Canvas canvas) {
        int frame = currentFrame;
        float leftBarProgress = slideAnimator.valueAt(frame);
        float rightBarProgress = slideFadeAnimator.valueAt(frame);
        // Both text offsets start at minus half a band width and reach 0, so the band text slides
        // in from the left while the band clip reveals it.
        float offerTextOffset = fiftyAnimator.valueAt(frame) * bandWidth / 2;
        float fiftyTextOffset = endAnimator.valueAt(frame) * bandWidth / 2;
        if (leftBarProgress > 0 || rightBarProgress > 0) {
            canvas.save();
            canvas.translate(topBarRect.right, center.y);
            // The skew uses the same pivot as the first group but the opposite sign, so these
            // bands tilt the other way.
            canvas.skew(0, (float) Math.tan(-0.08726646324990228));
            canvas.translate(-topBarRect.right, -center.y);
            // The threshold equals the notch slant passed to buildBarPath. At 30 or less the
            // notched side would reach or cross the right edge, so a plain rectangle is drawn
            // instead and no text is drawn.
            if (leftBarRect.width() * leftBarProgress > 30) {
                // The bar grows leftward from its fixed right edge as leftBarProgress goes 0 to 1.
                buildBarPath(clipPath, leftBarRect.right - leftBarRect.width() * leftBarProgress, leftBarRect.top, leftBarRect.right, leftBarRect.bottom, 30);
                drawPathStyled(canvas, clipPath, 1);

                canvas.save();
                // Clipping to the band path keeps the sliding text inside the visible part of the
                // band.
                canvas.clipPath(clipPath);
                drawItemLines(canvas, textStyles[2], '\n', offerBlockRect.centerX() + offerTextOffset, offerBlockRect.centerY(), 15f);
                drawItemLines(canvas, textStyles[3], '\n', specialRect.centerX() + offerTextOffset, specialRect.centerY(), 15f);
                canvas.restore();
            } else {
                // 宽度太短时不绘制clip内容
                drawRectStyled(canvas, leftBarRect.right - leftBarRect.width() * leftBarProgress, leftBarRect.top, leftBarRect.right, leftBarRect.bottom, 1);
            }
            // The lower band follows the same rule, driven by slideFadeAnimator, with the
            // percentage and discount text.
            if (rightBarRect.width() * rightBarProgress > 30) {
                buildBarPath(clipPath, rightBarRect.right - rightBarRect.width() * rightBarProgress, rightBarRect.top, rightBarRect.right, rightBarRect.bottom, 30);
                drawPathStyled(canvas, clipPath, 1);

                canvas.save();
                canvas.clipPath(clipPath);
                drawItemLines(canvas, textStyles[4], '\n', fiftyRect.centerX() + fiftyTextOffset, fiftyRect.centerY(), 15f);
                drawItemLines(canvas, textStyles[5], '\n', discountRect.centerX() + fiftyTextOffset, discountRect.centerY(), 15f);
                canvas.restore();
            } else {
                // 宽度太短时不绘制clip内容
                drawRectStyled(canvas, rightBarRect.right - rightBarRect.width() * rightBarProgress, rightBarRect.top, rightBarRect.right, rightBarRect.bottom, 1);
            }

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // A separate Paint receives a copy of each fill paint, so measuring never changes the
        // styles' own paints.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        titleTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        // Line spacing 15 here must match the 15f passed to drawItemLines, or the laid-out
        // rectangles will not fit the drawn text.
        titleTextHeight = measureMultiLine(textStyles[0].text, '\n', 15, paint, true);
        paint.set(textStyles[1].fillPaint);
        saleTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        saleTextHeight = measureMultiLine(textStyles[1].text, '\n', 15, paint, true);
        paint.set(textStyles[2].fillPaint);
        offerTextWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), paint);
        offerTextHeight = measureMultiLine(textStyles[2].text, '\n', 15, paint, true);
        paint.set(textStyles[3].fillPaint);
        specialTextWidth = maxLineWidth(splitLines(textStyles[3].text, '\n'), paint);
        specialTextHeight = measureMultiLine(textStyles[3].text, '\n', 15, paint, true);

        paint.set(textStyles[4].fillPaint);
        fiftyTextWidth = maxLineWidth(splitLines(textStyles[4].text, '\n'), paint);
        fiftyTextHeight = measureMultiLine(textStyles[4].text, '\n', 15, paint, true);
        paint.set(textStyles[5].fillPaint);
        discountTextWidth = maxLineWidth(splitLines(textStyles[5].text, '\n'), paint);
        discountTextHeight = measureMultiLine(textStyles[5].text, '\n', 15, paint, true);

        // Both bands share one size, fitted to the widest of the four band texts and the taller
        // stacked pair, plus 30 of padding on each side and 5 extra.
        float textBoxW = Math.max(Math.max(offerTextWidth, specialTextWidth), Math.max(fiftyTextWidth, discountTextWidth));
        float textBoxH = Math.max(offerTextHeight + specialTextHeight, fiftyTextHeight + discountTextHeight) + 30 * 2 + 5;
        float boxW = Math.max(titleTextWidth, saleTextWidth) + textBoxW + 45 * 2 + 5;
        // The box is as tall as whichever is larger: the title stacked over the sale word, or the
        // two bands with the 15 gap between them, plus 30 of padding on each side.
        float boxH = Math.max(titleTextHeight + saleTextHeight + 15 + 30 * 2, textBoxH * 2 + 15 + 30 * 2);
        boxRect.set(center.x - boxW / 2, center.y - boxH / 2, center.x + boxW / 2, center.y + boxH / 2);
        // The band starts textBoxW inside the box's right edge and ends 40 beyond it. Its bottom
        // is 7.5 above center, and the lower band's top is 7.5 below center, which leaves a 15
        // gap.
        leftBarRect.set(boxRect.right - textBoxW, center.y - textBoxH - 7.5f, 40 + textBoxW + (boxRect.right - textBoxW), center.y - 7.5f);
        bandWidth = leftBarRect.width();
        // Short 60-wide strips at the right end of each band, drawn by the first group and used as
        // the skew pivot.
        topBarRect.set(leftBarRect.right - 60, center.y - textBoxH - 7.5f, leftBarRect.right, center.y - 7.5f);
        rightBarRect.set(boxRect.right - textBoxW, center.y + 7.5f, 40 + textBoxW + (boxRect.right - textBoxW), center.y + textBoxH + 7.5f);
        lowerBarRect.set(leftBarRect.right - 60, center.y + 7.5f, leftBarRect.right, center.y + textBoxH + 7.5f);

        // The slant is a strip 5 wide that sits 35 left of the bands, inset 30 from the box's top
        // and bottom.
        slantRect.set(leftBarRect.left - 30 - 5, boxRect.top + 30, leftBarRect.left - 30 - 5 + 5, boxRect.bottom - 30);
        // The title and sale word are centered between the box's left edge and the slant.
        float centerX = (boxRect.left + slantRect.left) / 2;
        titleRect.set(centerX - titleTextWidth, boxRect.top + 30, centerX + titleTextWidth, boxRect.top + titleTextHeight + 30);
        saleRect.set(centerX - saleTextWidth, boxRect.bottom - saleTextHeight - 30, centerX + saleTextWidth, boxRect.bottom - 30);

        float contentWidth = Math.max(Math.max(offerTextWidth, specialTextWidth), Math.max(fiftyTextWidth, discountTextWidth));
        // Each text rectangle starts 30 inside the band's left edge and sits 30 in from the band's
        // top or bottom.
        offerBlockRect.set(leftBarRect.left + 30, leftBarRect.top + 30, leftBarRect.left + 30 + offerTextWidth, leftBarRect.top + offerTextHeight + 30);
        specialRect.set(leftBarRect.left + 30, leftBarRect.bottom - specialTextHeight - 30, leftBarRect.left + 30 + specialTextWidth, leftBarRect.bottom - 30);
        fiftyRect.set(leftBarRect.left + 30, rightBarRect.top + 30, leftBarRect.left + 30 + fiftyTextWidth, rightBarRect.top + fiftyTextHeight + 30);
        discountRect.set(leftBarRect.left + 30, rightBarRect.bottom - discountTextHeight - 30, leftBarRect.left + 30 + discountTextWidth, rightBarRect.bottom - 30);

        float left = boxRect.left;
        float right = Math.max(leftBarRect.right, rightBarRect.right);
        float top = boxRect.top;
        float bottom = boxRect.bottom;
        // Fit bounds run from the box's left edge to the farther band's right edge and span the
        // box's height, grown by 5% on each side. For example, a span of 1000 gains 50 on the left
        // and 50 on the right.
        fitRect.set(left - 0.05f * (right - left), top - 0.05f * (bottom - top), right + 0.05f * (right - left), bottom + 0.05f * (bottom - top));
    }

    public void init() {
        // initAnimators runs before initStyles. textStyles must exist before refreshTextStyles
        // measures them.
        initAnimators();
        initStyles();
        // reverse is a base class flag, set here for this animation.
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The width comes from the fit bounds, while the height is left to the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }


    @Override
    public int getStillFrame() {
        // 131 is the last keyframe end (endFrames), so at this frame every track has reached its
        // final value.
        return 131;
    }

    @Override
    public int getTotalFrame() {
        // Twice the still frame.
        return 262;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first. The first group is drawn before the second so the bands,
        // which start inside the box, cover its right side.
        super.onDraw(canvas);
        drawFirstGroup(canvas);
        drawSecondGroup(canvas);
    }
}
