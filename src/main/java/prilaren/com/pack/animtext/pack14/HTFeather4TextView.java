/*
 * Renders a centered text item that fades in while its blur shrinks away, framed by a tinted
 * picture drawn in a band above the text and again, turned half a circle, in a band below it. The
 * constructors build the styles, keyframe tracks and pictures; refreshTextStyles then measures the
 * text, sizes the view and places both bands, and onDraw samples the tracks at currentFrame to set
 * alpha and mask filters before drawing. Text and bands read the same blurAnimator, so both
 * sharpen over the same frames.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFeather4TextView extends AnimateTextView {

    // All frame ranges
    private static final int[] frameRange = new int[]{16, 56};
    /**
     * Text fades over frames 16 to 56 and the bands over 0 to 65; both end before the still frame
     * 66.
     */
    private static final int[] shadowFrameRange = new int[]{0, 65};

    // Animator for alpha
    private KeyframeTrack alphaAnimator = new KeyframeTrack();
    // Animator for blur
    private KeyframeTrack blurAnimator = new KeyframeTrack();
    // Animator for shadow
    private KeyframeTrack shadowAnimator = new KeyframeTrack();

    // Total width
    private float maxWidth;
    // Total height
    private float maxHeight;
    // Width of the text drawn
    private float textWidth;
    // Height of the text drawn
    private float textHeight;

    // Tints the shadow shapes with their own color
    private PorterDuffColorFilter colorFilter;

    /**
     * Band width, fixed regardless of the text; maxWidth takes the larger of this and the measured
     * text width.
     */
    private final float designWidth = 976f;
    private final float rectHeight = 111f;
    private final float padding = 30f;

    // The rectangle for the top shadow
    private RectF topRect = new RectF();
    // The rectangle for the bottom shadow
    private RectF bottomRect = new RectF();

    /*
     ****************************************************************************************
     * Constructor Methods
     ****************************************************************************************
     */

    public HTFeather4TextView(Context context) {
        super(context);

        init();
    }

    public HTFeather4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    /*
     ****************************************************************************************
     * Custom Methods
     ****************************************************************************************
     */

    // Draws the text, fading in and sharpening
    private void drawBlurredText(Canvas canvas) {
        canvas.save();

        float cX = center.x;
        float cY = center.y;

        // Alpha for the item
        textStyles[0].setAlpha((int) (255 * alphaAnimator.valueAt(currentFrame)));

        // Blur the text
        float blur = blurAnimator.valueAt(currentFrame);
        // The radius is truncated to an int, so values under 1 would give a zero radius; the
        // filter is cleared instead, leaving the text sharp once the blur track ends at 0.
        if (blur >= 1) {
            applyMaskFilter(textStyles[0], new BlurMaskFilter((int) blur, BlurMaskFilter.Blur.NORMAL));
        } else {
            applyMaskFilter(textStyles[0], null);
        }

        // Draw the text
        drawItemLines(canvas, textStyles[0], '\n', cX, cY, 20);

        canvas.restore();
    }

    // Draws the shadows above and below the text, the bottom one turned upside down
    private void drawMirroredShadow(Canvas canvas) {
        canvas.save();

        // Alpha
        shapeStyles[0].setAlpha((int) shadowAnimator.valueAt(currentFrame));

        // Ten times the text blur: where the text uses radius 34 the bands use 340, and the bands
        // lose their filter only once the text blur drops under 0.1.
        float blur = 10 * blurAnimator.valueAt(currentFrame);
        if (blur >= 1) {
            shapeStyles[0].setMaskFilter(new BlurMaskFilter((int) blur, BlurMaskFilter.Blur.INNER));
        } else {
            shapeStyles[0].setMaskFilter(null);
        }

        // Draw the top shadow
        drawPicRect(canvas, 0, topRect, 0);
        // Draw the bottom shadow
        canvas.rotate(180, bottomRect.centerX(), bottomRect.centerY());
        drawPicRect(canvas, 0, bottomRect, 0);

        canvas.restore();
    }

    private void init() {
        // initStyles creates the style arrays, so it has to run before anything reads textStyles
        // or shapeStyles.
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }


    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
        };

        textStyles = new TextStyle[]{
                new TextStyle(60f),
        };
        textStyles[0].text = "Mira & Tobin";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

    }

    private void initAnimators() {
        alphaAnimator.addKeyframe(frameRange[0], frameRange[1], 0f, 1f, f -> easeInOutSine(f));

        blurAnimator.addKeyframe(frameRange[0], frameRange[1], 34f, 0f, f -> easeInOutSine(f));

        shadowAnimator.addKeyframe(shadowFrameRange[0], shadowFrameRange[1], 0f, 255f, f -> easeInOutSine(f));
    }

    protected void applyMaskFilter(TextStyle textStyle, MaskFilter maskFilter) {
        // Both paints get the filter so a stroked outline blurs along with the fill; passing null
        // removes it from both.
        textStyle.fillPaint.setMaskFilter(maskFilter);
        textStyle.strokePaint.setMaskFilter(maskFilter);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        maxWidth = Math.max(textWidth, designWidth);
        maxHeight = textHeight + 141 + padding + rectHeight;

        float left = center.x - designWidth / 2;
        // Each band is designWidth wide and rectHeight tall, centered on center.x and kept padding
        // away from the text. With center.y 500 and textHeight 70, topRect spans y 324 to 435 and
        // bottomRect y 565 to 676.
        topRect.set(left, center.y - textHeight / 2 - padding - rectHeight,
                center.x + designWidth / 2, center.y - textHeight / 2 - padding);
        bottomRect.set(left, center.y + textHeight / 2 + padding,
                center.x + designWidth / 2, center.y + textHeight / 2 + padding + rectHeight);

        // Tint the shadow shapes
        colorFilter = new PorterDuffColorFilter(shapeStyles[0].getColor(), PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps each picture pixel's alpha but replaces its color with the shape color, so
        // the bands show the shape's color whatever the picture holds.
        shapeStyles[0].setColorFilter(colorFilter);
    }

    /*
     ****************************************************************************************
     * Override Methods
     ****************************************************************************************
     */

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // Frame held as the still image; by then the text and band tracks have both reached their
        // end values.
        return 66;
    }

    @Override
    public int getTotalFrame() {
        return 67;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frame 0 shows only what the base class draws.
        if (currentFrame == 0)
            return;

        drawBlurredText(canvas);
        drawMirroredShadow(canvas);
    }

}
