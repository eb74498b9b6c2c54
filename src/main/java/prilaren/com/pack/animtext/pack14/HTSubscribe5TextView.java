/*
 * Draws a subscribe-button animation on a canvas. A rounded card rises from below. A tag picture
 * travels across it and shrinks briefly over two left-hand pictures and a pill button. The pill
 * fades from red to grey while its caption scrolls from SUBSCRIBE to SUBSCRIBED, then slides left
 * to uncover an icon that bounces and spreads two small side pictures. Finally everything drops
 * away. Each motion is a KeyframeTrack keyed by frame. initTracks registers segments, and
 * refreshTextStyles measures the captions, lays out every rect around center and overwrites the
 * layout-dependent keyframe values. onDraw sets the shared baseY and calls the draw helpers back
 * to front; each helper builds its shape around center and translates by the offset to its target.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

/**
 * 订阅按钮动画。
 *
 * 布局说明：
 * 圆角矩形卡片背景上，左侧是两张图片，
 * 中间是订阅按钮（圆角矩形 + 文字，由 SUBSCRIBE 切换为 SUBSCRIBED），
 * 右侧是图标及其两侧的小图，另有一张标签图片沿路径移动。
 */
public class HTSubscribe5TextView extends AnimateTextView {

    /** 订阅按钮左移(帧) */
    private static final int[] SLIDE_FRAMES = {125, 166};
    /** 订阅按钮按压 - 缩小再恢复(帧) */
    private static final int[] PRESS_FRAMES = {105, 117, 129};
    /** 按钮底色切换(帧) */
    private static final int[] COLOR_FADE_FRAMES = {113, 166};
    /** "Subscribe"/"Subscribed" 文字垂直位移(帧) */
    private static final int[] TEXT_OFFSET_FRAMES = {113, 166};
    /** 整体从下方进入与退出(帧) */
    private static final int[] FADE_OUT_FRAMES = {0, 60, 241, 367};
    /** 左侧按钮图片缩放(帧) */
    private static final int[] ARROW_FRAMES = {82, 85, 97};
    /** 右侧图标移动(帧) */
    private static final int[] SIDE_FRAMES = {125, 166};
    /** 右侧图标缩放弹跳(帧) */
    private static final int[] BOUNCE_FRAMES = {170, 180, 190};
    /** 图标两侧小图向外散开(帧) */
    private static final int[] TILT_FRAMES = {178, 230};
    /** 标签图片移动路径(帧) */
    private static final int[] ARC_FRAMES = {60, 85, 110, 142, 173, 240};
    /** 标签图片点击缩放(帧) */
    private static final int[] PULSE_FRAMES = {82, 85, 97, 106, 110, 115, 168, 173, 178};



    private float subscribeTextWidth;
    private float subscribeTextHeight;
    private float subscribedTextWidth;
    private float subscribedTextHeight;
    /**
     * Vertical centre of every element for the current frame: center.y plus the drop offset.
     * onDraw sets it before any draw helper runs.
     */
    private float baseY;
    /**
     * Pill centre x at slide progress 0 and 1. slideEndX lies 103 units left of slideStartX,
     * because the right-hand margin grows from 89 to 60 + 56 + 76 = 192.
     */
    private float slideStartX;
    private float slideEndX;
    /**
     * Centred on center and moved to its target by translation at draw time; the other centred
     * rects here follow the same pattern.
     */
    private RectF iconRect;
    private RectF leftBarRect;
    private RectF rightBarRect;
    private RectF pillRect;
    private float pillWidth;
    private float pillHeight;
    private RectF cardRect;
    private float cardWidth;
    private float cardHeight;
    private RectF buttonRect;
    private float buttonCenterX;
    private float buttonCenterY;
    private float subscribedCenterX;
    private float subscribedCenterY;
    private RectF subscribedRect;
    private float iconStartX;
    private float iconEndX;
    /**
     * One paint shared by all picture draws, so any color filter set on it must be cleared after
     * use.
     */
    private Paint paint;
    /**
     * Equal to the card size; reported as the animation bounds and used to place elements from the
     * card edges.
     */
    private float contentWidth;
    private float contentHeight;

