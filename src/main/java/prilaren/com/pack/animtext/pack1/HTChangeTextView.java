/*
 * Animates two text labels in boxes that open, settle, shrink and fade out, with every value read
 * from a keyframe track at currentFrame. setupAnimations builds the tracks with placeholder box
 * widths. refreshTextStyles then measures the text and overwrites those widths through fixed
 * keyframe indices, so it relies on the order in which setupAnimations added them. onDraw runs
 * four draw steps in a fixed order, because each label clips to the rectangle its background step
 * has just computed and the second box is placed from the first box's bottom edge.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

/**
 * Two stacked boxes: an outlined box holding textStyles[0], and below it a second box holding
 * textStyles[1]. All four draw steps scale about the same pivot, so the boxes move as one unit.
 * The second timeline runs 3 frames behind the first.
 */
public class HTChangeTextView extends AnimateTextView {

    /**
     * Each scale track has one keyframe shrinking from 1.1 to 0.8. The second runs over frames
     * 74–122 instead of 70–118, so the lower box finishes shrinking 4 frames after the upper one.
     */
    private KeyframeTrack firstScaleAnim = new KeyframeTrack();
    private KeyframeTrack secondScaleAnim = new KeyframeTrack();
    private KeyframeTrack firstAlphaAnim = new KeyframeTrack();
    private KeyframeTrack firstWidthAnim = new KeyframeTrack();
    private KeyframeTrack secondAlphaAnim = new KeyframeTrack();
    private KeyframeTrack secondWidthAnim = new KeyframeTrack();
    private KeyframeTrack firstInnerScaleAnim = new KeyframeTrack();
    private KeyframeTrack secondInnerScaleAnim = new KeyframeTrack();

    /**
     * These are measured in refreshTextStyles at the 1.111-peak text size. firstTextHeight fixes
     * the first box's height for the whole animation, while only its width animates.
     */
    private float firstTextHeight;
    private float firstTextWidth;
    private float secondTextWidth;

    private BezierEasing easeSwell = new BezierEasing(0.7f, 0, 0.6f, 0.8f, false);
    private BezierEasing easeReverseA = new BezierEasing(0.6f, 1, 0.95f, 0, true);
    private BezierEasing easeReverseB = new BezierEasing(0.6f, 1, 0.8f, 0, true);
    private BezierEasing easeFadeIn = new BezierEasing(0.3f, 0, 0.4f, 1, false);
    private BezierEasing easeReverseC = new BezierEasing(0.6f, 1, 0.7f, 0, true);

    private RectF firstRect = new RectF();
    private RectF secondRect = new RectF();

    /**
     * These frames are shared by the alpha, width and inner-scale tracks. On the first timeline
     * the text fades in over 0–20, the box opens over 0–42 and settles over 42–70, then it holds
     * until 123, closes over 123–173 and fades out over 153–173.
     */
    private static final int[] textKeysFirst = {0, 20, 42, 70, 123, 153, 173};
    private static final int[] textKeysSecond = {3, 23, 45, 73, 126, 156, 176};
    private static final int[] scaleKeysFirst = {70, 118};
    private static final int[] scaleKeysSecond = {74, 122};

    public HTChangeTextView(Context context) {
        super(context);
        init();
    }

    public HTChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawFirstBackground(Canvas canvas) {
        canvas.save();
        float scaleValue = firstScaleAnim.valueAt(currentFrame);
        // The pivot sits 150 px below the centre, and all four steps use it, so box and text stay
        // aligned while scaled.
        canvas.scale(scaleValue, scaleValue, center.x, center.y + 150);

        shapeStyles[0].setAlpha((int) firstAlphaAnim.valueAt(currentFrame));
        float ow = firstWidthAnim.valueAt(currentFrame);
        // The box is centred on center.y at height firstTextHeight. firstRect is kept in a field
        // because drawFirstLabel clips to it and drawSecondBackground hangs the second box below
        // its bottom.
        firstRect.set(center.x - ow / 2, center.y - firstTextHeight / 2, center.x + ow / 2, center.y + firstTextHeight / 2);

        drawRectIn(canvas, firstRect, 0);
        canvas.restore();
    }

