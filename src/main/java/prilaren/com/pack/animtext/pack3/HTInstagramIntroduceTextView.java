/*
 * Draws an animated badge: a logo scales and spins into place beside three stacked rounded bars
 * that grow from left to right in staggered order and later shrink back, while two text lines are
 * revealed behind the top bar's moving edge. refreshTextStyles measures both texts and lays out
 * the bar, logo, text and fit rectangles around the view's center. The draw methods then read
 * those rectangles on each frame, together with the keyframe tracks sampled at currentFrame.
 * Styles and tracks are built once in init, which both constructors call.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTInstagramIntroduceTextView extends AnimateTextView {
    /**
     * Frame windows for the logo's scale and rotation: the first two entries bound the in segment
     * and the last two bound the out segment.
     */
    private static final int[] frameTimes = { 0, 60, 250, 310 };
    private static final float[] scaleKeys = { 0f, 1f, 1f, 0f };
    private static final int[] shiftFrames = { 0, 60, 250, 310 };
    private static final float[] rotateDegrees = { -77f, 0f, 0f, -77f };
    /**
     * The bar windows are nested. The back bar enters first (43) and leaves last (267), the middle
     * bar enters and leaves inside that, and the top bar runs 55–151 in and 152–248 out, so the
     * other edges peek out behind it while it moves.
     */
    private static final int[] pageFrames = { 55, 151, 152, 248 };
    private static final int[] midFadeFrames = { 50, 146, 164, 260 };
    private static final int[] lineFrames = { 43, 139, 171, 267 };
    /**
     * Shared by all three bar tracks, as a fraction of mainRect's width.
     */
    private static final float[] barKeys = { 0f, 1f, 1f, 0f };

    /**
     * Logo-plus-bar bounds grown by 5% on each side, set in refreshTextStyles.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0, measuredHeight = 0;
    private RectF leftTextRect = new RectF();
    private float firstTextHeight = 0f, firstTextWidth = 0f;
    private RectF rightTextRect = new RectF();
    private float secondTextHeight = 0f, secondTextWidth = 0f;

    /**
     * mainRect is the full-width bar, as tall as radius; logoRect is a radius-by-radius square
     * whose center lies on mainRect's left edge.
     */
    private RectF mainRect = new RectF();
    private RectF logoRect = new RectF();

    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack revealAnim = new KeyframeTrack();
    protected KeyframeTrack middleBarAnim = new KeyframeTrack();
    protected KeyframeTrack backBarAnim = new KeyframeTrack();

    public HTInstagramIntroduceTextView(Context context) {
        super(context);
        init();
    }
    public HTInstagramIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 动画文字样式
     * */
    private void initStyles() {
        //shape_rect Paint:
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#D48434")),
                new ShapeStyle(Color.parseColor("#D43478"))
        };

        //文字 Paint:
        textStyles = new TextStyle[] {
                new TextStyle(100f), new TextStyle(100f)
        };
        //第一行:
        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "instagram.com/";
        //第二行:
        textStyles[1].fillPaint.setColor(Color.parseColor("#D51F51"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "YourName";
        //字体设置为粗体
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    /**
     * KeyFrame Initialize
     * */
    private void initAnimators() {
        //两段式 frameTimes
        scaleAnim.addKeyframe(frameTimes[0], frameTimes[1], scaleKeys[0], scaleKeys[1], t -> easeInOutCubic(t));
        scaleAnim.addKeyframe(frameTimes[2], frameTimes[3], scaleKeys[2], scaleKeys[3], t -> easeInOutCubic(t));
        //两段式 shiftFrames
        rotateAnim.addKeyframe(shiftFrames[0], shiftFrames[1], rotateDegrees[0], rotateDegrees[1], t -> easeInOutCubic(t));
        rotateAnim.addKeyframe(shiftFrames[2], shiftFrames[3], rotateDegrees[2], rotateDegrees[3], t -> easeInOutCubic(t));
        //两段式 pageFrames
        revealAnim.addKeyframe(pageFrames[0], pageFrames[1], barKeys[0], barKeys[1], t -> easeInOutCubic(t));
        revealAnim.addKeyframe(pageFrames[2], pageFrames[3], barKeys[2], barKeys[3], t -> easeInOutCubic(t));
        //两段式 midFadeFrames
        middleBarAnim.addKeyframe(midFadeFrames[0], midFadeFrames[1], barKeys[0], barKeys[1], t -> easeInOutCubic(t));
        middleBarAnim.addKeyframe(midFadeFrames[2], midFadeFrames[3], barKeys[2], barKeys[3], t -> easeInOutCubic(t));
        //两段式 lineFrames
        backBarAnim.addKeyframe(lineFrames[0], lineFrames[1], barKeys[0], barKeys[1], t -> easeInOutCubic(t));
        backBarAnim.addKeyframe(lineFrames[2], lineFrames[3], barKeys[2], barKeys[3], t -> easeInOutCubic(t));
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }
    @Override
    protected float getAnimateMaxWidth() {
        // Read from fitRect, so it is meaningful only after refreshTextStyles has run; the height
        // is left to the superclass.
        return fitRect.width();
    }
    @Override
    public RectF getFitRect() {
        return fitRect;
    }
    @Override
    public int getTotalFrame() {
        // 310 is the end of the last out segment in frameTimes and shiftFrames.
        return 310;
    }
    @Override
    public int getStillFrame() {
        // 151 is the last frame of the top bar's in segment.
        return 151;
    }

    /**
     * main & logo
     * */
    public void drawBarsAndLogo(Canvas canvas) {
        float scale = scaleAnim.valueAt(currentFrame);
        float angle = rotateAnim.valueAt(currentFrame);
        float revealFactor = revealAnim.valueAt(currentFrame);
        float middleBar = middleBarAnim.valueAt(currentFrame);
        float backBar = backBarAnim.valueAt(currentFrame);

        // Bars are drawn back to front: this backBar bar first, then the middleBar bar, then the
        // revealFactor bar on top. A lower bar is skipped once the bar above it is at full width,
        // because it would be fully covered. For example, at the still frame 151 all three factors
        // are 1, so only the top bar is drawn.
        if (middleBar < 1f && backBar > 0) {
            // Style index 2 picks the third ShapeStyle. All bars share mainRect's left edge and 45
            // corner radii; only the right edge moves.
            drawRoundRectStyled(
                    canvas,
                    mainRect.left, mainRect.top,
                    mainRect.left + mainRect.width() * backBar, mainRect.bottom,
                    45, 45, 2
            );
        }
        if (revealFactor < 1f && middleBar > 0) {
            drawRoundRectStyled(
                    canvas,
                    mainRect.left, mainRect.top,
                    mainRect.left + mainRect.width() * middleBar, mainRect.bottom,
                    45, 45, 1
            );
        }
        if (revealFactor > 0) {
            drawRoundRectStyled(
                    canvas,
                    mainRect.left, mainRect.top,
                    mainRect.left + mainRect.width() * revealFactor, mainRect.bottom,
                    45, 45, 0
            );
        }

        // save and restore keep the scale and rotation on the logo alone, so labels drawn
        // afterwards are not transformed.
        canvas.save();
        // Both transforms pivot on the logo's center, so it grows and turns in place; at frame 0
        // the scale is 0 and nothing shows.
        canvas.scale(scale, scale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(angle, logoRect.centerX(), logoRect.centerY());
        //绘制 Logo
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawLabels(Canvas canvas) {
        float revealFactor = revealAnim.valueAt(currentFrame);
        // The clip trails the top bar's right edge by 100. Since leftTextRect.left equals
        // mainRect.left + 200 + radius/2, text appears only once the bar is wider than 300 +
        // radius/2; with radius 260 and mainWidth 1530 that is a reveal above 430/1530, about
        // 0.28.
        float clipRight = mainRect.left + mainRect.width() * revealFactor - 100f;
        if (clipRight > leftTextRect.left) {
            canvas.save();
            // Clipped to the bar's vertical extent, so only the horizontal reveal limits the text.
            canvas.clipRect(mainRect.left, mainRect.top, clipRight, mainRect.bottom);
            //绘制 instagram.com/
            drawItemLines(
                    canvas, textStyles[0], '\n',
                    leftTextRect.left, leftTextRect.centerY(), 20f
            );
            //绘制第二行
            drawItemLines(
                    canvas, textStyles[1], '\n',
                    rightTextRect.left, rightTextRect.centerY(), 20f
            );
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        Paint paint = new Paint();

        //instagram.com/
        paint.set(textStyles[0].fillPaint);
        // Width of the widest line and the height of all lines with spacing 20, the same spacing
        // drawItemLines uses, so the rects match what is drawn.
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20f, paint, true);

        //第二行
        paint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20f, paint, true);

        //radius & main_frame_width
        float padding = 80f * 2;
        float lineSpace = 100f * 2 * 2;
        // radius sets both the bar height and the logo size: the taller text plus 80 of padding
        // above and below.
        float radius = Math.max(firstTextHeight, secondTextHeight) + padding;
        // lineSpace leaves a 200 gap between the logo and the left text and 200 after the right
        // text; radius/2 covers the part of the bar hidden under the logo's right half.
        float mainWidth = firstTextWidth + secondTextWidth + lineSpace + radius / 2f;

        //main rect
        float mainLeft = center.x - (mainWidth + radius / 2f) / 2f + radius / 2f;
        float mainTop = center.y - radius / 2f;
        mainRect.set(mainLeft,mainTop,mainLeft + mainWidth,center.y + radius / 2f);

        //logo rect
        float logoLeft = center.x - (mainWidth + radius / 2f) / 2f;
        logoRect.set(logoLeft, mainTop, logoLeft + radius, center.y + radius / 2f);

        //rightText rect
        float secondLeft = mainRect.right - 200f - secondTextWidth;
        float secondRight = mainRect.right - 200f;
        float secondTop = center.y - secondTextHeight / 2f;
        float secondBottom = center.y + secondTextHeight / 2f;
        rightTextRect.set(secondLeft, secondTop, secondRight, secondBottom);
        //leftText rect
        float firstLeft = rightTextRect.left - firstTextWidth;
        float firstRight = rightTextRect.left;
        float firstTop = center.y - firstTextHeight / 2f;
        float firstBottom = center.y + firstTextHeight / 2f;
        leftTextRect.set(firstLeft, firstTop, firstRight, firstBottom);

        //fitRect
        float fitLeft = logoRect.left, fitRight = mainRect.right;
        float fitTop = mainRect.top, fitBottom = mainRect.bottom;
        // Adds 5% of the width and height on each side; in the example the 1660-wide span gains 83
        // per side and the 260 height gains 13.
        fitRect.set(
                fitLeft - (fitRight - fitLeft) * .05f, fitTop - (fitBottom - fitTop) * .05f,
                fitRight + (fitRight - fitLeft) * .05f, fitBottom + (fitBottom - fitTop) * .05f
        );
    }

    public void init() {
        // refreshTextStyles reads textStyles[0] and textStyles[1], so initStyles must have run
        // before any layout pass.
        initAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and logo are drawn first and labels after, so the text lies on top of the bars.
        drawBarsAndLogo(canvas);
        drawLabels(canvas);
    }
}
