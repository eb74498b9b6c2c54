/*
 * Animates a channel card: a rounded bar scales in from a near-circle, widens to fit a two-line
 * text block with an icon picture at its right end, then reverses. refreshTextStyles measures
 * textStyles[0] and textStyles[1] and fixes animMaxWidth, animMaxHeight and iconRect. onDraw
 * recomputes barRect from the width track on every frame, and drawIcon reads that fresh barRect,
 * so drawBar must run first. Text and icon appear through alpha tracks rather than clipping, and
 * the text fades in over the same frames the bar widens.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTChannel1TextView extends AnimateTextView {

    private float animMaxWidth, animMaxHeight;
    private KeyframeTrack barScaleTrack = new KeyframeTrack();
    private KeyframeTrack iconScaleTrack = new KeyframeTrack();
    private KeyframeTrack iconAlphaTrack = new KeyframeTrack();
    private KeyframeTrack barWidthTrack = new KeyframeTrack();
    private KeyframeTrack textAlphaTrack = new KeyframeTrack();

    /**
     * The text fade (in over 71–100, out over 121–150) shares its frames with the bar widening and
     * narrowing, so text shows only while the bar is wide.
     */
    private static final int[] TEXT_ALPHA_FRAMES = {71, 100, 121, 150};
    private static final int[] BAR_SCALE_FRAMES = {0, 40, 201, 240};
    private static final int[] BAR_WIDTH_FRAMES = {71, 100, 121, 150};


    private float nameWidth, nameHeight, descWidth, descHeight;

    private float barRadius = 190;
    private RectF barRect = new RectF();

    private float textLeftPadding = 110; //背景内容边距
    private float textIconGap = 61; //文字到icon的距离
    private float iconRightPadding = 10; //icon到背景右边距的距离
    private float nameTopPadding = 60; //频道名的上边距
    private float textGap = 26; //频道名与描述文字的间距

    private float descBottomPadding = 70; //描述文字的下边距

    private float verticalPadding = 5; //上下padding值
    private float iconRadius = 180;
    private float iconSize = iconRadius * 2;
    private float iconDrawSize = iconSize;

    /**
     * The icon enters over 11–50, after the bar's scale-in has begun, and leaves over 191–230,
     * before the bar shrinks away at 240.
     */
    private final int[] iconScaleFrames = {11, 50, 191, 230};
    private final int[] iconAlphaFrames = {11, 50, 191, 230};

    private RectF iconRect = new RectF();

    private Paint iconPaint;

    public HTChannel1TextView(Context context) {
        super(context);
        init();
    }

    public HTChannel1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawIcon(Canvas canvas) {

        canvas.save();

        float picIconScale = iconScaleTrack.valueAt(currentFrame);
        //scale中心点
        float iconX = barRect.right - iconRightPadding - iconRadius;
        canvas.scale(picIconScale, picIconScale, iconX, center.y);

        // iconRect is built around center, so this shift moves it onto iconX. Because the scale
        // pivot is that same point, the icon shrinks about its own centre.
        canvas.translate(iconX - center.x, 0);

        float picAlpha = iconAlphaTrack.valueAt(currentFrame);
        // The alpha track already runs from 0 to 255, so the cast gives a paint alpha directly. It
        // is reset to 255 because iconPaint is a reused field.
        iconPaint.setAlpha((int) picAlpha);
        drawPicRectWith(canvas, 0, iconRect, iconPaint);
        iconPaint.setAlpha(255);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {

        canvas.save();
        // Draws textStyles[1] centred so its left edge sits textLeftPadding in from the card's
        // left. Vertically it sits halfway between textGap/2 below center and descBottomPadding
        // above the card bottom, e.g. center.y + 64 when animMaxHeight is 370.
        float centerX = center.x - animMaxWidth / 2.0f + textLeftPadding + descWidth / 2.0f;
        float centerY = (center.y + textGap / 2.0f + center.y + animMaxHeight / 2.0f - descBottomPadding) / 2.0f;
        textStyles[1].setAlpha((int) textAlphaTrack.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[1], '\n', centerX, centerY, 12.0f);
        textStyles[1].setAlpha(255);
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {

        canvas.save();
        // Draws textStyles[0] the same way in the upper half, halfway between nameTopPadding below
        // the card top and textGap/2 above center, e.g. center.y − 69 for a height of 370.
        float centerX = center.x - animMaxWidth / 2.0f + textLeftPadding + nameWidth / 2.0f;
        float centerY = (center.y - textGap / 2.0f + center.y - animMaxHeight / 2.0f + nameTopPadding) / 2.0f;
        textStyles[0].setAlpha((int) textAlphaTrack.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[0], '\n', centerX, centerY, 24.0f);
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void drawBar(Canvas canvas) {

        canvas.save();

        float barWidth = barWidthTrack.valueAt(currentFrame);
        // A width fraction of 0 gives 2 × barRadius (380), so the 370-tall bar with 190-radius
        // corners starts as an almost circular pill and widens to animMaxWidth.
        barWidth = lerp(barRadius * 2, animMaxWidth, barWidth);
        barRect.set(center.x - barWidth / 2.0f, center.y - animMaxHeight / 2.0f, center.x + barWidth / 2.0f, center.y + animMaxHeight / 2.0f);

        float bar = barScaleTrack.valueAt(currentFrame);
        // Scaling about center applies the entry and exit zoom independently of the width
        // animation.
        canvas.scale(bar, bar, center.x, center.y);
        drawRoundRectIn(canvas, barRect, barRadius, barRadius, 0);

        canvas.restore();
    }

    private void init() {

        initStyles();

        loadPicBitmaps();

        initAnimators();
    }
    private void initStyles() {

        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#D31414"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(72.0f),
                new TextStyle(36.0f)
        };

        textStyles[0].text = "Channel Name";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].setTextAlign(Paint.Align.CENTER);

        textStyles[1].text = "Lorem ipsum dolor sit amet";
        textStyles[1].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
    }


    private void initAnimators() {

        barScaleTrack.addKeyframe(BAR_SCALE_FRAMES[0], BAR_SCALE_FRAMES[1], 0.0f, 1.0f, value -> easeInSine(value));
        barScaleTrack.addKeyframe(BAR_SCALE_FRAMES[2], BAR_SCALE_FRAMES[3], 1.0f, 0.0f, value -> easeInSine(value));

        barWidthTrack.addKeyframe(BAR_WIDTH_FRAMES[0], BAR_WIDTH_FRAMES[1], 0.0f, 1.0f, value -> easeOutCubic(value));
        barWidthTrack.addKeyframe(BAR_WIDTH_FRAMES[2], BAR_WIDTH_FRAMES[3], 1.0f, 0.0f, value -> easeOutCubic(value));

        textAlphaTrack.addKeyframe(TEXT_ALPHA_FRAMES[0], TEXT_ALPHA_FRAMES[1], 0.0f, 255.0f, value -> easeInOutSine(value));
        textAlphaTrack.addKeyframe(TEXT_ALPHA_FRAMES[2], TEXT_ALPHA_FRAMES[3], 255.0f, 0.0f, value -> easeInOutSine(value));

        iconScaleTrack.addKeyframe(iconScaleFrames[0], iconScaleFrames[1], 0.0f, 1.0f, value -> easeInSine(value));
        iconScaleTrack.addKeyframe(iconScaleFrames[2], iconScaleFrames[3], 1.0f, 0.0f, value -> easeInSine(value));

        iconAlphaTrack.addKeyframe(iconAlphaFrames[0], iconAlphaFrames[1], 0.0f, 255.0f, value -> easeInOutSine(value));
        iconAlphaTrack.addKeyframe(iconAlphaFrames[2], iconAlphaFrames[3], 255.0f, 0.0f, value -> easeInOutSine(value));

    }

    /**
     * Clamping t to 0–1 keeps the bar from getting narrower than 380 or wider than animMaxWidth
     * even if a track value strays outside that range.
     */
    public float lerp(float a, float b, float t) {

        if (t < 0) t = 0;
        if (t > 1) t = 1;

        return a + (b - a) * t;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        nameWidth = measureItemWidth(textStyles[0]);
        nameHeight = measureMultiLine(textStyles[0].text, '\n', 24.0f, textStyles[0].fillPaint, true);
        descWidth = measureItemWidth(textStyles[1]);
        descHeight = measureMultiLine(textStyles[1].text, '\n', 12.0f, textStyles[1].fillPaint, true);

        // Height is the icon diameter plus 5 above and below: 2×5 + 2×180 = 370. Width adds the
        // left padding, the wider of the two text widths, the text-to-icon gap, the icon diameter
        // and the right padding.
        float offsetY = 2 * verticalPadding + 2 * iconRadius;
        animMaxWidth = textLeftPadding + Math.max(nameWidth, descWidth) + textIconGap + 2 * iconRadius + iconRightPadding;
        animMaxHeight = offsetY;

        iconRect.set(center.x - iconRadius, center.y - iconRadius, center.x + iconRadius, center.y + iconRadius);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animMaxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animMaxWidth;
    }

    @Override
    public int getStillFrame() {
        // At frame 121 the bar is at full width and the text fully opaque, just before both start
        // reversing.
        return 121;
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn on frame 0. From frame 1 onward the draw order matters, because drawBar
        // updates barRect and drawIcon reads it.
        if (currentFrame == 0) {
            return;
        }
        drawBar(canvas);
        drawSubtitle(canvas);
        drawTitle(canvas);
        drawIcon(canvas);
    }

}
