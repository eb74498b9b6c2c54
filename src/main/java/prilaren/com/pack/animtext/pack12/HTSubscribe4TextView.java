/*
 * Animates a subscribe card. A white rounded box rises into view, pic 4 and two text lines settle
 * inside it, and a button below them is revealed from the top. The button then bounces and
 * cross-fades from the red SUBSCRIBE face to the grey SUBSCRIBED face while its label scrolls, and
 * pic 0 travels across to the pics drawn beside the button. On each frame onDraw reads the
 * keyframe tracks at currentFrame and calls the draw methods in a fixed order, because drawBox
 * fills boxRect for the circle, title and button, and drawButton fills buttonRect for the labels
 * and pic 0. refreshTextStyles supplies the measured sizes and the badgeXAnim values that drawing
 * relies on.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTSubscribe4TextView extends AnimateTextView {
    public HTSubscribe4TextView(Context context) {
        super(context);
        init();
    }

    public HTSubscribe4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static final int[] zoomFrames = {50, 118};
    private static final int[] slideFrames = {50, 118};
    /**
     * These frames drive boxYAnim, which is the box's vertical position. The box enters over
     * frames 0–118, holds, then exits over 337–466.
     */
    private static final int[] heightFrames = {0, 118, 337, 466};
    /**
     * alphaAnim runs 0 to 1 over these frames and sets how much of the button's height is left
     * unclipped, so the button is revealed top-down between frames 40 and 50.
     */
    private static final int[] alphaFrames = {40, 50};
    /**
     * fadeAnim uses these frames to lift the button's reference line from the box bottom to 35 px
     * above it (0 to 1), then lowers it back to 0.914 of that lift at the end.
     */
    private static final int[] fadeFrames = {50, 117, 325, 337};
    private static final int[] bounceFrames = {165, 177, 189};
    private static final int[] shiftFrames = {173, 226};
    private static final int[] spreadFrames = {185, 226};
    private static final int[] dropFrames = {185, 226};
    private static final int[] pulseFrames = {230, 240, 250};
    private static final int[] tiltFrames = {238, 290};
    /**
     * travelAnim gives pic 0's vertical offset from the button centre at these frames: 410 at 110,
     * 13 at 170, 0 at 202, 17 at 233 and 410 again at 324. badgeXAnim reuses frames 110, 170, 233
     * and 324.
     */
    private static final int[] travelFrames = {110, 170, 202, 233, 324};
    /**
     * scaleAnim shrinks pic 0 to 0.8125 and back twice, over 166 to 175 and over 228 to 238.
     */
    private static final int[] scaleFrames = { 166,170,175,228,233, 238 };

    private KeyframeTrack boxYAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack fadeAnim = new KeyframeTrack();
    private KeyframeTrack zoomAnim = new KeyframeTrack();
    private KeyframeTrack bounceAnim = new KeyframeTrack();
    private KeyframeTrack shiftAnim = new KeyframeTrack();
    private KeyframeTrack spreadAnim = new KeyframeTrack();
    private KeyframeTrack slideAnim = new KeyframeTrack();
    private KeyframeTrack dropAnim = new KeyframeTrack();
    private KeyframeTrack pulseAnim = new KeyframeTrack();
    private KeyframeTrack tiltAnim = new KeyframeTrack();
    private KeyframeTrack travelAnim = new KeyframeTrack();
    private KeyframeTrack badgeXAnim = new KeyframeTrack();
    private KeyframeTrack scaleAnim = new KeyframeTrack();

    /**
     * Text sizes measured in refreshTextStyles. The SUBSCRIBE and SUBSCRIBED pairs are combined
     * with max, so one button size fits either label.
     */
    private float titleWidth;
    private float titleHeight;
    private float subtitleWidth;
    private float subtitleHeight;
    private float subscribeWidth;
    private float subscribeHeight;
    private float subscribedWidth;
    private float subscribedHeight;
    /**
     * Layout sizes derived in refreshTextStyles. maxWidth and maxHeight are what
     * getAnimateMaxWidth and getAnimateMaxHeight report.
     */
    private float boxWidth;
    private float boxHeight;
    private float buttonBoxHeight;
    private float buttonBoxWidth;
    private float maxHeight;
    private float maxWidth;

    /**
     * boxRect and buttonRect are rewritten during each draw and read by later draw methods in the
     * same frame, so they carry state between the calls made in onDraw.
     */
    private RectF boxRect;
    private RectF buttonRect;
    private PointF circleCenter;
    /**
     * Reused on every frame and reset before the bounce scale is applied, so scales do not build
     * up across frames.
     */
    private Matrix transformMatrix;
    private RectF circleRect = new RectF();
    private Paint circlePaint = new Paint();
    private RectF avatarRect = new RectF();
    private RectF leftEarRect = new RectF();
    private RectF rightEarRect = new RectF();
    private RectF badgeRect = new RectF();

    /**
     * Styles are set before the tracks are built. The badgeXAnim values given in initAnimators are
     * replaced by refreshTextStyles when it runs.
     */
    private void init() {
        initTexts();
        loadPicBitmaps();
        initRects();
        initAnimators();
    }

    private void initTexts() {
        // Shape style 0 fills the box, 1 is the red button face and 2 is the grey button face.
        // drawButton changes the alpha of styles 1 and 2 on every frame.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE),
                new ShapeStyle(Color.parseColor("#FF0030")),
                new ShapeStyle(Color.parseColor("#D6D6D6")),
        };

        // The order is used by index throughout: 0 title, 1 subtitle, 2 SUBSCRIBE, 3 SUBSCRIBED.
        // The sizes 71, 57 and 34 reappear divided by 3 as an argument to measureMultiLine and
        // drawItemLines.
        textStyles = new TextStyle[]{
                new TextStyle(71), new TextStyle(57),
                new TextStyle(34), new TextStyle(34),
        };

        textStyles[0].text = "Your channel name";
        textStyles[0].fillPaint.setColor(Color.BLACK);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "Your channel name";
        textStyles[1].fillPaint.setColor(Color.parseColor("#666666"));
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[2].text = "SUBSCRIBE";
        textStyles[2].fillPaint.setColor(Color.WHITE);
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[3].text = "SUBSCRIBED";
        textStyles[3].fillPaint.setColor(Color.parseColor("#7C7C7C"));
        textStyles[3].setTextAlign(Paint.Align.CENTER);
    }

    private void initAnimators() {
        // The box starts at 1347.77, rests at 341 and leaves to 1221.1. drawBox shows how 341 maps
        // to the view centre.
        boxYAnim.addKeyframe(heightFrames[0], heightFrames[1], 1347.7747f, 341f, f -> topValue(f));
        boxYAnim.addKeyframe(heightFrames[2], heightFrames[3], 341f, 1221.1025f, f -> bottomValue(f));
        alphaAnim.addKeyframe(alphaFrames[0], alphaFrames[1], 0f, 1f);
        fadeAnim.addKeyframe(fadeFrames[0], fadeFrames[1], 0f, 1f);
        // Lowering the lift to 0.914 drops the button about 3 px (35 × 0.086 = 3.01) relative to
        // the box.
        fadeAnim.addKeyframe(fadeFrames[2], fadeFrames[3], 1f, 0.914f);
        zoomAnim.addKeyframe(zoomFrames[0], zoomFrames[1], 17f, 35f);
        // Scales the button rect and its labels to 0.96 and back, around the button centre.
        bounceAnim.addKeyframe(bounceFrames[0], bounceFrames[1], 1f, 0.96f);
        bounceAnim.addKeyframe(bounceFrames[1], bounceFrames[2], 0.96f, 1f);
        // shiftAnim is the cross-fade weight between the red and grey faces in drawButton.
        shiftAnim.addKeyframe(shiftFrames[0], shiftFrames[1], 0f, 1f, f -> shiftValue(f));
        // Moves the button left by up to 38 px, while dropAnim moves pic 1 and the two small pics
        // right by up to 60 px.
        spreadAnim.addKeyframe(spreadFrames[0], spreadFrames[1], 0f, 38f, f -> spreadValue(f));
        // Scrolls the labels up by 89 px, which is the gap drawSubtitles leaves between SUBSCRIBE
        // and SUBSCRIBED. At 89, SUBSCRIBED sits where SUBSCRIBE started.
        slideAnim.addKeyframe(shiftFrames[0], shiftFrames[1], 0f, 89f, f -> slideValue(f));
        dropAnim.addKeyframe(dropFrames[0], dropFrames[1], 0f, 60f, f -> dropValue(f));
        // Scales pic 1 down to 0.8 and back about its centre.
        pulseAnim.addKeyframe(pulseFrames[0], pulseFrames[1], 1f, 0.8f, f -> pulseValue(f));
        pulseAnim.addKeyframe(pulseFrames[1], pulseFrames[2], 0.8f, 1f, f -> pulseOutValue(f));
        // tiltAnim pushes pics 2 and 3 up to 15 px outward and upward.
        tiltAnim.addKeyframe(tiltFrames[0], tiltFrames[1], 0f, 15f, f -> tiltValue(f));
        travelAnim.addKeyframe(travelFrames[0], travelFrames[1], 410f, 13f, f -> travelInValue(f));
        travelAnim.addKeyframe(travelFrames[1], travelFrames[2], 13f, 0f, f -> travelSettleValue(f));
        travelAnim.addKeyframe(travelFrames[2], travelFrames[3], 0f, 17f, f -> travelLiftValue(f));
        travelAnim.addKeyframe(travelFrames[3], travelFrames[4], 17f, 410f, f -> travelExitValue(f));
        // badgeXAnim is the x offset of pic 0, not an angle. refreshTextStyles replaces all six
        // start and end values and looks keyframes up by index, so keep this add order.
        badgeXAnim.addKeyframe(travelFrames[0], travelFrames[1], -177f, -35f, f -> badgeXInValue(f));
        badgeXAnim.addKeyframe(travelFrames[1], travelFrames[3], -35f, 170f, f -> badgeXAcrossValue(f));
        badgeXAnim.addKeyframe(travelFrames[3], travelFrames[4], 170f, 316f, f -> badgeXExitValue(f));
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1f, 0.8125f);
        scaleAnim.addKeyframe(scaleFrames[1], scaleFrames[2], 0.8125f, 1f);
        scaleAnim.addKeyframe(scaleFrames[3], scaleFrames[4], 1f, 0.8125f);
        scaleAnim.addKeyframe(scaleFrames[4], scaleFrames[5], 0.8125f, 1f);
    }

    private void initRects() {
        boxRect = new RectF();
        buttonRect = new RectF();
        circleCenter = new PointF();
        transformMatrix = new Matrix();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // 重新计算text
        titleWidth = measureItemWidth(textStyles[0]);
        // The third argument matches the value drawTitle later passes to drawItemLines for the
        // same style.
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 71 / 3f, textStyles[0].fillPaint, true);
        subtitleWidth = measureItemWidth(textStyles[1]);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 57 / 3f, textStyles[1].fillPaint, true);
        subscribeWidth = measureItemWidth(textStyles[2]);
        subscribeHeight = measureMultiLine(textStyles[2].text, '\n', 34 / 3f, textStyles[2].fillPaint, true);
        subscribedWidth = measureItemWidth(textStyles[3]);
        subscribedHeight = measureMultiLine(textStyles[3].text, '\n', 34 / 3f, textStyles[3].fillPaint, true);

        // The button pads the wider label by 49 px a side and 22 px top and bottom. For example, a
        // 150 × 40 label gives a 248 × 84 button.
        buttonBoxWidth = 49 * 2 + Math.max(subscribeWidth, subscribedWidth);
        buttonBoxHeight = 22 * 2 + Math.max(subscribeHeight, subscribedHeight);
        // The box pads its widest content by 72 px a side.
        boxWidth = 72 * 2 + Math.max(Math.max(titleWidth, subtitleWidth), buttonBoxWidth);
        // Sums the button, subtitle, title and 216 px circle heights with fixed gaps. With a
        // button of 84, subtitle of 65 and title of 80, this gives 615.
        boxHeight = buttonBoxHeight + 35 + 20 + subtitleHeight + 50 + titleHeight + 40 + 216 + 25;
        // Leaves 100 px on each side and 170 px of extra height around the box, so a 615 px box
        // gives a maxHeight of 785.
        maxWidth = boxWidth + 100 * 2;
        maxHeight = boxHeight + 20 + 150;

        // pic 0 starts left of centre by half of buttonBoxWidth + 72 and ends keyframe 0 at 0.2164
        // × half the button width. A 248 px button gives -160 to about -26.8.
        badgeXAnim.getKeyframe(0).setStartValue(0 - ( buttonBoxWidth + 72 ) / 2);
        badgeXAnim.getKeyframe(0).setEndValue(0 - 0.2164f * buttonBoxWidth / 2);
        badgeXAnim.getKeyframe(1).setStartValue(0 - 0.2164f * buttonBoxWidth / 2);

        // dropAnim's final offset (60) plus half the wider label is the x offset drawButton gives
        // pic 1 once the drop ends, so pic 0 lines up with it at frame 233. With a 150 px label,
        // this is 135.
        float end = dropAnim.getKeyframe(0).getEndValue() +  Math.max(subscribeWidth, subscribedWidth) / 2f;
        badgeXAnim.getKeyframe(1).setEndValue( end );
        badgeXAnim.getKeyframe(2).setStartValue( end );
        // The last keyframe sends pic 0 to three quarters of boxWidth right of centre, beyond the
        // box's right edge at half of boxWidth.
        badgeXAnim.getKeyframe(2).setEndValue( 1.5f * boxWidth / 2f );
    }

    /**
     * Each helper below passes a segment's progress f through easeInOutCubic. Changing one alters
     * only the keyframes that use it.
     */
    private float badgeXInValue(float f) {
        return easeInOutCubic(f);
    }

    private float spreadValue(float f) {
        return easeInOutCubic(f);
    }

    private float slideValue(float f) {
        return easeInOutCubic(f);
    }

    private float dropValue(float f) {
        return easeInOutCubic(f);
    }

    private float pulseValue(float f) {
        return easeInOutCubic(f);
    }

    private float tiltValue(float f) {
        return easeInOutCubic(f);
    }

    private float travelInValue(float f) {
        return easeInOutCubic(f);
    }

    private float pulseOutValue(float f) {
        return easeInOutCubic(f);
    }

    private float shiftValue(float f) {
        return easeInOutCubic(f);
    }

    private float travelSettleValue(float f) {
        return easeInOutCubic(f);
    }

    private float badgeXExitValue(float f) {
        return easeInOutCubic(f);
    }

    private float badgeXAcrossValue(float f) {
        return easeInOutCubic(f);
    }

    private float travelExitValue(float f) {
        return easeInOutCubic(f);
    }

    private float travelLiftValue(float f) {
        return easeInOutCubic(f);
    }

    private float bottomValue(float f) {
        return easeInOutCubic(f);
    }

    private float topValue(float f) {
        return easeInOutCubic(f);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // Frame 324 is where travelAnim and badgeXAnim end, before the box starts leaving at 337.
        return 324;
    }

    @Override
    public int getTotalFrame() {
        return 324 + 139;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 裁剪可视框矩形
        RectF fitRect = getFitRect();
        // The clip reaches 150 px below the fit rect. The calls below must keep this order:
        // drawBox sets boxRect for drawCircle, drawTitle and drawButton, and drawButton sets
        // buttonRect for drawSubtitles and drawBadge.
        canvas.clipRect(fitRect.left, fitRect.top, fitRect.right, fitRect.bottom + 75 * 2);
        drawBox(canvas);
        drawCircle(canvas);
        drawTitle(canvas);
        drawButton(canvas);
        drawSubtitles(canvas);
        drawBadge(canvas);
    }

    /**
     * Draws pic 0 in a 33x50 rect placed by badgeXAnim (x) and travelAnim (y) relative to the
     * button centre.
     */
    private void drawBadge(Canvas canvas) {
        canvas.save();
        float translationX = badgeXAnim.valueAt(currentFrame);
        float translationY = travelAnim.valueAt(currentFrame);
        float left = center.x + translationX + -3;
        // drawButton's bounce scale is about (tx, ty), which is buttonRect's own centre, so
        // centerY here does not shift with the bounce.
        float top = buttonRect.centerY() + translationY + -16;
        badgeRect.set(left, top, 33 + left, 50 + top);
        float scale = scaleAnim.valueAt(currentFrame);
        // Scaling about pic 0's own centre makes it shrink in place.
        canvas.scale(scale, scale, badgeRect.centerX(), badgeRect.centerY());
        drawPicRect(canvas, 0, badgeRect, 0);
        canvas.restore();
    }

    private void drawButton(Canvas canvas) {
        canvas.save();
        // progress is the revealed fraction of the button height and is used by the clip further
        // down.
        float progress = alphaAnim.valueAt(currentFrame);
        float scaleY = fadeAnim.valueAt(currentFrame);
        float translationX = spreadAnim.valueAt(currentFrame);
        // With fadeAnim at 0 the reference line sits on the box bottom, and at 1 it sits 35 px
        // higher.
        float touchButtonCy = boxRect.bottom - 35 * scaleY;
        float tx = center.x - translationX;
        // ty works out to touchButtonCy - buttonBoxHeight/2 + 10. For example, an 84 px button
        // with the box bottom at 900 and scaleY 1 gives 865 - 42 + 10 = 833.
        float ty = touchButtonCy - buttonBoxHeight / 2f + (65 - 45 + 0) - 10;
        // buttonRect is rebuilt from scratch here, so the mapRect scale below does not compound
        // across frames.
        buttonRect.set(tx - buttonBoxWidth / 2f, ty - buttonBoxHeight / 2f, tx + buttonBoxWidth / 2f, ty + buttonBoxHeight / 2f);
        canvas.save();
        float translationX1 = dropAnim.valueAt(currentFrame);
        // pic 1 centres on the right end of the wider label, shifted right by dropAnim.
        // refreshTextStyles mirrors this x in badgeXAnim.
        float centerX = center.x + Math.max(subscribeWidth, subscribedWidth) / 2f + translationX1;
        float centerY = buttonRect.centerY();
        avatarRect.set(centerX - 50 / 2f, centerY - 50 / 2f, centerX + 50 / 2f, centerY + 50 / 2f);
        float scale = pulseAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, centerX, centerY);
        drawPicRect(canvas, 1, avatarRect, 0);
        canvas.restore();

        float tilt = tiltAnim.valueAt(currentFrame);
        canvas.save();
        // Pics 2 and 3 sit 3 px either side of pic 1's centre and 5 px above it. tilt moves both
        // outward and upward by the same amount, and they are rotated 16° in opposite directions.
        float cx = centerX - 3 - tilt;
        float cy = centerY - 5 - tilt;
        leftEarRect.set(cx - 17 / 2f, cy - 17 / 2f, cx + 17 / 2f, cy + 17 / 2f);
        canvas.rotate(16, cx, cy);
        drawPicRect(canvas, 2, leftEarRect, 0);
        canvas.restore();

        canvas.save();
        float cx1 = centerX + 3 + tilt;
        float cy1 = centerY - 5 - tilt;
        rightEarRect.set(cx1 - 17 / 2f, cy1 - 17 / 2f, cx1 + 17 / 2f, cy1 + 17 / 2f);
        canvas.rotate(-16, cx1, cy1);
        drawPicRect(canvas, 3, rightEarRect, 0);
        canvas.restore();

        // This clip applies to the save made at the start of the method, so it limits only the two
        // faces drawn below. Pics 1 to 3 were drawn before it and are not part of the reveal.
        canvas.clipRect(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.top + buttonBoxHeight * progress);
        transformMatrix.reset();
        float scaleX = bounceAnim.valueAt(currentFrame);
        // Scales about (tx, ty), the button centre, so the rect shrinks in place.
        transformMatrix.postScale(scaleX, scaleX, tx, ty);
        transformMatrix.mapRect(buttonRect);

        float alpha = shiftAnim.valueAt(currentFrame);
        ShapeStyle subscribedPaint = shapeStyles[1];
        // At a weight of 0.5, the red face gets 255 - 127 = 128 and the grey face gets 127, and
        // the grey face is drawn over the red one.
        subscribedPaint.setAlpha(255 - (int) (alpha * 255));
        drawRoundRectIn(canvas, buttonRect, 10, 10, 1);
        ShapeStyle subscribePaint = shapeStyles[2];
        subscribePaint.setAlpha((int) (alpha * 255));
        drawRoundRectIn(canvas, buttonRect, 10, 10, 2);
        canvas.restore();

    }

    private void drawBox(Canvas canvas) {
        canvas.save();
        // boxCenterY = value - 341 + center.y, so a value of 341 puts the box centre on the view centre.
        float restShift = 341 - center.y;
        float boxY = boxYAnim.valueAt(currentFrame);
        float boxCenterY = boxY - restShift;
        // The box stays horizontally centred on the view; only its vertical centre moves.
        boxRect.set(center.x - boxWidth / 2, boxCenterY - boxHeight / 2,
                center.x + boxWidth / 2, boxCenterY + boxHeight / 2);
        drawRoundRectIn(canvas, boxRect, 60 / 2f, 60 / 2f, 0);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        // padding runs from 17 to 35, so the (50 - padding) term goes from 33 to 15. This lifts
        // the circle 18 px, in step with the title.
        float padding = zoomAnim.valueAt(currentFrame);
        float cx = center.x;
        // This equals the title's cy minus (titleHeight/2 + 148). The 216 px circle's bottom edge
        // therefore stays titleHeight/2 + 40 px above the title's centre line.
        float cy = boxRect.centerY() + 60 - titleHeight / 2 - 40 - 216 / 2f + (50 - padding) - 30;
        circleCenter.set(cx, cy);
        circleRect.set(circleCenter.x - 216 / 2f, circleCenter.y - 216 / 2f, circleCenter.x + 216 / 2f, circleCenter.y + 216 / 2f);
        drawPicRectWith(canvas, 4, circleRect, circlePaint);
        canvas.restore();
    }

    private void drawSubtitles(Canvas canvas) {
        canvas.save();
        // bounceAnim is applied again here, on top of the buttonRect already scaled in drawButton.
        float scale = bounceAnim.valueAt(currentFrame);
        float cx = buttonRect.centerX();
        float cy = buttonRect.centerY();
        float alpha = slideAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, cx, cy);
        // Shows a band one label tall, plus 8 px on each side, around the button centre. Any part
        // of a label outside that band is hidden.
        canvas.clipRect(buttonRect.left, cy - subscribeHeight / 2 - 8, buttonRect.right, cy + subscribeHeight / 2 + 8);
        // slide moves both lines up together. SUBSCRIBED starts 89 px lower and reaches cy when
        // slide is 89.
        drawItemLines(canvas, textStyles[2], '\n', cx, cy - alpha, 34 / 3f);
        drawItemLines(canvas, textStyles[3], '\n', cx, cy - alpha + 89, 34 / 3f);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        float padding = zoomAnim.valueAt(currentFrame);
        // The title centre sits 80 - padding px below the box centre: 63 at padding 17 and 45 at
        // padding 35.
        float cy = boxRect.centerY() + 60 + (50 - padding) - 30;
        drawItemLines(canvas, textStyles[0], '\n', center.x, cy, 71 / 3f);
        // The subtitle goes half the title height plus 52 px below the title centre.
        drawItemLines(canvas, textStyles[1], '\n', center.x, cy + titleHeight / 2 + 50 + 2, 57 / 3f);
        canvas.restore();
    }
}
