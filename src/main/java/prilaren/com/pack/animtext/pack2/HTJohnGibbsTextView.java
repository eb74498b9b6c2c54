/*
 * Draws an animated name plate: a dark rounded panel with a centred title above a green pill band
 * that holds a subtitle. Four keyframe tracks share one easing curve and are sampled at
 * currentFrame. The panel grows in height, the band slides in from the left, and both texts slide
 * in behind clips. refreshTextStyles measures the text, lays out the box and rewrites the keyframe
 * values. onDraw must keep its call order, because drawPanel sets textRect for the two methods
 * after it, and drawBand sets clipPath and bandRect for drawSecondText.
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

public class HTJohnGibbsTextView extends AnimateTextView {

    /**
     * Each array is a [start, end] frame range. The first range drives the panel height and the
     * band slide, the second the title slide (2 frames later) and the third the subtitle slide (10
     * frames later).
     */
    private static final int[] firstFrames = {0, 90};
    private static final int[] secondFrames = {2, 92};
    private static final int[] thirdFrames = {10, 100};

    private KeyframeTrack firstAnimator = new KeyframeTrack();
    private KeyframeTrack secondAnimator = new KeyframeTrack();
    private KeyframeTrack thirdAnimator = new KeyframeTrack();
    private KeyframeTrack fourthAnimator = new KeyframeTrack();

    /**
     * All four tracks use this one curve, so they differ only in their frame ranges and values.
     */
    private BezierEasing interpolator = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private RectF textRect = new RectF();
    private RectF bandRect = new RectF();
    /**
     * Rebuilt on every frame in drawBand, then reused by drawSecondText, so the subtitle is cut to
     * the band's resting shape.
     */
    private Path clipPath = new Path();

    private float firstLineWidth, firstLineHeight;
    private float secondLineWidth, secondLineHeight;

    private float anchorY;
    private float rectWidth;
    private float secondRectWidth, secondRectHeight;
    private float maxWidth, maxHeight;

    public HTJohnGibbsTextView(Context context) {
        super(context);
        init();
    }

    public HTJohnGibbsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        return 200;
    }


    @Override
    public int getStillFrame() {
        // Frame 100 is where the latest track, fourthAnimator, reaches its end value.
        return 100;
    }


    private void drawPanel(Canvas canvas) {
        canvas.save();
        float h = firstAnimator.valueAt(currentFrame);
        // Because the panel spans y ± h/2 and ends at h = anchorY, its top ends at center.y -
        // maxHeight/2, the top of the layout box.
        float y = center.y - (maxHeight - anchorY) / 2f;
        float x = center.x - this.maxWidth / 2f;
        textRect.set(x, y - h / 2f, x + rectWidth, y + h / 2f);
        drawRoundRectIn(canvas, textRect, 20, 20, 0);
        canvas.restore();
    }

    private void drawBand(Canvas canvas) {
        canvas.save();

        // The band is indented 15 px from the panel, and its bottom sits on the layout box's
        // bottom. Its vertical centre therefore lands on the panel's final bottom edge.
        float left = textRect.left + 15f;
        float bottom = center.y + maxHeight / 2f;
        bandRect.set(left, bottom - secondRectHeight, left + secondRectWidth, bottom);

        clipPath.reset();
        // The clip is taken at the band's resting position before the offset. With tx starting at
        // -(55 + secondRectWidth), the band begins fully left of the clip and is revealed as it
        // slides to 0.
        clipPath.addRoundRect(bandRect, 50, 50, Path.Direction.CW);
        canvas.clipPath(clipPath);

        float tx = secondAnimator.valueAt(currentFrame);
        bandRect.offset(tx, 0);

        drawRoundRectIn(canvas, bandRect, 50, 50, 1);

        canvas.restore();
    }

    private void drawFirstText(Canvas canvas) {
        canvas.save();

        float val = thirdAnimator.valueAt(currentFrame);
        // The title's centre rests 20 px below the panel top. val starts at 40 + firstLineHeight,
        // which pushes it below that point.
        float y = center.y - maxHeight / 2f + 20f + firstLineHeight / 2f;

        // Clipping to the growing panel hides the title until the panel has expanded to cover it.
        canvas.clipRect(textRect);
        drawItemLines(canvas, textStyles[0], '\n', textRect.centerX(), y + val, 20);

        canvas.restore();
    }

    private void drawSecondText(Canvas canvas) {
        canvas.save();

        float val = fourthAnimator.valueAt(currentFrame);
        canvas.clipPath(clipPath);

        // The band's resting centre x, shifted by val, which runs from -secondRectWidth to 0. The
        // last argument matches the spacing that refreshTextStyles measured with, 20 * 35 / 60.
        drawItemLines(canvas, textStyles[1], '\n', textRect.left + 15 + secondRectWidth / 2f + val, bandRect.centerY(), 11.666667f);

        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#181818")),
                new ShapeStyle(Color.parseColor("#32FD83"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(20 * 3),
                new TextStyle(20f * 35 / 60)
        };

        textStyles[0].text = "John Gibbs";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "Designer";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));

    }

    private void setupAnimators() {
        // anchorY is still 0 here, and the 0 start values are placeholders. refreshTextStyles
        // replaces them once the text is measured.
        firstAnimator.addKeyframe(firstFrames[0], firstFrames[1], 0, anchorY, interpolator);
        secondAnimator.addKeyframe(firstFrames[0], firstFrames[1], -55, 0, interpolator);
        thirdAnimator.addKeyframe(secondFrames[0], secondFrames[1], 0, 0, interpolator);
        fourthAnimator.addKeyframe(thirdFrames[0], thirdFrames[1], 0, 0, interpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        firstLineWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        firstLineHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        secondLineWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        secondLineHeight = measureMultiLine(textStyles[1].text, '\n', 20f * 35 / 60, textStyles[1].fillPaint, true);

        // Example: a title 300 wide gives a 360-wide panel. A subtitle 100 wide and 15 tall gives
        // a band 160 by 35.
        rectWidth = firstLineWidth + 60;
        secondRectWidth = secondLineWidth + 20 * 3;
        secondRectHeight = secondLineHeight + 20;

        // Title height plus 40 of padding, plus half the band. With a title height of 60 and a
        // band height of 35, anchorY = 117.5 and maxHeight = 135.
        anchorY = firstLineHeight + 40 + secondRectHeight / 2f;
        // The band needs 15 extra px because of its indent.
        maxWidth = Math.max(rectWidth, 15 + secondRectWidth);
        maxHeight = anchorY + secondRectHeight / 2f;

        // Keyframe values depend on the measured text, so they are updated here
        firstAnimator.getKeyframe(0).setEndValue(anchorY);
        secondAnimator.getKeyframe(0).setStartValue(-(55 + secondRectWidth));
        thirdAnimator.getKeyframe(0).setStartValue(40 + firstLineHeight);
        fourthAnimator.getKeyframe(0).setStartValue(-secondRectWidth);

    }


    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPanel(canvas);
        drawFirstText(canvas);
        drawBand(canvas);
        drawSecondText(canvas);
    }

}
