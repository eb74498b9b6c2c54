/*
 * Animates a two-part title. A stroked outline is traced around a box above centre, and the large
 * first line spins into view about the vertical axis inside it. The small second line slides down
 * into a strip below centre, and later the box collapses in height, then in width, while the
 * second line slides back up out. refreshTextStyles measures both styles and sets textBoxRect, the
 * outline measure and fitRect. Each onDraw calls drawBox, which writes clipRect, and then
 * drawText, which clips and pivots the first line with that rectangle, so the order of the two
 * calls matters.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTVideohiveTextView extends AnimateTextView
{
    /**
     * boxHeightAnim takes entries 0-1 (1 to 0 over frames 141-201) and boxWidthAnim entries 2-3 (1
     * to 0 over frames 201-261), so the box flattens before it narrows.
     */
    private static final int[] topFrameRanges = {141, 201, 201, 261};
    private static final float[] topValueRanges = {1.0f, 0.0f, 1.0f, 0.0f};

    private static final int[] revealFrameRanges = {0, 110};
    private static final float[] revealValueRanges = {0, 1.0f};

    /**
     * 810 degrees is two and a quarter turns about the Y axis, unwinding to 0 over frames 30-140.
     */
    private static final int[] rotationFrameRanges = {30, 140};
    private static final float[] rotationValueRanges = {810.0f, 0};

    /**
     * The first line's alpha goes from 0 to 1 within two frames as the spin starts.
     */
    private static final int[] alphaFrameRanges = {30, 32};
    private static final float[] alphaValueRanges = {0, 1.0f};

    /**
     * The second line's offset in units of its strip height: -1 to 0 over frames 30-140 brings it
     * in, and 0 to -1 over frames 141-201 takes it out.
     */
    private static final int[] offsetFrameRanges = {30, 140, 141, 201};
    private static final float[] offsetValueRanges = {-1.0f, 0.0f, 0.0f, -1.0f};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF clipRect = new RectF();
    private float totalTextHeight = 0;
    private float maxTextWidth = 0;
    private float line0Height = 0;
    private float line0Width = 0;
    private float line1Height = 0;
    private float line1Width = 0;
    private Camera rotationCamera = new Camera();
    private Matrix rotationMatrix = new Matrix();
    private RectF textBoxRect = new RectF();
    private Path boxPath = new Path();
    private PathMeasure boxPathMeasure = new PathMeasure();

    protected KeyframeTrack boxWidthAnim = new KeyframeTrack();
    protected KeyframeTrack boxHeightAnim = new KeyframeTrack();
    protected KeyframeTrack boxRevealAnim = new KeyframeTrack();
    protected KeyframeTrack rotationAnim = new KeyframeTrack();
    protected KeyframeTrack textAlphaAnim = new KeyframeTrack();
    protected KeyframeTrack textOffsetAnim = new KeyframeTrack();

    public HTVideohiveTextView(Context context) {
        super(context);
        init();
    }

    public HTVideohiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // 笔刷样式
        {
            shapeStyles = new ShapeStyle[]{
                    new ShapeStyle(Color.parseColor("#03e7f1")),
            };
            shapeStyles[0].setStrokeWidth(30);
            shapeStyles[0].setStyle(Paint.Style.STROKE);
        }

        // 字体样式
        {
            textStyles = new TextStyle[]{
                    new TextStyle(200),
                    new TextStyle(80)
            };
            textStyles[0].setTextAlign(Paint.Align.CENTER);
            textStyles[0].text = "HYPE TEXT";
            textStyles[0].fillPaint.setColor(Color.WHITE);

            textStyles[1].setTextAlign(Paint.Align.CENTER);
            textStyles[1].text = "ONLY ON";
            textStyles[1].fillPaint.setColor(Color.parseColor("#03e7f1"));
        }

    }

    private void initAnimators() {
        BezierEasing easing0 = new BezierEasing(0.38f, 0f, 0f, 1f, false);
        BezierEasing easing1 = new BezierEasing(0.24f, 0.19f, 0f, 0.92f, false);

        boxHeightAnim.addKeyframe(topFrameRanges[0], topFrameRanges[1], topValueRanges[0], topValueRanges[1], easing0);
        boxWidthAnim.addKeyframe(topFrameRanges[2], topFrameRanges[3], topValueRanges[2], topValueRanges[3], easing0);

        boxRevealAnim.addKeyframe(revealFrameRanges[0], revealFrameRanges[1], revealValueRanges[0], revealValueRanges[1], easing0);
        rotationAnim.addKeyframe(rotationFrameRanges[0], rotationFrameRanges[1], rotationValueRanges[0], rotationValueRanges[1], easing1);

        textAlphaAnim.addKeyframe(alphaFrameRanges[0], alphaFrameRanges[1], alphaValueRanges[0], alphaValueRanges[1]);
        textOffsetAnim.addKeyframe(offsetFrameRanges[0], offsetFrameRanges[1], offsetValueRanges[0], offsetValueRanges[1], easing0);
        textOffsetAnim.addKeyframe(offsetFrameRanges[2], offsetFrameRanges[3], offsetValueRanges[2], offsetValueRanges[3], easing0);
    }

    //绘制边框形状
    public void drawBox(Canvas canvas) {
        //边框绘制
        final float boxWidthProgress = boxWidthAnim.valueAt(currentFrame);
        // Until the reveal is within 0.01 of 1, only the traced outline is drawn; after that, a
        // rectangle scaled by the width and height tracks is drawn. When both are 0, nothing is
        // drawn and clipRect keeps its previous value.
        final float boxHeightProgress = boxHeightAnim.valueAt(currentFrame);
        final float boxRevealProgress = boxRevealAnim.valueAt(currentFrame);

        {
            if (1 - boxRevealProgress > 0.01f) {
                boxPath.reset();
                // Zero-length start at the origin; getSegment begins its piece with a moveTo, so
                // the two are not joined.
                boxPath.lineTo(0, 0);
                float pathStop = boxPathMeasure.getLength() * boxRevealProgress;
                boxPathMeasure.getSegment(0, pathStop, boxPath, true);
                drawPathStyled(canvas, boxPath, 0);

                clipRect.set(textBoxRect);
            } else if (boxWidthProgress > 0 || boxHeightProgress > 0) {
                // The rectangle stays centred on center.x and anchored at the box bottom, so the
                // height progress pulls the top down and the width progress draws the sides in.
                // Example: a 350-tall box at height progress 0.5 spans 175 up from the bottom.
                float boxLeft = center.x - textBoxRect.width() * boxWidthProgress / 2;
                float boxRight = center.x + textBoxRect.width() * boxWidthProgress / 2;
                float boxTop = textBoxRect.bottom - textBoxRect.height() * boxHeightProgress;
                float boxBottom = textBoxRect.bottom;
                drawRectStyled(canvas, boxLeft, boxTop, boxRight, boxBottom, 0);

                // 15 is half the 30 stroke width set in initStyles, and the clip is inset by it on
                // each side. Below 30 tall the inset would invert, so the clip becomes a
                // zero-height line at the bottom and hides the first line.
                if (boxTop + 15 <= boxBottom - 15)
                    clipRect.set(boxLeft + 15, boxTop + 15, boxRight - 15, boxBottom - 15);
                else
                    clipRect.set(boxLeft + 15, boxBottom, boxRight - 15, boxBottom);
            }
        }
    }

    //绘制文字
    public void drawText(Canvas canvas) {
        float rotationAngle = rotationAnim.valueAt(currentFrame);
        float textAlpha = textAlphaAnim.valueAt(currentFrame);
        float textOffsetProgress = textOffsetAnim.valueAt(currentFrame);
        //3d镜像翻转矩阵
        {
            rotationCamera.save();
            rotationMatrix.reset();
            rotationCamera.rotateY(rotationAngle);
            rotationCamera.getMatrix(rotationMatrix);
            rotationCamera.restore();

            // Dividing the perspective terms by display density weakens the foreshortening by that
            // factor, for example to a third on a density-3 screen.
            float scale = getContext().getResources().getDisplayMetrics().density;
            float[] eValues = new float[9];
            rotationMatrix.getValues(eValues);
            eValues[Matrix.MPERSP_0] = eValues[Matrix.MPERSP_0] / scale;
            eValues[Matrix.MPERSP_1] = eValues[Matrix.MPERSP_1] / scale;
            rotationMatrix.setValues(eValues);
            //翻转对称矩阵
            rotationMatrix.preTranslate(-center.x, -clipRect.centerY());
            rotationMatrix.postTranslate(center.x, clipRect.centerY());
        }

        {
            canvas.save();

            // The clip is applied before concat, so it stays in screen space and is not rotated
            // with the text.
            canvas.clipRect(clipRect);
            canvas.concat(rotationMatrix);

            // Alpha 0 to 1 becomes 0 to 255.
            textStyles[0].setAlpha((int) (textAlpha * 255));

            drawItemLines(canvas, textStyles[0], '\n', center.x, clipRect.centerY(), 45);

            canvas.restore();
        }

        {
            // The strip is line1Height + 90 tall, starting at center.y. The line's centre sits at
            // the strip middle plus the offset, so at -1 it is a full strip higher, above the
            // clip. Half-width line1Width / 1.9 leaves slack: a 500-wide line gets a strip about
            // 526 wide.
            float itemHeight = line1Height + 90;
            float textOffset = textOffsetProgress * itemHeight;
            canvas.save();

            canvas.clipRect(center.x - line1Width / 1.9f, center.y, center.x + line1Width / 1.9f, center.y + itemHeight);

            drawItemLines(canvas, textStyles[1], '\n', center.x, center.y + itemHeight / 2 + textOffset, 45);

            canvas.restore();
        }

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        final float borderSize = 180;
        final float textBiasH = 120;
        final float boxPaddding = 30;

        Paint textMeasurePaint = new Paint();
        {
            textMeasurePaint.set(textStyles[0].fillPaint);

            line0Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), textMeasurePaint);
            line0Height = measureMultiLine(textStyles[0].text, '\n', 45, textMeasurePaint, true);

            textMeasurePaint.set(textStyles[1].fillPaint);

            line1Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), textMeasurePaint);
            line1Height = measureMultiLine(textStyles[1].text, '\n', 45, textMeasurePaint, true);

            totalTextHeight = line0Height + line1Height + textBiasH;
            maxTextWidth = Math.max(line0Width + 2 * borderSize, line1Width);
        }

        {
            // The outline is line0Width + 390 wide and runs from center.y - (165 + line0Height) to
            // center.y - 15. Example: line0Height 200 gives a box from 365 to 15 above center.y.
            float boxWidth = line0Width + 2 * borderSize + boxPaddding;
            float boxHeight = textBiasH + line0Height + boxPaddding + 15;
            float boxLeft = center.x - (boxWidth) / 2;
            float boxTop = center.y - boxHeight;
            float boxRight = center.x + (boxWidth) / 2;
            float boxBottom = center.y - 15;
            textBoxRect.set(boxLeft, boxTop, boxRight, boxBottom);

            Path drawPath0 = new Path();
            {
                // The last leg overshoots the starting corner by 15, and forceClosed true adds a
                // 15 closing leg, so the measured length is 2 * width + 2 * height + 30.
                drawPath0.moveTo(textBoxRect.right, textBoxRect.bottom);
                drawPath0.lineTo(textBoxRect.left, textBoxRect.bottom);
                drawPath0.lineTo(textBoxRect.left, textBoxRect.top);
                drawPath0.lineTo(textBoxRect.right, textBoxRect.top);
                drawPath0.lineTo(textBoxRect.right, textBoxRect.bottom + 15);
            }

            boxPathMeasure.setPath(drawPath0, true);
        }

        //获取边框矩形
        {
            // fitRect is symmetric about center.x, mirroring the further-left edge of the box or
            // the second line, each padded by 30; its bottom is center.y + line1Height + 75.
            float boxLeft = Math.min(textBoxRect.left - boxPaddding, center.x - line1Width / 2 - boxPaddding);
            float boxTop = textBoxRect.top - boxPaddding;
            float boxRight = center.x + (center.x - boxLeft);
            float boxBottom = center.y + line1Height + 45 + boxPaddding;

            fitRect.set(boxLeft, boxTop, boxRight, boxBottom);
        }

    }

    public void init() {
        initAnimators();
        initStyles();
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
     * 261 ends the width collapse; 140 is where the spin and slide-in end, just before the
     * collapse starts at 141.
     */
    @Override
    public int getTotalFrame() {
        return 261;
    }

    @Override
    public int getStillFrame() {
        return 140;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBox(canvas);
        drawText(canvas);
    }
}