    /**
     * Vertical offset added to baseY. It moves from contentHeight * 4 to 0 over frames 0–60, then
     * from 0 back to contentHeight * 4 over frames 241–367.
     */
    private KeyframeTrack dropTrack = new KeyframeTrack();
    /* 红色按钮左移动画 */
    private KeyframeTrack slideTrack = new KeyframeTrack();
    /**
     * Scale of the pill, 1 → 0.96 → 1 across frames 105–129.
     */
    private KeyframeTrack pressTrack = new KeyframeTrack();
    /**
     * Crossfade weight, 0 → 1: it sets the grey layer's alpha, and the red layer gets the rest.
     */
    private KeyframeTrack textAlphaTrack = new KeyframeTrack();
    /**
     * Upward shift of both captions, 0 → 89, equal to the gap between the two caption lines, so
     * SUBSCRIBED ends where SUBSCRIBE began.
     */
    private KeyframeTrack textOffsetTrack = new KeyframeTrack();
    private KeyframeTrack sideTrack = new KeyframeTrack();
    private KeyframeTrack bounceTrack = new KeyframeTrack();
    private KeyframeTrack tiltTrack = new KeyframeTrack();
    /**
     * Label x path. refreshTextStyles replaces all four segment values by index, so the order of
     * addKeyframe calls in initTracks must not change.
     */
    private KeyframeTrack arcTrack = new KeyframeTrack();
    /**
     * Label y offset from baseY: 410 below, rising to near -18, wobbling between -18 and -4 while
     * the label visits its targets, then back to 410.
     */
    private KeyframeTrack armTrack = new KeyframeTrack();
    /**
     * Label shrink to 0.8125 at three moments, over the left picture, the pill and the icon.
     */
    private KeyframeTrack pulseTrack = new KeyframeTrack();
    private KeyframeTrack arrowTrack = new KeyframeTrack();


    private float pillRadius = 15f;
    private float cardRadius = 50f;

    private float buttonWidth = 77f;
    private float buttonHeight = 79f;
    private float subscribedWidth = 77f;
    private float subscribedHeight = 79f;
    /**
     * SRC_IN keeps the picture's alpha and replaces its colour with this blue.
     */
    private PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(Color.parseColor("#2483D8"), PorterDuff.Mode.SRC_IN);;
    // 图标参数
    private float iconWidth = 56f;
    private float iconHeight = 66f;
    /**
     * Side length of both square side pictures.
     */
    private float dotSize = 34f;
    private float labelHeight = 50f;
    private float labelWidth = 33f;
    /**
     * Anchored with its top-left corner at center, not centred, so the label's motion and scale
     * pivot refer to its top-left corner.
     */
    private RectF labelRect = new RectF();

    public HTSubscribe5TextView(Context context) {
        super(context);
        init();
    }

    public HTSubscribe5TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each per-segment easing hook below forwards to easeInOutCubic; changing one reshapes only
     * the keyframe that passes it.
     */
    private float armSegmentFiveAngle(float t) {
        return easeInOutCubic(t);
    }

    private float armSegmentFourAngle(float t) {
        return easeInOutCubic(t);
    }

    private float armSegmentThreeAngle(float t) {
        return easeInOutCubic(t);
    }

    private float armSegmentTwoAngle(float t) {
        return easeInOutCubic(t);
    }

    private float armSegmentOneAngle(float t) {
        return easeInOutCubic(t);
    }

    private float arcSweepThreeAngle(float t) {
        return easeInOutCubic(t);
    }

    private float arcSweepTwoAngle(float t) {
        return easeInOutCubic(t);
    }

    private float arcSweepOneAngle(float t) {
        return easeInOutCubic(t);
    }

