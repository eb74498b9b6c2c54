/*
 * Draws the word SPORT over a red filled rectangle that is skewed about ten degrees, with OPENER
 * placed below and to its right, and tilts the whole group by -10 degrees around the view center.
 * refreshTextStyles measures both texts and derives sportRect, openerRect and the rotated bounds
 * in fitRect from them. Each frame, onDraw clips and rotates the canvas, then calls drawSportRect,
 * which draws the rectangle and stores its shifted bounds in clipRect. drawTexts then reads
 * clipRect, so it must run after drawSportRect. Every keyframe track yields a fraction that is
 * multiplied by a rectangle or text size.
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
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSportOpenerTextView extends AnimateTextView {

    /**
     * The frame and value arrays are read in pairs, and each value is a fraction of a size. For
     * example, the rectangle's x goes from 2.0 widths at frame 32 to 0 at frame 62, then to -0.2
     * by frame 144, while the SPORT text runs the opposite way (-2.0, 0, 0.2).
     */
    private static final int[] wFrames = new int[]{32, 62, 144};
    private static final float[] wValues = new float[]{2.0f, 0, -0.2f};
    private static final int[] xFrames = new int[]{32, 62};
    private static final float[] xValues = new float[]{-0.2f, 0};
    private static final int[] yFrames = new int[]{32, 62, 144};
    private static final float[] yValues = new float[]{-2.0f, 0, 0.2f};
    private static final int[] zFrames = new int[]{32, 62};
    private static final float[] zValues = new float[]{0.2f, 0};

    private static final int[] openerXFrames = new int[]{32, 62, 144};
    private static final float[] openerXValues = new float[]{2.0f, 0, -0.2f};
    private static final int[] openerYFrames = new int[]{32, 62};
    private static final float[] openerYValues = new float[]{-0.2f, 0};

    /**
     * Axis-aligned bounds of both text rectangles after the -10 degree rotation; getFitRect
     * returns it and getAnimateMaxWidth uses its width.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * The rectangle's shifted bounds in pre-skew coordinates, written by drawSportRect and read by
     * drawTexts within the same frame.
     */
    private RectF clipRect = new RectF();

    private float blockHeight = 0;
    private float blockWidth = 0;

    private float sportTextHeight = 0;
    private float sportTextWidth = 0;

    private float openerTextHeight = 0;
    private float openerTextWidth = 0;

    private RectF sportRect = new RectF();
    private RectF openerRect = new RectF();

    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    protected KeyframeTrack rectShiftX = new KeyframeTrack();
    protected KeyframeTrack rectShiftY = new KeyframeTrack();

    protected KeyframeTrack sportOffsetX = new KeyframeTrack();
    protected KeyframeTrack sportOffsetY = new KeyframeTrack();

    protected KeyframeTrack openerOffsetX = new KeyframeTrack();
    protected KeyframeTrack openerOffsetY = new KeyframeTrack();

    public HTSportOpenerTextView(Context context) {
        super(context);
        init();
    }

    public HTSportOpenerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FF0000"));
        shapeStyles[0].setStyle(Paint.Style.FILL);


        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(110);
        textStyles[1] = new TextStyle(110);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "SPORT";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "OPENER";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void initTracks() {
        // Only the first segment of each track gets this curve; each second segment is added
        // without one.
        BezierEasing easeCurve = new BezierEasing(0.87f, 0, 0.65f, 1, false);

        rectShiftX.addKeyframe(wFrames[0], wFrames[1], wValues[0], wValues[1], easeCurve);
        rectShiftX.addKeyframe(wFrames[1], wFrames[2], wValues[1], wValues[2]);

        rectShiftY.addKeyframe(xFrames[0], xFrames[1], xValues[0], xValues[1], easeCurve);

        sportOffsetX.addKeyframe(yFrames[0], yFrames[1], yValues[0], yValues[1], easeCurve);
        sportOffsetX.addKeyframe(yFrames[1], yFrames[2], yValues[1], yValues[2]);

        sportOffsetY.addKeyframe(zFrames[0], zFrames[1], zValues[0], zValues[1], easeCurve);

        openerOffsetX.addKeyframe(openerXFrames[0], openerXFrames[1], openerXValues[0], openerXValues[1], easeCurve);
        openerOffsetX.addKeyframe(openerXFrames[1], openerXFrames[2], openerXValues[1], openerXValues[2]);

        openerOffsetY.addKeyframe(openerYFrames[0], openerYFrames[1], openerYValues[0], openerYValues[1], easeCurve);
    }

    public void drawSportRect(Canvas canvas) {

        // The shift is scaled by the rectangle's own size, so at frame 32 the rectangle sits two
        // full widths right of its resting place.
        float rectOffsetX = rectShiftX.valueAt(currentFrame) * sportRect.width();
        float rectOffsetY = rectShiftY.valueAt(currentFrame) * sportRect.height();

        canvas.save();
        // Translating to the center, skewing, and translating back makes the skew pivot on the
        // view center rather than the canvas origin.
        canvas.translate(center.x, center.y);
        // skew by roughly -10 degrees
        canvas.skew((float) Math.tan(-0.17453292649980456), 0);
        canvas.translate(-center.x, -center.y);
        drawRectStyled(canvas, sportRect.left + rectOffsetX, sportRect.top + rectOffsetY, sportRect.right + rectOffsetX, sportRect.bottom + rectOffsetY, 0);
        // Saved before restore so drawTexts can rebuild the same skew and clip against exactly the
        // drawn shape.
        clipRect.set(sportRect.left + rectOffsetX, sportRect.top + rectOffsetY, sportRect.right + rectOffsetX, sportRect.bottom + rectOffsetY);
        canvas.restore();


    }

    public void drawTexts(Canvas canvas) {
        float spotOffX = sportOffsetX.valueAt(currentFrame) * sportTextWidth;
        float sportOffY = sportOffsetY.valueAt(currentFrame) * sportTextHeight;

        // The first pass uses CLEAR, so the glyph shapes erase whatever the rectangle painted
        // under them.
        textStyles[0].fillPaint.setXfermode(clearMode);
        textStyles[0].strokePaint.setXfermode(clearMode);
        drawItemLines(canvas, textStyles[0], '\n', sportRect.centerX() + spotOffX, sportRect.centerY() + sportOffY, 35);
        // Reset so later uses of these paints draw normally.
        textStyles[0].fillPaint.setXfermode(null);
        textStyles[0].strokePaint.setXfermode(null);

        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.17453292649980456), 0);
        canvas.translate(-center.x, -center.y);
        // DIFFERENCE keeps only the area outside the skewed rectangle. The skew that follows has
        // the opposite angle, so the two x-skews add to zero and the text is drawn unskewed while
        // the clip stays skewed; this second pass paints SPORT white only outside the rectangle.
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(0.17453292649980456), 0);
        canvas.translate(-center.x, -center.y);
        drawItemLines(canvas, textStyles[0], '\n', sportRect.centerX() + spotOffX, sportRect.centerY() + sportOffY, 35);
        canvas.restore();


        float openerOffsetX = this.openerOffsetX.valueAt(currentFrame) * openerTextWidth;
        float openerOffsetY = this.openerOffsetY.valueAt(currentFrame) * openerTextHeight;

        // OPENER is drawn without any clip or xfermode.
        drawItemLines(canvas, textStyles[1], '\n', openerRect.centerX() + openerOffsetX, openerRect.centerY() + openerOffsetY, 35);

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A copy of the fill paint is used for measuring both texts.
        Paint p = new Paint();
        p.set(textStyles[0].fillPaint);
        float textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), p);
        sportTextWidth = textWidth;

        float textHeight = measureMultiLine(textStyles[0].text, '\n', 35, p, true);

        sportTextHeight = textHeight;

        p.set(textStyles[1].fillPaint);
        textWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), p);
        openerTextWidth = textWidth;

        textHeight = measureMultiLine(textStyles[1].text, '\n', 35, p, true);

        openerTextHeight = textHeight;


        // Worked example: sportTextWidth 300 gives sportLeft 400; openerTextWidth 350 gives
        // openerLeft max(350 - 200, 0) = 150, so blockWidth is 550. sportRect then spans center.x
        // - 275 to center.x + 125 and ends at center.y, while openerRect is right-aligned to
        // center.x + 275 and starts 25 below center.
        float sportLeft = sportTextWidth + 100;
        float openerLeft = Math.max(openerTextWidth - sportLeft / 2f, 0);
        blockHeight = sportTextHeight + 50;
        blockWidth = sportLeft + openerLeft;
        sportRect.set(center.x - blockWidth / 2f, center.y - blockHeight, center.x - blockWidth / 2f + sportTextWidth + 100, center.y);
        openerRect.set(center.x + blockWidth / 2f - openerTextWidth, center.y + 25, center.x + blockWidth / 2f, center.y + 25 + openerTextHeight);

        fitRect.set(sportRect.left, sportRect.top, openerRect.right, openerRect.bottom);

        // mapRect replaces fitRect with the axis-aligned bounds of the rotated box, matching the
        // -10 degree rotate in onDraw.
        Matrix matrix = new Matrix();
        matrix.setRotate(-10, center.x, center.y);
        matrix.mapRect(fitRect);

    }

    public void init() {
        initTracks();
        initStyles();
        reverse = true;
    }


    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public int getTotalFrame() {
        // The still frame equals the last keyframe frame (144), and the total is twice that.
        return 288;
    }

    @Override
    public int getStillFrame() {
        return 144;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clip is set before rotating and reaches 0.2 rectangle widths left of sportRect,
        // which is the -0.2 drift of rectShiftX.
        canvas.clipRect(sportRect.left - sportRect.width() * 0.2f, fitRect.top, fitRect.right, fitRect.bottom);
        canvas.rotate(-10, center.x, center.y);
        drawSportRect(canvas);
        drawTexts(canvas);
        // Undoes the rotation, but the clip set above remains on the canvas.
        canvas.rotate(10, center.x, center.y);
    }
}
