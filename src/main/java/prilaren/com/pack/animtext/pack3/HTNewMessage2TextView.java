/*
 * Draws a two-bubble message notification as a keyframe animation over frames 0 to 111, holding
 * still at frame 74. A blue title bubble with a circled play triangle sits on top, and a white
 * bubble with the time, the name and the body sits below it. refreshTextStyles measures the four
 * texts, sizes both bubbles from them, and centres the pair on center. drawBubbles then reads six
 * tracks at currentFrame, sets paint alphas and canvas offsets, and draws each bubble only while
 * its alpha is above zero. init builds the tracks and styles once, from both constructors.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTNewMessage2TextView extends AnimateTextView {

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF titleRect = new RectF();
    private float titleHeight = 0;
    private float titleWidth = 0;

    private RectF timeRect = new RectF();
    private float timeHeight = 0;
    private float timeWidth = 0;

    private RectF nameRect = new RectF();
    private float nameHeight = 0;
    private float nameWidth = 0;

    private RectF bodyRect = new RectF();
    private float bodyHeight = 0;
    private float bodyWidth = 0;

    private RectF leftBubble = new RectF();
    private RectF rightBubble = new RectF();
    private PointF iconCenter = new PointF();


    private Path iconPath = new Path();

    /**
     * Each frames/values pair holds the start and end frame and value of one keyframe segment. The
     * arrays are read by index in initAnimators, so adding a keyframe means adding new addKeyframe
     * calls there as well.
     */
    private static final int[] bubbleFrames = {28, 74};
    private static final float[] bubbleValues = {1f, 0};
    private static final int[] textFrames = {28, 74, 75, 111};
    private static final float[] textValues = {0, 1, 1, 0};


    /**
     * Starting at frame 75, the top bubble moves from 0 to -1. drawBubbles scales this by twice
     * the bubble's height, so the bubble slides upward off its slot as it fades.
     */
    private static final int[] tailFrames = {75, 111};
    private static final float[] tailValues = {0, -1};
    /**
     * Frames 0 to 18 make the top bubble flicker: its alpha alternates between zero and a rising
     * peak of 0.2, 0.3, 0.6, 0.7 and then 1. On the zero keyframes drawBubbles skips the bubble
     * entirely.
     */
    private static final int[] lineFrames = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 75, 111};
    private static final float[] lineValues = {0, 0.2f, 0, 0.3f, 0, 0.6f, 0, 0.7f, 0, 1, 1, 0};

    /**
     * From -1 to 0, multiplied by 280 px in drawBubbles. The play icon therefore starts 280 px
     * left of its place at frame 22 and arrives at frame 56.
     */
    private static final int[] innerFrames = {22, 56};
    private static final float[] innerValues = {-1f, 0};
    private static final int[] outerFrames = {22, 56, 75, 111};
    private static final float[] outerValues = {0, 1, 1, 0};



    protected KeyframeTrack leftBubbleAnim = new KeyframeTrack();
    protected KeyframeTrack leftTextAnim = new KeyframeTrack();
    protected KeyframeTrack rightBubbleAnim = new KeyframeTrack();
    protected KeyframeTrack rightTextAnim = new KeyframeTrack();
    protected KeyframeTrack iconMoveAnim = new KeyframeTrack();
    protected KeyframeTrack iconAlphaAnim = new KeyframeTrack();

    public HTNewMessage2TextView(Context context) {
        super(context);
        init();
    }

    public HTNewMessage2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {

        // Index 0 fills the lower bubble and index 1 fills the top bubble. Index 2 is the icon,
        // drawn once as a 5 px stroke circle and once as a filled triangle.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#296fff")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
        };
        shapeStyles[2].setStrokeWidth(360f / 72);



        // Index 0 is the title in the top bubble. Indices 1 to 3 are the time, the name and the
        // body in the lower bubble. Layout and drawing both use these fixed positions.
        textStyles = new TextStyle[]{
                new TextStyle(150f),
                new TextStyle(60f),
                new TextStyle(100f),
                new TextStyle(90f),
        };

        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.LEFT);
        }

        textStyles[0].fillPaint.setColor(Color.parseColor("#F4F2F2"));
        textStyles[0].text = "1 New message";
        textStyles[1].fillPaint.setColor(Color.parseColor("#4A4A4A"));
        textStyles[1].text = "11.15Pm, Sunday";
        textStyles[2].fillPaint.setColor(Color.parseColor("#4A4A4A"));
        textStyles[2].text = "Sam Rivers";
        textStyles[3].fillPaint.setColor(Color.parseColor("#434343"));
        textStyles[3].text = "Hi, How things are going now. Hope you are doing well. \nI have noting to write, So I am writting random stuff. You \ncan resize the shapes depending on your texts sizes. Its \ntotally easy to customize. ";



    }

    private void initAnimators() {

        // Both curves end the segments that use them. The entrance segments use easeIn and the
        // exit segments from frame 75 use easeOut.
        BezierEasing easeIn = new BezierEasing(0.51f, 0f, 0.12f, 0.99f, false);
        BezierEasing easeOut = new BezierEasing(0.91f, 0f, 0.53f, 1f, false);

        leftBubbleAnim.addKeyframe(bubbleFrames[0], bubbleFrames[1], bubbleValues[0], bubbleValues[1], easeIn);

        leftTextAnim.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1], easeIn);
        leftTextAnim.addKeyframe(textFrames[2], textFrames[3], textValues[2], textValues[3], easeOut);

        rightBubbleAnim.addKeyframe(tailFrames[0], tailFrames[1], tailValues[0], tailValues[1], easeOut);

        // These nine segments pass no easing, unlike the other calls in this method. The frame 18
        // to 75 range is left out, so the value between 18 and 75 depends on how KeyframeTrack
        // treats frames between segments.
        rightTextAnim.addKeyframe(lineFrames[0], lineFrames[1], lineValues[0], lineValues[1]);
        rightTextAnim.addKeyframe(lineFrames[1], lineFrames[2], lineValues[1], lineValues[2]);
        rightTextAnim.addKeyframe(lineFrames[2], lineFrames[3], lineValues[2], lineValues[3]);
        rightTextAnim.addKeyframe(lineFrames[3], lineFrames[4], lineValues[3], lineValues[4]);
        rightTextAnim.addKeyframe(lineFrames[4], lineFrames[5], lineValues[4], lineValues[5]);
        rightTextAnim.addKeyframe(lineFrames[5], lineFrames[6], lineValues[5], lineValues[6]);
        rightTextAnim.addKeyframe(lineFrames[6], lineFrames[7], lineValues[6], lineValues[7]);
        rightTextAnim.addKeyframe(lineFrames[7], lineFrames[8], lineValues[7], lineValues[8]);
        rightTextAnim.addKeyframe(lineFrames[8], lineFrames[9], lineValues[8], lineValues[9]);
        rightTextAnim.addKeyframe(lineFrames[10], lineFrames[11], lineValues[10], lineValues[11], easeOut);

        iconMoveAnim.addKeyframe(innerFrames[0], innerFrames[1], innerValues[0], innerValues[1], easeIn);

        iconAlphaAnim.addKeyframe(outerFrames[0], outerFrames[1], outerValues[0], outerValues[1], easeIn);
        iconAlphaAnim.addKeyframe(outerFrames[2], outerFrames[3], outerValues[2], outerValues[3], easeOut);

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // These two fields are assigned here but are not read anywhere in this class.
        measuredWidth = getWidth();
        measuredHeight = getHeight();


        // One scratch Paint is reused for each style, so each text is measured with its own size
        // and typeface. All four texts use the same 45 px line gap that drawItemLines is given
        // later.
        Paint layoutPaint = new Paint();

        layoutPaint.set(textStyles[0].fillPaint);
        titleWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), layoutPaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 45f, layoutPaint, true);

        layoutPaint.set(textStyles[1].fillPaint);
        timeWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), layoutPaint);
        timeHeight = measureMultiLine(textStyles[1].text, '\n', 45f, layoutPaint, true);

        layoutPaint.set(textStyles[2].fillPaint);
        nameWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), layoutPaint);
        nameHeight = measureMultiLine(textStyles[2].text, '\n', 45f, layoutPaint, true);

        layoutPaint.set(textStyles[3].fillPaint);
        bodyWidth = maxLineWidth(splitLines(textStyles[3].text, '\n'), layoutPaint);
        bodyHeight = measureMultiLine(textStyles[3].text, '\n', 45f, layoutPaint, true);


        float leftBubbleWidth, leftBubbleHeight;
        float rightBubbleWidth, rightBubbleHeight;


        // The lower bubble has 140 px of padding at top and bottom and an 80 px gap above the
        // body. The time starts 80 px down and is followed by 140 px; the name starts 140 px down
        // and is followed by 80 px. Both therefore put the body at top + 220 + the taller of the
        // two.
        leftBubbleHeight = Math.max(timeHeight, nameHeight) + bodyHeight + 80f + 280f;
        // Sets 140 px of padding on each side. The header row also needs a 140 px gap between the
        // name on the left and the time on the right.
        leftBubbleWidth = Math.max(bodyWidth + 280f, timeWidth + nameWidth + 420f);

        rightBubbleHeight = titleHeight + 280f;
        // After 140 px left padding and the title, there is a 280 px gap and a 160 px icon circle.
        // A further 140 px right padding follows, since iconCenter sits 220 px in from the right
        // edge.
        rightBubbleWidth = titleWidth + 280f + 360f + 80f;

        float maxBubbleWidth = Math.max(rightBubbleWidth, leftBubbleWidth);
        // Half the stack height, with a 60 px gap between the bubbles. For example, heights of 400
        // and 800 give 630. The top bubble then spans center.y - 630 to center.y - 230, and the
        // lower bubble starts at center.y - 170.
        float halfHeight = (rightBubbleHeight + leftBubbleHeight + 60f) / 2;


        // 两个气泡整体居中，左边对齐
        leftBubble.set(center.x - maxBubbleWidth / 2, center.y + halfHeight - leftBubbleHeight, center.x - maxBubbleWidth / 2 + leftBubbleWidth, center.y + halfHeight);
        rightBubble.set(center.x - maxBubbleWidth / 2, center.y - halfHeight, center.x - maxBubbleWidth / 2 + rightBubbleWidth, center.y - halfHeight + rightBubbleHeight);

        iconCenter.set(rightBubble.right - 140f - 80f, rightBubble.centerY());

        // 排入各个框框
        titleRect.set(rightBubble.left + 140f, rightBubble.top + 140f,
                rightBubble.left + 140f + titleWidth, rightBubble.top + 140f + titleHeight);

        // The time is right-aligned 140 px from the lower bubble's right edge, in the same header
        // band as the name.
        timeRect.set(leftBubble.right - timeWidth - 140f, leftBubble.top + 80f,
                leftBubble.right - 140f, leftBubble.top + 80f + timeHeight);
        nameRect.set(leftBubble.left + 140f, leftBubble.top + 140f,
                leftBubble.left + 140f + nameWidth, leftBubble.top + 140f + nameHeight);

        bodyRect.set(leftBubble.left + 140f, Math.max(timeRect.bottom + 140f, nameRect.bottom + 80f),
                leftBubble.left + 140f + bodyWidth, Math.max(timeRect.bottom + 140f, nameRect.bottom + 80f) + bodyHeight);

        // 计算可显示的矩形范围
        fitRect.set(center.x - maxBubbleWidth / 2, center.y - halfHeight, center.x + maxBubbleWidth / 2, center.y + halfHeight);
        // Grows the box by 5% of its size on every side, so a 2000 px wide stack yields a 2200 px
        // fitRect. This happens after the bubble rects are set, so the margin affects only the
        // reported bounds and not the layout.
        fitRect.set(fitRect.left - fitRect.width() * 0.05f, fitRect.top - fitRect.height() * 0.05f, fitRect.right + fitRect.width() * 0.05f, fitRect.bottom + fitRect.height() * 0.05f);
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
        // Only the width comes from the measured layout; the height is left to the base class.
        return fitRect.width();
    }


    // 以 (cx, cy) 为中心、高度为 d 的向右三角形
    public void buildIconPath(Path iconPath, float cx, float cy, float d) {
        // The tip is at cx + 1.7d/3 and the back edge at cx - 0.85d/3. This puts the triangle's
        // centroid exactly at cx, so the icon looks centred in its circle.
        iconPath.reset();
        iconPath.moveTo(cx + 1.7f * d / 3, cy);
        iconPath.lineTo(cx - 0.85f * d / 3, cy - d / 2);
        iconPath.lineTo(cx - 0.85f * d / 3, cy + d / 2);
        iconPath.lineTo(cx + 1.7f * d / 3, cy);
    }


    @java.lang.Override
    public RectF getFitRect() {
        return fitRect;
    }

    @java.lang.Override
    public int getStillFrame() {
        // Frame 74 is where the lower bubble, its text and the icon have all finished entering.
        // The exit segments begin at frame 75.
        return 74;
    }

    @java.lang.Override
    public int getTotalFrame() {
        return 111;
    }

    @java.lang.Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        drawBubbles(canvas);
    }

    public void setPaintAlpha(int alphaInt) {
        for (ShapeStyle shapeStyle : shapeStyles) {
            shapeStyle.setAlpha(alphaInt);
        }

        for (TextStyle textStyle : textStyles) {
            textStyle.setAlpha(alphaInt);
        }
    }


    /**
     * The alphas are set on the shared styles before drawing. Bubble shapes take the alpha of
     * their own text track, so each bubble fades together with its text.
     */
    public void drawBubbles(Canvas canvas) {

        // leftBubbleOffset, rightBubbleOffset and iconOffset are pixel offsets. At frame 28 the
        // bottom bubble sits one full bubble height below its slot, and it settles into place at
        // frame 74.
        float leftBubbleOffset = leftBubbleAnim.valueAt(currentFrame) * leftBubble.height();
        float leftTextAlpha = leftTextAnim.valueAt(currentFrame);
        // Unlike the lower bubble's offset, this is zero during the entrance and only turns
        // negative from frame 75.
        float rightBubbleOffset = rightBubbleAnim.valueAt(currentFrame) * rightBubble.height() * 2;
        float rightTextAlpha = rightTextAnim.valueAt(currentFrame);
        float iconOffset = iconMoveAnim.valueAt(currentFrame) * 280f;
        float iconAlpha = iconAlphaAnim.valueAt(currentFrame);

        textStyles[0].setAlpha((int) (rightTextAlpha * 255));
        textStyles[1].setAlpha((int) (leftTextAlpha * 255));

        textStyles[2].setAlpha((int) (leftTextAlpha * 255));
        textStyles[3].setAlpha((int) (leftTextAlpha * 255));

        shapeStyles[0].setAlpha((int) (leftTextAlpha * 255));
        shapeStyles[1].setAlpha((int) (rightTextAlpha * 255));
        shapeStyles[2].setAlpha((int) (iconAlpha * 255));

        if (rightTextAlpha > 0) {
            canvas.save();
            // The translate wraps the bubble, title and icon, so all three move together. restore
            // undoes it before the lower bubble is drawn.
            canvas.translate(0, rightBubbleOffset);
            drawRectIn(canvas, rightBubble, 1);
            drawItemLines(canvas, textStyles[0], '\n', titleRect.left, titleRect.centerY(), 45f);
            if (iconAlpha > 0) {
                // The same style is drawn twice: as a stroked ring of radius 80, then switched to
                // fill for the triangle. The ring and the triangle share one alpha and one offset.
                shapeStyles[2].setStyle(Paint.Style.STROKE);
                drawCircleStyled(canvas, iconCenter.x + iconOffset, iconCenter.y, 80f, 2);
                shapeStyles[2].setStyle(Paint.Style.FILL);
                // The triangle height is 160/3, a third of the ring's 160 px diameter.
                buildIconPath(iconPath, iconCenter.x + iconOffset, iconCenter.y, 53.333332f);

                drawPathStyled(canvas, iconPath, 2);
            }

            canvas.restore();
        }

        if (leftTextAlpha > 0) {

            canvas.save();
            canvas.translate(0, leftBubbleOffset);
            drawRectIn(canvas, leftBubble, 0);
            drawItemLines(canvas, textStyles[1], '\n', timeRect.left, timeRect.centerY(), 45f);
            drawItemLines(canvas, textStyles[2], '\n', nameRect.left, nameRect.centerY(), 45f);
            drawItemLines(canvas, textStyles[3], '\n', bodyRect.left, bodyRect.centerY(), 45f);

            canvas.restore();
        }

        // Resets every paint to opaque after the frame. Alphas set for this frame therefore do not
        // carry over into any other drawing that uses these styles.
        setPaintAlpha(255);
    }
}
