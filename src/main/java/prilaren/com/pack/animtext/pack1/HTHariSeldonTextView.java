/*
 * Draws an animated two-line title: stacked horizontal strokes grow out from the center line while
 * short dashes sweep outward, and one text rises into a clipped window above the line while the
 * other drops into one below. refreshTextStyles measures the texts and sets animWidth, animHeight,
 * topRect, bottomRect and fitRect around the shared center. drawLines and drawTexts then sample
 * the tracks that init builds, at currentFrame. onDraw paints the lines first, so the texts lie
 * over them.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTHariSeldonTextView extends AnimateTextView {

    /**
     * Frame and value arrays pair up by prefix as start and end. lineFrames and lineValues hold
     * two such pairs, one for each short dash.
     */
    private static final int[] timeFrames = {0, 300};
    private static final float[] timeValues = {1.0f, 1.0f};
    private static final int[] fadeFrames = {0, 60};
    private static final float[] fadeValues = {1.6f, 1.0f};
    private static final int[] slideAFrames = {36, 106};
    private static final float[] slideAValues = {20f, 0.0f};
    private static final int[] slideBFrames = {36, 106};
    private static final float[] slideBValues = {3f, 0.0f};
    private static final int[] slideCFrames = {36, 106};
    private static final float[] slideCValues = {-20f, 0.0f};
    private static final int[] slideDFrames = {36, 106};
    private static final float[] slideDValues = {-3f, 0.0f};
    private static final int[] fillFrames = {0, 46};
    private static final float[] fillValues = {0.0f, 1.0f};
    private static final int[] shrinkFrames = {0, 46};
    private static final float[] shrinkValues = {0.5f, 0.0f};
    private static final int[] riseFrames = {6, 52};
    private static final float[] riseValues = {0.0f, 1.0f};
    private static final int[] riseBFrames = {6, 52};
    private static final float[] riseBValues = {0.5f, 0.0f};
    private static final int[] lineFrames = {16, 90, 10, 74};
    private static final float[] lineValues = {0.0f, 1.0f, 0.0f, 1.0f};

    // 自适应缩放尺寸
    private RectF fitRect = new RectF();

    // 当前模板尺寸
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    // 基本变量
    private float animHeight = 0;
    /**
     * The wider of the two measured texts; it sets the width of both text rectangles.
     */
    private float maxTextWidth = 0;
    /**
     * Clip window for the upper text, ending 20 above the center line.
     */
    private RectF topRect = new RectF();
    /**
     * Clip window for the lower text, starting 20 below the center line.
     */
    private RectF bottomRect = new RectF();
    private float topTextHeight = 0;
    private float topTextWidth = 0;
    private float bottomTextHeight = 0;
    private float bottomTextWidth = 0;
    /**
     * Stroke length at full extent: the widest text plus 120 on each side.
     */
    private float animWidth;

    // 时间轨道
    protected KeyframeTrack timeTrack = new KeyframeTrack();
    protected KeyframeTrack lineLeftTrack = new KeyframeTrack();
    protected KeyframeTrack topRowTrack = new KeyframeTrack();
    protected KeyframeTrack topRowOffsetTrack = new KeyframeTrack();
    protected KeyframeTrack bottomRowTrack = new KeyframeTrack();
    protected KeyframeTrack bottomRowScaleTrack = new KeyframeTrack();
    protected KeyframeTrack slideLeftTrack = new KeyframeTrack();
    protected KeyframeTrack slideRightTrack = new KeyframeTrack();
    protected KeyframeTrack strokeTrack = new KeyframeTrack();
    protected KeyframeTrack strokeBTrack = new KeyframeTrack();
    protected KeyframeTrack diagTrack = new KeyframeTrack();
    protected KeyframeTrack diagBTrack = new KeyframeTrack();

    public HTHariSeldonTextView(Context context) {
        super(context);
        init();
    }

    public HTHariSeldonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // 定义初始的图形样式和文本样式
        String fillColor = "#EEEEEE";
        String strokeColor = "#FEB900";
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor(fillColor)),
                new ShapeStyle(Color.parseColor(strokeColor))
        };
        shapeStyles[0].setStrokeWidth(40f);
        shapeStyles[1].setStrokeWidth(40f);

        textStyles = new TextStyle[]{
                new TextStyle(240f),
                new TextStyle(100f)
        };

        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "HARI SELDON";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "FOUNDATION SERIES";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void setupTracks() {
        BezierEasing tEase = new BezierEasing(0.27f, 0, 0.08f, 0.91f, false);

        // Constant 1.0 over frames 0–300 and not eased; no draw method here samples it.
        this.timeTrack.addKeyframe(timeFrames[0], timeFrames[1], timeValues[0], timeValues[1]);

        // Filled from the fade arrays (1.6 to 1.0); no draw method here reads this track.
        this.lineLeftTrack.addKeyframe(
                fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], tEase
        );

        // Track names do not match their use: this one holds the upper text's angle, 20° to 0, and
        // topRowOffsetTrack holds its vertical offset.
        this.topRowTrack.addKeyframe(
                slideAFrames[0], slideAFrames[1], slideAValues[0], slideAValues[1], tEase
        );

        this.topRowOffsetTrack.addKeyframe(
                slideBFrames[0], slideBFrames[1], slideBValues[0], slideBValues[1], tEase
        );

        this.bottomRowTrack.addKeyframe(
                slideCFrames[0], slideCFrames[1], slideCValues[0], slideCValues[1], tEase
        );

        this.bottomRowScaleTrack.addKeyframe(
                slideDFrames[0], slideDFrames[1], slideDValues[0], slideDValues[1], tEase
        );

        // slideLeftTrack holds the base stroke's length ratio (0 to 1), and slideRightTrack holds
        // its horizontal shift (0.5 to 0) in animWidth units.
        this.slideLeftTrack.addKeyframe(
                fillFrames[0], fillFrames[1], fillValues[0], fillValues[1], tEase
        );

        this.slideRightTrack.addKeyframe(
                shrinkFrames[0], shrinkFrames[1], shrinkValues[0], shrinkValues[1], tEase
        );

        this.strokeTrack.addKeyframe(
                riseFrames[0], riseFrames[1], riseValues[0], riseValues[1], tEase
        );

        this.strokeBTrack.addKeyframe(
                riseBFrames[0], riseBFrames[1], riseBValues[0], riseBValues[1], tEase
        );

        this.diagTrack.addKeyframe(
                lineFrames[0], lineFrames[1], lineValues[0], lineValues[1], tEase
        );
        this.diagBTrack.addKeyframe(
                lineFrames[2], lineFrames[3], lineValues[2], lineValues[3], tEase
        );
    }

    /**
     * 此方法描述了动画的核心过程
     */
    public void drawLines(Canvas canvas) {

        int frame = currentFrame;

        // 根据每一个偏移去评估当前的 offset 值
        float lengthRatio = slideLeftTrack.valueAt(frame);
        float shift = slideRightTrack.valueAt(frame);

        // 评估动画最底层的直线
        { // 评估它的绘制过程
            // At frame 0 the stroke has no length and sits half an animWidth right of center. By
            // frame 46 it is a full animWidth long and centered.
            float gw = lengthRatio * animWidth;
            drawLineStyled(canvas,
                    center.x - gw / 2 + animWidth * shift, center.y,
                    center.x + gw / 2 + animWidth * shift, center.y,
                    0
            );
        }

        // 评估第二条水平线条
        float gw = strokeTrack.valueAt(frame);
        float hw = strokeBTrack.valueAt(frame);

        {
            float w = gw * animWidth;
            drawLineStyled(canvas,
                    center.x - w / 2 + animWidth * hw, center.y,
                    center.x + w / 2 + animWidth * hw, center.y,
                    1
            );
        }

        // 评估上下两条短线
        {
            // 只在动画区域内绘制
            canvas.save();
            // Clipped to ±0.7 animWidth horizontally and ±animHeight/2 vertically around the
            // center.
            canvas.clipRect(
                    center.x - animWidth * 0.7f, center.y - animHeight / 2f,
                    center.x + animWidth * 0.7f, center.y + animHeight / 2f
            );
            float w = diagTrack.valueAt(frame);
            // The upper dash runs from w to 1.3·w animWidths right of center, so it lengthens and
            // moves outward. It starts leaving the clip once w passes about 0.54 and is fully
            // outside from w=0.7.
            float y = center.y - 45 - 40;
            {
                drawLineStyled(
                        canvas,
                        center.x + animWidth * w, y,
                        center.x + animWidth * 1.3f * w, y,
                        0
                );
            }
            float w2 = diagBTrack.valueAt(frame);
            float y2 = center.y + 45 + 40;
            {
                // Mirror of the upper dash: it runs leftward below the line and is driven by its
                // own track, which starts and ends six frames earlier.
                drawLineStyled(
                        canvas,
                        center.x - animWidth * w2, y2,
                        center.x - animWidth * 1.3f * w2, y2,
                        0
                );
            }
            canvas.restore();
        }
    }

    public void drawTexts(Canvas canvas) {
        int frame = currentFrame;

        // 评估顶部偏移的百分比， 角度
        TextStyle textStyle;
        float topAngle = this.topRowTrack.valueAt(frame);
        float topOffset = this.topRowOffsetTrack.valueAt(frame);
        canvas.save();
        canvas.clipRect(topRect);
        // The text is left-aligned at topRect.left, so this pivot is its horizontal middle at its
        // current height.
        canvas.rotate(topAngle, topRect.left + topTextWidth / 2, topRect.centerY() + topRect.height() * topOffset);
        textStyle = textStyles[0];
        // topRowOffsetTrack goes from 3 to 0, so the text starts three rect heights below its
        // place, hidden by the clip. Over frames 36–106 it rises in and turns from 20° to 0 about
        // its own center.
        drawItemLines(canvas, textStyle, '\n', topRect.left, topRect.centerY() + topRect.height() * topOffset, 45f);
        canvas.restore();


        // 评估底部偏移的百分比， 角度
        float bottomAngle = this.bottomRowTrack.valueAt(frame);
        // Offset goes from −3 to 0, so the lower text starts three rect heights above its window
        // and drops in. Its angle goes from −20° to 0 at the same time.
        float bottomOffset = this.bottomRowScaleTrack.valueAt(frame);
        canvas.save();
        canvas.clipRect(bottomRect);
        // The text is right-aligned at bottomRect.right, so subtracting half its width puts the
        // pivot at its middle.
        canvas.rotate(bottomAngle, bottomRect.right - bottomTextWidth / 2, bottomRect.centerY() + bottomRect.height() * bottomOffset);
        textStyle = textStyles[1];
        drawItemLines(canvas, textStyle, '\n', bottomRect.right, bottomRect.centerY() + bottomRect.height() * bottomOffset, 45f);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // 重新评估顶部和底部文本占据的 hw
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint textPaint = new Paint();
        textPaint.set(textStyles[0].fillPaint);
        topTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textPaint);
        topTextHeight = measureMultiLine(textStyles[0].text, '\n', 45f, textPaint, true);
        textPaint.set(textStyles[1].fillPaint);
        bottomTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textPaint);
        bottomTextHeight = measureMultiLine(textStyles[1].text, '\n', 45f, textPaint, true);
        // Both texts plus 90 of padding each way and 40 of center gap; this is only used as the
        // dashes' vertical clip.
        animHeight = topTextHeight + bottomTextHeight + 90 + 40;
        maxTextWidth = Math.max(topTextWidth, bottomTextWidth);
        animWidth = maxTextWidth + 240;

        // Each rectangle is its text height plus 90 tall. For heights 200 and 100 the rectangles
        // are 290 and 190 tall.
        topRect.set(
                center.x - maxTextWidth / 2, center.y - (topTextHeight + 90 + 20),
                center.x + maxTextWidth / 2, center.y - 20
        );
        bottomRect.set(
                center.x - maxTextWidth / 2, center.y + 20,
                center.x + maxTextWidth / 2, center.y + (bottomTextHeight + 90 + 20)
        );

        // 评估缩放尺寸
        float animateHeight = Math.max(topRect.height(), bottomRect.height()) * 2 + 40;
        fitRect.set(
                center.x - animWidth / 2, center.y - animateHeight / 2,
                center.x + animWidth / 2, center.y + animateHeight / 2
        );
    }

    public void init() {
        setupTracks();
        initStyles();
        reverse = true;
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
        // Returns the same instance that refreshTextStyles updates in place.
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // 106 is the frame where the text slides finish; the total frame count is twice this.
        return 106;
    }

    @Override
    public int getTotalFrame() {
        return 212;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLines(canvas);
        drawTexts(canvas);
    }
}
