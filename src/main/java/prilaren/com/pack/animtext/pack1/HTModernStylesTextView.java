/*
 * Animates a two-part title card: a red outline that draws itself around a rectangle, a filled bar
 * straddling the rectangle's bottom edge, and two centred text items that rise, fade and are
 * clipped to those shapes. The moving values come from KeyframeTrack objects built once in
 * initAnimators and sampled at currentFrame. refreshTextStyles measures both texts and derives
 * outerRect, bottomRect, the outline held by pathMeasure and fitRect, so drawing has real geometry
 * only after it runs. onDraw calls drawOutlineAndBar before drawTexts because the former writes
 * textClipRect and bottomClipRect, which the latter clips to.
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

public class HTModernStylesTextView extends AnimateTextView {
    /**
     * Two keyframes packed into one array: indices 0–1 (frames 63–111) drive outerScaleAnim and
     * indices 2–3 (frames 69–117) drive bottomScaleAnim, so the bar repeats the outline's 1.3-to-1
     * pulse six frames later.
     */
    private static final int[] pulseTimes = new int[]{63, 111, 69, 117};
    private static final float[] pulseScales = new float[]{1.3f, 1f, 1.3f, 1f};
    private static final int[] pathScaleTimes = new int[]{122, 162};
    private static final float[] pathScaleValues = new float[]{1f, 0f};
    private static final int[] strokeWidthTimes = new int[]{153, 162};
    private static final float[] strokeWidthValues = new float[]{1f, 0f};
    /**
     * Both pairs span frames 0–70; with pathValues the segment start runs 0.5 to 0 while the end
     * runs 0.5 to 1, so the stroke spreads from the path's midpoint in both directions until it
     * covers the whole loop.
     */
    private static final int[] pathTimes = new int[]{0, 70, 0, 70};
    private static final float[] pathValues = new float[]{0.5f, 0f, 0.5f, 1f};
    /**
     * Frames 22–67 are the bar's entry and 130–170 its exit; the first four textScaleValues feed
     * textEnterAnim (0 to 1, then 1 to 0) and the last four feed barGrowAnim (1 to 1, then 2 to
     * 2).
     */
    private static final int[] textScaleTimes = new int[]{22, 67, 130, 170};
    private static final float[] textScaleValues = new float[]{0f, 1f, 1f, 0f, 1f, 1, 2, 2};
    private static final int[] topTextTimes = new int[]{60, 108, 66, 114};
    private static final float[] topTextScales = new float[]{1.3f, 1f, 1.3f, 1f};
    private static final int[] topSlideTimes = new int[]{118, 158};
    private static final float[] topSlideValues = new float[]{1f, 0.4f};
    private static final int[] topLineFadeTimes = new int[]{19, 64};
    private static final float[] topLineFadeValues = new float[]{0.6f, 0f};
    private static final int[] topFadeTimes = new int[]{19, 70, 118, 158};
    private static final float[] topFadeValues = new float[]{0f, 1f, 1f, 0f};
    private static final int[] bottomSlideTimes = new int[]{126, 166};
    private static final float[] bottomSlideValues = new float[]{1f, 0.4f};
    private static final int[] bottomLineFadeTimes = new int[]{25, 70};
    private static final float[] bottomLineFadeValues = new float[]{0.6f, 0f};
    private static final int[] bottomFadeTimes = new int[]{25, 70, 126, 166};
    private static final float[] bottomFadeValues = new float[]{0f, 1f, 1f, 0f};
    private RectF fitRect = new RectF();

    private int measuredWidth;
    private int measuredHeight;
    /**
     * Rewritten every frame by drawOutlineAndBar and used as the title's clip.
     */
    private RectF textClipRect = new RectF();
    private float topTextHeight = 0;
    private float topTextWidth = 0;
    private RectF bottomClipRect = new RectF();
    private float bottomTextHeight = 0;
    private float bottomTextWidth = 0;
    /**
     * Both stay all zero until refreshTextStyles lays them out around center.
     */
    private RectF outerRect = new RectF();
    private RectF bottomRect = new RectF();
    /**
     * Holds the closed outline from refreshTextStyles; each frame a piece of it is copied into
     * outlinePath.
     */
    private PathMeasure pathMeasure = new PathMeasure();
    private Path outlinePath = new Path();
    private Matrix pathMatrix = new Matrix();

    protected KeyframeTrack outerScaleAnim = new KeyframeTrack();
    protected KeyframeTrack bottomScaleAnim = new KeyframeTrack();
    protected KeyframeTrack pathScaleYAnim = new KeyframeTrack();
    protected KeyframeTrack strokeWidthAnim = new KeyframeTrack();
    protected KeyframeTrack pathStartAnim = new KeyframeTrack();
    protected KeyframeTrack pathEndAnim = new KeyframeTrack();
    protected KeyframeTrack textEnterAnim = new KeyframeTrack();
    protected KeyframeTrack barGrowAnim = new KeyframeTrack();
    protected KeyframeTrack topTextScaleAnim = new KeyframeTrack();
    protected KeyframeTrack bottomTextScaleAnim = new KeyframeTrack();
    protected KeyframeTrack topTextSlideAnim = new KeyframeTrack();
    protected KeyframeTrack topLineFadeAnim = new KeyframeTrack();
    protected KeyframeTrack topTextFadeAnim = new KeyframeTrack();
    protected KeyframeTrack bottomTextSlideAnim = new KeyframeTrack();
    protected KeyframeTrack bottomLineFadeAnim = new KeyframeTrack();
    protected KeyframeTrack bottomTextFadeAnim = new KeyframeTrack();

    public HTModernStylesTextView(Context context) {
        super(context);
        init();
    }

    public HTModernStylesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
            new ShapeStyle(Color.parseColor("#fd3d5b")),
        };
        // Base width only; drawOutlineAndBar overwrites it each frame with 30 times the stroke
        // track.
        shapeStyles[0].setStrokeWidth(30);
        textStyles = new TextStyle[] {
            new TextStyle(240f),
            new TextStyle(72f),
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "MODERN";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "UNIQUE STYLES";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // 矩形框和线条 缩放
        BezierEasing easeIn = new BezierEasing(0.56f, 0, 0.7f, 0.93f, false);
        outerScaleAnim.addKeyframe(pulseTimes[0], pulseTimes[1], pulseScales[0], pulseScales[1], value -> easeInOutCubic(value));
        bottomScaleAnim.addKeyframe(pulseTimes[2], pulseTimes[3], pulseScales[2], pulseScales[3], value -> easeInOutCubic(value));
        // 矩形框 上下边线
        pathScaleYAnim.addKeyframe(pathScaleTimes[0], pathScaleTimes[1], pathScaleValues[0], pathScaleValues[1], easeIn);
        strokeWidthAnim.addKeyframe(strokeWidthTimes[0], strokeWidthTimes[1], strokeWidthValues[0], strokeWidthValues[1]);
        pathStartAnim.addKeyframe(pathTimes[0], pathTimes[1], pathValues[0], pathValues[1], value -> easeInOutCubic(value));
        pathEndAnim.addKeyframe(pathTimes[2], pathTimes[3], pathValues[2], pathValues[3], value -> easeInOutCubic(value));
        // 文本伸缩
        textEnterAnim.addKeyframe(textScaleTimes[0], textScaleTimes[1], textScaleValues[0], textScaleValues[1], value -> easeInOutExpo(value));
        textEnterAnim.addKeyframe(textScaleTimes[2], textScaleTimes[3], textScaleValues[2], textScaleValues[3], easeIn);
        // barGrowAnim holds 1 during entry and 2 during exit; drawOutlineAndBar reads it only as a
        // phase flag choosing where the bar grows from.
        barGrowAnim.addKeyframe(textScaleTimes[0], textScaleTimes[1], textScaleValues[4], textScaleValues[5]);
        barGrowAnim.addKeyframe(textScaleTimes[2], textScaleTimes[3], textScaleValues[6], textScaleValues[7]);

        // title  文本 缩放
        topTextScaleAnim.addKeyframe(topTextTimes[0], topTextTimes[1], topTextScales[0], topTextScales[1], value -> easeInOutQuart(value));
        bottomTextScaleAnim.addKeyframe(topTextTimes[2], topTextTimes[3], topTextScales[2], topTextScales[3], value -> easeInOutQuart(value));

        // title  文本 退场缩放
        topTextSlideAnim.addKeyframe(topSlideTimes[0], topSlideTimes[1], topSlideValues[0], topSlideValues[1], easeIn);
        // title  文本 上下位移
        topLineFadeAnim.addKeyframe(topLineFadeTimes[0], topLineFadeTimes[1], topLineFadeValues[0], topLineFadeValues[1], value -> easeInOutQuart(value));
        // title  文本 透明度
        topTextFadeAnim.addKeyframe(topFadeTimes[0], topFadeTimes[1], topFadeValues[0], topFadeValues[1], value -> easeInOutCubic(value));
        topTextFadeAnim.addKeyframe(topFadeTimes[2], topFadeTimes[3], topFadeValues[2], topFadeValues[3], value -> easeInOutCubic(value));

        // subtitle  文本 退场缩放
        bottomTextSlideAnim.addKeyframe(bottomSlideTimes[0], bottomSlideTimes[1], bottomSlideValues[0], bottomSlideValues[1], easeIn);
        // subtitle  文本 上下位移
        bottomLineFadeAnim.addKeyframe(bottomLineFadeTimes[0], bottomLineFadeTimes[1], bottomLineFadeValues[0], bottomLineFadeValues[1], value -> easeInOutQuart(value));
        // subtitle  文本 透明度
        bottomTextFadeAnim.addKeyframe(bottomFadeTimes[0], bottomFadeTimes[1], bottomFadeValues[0], bottomFadeValues[1], value -> easeInOutCubic(value));
        bottomTextFadeAnim.addKeyframe(bottomFadeTimes[2], bottomFadeTimes[3], bottomFadeValues[2], bottomFadeValues[3], easeIn);
    }

    /**
     * Besides drawing, stores this frame's clip rectangles for drawTexts, so it must run first.
     */
    public void drawOutlineAndBar(Canvas canvas) {
        float outerScale = outerScaleAnim.valueAt(currentFrame);
        float pathScaleY = pathScaleYAnim.valueAt(currentFrame);
        float strokeWidth = strokeWidthAnim.valueAt(currentFrame);
        float pathStart = pathStartAnim.valueAt(currentFrame);
        float pathEnd = pathEndAnim.valueAt(currentFrame);

        // 外框线条
        canvas.save();
        canvas.scale(outerScale, outerScale, center.x, center.y);
        outlinePath.reset();
        outlinePath.lineTo(0, 0);
        float pathLength = pathMeasure.getLength();
        // Fractions of the perimeter become distances. The path starts at top centre and runs
        // left, down, along the bottom, up and back, so a 1000 by 400 rectangle has length 2800
        // and the 0.5 point, 1400 (500 + 400 + 500), lands at bottom centre.
        pathMeasure.getSegment(pathStart * pathLength, pathEnd * pathLength, outlinePath, true);
        // Squashes the segment toward center.y as pathScaleY falls from 1 to 0 over frames
        // 122–162, closing the top and bottom edges onto each other.
        pathMatrix.setScale(1f, pathScaleY, center.x, center.y);
        outlinePath.transform(pathMatrix);
        // A zero width skips the stroke; otherwise the track value is multiplied by 30, so 0.5
        // gives a 15-pixel stroke.
        if (strokeWidth > 0) {
            shapeStyles[0].setStrokeWidth(strokeWidth * 30);
            shapeStyles[0].setStyle(Paint.Style.STROKE);
            drawPathStyled(canvas, outlinePath, 0);
        }
        canvas.restore();
        // 文本裁剪区域
        float outerVisibleHeight = outerRect.height() * pathScaleY;
        textClipRect.set(outerRect.left, outerRect.centerY() - outerVisibleHeight / 2, outerRect.right, outerRect.centerY() + outerVisibleHeight / 2 - bottomRect.height() / 2);

        // 底部条
        float bottomBarScale = bottomScaleAnim.valueAt(currentFrame);
        float bottomBarProgress = textEnterAnim.valueAt(currentFrame);
        float bottomTextAnimProgress = barGrowAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(bottomBarScale, bottomBarScale, center.x, center.y);
        float bottomVisibleHeight = bottomRect.height() * bottomBarProgress;
        shapeStyles[0].setStyle(Paint.Style.FILL);
        // Exit phase (barGrowAnim at 2) shrinks the bar toward its vertical centre; entry grows it
        // upward from its bottom edge. The clip copies whichever shape was drawn.
        if (bottomTextAnimProgress > 1) {
            drawRectStyled(canvas, bottomRect.left, bottomRect.centerY() - bottomVisibleHeight / 2, bottomRect.right, bottomRect.centerY() + bottomVisibleHeight / 2, 0);
            bottomClipRect.set(bottomRect.left, bottomRect.centerY() - bottomVisibleHeight / 2, bottomRect.right, bottomRect.centerY() + bottomVisibleHeight / 2);
        } else {
            drawRectStyled(canvas, bottomRect.left, bottomRect.bottom - bottomVisibleHeight, bottomRect.right, bottomRect.bottom, 0);
            bottomClipRect.set(bottomRect.left, bottomRect.bottom - bottomVisibleHeight, bottomRect.right, bottomRect.bottom);
        }
        canvas.restore();
    }

    /**
     * Title and subtitle each get their own save/restore so one item's scale and clip never reach
     * the other.
     */
    public void drawTexts(Canvas canvas) {
        // title 文本
        float textScale = topTextScaleAnim.valueAt(currentFrame);
        float textSlide = topTextSlideAnim.valueAt(currentFrame);
        float textLineScale = topLineFadeAnim.valueAt(currentFrame);
        float textFade = topTextFadeAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(textScale, textScale, center.x, center.y);
        // The clip is applied after the pulse scale, so it scales along with the title.
        canvas.clipRect(textClipRect);
        // Resting line is 85 pixels plus half the title height below outerRect.top; multiplying by
        // 1 + topLineFadeAnim starts it lower, e.g. rest 385 with 0.6 gives 616, settling as the
        // track reaches 0 at frame 64.
        float textY = (outerRect.top + 70 + 15 + topTextHeight / 2) * (textLineScale + 1);
        // Exit shrink from 1 to 0.4 over frames 118–158, centred on the title's own line so it
        // does not drift toward the card centre.
        canvas.scale(textSlide, textSlide, center.x, textY);
        textStyles[0].setAlpha((int) (textFade * 255));
        drawItemLines(canvas, textStyles[0], '\n', center.x, textY, 68);

        canvas.restore();
        // subtitle 文本
        float sTextScale = bottomTextScaleAnim.valueAt(currentFrame);
        float sTextSlide = bottomTextSlideAnim.valueAt(currentFrame);
        float sTextLineScale = bottomLineFadeAnim.valueAt(currentFrame);
        float sTextFade = bottomTextFadeAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(sTextScale, sTextScale, center.x, center.y);
        canvas.clipRect(bottomClipRect);
        canvas.scale(sTextSlide, sTextSlide, center.x, bottomRect.centerY());
        // Starts 0.6 bar heights below the bar centre and rises to it by frame 70; the bar clip
        // hides whatever is still below the bar.
        float y = bottomRect.centerY() + bottomRect.height() * sTextLineScale;
        textStyles[1].setAlpha((int) (sTextFade * 255));
        drawItemLines(canvas, textStyles[1], '\n', center.x, y, 68);

        canvas.restore();
    }

    /**
     * Measures both texts with a copy of each fill paint and lays out all geometry from the
     * results; nothing else recomputes it.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        Paint tempPaint = new Paint();
        tempPaint.set(textStyles[0].fillPaint);
        topTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        topTextHeight = measureMultiLine(textStyles[0].text, '\n', 45f, tempPaint, true);
        tempPaint.set(textStyles[1].fillPaint);
        bottomTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint);
        bottomTextHeight = measureMultiLine(textStyles[1].text, '\n', 45f, tempPaint, true);
        // Outline is the title width plus 510 wide, and the title height, half the subtitle height
        // and 205 pixels of padding tall.
        float width = topTextWidth + 480 + 30;
        float height = topTextHeight + bottomTextHeight / 2 + 35 + 35 + 105 + 30;
        outerRect.set(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
        float bottomWidth = bottomTextWidth + 30 + 210;
        float bottomHeight = bottomTextHeight + 35 + 35;
        // Centred on outerRect.bottom, so half the bar hangs below the outline.
        bottomRect.set(center.x - bottomWidth / 2, outerRect.bottom - bottomHeight / 2, center.x + bottomWidth / 2, outerRect.bottom + bottomHeight / 2);

        // Starts and ends at the top midpoint, which becomes the seam where the stroke's two
        // growing ends meet.
        Path sinkPath = new Path();
        sinkPath.moveTo(outerRect.left + width / 2, outerRect.top);
        sinkPath.lineTo(outerRect.left, outerRect.top);
        sinkPath.lineTo(outerRect.left, outerRect.bottom);
        sinkPath.lineTo(outerRect.right, outerRect.bottom);
        sinkPath.lineTo(outerRect.right, outerRect.top);
        sinkPath.lineTo(outerRect.left + width / 2, outerRect.top);
        pathMeasure.setPath(sinkPath, true);

        // Adds a 30 margin plus the bar half hanging below, then divides by 0.7 so the card fills
        // 70% of the fit area; an outline 1000 wide gives (1000 + 30) / 0.7 ≈ 1471.
        width = (outerRect.width() + 30) / 0.7f;
        height = (outerRect.height() + 30 + bottomRect.height() / 2) / 0.7f;
        fitRect.set(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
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
        // Frame 117 ends the last entry keyframe (the bar pulse) and the first exit keyframe
        // starts at 118, so everything is at rest here.
        return 117;
    }

    @Override
    public int getTotalFrame() {
        return 170;
    }

    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOutlineAndBar(canvas);
        drawTexts(canvas);
    }
}
