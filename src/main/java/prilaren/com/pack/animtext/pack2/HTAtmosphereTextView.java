/*
 * Draws two sheared plates, one above and left of the center and one below and right of it, each
 * with a word clipped to its current shape, all under an 11-degree counterclockwise canvas
 * rotation. The plates grow first in width and then in height. refreshTextStyles measures both
 * texts and lays out line1Rect, line2Rect and fitRect. onDraw then calls drawPlates, which stores
 * each plate's animated bounds in firstTextBounds and secondTextBounds, and drawTexts, which reads
 * those bounds in the same frame. Both plates read the same two KeyframeTracks, so they animate in
 * step.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTAtmosphereTextView extends AnimateTextView {

    /**
     * Start and end frames: width grows over frames 8 to 28, then height over 28 to 48, which is
     * also getStillFrame.
     */
    private static final int[] frameSpans = {8, 28, 28, 48};
    /**
     * Start and end values for the same two keyframes, so each track scales a plate from nothing
     * to its full line rect size.
     */
    private static final float[] progressRanges = {0, 1, 0, 1};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF firstTextBounds = new RectF();
    private RectF secondTextBounds = new RectF();

    private float line1Height = 0;
    private float line1Width = 0;
    private float line2Height = 0;
    private float line2Width = 0;

    private RectF line1Rect = new RectF();
    private RectF line2Rect = new RectF();


    public HTAtmosphereTextView(Context context) {
        super(context);
        init();
    }

    public HTAtmosphereTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {

        // Index 0 styles the upper plate and text, index 1 the lower. A stroke width of 15 matches
        // the 15px height cutoff in drawPlates, so the switch from line to rect shows no
        // jump.
        shapeStyles = new ShapeStyle[2];
        ShapeStyle shapeStyle1 = new ShapeStyle(Color.parseColor("#f4360c"));
        ShapeStyle shapeStyle2 = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[0] = shapeStyle1;
        shapeStyles[1] = shapeStyle2;
        shapeStyles[0].setStrokeWidth(15);
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStrokeWidth(15);
        shapeStyles[1].setStyle(Paint.Style.FILL);

        // Both texts start at size 180, the same size refreshTextStyles sets again before
        // measuring.
        textStyles = new TextStyle[2];
        TextStyle textStyle1 = new TextStyle(180);
        TextStyle textStyle2 = new TextStyle(180);
        textStyles[0] = textStyle1;
        textStyles[1] = textStyle2;

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "DYNAMIC";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "ATMOSPHERE";
        textStyles[1].fillPaint.setColor(Color.WHITE);

    }


    /**
     * Multiplies plate width, running from 0 to 1 between frames 8 and 28; heightAnimator does the
     * same for height between frames 28 and 48.
     */
    protected KeyframeTrack widthAnimator = new KeyframeTrack();

    protected KeyframeTrack heightAnimator = new KeyframeTrack();

    private void setupAnimators() {
        BezierEasing firstEasing = new BezierEasing(0.46f, 0, 0f, 0.92f, false);
        widthAnimator.addKeyframe(
                frameSpans[0],
                frameSpans[1],
                progressRanges[0],
                progressRanges[1],
                firstEasing
        );

        heightAnimator.addKeyframe(
                frameSpans[2],
                frameSpans[3],
                progressRanges[2],
                progressRanges[3],
                firstEasing
        );
    }

    /**
     * Set on the lower text paints so its glyphs erase the pixels they cover, showing the word as
     * a cut-out in the white lower plate rather than as white on white.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Each plate is centered on its line rect and scaled by the two tracks. While its animated
     * height is at most 15, it is drawn as a stroked line of width 15 along the rect's vertical
     * center; otherwise it is drawn as a filled rect. Both cases are drawn in the sheared space.
     * In the line case the stored bounds have zero height, which makes drawTexts skip that word.
     */
    public void drawPlates(Canvas canvas) {

        int frame = currentFrame;

        float line1RectWidth = line1Rect.width() * widthAnimator.valueAt(frame);
        float line1RectHeight = line1Rect.height() * heightAnimator.valueAt(frame);

        float line1X1 = line1Rect.centerX() - line1RectWidth / 2;
        float line1X2 = line1Rect.centerX() + line1RectWidth / 2;

        // Example: a line rect 250 tall with the height track at 0.05 gives 12.5, so the stroked
        // line is drawn.
        if (line1RectHeight <= 15) {
            // The style is set on every call because the else branch switches the same ShapeStyle
            // back to FILL.
            shapeStyles[0].setStyle(Paint.Style.STROKE);

            canvas.save();
            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);
            drawLineStyled(canvas, line1X1, line1Rect.centerY(), line1X2, line1Rect.centerY(), 0);
            canvas.restore();
            firstTextBounds.set(line1X1, line1Rect.centerY(), line1X2, line1Rect.centerY());

        } else {

            canvas.save();

            // shear around the center by roughly 11 degrees
            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);


            float line1Y1 = line1Rect.centerY() - line1RectHeight / 2;
            float line1Y2 = line1Rect.centerY() + line1RectHeight / 2;

            shapeStyles[0].setStyle(Paint.Style.FILL);
            drawRectStyled(canvas, line1X1, line1Y1, line1X2, line1Y2, 0);
            firstTextBounds.set(line1X1, line1Y1, line1X2, line1Y2);

            canvas.restore();
        }

        // The lower plate reads the same track values at the same frame, so both plates change
        // size together.
        float line2RectWidth = line2Rect.width() * widthAnimator.valueAt(frame);
        float line2RectHeight = line2Rect.height() * heightAnimator.valueAt(frame);

        float line2X1 = line2Rect.centerX() - line2RectWidth / 2;
        float line2X2 = line2Rect.centerX() + line2RectWidth / 2;

        if (line2RectHeight <= 15) {
            shapeStyles[1].setStyle(Paint.Style.STROKE);

            canvas.save();
            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);
            drawLineStyled(canvas, line2X1, line2Rect.centerY(), line2X2, line2Rect.centerY(), 1);
            canvas.restore();
            secondTextBounds.set(line2X1, line2Rect.centerY(), line2X2, line2Rect.centerY());

        } else {

            canvas.save();

            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);

            float line2Y1 = line2Rect.centerY() - line2RectHeight / 2;
            float line2Y2 = line2Rect.centerY() + line2RectHeight / 2;

            shapeStyles[1].setStyle(Paint.Style.FILL);
            drawRectStyled(canvas, line2X1, line2Y1, line2X2, line2Y2, 1);
            secondTextBounds.set(line2X1, line2Y1, line2X2, line2Y2);

            canvas.restore();
        }

    }

    /**
     * Each word is clipped to its plate by applying the same shear as drawPlates before clipRect.
     * The shear is then undone, so the glyphs are drawn unsheared, centered on the line rect, with
     * the line spacing of 35 used in refreshTextStyles. The canvas still carries the rotation from
     * onDraw.
     */
    public void drawTexts(Canvas canvas) {

        if (firstTextBounds.height() > 0) {

            canvas.save();

            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);

            canvas.clipRect(firstTextBounds);

            // The inverse shear cancels the skew for drawing, while the clip already set keeps its
            // sheared shape.
            canvas.translate(center.x, center.y);
            canvas.skew(-(float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);

            drawItemLines(canvas, textStyles[0], '\n', line1Rect.centerX(), line1Rect.centerY(), 35);

            canvas.restore();

        }


        if (secondTextBounds.height() > 0) {

            canvas.save();

            canvas.translate(center.x, center.y);
            canvas.skew((float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);

            canvas.clipRect(secondTextBounds);

            canvas.translate(center.x, center.y);
            canvas.skew(-(float) (Math.tan(-0.19198621797945056)), 0);
            canvas.translate(-center.x, -center.y);

            // Set on every draw before the lower word is drawn. With CLEAR the glyphs erase the
            // white plate where they fall instead of painting onto it.
            textStyles[1].fillPaint.setXfermode(clearMode);
            textStyles[1].strokePaint.setXfermode(clearMode);

            drawItemLines(canvas, textStyles[1], '\n', line2Rect.centerX(), line2Rect.centerY(), 35);

            canvas.restore();

        }
    }

    /**
     * Both rects share targetLineWidth, the wider text plus 100. The upper rect spans from 3/4 of
     * that width left of center to 1/4 right of it, and the lower rect mirrors this. The two rects
     * are split by a 50-pixel gap around center.y, and each is 50 taller than its text. Example:
     * text widths 800 and 1000 give 1100, so line1Rect runs from center.x - 825 to center.x + 275
     * and line2Rect from center.x - 275 to center.x + 825.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        textStyles[0].setTextSize(180);
        textStyles[1].setTextSize(180);

        // Measurement goes through a copy of each fill paint rather than the paint itself.
        Paint temp = new Paint();
        temp.set(textStyles[0].fillPaint);
        line1Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), temp);
        line1Height = measureMultiLine(textStyles[0].text, '\n', 35, temp, true);

        temp.set(textStyles[1].fillPaint);
        line2Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), temp);
        line2Height = measureMultiLine(textStyles[1].text, '\n', 35, temp, true);

        float targetLineWidth = Math.max(line1Width + 100, line2Width + 100);

        line1Rect.set(
                (center.x - 3 * targetLineWidth / 4),
                (center.y - (line1Height + 75)),
                (center.x - 3 * targetLineWidth / 4 + targetLineWidth),
                (center.y - 25)
        );

        line2Rect.set(
                (center.x + 3 * targetLineWidth / 4 - targetLineWidth),
                (center.y + 25),
                (center.x + 3 * targetLineWidth / 4),
                (center.y + (line2Height + 75))
        );

        // The union of both plates: line1Rect holds the left and top edges, and line2Rect the
        // right and bottom edges.
        fitRect.set(
                line1Rect.left,
                line1Rect.top,
                line2Rect.right,
                line2Rect.bottom
        );

        // Mapping through the same -11 degree rotation that onDraw applies turns fitRect into the
        // axis-aligned bounds of the rotated plates; the shear is not included.
        Matrix fitM = new Matrix();
        fitM.setRotate(-11, center.x, center.y);
        fitM.mapRect(fitRect);

    }


    @Override
    public int getTotalFrame() {
        return 96;
    }

    @Override
    public int getStillFrame() {
        return 48;
    }


    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    /**
     * Width comes from the rotated fitRect, while the height is left to the superclass.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }


    /**
     * setupAnimators uses only fixed frame and progress values, so it does not depend on
     * initStyles running first.
     */
    public void init() {

        setupAnimators();
        initStyles();
        reverse = true;

    }


    /**
     * The rotation is applied before drawPlates and drawTexts so the plates and the text clips
     * share it, and it is reversed afterwards around the same center.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.rotate(-11, center.x, center.y);

        drawPlates(canvas);

        drawTexts(canvas);

        canvas.rotate(11, center.x, center.y);

    }


}
