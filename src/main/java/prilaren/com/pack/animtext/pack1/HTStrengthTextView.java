/*
 * Animates three lines of text revealed by a stroked polyline and its mirror image about center.y.
 * Both strokes are traced in, then their tails catch up until only a vertical bar beside the text
 * remains, and the bar slides left with a clip rectangle that uncovers the lines.
 * refreshTextStyles measures the three text styles and builds the paths, their measures, pathScale
 * and fitRect from center. Each onDraw runs drawBorderShape, which strokes the paths and writes
 * clipRect, and then drawTextLines, which clips to that rectangle. Lines slide in from the left 10
 * frames apart, and later the bar, clip and lines all move right.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTStrengthTextView extends AnimateTextView
{
    private static final int[] line0FrameRanges = {140, 230, 251, 351};
    private static final float[] line0ValueRanges = {-0.8f, 0, 0, 0.2f};
    private static final int[] line1FrameRanges = {150, 240, 251, 351};
    private static final float[] line1ValueRanges = {-0.8f, 0, 0, 0.2f};
    private static final int[] line2FrameRanges = {160, 250, 251, 351};
    private static final float[] line2ValueRanges = {-0.8f, 0, 0, 0.2f};
    /**
     * The tail moves over frames 40-130 and the head over frames 0-90, so the stroke grows first
     * and is then shortened from its start; both values are fractions of the path length.
     */
    private static final int[] pathStartFrameRanges = {40, 130};
    private static final float[] pathStartValueRanges = {0, 1.0f};
    private static final int[] pathEndFrameRanges = {0, 90};
    private static final float[] pathEndValueRanges = {0, 1.0f};
    /**
     * Offset factor shared by the strokes and the clip, multiplied in drawBorderShape by
     * maxTextWidth / 2 + 160.
     */
    private static final int[] pathOffsetFrameRanges = {130, 220, 251, 351};
    private static final float[] pathOffsetValueRanges = {0, -1.0f, -1.0f, 1.5f};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF clipRect = new RectF();
    /**
     * Three line heights plus 160; it sets the clip height, where each line sits, and the bar
     * length.
     */
    private float totalTextHeight = 0;
    private float maxTextWidth = 0;
    private float line0Height = 0;
    private float line0Width = 0;
    private float line1Height = 0;
    private float line1Width = 0;
    private float line2Height = 0;
    private float line2Width = 0;
    /**
     * Cap on the tail's fraction of the path, set in refreshTextStyles to the point where the
     * final bar begins.
     */
    private float pathScale = 1.0f;
    private Path textPath = new Path();
    private Matrix pathMatrix = new Matrix();
    private PathMeasure mainPathMeasure = new PathMeasure();
    private PathMeasure mirrorPathMeasure = new PathMeasure();

    protected KeyframeTrack line0Anim = new KeyframeTrack();
    protected KeyframeTrack line1Anim = new KeyframeTrack();
    protected KeyframeTrack line2Anim = new KeyframeTrack();
    protected KeyframeTrack pathStartAnim = new KeyframeTrack();
    protected KeyframeTrack pathEndAnim = new KeyframeTrack();
    protected KeyframeTrack pathOffsetAnim = new KeyframeTrack();

    public HTStrengthTextView(Context context) {
        super(context);
        init();
    }

    public HTStrengthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // 笔刷样式
        {
            shapeStyles = new ShapeStyle[]{
                    new ShapeStyle(Color.parseColor("#ff9426")),
            };
            shapeStyles[0].setStrokeWidth(40);
            shapeStyles[0].setStyle(Paint.Style.STROKE);
        }

        // 字体样式
        {
            textStyles = new TextStyle[]{
                    new TextStyle(80),
                    new TextStyle(200),
                    new TextStyle(80),
            };
            textStyles[0].setTextAlign(Paint.Align.LEFT);
            textStyles[0].text = "THE PAIN YOU FEEL TODAY ";
            textStyles[0].fillPaint.setColor(Color.WHITE);

            textStyles[1].setTextAlign(Paint.Align.LEFT);
            textStyles[1].text = "WILL BE THE STRENGTH";
            textStyles[1].fillPaint.setColor(Color.parseColor("#ffad3b"));

            textStyles[2].setTextAlign(Paint.Align.LEFT);
            textStyles[2].text = "YOU FEEL TOMORROW";
            textStyles[2].fillPaint.setColor(Color.WHITE);
        }


    }

    private void initAnimators() {
        BezierEasing easing0 = new BezierEasing(0.23f, 0.07f, 0f, 1f, false);
        BezierEasing easing1 = new BezierEasing(0.38f, 0f, 0f, 0.89f, false);

        line0Anim.addKeyframe(line0FrameRanges[0], line0FrameRanges[1], line0ValueRanges[0], line0ValueRanges[1], easing0);
        line0Anim.addKeyframe(line0FrameRanges[2], line0FrameRanges[3], line0ValueRanges[2], line0ValueRanges[3], easing0);

        line1Anim.addKeyframe(line1FrameRanges[0], line1FrameRanges[1], line1ValueRanges[0], line1ValueRanges[1], easing0);
        line1Anim.addKeyframe(line1FrameRanges[2], line1FrameRanges[3], line1ValueRanges[2], line1ValueRanges[3], easing0);

        line2Anim.addKeyframe(line2FrameRanges[0], line2FrameRanges[1], line2ValueRanges[0], line2ValueRanges[1], easing0);
        line2Anim.addKeyframe(line2FrameRanges[2], line2FrameRanges[3], line2ValueRanges[2], line2ValueRanges[3], easing0);

        pathStartAnim.addKeyframe(pathStartFrameRanges[0], pathStartFrameRanges[1], pathStartValueRanges[0], pathStartValueRanges[1], easing1);

        pathEndAnim.addKeyframe(pathEndFrameRanges[0], pathEndFrameRanges[1], pathEndValueRanges[0], pathEndValueRanges[1], easing1);

        pathOffsetAnim.addKeyframe(pathOffsetFrameRanges[0], pathOffsetFrameRanges[1], pathOffsetValueRanges[0], pathOffsetValueRanges[1], easing1);
        pathOffsetAnim.addKeyframe(pathOffsetFrameRanges[2], pathOffsetFrameRanges[3], pathOffsetValueRanges[2], pathOffsetValueRanges[3], easing1);
    }

    //竖直方向以取景框中心为轴线，翻转一个点
    public float mirrorY(float y) {
        // Example: with center.y 500, y 300 maps to 700.
        return center.y + (center.y - y);
    }

    //绘制边框形状
    public void drawBorderShape(Canvas canvas) {
        //路径绘制
        float pathStartProgress = Math.min(pathStartAnim.valueAt(currentFrame), pathScale);
        float pathEndProgress2 = pathEndAnim.valueAt(currentFrame);
        float pathOffsetProgress = pathOffsetAnim.valueAt(currentFrame);
        // Example: maxTextWidth 1000 gives a span of 660, so offset -1 shifts the strokes and clip
        // 660 left and offset 1.5 shifts them 990 right.
        float pathXOffset = pathOffsetProgress * (maxTextWidth / 2 + 80 + 80);
        {
            //主路径
            {
                // Capping the tail at pathScale stops it at pt10. Once it gets there, the last leg
                // (from center.y up by (totalTextHeight + 160) / 2) stays drawn as the bar, and
                // the mirror keeps the matching leg below.
                float pathStart = mainPathMeasure.getLength() * pathStartProgress;
                float pathStop = mainPathMeasure.getLength() * pathEndProgress2;
                textPath.reset();
                // Zero-length line at the origin; getSegment is asked to start with a moveTo, so
                // the extracted piece is not joined to it.
                textPath.lineTo(0, 0);
                mainPathMeasure.getSegment(pathStart, pathStop, textPath, true);
                // setTranslate replaces the matrix, so the offset does not accumulate across
                // strokes or frames.
                pathMatrix.setTranslate(pathXOffset, 0);
                textPath.transform(pathMatrix);
                drawPathStyled(canvas, textPath, 0);
            }
            //对称路径
            {
                // Reflection keeps lengths, so distances taken from the main path are valid on the
                // mirror path.
                float pathStart = mainPathMeasure.getLength() * pathStartProgress;
                float pathStop = mainPathMeasure.getLength() * pathEndProgress2;
                textPath.reset();
                textPath.lineTo(0, 0);
                mirrorPathMeasure.getSegment(pathStart, pathStop, textPath, true);
                pathMatrix.setTranslate(pathXOffset, 0);
                textPath.transform(pathMatrix);
                drawPathStyled(canvas, textPath, 0);
            }
        }

        //文字裁剪矩形
        {
            // At offset 0 the clip starts at center.x + 100, right of the text that begins at
            // center.x - maxTextWidth / 2, so nothing shows. At -1 it starts 60 left of the text.
            // Example: maxTextWidth 1000 moves the left edge from center.x + 100 to center.x -
            // 560.
            float boxLeft = center.x + 100 + pathXOffset;
            float boxTop = center.y - totalTextHeight / 2;
            // On exit the clip outruns the lines. With maxTextWidth 1000 at offset 1.5, its left
            // edge is at center.x + 1090, while lines shifted 200 right end by center.x + 700, so
            // they are fully clipped.
            float boxRight = center.x + 100 + pathXOffset + maxTextWidth * 1.5f;
            float boxBottom = center.y + totalTextHeight / 2;
            clipRect.set(boxLeft, boxTop, boxRight, boxBottom);
        }
    }

    //绘制所有文字百分比动画
    public void drawTextLines(Canvas canvas) {
        // Negative factors scale by the line's own width, positive ones by maxTextWidth. A
        // 900-wide line at -0.8 starts 720 left of rest; at 0.2 with maxTextWidth 1000 it ends 200
        // right.
        float textALeft = line0Anim.valueAt(currentFrame) * (line0Anim.valueAt(currentFrame) < 0 ? line0Width : maxTextWidth);
        float textBLeft = line1Anim.valueAt(currentFrame) * (line1Anim.valueAt(currentFrame) < 0 ? line1Width : maxTextWidth);
        float textCLeft = line2Anim.valueAt(currentFrame) * (line2Anim.valueAt(currentFrame) < 0 ? line2Width : maxTextWidth);
        {
            canvas.save();
            // clipRect is written in drawBorderShape, so that method must run earlier in the same
            // frame.
            canvas.clipRect(clipRect);

            float itemBiasY = 45;
            // Lines rest left-aligned at the left edge of the widest line, so the block is
            // centred; 45 matches the value passed to measureMultiLine.
            float itemLeft = center.x - maxTextWidth / 2;
            {
                drawItemLines(canvas, textStyles[0], '\n', itemLeft + textALeft, center.y - totalTextHeight / 2 + line0Height / 2, itemBiasY);
            }
            {
                drawItemLines(canvas, textStyles[1], '\n', itemLeft + textBLeft, center.y, itemBiasY);
            }
            {
                drawItemLines(canvas, textStyles[2], '\n', itemLeft + textCLeft, center.y + totalTextHeight / 2 - line2Height / 2, itemBiasY);
            }

            canvas.restore();
        }
    }

    /**
     * Recomputes every size, both paths, pathScale and fitRect from the current text and center;
     * onDraw reads the values left here.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        final float borderSize = 120;
        final float textBiasH = 160;

        Paint textMeasurePaint = new Paint();
        {
            textMeasurePaint.set(textStyles[0].fillPaint);

            line0Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), textMeasurePaint);
            line0Height = measureMultiLine(textStyles[0].text, '\n', 45, textMeasurePaint, true);

            textMeasurePaint.set(textStyles[1].fillPaint);

            line1Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), textMeasurePaint);
            line1Height = measureMultiLine(textStyles[1].text, '\n', 45, textMeasurePaint, true);

            textMeasurePaint.set(textStyles[2].fillPaint);

            line2Width = maxLineWidth(splitLines(textStyles[2].text, '\n'), textMeasurePaint);
            line2Height = measureMultiLine(textStyles[2].text, '\n', 45, textMeasurePaint, true);

            totalTextHeight = line0Height + line1Height + line2Height + textBiasH;
            maxTextWidth = Math.max(Math.max(line0Width, line1Width), line2Width);
        }

        //创建路径，路径上点为相对于取景框中心的偏移
        {
            // Points relative to center: from 1600 above down to 80 above, 400 left, up to 480
            // above, right to 80 left of center, down to 280 above, and left to about 293 left. It
            // then goes up to 380 above, right to about 187 left, down to center.y, right to 80
            // right, and finally up by (totalTextHeight + 160) / 2.
            PointF pt0 = new PointF(center.x, center.y - 1600);
            PointF pt1 = new PointF(center.x, center.y - 80);
            PointF pt2 = new PointF(center.x - 400, pt1.y);
            PointF pt3 = new PointF(pt2.x, pt2.y - 400);
            PointF pt4 = new PointF(center.x - 80, pt3.y);
            PointF pt5 = new PointF(pt4.x, (pt1.y + pt4.y) / 2);
            PointF pt6 = new PointF(pt3.x + (pt5.x - pt3.x) / 3, pt5.y);
            PointF pt7 = new PointF(pt6.x, (pt4.y + pt5.y) / 2);
            PointF pt8 = new PointF((pt6.x + pt5.x) / 2, pt7.y);
            PointF pt9 = new PointF(pt8.x, center.y);
            PointF pt10 = new PointF(center.x + 80, pt9.y);
            PointF pt11 = new PointF(pt10.x, center.y - (totalTextHeight + 160) / 2);

            Path drawPath0 = new Path();
            Path drawPath1 = new Path();
            drawPath0.reset();
            drawPath0.moveTo(pt0.x, pt0.y);
            drawPath0.lineTo(pt1.x, pt1.y);
            drawPath0.lineTo(pt2.x, pt2.y);
            drawPath0.lineTo(pt3.x, pt3.y);
            drawPath0.lineTo(pt4.x, pt4.y);
            drawPath0.lineTo(pt5.x, pt5.y);
            drawPath0.lineTo(pt6.x, pt6.y);
            drawPath0.lineTo(pt7.x, pt7.y);
            drawPath0.lineTo(pt8.x, pt8.y);
            drawPath0.lineTo(pt9.x, pt9.y);
            drawPath0.lineTo(pt10.x, pt10.y);
            drawPath0.lineTo(pt11.x, pt11.y);
            drawPath1.reset();
            // The mirrored bar runs down from center.y by the same amount, so the two bars
            // together span totalTextHeight + 160.
            drawPath1.moveTo(pt0.x, mirrorY(pt0.y));
            drawPath1.lineTo(pt1.x, mirrorY(pt1.y));
            drawPath1.lineTo(pt2.x, mirrorY(pt2.y));
            drawPath1.lineTo(pt3.x, mirrorY(pt3.y));
            drawPath1.lineTo(pt4.x, mirrorY(pt4.y));
            drawPath1.lineTo(pt5.x, mirrorY(pt5.y));
            drawPath1.lineTo(pt6.x, mirrorY(pt6.y));
            drawPath1.lineTo(pt7.x, mirrorY(pt7.y));
            drawPath1.lineTo(pt8.x, mirrorY(pt8.y));
            drawPath1.lineTo(pt9.x, mirrorY(pt9.y));
            drawPath1.lineTo(pt10.x, mirrorY(pt10.y));
            drawPath1.lineTo(pt11.x, mirrorY(pt11.y));

            mainPathMeasure.setPath(drawPath0, false);
            mirrorPathMeasure.setPath(drawPath1, false);

            float mainLength = mainPathMeasure.getLength();
            // cropLength equals the pt10-to-pt11 leg, so pathScale is the fraction at pt10.
            // Example: text height 640 gives cropLength 400; with mainLength 5000, pathScale is
            // 0.92.
            float cropLength = (totalTextHeight + 160) / 2;
            pathScale = 1 - cropLength / mainLength;

        }

        //获取边框矩形
        {
            // fitRect is maxTextWidth + 200 wide and totalTextHeight + 160 tall, centred on
            // center.
            float boxWidth = maxTextWidth + borderSize + 80;
            float boxHeight = textBiasH + totalTextHeight;
            float boxLeft = center.x - boxWidth / 2;
            float boxTop = center.y - boxHeight / 2;
            float boxRight = center.x + boxWidth / 2;
            float boxBottom = center.y + boxHeight / 2;
            fitRect.set(boxLeft, boxTop, boxRight, boxBottom);
        }

    }

    public void init() {
        initAnimators();
        initStyles();
    }


    /**
     * fitRect stays empty until refreshTextStyles has run, so these sizes are zero before that.
     */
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

    @Override
    public int getTotalFrame() {
        return 351;
    }

    @Override
    public int getStillFrame() {
        return 250;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorderShape(canvas);
        drawTextLines(canvas);
    }
}