    private float arcSweepZeroAngle(float t) {
        return easeInOutCubic(t);
    }

    private float tiltAngle(float t) {
        return easeInOutCubic(t);
    }

    private float bounceRecover(float t) {
        return easeInOutCubic(t);
    }

    private float bounceDip(float t) {
        return easeInOutCubic(t);
    }

    private float sideSlide(float t) {
        return easeInOutCubic(t);
    }

    private float textOffset(float t) {
        return easeInOutCubic(t);
    }

    private float textAlpha(float t) {
        return easeInOutCubic(t);
    }


    /** 绘制沿路径移动并缩放的标签图片 */
    private void drawLabel(Canvas canvas) {
        canvas.save();
        // Y comes from armTrack relative to baseY, so the label also rises and drops with the
        // card.
        float labelYOffset = armTrack.valueAt(currentFrame);
        float labelX = arcTrack.valueAt(currentFrame);
        float labelY = baseY + labelYOffset;
        float dx = labelX - center.x;
        float dy = labelY - center.y;
        float pulse = pulseTrack.valueAt(currentFrame);
        // Scaling first about the target point makes the pivot land on the label's top-left corner
        // after the following translate moves the rect from center to its target.
        canvas.scale(pulse, pulse, labelX, labelY);
        canvas.translate(dx, dy);
        drawPicRectWith(canvas, 0, labelRect, paint);
        canvas.restore();
    }

    private void drawButton(Canvas canvas) {
        canvas.save();
        float scale = arrowTrack.valueAt(currentFrame);
        float dy = baseY - center.y;
        canvas.translate(0.0f, dy);
        canvas.scale(scale, scale, buttonCenterX, baseY);
        // From frame 82, when the label first reaches this picture, the picture is drawn blue and
        // stays blue.
        if (currentFrame >= (PULSE_FRAMES[0])) {
            paint.setColorFilter(tintFilter);
        }
        drawPicRectWith(canvas, 4, buttonRect, paint);
        // Cleared at once because the paint is shared by every later picture draw in this frame.
        paint.setColorFilter(null);
        canvas.restore();
    }

    private void drawSubscribed(Canvas canvas) {
        canvas.save();
        float dy = baseY - center.y;
        canvas.translate(0.0f, dy);
        drawPicRectWith(canvas, 5, subscribedRect, paint);
        canvas.restore();
    }

    private void drawIcons(Canvas canvas) {
        float s = slideTrack.valueAt(currentFrame);
        // Recomputes the pill position exactly as drawPill does so the clip matches the pill's
        // unscaled outline.
        float pillX = slideStartX + (slideEndX - slideStartX) * s;
        float pillY = baseY;
        canvas.save();
        float pillLeft = pillX - pillRect.width() / 2;
        float pillTop = pillY - pillRect.height() / 2;
        float pillRight = pillX + pillRect.width() / 2;
        float pillBottom = pillY + pillRect.height() / 2;
        // DIFFERENCE hides the icon wherever it is under the pill. iconStartX equals slideStartX,
        // so the 56-wide icon begins fully hidden under the wider pill; it emerges as the pill
        // slides left and the icon slides right. The clip ends at the restore below, so the side
        // pictures are not clipped.
        canvas.clipRect(pillLeft, pillTop, pillRight, pillBottom, Region.Op.DIFFERENCE);
        float sideProgress = sideTrack.valueAt(currentFrame);
        float iconX = lerp(iconStartX, iconEndX, sideProgress);
        float iconY = baseY;
        float iconDx = iconX - center.x;
        float iconDy = iconY - center.y;
        float bounce = bounceTrack.valueAt(currentFrame);
        // Bounce 1 → 0.8 → 1 over frames 170–190, pivoting on the icon's centre.
        canvas.scale(bounce, bounce, iconX, iconY);
        canvas.translate(iconDx, iconDy);
        drawPicRectWith(canvas, 1, iconRect, paint);
        canvas.restore();
        float tilt = tiltTrack.valueAt(currentFrame);
        canvas.save();
        // Both side pictures start 8 units out and 6 up from the icon centre and move diagonally
        // outward by tilt. At tilt 15 the left one sits 23 left and 21 up.
        float leftX = iconX - 8.0f - tilt;
        float sideY = iconY - 6.0f - tilt;
        float leftDx = leftX - center.x;
        float leftDy = sideY - center.y;
        // Each side picture is tilted 10 degrees about its own centre, the left one clockwise and
        // the right one counter-clockwise.
        canvas.rotate(10.0f, leftX, sideY);
        canvas.translate(leftDx, leftDy);
        drawPicRectWith(canvas, 2, leftBarRect, paint);
        canvas.restore();
        canvas.save();
        float rightX = iconX + 8.0f + tilt;
        float rightDx = rightX - center.x;
        float rightDy = sideY - center.y;
        canvas.rotate(-10.0f, rightX, sideY);
        canvas.translate(rightDx, rightDy);
        drawPicRectWith(canvas, 3, rightBarRect, paint);
        canvas.restore();
    }

