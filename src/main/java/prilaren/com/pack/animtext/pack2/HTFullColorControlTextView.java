/*
 * Draws a three-row title card in which each row is a bar sized to its text plus padding, stacked
 * left-aligned in a content box centered on the view's center point. refreshTextStyles measures
 * the three texts and derives every block size and the content box. In onDraw, each bar method
 * stores the rect it finally reveals in a clip field, and the matching text method then draws its
 * text clipped to that field, so bars must be drawn before texts in each frame. All motion comes
 * from keyframe tracks: bar tracks ease from 0 to 1 as fractions of a block width, and text tracks
 * ease from ±2000 to 0 as horizontal offsets, over the frame ranges held in the static arrays.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTFullColorControlTextView extends AnimateTextView {

    /**
     * Each array holds the start and end frame of one keyframe; for example, {24, 36} makes a
     * track ease over twelve frames. The Alt arrays repeat the values of their counterparts but
     * feed the second row's tracks, as do SlideC and SlideD.
     */
    private static final int[] keyframesBarOpen = {24, 36};
    private static final int[] keyframesBarFade = {12, 32};
    private static final int[] keyframesBarSlideA = {2, 22};
    private static final int[] keyframesBarSlideB = {2, 14};

    private static final int[] keyframesBarOpenAlt = {24, 36};
    private static final int[] keyframesBarFadeAlt = {12, 32};
    private static final int[] keyframesBarSlideC = {2, 14};
    private static final int[] keyframesBarSlideD = {2, 22};

    /**
     * The Low arrays drive the third row and start six frames after the first row's matching
     * ranges (30 vs 24, 18 vs 12, 8 vs 2), so the bottom row trails the top one.
     */
    private static final int[] keyframesBarLowA = {30, 42};
    private static final int[] keyframesBarLowB = {18, 38};
    private static final int[] keyframesBarLowC = {8, 28};
    private static final int[] keyframesBarLowD = {8, 20};

    /**
     * The first two texts slide over frames 2 to 44 and the third over 8 to 50, which ends on the
     * frame getStillFrame returns.
     */
    private static final int[] keyframesTextSlideA = {2, 44};
    private static final int[] keyframesTextSlideB = {2, 44};
    private static final int[] keyframesTextSlideC = {8, 50};

    /**
     * Each row has four tracks, all easing 0 to 1 as fractions of that row's block width: two set
     * the edges of a style-0 sweep, one sets the width of the style-1 bar and one sets the width
     * of the final revealed rect.
     */
    private KeyframeTrack barAnimLeftA = new KeyframeTrack();
    private KeyframeTrack barAnimLeftB = new KeyframeTrack();
    private KeyframeTrack barAnimRightA = new KeyframeTrack();
    private KeyframeTrack barAnimRightB = new KeyframeTrack();

    private KeyframeTrack barAnimSecondA = new KeyframeTrack();
    private KeyframeTrack barAnimSecondB = new KeyframeTrack();
    private KeyframeTrack barAnimSecondC = new KeyframeTrack();
    private KeyframeTrack barAnimSecondD = new KeyframeTrack();

    private KeyframeTrack barAnimThirdA = new KeyframeTrack();
    private KeyframeTrack barAnimThirdB = new KeyframeTrack();
    private KeyframeTrack barAnimThirdC = new KeyframeTrack();
    private KeyframeTrack barAnimThirdD = new KeyframeTrack();

    private KeyframeTrack textSlideAnimA = new KeyframeTrack();
    private KeyframeTrack textSlideAnimB = new KeyframeTrack();
    private KeyframeTrack textSlideAnimC = new KeyframeTrack();

    /**
     * This one cubic Bézier curve, with control points (0.15, 0) and (0.1, 1), shapes every track
     * set up in setupAnimators.
     */
    private BezierEasing easingCurve = new BezierEasing(0.15f, 0.0f, 0.1f, 1.0f, false);

    /**
     * These are filled by refreshTextStyles and stay 0 until it runs; the draw methods read them
     * on every frame.
     */
    private float firstBlockWidth;
    private float firstBlockHeight;
    private float secondBlockWidth;
    private float secondBlockHeight;
    private float thirdBlockWidth;
    private float thirdBlockHeight;
    private float firstTextWidth;
    private float firstTextHeight;
    private float secondTextWidth;
    private float secondTextHeight;
    private float thirdTextWidth;
    private float thirdTextHeight;
    private float contentWidth;
    private float contentHeight;

    /**
     * The bar methods write these and the text methods read them in the same onDraw pass, which
     * clips each row's text to its revealed area.
     */
    private RectF firstClipRect = new RectF();
    private RectF secondClipRect = new RectF();
    private RectF thirdClipRect = new RectF();

    public HTFullColorControlTextView(Context context) {
        super(context);
        init();
    }

    public HTFullColorControlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The top row sits at the content box's top-left corner. LeftB reaches 1 at frame 14 and LeftA
     * at 22, so at frame 14 the style-0 sweep spans from LeftA's fraction to the full width, and
     * it narrows to zero width at 22. The style-1 bar grows leftward from the right edge over
     * frames 12 to 32, and the revealed rect grows rightward from the left edge over frames 24 to
     * 36.
     */
    private void drawFirstBar(Canvas canvas) {
        canvas.save();
        float leftBarLeft = center.x - this.contentWidth / 2.0f;
        float leftBarRight = leftBarLeft + this.firstBlockWidth;
        float leftBarTop = center.y - this.contentHeight / 2.0f;
        float leftBarBottom = leftBarTop + this.firstBlockHeight;
        drawRectStyled(canvas, leftBarLeft + this.barAnimLeftA.valueAt(this.currentFrame) * this.firstBlockWidth, leftBarTop, leftBarLeft + this.barAnimLeftB.valueAt(this.currentFrame) * this.firstBlockWidth, leftBarBottom, 0);
        drawRectStyled(canvas, leftBarRight - this.barAnimRightA.valueAt(this.currentFrame) * this.firstBlockWidth, leftBarTop, leftBarRight, leftBarBottom, 1);
        // firstClipRect is drawn here and also kept for drawFirstText, so its width limits how
        // much of the text shows.
        this.firstClipRect.set(leftBarLeft, leftBarTop, leftBarLeft + this.barAnimRightB.valueAt(this.currentFrame) * this.firstBlockWidth, leftBarBottom);
        drawRectIn(canvas, this.firstClipRect, 0);
        canvas.restore();
    }

    /**
     * This row mirrors the first: the sweep edges and the revealed rect are measured from the
     * row's right edge, and the style-1 bar grows from the left. Its top is the content top plus
     * the first block height plus 12, which leaves a 12-unit gap below the top row.
     */
    private void drawSecondBar(Canvas canvas) {
        canvas.save();
        float barLeft = center.x - this.contentWidth / 2.0f;
        float barRight = barLeft + this.secondBlockWidth;
        float barTop = center.y - this.contentHeight / 2.0f + this.firstBlockHeight + 12.0f;
        float barBottom = barTop + this.secondBlockHeight;
        drawRectStyled(canvas, barRight - this.barAnimSecondA.valueAt(this.currentFrame) * this.secondBlockWidth, barTop, barRight - this.barAnimSecondB.valueAt(this.currentFrame) * this.secondBlockWidth, barBottom, 0);
        drawRectStyled(canvas, barLeft, barTop, barLeft + this.barAnimSecondC.valueAt(this.currentFrame) * this.secondBlockWidth, barBottom, 1);
        this.secondClipRect.set(barRight - this.barAnimSecondD.valueAt(this.currentFrame) * this.secondBlockWidth, barTop, barRight, barBottom);
        drawRectIn(canvas, this.secondClipRect, 0);
        canvas.restore();
    }

    /**
     * This row is anchored to the content box's bottom rather than stacked. contentHeight adds 24
     * to the three block heights and the second row already used 12, so the gap above this row is
     * also 12. Its edge logic matches the first row but runs on the later Low ranges.
     */
    private void drawThirdBar(Canvas canvas) {
        canvas.save();
        float barLeft = center.x - this.contentWidth / 2.0f;
        float barRight = barLeft + this.thirdBlockWidth;
        float barBottom = center.y + this.contentHeight / 2.0f;
        float barTop = barBottom - this.thirdBlockHeight;
        drawRectStyled(canvas, barLeft + this.barAnimThirdA.valueAt(this.currentFrame) * this.thirdBlockWidth, barTop, barLeft + this.barAnimThirdB.valueAt(this.currentFrame) * this.thirdBlockWidth, barBottom, 0);
        drawRectStyled(canvas, barRight - this.barAnimThirdC.valueAt(this.currentFrame) * this.thirdBlockWidth, barTop, barRight, barBottom, 1);
        this.thirdClipRect.set(barLeft, barTop, barLeft + this.barAnimThirdD.valueAt(this.currentFrame) * this.thirdBlockWidth, barBottom);
        drawRectIn(canvas, this.thirdClipRect, 0);
        canvas.restore();
    }

    /**
     * The text is centered on the block's midpoint plus an offset that eases from 2000 to 0, so it
     * enters from the right. Clipping to firstClipRect hides the text until the bar has revealed
     * that area, and nothing shows while that rect has zero width.
     */
    private void drawFirstText(Canvas canvas) {
        canvas.save();
        float blockCenterX = (center.x - this.contentWidth / 2.0f) + this.firstBlockWidth / 2.0f + this.textSlideAnimA.valueAt(this.currentFrame);
        canvas.clipRect(this.firstClipRect);
        // 23.333334 is the same line spacing passed to measureMultiLine in refreshTextStyles, so
        // the drawn lines match the measured block height.
        drawItemLines(canvas, textStyles[0], '\n', blockCenterX, this.firstClipRect.centerY(), 23.333334f);
        canvas.restore();
    }

    /**
     * initStyles runs first so textStyles exist before anything measures them.
     */
    private void init() {
        initStyles();
        setupAnimators();
        reverse = true;
    }

    /**
     * This works like the first text, but the offset starts at -2000, so this row enters from the
     * left, opposite to the other two.
     */
    private void drawSecondText(Canvas canvas) {
        canvas.save();
        float blockCenterX = (center.x - this.contentWidth / 2.0f) + this.secondBlockWidth / 2.0f + this.textSlideAnimB.valueAt(this.currentFrame);
        canvas.clipRect(this.secondClipRect);
        drawItemLines(canvas, textStyles[1], '\n', blockCenterX, this.secondClipRect.centerY(), 23.333334f);
        canvas.restore();
    }

    /**
     * Shape style 0 is used for the sweeps and revealed rects, and style 1 for the growing bar.
     * All three texts are size 70, centered, and filled with the same colour as shape style 1.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#1E1E1E")),
                new ShapeStyle(Color.parseColor("#FFF21E"))
        };
        textStyles = new TextStyle[]{
                new TextStyle(70.0f),
                new TextStyle(70.0f),
                new TextStyle(70.0f)
        };
        textStyles[0].text = "DYNAMIC TITLES";
        // Center alignment is required because each text method passes the block's horizontal
        // midpoint as the x coordinate.
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFF21E"));
        textStyles[1].text = "SOCIAL MEDIA FAST TITLES";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFF21E"));
        textStyles[2].text = "FULL COLOR CONTROL";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.parseColor("#FFF21E"));
    }

    /**
     * This enters from the right like the first text, but its range starts six frames later.
     */
    private void drawThirdText(Canvas canvas) {
        canvas.save();
        float blockCenterX = (center.x - this.contentWidth / 2.0f) + this.thirdBlockWidth / 2.0f + this.textSlideAnimC.valueAt(this.currentFrame);
        canvas.clipRect(this.thirdClipRect);
        drawItemLines(canvas, textStyles[2], '\n', blockCenterX, this.thirdClipRect.centerY(), 23.333334f);
        canvas.restore();
    }

    /**
     * Each track gets a single keyframe. The first row's right-side tracks take the Fade and Open
     * ranges, and the second row's sweep takes SlideC and SlideD.
     */
    private void setupAnimators() {
        this.barAnimLeftA.addKeyframe(keyframesBarSlideA[0], keyframesBarSlideA[1], 0.0f, 1.0f, easingCurve);
        this.barAnimLeftB.addKeyframe(keyframesBarSlideB[0], keyframesBarSlideB[1], 0.0f, 1.0f, easingCurve);
        this.barAnimRightA.addKeyframe(keyframesBarFade[0], keyframesBarFade[1], 0.0f, 1.0f, easingCurve);
        this.barAnimRightB.addKeyframe(keyframesBarOpen[0], keyframesBarOpen[1], 0.0f, 1.0f, easingCurve);
        this.barAnimSecondA.addKeyframe(keyframesBarSlideC[0], keyframesBarSlideC[1], 0.0f, 1.0f, easingCurve);
        this.barAnimSecondB.addKeyframe(keyframesBarSlideD[0], keyframesBarSlideD[1], 0.0f, 1.0f, easingCurve);
        this.barAnimSecondC.addKeyframe(keyframesBarFadeAlt[0], keyframesBarFadeAlt[1], 0.0f, 1.0f, easingCurve);
        this.barAnimSecondD.addKeyframe(keyframesBarOpenAlt[0], keyframesBarOpenAlt[1], 0.0f, 1.0f, easingCurve);
        this.barAnimThirdA.addKeyframe(keyframesBarLowC[0], keyframesBarLowC[1], 0.0f, 1.0f, easingCurve);
        this.barAnimThirdB.addKeyframe(keyframesBarLowD[0], keyframesBarLowD[1], 0.0f, 1.0f, easingCurve);
        this.barAnimThirdC.addKeyframe(keyframesBarLowB[0], keyframesBarLowB[1], 0.0f, 1.0f, easingCurve);
        this.barAnimThirdD.addKeyframe(keyframesBarLowA[0], keyframesBarLowA[1], 0.0f, 1.0f, easingCurve);
        this.textSlideAnimA.addKeyframe(keyframesTextSlideA[0], keyframesTextSlideA[1], 2000.0f, 0.0f, easingCurve);
        this.textSlideAnimB.addKeyframe(keyframesTextSlideB[0], keyframesTextSlideB[1], -2000.0f, 0.0f, easingCurve);
        this.textSlideAnimC.addKeyframe(keyframesTextSlideC[0], keyframesTextSlideC[1], 2000.0f, 0.0f, easingCurve);
    }

    /**
     * Each text's width is its widest line and its height is the multi-line height at the drawing
     * spacing. Each block pads these by 124 horizontally and 30 vertically; for example, a text
     * 500 wide and 60 tall gives a 624 by 90 block. The content box is as wide as the widest block
     * and as tall as the three blocks plus two 12-unit gaps.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        this.firstTextWidth = maxLineWidth(splitLines(this.textStyles[0].text, '\n'), this.textStyles[0].fillPaint);
        this.firstTextHeight = measureMultiLine(this.textStyles[0].text, '\n', 23.333334f, this.textStyles[0].fillPaint, true);
        this.secondTextWidth = maxLineWidth(splitLines(this.textStyles[1].text, '\n'), this.textStyles[1].fillPaint);
        this.secondTextHeight = measureMultiLine(this.textStyles[1].text, '\n', 23.333334f, this.textStyles[1].fillPaint, true);
        this.thirdTextWidth = maxLineWidth(splitLines(this.textStyles[2].text, '\n'), this.textStyles[2].fillPaint);
        this.thirdTextHeight = measureMultiLine(this.textStyles[2].text, '\n', 23.333334f, this.textStyles[2].fillPaint, true);
        this.firstBlockWidth = this.firstTextWidth + 124.0f;
        this.firstBlockHeight = this.firstTextHeight + 30.0f;
        this.secondBlockWidth = this.secondTextWidth + 124.0f;
        this.secondBlockHeight = this.secondTextHeight + 30.0f;
        this.thirdBlockWidth = this.thirdTextWidth + 124.0f;
        this.thirdBlockHeight = this.thirdTextHeight + 30.0f;
        this.contentWidth = Math.max(this.firstBlockWidth, Math.max(this.secondBlockWidth, this.thirdBlockWidth));
        this.contentHeight = this.firstBlockHeight + this.secondBlockHeight + this.thirdBlockHeight + 24.0f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return this.contentWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return this.contentHeight;
    }

    @Override
    public int getStillFrame() {
        // Frame 50 is where the last slide track (third text, 8 to 50) ends. Every bar track has
        // finished by then, since the latest one ends at 42.
        return 50;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars come first because each stores the clip rect its text method reads right after; if
        // texts were drawn first, they would be clipped to the previous frame's rects.
        super.onDraw(canvas);
        drawFirstBar(canvas);
        drawSecondBar(canvas);
        drawThirdBar(canvas);
        drawFirstText(canvas);
        drawSecondText(canvas);
        drawThirdText(canvas);
    }

    @Override
    public int getTotalFrame() {
        // No keyframe runs past frame 50.
        return 100;
    }
}
