/*
 * Draws an animated label: a square picture grows from nothing while turning upright from -77
 * degrees, beside a bubble made of three rounded bars. The bars extend left to right one after
 * another and later retract in reverse order, and the front bar's edge uncovers two text labels.
 * init fills the keyframe tracks once, and refreshTextStyles computes every rectangle from the
 * measured texts and the view center. onDraw reads all tracks at currentFrame and paints the bars
 * and picture before the clipped labels.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTTwitchIntroduceTextView extends AnimateTextView {
    /**
     * Scale and rotation share one timing: they go in over frames 0–60, hold until 250 and go out
     * by 310, the last frame.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};
    private static final float[] scaleValues = {0f, 1f, 1f, 0f};

    private static final int[] rotateFrames = {0, 60, 250, 310};
    private static final float[] rotateDegrees = {-77f, 0f, 0f, -77f};

    /**
     * Each bar grows over 96 frames, back first (43), then middle (50), then front (55), and they
     * shrink in the opposite order, starting with the front at 152.
     */
    private static final int[] frontBarFrames = {55, 151, 152, 248};

    private static final int[] middleBarFrames = {50, 146, 164, 260};

    private static final int[] backBarFrames = {43, 139, 171, 267};
    private static final float[] barValues = {0f, 1f, 1f, 0f};

    /**
     * Picture square plus bubble, grown by 5% of its size on each side; it serves as the fit rect
     * and as the maximum animation width.
     */
    private RectF fitRect = new RectF();

    // ************************************** 布局参数 ****************************************** //
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF leftTextRect = new RectF();
    private float leftTextHeight = 0;
    private float leftTextWidth = 0;

    private RectF rightTextRect = new RectF();
    private float rightTextHeight = 0;
    private float rightTextWidth = 0;

    /**
     * centerRect is a square as tall as the bubble that holds the picture and overlaps the
     * bubble's left end by half its width.
     */
    private RectF bubbleRect = new RectF();
    private RectF centerRect = new RectF();

    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack rotateAnimator = new KeyframeTrack();
    protected KeyframeTrack frontBarAnimator = new KeyframeTrack();
    protected KeyframeTrack middleBarAnimator = new KeyframeTrack();
    protected KeyframeTrack backBarAnimator = new KeyframeTrack();

    public HTTwitchIntroduceTextView(Context context) {
        super(context);
        init();
    }

    public HTTwitchIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Indices matter: shape style 2 paints the back bar, 1 the middle bar and 0 the front bar;
     * text style 0 is the left label and 1 the bold right label.
     */
    private void initStyles() {
        // Init shape style
        shapeStyles = new ShapeStyle[3];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#5A3D97"));
        shapeStyles[2] = new ShapeStyle(Color.parseColor("#463076"));

        // Init text data
        textStyles = new TextStyle[2];//步骤2、设置要展示的文字

        textStyles[0] = new TextStyle(100);
        textStyles[1] = new TextStyle(100);//步骤2、设置要展示的文字

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "twitch.com/";

        textStyles[1].fillPaint.setColor(Color.parseColor("#6441A5"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "HypeText";//步骤2、设置要展示的文字
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);

    }
    private void initAnimators() {
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> easeInOutCubic(f));
        scaleAnimator.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], f -> easeInOutCubic(f));

        rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], rotateDegrees[0], rotateDegrees[1], f -> easeInOutCubic(f));
        rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3], rotateDegrees[2], rotateDegrees[3], f -> easeInOutCubic(f));

        frontBarAnimator.addKeyframe(frontBarFrames[0], frontBarFrames[1], barValues[0], barValues[1], f -> easeInOutCubic(f));
        frontBarAnimator.addKeyframe(frontBarFrames[2], frontBarFrames[3], barValues[2], barValues[3], f -> easeInOutCubic(f));

        middleBarAnimator.addKeyframe(middleBarFrames[0], middleBarFrames[1], barValues[0], barValues[1], f -> easeInOutCubic(f));
        middleBarAnimator.addKeyframe(middleBarFrames[2], middleBarFrames[3], barValues[2], barValues[3], f -> easeInOutCubic(f));

        backBarAnimator.addKeyframe(backBarFrames[0], backBarFrames[1], barValues[0], barValues[1], f -> easeInOutCubic(f));
        backBarAnimator.addKeyframe(backBarFrames[2], backBarFrames[3], barValues[2], barValues[3], f -> easeInOutCubic(f));

    }

    /**
     * Bars are painted back to front, and a lower bar is skipped once the bar above it is full
     * width, since bars of the same shape would hide it; at frame 151, for instance, only the
     * front bar is drawn.
     */
    public void drawBubblesAndPicture(Canvas canvas) {
        float pictureScale = scaleAnimator.valueAt(currentFrame);
        float rotateAngle = rotateAnimator.valueAt(currentFrame);
        float frontBar = frontBarAnimator.valueAt(currentFrame);
        float middleBar = middleBarAnimator.valueAt(currentFrame);
        float backBar = backBarAnimator.valueAt(currentFrame);

        if (middleBar < 1 && backBar > 0) {
            drawRoundRectStyled(canvas,
                bubbleRect.left, bubbleRect.top,
                bubbleRect.left + bubbleRect.width() * backBar, bubbleRect.bottom, 45, 45, 2);
        }

        if (frontBar < 1 && middleBar > 0) {
            drawRoundRectStyled(canvas,
                bubbleRect.left, bubbleRect.top,
                bubbleRect.left + bubbleRect.width() * middleBar, bubbleRect.bottom, 45, 45, 1);
        }

        if (frontBar > 0) {
            drawRoundRectStyled(canvas,
                bubbleRect.left, bubbleRect.top,
                bubbleRect.left + bubbleRect.width() * frontBar, bubbleRect.bottom, 45, 45, 0);
        }

        // Both transforms pivot on the square's center, and save/restore keeps them off the labels
        // drawn next.
        canvas.save();
        canvas.scale(pictureScale, pictureScale, centerRect.centerX(), centerRect.centerY());
        canvas.rotate(rotateAngle, centerRect.centerX(), centerRect.centerY());
        drawPicRect(canvas, 0, centerRect, 0);
        canvas.restore();
    }

    /**
     * Labels are clipped to the bubble up to 100 px short of the front bar's right end, so they
     * are uncovered as that bar grows and hidden as it shrinks; nothing is drawn until that edge
     * passes the left label.
     */
    public void drawTextLabels(Canvas canvas) {
        float frontBar = frontBarAnimator.valueAt(currentFrame);
        float right = bubbleRect.left + bubbleRect.width() * frontBar - 100;

        if (right > leftTextRect.left) {
            canvas.save();
            canvas.clipRect(bubbleRect.left, bubbleRect.top, right, bubbleRect.bottom);
            drawItemLines(canvas, textStyles[0], '\n', leftTextRect.left, leftTextRect.centerY(), 20);
            drawItemLines(canvas, textStyles[1], '\n', rightTextRect.left, rightTextRect.centerY(), 20);
            canvas.restore();
        }
    }

    /**
     * Must run before drawing, since every rect onDraw uses is set here; a copied paint measures
     * each style so the styles themselves stay unchanged.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        String[] lines = splitLines(textStyles[0].text, '\n');
        leftTextWidth = maxLineWidth(lines, measurePaint);
        leftTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        lines = splitLines(textStyles[1].text, '\n');
        rightTextWidth = maxLineWidth(lines, measurePaint);
        rightTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, measurePaint, true);

        // Example: labels 500 and 400 px wide and 100 px tall with center.x 0 give bubble height
        // 260, bubble width 1300 + 130 = 1430 and total 1560; the bubble spans -650 to 780 and the
        // square -780 to -520.
        float maxHeight = Math.max(leftTextHeight, rightTextHeight);

        float bubbleHeight = maxHeight + 160;
        float rawBubbleWidth = leftTextWidth + rightTextWidth + 200 * 2;
        float bubbleWidth = rawBubbleWidth + bubbleHeight / 2;
        float totalWidth = bubbleWidth + bubbleHeight / 2;

        float bubbleLeft = center.x - totalWidth / 2 + bubbleHeight / 2;
        float bubbleTop = center.y - bubbleHeight / 2;
        float bubbleRight = bubbleLeft + bubbleWidth;
        float bubbleBottom = center.y + bubbleHeight / 2;

        bubbleRect.set(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);

        centerRect.set(center.x - totalWidth / 2,
            bubbleTop,
            center.x - totalWidth / 2 + bubbleHeight,
            bubbleBottom);

        // In the example the right label spans 180 to 580 and the left label -320 to 180.
        rightTextRect.set(bubbleRect.right - 200 - rightTextWidth,
            center.y - rightTextHeight / 2,
            bubbleRect.right - 200,
            center.y + rightTextHeight / 2);

        leftTextRect.set(rightTextRect.left - leftTextWidth,
            center.y - leftTextHeight / 2,
            rightTextRect.left,
            center.y + leftTextHeight / 2);

        float fCenterLeft = centerRect.left;
        float fCenterRight = bubbleRect.right;
        float fCenterTop = bubbleRect.top;
        float fCenterBottom = bubbleRect.bottom;
        // In the example the 1560 px span gains 78 px on each side, for 1716.
        float padX = (fCenterRight - fCenterLeft) * 0.05f;
        float padY = (fCenterBottom - fCenterTop) * 0.05f;
        fitRect.set(fCenterLeft - padX, fCenterTop - padY, fCenterRight + padX, fCenterBottom + padY);

    }

    public void init() {
        initAnimators();
        initStyles();
        loadPicBitmaps();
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
     * The front bar first reaches full width at frame 151, so the still frame shows the whole
     * bubble with both labels.
     */
    @Override
    public int getStillFrame() {
        return 151;
    }

    @Override
    public int getTotalFrame() {
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBubblesAndPicture(canvas);
        drawTextLabels(canvas);
    }
}
