/*
 * Animates an intro strip in which a logo picture spins and scales in while three rounded bars, in
 * shape styles 2, 1 and 0, sweep out from the logo's centre, and the single left-aligned text line
 * is uncovered by a clip that follows the front bar's edge. refreshTextStyles derives barRect,
 * logoRect, labelRect and fitRect from the measured text and the view centre. Every draw call
 * reads those rectangles, so refreshTextStyles must have run before onDraw. Five KeyframeTracks
 * built in initAnimators map currentFrame to the logo's scale and rotation and to each bar's 0–1
 * width fraction, with the bars entering back-to-front and leaving front-to-back.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTValentineYoutubeIntroduceTextView extends AnimateTextView {

    private RectF fitRect = new RectF();
    private int viewWidth = 0;
    private int viewHeight = 0;

    private RectF labelRect = new RectF();
    //当前文本样式下，文本的最大宽高
    private float textHeight = 0;
    private float textWidth = 0;

    //bar的位置
    private RectF barRect = new RectF();
    //logo所在位置的矩形，要上移一点
    private RectF logoRect = new RectF();

    /**
     * The logo eases in over frames 0–60, scaling from 0 to 1 and turning from −77 to 0 degrees.
     * It holds until 250, then reverses by 310, which matches getTotalFrame.
     */
    private static final int[] LOGO_SCALE_FRAMES = {0, 60, 250, 310};
    private static final float[] LOGO_SCALE_VALUES = {0.0f, 1.0f, 1.0f, 0.0f};
    protected KeyframeTrack logoScaleTrack = new KeyframeTrack();
    private static final int[] LOGO_ROTATE_FRAMES = {0, 60, 250, 310};
    private static final float[] LOGO_ROTATE_VALUES = {-77.0f, 0.0f, 0.0f, -77.0f};
    protected KeyframeTrack logoRotateTrack = new KeyframeTrack();
    /**
     * Each bar grows for 96 frames, starting at 43 (back), 50 (middle) and 55 (front), and
     * retracts starting at 152 (front), 164 (middle) and 171 (back), so the back bars show as a
     * layered edge behind the front one on entry and exit.
     */
    private static final int[] FRONT_BAR_FRAMES = {55, 151, 152, 248};
    private static final float[] BAR_PROGRESS_VALUES = {0.0f, 1.0f, 1.0f, 0.0f};
    protected KeyframeTrack frontBarTrack = new KeyframeTrack();
    private static final int[] MIDDLE_BAR_FRAMES = {50, 146, 164, 260};
    protected KeyframeTrack middleBarTrack = new KeyframeTrack();
    private static final int[] BACK_BAR_FRAMES = {43, 139, 171, 267};
    protected KeyframeTrack backBarTrack = new KeyframeTrack();

    public HTValentineYoutubeIntroduceTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineYoutubeIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#F62530")),
                new ShapeStyle(Color.parseColor("#B31D25")),
        };
        textStyles = new TextStyle[]{
                new TextStyle(100.0f),
        };
        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "youtube.com/";

    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Depends on refreshTextStyles having filled fitRect; until then the empty rectangle gives
        // width 0.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // At frame 151 the front bar's growth keyframe ends, so the bar is fully extended and the
        // whole label is uncovered.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        return 310;
    }

    private void initAnimators() {

        logoScaleTrack.addKeyframe(LOGO_SCALE_FRAMES[0], LOGO_SCALE_FRAMES[1], LOGO_SCALE_VALUES[0], LOGO_SCALE_VALUES[1], value -> easeInOutCubic(value));
        logoScaleTrack.addKeyframe(LOGO_SCALE_FRAMES[2], LOGO_SCALE_FRAMES[3], LOGO_SCALE_VALUES[2], LOGO_SCALE_VALUES[3], value -> easeInOutCubic(value));

        logoRotateTrack.addKeyframe(LOGO_ROTATE_FRAMES[0], LOGO_ROTATE_FRAMES[1], LOGO_ROTATE_VALUES[0], LOGO_ROTATE_VALUES[1], value -> easeInOutCubic(value));
        logoRotateTrack.addKeyframe(LOGO_ROTATE_FRAMES[2], LOGO_ROTATE_FRAMES[3], LOGO_ROTATE_VALUES[2], LOGO_ROTATE_VALUES[3], value -> easeInOutCubic(value));

        frontBarTrack.addKeyframe(FRONT_BAR_FRAMES[0], FRONT_BAR_FRAMES[1], BAR_PROGRESS_VALUES[0], BAR_PROGRESS_VALUES[1], value -> easeInOutCubic(value));
        frontBarTrack.addKeyframe(FRONT_BAR_FRAMES[2], FRONT_BAR_FRAMES[3], BAR_PROGRESS_VALUES[2], BAR_PROGRESS_VALUES[3], value -> easeInOutCubic(value));

        middleBarTrack.addKeyframe(MIDDLE_BAR_FRAMES[0], MIDDLE_BAR_FRAMES[1], BAR_PROGRESS_VALUES[0], BAR_PROGRESS_VALUES[1], value -> easeInOutCubic(value));
        middleBarTrack.addKeyframe(MIDDLE_BAR_FRAMES[2], MIDDLE_BAR_FRAMES[3], BAR_PROGRESS_VALUES[2], BAR_PROGRESS_VALUES[3], value -> easeInOutCubic(value));

        backBarTrack.addKeyframe(BACK_BAR_FRAMES[0], BACK_BAR_FRAMES[1], BAR_PROGRESS_VALUES[0], BAR_PROGRESS_VALUES[1], value -> easeInOutCubic(value));
        backBarTrack.addKeyframe(BACK_BAR_FRAMES[2], BACK_BAR_FRAMES[3], BAR_PROGRESS_VALUES[2], BAR_PROGRESS_VALUES[3], value -> easeInOutCubic(value));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        viewWidth = getWidth();
        viewHeight = getHeight();

        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        String[] rows = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(rows, paint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20.0f, paint, true);

        // Layout example: with textHeight 100, textWidth 600 and center.x 0, logoWidth is 260,
        // barWidth 1130 and totalWidth 1260. The bar then spans −500 to 630 and starts at the
        // logo's centre x (−500), leaving the logo's left half outside it.
        float logoWidth = textHeight + 160;
        float barWidth = textWidth + 400 + logoWidth / 2.0f;
        float totalWidth = barWidth + logoWidth / 2.0f;

        float left = center.x - totalWidth / 2.0f + logoWidth / 2.0f;
        float top = center.y - logoWidth / 2.0f;
        float bottom = center.y + logoWidth / 2.0f;
        barRect.set(left, top, left + barWidth, bottom);

        left = center.x - totalWidth / 2.0f;
        logoRect.set(left, top, left + logoWidth, bottom);
        RectF rectF = logoRect;
        float w = rectF.width();
        float h = rectF.height();
        // Grows the logo box to three times its width and height about its own centre, so in the
        // example it becomes 780 wide, spanning −890 to −110, before being raised by 80.
        rectF.set(rectF.centerX() - 3 * w / 2.0f, rectF.centerY() - 3 * h / 2.0f, rectF.centerX() + 3 * w / 2.0f, rectF.centerY() + 3 * h / 2.0f);
        logoRect.offset(0.0f, -80.0f);

        float offsetX = 200f;

        // The label's right edge sits 200 inside the bar's right end and its width is the widest
        // text line, so in the example it spans −170 to 430.
        left = (barRect.right) - offsetX - textWidth;
        top = center.y - textHeight / 2.0f;
        bottom = center.y + textHeight / 2.0f;
        labelRect.set(left, top, barRect.right - offsetX, bottom);

        left = logoRect.left;
        float right = barRect.right;
        top = barRect.top;
        bottom = barRect.bottom;
        // Horizontal extent runs from the enlarged logo's left to the bar's right, and vertical
        // extent comes from the bar alone. A 5% margin of that width and height is added on each
        // side, then the left edge is moved 200 to the right.
        fitRect.set(left - 0.05f * (right - left) + offsetX, top - 0.05f * (bottom - top), right + 0.05f * (right - left), bottom + 0.05f * (bottom - top));
    }

    public void init() {
        //先初始化关键帧
        initAnimators();

        initStyles();

        loadPicBitmaps();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarsAndLogo(canvas);
        drawLabel(canvas);
    }
    public void drawBarsAndLogo(Canvas canvas) {

        // Without picture 0 the method returns before anything is drawn, so the bars are skipped
        // as well as the logo.
        if (!hasPic(0)) {
            return;
        }

        // The three bar values are fractions of barRect's width from 0 to 1; the two logo values
        // are a scale factor and an angle in degrees.
        float bar1Scale = logoScaleTrack.valueAt(currentFrame);
        float bar1Rotate = logoRotateTrack.valueAt(currentFrame);
        float bar2Width = frontBarTrack.valueAt(currentFrame);
        float bar3Alpha = middleBarTrack.valueAt(currentFrame);
        float bar4Alpha = backBarTrack.valueAt(currentFrame);

        // Bars are drawn back to front so the front one covers the others. A bar is skipped once
        // the bar in front of it is at fraction 1, since it would lie entirely under that
        // identical shape, and any bar at 0 is not drawn.
        if (bar3Alpha < 1 && bar4Alpha > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + bar4Alpha * barRect.width(), barRect.bottom, 45.0f, 45.0f, 2);
        }
        if (bar2Width < 1 && bar3Alpha > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + bar3Alpha * barRect.width(), barRect.bottom, 45.0f, 45.0f, 1);
        }
        if (bar2Width > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + bar2Width * barRect.width(), barRect.bottom, 45.0f, 45.0f, 0);
        }

        // Scale and rotation both pivot on the logo centre, so the picture grows and turns in
        // place; save/restore keeps the transform away from drawLabel.
        canvas.save();
        canvas.scale(bar1Scale, bar1Scale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(bar1Rotate, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();

    }

    public void drawLabel(Canvas canvas) {

        float bar2Width = frontBarTrack.valueAt(currentFrame);

        // The clip edge trails the front bar's right end by 100. Text appears only once that edge
        // passes labelRect.left and is cut back progressively as the bar retracts.
        float right = barRect.left + bar2Width * barRect.width() - 100.0f;

        if (right > labelRect.left) {
            canvas.save();
            canvas.clipRect(barRect.left, barRect.top, right, barRect.bottom);
            // Left alignment from initStyles makes the text start at labelRect.left. The line gap
            // of 20 matches the one used for measuring in refreshTextStyles.
            drawItemLines(canvas, textStyles[0], '\n', labelRect.left, labelRect.centerY(), 20.0f);
            canvas.restore();
        }
    }
}
