/*
 * Draws a two-line animated title ("UNIQUE" over "STYLE") whose outline strokes grow along
 * L-shaped paths while each word slides into view from outside a clip box. refreshTextStyles must
 * run before drawing, because it measures both words, places them diagonally around the view
 * center, and builds the clip box, stroke paths and fit rectangle. For each frame, onDraw tilts
 * the canvas by -11 degrees, then drawStrokes and drawText read the current frame from the three
 * keyframe tracks set up in initAnimators and each apply their own horizontal skew.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTUniqueStyleTextView extends AnimateTextView{

    /**
     * Over frames 0 to 40, the stroke value runs from 0 to 1 and gives the fraction of each path's
     * length that is drawn.
     */
    private static final int[] strokeFrames = new int[]{0, 40};
    private static final float[] strokeValues = new float[]{0, 1};

    /**
     * The value is multiplied by (line height + 20), so at frame 30 the first word sits 1.2 of
     * that distance above its resting place; it arrives at frame 60.
     */
    private static final int[] line1Frames = new int[]{30, 60};
    private static final float[] line1Values = new float[]{-1.2f, 0};

    /**
     * Mirrors the first word, starting below its resting place and sliding up.
     */
    private static final int[] line2Frames = new int[]{30, 60};
    private static final float[] line2Values = new float[]{1.2f, 0};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Extends the word area by 20 above and below, so a word offset by more than that, plus its
     * own height, is fully hidden.
     */
    private RectF clipRect = new RectF();

    private RectF line1Rect = new RectF();
    private RectF line2Rect = new RectF();

    private float line1Height = 0;
    private float line1Width = 0;

    private float line2Height = 0;
    private float line2Width = 0;

    /**
     * Built once per layout in refreshTextStyles; drawStrokes takes a growing prefix of each path
     * every frame.
     */
    private PathMeasure topPathMeasure = new PathMeasure();
    private PathMeasure bottomPathMeasure = new PathMeasure();
    private Path topPath = new Path();
    private Path bottomPath = new Path();

    public HTUniqueStyleTextView(Context context) {
        super(context);

        init();
    }

    public HTUniqueStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
            new ShapeStyle(Color.parseColor("#f4360c"))
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[]{
            new TextStyle(110),
            new TextStyle(110)
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "UNIQUE";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "STYLE";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    protected KeyframeTrack strokeProgress = new KeyframeTrack();
    protected KeyframeTrack line1Progress = new KeyframeTrack();
    protected KeyframeTrack line2Progress = new KeyframeTrack();

    private void initAnimators() {
        BezierEasing strokeEasing = new BezierEasing(1, 0.12f, 0.58f, 1, false);
        BezierEasing lineEasing = new BezierEasing(0.43f, 0, 0.09f, 0.85f, false);

        strokeProgress.addKeyframe(strokeFrames[0], strokeFrames[1], strokeValues[0], strokeValues[1], strokeEasing);
        line1Progress.addKeyframe(line1Frames[0], line1Frames[1], line1Values[0], line1Values[1], lineEasing);
        line2Progress.addKeyframe(line2Frames[0], line2Frames[1], line2Values[0], line2Values[1], lineEasing);
    }

    public void drawStrokes(Canvas canvas) {
        int currentFrame = this.currentFrame;
        float value = strokeProgress.valueAt(currentFrame);

        canvas.save();
        canvas.translate(center.x, center.y);
        // horizontal skew of roughly -11 degrees around the center
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);

        topPath.reset();
        topPath.lineTo(0, 0);
        // getSegment appends the first value * length of the measured path, starting with a
        // moveTo, so at value 0.5 half of the L shape is visible.
        topPathMeasure.getSegment(0, topPathMeasure.getLength() * value, topPath, true);

        bottomPath.reset();
        bottomPath.lineTo(0, 0);
        bottomPathMeasure.getSegment(0, bottomPathMeasure.getLength() * value, bottomPath, true);

        // The width is 12, so half of the stroke (6) spreads past each side of the path; the
        // 6-pixel overshoots and margins below rely on this.
        shapeStyles[0].setStrokeWidth(12);

        drawPathStyled(canvas, topPath, 0);
        drawPathStyled(canvas, bottomPath, 0);

        canvas.restore();
    }

    public void drawText(Canvas canvas) {
        int currentFrame = this.currentFrame;

        // Example: with a height of 100, the track value -1.2 gives -144, which moves the word 144
        // up, past the clip top 70 above its center, so the word is hidden.
        float line1Val = (line1Height + 20) * line1Progress.valueAt(currentFrame);
        float line2Val = (line2Height + 20) * line2Progress.valueAt(currentFrame);

        canvas.save();
        canvas.translate(center.x, center.y);
        // horizontal skew of roughly -11 degrees around the center
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);

        canvas.clipRect(clipRect);

        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);

        // Uses line spacing 35, the same as refreshTextStyles uses to measure, so the centered
        // text matches the measured rect.
        drawItemLines(canvas,
                textStyles[0],
                '\n',
                line1Rect.centerX(),
                line1Rect.centerY() + line1Val,
                35);

        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);

        drawItemLines(canvas,
                textStyles[1],
                '\n',
                line2Rect.centerX(),
                line2Rect.centerY() + line2Val,
                35);

        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Measures with a copy so the style paints are left unchanged.
        Paint itemPaint = new Paint();
        itemPaint.set(textStyles[0].fillPaint);

        line1Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), itemPaint);
        line1Height = measureMultiLine(textStyles[0].text, '\n', 35, itemPaint, true);

        itemPaint.set(textStyles[1].fillPaint);

        line2Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), itemPaint);
        line2Height = measureMultiLine(textStyles[1].text, '\n', 35, itemPaint, true);

        // The words stack vertically and overlap horizontally with a 100 gap. Example: widths 300
        // and 250 around center x 500 give w=650, so the first word spans 175..475 and the second
        // spans 575..825.
        float h = line1Height + line2Height;
        float w = line1Width + line2Width + 100;
        float x = center.x - w / 2;
        float y = center.y - h / 2;
        float right = center.x + w / 2;
        float bottom = center.y + h / 2;

        // first line sits top-left, second line bottom-right
        line1Rect.set(x, y, x + line1Width, y + line1Height);
        line2Rect.set(right - line2Width, bottom - line2Height, right, bottom);

        clipRect.set(
                line1Rect.left,
                line1Rect.top - 20,
                line2Rect.right,
                line2Rect.bottom + 20);

        float line1CX = line1Rect.centerX();
        // 26 above the text puts the stroke outside the 20 clip margin, so the strokes are not
        // covered by sliding text.
        float topY = line1Rect.top - 26;

        float line2CX = line2Rect.centerX();
        float bottomY = line2Rect.bottom + 26;

        Path temp = new Path();
        temp.moveTo(line2CX, topY);
        temp.lineTo(line1CX, topY);
        // The top path runs right-to-left along the top, then down past the bottom line by 6 (half
        // the stroke width), so its end fully covers the bottom stroke's thickness at the corner.
        temp.lineTo(line1CX, bottomY + 6);
        topPathMeasure.setPath(temp, false);

        temp.reset();
        // The bottom path runs left-to-right along the bottom, then up past the top line by 6,
        // mirroring the top path.
        temp.moveTo(line1CX, bottomY);
        temp.lineTo(line2CX, bottomY);
        temp.lineTo(line2CX, topY - 6);
        bottomPathMeasure.setPath(temp, false);

        // A 32 margin is the stroke offset 26 plus half the stroke width 6, which reaches the
        // outer edge of the strokes.
        fitRect.set(line1Rect.left, line1Rect.top - 32, line2Rect.right, line2Rect.bottom + 32);

        // mapRect replaces fitRect with the axis-aligned bounds of the rectangle rotated by -11
        // degrees, the same tilt that onDraw applies.
        Matrix matrix = new Matrix();
        matrix.setRotate(-11, center.x, center.y);
        matrix.mapRect(fitRect);
    }

    public void init() {
        initAnimators();
        initStyles();
        // Animators come first, then styles, then the inherited reverse flag is set.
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

    /**
     * Frame 60 is where both word tracks end and after the strokes finish at 40, so everything is
     * at rest.
     */
    @Override
    public int getStillFrame() {
        return 60;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rotating back by +11 afterwards undoes this tilt in place of save/restore; drawStrokes
        // and drawText restore their own skew.
        canvas.rotate(-11, center.x, center.y);

        drawStrokes(canvas);
        drawText(canvas);

        canvas.rotate(11, center.x, center.y);
    }

}