    private void drawFirstLabel(Canvas canvas) {
        canvas.save();
        float scaleValue = firstScaleAnim.valueAt(currentFrame);
        canvas.scale(scaleValue, scaleValue, center.x, center.y + 150);
        // Clipping after the outer scale cuts the text at the box edge, so while the box is still
        // narrow only the middle of the text shows.
        canvas.clipRect(firstRect);

        float innerValue = firstInnerScaleAnim.valueAt(currentFrame);
        canvas.scale(innerValue, innerValue, firstRect.centerX(), firstRect.centerY());

        textStyles[0].setAlpha((int) firstAlphaAnim.valueAt(currentFrame));
        // The 100f line spacing matches the spacing used when firstTextHeight is measured.
        drawItemLines(canvas, textStyles[0], '\n', firstRect.centerX(), firstRect.centerY(), 100f);

        canvas.restore();
    }

    private void drawSecondBackground(Canvas canvas) {
        canvas.save();
        float scaleValue = secondScaleAnim.valueAt(currentFrame);
        canvas.scale(scaleValue, scaleValue, center.x, center.y + 150);

        shapeStyles[1].setAlpha((int) secondAlphaAnim.valueAt(currentFrame));
        float width = secondWidthAnim.valueAt(currentFrame);
        // The second box starts 70 px below the first box's bottom and is a fixed 142 px tall;
        // getFitRect reserves the same 70 + 142.
        secondRect.set(center.x - width / 2, firstRect.bottom + 70, center.x + width / 2, firstRect.bottom + 70 + 142);
        drawRectIn(canvas, secondRect, 1);
        canvas.restore();
    }

    private void drawSecondLabel(Canvas canvas) {
        canvas.save();
        float scaleValue = secondScaleAnim.valueAt(currentFrame);
        canvas.scale(scaleValue, scaleValue, center.x, center.y + 150);
        canvas.clipRect(secondRect);

        float innerValue = secondInnerScaleAnim.valueAt(currentFrame);
        canvas.scale(innerValue, innerValue, secondRect.centerX(), secondRect.centerY());

        textStyles[1].setAlpha((int) secondAlphaAnim.valueAt(currentFrame));
        drawItemLinesSpaced(canvas, textStyles[1], '\n', secondRect.centerX(), secondRect.centerY(), null);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimations();
    }

    private void initStyles() {
        // Only the first shape gets a 10 px stroke, which makes the upper box an outline; the
        // second keeps its default paint style.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.RED), new ShapeStyle(Color.RED)};
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(10);

        textStyles = new TextStyle[]{new TextStyle(300), new TextStyle(70)};
        textStyles[0].text = "CHANGE SIZE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "FITS ANY TEXT";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
    }