    /**
     * initRects allocates the rects and paint, and initTracks adds the keyframes.
     * refreshTextStyles fills in both later.
     */
    private void init() {
        // initTexts creates shapeStyles and textStyles, which the later measuring and draw code
        // index.
        initTexts();
        loadPicBitmaps();
        initRects();
        initTracks();
    }

    private void drawCard(Canvas canvas) {
        canvas.save();
        float dy = baseY - center.y;
        canvas.translate(0.0f, dy);
        // Filled with shape style 2, the light grey, using corner radius 50.
        drawRoundRectIn(canvas, cardRect, cardRadius, cardRadius, 2);
        canvas.restore();
    }

    private void initRects() {
        pillRect = new RectF();
        cardRect = new RectF();
        iconRect = new RectF();
        leftBarRect = new RectF();
        rightBarRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        buttonRect = new RectF();
        subscribedRect = new RectF();

    }

    private void drawPill(Canvas canvas) {
        canvas.save();
        float s = slideTrack.valueAt(currentFrame);
        float pillX = slideStartX + (slideEndX - slideStartX) * s;
        float pillY = baseY;
        float dx = pillX - center.x;
        float dy = baseY - center.y;
        float press = pressTrack.valueAt(currentFrame);
        canvas.scale(press, press, pillX, pillY);
        canvas.translate(dx, dy);
        float textAlpha = textAlphaTrack.valueAt(currentFrame);
        // At textAlpha 0.5 the grey layer gets alpha 127 and the red layer 128, so the two stacked
        // layers cross-fade.
        int grayAlpha = (int) (textAlpha * 255f);
        shapeStyles[0].setAlpha((255 - grayAlpha));
        drawRoundRectIn(canvas, pillRect, pillRadius, pillRadius, 0);
        shapeStyles[1].setAlpha(grayAlpha);
        drawRoundRectIn(canvas, pillRect, pillRadius, pillRadius, 1);
        // The press scale is applied again about the caption anchor, on top of the pill scale
        // above. At frame 117 the caption therefore stands at about 0.96 × 0.96 ≈ 0.92.
        float textPress = pressTrack.valueAt(currentFrame);
        float textOffset = textOffsetTrack.valueAt(currentFrame);
        float textX = pillRect.centerX();
        float pillCenterY = pillRect.centerY();
        float textY = pillCenterY - textOffset;
        canvas.scale(textPress, textPress, textX, textY);
        // A horizontal band one caption high plus 17 units above and below. Only the caption
        // inside it shows, so the line scrolled 89 up or down is hidden.
        float clipTop = pillRect.centerY() - subscribeTextHeight / 2 - 17;
        float clipBottom = pillRect.centerY() + subscribeTextHeight / 2 + 17;
        canvas.clipRect(pillRect.left, clipTop, pillRect.right, clipBottom);
        drawItemLines(canvas, textStyles[0], '\n', textX, textY, 16f);
        // The second caption sits 89 below the first, in the clipped area, until textOffset lifts
        // it to the pill centre.
        float subscribedY = textY + 89;
        drawItemLines(canvas, textStyles[1], '\n', textX, subscribedY, 16f);
        canvas.restore();
    }

