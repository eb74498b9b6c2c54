/*
 * Animates a two-part title: a filled bar that grows from the left behind a large first text,
 * beside a stroked rectangular outline around a smaller second text, all driven by frame-indexed
 * keyframe tracks. refreshTextStyles measures both texts, then derives the bar, outline and fit
 * rectangles and the outline path. onDraw runs drawOutlineAndFill, which also stores the two clip
 * rectangles, before drawTexts, which reads them, so that order must be kept. init fills every
 * track once through setupAnimators, while currentFrame, center and the styles come from
 * AnimateTextView.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTGradientTextView extends AnimateTextView {
    /**
     * Each frames array pairs with the values array below it; entries 0–1 and, where present, 2–3
     * each become one keyframe segment, so four-entry tracks animate in and then back out.
     */
    private static final int[] scaleFrames = new int[]{64, 105};
    private static final float[] scaleValues = new float[]{1.0f, 0.8f};

    private static final int[] textScaleFrames = new int[]{59, 100};
    private static final float[] textScaleValues = new float[]{1.0f, 0.8f};

    /**
     * These two give the start and end fractions of the drawn outline segment: both begin and end
     * at 0.5, an empty segment, and hold at 0 and 1, the whole outline, between frames 69 and 108.
     */
    private static final int[] gradientFrames = new int[]{24, 69, 108, 153};
    private static final float[] gradientValues = new float[]{0.5f, 0.0f, 0.0f, 0.5f};

    private static final int[] pulseFrames = new int[]{24, 69, 108, 153};
    private static final float[] pulseValues = new float[]{0.5f, 1.0f, 1.0f, 0.5f};

    /**
     * Fraction of the outerBounds width covered by the filled bar: it grows over frames 0–27 and
     * shrinks back over 131–165.
     */
    private static final int[] strokeFrames = new int[]{0, 27, 131, 165};
    private static final float[] strokeValues = new float[]{0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Slide and bounce are offsets in multiples of the matching text's width, where -0.8 puts the
     * text 0.8 widths left of rest; fade and flash are its alpha fraction.
     */
    private static final int[] slideFrames = new int[]{15, 55, 119, 159};
    private static final float[] slideValues = new float[]{-0.8f, 0.0f, 0.0f, -0.8f};

    private static final int[] fadeFrames = new int[]{15, 55, 119, 159};
    private static final float[] fadeValues = new float[]{0.0f, 1.0f, 1.0f, 0.0f};

    private static final int[] bounceFrames = new int[]{28, 68, 106, 146};
    private static final float[] bounceValues = new float[]{-0.8f, 0.0f, 0.0f, -0.8f};

    private static final int[] flashFrames = new int[]{28, 68, 106, 146};
    private static final float[] flashValues = new float[]{0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Centered box reported as the animation's size through getFitRect and
     * getAnimateMaxWidth/Height, recomputed in refreshTextStyles.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float totalTextWidth = 0;

    /**
     * Bar rectangle of the current frame, set in drawOutlineAndFill and used by drawTexts to clip
     * the first text so it shows only where the bar is filled.
     */
    private RectF clipRect = new RectF();
    private float textHeightTop = 0;
    private float textWidthLeft = 0;

    /**
     * textBounds inset by 15, half the 30 stroke width, so it is the inside of the outline;
     * drawTexts clips the second text to it.
     */
    private RectF innerRect = new RectF();
    private float textHeightBottom = 0;
    private float textWidthRight = 0;

    /**
     * textBounds is the outline rectangle around the second text; outerBounds is the bar area
     * around the first text.
     */
    private RectF textBounds = new RectF();
    private RectF outerBounds = new RectF();

    /**
     * Measures the closed outline built in refreshTextStyles; strokePath is reused each frame to
     * receive the visible piece.
     */
    private PathMeasure pathMeasure = new PathMeasure();
    private Path strokePath = new Path();

    /**
     * The outline and bar use scaleAnimator (frames 64–105), while the texts use textScaleAnimator
     * (frames 59–100), so both shrink to 0.8 but five frames apart.
     */
    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack textScaleAnimator = new KeyframeTrack();

    protected KeyframeTrack gradientAnimator = new KeyframeTrack();
    protected KeyframeTrack pulseAnimator = new KeyframeTrack();

    protected KeyframeTrack strokeAnimator = new KeyframeTrack();

    protected KeyframeTrack slideAnimator = new KeyframeTrack();
    protected KeyframeTrack fadeAnimator = new KeyframeTrack();

    protected KeyframeTrack bounceAnimator = new KeyframeTrack();
    protected KeyframeTrack flashAnimator = new KeyframeTrack();

    public HTGradientTextView(Context context) {
        super(context);
        init();
    }

    public HTGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#fb2c6a")),
        };

        shapeStyles[0].setStrokeWidth(30);

        textStyles = new TextStyle[]{
                new TextStyle(240),
                new TextStyle(90)
        };

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "GRADIENT";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "COLORFUL DESIGNS";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1],
                scaleValues[0], scaleValues[1], v -> easeInOutCubic(v));

        textScaleAnimator.addKeyframe(textScaleFrames[0], textScaleFrames[1],
                textScaleValues[0], textScaleValues[1], v -> easeInOutCubic(v));

        gradientAnimator.addKeyframe(gradientFrames[0], gradientFrames[1],
                gradientValues[0], gradientValues[1], v -> easeOutCubic(v));
        gradientAnimator.addKeyframe(gradientFrames[2], gradientFrames[3],
                gradientValues[2], gradientValues[3], v -> easeOutCubic(v));

        pulseAnimator.addKeyframe(pulseFrames[0], pulseFrames[1],
                pulseValues[0], pulseValues[1], v -> easeOutCubic(v));
        pulseAnimator.addKeyframe(pulseFrames[2], pulseFrames[3],
                pulseValues[2], pulseValues[3], v -> easeOutCubic(v));

        strokeAnimator.addKeyframe(strokeFrames[0], strokeFrames[1],
                strokeValues[0], strokeValues[1], v -> easeOutCubic(v));
        strokeAnimator.addKeyframe(strokeFrames[2], strokeFrames[3],
                strokeValues[2], strokeValues[3], v -> easeOutCubic(v));

        slideAnimator.addKeyframe(slideFrames[0], slideFrames[1],
                slideValues[0], slideValues[1], v -> easeInOutSine(v));
        slideAnimator.addKeyframe(slideFrames[2], slideFrames[3],
                slideValues[2], slideValues[3], v -> easeInOutSine(v));

        fadeAnimator.addKeyframe(fadeFrames[0], fadeFrames[1],
                fadeValues[0], fadeValues[1], v -> easeInOutQuad(v));
        fadeAnimator.addKeyframe(fadeFrames[2], fadeFrames[3],
                fadeValues[2], fadeValues[3], v -> easeInOutQuad(v));

        bounceAnimator.addKeyframe(bounceFrames[0], bounceFrames[1],
                bounceValues[0], bounceValues[1], v -> easeInOutSine(v));
        bounceAnimator.addKeyframe(bounceFrames[2], bounceFrames[3],
                bounceValues[2], bounceValues[3], v -> easeInOutSine(v));

        flashAnimator.addKeyframe(flashFrames[0], flashFrames[1],
                flashValues[0], flashValues[1], v -> easeInOutQuad(v));
        flashAnimator.addKeyframe(flashFrames[2], flashFrames[3],
                flashValues[2], flashValues[3], v -> easeInOutQuad(v));
    }

    public void drawOutlineAndFill(Canvas canvas) {
        float scale = scaleAnimator.valueAt(currentFrame);

        float lastPointPercent = gradientAnimator.valueAt(currentFrame);
        float firstPointPercent = pulseAnimator.valueAt(currentFrame);

        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        // The clip reaches 15, half the stroke width, past the top, right and bottom edges so
        // those strokes show whole, while its left side sits 15 inside textBounds.left, which
        // hides the stroke along the left edge.
        canvas.clipRect(
                textBounds.left + 15, textBounds.top - 15,
                textBounds.right + 15, textBounds.bottom + 15);

        strokePath.reset();
        strokePath.lineTo(0, 0);

        // Draw only the animated part of the outline around textBounds
        float pathLength = pathMeasure.getLength();
        // The path starts at the middle of the right edge, so fraction 0.5 falls on the middle of
        // the left edge; 0.5 to 0.5 draws nothing, and as the bounds move toward 0 and 1 the line
        // spreads both ways from there until it closes at the right-edge midpoint.
        pathMeasure.getSegment(
                lastPointPercent * pathLength,
                pathLength * firstPointPercent,
                strokePath, true);

        // Stored for drawTexts, which clips the second text to the inside of the outline.
        innerRect.set(
                textBounds.left + 15, textBounds.top + 15,
                textBounds.right - 15, textBounds.bottom - 15);

        shapeStyles[0].setStyle(Paint.Style.STROKE);
        drawPathStyled(canvas, strokePath, 0);
        canvas.restore();

        float strokeWidthPercent = strokeAnimator.valueAt(currentFrame);
        // Example: with outerBounds 1300 wide and the track at 0.5, the bar covers its left 650
        // pixels.
        float strokeWidth = outerBounds.width() * strokeWidthPercent;

        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);

        shapeStyles[0].setStyle(Paint.Style.FILL);
        // The filled part also serves as the clip for the first text
        clipRect.set(outerBounds.left, outerBounds.top,
                outerBounds.left + strokeWidth, outerBounds.bottom);
        drawRectStyled(canvas, outerBounds.left, outerBounds.top,
                outerBounds.left + strokeWidth, outerBounds.bottom, 0);
        canvas.restore();
    }

    /**
     * Each text gets its own save/restore with the text scale and its own clip, the bar for the
     * first and the outline's inside for the second, so each seems to slide out from behind an
     * edge.
     */
    public void drawTexts(Canvas canvas) {
        float scale = textScaleAnimator.valueAt(currentFrame);
        float posPercent = slideAnimator.valueAt(currentFrame);
        float alpha = fadeAnimator.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        canvas.clipRect(clipRect);

        // This is the bar's center, so at rest the first text is centered in the bar; with
        // textWidthLeft 1000 and slide at -0.8 it is drawn 800 further left, mostly outside the
        // clip.
        float baseLeft = center.x - totalTextWidth / 2 + textWidthLeft / 2;
        float shift = textWidthLeft;

        // The alpha fraction 0..1 maps to 0..255; 45 matches the value given to measureMultiLine
        // in refreshTextStyles.
        textStyles[0].setAlpha((int) (alpha * 255));
        drawItemLines(canvas, textStyles[0], '\n',
                baseLeft + posPercent * shift, center.y, 45);

        canvas.restore();

        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        canvas.clipRect(innerRect);

        posPercent = bounceAnimator.valueAt(currentFrame);
        alpha = flashAnimator.valueAt(currentFrame);
        // This is the center of textBounds; bounce at -0.8 moves the text left by 0.8 of
        // textWidthRight so innerRect hides most of it.
        baseLeft = center.x + totalTextWidth / 2 - textWidthRight / 2;
        shift = textWidthRight;

        textStyles[1].setAlpha((int) (alpha * 255));
        drawItemLines(canvas, textStyles[1], '\n',
                baseLeft + posPercent * shift, center.y, 45);

        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint paint = new Paint();

        paint.set(textStyles[0].fillPaint);
        textWidthLeft = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        textHeightTop = measureMultiLine(textStyles[0].text, '\n', 45, paint, true);

        paint.set(textStyles[1].fillPaint);
        textWidthRight = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        textHeightBottom = measureMultiLine(textStyles[1].text, '\n', 45, paint, true);

        // The layout runs from center.x - totalTextWidth/2 - 135 to center.x + totalTextWidth/2 +
        // 135. Example: widths 1000 and 800 give 2070, the bar spans -1170..100 and textBounds
        // 100..1170 relative to center.x, so the two meet at 100.
        totalTextWidth = textWidthLeft + textWidthRight + 240 + 30;
        float maxHeight = Math.max(textHeightTop, textHeightBottom);
        float marginTopBottom = 70;

        // Vertical extent is half the taller text, a 70 margin and 15 for half the stroke, above
        // and below center.y.
        float textTop = center.y - maxHeight / 2 - marginTopBottom - 15;
        float textBottom = center.y + maxHeight / 2 + marginTopBottom + 15;
        float textLeft = center.x + totalTextWidth / 2 - (textWidthRight + 120 + 15);
        float textRight = center.x + totalTextWidth / 2 + 135;

        textBounds.set(textLeft, textTop, textRight, textBottom);

        float left = center.x - totalTextWidth / 2 - 135;
        float right = center.x - totalTextWidth / 2 + (textWidthLeft + 120 + 15);

        // The extra 15 on every side makes the bar reach the outline stroke's outer edge
        // vertically and overlap the outline by 15 horizontally.
        outerBounds.set(left - 15, textTop - 15, right + 15, textBottom + 15);

        // Closed outline of textBounds, starting at the middle of its right edge
        Path path = new Path();
        path.moveTo(textBounds.right, (textBounds.top + textBounds.bottom) / 2);
        path.lineTo(textBounds.right, textBounds.top);
        path.lineTo(textBounds.left, textBounds.top);
        path.lineTo(textBounds.left, textBounds.bottom);
        path.lineTo(textBounds.right, textBounds.bottom);
        path.lineTo(textBounds.right, (textBounds.top + textBounds.bottom) / 2);
        pathMeasure.setPath(path, true);

        // With the example widths this is 1300 + 1070 + 30 = 2400, centered on center.
        float modelWidth = outerBounds.width() + textBounds.width() + 30;
        float modelHeight = outerBounds.height();
        fitRect.set(center.x - modelWidth / 2, center.y - modelHeight / 2,
                center.x + modelWidth / 2, center.y + modelHeight / 2);
    }

    /**
     * Called by both constructors after super; tracks are filled before the styles are built.
     */
    public void init() {
        setupAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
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
     * Frame 106 comes after both scale tracks' keyframes end, and inside the hold of the outline,
     * bar, slide and fade tracks.
     */
    @Override
    public int getStillFrame() {
        return 106;
    }

    @Override
    public int getTotalFrame() {
        // 165 is the latest keyframe end of any track, where the bar finishes shrinking.
        return 165;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline and bar are drawn before the texts so the texts paint over them and the clip
        // rectangles are current.
        super.onDraw(canvas);

        drawOutlineAndFill(canvas);
        drawTexts(canvas);
    }
}
