/*
 * Plays a keyframed caption: a red outline is traced around two right-aligned text lines, which
 * slide and fade in, pulse, then slide out while the outline squashes toward its right edge.
 * refreshTextStyles measures both lines, sets frameRect and fitRect, and loads the outline into
 * pathMeasure. onDraw then calls drawFrame, which draws a stroked and a filled segment of that
 * outline and sets clipRect. drawLineTexts comes next and clips each line to that clipRect, so it
 * depends on drawFrame running first in the same pass. Every track is sampled at currentFrame on
 * each draw.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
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

public class HTResolutionTextView extends AnimateTextView {

    public HTResolutionTextView(Context context) {
        super(context);

        init();
    }

    public HTResolutionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    // 缩放的关键帧信息
    private static final int[] scaleInFrames = {82, 123};
    /**
     * The whole group shrinks from full size to 0.8 between frames 82 and 123, and the shrink ends
     * on the frame getStillFrame returns.
     */
    private static final float[] scaleInValues = {1f, 0.8f};

    /**
     * The fade value squashes the outline horizontally through pathMatrix and narrows clipRect
     * from the left. It runs from 1 to 0 over frames 134 to 174, ending on the frame getTotalFrame
     * returns.
     */
    private static final int[] fadeOutFrames = {134, 174};
    private static final float[] fadeOutValues = {1f, 0f};

    /**
     * These arrays pack two keyframes as start/end pairs: entries 0 and 1 feed track A and entries
     * 2 and 3 feed track B. A moves from 0.5 to 0 and B from 0.5 to 1, so the drawn segment grows
     * outward from the outline's midpoint in both directions.
     */
    private static final int[] slideFrames = {10, 80, 10, 80};
    private static final float[] slideValues = {0.5f, 0f, 0.5f, 1f};

    /**
     * Same layout as the slide arrays, but over frames 0 to 70, so the stroked wipe leads the
     * filled slide by ten frames.
     */
    private static final int[] wipeFrames = {0, 70, 0, 70};
    private static final float[] wipeValues = {0.5f, 0f, 0.5f, 1f};

    /**
     * The first line pulses over frames 75 to 116 and the second over 78 to 120, a few frames
     * behind it.
     */
    private static final int[] pulseFrames = {75, 116, 78, 120};
    private static final float[] pulseValues = {1f, 0.8f, 1f, 0.8f};

    /**
     * dashOffsetA is added to the first line's x, so the text slides in from 916 px to the right
     * during frames 34 to 74 and slides back out during 124 to 164.
     */
    private static final int[] blinkFramesA = {34, 74, 124, 164};
    private static final float[] dashOffsetA = {916f, 0f, 0f, 916f};

    private static final int[] blinkFramesB = {34, 74, 124, 164};
    /**
     * Alpha for the first line follows the same frames as its offset, rising to opaque while it
     * slides in and dropping back to clear while it slides out.
     */
    private static final float[] alphaBlinkValuesA = {0f, 1f, 1f, 0f};

    /**
     * The second line repeats the first line's offset and alpha curves five frames later, with a
     * start offset of 907 instead of 916.
     */
    private static final int[] blinkFramesC = {39, 79, 129, 169};
    private static final float[] dashOffsetB = {907f, 0f, 0f, 907f};

    private static final int[] blinkFramesD = {39, 79, 129, 169};
    private static final float[] alphaBlinkValuesB = {0f, 1f, 1f, 0f};

    /**
     * fitRect is frameRect grown by 15 px on each side, and it is what getFitRect and the max-size
     * getters report.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float totalTextHeight = 0f;
    private float maxTextWidth = 0f;
    private RectF clipRect = new RectF();          // 裁剪矩形，用于绘制文字
    private float line1Height = 0f;
    private float line1Width = 0f;
    private float line2Height = 0f;
    private float line2Width = 0f;
    /**
     * Holds the text block plus the fixed margins; its right edge and center.y are the pivot for
     * every scale in this view.
     */
    private RectF frameRect = new RectF();
    /**
     * Loaded with the outline in refreshTextStyles; drawFrame reads only segments of it, so it
     * must be refreshed before the first draw.
     */
    private PathMeasure pathMeasure = new PathMeasure();
    private Path framePath = new Path();
    /**
     * Set in drawFrame's first pass and reused unchanged in the second pass of the same frame.
     */
    private Matrix pathMatrix = new Matrix();

    // 动画数据
    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack fadeAnim = new KeyframeTrack();
    protected KeyframeTrack slideAnimA = new KeyframeTrack();
    protected KeyframeTrack slideAnimB = new KeyframeTrack();
    protected KeyframeTrack wipeAnimA = new KeyframeTrack();
    protected KeyframeTrack wipeAnimB = new KeyframeTrack();
    protected KeyframeTrack pulseAnimA = new KeyframeTrack();
    protected KeyframeTrack pulseAnimB = new KeyframeTrack();
    protected KeyframeTrack blinkAnimA = new KeyframeTrack();
    protected KeyframeTrack blinkAnimB = new KeyframeTrack();
    protected KeyframeTrack blinkAnimC = new KeyframeTrack();
    protected KeyframeTrack blinkAnimD = new KeyframeTrack();

    /**
     * Shape style 0 serves as both the outline stroke and the fill. Both text styles are
     * right-aligned, so the x passed when drawing is where each line ends.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#ee4d60"));
        shapeStyles[0].setStrokeWidth(30f);

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(240f);
        textStyles[1] = new TextStyle(120f);

        textStyles[0].setTextAlign(Paint.Align.RIGHT);
        textStyles[0].text = "HIGH RESOLUTION";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "4k, 2k, 1080p";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    /**
     * The lambdas defer to easeInOutCubic and easeInOutQuart from the base class. The Bezier
     * curves cover the blink tracks: easeB for entry, and easeC or easeD for exit.
     */
    private void initAnimations() {
        BezierEasing easeA = new BezierEasing(0.63f, 0f, 0.74f, 0.93f, false);
        BezierEasing easeB = new BezierEasing(0.4f, 0.39f, 0.36f, 1f, false);
        BezierEasing easeC = new BezierEasing(0.75f, 0.01f, 0.73f, 1f, false);
        BezierEasing easeD = new BezierEasing(0.64f, 0.11f, 0.6f, 0.89f, false);

        scaleAnim.addKeyframe(scaleInFrames[0], scaleInFrames[1], scaleInValues[0], scaleInValues[1],
                t -> easeInOutCubic(t));
        fadeAnim.addKeyframe(fadeOutFrames[0], fadeOutFrames[1], fadeOutValues[0], fadeOutValues[1],
                easeA);
        slideAnimA.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1],
                t -> easeInOutQuart(t));
        slideAnimB.addKeyframe(slideFrames[2], slideFrames[3], slideValues[2], slideValues[3],
                t -> easeInOutQuart(t));
        wipeAnimA.addKeyframe(wipeFrames[0], wipeFrames[1], wipeValues[0], wipeValues[1],
                t -> easeInOutQuart(t));
        wipeAnimB.addKeyframe(wipeFrames[2], wipeFrames[3], wipeValues[2], wipeValues[3],
                t -> easeInOutQuart(t));
        pulseAnimA.addKeyframe(pulseFrames[0], pulseFrames[1], pulseValues[0], pulseValues[1],
                t -> easeInOutCubic(t));
        pulseAnimB.addKeyframe(pulseFrames[2], pulseFrames[3], pulseValues[2], pulseValues[3],
                t -> easeInOutCubic(t));
        blinkAnimA.addKeyframe(blinkFramesA[0], blinkFramesA[1], dashOffsetA[0], dashOffsetA[1],
                easeB);
        blinkAnimA.addKeyframe(blinkFramesA[2], blinkFramesA[3], dashOffsetA[2], dashOffsetA[3],
                easeC);
        blinkAnimB.addKeyframe(blinkFramesB[0], blinkFramesB[1], alphaBlinkValuesA[0], alphaBlinkValuesA[1],
                easeB);
        blinkAnimB.addKeyframe(blinkFramesB[2], blinkFramesB[3], alphaBlinkValuesA[2], alphaBlinkValuesA[3],
                easeD);
        blinkAnimC.addKeyframe(blinkFramesC[0], blinkFramesC[1], dashOffsetB[0], dashOffsetB[1],
                easeB);
        blinkAnimC.addKeyframe(blinkFramesC[2], blinkFramesC[3], dashOffsetB[2], dashOffsetB[3],
                easeC);
        blinkAnimD.addKeyframe(blinkFramesD[0], blinkFramesD[1], alphaBlinkValuesB[0], alphaBlinkValuesB[1],
                easeB);
        blinkAnimD.addKeyframe(blinkFramesD[2], blinkFramesD[3], alphaBlinkValuesB[2], alphaBlinkValuesB[3],
                easeD);
    }

    public void drawFrame(Canvas canvas) {
        float scale = scaleAnim.valueAt(currentFrame);
        float fade = fadeAnim.valueAt(currentFrame);
        float wipeA = wipeAnimA.valueAt(currentFrame);
        float wipeB = wipeAnimB.valueAt(currentFrame);

        canvas.save();
        // Pivoting on the right edge and vertical center makes the outline shrink toward its right
        // side.
        canvas.scale(scale, scale, frameRect.right, center.y);
        // At fade 0.5, a point on the left edge moves halfway toward the right edge, while the
        // right edge stays put.
        pathMatrix.setScale(fade, 1f, frameRect.right, center.y);

        framePath.reset();
        framePath.lineTo(0, 0);
        float pathLength = pathMeasure.getLength();
        // The outline length is 2*width + 2*height + 30, so its midpoint sits 15 px down the right
        // side. For example, with wipeA 0.25 and wipeB 0.75 the segment spans the middle half of
        // the path around that point.
        pathMeasure.getSegment(pathLength * wipeA, pathLength * wipeB, framePath, true);
        framePath.transform(pathMatrix);

        // The stroke is skipped once the fade has nearly reached zero, so no sliver of it remains
        // at the end.
        if (fade > 0.01) {
            shapeStyles[0].setStyle(Paint.Style.STROKE);
            drawPathStyled(canvas, framePath, 0);
        }
        canvas.restore();

        // The second pass reuses the same variables and pathMatrix but samples the slide tracks
        // and draws the segment filled.
        wipeA = slideAnimA.valueAt(currentFrame);
        wipeB = slideAnimB.valueAt(currentFrame);

        canvas.save();
        canvas.scale(scale, scale, frameRect.right, center.y);

        framePath.reset();
        framePath.lineTo(0, 0);
        pathLength = pathMeasure.getLength();
        pathMeasure.getSegment(pathLength * wipeA, pathLength * wipeB, framePath, true);
        framePath.transform(pathMatrix);

        shapeStyles[0].setStyle(Paint.Style.FILL);
        drawPathStyled(canvas, framePath, 0);
        canvas.restore();

        // 裁剪范围
        clipRect.set(frameRect.right - frameRect.width() * fade,
                frameRect.top,
                frameRect.right,
                frameRect.bottom);
    }

    public void drawLineTexts(Canvas canvas) {
        float pulseA = pulseAnimA.valueAt(currentFrame);
        float dashOffset = blinkAnimA.valueAt(currentFrame);
        float alphaBlink = blinkAnimB.valueAt(currentFrame);

        canvas.save();
        // The pulse scales around the same pivot as the frame. clipRect is given in unscaled
        // coordinates, so it shrinks together with the text.
        canvas.scale(pulseA, pulseA, frameRect.right, center.y);
        canvas.clipRect(clipRect);
        // The 85 px inset matches the margin added around the text in refreshTextStyles, so
        // right-aligned text ends just inside the outline.
        float x = frameRect.right - 70f - 15f;
        float y = center.y - totalTextHeight / 2f + line1Height / 2f;
        textStyles[0].setAlpha((int) (255 * alphaBlink));
        // A positive offset pushes the text right, past clipRect's right edge, which hides it
        // while it slides.
        drawItemLines(canvas, textStyles[0], '\n', x + dashOffset, y, 45f);
        canvas.restore();

        pulseA = pulseAnimB.valueAt(currentFrame);
        dashOffset = blinkAnimC.valueAt(currentFrame);
        alphaBlink = blinkAnimD.valueAt(currentFrame);

        canvas.save();
        canvas.scale(pulseA, pulseA, frameRect.right, center.y);
        canvas.clipRect(clipRect);
        x = frameRect.right - 70f - 15f;
        y = center.y + totalTextHeight / 2f - line2Height / 2f;
        textStyles[1].setAlpha((int) (255 * alphaBlink));
        drawItemLines(canvas, textStyles[1], '\n', x + dashOffset, y, 45f);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // Reads the view size on every refresh, although nothing in this class reads these two
        // values.
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint widthPaint = new Paint();

        // 计算line1 高宽
        widthPaint.set(textStyles[0].fillPaint);
        String[] line = splitLines(textStyles[0].text, '\n');
        line1Width = maxLineWidth(line, widthPaint);
        // Both text styles use 45 px line spacing, matching the value drawLineTexts passes when
        // drawing.
        line1Height = measureMultiLine(textStyles[0].text, '\n', 45f, widthPaint, true);

        // 计算line2 高宽
        widthPaint.set(textStyles[1].fillPaint);
        line = splitLines(textStyles[1].text, '\n');
        line2Width = maxLineWidth(line, widthPaint);
        line2Height = measureMultiLine(textStyles[1].text, '\n', 45f, widthPaint, true);

        // 计算总体高度
        totalTextHeight = line1Height + line2Height + 68f;
        // 计算总体宽度
        maxTextWidth = Math.max(line1Width, line2Width);

        // The width is the widest line plus 240, plus 85 on each side. For example, a 1000 px line
        // gives 1000 + 240 + 170 = 1410 px.
        float left = center.x - (maxTextWidth + 240f) / 2f - 70f - 15f;
        float top = center.y - totalTextHeight / 2f - 70f - 15f;
        float right = center.x + (maxTextWidth + 240f) / 2f + 70f + 15f;
        float bottom = center.y + totalTextHeight / 2f + 70f + 15f;
        frameRect.set(left, top, right, bottom);

        // 矩形范围
        Path rect = new Path();
        // Starts at the bottom-left corner, runs clockwise over the top, then back along the
        // bottom to 15 px past the left edge. Closing the path adds the final 15 px.
        rect.moveTo(frameRect.left, frameRect.bottom);
        rect.lineTo(frameRect.left, frameRect.top);
        rect.lineTo(frameRect.right, frameRect.top);
        rect.lineTo(frameRect.right, frameRect.bottom);
        rect.lineTo(frameRect.left - 15f, frameRect.bottom);

        pathMeasure.setPath(rect, true);

        // A worked example: a 1410 by 600 frame gives a 1440 by 630 fitRect around center.
        float fh = frameRect.width() + 30f;
        float fv = frameRect.height() + 30f;
        fitRect.set(center.x - fh / 2f,
                center.y - fv / 2f,
                center.x + fh / 2f,
                center.y + fv / 2f);
    }

    public void init() {
        initAnimations();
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

    @Override
    public int getStillFrame() {
        return 123;
    }

    @Override
    public int getTotalFrame() {
        return 174;
    }

    /**
     * Frame before text, because drawLineTexts clips with the clipRect that drawFrame just set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFrame(canvas);
        drawLineTexts(canvas);
    }
}