    private void initTexts() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FF0000"))
                , new ShapeStyle(Color.parseColor("#D7D7D7"))
                , new ShapeStyle(Color.parseColor("#EEEEEE"))
        };
        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(48f);
        textStyles[1] = new TextStyle(48f);
        textStyles[0].text = "SUBSCRIBE";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "SUBSCRIBED";
        textStyles[1].fillPaint.setColor(Color.parseColor("#969696"));
        textStyles[1].setTextAlign(Paint.Align.CENTER);
    }

    private void initTracks() {
        // Slide runs 0 → 1 and is mapped to pixels in drawIcons and drawPill via slideStartX and
        // slideEndX.
        slideTrack.addKeyframe(SLIDE_FRAMES[0], SLIDE_FRAMES[1], 0f, 1f, f -> easeInOutCubic(f));
        pressTrack.addKeyframe(PRESS_FRAMES[0], PRESS_FRAMES[1], 1f, 0.96f);
        pressTrack.addKeyframe(PRESS_FRAMES[1], PRESS_FRAMES[2], 0.96f, 1f);
        textAlphaTrack.addKeyframe(COLOR_FADE_FRAMES[0], COLOR_FADE_FRAMES[1], 0f, 1f, f -> textAlpha(f));
        textOffsetTrack.addKeyframe(TEXT_OFFSET_FRAMES[0], TEXT_OFFSET_FRAMES[1], 0f, 89f, f -> textOffset(f));
        sideTrack.addKeyframe(SIDE_FRAMES[0], SIDE_FRAMES[1], 0f, 1f, f -> sideSlide(f));
        bounceTrack.addKeyframe(BOUNCE_FRAMES[0], BOUNCE_FRAMES[1], 1f, 0.8f, f -> bounceDip(f));
        bounceTrack.addKeyframe(BOUNCE_FRAMES[1], BOUNCE_FRAMES[2], 0.8f, 1f, f -> bounceRecover(f));
        tiltTrack.addKeyframe(TILT_FRAMES[0], TILT_FRAMES[1], 0f, 15f, f -> tiltAngle(f));
        // The 500 values are replaced by contentHeight * 4 in refreshTextStyles, so the drop
        // distance scales with the card.
        dropTrack.addKeyframe(FADE_OUT_FRAMES[0], FADE_OUT_FRAMES[1], 500f, 0f, f -> easeInSine(f));
        dropTrack.addKeyframe(FADE_OUT_FRAMES[2], FADE_OUT_FRAMES[3], 0f, 500f, f -> easeOutSine(f));
        // The -177/-35 x values here are all replaced with layout positions in refreshTextStyles.
        // The third segment spans frames 110–173, so arcTrack has four segments while armTrack has
        // five.
        arcTrack.addKeyframe(ARC_FRAMES[0], ARC_FRAMES[1], -177f, -35f, f -> arcSweepZeroAngle(f));
        arcTrack.addKeyframe(ARC_FRAMES[1], ARC_FRAMES[2], -177f, -35f, f -> arcSweepOneAngle(f));
        arcTrack.addKeyframe(ARC_FRAMES[2], ARC_FRAMES[4], -35f, 170f, f -> arcSweepTwoAngle(f));
        arcTrack.addKeyframe(ARC_FRAMES[4], ARC_FRAMES[5], 170f, 316f, f -> arcSweepThreeAngle(f));
        armTrack.addKeyframe(ARC_FRAMES[0], ARC_FRAMES[1], 410f, -18f, f -> armSegmentOneAngle(f));
        armTrack.addKeyframe(ARC_FRAMES[1], ARC_FRAMES[2], -18f, -5f, f -> armSegmentTwoAngle(f));
        armTrack.addKeyframe(ARC_FRAMES[2], ARC_FRAMES[3], -5f, -18f, f -> armSegmentThreeAngle(f));
        armTrack.addKeyframe(ARC_FRAMES[3], ARC_FRAMES[4], -18f, -4f, f -> armSegmentFourAngle(f));
        armTrack.addKeyframe(ARC_FRAMES[4], ARC_FRAMES[5], -4f, 410f, f -> armSegmentFiveAngle(f));
        // Pairs of segments shrink to 0.8125 and recover: frames 82–97, 106–115 and 168–178. Each
        // pair ends as the label arrives over a target.
        pulseTrack.addKeyframe(PULSE_FRAMES[0], PULSE_FRAMES[1], 1f, 0.8125f);
        pulseTrack.addKeyframe(PULSE_FRAMES[1], PULSE_FRAMES[2], 0.8125f, 1f);
        pulseTrack.addKeyframe(PULSE_FRAMES[3], PULSE_FRAMES[4], 1f, 0.8125f);
        pulseTrack.addKeyframe(PULSE_FRAMES[4], PULSE_FRAMES[5], 0.8125f, 1f);
        pulseTrack.addKeyframe(PULSE_FRAMES[6], PULSE_FRAMES[7], 1f, 0.8125f);
        pulseTrack.addKeyframe(PULSE_FRAMES[7], PULSE_FRAMES[8], 0.8125f, 1f);
        arrowTrack.addKeyframe(ARROW_FRAMES[0], ARROW_FRAMES[1], 1f, 0.8125f);
        arrowTrack.addKeyframe(ARROW_FRAMES[1], ARROW_FRAMES[2], 0.8125f, 1f);
    }

    /** 插值工具 */
    public float lerp(float start, float end, float t) {
        // Clamps t to [0, 1]. For example, lerp(10, 20, 1.5) returns 20 rather than 25.
        t = t < 0f ? 0f : t;
        t = t > 1f ? 1f : t;

        return start + t * (end - start);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        subscribeTextWidth = measureItemWidth(textStyles[0]);
        subscribeTextHeight = measureMultiLine(textStyles[0].text, '\n', 16f, textStyles[0].fillPaint, true);

        subscribedTextWidth = measureItemWidth(textStyles[1]);
        subscribedTextHeight = measureMultiLine(textStyles[1].text, '\n', 16f, textStyles[1].fillPaint, true);

        // The pill fits the wider caption plus 76 units of padding on each side and the taller
        // caption plus 51 units above and below.
        pillWidth = Math.max(subscribeTextWidth, subscribedTextWidth) + 76 * 2;
        pillHeight = Math.max(subscribeTextHeight, subscribedTextHeight) + 51 * 2;
        // Adds up the left margin, two left pictures and gaps, the pill, the icon and the right
        // margin: 577 + pillWidth. A 300-wide caption gives a 452 pill and a 1029 card.
        cardWidth = buttonWidth + 72 + 87 + subscribedWidth + 80 + pillWidth + 68 + iconWidth + 60;
        cardHeight = Math.max(Math.max(pillHeight, iconHeight), buttonHeight) + 49 * 2;
        contentWidth = cardWidth;
        contentHeight = cardHeight;
        iconRect.set(center.x - iconWidth / 2, center.y - iconHeight / 2, center.x + iconWidth / 2, center.y + iconHeight / 2);
        // The icon starts centred under the pill's starting position and ends 60 units from the
        // card's right edge.
        iconStartX = center.x + contentWidth / 2 - 89 - pillWidth / 2;
        iconEndX = center.x + contentWidth / 2 - 60 - iconWidth / 2;

        pillRect.set(center.x - pillWidth / 2, center.y - pillHeight / 2, center.x + pillWidth / 2, center.y + pillHeight / 2);

        slideStartX = center.x + contentWidth / 2 - 89 - pillWidth / 2;
        // At the end of the slide, the pill's right edge sits 76 units left of the icon's left
        // edge.
        slideEndX = center.x + contentWidth / 2 - 60 - iconWidth - 76 - pillWidth / 2;

        cardRect.set(center.x - cardWidth / 2, center.y - cardHeight / 2, center.x + cardWidth / 2, center.y + cardHeight / 2);

        leftBarRect.set(center.x - dotSize / 2, center.y - dotSize / 2, center.x + dotSize / 2, center.y + dotSize / 2);
        rightBarRect.set(center.x - dotSize / 2, center.y - dotSize / 2, center.x + dotSize / 2, center.y + dotSize / 2);

        // The left picture sits 87 units in from the card's left edge. The second picture's centre
        // is 87 + 38.5 further right, which leaves a 48.5 gap between them.
        buttonCenterX = center.x - contentWidth / 2 + 87 + buttonWidth / 2;
        buttonCenterY = center.y;
        buttonRect.set(buttonCenterX - buttonWidth / 2, buttonCenterY - buttonHeight / 2, buttonCenterX + buttonWidth / 2, buttonCenterY + buttonHeight / 2);

        subscribedCenterX = buttonCenterX + 87 + subscribedWidth / 2;
        subscribedCenterY = center.y;
        subscribedRect.set(subscribedCenterX - subscribedWidth / 2, subscribedCenterY - subscribedHeight / 2, subscribedCenterX + subscribedWidth / 2, subscribedCenterY + subscribedHeight / 2);

        // The label path enters at 0.6 card widths left of centre, visits the first left picture,
        // the pill's final spot and the icon's final spot, and leaves at 0.8 card widths right of
        // centre.
        arcTrack.getKeyframe(0).setStartValue(center.x - cardWidth * 0.6f);
        arcTrack.getKeyframe(0).setEndValue(buttonCenterX);

        arcTrack.getKeyframe(1).setStartValue(buttonCenterX);
        arcTrack.getKeyframe(1).setEndValue(slideEndX);

        arcTrack.getKeyframe(2).setStartValue(slideEndX);
        arcTrack.getKeyframe(2).setEndValue(iconEndX);

        arcTrack.getKeyframe(3).setStartValue(iconEndX);
        arcTrack.getKeyframe(3).setEndValue(center.x + cardWidth * 0.8f);

        labelRect.set(center.x, center.y, center.x + labelWidth, center.y + labelHeight);

        // Keyframe 0's start and keyframe 1's end are the off-screen positions of the rise and the
        // drop.
        dropTrack.getKeyframe(0).setStartValue(contentHeight * 4);
        dropTrack.getKeyframe(1).setEndValue(contentHeight * 4);


    }

    @Override
    protected float getAnimateMaxHeight() {
        return contentHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return contentWidth;
    }

    @Override
    public int getStillFrame() {
        // Frame 240 is where the label path ends and just before the drop starts.
        return 240;
    }

    @Override
    public int getTotalFrame() {
        return 370;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF fitRect = getFitRect();
        float left = fitRect.left;
        float top = fitRect.top;
        float right = fitRect.right;
        // The clip is widened 150 units to the right and one content height downward, so the label
        // leaving to the right and the start of the drop stay partly visible.
        right += 150;
        float bottom = fitRect.bottom;
        bottom += contentHeight;
        canvas.clipRect(left, top, right, bottom);
        // Nothing is drawn at frame 0, so the first frame stays blank.
        if (currentFrame == 0) {
            return;
        }

        float dropOffset = dropTrack.valueAt(currentFrame);
        baseY = center.y + dropOffset;
        // Draw order sets stacking: card, icon group, pill, left pictures, then the label on top.
        drawCard(canvas);
        drawIcons(canvas);
        drawPill(canvas);
        drawButton(canvas);
        drawSubscribed(canvas);
        drawLabel(canvas);



    }

}
