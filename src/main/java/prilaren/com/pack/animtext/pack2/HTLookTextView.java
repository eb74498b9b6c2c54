/*
 * Draws the word in two skewed horizontal bands that slide in from opposite sides, then drift
 * slightly apart, with the whole scene tilted 11 degrees. The upper band shows the text over a
 * colored fill. The lower band cuts the same text out of a white fill using a CLEAR transfer mode,
 * and each band clips the text to its own half. refreshTextStyles sizes both bands from the
 * measured text and must run before drawing; onDraw then draws the bands via drawBands, which
 * samples both tracks at currentFrame.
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

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLookTextView extends AnimateTextView {
    /**
     * Band offsets in band widths: 1.5 to 0 with the Bezier easing over frames 20-50, then a drift
     * to -0.1 by frame 124. The right band mirrors this with opposite signs.
     */
    private static final int[] leftFrames = {20, 50, 124};
    private static final float[] leftValues = {1.5f, 0.f, -0.1f};
    private static final int[] rightFrames = {20, 50, 124};
    private static final float[] rightValues = {-1.5f, 0.f, 0.1f};
    private RectF fitRect = new RectF();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float boxHeight = 0;
    private float boxWidth = 0;
    private float textBlockHeight = 0;
    private float textWidth = 0;
    private RectF leftRect = new RectF();
    private RectF rightRect = new RectF();
    /**
     * CLEAR mode is set on the text paints only briefly, so the glyphs erase the white band
     * instead of painting on it.
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected KeyframeTrack leftAnim = new KeyframeTrack();
    protected KeyframeTrack rightAnim = new KeyframeTrack();

    public HTLookTextView(Context context) {
        super(context);
        init();
    }

    public HTLookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#f4360c")), new ShapeStyle(Color.parseColor("#FFFFFF"))};
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        textStyles = new TextStyle[]{new TextStyle(200)};
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "LOOK";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void initAnimators() {
        // One Bezier curve eases both entrances; the second segments are added without an easing
        // argument.
        BezierEasing easing = new BezierEasing(0.87f, 0, 0.65f, 1, false);
        leftAnim.addKeyframe(leftFrames[0], leftFrames[1], leftValues[0], leftValues[1], easing);
        leftAnim.addKeyframe(leftFrames[1], leftFrames[2], leftValues[1], leftValues[2]);
        rightAnim.addKeyframe(rightFrames[0], rightFrames[1], rightValues[0], rightValues[1], easing);
        rightAnim.addKeyframe(rightFrames[1], rightFrames[2], rightValues[1], rightValues[2]);
    }

    /**
     * Each band is drawn in skewed space and clipped to its skewed outline. The skew is then
     * undone so the text stays upright but shows only inside the parallelogram. With a band width
     * of 720, a track value of 1.5 shifts the band by 1080 px.
     */
    public void drawBands(Canvas canvas) {
        int frame = currentFrame;
        float shiftX = leftAnim.valueAt(frame) * leftRect.width();
        float rightShiftX = rightAnim.valueAt(frame) * rightRect.width();
        // skew by -11 degrees around the center, then undo it for the text
        canvas.save();
        canvas.translate(center.x, center.y);
        // Skewing about the view center keeps the bands centered; the same translate, skew,
        // translate steps with the negated factor cancel it.
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        drawRectStyled(canvas, leftRect.left + shiftX, leftRect.top, leftRect.right + shiftX, leftRect.bottom, 0);
        canvas.clipRect(leftRect.left + shiftX, leftRect.top, leftRect.right + shiftX, leftRect.bottom);
        canvas.translate(center.x, center.y);
        canvas.skew(-(float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        // The full text is drawn at the center, and the clip leaves only the part inside the upper
        // band.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 35);
        canvas.restore();
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        drawRectStyled(canvas, rightRect.left + rightShiftX, rightRect.top, rightRect.right + rightShiftX, rightRect.bottom, 1);
        canvas.clipRect(rightRect.left + rightShiftX, rightRect.top, rightRect.right + rightShiftX, rightRect.bottom);
        canvas.translate(center.x, center.y);
        canvas.skew(-(float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        // The text paints are shared, so the CLEAR mode is cleared again right after these draws.
        textStyles[0].fillPaint.setXfermode(clearXfermode);
        textStyles[0].strokePaint.setXfermode(clearXfermode);
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 35);
        textStyles[0].fillPaint.setXfermode(null);
        textStyles[0].strokePaint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        viewWidth = getWidth();
        viewHeight = getHeight();
        Paint tempPaint = new Paint();
        tempPaint.set(textStyles[0].fillPaint);
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        textBlockHeight = measureMultiLine(textStyles[0].text, '\n', 35, tempPaint, true);
        // Example: textWidth 400 gives boxWidth 720. The upper band then spans center.x-280 to
        // center.x+440 and the lower one center.x-480 to center.x+240, so the bands are offset by
        // 200.
        boxHeight = textBlockHeight + 80;
        boxWidth = textWidth + 320;
        leftRect.set(center.x - boxWidth / 2 + 80, center.y - boxHeight / 2, center.x + boxWidth / 2 + 80, center.y);
        rightRect.set(center.x - boxWidth / 2 - 120, center.y, center.x + boxWidth / 2 - 120, center.y + boxHeight / 2);
        // fitRect covers both bands before skew; mapRect through the same -11 degree rotation
        // onDraw uses yields its axis-aligned bounds.
        this.fitRect.set(rightRect.left, leftRect.top, leftRect.right, rightRect.bottom);
        Matrix testMatrix = new Matrix();
        testMatrix.setRotate(-11.f, center.x, center.y);
        testMatrix.mapRect(this.fitRect);
    }

    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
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

    @Override
    public int getStillFrame() {
        return leftFrames[2];
    }

    @Override
    public int getTotalFrame() {
        // The total length is twice the still frame, 248 frames.
        return leftFrames[2] * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tilt is undone with the opposite rotate instead of a save and restore.
        canvas.rotate(-11.f, center.x, center.y);
        drawBands(canvas);
        canvas.rotate(11.f, center.x, center.y);
    }
}
