/*
 * Animates a brand-address card: a logo scales and rotates into place while three stacked rounded
 * bars wipe open from left to right beside it. A line of two texts is then revealed by a clip that
 * follows the front bar's edge, and every step plays in reverse on exit. refreshTextStyles
 * measures both strings and lays out the logo, bar, text and fit rectangles around center.
 * drawBarAndLogo and drawTexts read those rectangles and sample the tracks built in setupAnimators
 * at currentFrame. onDraw paints the bars and logo before the text, so the text sits on top of the
 * white front bar.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFacebookIntroduceTextView extends AnimateTextView {

    /**
     * Spans the logo plus the bar, padded by 5% of its width and height on each side; getFitRect
     * returns it and getAnimateMaxWidth returns its width.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Its right edge is set equal to secondTextRect's left, so the two strings read as one line;
     * drawTexts uses only its left and vertical center.
     */
    private RectF firstTextRect = new RectF();
    private float firstTextExtent = 0;
    private float firstTextWidth = 0;

    private RectF secondTextRect = new RectF();
    private float secondTextExtent = 0;
    private float secondTextWidth = 0;

    private RectF barRect = new RectF();
    private RectF logoRect = new RectF();

    public HTFacebookIntroduceTextView(Context context) {
        super(context);
        init();
    }

    public HTFacebookIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // Index 0 (white) is the front bar, 1 the middle layer and 2 the back layer, matching the
        // last argument of each drawRoundRectStyled call.
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#2C5299")),
                new ShapeStyle(Color.parseColor("#174292")),
        };

        textStyles = new TextStyle[] {
                new TextStyle(100),
                new TextStyle(100),
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "facebook.com/";

        textStyles[1].fillPaint.setColor(Color.parseColor("#3B5998"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "YourBrand";
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    /**
     * The logo grows from 0 to full size over frames 0–60 and shrinks back over 250–310, while
     * rotateFrames turns it from -77 degrees to upright and back over the same spans.
     */
    private static final int[] logoFrames = {0, 60, 250, 310};
    private static final float[] logoScales = {0, 1, 1, 0};

    private static final int[] rotateFrames = {0, 60, 250, 310};
    private static final float[] rotateDegrees = {-77, 0, 0, -77};

    /**
     * All three wipe tracks use barValues but start at different frames. The back layer
     * (backBarFrames) opens first at 43, the middle at 50 and the front at 55, so each lower edge
     * leads the one above it. On exit the order reverses, front at 152 and back at 171, so the
     * lower edges trail.
     */
    private static final int[] barFrames = {55, 151, 152, 248};
    private static final int[] middleBarFrames = {50, 146, 164, 260};
    private static final int[] backBarFrames = {43, 139, 171, 267};
    private static final float[] barValues = {0, 1, 1, 0};

    protected KeyframeTrack logoScaleAnim = new KeyframeTrack();
    protected KeyframeTrack logoRotateAnim = new KeyframeTrack();

    protected KeyframeTrack revealAnim = new KeyframeTrack();
    protected KeyframeTrack middleBarAnim = new KeyframeTrack();
    protected KeyframeTrack backBarAnim = new KeyframeTrack();

    /**
     * Each track pairs an opening span from indices 0–1 of its frame array with a mirrored closing
     * span from indices 2–3, and all of them use easeInOutCubic.
     */
    private void setupAnimators() {
        logoScaleAnim.addKeyframe(logoFrames[0], logoFrames[1], logoScales[0], logoScales[1], v -> easeInOutCubic(v));
        logoScaleAnim.addKeyframe(logoFrames[2], logoFrames[3], logoScales[2], logoScales[3], v -> easeInOutCubic(v));

        logoRotateAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateDegrees[0], rotateDegrees[1], v -> easeInOutCubic(v));
        logoRotateAnim.addKeyframe(rotateFrames[2], rotateFrames[3], rotateDegrees[2], rotateDegrees[3], v -> easeInOutCubic(v));

        revealAnim.addKeyframe(barFrames[0], barFrames[1], barValues[0], barValues[1], v -> easeInOutCubic(v));
        revealAnim.addKeyframe(barFrames[2], barFrames[3], barValues[2], barValues[3], v -> easeInOutCubic(v));

        middleBarAnim.addKeyframe(middleBarFrames[0], middleBarFrames[1], barValues[0], barValues[1], v -> easeInOutCubic(v));
        middleBarAnim.addKeyframe(middleBarFrames[2], middleBarFrames[3], barValues[2], barValues[3], v -> easeInOutCubic(v));

        backBarAnim.addKeyframe(backBarFrames[0], backBarFrames[1], barValues[0], barValues[1], v -> easeInOutCubic(v));
        backBarAnim.addKeyframe(backBarFrames[2], backBarFrames[3], barValues[2], barValues[3], v -> easeInOutCubic(v));
    }

    public void drawBarAndLogo(Canvas canvas) {
        final float logoScale = logoScaleAnim.valueAt(currentFrame);
        final float logoRotate = logoRotateAnim.valueAt(currentFrame);
        final float revealProgress = revealAnim.valueAt(currentFrame);
        final float middleBarProgress = middleBarAnim.valueAt(currentFrame);
        final float backBarProgress = backBarAnim.valueAt(currentFrame);

        // Draw the back layer of the bar
        if (middleBarProgress < 1f && backBarProgress > 0f) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * backBarProgress, barRect.bottom, 45f, 45f, 2);
        }

        // Draw the second layer of the bar
        if (revealProgress < 1f && middleBarProgress > 0f) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * middleBarProgress, barRect.bottom, 45f, 45f, 1);
        }

        // Draw the front layer of the bar
        if (revealProgress > 0f) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * revealProgress, barRect.bottom, 45f, 45f, 0);
        }

        // Draw the logo
        canvas.save();
        canvas.scale(logoScale, logoScale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(logoRotate, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        final float revealProgress = revealAnim.valueAt(currentFrame);

        // The clip edge trails the front bar's edge by 100 px. The first text starts logoSize/2 +
        // 200 past barRect.left, so nothing is drawn until width * progress exceeds logoSize/2 +
        // 300.
        float revealRight = barRect.left + barRect.width() * revealProgress - 100;
        if (revealRight > firstTextRect.left) {
            canvas.save();
            // Letters appear as the edge passes them, and they disappear right to left as the bar
            // closes; the vertical clip keeps the text within the bar.
            canvas.clipRect(barRect.left, barRect.top, revealRight, barRect.bottom);
            drawItemLines(canvas, textStyles[0], '\n', firstTextRect.left, firstTextRect.centerY(), 20);
            drawItemLines(canvas, textStyles[1], '\n', secondTextRect.left, secondTextRect.centerY(), 20);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        firstTextExtent = measureMultiLine(textStyles[0].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        secondTextExtent = measureMultiLine(textStyles[1].text, '\n', 20, measurePaint, true);

        // The logo is a square as tall as the taller text plus 160, and the bar shares its top and
        // bottom.
        float logoSize = Math.max(firstTextExtent, secondTextExtent) + 160;
        // The bar starts at the logo's center and runs under its right half
        float barWidth = firstTextWidth + secondTextWidth + 400 + logoSize / 2;
        float blockWidth = barWidth + logoSize / 2;
        // Example with center.x 0, text widths 600 and 500 and logoSize 260: barWidth is 1630 and
        // blockWidth 1760. The logo spans -880 to -620, the bar -750 to 880, the second text 180
        // to 680 and the first text -420 to 180. This leaves 200 px on each side of the text out
        // of the 400.
        float blockLeft = center.x - blockWidth / 2 + logoSize / 2;
        float blockTop = center.y - logoSize / 2;
        float blockBottom = center.y + logoSize / 2;

        barRect.set(blockLeft, blockTop, blockLeft + barWidth, blockBottom);
        logoRect.set(center.x - blockWidth / 2, blockTop, center.x - blockWidth / 2 + logoSize, blockBottom);

        // The texts are packed right to left, starting 200 px inside the bar's right end, and each
        // is centered vertically on center.y.
        secondTextRect.set(barRect.right - 200 - secondTextWidth, center.y - secondTextExtent / 2, barRect.right - 200, center.y + secondTextExtent / 2);
        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextExtent / 2, secondTextRect.left, center.y + firstTextExtent / 2);

        fitRect.set(logoRect.left, barRect.top, barRect.right, barRect.bottom);
        float dX = fitRect.width() * 0.05f;
        float dY = fitRect.height() * 0.05f;
        fitRect.set(fitRect.left - dX, fitRect.top - dY, fitRect.right + dX, fitRect.bottom + dY);
    }

    public void init() {
        setupAnimators();
        initStyles();
        loadPicBitmaps();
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

    /**
     * Frame 151 is where the front bar finishes opening, so all three bars are full and the logo
     * is held at scale 1 and 0 degrees.
     */
    @Override
    public int getStillFrame() {
        return 151;
    }

    /**
     * This matches the end of the logo's exit at frame 310, the last keyframe of any track.
     */
    @Override
    public int getTotalFrame() {
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarAndLogo(canvas);
        drawTexts(canvas);
    }

}
