/*
 * Draws an animated title card with two texts. Stacked rounded bars grow downward in colored
 * layers, then the texts slide into clipped areas. refreshTextStyles measures both texts and
 * derives every rectangle from the inherited center, so the layout is empty until it has run.
 * onDraw runs the base drawing, then drawBars, then drawTexts. Each of these samples keyframe
 * tracks, built once in setupAnimators, at the inherited currentFrame. The bars all use one shared
 * reveal track sampled with staggered delays from boundFrames, while each text follows its own
 * track.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTChaoXingTextView extends AnimateTextView {
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF text1Rect = new RectF();
    private float text1Height = 0;
    private float text1Width = 0;

    private RectF text2Rect = new RectF();
    private float text2Height = 0;
    private float text2Width = 0;

    /**
     * topRect is the title's band and bottomRect the subtitle's band directly below it. wholeRect
     * spans from topRect's vertical center to the bottom, so its upper half lies under the topRect
     * layers.
     */
    private RectF topRect = new RectF();
    private RectF bottomRect = new RectF();
    private RectF wholeRect = new RectF();

    // anim
    protected KeyframeTrack revealAnim = new KeyframeTrack();
    /**
     * revealAnim grows bars from 0 to 1. slideAnim and fadeAnim give vertical text offsets as
     * fractions of a band height, rising from -1 to 0.
     */
    protected KeyframeTrack slideAnim = new KeyframeTrack();
    protected KeyframeTrack fadeAnim = new KeyframeTrack();

    public HTChaoXingTextView(Context context) {
        super(context);
        init();
    }

    public HTChaoXingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * drawBars uses the four shape styles by index 0 to 3. Text style 0 is the bold white title
     * and style 1 the black subtitle. Both are left aligned, so the x passed to drawItemLines is
     * the left edge of each line.
     */
    private void initStyles() {
        shapeStyles =new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#830FF9")),
                new ShapeStyle(Color.parseColor("#00F1AA")),
                new ShapeStyle(Color.parseColor("#FCB700")),
                new ShapeStyle(Color.parseColor("#FF3296")),
        };

        this.textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(50),
        };
        this.textStyles[0].setTextAlign(Paint.Align.LEFT);
        this.textStyles[0].text = "Chao Xing";
        this.textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        this.textStyles[0].fillPaint.setFakeBoldText(true);
        this.textStyles[0].strokePaint.setFakeBoldText(true);

        this.textStyles[1].setTextAlign(Paint.Align.LEFT);
        this.textStyles[1].text = "Your Second Text Here";
        this.textStyles[1].fillPaint.setColor(Color.parseColor("#000000"));
    }

    private void setupAnimators() {
        BezierEasing slideEasing = new BezierEasing(0.58f, 0.00f, 0.115f, 0.96f, false);
        BezierEasing revealEasing = new BezierEasing(0.315f, 0.00f, 0.115f, 0.96f, false);

        this.revealAnim.addKeyframe(  revealFrames[0], revealFrames[1], revealValues[0], revealValues[1],  revealEasing);
        this.slideAnim.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1],  slideEasing);
        // fadeAnim reuses the reveal easing curve, not the slide curve.
        this.fadeAnim.addKeyframe(  fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1],  revealEasing);
    }

    /**
     * Each layer's height is the wholeRect or topRect height times its sampled reveal value, so it
     * grows downward from the rect's top. A layer is drawn only while its own value is above 0 and
     * the next layer's value is below 1. Once the next layer has fully grown over it, drawing it
     * is skipped. The last layer of each group has no successor, so it stays once started. The
     * wholeRect layers are drawn first so the topRect layers sit on top.
     */
    public void drawBars(Canvas canvas) {
        // the same reveal track is sampled with staggered delays, one per colored layer
        float dy0 = revealAnim.valueAt(currentFrame - boundFrames[0]);
        // With boundFrames {0, 4, 8, 20, ...}, at currentFrame 10 the four topRect layers sample
        // the track at frames 10, 6, 2 and -10. The last of these lies before the track's first
        // keyframe at 0.
        float dy1 = revealAnim.valueAt(currentFrame - boundFrames[1]);
        float dy2 = revealAnim.valueAt(currentFrame - boundFrames[2]);
        float dy3 = revealAnim.valueAt(currentFrame - boundFrames[3]);
        float dy4 = revealAnim.valueAt(currentFrame - boundFrames[4]);
        float dy5 = revealAnim.valueAt(currentFrame - boundFrames[5]);
        float dy6 = revealAnim.valueAt(currentFrame - boundFrames[6]);

        if (dy5 < 1f && dy4 > 0) {
            drawRoundRectStyled(canvas, wholeRect.left, wholeRect.top, wholeRect.right, wholeRect.top + wholeRect.height() * dy4, 30, 30, 1);
        }

        if (dy6 < 1f && dy5 > 0) {
            drawRoundRectStyled(canvas, wholeRect.left, wholeRect.top, wholeRect.right, wholeRect.top + wholeRect.height() * dy5, 30, 30, 0);
        }

        if (dy6 > 0) {
            drawRoundRectStyled(canvas, wholeRect.left, wholeRect.top, wholeRect.right, wholeRect.top + wholeRect.height() * dy6, 30, 30, 2);
        }

        // The topRect layers use styles 3, 2, 1 and 0 in reveal order and end on style 0, while
        // the wholeRect group ends on style 2.
        if (dy1 < 1f && dy0 > 0) {
            drawRoundRectStyled(canvas, topRect.left, topRect.top, topRect.right, topRect.top + topRect.height() * dy0, 30, 30, 3);
        }

        if (dy2 < 1f && dy1 > 0) {
            drawRoundRectStyled(canvas, topRect.left, topRect.top, topRect.right, topRect.top + topRect.height() * dy1, 30, 30, 2);
        }

        if (dy3 < 1f && dy2 > 0) {
            drawRoundRectStyled(canvas, topRect.left, topRect.top, topRect.right, topRect.top + topRect.height() * dy2, 30, 30, 1);
        }

        if (dy3 > 0) {
            drawRoundRectStyled(canvas, topRect.left, topRect.top, topRect.right, topRect.top + topRect.height() * dy3, 30, 30, 0);
        }
    }

    /**
     * Each text is offset by its track value times its band height and clipped to that band. A
     * value of -1 puts the text a full band above its resting spot, out of view, and 0 puts it at
     * its laid-out position. Example: with topRect 220 tall and a slide value of -0.5, the title
     * sits 110 above text1Rect's center and its overflow is cut off by the clip.
     */
    public void drawTexts(Canvas canvas) {
        float slideOffset = slideAnim.valueAt(currentFrame) * topRect.height();
        float fadeOffset = fadeAnim.valueAt(currentFrame) * bottomRect.height();

        // save and restore keep this clip from also limiting the subtitle.
        canvas.save();
        canvas.clipRect(topRect);
        // The vertical center of text1Rect and the same spacing of 20 given to measureMultiLine
        // keep the drawn lines where they were measured.
        drawItemLines(canvas, this.textStyles[0], '\n', this.text1Rect.left, this.text1Rect.centerY() + slideOffset, 20);
        canvas.restore();

        canvas.save();
        canvas.clipRect(bottomRect);
        drawItemLines(canvas, this.textStyles[1], '\n', this.text2Rect.left, this.text2Rect.centerY() + fadeOffset, 20);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A scratch Paint copies each fill paint, so text is measured at its current size and
        // typeface without changing the styles' own paints.
        Paint tempPaint = new Paint();
        // 计算文本尺寸
        tempPaint.set(this.textStyles[0].fillPaint);

        this.text1Width = maxLineWidth(splitLines(this.textStyles[0].text, '\n'), tempPaint);
        this.text1Height = measureMultiLine(this.textStyles[0].text, '\n', 20, tempPaint, true);

        tempPaint.set(this.textStyles[1].fillPaint);
        this.text2Width = maxLineWidth(splitLines(this.textStyles[1].text, '\n'), tempPaint);
        this.text2Height = measureMultiLine(this.textStyles[1].text, '\n', 20, tempPaint, true );


        // The box adds 185 (20*8+25) to the wider text and 150 (20*7+10) to both heights. Example:
        // texts 500 and 300 wide and 120 and 60 tall give a box 685 by 330.
        float wholeWidth = Math.max(text1Width, text2Width) + 20 * 8 + 25;
        float wholeHeight = text1Height + text2Height + 20 * 7 + 10;

        // topRect is text1Height + 100 tall from the box top, and bottomRect takes the rest,
        // text2Height + 50. In the example that is 220 and 110.
        topRect.set(
                center.x - wholeWidth/2,
                center.y - wholeHeight/2,
                center.x + wholeWidth/2,
                center.y - wholeHeight/2 + text1Height + 20 * 5);

        bottomRect.set(
                topRect.left,
                topRect.bottom,
                topRect.right,
                center.y + wholeHeight/2);

        // Because wholeRect starts at topRect's center, its bars run behind the lower half of
        // topRect and all of bottomRect.
        wholeRect.set(
                topRect.left,
                topRect.centerY(),
                topRect.right,
                bottomRect.bottom);

        // The title is inset 25 from the left and 50 from topRect's top. The subtitle uses the
        // same left inset and starts 25 below bottomRect's top.
        text1Rect.set(
                topRect.left + 20 * 1.25f,
                topRect.top + 20 * 2.5f,
                topRect.left + 20 * 1.25f + text1Width,
                topRect.top + 20 * 2.5f + text1Height);

        text2Rect.set(
                topRect.left + 20 * 1.25f,
                bottomRect.top + 20 * 1.25f,
                topRect.left + 20 * 1.25f + text2Width,
                bottomRect.top + 20 * 1.25f + text2Height);

        // fitRect pads the whole box by 5% of its size on each side. In the example dx is 34.25
        // and dy is 16.5, giving 753.5 by 363.
        float originLeft = topRect.left;
        float originRight = topRect.right;
        float originTop = topRect.top;
        float originBottom = bottomRect.bottom;
        float dx = (originRight - originLeft) * 0.05f;
        float dy = (originBottom - originTop) * 0.05f;
        fitRect.set(originLeft - dx, originTop - dy, originRight + dx, originBottom + dy);
    }

    public void init() {
        setupAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // fitRect is filled by refreshTextStyles and has zero width before that.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 90 is where the last track, fadeAnim, ends. The latest bar reveal ends at 46 + 40
        // = 86.
        return 90;
    }

    @Override
    public int getTotalFrame() {
        return 180;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
        drawTexts(canvas);
    }

    /**
     * Each pair holds the start and end frame, or the start and end value, of one keyframe.
     * boundFrames gives the per-layer delays for drawBars: 0, 4, 8 and 20 for the topRect layers
     * and 38, 42 and 46 for the wholeRect layers.
     */
    private static final int[] revealFrames = {0, 40};
    private static final float[] revealValues = {0, 1};
    private static final int[] slideFrames = {20, 70};
    private static final float[] slideValues = {-1, 0};
    private static final int[] fadeFrames = {46, 90};
    private static final float[] fadeValues = {-1, 0};
    private static final int[] boundFrames = {0, 4, 8, 20, 38, 42, 46};
}
