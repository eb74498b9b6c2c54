/*
 * Draws an animated title card: light, yellow and dark bars slide and spin into place, then two
 * lines of centered text move into clipped windows. refreshTextStyles measures both texts and
 * derives bounds and labelRect from the shared center. drawBars and drawLabels read those
 * rectangles together with the keyframe tracks that init builds once, sampled at currentFrame.
 * drawBars also rebuilds labelClipRect on every frame and drawLabels clips to it, so onDraw runs
 * the bar pass before the text pass.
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

public class HTGraphicPromotorTextView extends AnimateTextView {

    /**
     * Each Frames array holds a start and end frame, and the Values array with the same prefix
     * holds the values at those two frames; setupTracks copies each pair into one track.
     */
    private static final int[] timeFrames = {0, 400};
    private static final float[] timeValues = {1.0f, 1.0f};
    private static final int[] fadeFrames = {0, 80};
    private static final float[] fadeValues = {1.0f, 0.0f};
    private static final int[] spinFrames = {0, 80};
    private static final float[] spinValues = {271.0f, 0.0f};
    private static final int[] leftScaleFrames = {14, 70};
    private static final float[] leftScaleValues = {0.2f, 1.0f};
    private static final int[] rightScaleFrames = {70, 130};
    private static final float[] rightScaleValues = {0.0f, 1.0f};
    private static final int[] topBarFrames = {74, 122};
    private static final float[] topBarValues = {0.0f, 1.0f};
    private static final int[] bottomBarFrames = {80, 128};
    private static final float[] bottomBarValues = {0.0f, 1.0f};
    private static final int[] heightFrames = {68, 142};
    private static final float[] heightValues = {0.0f, 1.0f};
    private static final int[] widthFrames = {20, 94};
    private static final float[] widthValues = {0.0f, 1.0f};
    private static final int[] label1Frames = {62, 122};
    private static final float[] label1Values = {1.5f, 0.0f};
    private static final int[] label2Frames = {62, 122};
    private static final float[] label2Values = {-20.0f, 0.0f};
    private static final int[] label3Frames = {88, 136};
    private static final float[] label3Values = {-1.0f, 0.0f};

    // 自适应缩放尺寸
    private RectF fitRect = new RectF();

    // 当前模板尺寸
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    // 基本变量
    private float textBlockWidth = 0;
    private float topTextHeight = 0;
    private float topTextWidth = 0;
    private float bottomTextHeight = 0;
    private float bottomTextWidth = 0;
    /**
     * The dark band's rectangle for the current frame, written by drawBars and used by drawLabels
     * as the lower text's clip.
     */
    private RectF labelClipRect = new RectF();
    /**
     * The whole animated area, which is the text block padded by 80 on every side; set in
     * refreshTextStyles.
     */
    private RectF bounds = new RectF();
    /**
     * The strip that holds the lower text: as wide as the text block, and anchored to the bottom
     * of the unpadded block.
     */
    private RectF labelRect = new RectF();

    // 时间轨道
    protected KeyframeTrack timeTrack = new KeyframeTrack();
    protected KeyframeTrack fadeTrack = new KeyframeTrack();
    protected KeyframeTrack spinTrack = new KeyframeTrack();
    protected KeyframeTrack leftScaleTrack = new KeyframeTrack();
    protected KeyframeTrack rightScaleTrack = new KeyframeTrack();
    protected KeyframeTrack topBarTrack = new KeyframeTrack();
    protected KeyframeTrack bottomBarTrack = new KeyframeTrack();
    protected KeyframeTrack heightTrack = new KeyframeTrack();
    protected KeyframeTrack widthTrack = new KeyframeTrack();
    protected KeyframeTrack label1Track = new KeyframeTrack();
    protected KeyframeTrack label2Track = new KeyframeTrack();
    protected KeyframeTrack label3Track = new KeyframeTrack();

    public HTGraphicPromotorTextView(Context context) {
        super(context);
        init();
    }

    public HTGraphicPromotorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // 定义初始的图形样式和文本样式
        String fillColor = "#EEEEEE";
        String strokeColor = "#feb900";
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor(fillColor)),
                new ShapeStyle(Color.parseColor(strokeColor)),
                new ShapeStyle(Color.parseColor("#2e2e2e"))
        };
        shapeStyles[0].setStrokeWidth(40f);
        shapeStyles[1].setStrokeWidth(40f);
        shapeStyles[2].setStrokeWidth(40f);

        textStyles = new TextStyle[]{
                new TextStyle(240f),
                new TextStyle(130f)
        };

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "TAYLOR EXAMPLE";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "GRAPHIC PROMOTOR";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void setupTracks() {
        // One easing curve is shared by every eased track, so all the moves have the same
        // acceleration profile.
        BezierEasing tEase = new BezierEasing(0.38f, 0, 0f, 0.89f, false);

        // Constant 1.0 across frames 0–400 and given no easing; no draw method here samples it.
        this.timeTrack.addKeyframe(timeFrames[0], timeFrames[1], timeValues[0], timeValues[1]);

        this.fadeTrack.addKeyframe(
                fadeFrames[0], fadeFrames[1],
                fadeValues[0], fadeValues[1], tEase
        );

        this.spinTrack.addKeyframe(
                spinFrames[0], spinFrames[1],
                spinValues[0], spinValues[1], tEase
        );

        this.leftScaleTrack.addKeyframe(
                leftScaleFrames[0], leftScaleFrames[1],
                leftScaleValues[0], leftScaleValues[1], tEase
        );

        this.rightScaleTrack.addKeyframe(
                rightScaleFrames[0], rightScaleFrames[1],
                rightScaleValues[0], rightScaleValues[1], tEase
        );

        this.topBarTrack.addKeyframe(
                topBarFrames[0], topBarFrames[1],
                topBarValues[0], topBarValues[1], tEase
        );

        this.bottomBarTrack.addKeyframe(
                bottomBarFrames[0], bottomBarFrames[1],
                bottomBarValues[0], bottomBarValues[1], tEase
        );

        this.heightTrack.addKeyframe(
                heightFrames[0], heightFrames[1],
                heightValues[0], heightValues[1], tEase
        );

        this.widthTrack.addKeyframe(
                widthFrames[0], widthFrames[1],
                widthValues[0], widthValues[1], tEase
        );

        this.label1Track.addKeyframe(
                label1Frames[0], label1Frames[1],
                label1Values[0], label1Values[1], tEase
        );

        this.label2Track.addKeyframe(
                label2Frames[0], label2Frames[1],
                label2Values[0], label2Values[1], tEase
        );

        this.label3Track.addKeyframe(
                label3Frames[0], label3Frames[1],
                label3Values[0], label3Values[1], tEase
        );
    }

    /**
     * 此方法描述了动画的核心过程
     */
    public void drawBars(Canvas canvas) {

        int frame = currentFrame;

        // fadeTrack goes from 1.0 to 0 over frames 0–80, so the bar group starts one bounds width
        // to the right and slides left into place.
        float xMove = this.fadeTrack.valueAt(frame);
        // Rotation in degrees, from 271 down to 0 over the same 80 frames as the slide.
        float angle = this.spinTrack.valueAt(frame);

        canvas.save();

        // 第一次变换
        canvas.translate(xMove * bounds.width(), 0);

        canvas.save();

        // 第二次变换
        canvas.rotate(angle, bounds.centerX(), bounds.top + 20);

        // 评估顶部条和底部条的进度和位置
        float wf = this.widthTrack.valueAt(frame);
        float wi = bounds.width();
        // The two horizontal bars are drawn outside bounds, one 80–120 above the top and one
        // 80–120 below it.
        float wo = wf * wi;
        shapeStyles[0].setStyle(Paint.Style.FILL);
        // The bar spans from left+wo to left+2·wo and is clamped at bounds.right, so it moves
        // right as wf grows. With wf=0.25 it spans the second quarter of the width. At wf=0.5 it
        // reaches the right edge, and at wf=1 both ends sit at right and it has no width.
        drawRectStyled(canvas,
                bounds.left + wo, bounds.top - 120,
                Math.min(bounds.right, bounds.left + wo * 2), bounds.top - 80,
                0
        );
        // Mirror of the bar above: it starts at the right edge and sweeps left, with its far end
        // clamped at bounds.left.
        drawRectStyled(canvas,
                bounds.right - wo, bounds.top + 80,
                Math.max(bounds.left, bounds.right - wo * 2), bounds.top + 120,
                0
        );

        // 评估中间左右两侧的进度和位置
        float hf = this.heightTrack.valueAt(frame);
        float hi = bounds.height();
        float ho = hf * hi;
        shapeStyles[0].setStyle(Paint.Style.FILL);
        // A 40-wide vertical bar placed 30% of the width left of center. It runs from top+ho to
        // top+2·ho and is clamped at bounds.bottom, so it slides down and shrinks to nothing as hf
        // reaches 1.
        drawRectStyled(canvas,
                bounds.centerX() - bounds.width() * 0.3f, bounds.top + ho,
                bounds.centerX() - bounds.width() * 0.3f + 40, Math.min(bounds.top + ho * 2, bounds.bottom),
                0
        );
        // Mirror bar 30% right of center; its 40-wide extent is measured leftward from that line.
        drawRectStyled(canvas,
                bounds.centerX() + bounds.width() * 0.3f, bounds.top + ho,
                bounds.centerX() + bounds.width() * 0.3f - 40, Math.min(bounds.top + ho * 2, bounds.bottom),
                0
        );

        // 评估中央的宽度和高度
        float wfScale = this.leftScaleTrack.valueAt(frame);
        float hfScale = this.rightScaleTrack.valueAt(frame);
        float gw = wfScale * bounds.width();
        // The height never drops below 40. Over frames 14–70 the yellow block widens from 20% of
        // the width as a 40-tall strip, and from frame 70 it grows downward to the full bounds
        // height.
        float gh = Math.max(hfScale * bounds.height(), 40);
        drawRectStyled(canvas,
                bounds.centerX() - gw / 2,
                bounds.top, bounds.centerX() + gw / 2, bounds.top + gh,
                1
        );

        // 评估顶部和底部图层的可视化部分
        float topBarVisible = this.topBarTrack.valueAt(frame);
        // As bottomBarTrack goes from 0 to 1, this center moves up from labelRect.bottom to
        // labelRect's middle. With a 220-tall labelRect it moves 110 up, so at the end the bands
        // fill the whole strip.
        float bandCenterY = labelRect.bottom - labelRect.height() * this.bottomBarTrack.valueAt(frame) / 2;
        // The light band starts growing at frame 74, six frames before the dark band drawn over
        // it, so a light edge leads the dark one.
        drawRectStyled(canvas,
                labelRect.left,
                bandCenterY - topBarVisible * labelRect.height() / 2,
                labelRect.right,
                bandCenterY + topBarVisible * labelRect.height() / 2,
                0
        );
        float bottomBarVisible = this.bottomBarTrack.valueAt(frame);
        drawRectStyled(canvas,
                labelRect.left,
                bandCenterY - bottomBarVisible * labelRect.height() / 2,
                labelRect.right,
                bandCenterY + bottomBarVisible * labelRect.height() / 2,
                2
        );
        // labelClipRect is rebuilt here every frame, and drawLabels clips the lower text to it.
        // drawBars must therefore run before drawLabels in the same draw, as onDraw does.
        labelClipRect.set(labelRect.left, bandCenterY - bottomBarVisible * labelRect.height() / 2, labelRect.right, bandCenterY + bottomBarVisible * labelRect.height() / 2);


        // 第二次旋转复原
        canvas.restore();

        // 第一次变换复原
        canvas.restore();
    }

    public void drawLabels(Canvas canvas) {
        int frame = currentFrame;
        TextStyle textStyle;

        // 评估顶部图层的位移和角度
        canvas.save();
        // The clip stops at labelRect's middle, so the upper text is hidden while it travels up
        // from below.
        canvas.clipRect(bounds.left, bounds.top, bounds.right, labelRect.centerY());
        // label1Track goes from 1.5 to 0, which starts the upper text one and a half bounds
        // heights below its resting line.
        float topTextOffset = this.label1Track.valueAt(frame) * bounds.height();
        float topTextAngle = this.label2Track.valueAt(frame);

        // Because bounds.height is botm+160, center.y minus half of it is bounds.top. This puts
        // the text's middle 80 below bounds.top plus half the text height.
        float midY1 = center.y - bounds.height() / 2 + 80 + topTextHeight / 2;
        // The text turns from −20° to 0 about its own anchor point, so the turn does not move its
        // resting position.
        canvas.rotate(topTextAngle, center.x, midY1 + topTextOffset);
        textStyle = textStyles[0];
        // None of drawBars' translate or rotate is active here, so the text does not share the
        // bars' slide or spin.
        drawItemLines(canvas, textStyle, '\n', center.x, midY1 + topTextOffset, 45);
        canvas.restore();

        // 评估底部图层的位移
        canvas.save();
        canvas.clipRect(labelClipRect);
        // label3Track goes from −1 to 0, so the lower text drops from one labelRect height above
        // into the dark band that clips it.
        float bottomTextOffset = this.label3Track.valueAt(frame) * labelRect.height();
        float lineSpacing = 45;
        textStyle = textStyles[1];
        drawItemLines(canvas, textStyle, '\n', center.x, labelRect.centerY() + bottomTextOffset, lineSpacing);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        // Measurements use each style's fill paint, so they follow any size or font set on those
        // paints.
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

        // 评估动画的边界区域，四周各留出 80 像素
        textBlockWidth = Math.max(topTextWidth, bottomTextWidth + 160);
        // Block height is both texts plus 200 of spacing. For example, heights 200 and 100 give
        // 500, so bounds is 660 tall.
        float botm = topTextHeight + bottomTextHeight + 200;
        bounds.set(
                center.x - textBlockWidth / 2 - 80, center.y - botm / 2 - 80,
                center.x + textBlockWidth / 2 + 80, center.y + botm / 2 + 80
        );

        // labelRect ends at the block's bottom and is the lower text height plus 120 tall: 220 in
        // the example above, from center.y+30 to center.y+250.
        labelRect.set(
                center.x - textBlockWidth / 2, center.y + botm / 2 - (bottomTextHeight + 120),
                center.x + textBlockWidth / 2, center.y + botm / 2
        );

        // 评估缩放尺寸
        fitRect.set(bounds);
    }

    /**
     * Called from both constructors; the tracks and styles it sets up are the ones every later
     * frame reads.
     */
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
        // Returns a new rectangle with fitRect's size, recentered on the current center and grown
        // by 20 on every side.
        return new RectF(
                center.x - fitRect.width() / 2 - 20,
                center.y - fitRect.height() / 2 - 20,
                center.x + fitRect.width() / 2 + 20,
                center.y + fitRect.height() / 2 + 20
        );
    }

    @Override
    public int getStillFrame() {
        // 142 is the latest end frame of any track here (heightFrames); the total frame count is
        // twice this.
        return 142;
    }

    @Override
    public int getTotalFrame() {
        return 284;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bars are drawn first so the texts land on top of them and labelClipRect is current when
        // drawLabels clips to it.
        drawBars(canvas);
        drawLabels(canvas);
    }
}
