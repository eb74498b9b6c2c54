/*
 * Animates one text item inside a red frame: a solid rectangle with a smaller rectangle clipped
 * out of its middle leaves a band that expands, shrinks in scale and contracts again, while the
 * text grows and fades in within the hollow. drawBorder sets maskRect before drawText clips to it,
 * so onDraw must call them in that order. Frame sizes start as fixed keyframe values and are
 * rewritten in refreshTextStyles from the measured text, with each exit keyframe kept the reverse
 * of its entry.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTModernTextView extends AnimateTextView {
    /**
     * The inner (text) scale runs three frames ahead of the outer (frame) scale; both go 1.1 to
     * 0.8.
     */
    private static final int[] scaleInTimes = new int[]{58, 106};
    private static final int[] scaleOutTimes = new int[]{55, 103};
    /**
     * Each array holds an entry pair then an exit pair of frame numbers.
     */
    private static final int[] sideTimes = new int[]{1, 50, 110, 139};
    private static final int[] fillTimes = new int[]{21, 50, 107, 127};
    private static final int[] glowTimes = new int[]{10, 50, 107, 139};

    private float textWidth;
    private float textBaseline;

    private KeyframeTrack outerScaleAnim = new KeyframeTrack();
    private KeyframeTrack innerScaleAnim = new KeyframeTrack();
    private KeyframeTrack frameWidthAnim = new KeyframeTrack();
    private KeyframeTrack frameHeightAnim = new KeyframeTrack();
    private KeyframeTrack lineStartAnim = new KeyframeTrack();
    private KeyframeTrack lineEndAnim = new KeyframeTrack();
    private KeyframeTrack textFadeAnim = new KeyframeTrack();
    private KeyframeTrack textGrowAnim = new KeyframeTrack();

    private BezierEasing easeIn = new BezierEasing(0.35f, 0.09f, 0.09f, 0.99f, false);
    private RectF textRect = new RectF();
    private BezierEasing easeOut = new BezierEasing(0.54f, 0f, 0.08f, 1, false);
    private RectF maskRect = new RectF();

    public HTModernTextView(Context context) {
        super(context);
        init();
    }

    public HTModernTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBorder(Canvas canvas) {
        // 整体缩放
        canvas.save();
        float outerScale = outerScaleAnim.valueAt(currentFrame);
        canvas.scale(outerScale, outerScale, center.x, center.y);
        // 中间矩形清除
        float clipWidth = frameWidthAnim.valueAt(currentFrame);
        float clipHeight = frameHeightAnim.valueAt(currentFrame);
        maskRect.set(center.x - clipWidth / 2, center.y - clipHeight / 2, center.x + clipWidth / 2, center.y + clipHeight / 2);
        // Removes maskRect from the drawable area, so textRect below shows only as the band
        // between the two rectangles; with a widest line of 1200 the widths peak at 1767 and 1640,
        // a band about 63 pixels thick on each side.
        canvas.clipRect(maskRect, Region.Op.DIFFERENCE);
        // 边线及之间的矩形
        float width = lineStartAnim.valueAt(currentFrame);
        float height = lineEndAnim.valueAt(currentFrame);
        textRect.set(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
        drawRectIn(canvas, textRect, 0);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        float innerScale = innerScaleAnim.valueAt(currentFrame);
        canvas.scale(innerScale, innerScale, center.x, center.y);
        // 文本的缩放 不能超出中间的框
        canvas.clipRect(maskRect);
        float textAnimScale = textGrowAnim.valueAt(currentFrame);
        canvas.scale(textAnimScale, textAnimScale, center.x, center.y);
        float textFade = textFadeAnim.valueAt(currentFrame);
        // textFadeAnim already runs 0 to 255, so it is used as alpha directly.
        textStyles[0].setAlpha((int) textFade);
        drawItemAt(canvas, center.x, center.y, 0);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
            new ShapeStyle(Color.RED),
        };
        textStyles = new TextStyle[] {
            new TextStyle(222f),
        };
        textStyles[0].setText("MODERN DESIGN");
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void initAnimators() {
        outerScaleAnim.addKeyframe(scaleInTimes[0], scaleInTimes[1], 1.1f, 0.8f, value -> easeInOutCubic(value));
        innerScaleAnim.addKeyframe(scaleOutTimes[0], scaleOutTimes[1], 1.1f, 0.8f, value -> easeInOutCubic(value));
        frameWidthAnim.addKeyframe(fillTimes[0], fillTimes[1], 100, 440, easeIn);
        frameWidthAnim.addKeyframe(fillTimes[2], fillTimes[3], 440, 100, value -> easeInOutSine(value));
        frameHeightAnim.addKeyframe(fillTimes[0], fillTimes[1], 0, 351, easeIn);
        frameHeightAnim.addKeyframe(fillTimes[2], fillTimes[3], 351, 0, easeIn);
        lineStartAnim.addKeyframe(sideTimes[0], sideTimes[1], 100, 567, value -> easeInOutQuart(value));
        lineStartAnim.addKeyframe(sideTimes[2], sideTimes[3], 567, 100, value -> easeInOutSine(value));
        lineEndAnim.addKeyframe(sideTimes[0], sideTimes[1], 0, 486, easeOut);
        lineEndAnim.addKeyframe(sideTimes[2], sideTimes[3], 486, 0, easeIn);
        textFadeAnim.addKeyframe(glowTimes[0], glowTimes[1], 0, 255, easeIn);
        textFadeAnim.addKeyframe(glowTimes[2], glowTimes[3], 255, 0, easeIn);
        textGrowAnim.addKeyframe(glowTimes[0], glowTimes[1], 0.4f, 1f, easeIn);
        textGrowAnim.addKeyframe(glowTimes[2], glowTimes[3], 1f, 0.4f, value -> easeInQuad(value));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = maxLineWidth(splitLines("MODERN DESIGN", '\n'), textStyles[0].fillPaint);
        textBaseline = textStyles[0].totalHeight - measureLineHeight(textStyles[0].fillPaint);
        // Entry keyframes are offset by widestLineWidth and exit keyframes copy them reversed, so
        // the frame shrinks back exactly to its start; a widest line of 1200 makes the frame width
        // run 1300 to 1640 and back.
        frameWidthAnim.getKeyframe(0).setStartValue(textStyles[0].widestLineWidth + 100);
        frameWidthAnim.getKeyframe(0).setEndValue(textStyles[0].widestLineWidth + 440);
        frameWidthAnim.getKeyframe(1).setStartValue(frameWidthAnim.getKeyframe(0).getEndValue());
        frameWidthAnim.getKeyframe(1).setEndValue(frameWidthAnim.getKeyframe(0).getStartValue());
        lineStartAnim.getKeyframe(0).setStartValue(textStyles[0].widestLineWidth + 100);
        lineStartAnim.getKeyframe(0).setEndValue(textStyles[0].widestLineWidth + 567);
        lineStartAnim.getKeyframe(1).setStartValue(lineStartAnim.getKeyframe(0).getEndValue());
        lineStartAnim.getKeyframe(1).setEndValue(lineStartAnim.getKeyframe(0).getStartValue());
        // Heights keep their 0 start and end values; only the peak is offset by textBaseline.
        frameHeightAnim.getKeyframe(0).setEndValue(textBaseline + 351);
        frameHeightAnim.getKeyframe(1).setStartValue(frameHeightAnim.getKeyframe(0).getEndValue());
        lineEndAnim.getKeyframe(0).setEndValue(textBaseline + 486);
        lineEndAnim.getKeyframe(1).setStartValue(lineEndAnim.getKeyframe(0).getEndValue());
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Peak line height times the peak outer scale of 1.1.
        return (textBaseline + 486)  * 1.1f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Taking the larger of text width and the widest line keeps the bound at least the frame's
        // peak width, widestLineWidth + 567, times the 1.1 peak scale.
        return (Math.max(textWidth, textStyles[0].widestLineWidth) + 567) * 1.1f;
    }

    @Override
    public int getStillFrame() {
        // Frame 106 ends the outer scale keyframe, the last entry motion; exits begin at 107.
        return 106;
    }

    @Override
    public int getTotalFrame() {
        // The border and text exit keyframes end at frame 139.
        return 139;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawText(canvas);
    }
}
