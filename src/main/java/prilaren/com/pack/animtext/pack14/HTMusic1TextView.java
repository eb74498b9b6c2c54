/*
 * Animates a music-player card. It shows a white rounded background, a large picture at the top, a
 * title and subtitle stacked beneath it, a progress bar whose fill and dot advance, and a small
 * bottom picture flanked by two icon pictures. refreshTextStyles measures the texts and lays out
 * every rectangle from top to bottom using the fixed gaps, so it has to run before drawing. Each
 * onDraw first pushes one keyframed alpha into all styles and the picture paint, fading the card
 * in and out, then draws the parts in order.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMusic1TextView extends AnimateTextView {

    private KeyframeTrack fadeAnimator;
    private KeyframeTrack rotateAnimator;

    private float titleWidth;
    private float titleHeight;
    private float subtitleWidth;
    private float subtitleHeight;

    /**
     * Spacing of the vertical stack used by refreshTextStyles: outer margins plus the gaps between
     * the top box, title, subtitle, progress line and bottom box.
     */
    private final float topMargin = 30;
    private final float bottomMargin = 30;
    private final float innerPadding = 15;
    private final float lineGap = 33;
    private final float gapAfterLine = 17;
    private final float gapBeforeTitle = 30;

    private float animWidth;
    private float animHeight;

    private final float lineOffset = 60;
    /**
     * Together these give a 40 px inset of the side icons from the top box's edges.
     */
    private final float iconPadding = 25;
    private final float sideGap = 15;

    private Paint rectPaint = new Paint();
    private final float leftBarWidth = 29;
    private final float leftBarHeight = 30;
    private RectF leftBarRect = new RectF();
    private final float rightBarWidth = 29;
    private final float rightBarHeight = 30;
    private RectF rightBarRect = new RectF();
    /**
     * bottomBoxSize is used as the width and bottomBoxHeight as the height of the bottom picture.
     */
    private final float bottomBoxHeight = 160;
    private final float bottomBoxSize = 160;
    private RectF bottomBoxRect = new RectF();
    private final float topBoxHeight = 500;
    private final float topBoxWidth = 500;
    private RectF topBoxRect = new RectF();

    /**
     * Alpha goes from 0 to 255 over frames 0–30 and back to 0 over 180–210; 180 is also the still
     * frame.
     */
    private final int[] fadeInFrames = {0, 30};
    private final int[] fadeOutFrames = {180, 210};
    /**
     * Used as frame bounds, not angles: the progress fraction goes from 0 to 1 over frames 0–180.
     */
    private final int[] rotateDegrees = {0, 180};
    private final float progressLength = 450;
    private final float lineStrokeWidth = 6;
    private final float dotRadius = 5;
    private RectF progressRect = new RectF();
    /**
     * Corner radius of the full-size background rounded rect.
     */
    private float arcSize = 50;
    private RectF ringRect = new RectF();

    public HTMusic1TextView(Context context) {
        super(context);
        fadeAnimator = new KeyframeTrack();
        rotateAnimator = new KeyframeTrack();
        init();
    }

    public HTMusic1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeAnimator = new KeyframeTrack();
        rotateAnimator = new KeyframeTrack();
        init();
    }

    /**
     * Alpha also goes into rectPaint, which draws all four pictures, so shapes, texts and pictures
     * fade together.
     */
    private void setAllAlpha(int alpha) {
        for (int i = 0; i < this.shapeStyles.length; i++) {
            this.shapeStyles[i].setAlpha(alpha);
        }
        for (int i = 0; i < this.textStyles.length; i++) {
            this.textStyles[i].setAlpha(alpha);
        }
        rectPaint.setAlpha(alpha);
    }

    private void drawProgressBar(Canvas canvas) {
        canvas.save();

        // The grey track uses style 1; the filled part and the dot use style 2 (black).
        drawRoundRectIn(canvas, progressRect, lineStrokeWidth / 2, lineStrokeWidth / 2, 1);
        // The fill and dot end at left + fraction × 450. Example: at fraction 0.5 this is left +
        // 225, the card's centre x, since the bar is centred.
        float cx = progressRect.left + this.rotateAnimator.valueAt(this.currentFrame) * progressLength;
        drawRoundRectStyled(canvas, progressRect.left, progressRect.top, cx, progressRect.bottom, lineStrokeWidth / 2, lineStrokeWidth / 2, 2);
        drawCircleStyled(canvas, cx, progressRect.centerY(), dotRadius, 2);

        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();

        float cx = center.x;
        // Subtitle centre: below the top box come the 30 px gap, the full title height and the 15
        // px padding, then half the subtitle height.
        float cy = topBoxRect.bottom + gapBeforeTitle + titleHeight + innerPadding + subtitleHeight / 2;
        drawItemLines(canvas, textStyles[1], '\n', cx, cy, 7);

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();

        float cx = center.x;
        // Title centre: 30 px below the top box plus half the title height.
        float cy = topBoxRect.bottom + gapBeforeTitle + titleHeight / 2;
        drawItemLines(canvas, textStyles[0], '\n', cx, cy, 9);

        canvas.restore();
    }

    private void drawTopBox(Canvas canvas) {
        canvas.save();

        // Picture 3 is the large top image; indexes 0, 1 and 2 are drawn as the left icon, right
        // icon and bottom picture.
        drawPicRectWith(canvas, 3, topBoxRect, rectPaint);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();

        loadPicBitmaps();
    }

    private void drawBottomBox(Canvas canvas) {
        canvas.save();

        drawPicRectWith(canvas, 2, bottomBoxRect, rectPaint);

        canvas.restore();
    }

    private void initStyles() {
        this.shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#BFBFBF")),
                new ShapeStyle(Color.parseColor("#000000"))
        };

        this.textStyles = new TextStyle[]{
                new TextStyle(27),
                new TextStyle(21)
        };
        this.textStyles[0].text = "Youth";
        this.textStyles[0].setTextAlign(Paint.Align.CENTER);
        this.textStyles[0].fillPaint.setColor(Color.parseColor("#000000"));
        this.textStyles[1].text = "Music";
        this.textStyles[1].setTextAlign(Paint.Align.CENTER);
        this.textStyles[1].fillPaint.setColor(Color.parseColor("#5A5A5A"));

        // rectPaint draws every picture and carries the fade alpha from setAllAlpha.
        rectPaint.setAntiAlias(true);
    }

    private void drawRightBar(Canvas canvas) {
        canvas.save();

        drawPicRectWith(canvas, 1, rightBarRect, rectPaint);

        canvas.restore();
    }

    private void initAnimators() {
        // No easing function is passed here, unlike the fade keyframes.
        rotateAnimator.addKeyframe(rotateDegrees[0], rotateDegrees[1], 0, 1);
        fadeAnimator.addKeyframe(fadeInFrames[0], fadeInFrames[1], 0, 255, (t) -> easeOutCubic(t));
        fadeAnimator.addKeyframe(fadeOutFrames[0], fadeOutFrames[1], 255, 0, (t) -> easeOutCubic(t));
    }

    private void drawLeftBar(Canvas canvas) {
        canvas.save();

        drawPicRectWith(canvas, 0, leftBarRect, rectPaint);

        canvas.restore();
    }

    private void drawRing(Canvas canvas) {
        canvas.save();

        // The background fills ringRect, which covers the whole animated area, using style 0
        // (white) with 50 px corners.
        drawRoundRectIn(canvas, ringRect, arcSize, arcSize, 0);

        canvas.restore();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        // Passes straight through to the base class with no extra work.
        super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        titleWidth = measureItemWidth(this.textStyles[0]);
        titleHeight = measureMultiLine(
                this.textStyles[0].text, '\n', 9, this.textStyles[0].fillPaint, true);
        subtitleWidth = measureItemWidth(this.textStyles[1]);
        subtitleHeight = measureMultiLine(
                this.textStyles[1].text, '\n', 7, this.textStyles[1].fillPaint, true);

        // Width is the larger of 500 and the wider text, plus 60 px (four 15 px units). Example:
        // texts 300 wide give 560.
        animWidth = Math.max(500, Math.max(titleWidth, subtitleWidth)) + 4 * 15;
        // Height is the stack summed from top to bottom. Example: a 30 px title and 25 px subtitle
        // give 30+500+30+30+15+25+33+6+17+160+30 = 876.
        animHeight = topMargin + topBoxHeight + gapBeforeTitle + titleHeight + innerPadding + subtitleHeight +
                lineGap + lineStrokeWidth + gapAfterLine + bottomBoxHeight + bottomMargin;

        float cx = center.x;
        float cy = center.y;
        // The top box is 500×500, centred horizontally, 30 px below the top edge.
        topBoxRect.set(cx - topBoxWidth / 2,
                cy - animHeight / 2 + topMargin,
                cx + topBoxWidth / 2,
                cy - animHeight / 2 + topMargin + topBoxHeight);
        // The bottom box is 160×160, centred horizontally, 30 px above the bottom edge.
        bottomBoxRect.set(cx - bottomBoxSize / 2,
                cy + animHeight / 2 - bottomMargin - bottomBoxHeight,
                cx + bottomBoxSize / 2,
                cy + animHeight / 2 - bottomMargin);
        // Icons sit 40 px inside the top box's left and right edges and are vertically centred on
        // the bottom box.
        leftBarRect.set(topBoxRect.left + iconPadding + sideGap,
                bottomBoxRect.centerY() - leftBarHeight / 2,
                topBoxRect.left + iconPadding + sideGap + leftBarWidth,
                bottomBoxRect.centerY() + leftBarHeight / 2);
        rightBarRect.set(topBoxRect.right - iconPadding - sideGap - rightBarWidth,
                bottomBoxRect.centerY() - rightBarHeight / 2,
                topBoxRect.right - iconPadding - sideGap,
                bottomBoxRect.centerY() + rightBarHeight / 2);
        ringRect.set(cx - animWidth / 2,
                cy - animHeight / 2,
                cx + animWidth / 2,
                cy + animHeight / 2);

        // The 6 px tall, 450 px wide bar is centred horizontally, with its bottom edge 17 px above
        // the bottom box.
        float progressCY = bottomBoxRect.top - gapAfterLine - lineStrokeWidth / 2;
        float progressCX = cx - progressLength / 2;
        progressRect.set(progressCX,
                progressCY - lineStrokeWidth / 2,
                progressCX + progressLength,
                progressCY + lineStrokeWidth / 2);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
    }

    @Override
    public int getStillFrame() {
        return 180;
    }

    @Override
    public int getTotalFrame() {
        return 211;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is applied before super.onDraw and the frame-0 return, so the styles hold the
        // current fade value on every frame.
        float alpha = fadeAnimator.valueAt(currentFrame);
        setAllAlpha((int) alpha);

        super.onDraw(canvas);
        if (this.currentFrame == 0) {
            return;
        }

        // The background is drawn first so every other part paints over it.
        drawRing(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
        drawLeftBar(canvas);
        drawRightBar(canvas);
        drawBottomBox(canvas);
        drawTopBox(canvas);
        drawProgressBar(canvas);
    }
}
