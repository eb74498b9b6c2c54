/*
 * Draws an animated notification-style card: a white rounded outer panel and a red inner rounded
 * panel holding the headline and a white arrow, with a second text to the right and two text
 * blocks stacked below. refreshTextStyles measures the four texts and lays out every rectangle and
 * the arrow path around the view's center. onDraw then calls drawCard, which samples four keyframe
 * tracks at currentFrame to slide, fade and flash that fixed layout. The layout fields are shared
 * state written by refreshTextStyles and read by drawCard, so they are only current after a
 * refresh.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTNewMessageTextView extends AnimateTextView {

    /**
     * Slide runs -1 to 0 over frames 0–50, holds until 57, then 0 to 1 by frame 97. drawCard
     * scales it by 40% of totalWidth, so with totalWidth 1000 the card enters from 400 px left and
     * leaves 400 px right.
     */
    private static final int[] slideFrames = {0, 50, 57, 97};
    private static final float[] slideValues = {-1f, 0, 0, 1};
    /**
     * Fade rises over frames 0–48, just ahead of the slide-in, holds, and falls back over 57–97.
     */
    private static final int[] fadeFrames = {0, 48, 57, 97};
    private static final float[] fadeValues = {0f, 1, 1, 0f};
    /**
     * A single segment; drawCard multiplies it by 100, so the arrow sits 100 px left at frame 10
     * and eases to rest by frame 56.
     */
    private static final int[] offsetFrames = {10, 56};
    private static final float[] offsetValues = {-1f, 0};
    /**
     * Arrow brightness; drawCard maps it to alpha (flash*0.8+0.2)*255, so a value of 0.5 gives
     * 153.
     */
    private static final int[] flashFrames = {10, 56, 57, 97};
    private static final float[] flashValues = {0, 1, 1, 0f};

    /**
     * Card bounds padded by 5% on each side; returned as the fit rect and the max width.
     */
    private RectF animateRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF firstTextRect = new RectF();
    private float firstTextHeight = 0;
    private float firstTextWidth = 0;
    private RectF secondTextRect = new RectF();
    private float secondTextHeight = 0;
    private float secondTextWidth = 0;
    private RectF thirdTextRect = new RectF();
    private float thirdTextHeight = 0;
    private float thirdTextWidth = 0;
    private RectF fourthTextRect = new RectF();
    private float fourthTextHeight = 0;
    private float fourthTextWidth = 0;

    private float totalHeight = 0;
    private float totalWidth = 0;

    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private Path arrowPath = new Path();
    private Matrix translateMatrix = new Matrix();

    protected KeyframeTrack slideAnimator = new KeyframeTrack();
    protected KeyframeTrack fadeAnimator = new KeyframeTrack();
    protected KeyframeTrack offsetAnimator = new KeyframeTrack();
    protected KeyframeTrack flashAnimator = new KeyframeTrack();

    public HTNewMessageTextView(Context context) {
        super(context);
        init();
    }

    public HTNewMessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // drawCard indexes these as 0 outer panel, 1 inner panel, 2 arrow.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#FF2951")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
        };

        // Indexed 0–3 in the same order as the first to fourth text rects.
        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(40),
                new TextStyle(70),
                new TextStyle(60),
        };
        // Left alignment lets drawItemLines start each text at its rect's left edge.
        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.LEFT);
        }
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].text = "1 New message";
        textStyles[1].fillPaint.setColor(Color.parseColor("#4A4A4A"));
        textStyles[1].text = "11.15Pm, Sunday";
        textStyles[2].fillPaint.setColor(Color.parseColor("#4A4A4A"));
        textStyles[2].text = "Jamie Rowan";
        textStyles[3].fillPaint.setColor(Color.parseColor("#434343"));
        // Explicit '\n' breaks make each line measured and drawn separately, so this block's width
        // is its longest line.
        textStyles[3].text = "Hi, How things are going now. Hope you are doing well. \n" +
                "I have noting to write, So I am writting random stuff. You \n" +
                "can resize the shapes depending on your texts sizes. Its \n" +
                "totally easy to customize. ";
    }

    private void initAnimators() {
        // easingIn shapes every entering segment and easingOut every leaving one.
        BezierEasing easingIn = new BezierEasing(0.51f, 0f, 0.12f, 0.99f, false);
        BezierEasing easingOut = new BezierEasing(0.91f, 0f, 0.53f, 1f, false);

        slideAnimator.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], easingIn);
        slideAnimator.addKeyframe(slideFrames[2], slideFrames[3], slideValues[2], slideValues[3], easingOut);

        fadeAnimator.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], easingIn);
        fadeAnimator.addKeyframe(fadeFrames[2], fadeFrames[3], fadeValues[2], fadeValues[3], easingOut);

        offsetAnimator.addKeyframe(offsetFrames[0], offsetFrames[1], offsetValues[0], offsetValues[1], easingIn);

        flashAnimator.addKeyframe(flashFrames[0], flashFrames[1], flashValues[0], flashValues[1], easingIn);
        flashAnimator.addKeyframe(flashFrames[2], flashFrames[3], flashValues[2], flashValues[3], easingOut);
    }


    public void drawCard(Canvas canvas){
        float shift = this.slideAnimator.valueAt(currentFrame) * totalWidth * 0.4f;
        float alpha = fadeAnimator.valueAt(currentFrame);
        float off = offsetAnimator.valueAt(currentFrame) * 100f;
        float flash = flashAnimator.valueAt(currentFrame);

        // Applies the fade to every shape and text style before anything is drawn.
        setPaintAlpha((int) (alpha * 255));

        canvas.save();
        // Translating the canvas moves all parts together, so the layout rects need no per-frame
        // update.
        canvas.translate(shift, 0);
        //画外圈
        drawRoundRectIn(canvas, outerRect, 20f, 20f, 0);
        //画内圈
        drawRoundRectIn(canvas, innerRect, innerRect.height(), innerRect.height(), 1);
        //画箭头
        if (flash > 0) {
            // Overrides, for the arrow only, the fade alpha just set, keeping at least 20% opacity
            // while flash is above zero.
            shapeStyles[2].setAlpha((int) ((flash * 0.8f + 0.2f) * 255));
            translateMatrix.setTranslate(off, 0);
            // The path is moved in place and moved back by -off below, so the stored arrow stays
            // at rest; without the undo each frame's offset would add to the next.
            arrowPath.transform(translateMatrix);
            drawPathStyled(canvas, arrowPath, 2);
            translateMatrix.setTranslate(-off, 0);
            arrowPath.transform(translateMatrix);
        }
        //第一个文本
        drawItemLines(canvas, textStyles[0], '\n',
                firstTextRect.left, firstTextRect.centerY(), 45f);
        //第二个文本
        drawItemLines(canvas, textStyles[1], '\n',
                secondTextRect.left, secondTextRect.centerY(), 45f);
        //第三个文本
        drawItemLines(canvas, textStyles[2], '\n',
                thirdTextRect.left, thirdTextRect.centerY(), 45f);
        //第四个文本
        drawItemLines(canvas, textStyles[3], '\n',
                fourthTextRect.left, fourthTextRect.centerY(), 45f);

        // Styles are shared fields, so alpha is reset to 255 after drawing rather than left at
        // this frame's fade.
        canvas.restore();
        //恢复alpha
        setPaintAlpha(255);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A scratch paint copied from each style's fill paint, so measuring leaves the styles' own
        // paints untouched.
        Paint textPaint = new Paint();

        textPaint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textPaint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 45f, textPaint, true);

        textPaint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textPaint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 45f, textPaint, true);

        textPaint.set(textStyles[2].fillPaint);
        thirdTextWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), textPaint);
        thirdTextHeight = measureMultiLine(textStyles[2].text, '\n', 45f, textPaint, true);

        textPaint.set(textStyles[3].fillPaint);
        fourthTextWidth = maxLineWidth(splitLines(textStyles[3].text, '\n'), textPaint);
        fourthTextHeight = measureMultiLine(textStyles[3].text, '\n', 45f, textPaint, true);

        //外圆的尺寸
        totalHeight = 200f
                + firstTextHeight
                + thirdTextHeight
                + fourthTextHeight
                + 320f;

        // totalHeight above stacks 80 top margin, the inner panel (200 + first height), 80, third,
        // 80, fourth and 80 bottom margin, giving 520 plus the heights. Width takes the wider of
        // the top row (80 + inner panel of first width + 400 + a 140 gap + second width + 140 =
        // first + second + 760) and the lower texts with 140 px on each side.
        totalWidth = Math.max(firstTextWidth + 100f + 300f + secondTextWidth + 280f + 80f,
                Math.max(thirdTextWidth, fourthTextWidth) + 140f * 2f);

        //外圈圆角矩形位置
        outerRect.set(center.x - totalWidth / 2f,
                center.y - totalHeight / 2f, center.x + totalWidth / 2f,
                center.y + totalHeight / 2f);

        //内圈圆角矩形位置
        innerRect.set(
                outerRect.left + 80f,
                outerRect.top + 80f,
                outerRect.left + 80f + firstTextWidth + 100f + 300f,
                outerRect.top + 80f + 200f + firstTextHeight
        );

        //箭头路径
        PointF point1 = new PointF(innerRect.right - 100f, innerRect.centerY());
        // The triangle's tip sits 100 px inside the inner panel's right edge at its vertical
        // center, with a base 34 px further left spanning ±20 px, so it points right.
        PointF point2 = new PointF(innerRect.right - 100f - 34f, innerRect.centerY() - 20f);
        PointF point3 = new PointF(innerRect.right - 100f - 34f, innerRect.centerY() + 20f);
        // Clears the previous layout's triangle; without it each refresh would append another.
        arrowPath.reset();
        arrowPath.moveTo(point1.x, point1.y);
        arrowPath.lineTo(point2.x, point2.y);
        arrowPath.lineTo(point3.x, point3.y);
        arrowPath.lineTo(point1.x, point1.y);

        //第一个文本块的位置
        firstTextRect.set(
                innerRect.left + 100f,
                innerRect.top + 100f,
                innerRect.left + 100f + firstTextWidth,
                innerRect.top + 100f + firstTextHeight
        );
        //第二个文本块的位置
        secondTextRect.set(
                outerRect.right - secondTextWidth - 140f,
                innerRect.centerY() - secondTextHeight / 2f,
                outerRect.right - 140f,
                innerRect.centerY() + secondTextHeight / 2f
        );

        //第三个文本块的位置
        thirdTextRect.set(
                outerRect.left + 140f,
                innerRect.bottom + 80f,
                outerRect.left + 140f + thirdTextWidth,
                innerRect.bottom + 80f + thirdTextHeight
        );

        //第四个文本块的位置
        fourthTextRect.set(
                outerRect.left + 140f,
                thirdTextRect.bottom + 80f,
                outerRect.left + 140f + fourthTextWidth,
                thirdTextRect.bottom + 80f + fourthTextHeight
        );


        // The text rects above put the headline 100 px inside the inner panel's top-left corner,
        // leaving 100 px beneath it. The second text sits 140 px from the outer right edge,
        // centered on the inner panel, and the third and fourth stack 80 px apart below it, 140 px
        // from the left. animateRect starts with the outer panel's bounds.
        animateRect.set(center.x - totalWidth / 2f,
                center.y - totalHeight / 2f, center.x + totalWidth / 2f,
                center.y + totalHeight / 2f);
        // Pads by 5% of each dimension per side: a 1000 px wide card gets 50 px on each side, so
        // animateRect is 1100 px wide.
        float extraX = animateRect.width() * 0.05f;
        float extraY = animateRect.height() * 0.05f;
        animateRect.set(animateRect.left - extraX, animateRect.top - extraY,
                animateRect.right + extraX, animateRect.bottom + extraY);
    }

    public void init() {
        // Both constructors call this; textStyles and shapeStyles must exist before
        // refreshTextStyles or drawCard read them.
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Height defers to the base class, while width uses the padded animateRect.
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateRect.width();
    }

    @Override
    public RectF getFitRect() {
        // Returns the live field, which refreshTextStyles updates in place.
        return animateRect;
    }

    @Override
    public int getStillFrame() {
        // At frame 56 the slide has settled (frame 50) and offset and flash are complete, one
        // frame before the fade-out starts at 57.
        return 56;
    }

    @Override
    public int getTotalFrame() {
        // Matches the last keyframe of the slide, fade and flash tracks.
        return 97;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, so the card paints over it.
        super.onDraw(canvas);
        drawCard(canvas);
    }

    public void setPaintAlpha(int alpha) {
        // drawCard calls this with the fade alpha before drawing and with 255 afterwards.
        for (ShapeStyle shapeStyle : shapeStyles) {
            shapeStyle.setAlpha(alpha);
        }
        for (TextStyle textStyle : textStyles) {
            textStyle.setAlpha(alpha);
        }
    }
}