    private void setupAnimations() {
        firstScaleAnim.addKeyframe(scaleKeysFirst[0], scaleKeysFirst[1], 1.1f, 0.8f, f -> easeInOutCubic(f));
        secondScaleAnim.addKeyframe(scaleKeysSecond[0], scaleKeysSecond[1], 1.1f, 0.8f, f -> easeInOutCubic(f));

        firstAlphaAnim.addKeyframe(textKeysFirst[0], textKeysFirst[1], 0, 255, easeFadeIn);
        firstAlphaAnim.addKeyframe(textKeysFirst[5], textKeysFirst[6], 255, 0, easeReverseC);

        // The values 360 and 400 are placeholders. refreshTextStyles replaces them with 0.9 × and
        // 1 × the measured width, which keeps the open-to-90%-then-settle shape.
        firstWidthAnim.addKeyframe(textKeysFirst[0], textKeysFirst[2], 0, 360, easeSwell);
        firstWidthAnim.addKeyframe(textKeysFirst[2], textKeysFirst[3], 360, 400, f -> easeOutCubic(f));
        firstWidthAnim.addKeyframe(textKeysFirst[4], textKeysFirst[6], 400, 0, easeReverseA);

        firstInnerScaleAnim.addKeyframe(textKeysFirst[0], textKeysFirst[2], 0.444f, 1.04f, easeSwell);
        firstInnerScaleAnim.addKeyframe(textKeysFirst[2], textKeysFirst[3], 1.04f, 1.111f, f -> easeOutCubic(f));
        firstInnerScaleAnim.addKeyframe(textKeysFirst[4], textKeysFirst[6], 1.111f, 0.444f, easeReverseB);

        secondAlphaAnim.addKeyframe(textKeysSecond[0], textKeysSecond[1], 0, 255, easeFadeIn);
        secondAlphaAnim.addKeyframe(textKeysSecond[5], textKeysSecond[6], 255, 0, easeReverseC);
        secondWidthAnim.addKeyframe(textKeysSecond[0], textKeysSecond[2], 0, 225, easeSwell);
        secondWidthAnim.addKeyframe(textKeysSecond[2], textKeysSecond[3], 225, 250, f -> easeOutCubic(f));
        secondWidthAnim.addKeyframe(textKeysSecond[4], textKeysSecond[6], 250, 0, easeReverseA);
        // Unlike the first label, the second label's text grows from scale 0 and shrinks back to
        // 0.
        secondInnerScaleAnim.addKeyframe(textKeysSecond[0], textKeysSecond[2], 0, 1.04f, easeSwell);
        secondInnerScaleAnim.addKeyframe(textKeysSecond[2], textKeysSecond[3], 1.04f, 1.111f, f -> easeOutCubic(f));
        secondInnerScaleAnim.addKeyframe(textKeysSecond[4], textKeysSecond[6], 1.111f, 0, easeReverseB);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // The paint is copied so that resizing it leaves textStyles's own paint untouched. 333.3
        // is 300 × 1.111 and 77.77 is 70 × 1.111, the sizes passed to TextStyle multiplied by the
        // 1.111 peak of the inner-scale tracks.
        Paint scaledPaint = new Paint(this.textStyles[0].fillPaint);
        scaledPaint.setTextSize(333.3f);
        // The height is the multi-line height at spacing 100 plus 200 px of padding; the width is
        // the widest line plus 400 px.
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 100f, scaledPaint, true) + 200;
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), scaledPaint) + 400;

        // Indices 0, 1 and 2 are the three width keyframes in the order setupAnimations added
        // them. Each end value and the next start value are set together, so the track never
        // jumps. For example, a widest line of 1000 px gives firstTextWidth 1400: the box opens to
        // 1260 by frame 42 and settles at 1400 by frame 70.
        firstWidthAnim.getKeyframe(0).setEndValue(firstTextWidth * 0.9f);
        firstWidthAnim.getKeyframe(1).setStartValue(firstTextWidth * 0.9f);
        firstWidthAnim.getKeyframe(1).setEndValue(firstTextWidth);
        firstWidthAnim.getKeyframe(2).setStartValue(firstTextWidth);

        scaledPaint.setTextSize(77.77f);
        // The second box is padded by 250 px and its height is not measured, since it is fixed at
        // 142.
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), scaledPaint) + 250;

        secondWidthAnim.getKeyframe(0).setEndValue(secondTextWidth * 0.9f);
        secondWidthAnim.getKeyframe(1).setStartValue(secondTextWidth * 0.9f);
        secondWidthAnim.getKeyframe(1).setEndValue(secondTextWidth);
        secondWidthAnim.getKeyframe(2).setStartValue(secondTextWidth);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        Paint paint = new Paint(textStyles[0].fillPaint);
        paint.setTextSize(333.3f);
        Paint paint2 = new Paint(textStyles[1].fillPaint);
        paint2.setTextSize(77.77f);
        // Taking the maximum with the default strings' widths keeps the view at least as wide as
        // it is for "CHANGE SIZE" and "FITS ANY TEXT". The factor 1.1 matches the peak of the
        // scale tracks.
        float maxTextWidth = Math.max(firstTextWidth, secondTextWidth);
        float wordMaxWidth = Math.max(maxLineWidth(splitLines("CHANGE SIZE", '\n'), paint) + 400, maxLineWidth(splitLines("FITS ANY TEXT", '\n'), paint2) + 250);
        return Math.max(maxTextWidth, wordMaxWidth) * 1.1f;
    }

    @Override
    public RectF getFitRect() {
        // The top edge is half the first box's height scaled by 1.1, plus 20 px. The bottom edge
        // covers half the first box, the 70 px gap and the 142 px second box, all scaled by 1.1,
        // plus 10 px.
        return new RectF(center.x - getAnimateMaxWidth() / 2, center.y - firstTextHeight / 2 * 1.1f - 20,
                center.x + getAnimateMaxWidth() / 2, center.y + (firstTextHeight / 2 + 70 + 142) * 1.1f + 10);
    }

    @Override
    public int getStillFrame() {
        // Frame 122 is where the second scale track ends, the last frame before the first box
        // starts closing at 123.
        return 122;
    }

    @Override
    public int getTotalFrame() {
        // This is the end of the delayed second timeline (176), so both boxes have finished fading
        // out.
        return textKeysSecond[6];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order matters: each background step sets the rectangle its label clips to, and
        // drawSecondBackground reads firstRect.bottom.
        drawFirstBackground(canvas);
        drawFirstLabel(canvas);
        drawSecondBackground(canvas);
        drawSecondLabel(canvas);
    }

}
