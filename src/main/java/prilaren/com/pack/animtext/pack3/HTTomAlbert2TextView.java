/*
 * Animates two stacked rounded boxes: a narrow top one holding a short line of text and a wider
 * bottom one holding a title and a subtitle. refreshTextStyles measures the three text styles and
 * lays out both boxes around center, and every frame reads those rectangles. onDraw paints the
 * layered box wipes in drawBackgroundBars first. drawTexts then slides the subtitle up inside the
 * bottom box and reveals the top text and the title through their own staggered wipes, clipped to
 * the glyph outlines. Both wipe methods sample the one wipeAnimator, each with its own frame
 * offsets.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTTomAlbert2TextView extends AnimateTextView {

    /**
     * Wipe track: a layer's progress goes from 0 to 1 over 60 frames, shifted later by the offset
     * tables below.
     */
    private static final int[] wFrameRange = new int[]{0, 60};
    private static final float[] wValueRange = new float[]{0, 1f};
    /**
     * Slide track: the subtitle's offset factor falls from 1 to 0 between frames 34 and 78.
     */
    private static final int[] xFrameRange = new int[]{34, 78};
    private static final float[] xValueRange = new float[]{1f, 0};

    /**
     * Start frames of the five background layers of the top box and of the bottom box. A layer
     * finishes 60 frames after it starts, so the top box's final layer is full at frame 88 and the
     * bottom box's at frame 90.
     */
    private static final int[] boxOffsetsFirst = new int[]{10, 14, 18, 26, 28};
    private static final int[] boxOffsetsSecond = new int[]{10, 14, 18, 28, 30};

    /**
     * Start frames of the four text wipe layers: the First set drives the top-box text and the
     * Second set drives the title. The title's last layer starts at 44, so the title is drawn
     * plainly from frame 104; the top text follows at 114 (54 + 60), both before the still frame
     * 132.
     */
    private static final int[] textOffsetsFirst = new int[]{38, 42, 46, 54};
    private static final int[] textOffsetsSecond = new int[]{26, 30, 34, 44};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0, measuredHeight = 0;

    private RectF titleRect = new RectF();
    private float titleHeight = 0, titleWidth = 0;
    private RectF subtitleRect = new RectF();
    private float subtitleHeight = 0, subtitleWidth = 0;
    private RectF thirdRect = new RectF();
    private float thirdHeight = 0, thirdWidth = 0;

    /**
     * Top and bottom box bounds, sharing one left edge. They are set in refreshTextStyles and read
     * by both draw methods.
     */
    private RectF boxRectFirst = new RectF();
    private RectF boxRectSecond = new RectF();

    /**
     * Reused on each frame to hold the glyph outline of the text being revealed.
     */
    private Path clipPath = new Path();

    protected KeyframeTrack wipeAnimator = new KeyframeTrack();
    protected KeyframeTrack slideAnimator = new KeyframeTrack();

    public HTTomAlbert2TextView(Context context) {
        super(context);
        init();
    }

    public HTTomAlbert2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Recomputes all layout from the current text. Widths come from each style's longest line and
     * heights from measureMultiLine with a 20 px line gap, so multi-line text makes the boxes
     * taller.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A scratch paint is copied from each fill paint in turn, so measuring leaves the styles'
        // own paints untouched.
        Paint paint = new Paint();

        paint.set(textStyles[0].fillPaint);
        titleWidth = measureTextWidth(getLongestLine(textStyles[0].text, '\n'), paint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);

        paint.set(textStyles[1].fillPaint);
        subtitleWidth = measureTextWidth(getLongestLine(textStyles[1].text, '\n'), paint);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 20, paint, true);

        paint.set(textStyles[2].fillPaint);
        thirdWidth = measureTextWidth(getLongestLine(textStyles[2].text, '\n'), paint);
        thirdHeight = measureMultiLine(textStyles[2].text, '\n', 20, paint, true);

        // Top box: the top text's width plus 80 px and its height plus 60 px. For example, 400 x
        // 80 text gives a 480 x 140 box.
        float topBoxPaddingX = 30;
        float topBoxPaddingY = 60;
        float rectTopWidth = thirdWidth + topBoxPaddingX + 50;
        float rectTopHeight = thirdHeight + topBoxPaddingY;


        // Bottom box: the wider of title and subtitle plus 130 px, and both heights plus their 20
        // px gap plus 100 px. For example, texts 900 and 500 px wide give a 1030 px box.
        float bottomBoxPaddingX = 100;
        float bottomBoxPaddingY = 100;
        float rectBottomWidth = Math.max(titleWidth, subtitleWidth) + bottomBoxPaddingX + 30;
        float rectBottomHeight = titleHeight + subtitleHeight + 20 + bottomBoxPaddingY;

        // The stack is centered on center using the wider box and the height of both boxes plus
        // the 20 px gap between them. The narrower box keeps the shared left edge, so with 480 and
        // 1030 px boxes the top one spans from center.x - 515 to center.x - 35.
        float boxPadding = 20;
        float boxRectWidth = Math.max(rectTopWidth, rectBottomWidth);
        float boxRectLeft = center.x - boxRectWidth / 2;
        float boxRectHalfHeight = (rectBottomHeight + rectTopHeight + boxPadding) / 2;
        float boxRectBottom = center.y + boxRectHalfHeight;
        float boxRectTop = center.y - boxRectHalfHeight;

        boxRectFirst.set(boxRectLeft, boxRectTop, rectTopWidth + boxRectLeft, rectTopHeight + boxRectTop);

        // Starting 20 px under the top box and ending at the stack bottom gives the bottom box
        // exactly rectBottomHeight.
        boxRectSecond.set(boxRectLeft, boxRectFirst.bottom + boxPadding, rectBottomWidth + boxRectLeft, boxRectBottom);

        // The title sits 30 px in and 50 px down inside the bottom box, and the subtitle follows
        // 20 px below it at the same left edge. The top text is inset by the horizontal padding
        // and by half the vertical padding, which leaves 30 px above and below it in the top box.
        titleRect.set(boxRectSecond.left + 30, boxRectSecond.top + 50, titleWidth + (boxRectSecond.left + 30), titleHeight + (boxRectSecond.top + 50));
        subtitleRect.set(titleRect.left, titleRect.bottom + 20, subtitleWidth + titleRect.left, subtitleHeight + (titleRect.bottom + 20));
        thirdRect.set(boxRectFirst.left + topBoxPaddingX, boxRectFirst.top + topBoxPaddingY / 2, thirdWidth + (boxRectFirst.left + topBoxPaddingX), thirdHeight + (boxRectFirst.top + topBoxPaddingY / 2));

        // The fit area spans both boxes with a 5% margin per side. A 1030 x 400 stack, for
        // example, grows by 51.5 px left and right and by 20 px top and bottom.
        float fitRectLeft = boxRectFirst.left;
        float fitRectRight = Math.max(boxRectFirst.right, boxRectSecond.right);
        float fitRectTop = boxRectFirst.top;
        float fitRectBottom = boxRectSecond.bottom;
        float marginWidth = (fitRectRight - fitRectLeft) * .05f;
        float marginHeight = (fitRectBottom - fitRectTop) * .05f;

        fitRect.set(fitRectLeft - marginWidth, fitRectTop - marginHeight, fitRectRight + marginWidth, fitRectBottom + marginHeight);
    }

    /**
     * Called from each constructor after super returns, when the keyframe track fields are already
     * initialized.
     */
    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
    }

    private void initAnimators() {
        // Each track gets one keyframe segment spanning the frame and value ranges above.
        BezierEasing easing = new BezierEasing(.58f, 0f, .115f, .96f, false);
        BezierEasing wipeEasing = new BezierEasing(.315f, 0f, .115f, .96f, false);
        wipeAnimator.addKeyframe(wFrameRange[0], wFrameRange[1], wValueRange[0], wValueRange[1], wipeEasing);
        slideAnimator.addKeyframe(xFrameRange[0], xFrameRange[1], xValueRange[0], xValueRange[1], easing);
    }

    private void initStyles() {
        // The last argument of drawRoundRectStyled selects one of these by index. Indices 5, 4 and
        // 3 are the leading wipe layers, 2 is the last wipe layer, and 1 and 0 are the final fills
        // of the top and bottom boxes.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#202020")),
                new ShapeStyle(Color.parseColor("#830FF9")),
                new ShapeStyle(Color.parseColor("#313432")),
                new ShapeStyle(Color.parseColor("#00F1AA")),
                new ShapeStyle(Color.parseColor("#FCB700")),
                new ShapeStyle(Color.parseColor("#FF3296")),
        };

        // Index 0 is the title, 1 the subtitle in the bottom box and 2 the text in the top box.
        // All are left aligned, and the draw calls place them by their left edge.
        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(80),
                new TextStyle(80),
        };
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "Dana Wilmer Crofton";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);

        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "Your Third Text Here";
        textStyles[1].fillPaint.setColor(Color.parseColor("#830FF9"));

        textStyles[2].setTextAlign(Paint.Align.LEFT);
        textStyles[2].text = "Thursday,15.00";
        textStyles[2].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * This runs after drawBackgroundBars in onDraw, so the subtitle, the top text and the title all
     * land on top of the background bars.
     */
    public void drawTexts(Canvas canvas) {
        // slideY starts at subtitleHeight + 100 below the resting place and ends at 0. For
        // example, text 80 px high starts 180 px lower.
        float slide = slideAnimator.valueAt(currentFrame);
        float h = subtitleHeight + 100;
        float slideY = slide * h;
        // Each value is the shared track sampled at the current frame minus that layer's start, so
        // the layers follow one another 4 to 10 frames apart.
        float wipeValue0 = wipeAnimator.valueAt(currentFrame - textOffsetsFirst[0]);
        float wipeValue1 = wipeAnimator.valueAt(currentFrame - textOffsetsFirst[1]);
        float wipeValue2 = wipeAnimator.valueAt(currentFrame - textOffsetsFirst[2]);
        float wipeValue3 = wipeAnimator.valueAt(currentFrame - textOffsetsFirst[3]);
        float wipeValue4 = wipeAnimator.valueAt(currentFrame - textOffsetsSecond[0]);
        float wipeValue5 = wipeAnimator.valueAt(currentFrame - textOffsetsSecond[1]);
        float wipeValue6 = wipeAnimator.valueAt(currentFrame - textOffsetsSecond[2]);
        float wipeValue7 = wipeAnimator.valueAt(currentFrame - textOffsetsSecond[3]);

        // Clipping to the bottom box hides the subtitle while it sits below the box, so it appears
        // to rise out of the box's edge.
        canvas.save();
        canvas.clipRect(boxRectSecond);
        float textY = subtitleRect.centerY() + slideY;
        drawItemLines(canvas, textStyles[1], '\n', subtitleRect.left, textY, 20);
        canvas.restore();

        // While the wipe runs, the text is revealed through the sweeping boxes clipped to its glyphs
        if (wipeValue3 < 1) {
            // At value 1 a layer reaches 10 px past the top box's right edge.
            float w = (boxRectFirst.width() + 10);
            // The outline uses thirdRect.bottom as its baseline. thirdRect also positions the
            // plain text once the wipe is over.
            textStyles[2].fillPaint.getTextPath(textStyles[2].text, 0, textStyles[2].text.length(), thirdRect.left, thirdRect.bottom, clipPath);
            canvas.save();
            canvas.clipPath(clipPath);
            // An earlier layer is drawn only until the next one has fully swept, because from then
            // on it lies entirely under that layer inside the same clip.
            if (wipeValue1 < 1 && wipeValue0 > 0)
                drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue0, boxRectFirst.bottom, 30, 30, 5);
            if (wipeValue2 < 1 && wipeValue1 > 0)
                drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue1, boxRectFirst.bottom, 30, 30, 4);
            if (wipeValue3 < 1 && wipeValue2 > 0)
                drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue2, boxRectFirst.bottom, 30, 30, 3);
            if (wipeValue3 > 0) {
                // The last layer is painted in the text's fill color, so at value 1 it reads as
                // the finished text. The color must be restored, because drawBackgroundBars draws a
                // background layer of the top box with shapeStyles[2] on every frame.
                int color = shapeStyles[2].getColor();
                shapeStyles[2].setColor(textStyles[2].fillPaint.getColor());
                drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue3, boxRectFirst.bottom, 30, 30, 2);
                shapeStyles[2].setColor(color);
            }

            canvas.restore();
        } else {
            // Once the last layer has fully swept, the text is drawn normally, centered on
            // thirdRect.
            drawItemLines(canvas, textStyles[2], '\n', thirdRect.left, thirdRect.centerY(), 20);
        }

        // The title repeats the same wipe inside the bottom box, with 15 px of overshoot and the
        // textOffsetsSecond timing.
        if (wipeValue7 < 1) {
            float w = (boxRectSecond.width() + 15);
            textStyles[0].fillPaint.getTextPath(textStyles[0].text, 0, textStyles[0].text.length(), titleRect.left, titleRect.bottom, clipPath);
            canvas.save();
            canvas.clipPath(clipPath);
            if (wipeValue5 < 1 && wipeValue4 > 0)
                drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w * wipeValue4, boxRectSecond.bottom, 30, 30, 5);
            if (wipeValue6 < 1 && wipeValue5 > 0)
                drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w * wipeValue5, boxRectSecond.bottom, 30, 30, 4);
            if (wipeValue7 < 1 && wipeValue6 > 0)
                drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w * wipeValue6, boxRectSecond.bottom, 30, 30, 3);
            if (wipeValue7 > 0) {
                int color = shapeStyles[2].getColor();
                shapeStyles[2].setColor(textStyles[0].fillPaint.getColor());
                drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w * wipeValue7, boxRectSecond.bottom, 30, 30, 2);
                shapeStyles[2].setColor(color);
            }

            canvas.restore();
        } else {
            drawItemLines(canvas, textStyles[0], '\n', titleRect.left, titleRect.centerY(), 20);
        }
    }

    /**
     * Paints each box as a stack of sweeping rounded layers. Each box gets four layers that
     * overshoot its right edge, then a final layer sized exactly to the box that stays drawn.
     */
    public void drawBackgroundBars(Canvas canvas) {
        float wipeValue0 = wipeAnimator.valueAt(currentFrame - boxOffsetsFirst[0]);
        float wipeValue1 = wipeAnimator.valueAt(currentFrame - boxOffsetsFirst[1]);
        float wipeValue2 = wipeAnimator.valueAt(currentFrame - boxOffsetsFirst[2]);
        float wipeValue3 = wipeAnimator.valueAt(currentFrame - boxOffsetsFirst[3]);
        float wipeValue4 = wipeAnimator.valueAt(currentFrame - boxOffsetsFirst[4]);
        float wipeValue5 = wipeAnimator.valueAt(currentFrame - boxOffsetsSecond[0]);
        float wipeValue6 = wipeAnimator.valueAt(currentFrame - boxOffsetsSecond[1]);
        float wipeValue7 = wipeAnimator.valueAt(currentFrame - boxOffsetsSecond[2]);
        float wipeValue8 = wipeAnimator.valueAt(currentFrame - boxOffsetsSecond[3]);
        float wipeValue9 = wipeAnimator.valueAt(currentFrame - boxOffsetsSecond[4]);

        // The wipe layers reach 10 px past the box at full value, while the final layer 1 uses the
        // exact width so that the finished box ends on its own edge.
        float w = boxRectFirst.width() + 10;
        if (wipeValue1 < 1 && wipeValue0 > 0)
            drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue0, boxRectFirst.bottom, 30, 30, 5);
        if (wipeValue2 < 1 && wipeValue1 > 0)
            drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue1, boxRectFirst.bottom, 30, 30, 4);
        if (wipeValue3 < 1 && wipeValue2 > 0)
            drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue2, boxRectFirst.bottom, 30, 30, 3);
        // Unlike the layers before it, layer 2 stays drawn after it completes, beneath the final
        // fill.
        if (wipeValue3 > 0)
            drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + w * wipeValue3, boxRectFirst.bottom, 30, 30, 2);

        if (wipeValue4 > 0)
            drawRoundRectStyled(canvas, boxRectFirst.left, boxRectFirst.top, boxRectFirst.left + boxRectFirst.width() * wipeValue4, boxRectFirst.bottom, 30, 30, 1);

        // The bottom box follows the same pattern with 15 px of overshoot, and its final layer
        // uses style 0.
        float w2 = boxRectSecond.width() + 15;
        if (wipeValue6 < 1 && wipeValue5 > 0)
            drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w2 * wipeValue5, boxRectSecond.bottom, 30, 30, 5);
        if (wipeValue7 < 1 && wipeValue6 > 0)
            drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w2 * wipeValue6, boxRectSecond.bottom, 30, 30, 4);
        if (wipeValue8 < 1 && wipeValue7 > 0)
            drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w2 * wipeValue7, boxRectSecond.bottom, 30, 30, 3);
        if (wipeValue8 > 0)
            drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + w2 * wipeValue8, boxRectSecond.bottom, 30, 30, 2);
        if (wipeValue9 > 0)
            drawRoundRectStyled(canvas, boxRectSecond.left, boxRectSecond.top, boxRectSecond.left + boxRectSecond.width() * wipeValue9, boxRectSecond.bottom, 30, 30, 0);
    }

    /**
     * The animation width is the fit area, margins included.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundBars(canvas);
        drawTexts(canvas);
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * The still frame is the midpoint of the 264-frame run.
     */
    @Override
    public int getStillFrame() {
        return 132;
    }

    @Override
    public int getTotalFrame() {
        return 264;
    }
}
