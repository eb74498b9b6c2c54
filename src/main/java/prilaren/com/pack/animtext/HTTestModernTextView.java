/*
 * Animates a title over 139 frames. A red rectangle grows from the centre with a hole cut out of
 * it, the text pops up and fades in inside that hole, and then both shrink away. Each drawn size,
 * scale and alpha comes from a KeyframeTrack evaluated at the current frame. initAnimators fills
 * the tracks with fixed sizes, and refreshTextStyles then rewrites their start and end values from
 * the measured text so the rectangles fit it.
 */
package prilaren.com.pack.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTTestModernTextView extends AnimateTextView {

    private static final int[] framesW = {58, 106};
    private static final int[] framesX = {55, 103};
    private static final int[] framesA = {1, 50, 110, 139};
    private static final int[] framesY = {21, 50, 107, 127};
    private static final int[] framesC = {10, 50, 107, 139};

    public HTTestModernTextView(Context context) {
        super(context);
        init();
    }

    public HTTestModernTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawHollowRect must run first: it sets maskRect, which drawTextLayer then clips to.
        super.onDraw(canvas);
        // 绘制镂空矩形
        drawHollowRect(canvas);
        // 绘制文字层
        drawTextLayer(canvas);
    }

    private void drawHollowRect(Canvas canvas) {
        canvas.save();
        // 外层缩放
        float scale = outerScaleAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);

        // 遮罩
        float clipWidth = clipWidthAnim.valueAt(currentFrame);
        float clipHeight = clipHeightAnim.valueAt(currentFrame);
        maskRect.set(center.x - clipWidth / 2,
                center.y - clipHeight / 2,
                center.x + clipWidth / 2,
                center.y + clipHeight / 2);
        // DIFFERENCE removes the hole from the drawable area, so the reveal rectangle drawn next
        // appears as a frame around an empty centre. The save/restore pair keeps this clip from
        // reaching the text layer.
        canvas.clipRect(maskRect, Region.Op.DIFFERENCE);

        // 颜色矩形
        float revealWidth = revealWidthAnim.valueAt(currentFrame);
        float revealHeight = revealHeightAnim.valueAt(currentFrame);
        revealRect.set(center.x - revealWidth / 2,
                center.y - revealHeight / 2,
                center.x + revealWidth / 2,
                center.y + revealHeight / 2);
        drawRectIn(canvas, revealRect, 0);
        canvas.restore();
    }

    private void drawTextLayer(Canvas canvas) {
        canvas.save();
        // 中间的文字层
        float innerScale = innerScaleAnim.valueAt(currentFrame);
        canvas.scale(innerScale, innerScale, center.x, center.y);
        // Clips to the same hole the rectangle layer cut out, so the text shows only inside it.
        // The rect is applied here under the inner scale, not the outer one used when it was
        // computed.
        canvas.clipRect(maskRect);
        // 弹出动画
        float scale = scaleAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);
        // alphaAnim runs between 0 and 255, so the cast gives a valid Paint alpha.
        textStyles[0].setAlpha((int) alphaAnim.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 0);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.RED),
        };
        textStyles = new TextStyle[]{
                new TextStyle(200.0f),
        };
        textStyles[0].text = "MODERN DESIGN";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }


    private KeyframeTrack outerScaleAnim = new KeyframeTrack();
    private KeyframeTrack innerScaleAnim = new KeyframeTrack();
    private KeyframeTrack clipWidthAnim = new KeyframeTrack();
    private KeyframeTrack clipHeightAnim = new KeyframeTrack();
    private KeyframeTrack revealWidthAnim = new KeyframeTrack();
    private KeyframeTrack revealHeightAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private BezierEasing easeSmooth = new BezierEasing(
            0.35f, 0.09f, 0.09f, 0.99f, false);
    private RectF revealRect = new RectF();
    private BezierEasing easeEnter = new BezierEasing(
            0.54f, 0.0f, 0.08f, 1.0f, false);
    private RectF maskRect = new RectF();

    /**
     * The reveal rectangle grows over frames 1-50 and shrinks over 110-139. The hole grows over
     * 21-50 and shrinks over 107-127. Text alpha and pop scale change over 10-50 and 107-139. The
     * width and height values set here are replaced by refreshTextStyles once the text is
     * measured.
     */
    private void initAnimators() {
        outerScaleAnim.addKeyframe(framesW[0], framesW[1], 1.1f, 0.8f,
                this::easeInOutCubic);
        innerScaleAnim.addKeyframe(framesX[0], framesX[1], 1.1f, 0.8f,
                this::easeInOutCubic);
        clipWidthAnim.addKeyframe(framesY[0], framesY[1], 100, 440,
                easeSmooth);
        clipWidthAnim.addKeyframe(framesY[2], framesY[3], 440, 100,
                this::easeInOutSine);
        clipHeightAnim.addKeyframe(framesY[0], framesY[1], 0, 351,
                easeSmooth);
        clipHeightAnim.addKeyframe(framesY[2], framesY[3], 351, 0,
                easeSmooth);
        revealWidthAnim.addKeyframe(framesA[0], framesA[1], 100, 567,
                this::easeInOutQuart);
        revealWidthAnim.addKeyframe(framesA[2], framesA[3], 567, 100,
                this::easeInOutSine);
        revealHeightAnim.addKeyframe(framesA[0], framesA[1], 0, 486,
                easeEnter);
        revealHeightAnim.addKeyframe(framesA[2], framesA[3], 486, 0,
                easeSmooth);
        alphaAnim.addKeyframe(framesC[0], framesC[1], 0, 255,
                easeSmooth);
        alphaAnim.addKeyframe(framesC[2], framesC[3], 255, 0,
                easeSmooth);
        scaleAnim.addKeyframe(framesC[0], framesC[1], 0.44f, 1.11f,
                easeSmooth);
        scaleAnim.addKeyframe(framesC[2], framesC[3], 1.11f, 0.44f,
                this::easeInQuad);
    }

    private float textWidth;
    private float designWidth;
    private float textHeight;

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // Measures on a copy of the fill paint set to size 222, so the live paint's text size
        // stays as it was.
        Paint textSizePaint = new Paint(textStyles[0].fillPaint);
        textSizePaint.setTextSize(222);
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textSizePaint);
        designWidth = maxLineWidth(splitLines("MODERN DESIGN", '\n'), textSizePaint);
        // Height of the text block minus one line height at size 222; it is added to the fixed
        // height offsets below.
        textHeight = measureItemSpan(textStyles[0], '\n', true) - measureLineHeight(textSizePaint);
        // 根据文字尺寸刷新关键帧的起止值
        clipWidthAnim.getKeyframe(0).setStartValue(textWidth + 100);
        clipWidthAnim.getKeyframe(0).setEndValue(textWidth + 440);
        clipWidthAnim.getKeyframe(1).setStartValue(clipWidthAnim.getKeyframe(0).getEndValue());
        clipWidthAnim.getKeyframe(1).setEndValue(clipWidthAnim.getKeyframe(0).getStartValue());
        revealWidthAnim.getKeyframe(0).setStartValue(textWidth + 100);
        revealWidthAnim.getKeyframe(0).setEndValue(textWidth + 567);
        revealWidthAnim.getKeyframe(1).setStartValue(revealWidthAnim.getKeyframe(0).getEndValue());
        revealWidthAnim.getKeyframe(1).setEndValue(revealWidthAnim.getKeyframe(0).getStartValue());
        clipHeightAnim.getKeyframe(0).setEndValue(textHeight + 351);
        clipHeightAnim.getKeyframe(1).setStartValue(clipHeightAnim.getKeyframe(0).getEndValue());
        revealHeightAnim.getKeyframe(0).setEndValue(textHeight + 486);
        revealHeightAnim.getKeyframe(1).setStartValue(revealHeightAnim.getKeyframe(0).getEndValue());
    }

    @Override
    protected float getAnimateMaxHeight() {
        // 486 is the peak height offset of the reveal rectangle, and 1.1 matches the largest outer
        // scale.
        return (textHeight + 486) * 1.1f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Uses the wider of the current text and the default title, so the reported width never
        // drops below what the default title needs.
        return (Math.max(designWidth, textWidth) + 567) * 1.1f;
    }

    @Override
    public int getStillFrame() {
        // The frame where the outer scale track reaches its end value of 0.8.
        return 106;
    }

    @Override
    public int getTotalFrame() {
        return 139;
    }


}
