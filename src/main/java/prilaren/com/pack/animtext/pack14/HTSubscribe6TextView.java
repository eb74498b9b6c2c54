/*
 * Draws an animated subscribe button on a fixed frame timeline. A rounded button cross-fades from
 * a red to a grey fill while its label scrolls from the first text to the second. A bell picture
 * slides out from behind the button and pulses, and two dot pictures spread beside it, while a
 * third picture sweeps across the whole group. refreshTextStyles measures both labels, derives the
 * button and overall sizes, and rewrites the arc and offset keyframes from those sizes, so it
 * relies on init having built the rects and keyframes. onDraw reads every track at currentFrame
 * and draws the bell, the button, then the sweeping picture, in that stacking order.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTSubscribe6TextView extends AnimateTextView {
    /**
     * Frame numbers used as keyframe boundaries, in the same units as currentFrame, getStillFrame
     * and getTotalFrame; consecutive entries bound one keyframe of the matching track.
     */
    private static final int[] zoomKeys = {125, 166};
    private static final int[] scaleKeys = {105, 117, 129};
    private static final int[] alphaKeys = {113, 166};
    private static final int[] riseKeys = {113, 166};
    /**
     * The entrance runs over frames 0-60 and the exit over 241-367.
     */
    private static final int[] slideKeys = {0, 60, 241, 367};
    private static final int[] sliderKeys = {125, 165};
    private static final int[] pulseKeys = {170, 180, 190};
    private static final int[] tiltKeys = {178, 230};
    /**
     * arcTrack uses entries 0, 1, 3 and 4, while arcOffsetTrack uses all five, so the vertical
     * motion has an extra break at frame 142.
     */
    private static final int[] arcKeys = {50, 110, 142, 173, 240};
    /**
     * Two dips of the sweeping picture's scale, over 106-110-115 and 168-173-178, each going down
     * to 0.8125 and back to 1.
     */
    private static final int[] arcScaleKeys = {106, 110, 115, 168, 173, 178};

    private KeyframeTrack offsetTrack = new KeyframeTrack();
    private KeyframeTrack zoomTrack = new KeyframeTrack();
    private KeyframeTrack bounceTrack = new KeyframeTrack();
    private KeyframeTrack alphaTrack = new KeyframeTrack();
    private KeyframeTrack riseTrack = new KeyframeTrack();
    private KeyframeTrack sliderTrack = new KeyframeTrack();
    private KeyframeTrack pulseTrack = new KeyframeTrack();
    private KeyframeTrack tiltTrack = new KeyframeTrack();
    private KeyframeTrack arcTrack = new KeyframeTrack();
    private KeyframeTrack arcOffsetTrack = new KeyframeTrack();
    private KeyframeTrack arcScaleTrack = new KeyframeTrack();

    /**
     * horizontalPadding and verticalPadding are added on both sides of the larger label, while
     * innerPadding, bellWidth and bellGap are each added once to the button width to give
     * totalWidth.
     */
    private float horizontalPadding = 76f;
    private float innerPadding = 68f;
    private float verticalPadding = 51f;
    private float subscribeWidth;
    private float subscribeHeight;
    private float subscribedWidth;
    private float subscribedHeight;
    private float buttonWidth;
    private float buttonHeight;
    private float totalWidth;
    private float totalHeight;

    private Matrix tempMatrix = new Matrix();
    private float bellWidth = 56f;
    private float bellHeight = 66f;
    private float dotSize = 34f;
    private float bellGap = 6f;
    private float arcLength = 50f;
    private float arcSpan = 33f;
    private float textOffset = 15f;

    private float baseY;
    private RectF arcRect = new RectF();
    private RectF buttonRect;
    private RectF bellRect;
    private RectF leftDotRect;
    private RectF rightDotRect;
    private RectF unusedRect;
    private Paint fillPaint;

    public HTSubscribe6TextView(Context context) {
        super(context);
        init();
    }

    public HTSubscribe6TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return totalHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return totalWidth;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        subscribeWidth = measureItemWidth(textStyles[0]);
        subscribeHeight = measureMultiLine(textStyles[0].text, '\n', 16f, textStyles[0].fillPaint, true);
        subscribedWidth = measureItemWidth(textStyles[1]);
        subscribedHeight = measureMultiLine(textStyles[1].text, '\n', 16f, textStyles[1].fillPaint, true);
        // Example: label widths 200 and 230 give buttonWidth 2*76+230 = 382, and totalWidth
        // 382+68+56+6 = 512.
        buttonWidth = horizontalPadding * 2f + Math.max(subscribeWidth, subscribedWidth);
        buttonHeight = verticalPadding * 2f + Math.max(subscribeHeight, subscribedHeight);
        totalWidth = buttonWidth + innerPadding + bellWidth + bellGap;
        totalHeight = Math.max(buttonHeight, bellHeight);

        // The arc keyframes are rebuilt from measured sizes: the picture starts one button width
        // left of center, passes 0.21 of that width, reaches the bell's resting x offset, and ends
        // one button width right. With totalWidth 512, that bell offset is 256-6-28 = 222.
        arcTrack.getKeyframe(0).setStartValue(-buttonWidth);
        arcTrack.getKeyframe(0).setEndValue(-buttonWidth * 0.21f);
        arcTrack.getKeyframe(1).setStartValue(-buttonWidth * 0.21f);
        arcTrack.getKeyframe(1).setEndValue(totalWidth / 2f - bellGap - bellWidth / 2f);
        arcTrack.getKeyframe(2).setStartValue(totalWidth / 2f - bellGap - bellWidth / 2f);
        arcTrack.getKeyframe(2).setEndValue(buttonWidth);

        // Each part rect is centered on the current center, and the draw code shifts it by target
        // minus center, so the rects line up only while center keeps the value it had here.
        bellRect.set(center.x - bellWidth / 2f,
                center.y - bellHeight / 2f,
                center.x + bellWidth / 2f,
                center.y + bellHeight / 2f);
        buttonRect.set(center.x - buttonWidth / 2f,
                center.y - buttonHeight / 2f,
                center.x + buttonWidth / 2f,
                center.y + buttonHeight / 2f);
        leftDotRect.set(center.x - dotSize / 2f,
                center.y - dotSize / 2f,
                center.x + dotSize / 2f,
                center.y + dotSize / 2f);
        rightDotRect.set(center.x - dotSize / 2f,
                center.y - dotSize / 2f,
                center.x + dotSize / 2f,
                center.y + dotSize / 2f);
        // arcRect has its top-left corner, not its center, at center, so the sweeping picture is
        // placed and scaled from that corner.
        arcRect.set(center.x,
                center.y,
                center.x + arcSpan,
                center.y + arcLength);

        // Slide in from below and back out, scaled to the view height
        offsetTrack.getKeyframe(0).setStartValue(totalHeight * 4f);
        // totalHeight*4 replaces the 500 set in initAnimators, so the off-screen distance grows
        // with the measured height.
        offsetTrack.getKeyframe(1).setEndValue(totalHeight * 4f);
    }

    @Override
    public int getStillFrame() {
        // Frame 240 is the last frame before the exit keyframe that starts at 241.
        return 240;
    }

    @Override
    public int getTotalFrame() {
        // Three frames past the exit's last keyframe at 367.
        return 370;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getFitRect();
        // The clip reaches 150 px past the fit rect on the right and a full totalHeight below it,
        // leaving room for parts that travel outside the measured bounds.
        canvas.clipRect(rect.left, rect.top, rect.right + 150f, rect.bottom + totalHeight);
        // On frame 0 nothing is drawn beyond what the base class draws.
        if (currentFrame == 0) {
            return;
        }
        float dy = offsetTrack.valueAt(currentFrame);
        baseY = center.y + dy;
        // The drawing order sets the stacking: the button covers the bell, and the sweeping
        // picture lies above both.
        drawBellParts(canvas);
        drawLabels(canvas);
        drawArcLabel(canvas);
    }

    private void drawArcLabel(Canvas canvas) {
        canvas.save();
        float dx = arcTrack.valueAt(currentFrame);
        float dyArc = arcOffsetTrack.valueAt(currentFrame);
        float startX = center.x + dx;
        float startY = baseY + dyArc;
        // tx equals dx, and ty equals the shared slide offset plus dyArc, because arcRect was laid
        // out at center.
        float tx = startX - center.x;
        float ty = startY - center.y;
        float scale = arcScaleTrack.valueAt(currentFrame);
        // Scaling about the start point keeps the picture's top-left corner fixed while
        // arcScaleTrack shrinks it.
        canvas.scale(scale, scale, startX, startY);
        canvas.translate(tx, ty);
        drawPicRectWith(canvas, 0, arcRect, fillPaint);
        canvas.restore();
    }

    private void drawBellParts(Canvas canvas) {
        float zoomOffset = zoomTrack.valueAt(currentFrame);
        // This is the button's horizontal center after zoomTrack moves it left by up to 38 px.
        // drawLabels computes the same value, so this clip follows the drawn button.
        float buttonLeftX = center.x - zoomOffset;

        canvas.save();
        // Keep the bell hidden where it overlaps the button
        canvas.clipRect(buttonLeftX - buttonWidth / 2f, baseY - buttonHeight / 2f,
                buttonLeftX + buttonWidth / 2f, baseY + buttonHeight / 2f, Region.Op.DIFFERENCE);

        float slideOffset = sliderTrack.valueAt(currentFrame);
        // sliderTrack falls from 1 to 0, taking the bell from center.x to center.x plus
        // (totalWidth/2 - bellGap - bellWidth/2). With totalWidth 512 that is 222 px right, the
        // same point arcTrack passes through.
        float bellX = center.x + totalWidth / 2f - bellGap - bellWidth / 2f - slideOffset * (totalWidth / 2f - bellGap - bellWidth / 2f);
        float bellY = baseY;

        float tx = bellX - center.x;
        float ty = bellY - center.y;

        float scale = pulseTrack.valueAt(currentFrame);
        // The pulse scales the bell about its own center, down to 0.8 at frame 180 and back to 1
        // by frame 190.
        canvas.scale(scale, scale, bellX, bellY);
        canvas.translate(tx, ty);
        drawPicRectWith(canvas, 1, bellRect, fillPaint);
        // Restoring here removes the button clip, so the dots are not hidden by the button.
        canvas.restore();

        float offsetDot = tiltTrack.valueAt(currentFrame);
        canvas.save();
        // tiltTrack pushes the dots apart diagonally: at its end value 15, the left dot's center
        // is 23 px left of and 21 px above the bell center, and the right dot mirrors it
        // horizontally.
        float leftDotX = bellX - 8f - offsetDot;
        float leftDotY = bellY - 6f - offsetDot;
        float leftDx = leftDotX - center.x;
        float leftDy = leftDotY - center.y;
        canvas.rotate(10f, leftDotX, leftDotY);
        canvas.translate(leftDx, leftDy);
        drawPicRectWith(canvas, 2, leftDotRect, fillPaint);
        canvas.restore();

        canvas.save();
        float rightDotX = bellX + 8f + offsetDot;
        float rightDx = rightDotX - center.x;
        // The right dot reuses the left dot's y so the pair stays level.
        float rightDy = leftDotY - center.y;
        canvas.rotate(-10f, rightDotX, leftDotY);
        canvas.translate(rightDx, rightDy);
        drawPicRectWith(canvas, 3, rightDotRect, fillPaint);
        canvas.restore();
    }

    private void drawLabels(Canvas canvas) {
        canvas.save();
        float zoomOffset = zoomTrack.valueAt(currentFrame);
        float buttonLeftX = center.x - zoomOffset;
        float dy = baseY - center.y;
        float scale = bounceTrack.valueAt(currentFrame);
        // The bounce scale pivots on the button center. The translate then moves buttonRect, which
        // was built at center, to the zoomed and slid position.
        canvas.scale(scale, scale, buttonLeftX, baseY);
        canvas.translate(-zoomOffset, dy);
        // Cross-fade from the first button color to the second
        float alpha = alphaTrack.valueAt(currentFrame);
        // Example: alpha 0.5 gives the first fill 255-127 = 128 and the second 127; the two alphas
        // always sum to 255.
        shapeStyles[0].setAlpha(255 - (int) (alpha * 255));
        drawRoundRectIn(canvas, buttonRect, textOffset, textOffset, 0);
        shapeStyles[1].setAlpha((int) (alpha * 255));
        drawRoundRectIn(canvas, buttonRect, textOffset, textOffset, 1);

        // The same bounce value is applied a second time around the text point, so the labels' net
        // scale is its square, about 0.92 when the value is 0.96.
        float textScale = bounceTrack.valueAt(currentFrame);
        float rise = riseTrack.valueAt(currentFrame);
        float cx = buttonRect.centerX();
        // riseTrack lifts the first label by up to 89 px, and the second label is drawn 89 px
        // below it, so at the end the second label sits where the first one started.
        float ty = buttonRect.centerY() - rise;
        canvas.scale(textScale, textScale, cx, ty);
        float clipTop = buttonRect.centerY() - subscribeHeight / 2f - 17f;
        float clipBottom = buttonRect.centerY() + subscribeHeight / 2f + 17f;
        // The band is the first label's height plus 17 px on each side, within the button width.
        // With a height of 50 the band is 84 px, less than the 89 px spacing, so the scroll shows
        // one label leaving as the other enters.
        canvas.clipRect(buttonRect.left, clipTop, buttonRect.right, clipBottom);
        drawItemLines(canvas, textStyles[0], '\n', cx, ty, 16f);
        drawItemLines(canvas, textStyles[1], '\n', cx, ty + 89f, 16f);
        canvas.restore();
    }

    private void init() {
        // refreshTextStyles writes into the rects from initRects and into the keyframes from
        // initAnimators, so both must exist before it runs.
        initLabels();
        loadPicBitmaps();
        initRects();
        initAnimators();
    }

    private void initRects() {
        buttonRect = new RectF();
        bellRect = new RectF();
        leftDotRect = new RectF();
        rightDotRect = new RectF();
        unusedRect = new RectF();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    private void initLabels() {
        // Index 0 is the red starting fill with white SUBSCRIBE, and index 1 is the grey final
        // fill with grey SUBSCRIBED. drawLabels relies on this order for the cross-fade and the
        // scroll.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FF0000")),
                new ShapeStyle(Color.parseColor("#D7D7D7"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(48f),
                new TextStyle(48f)
        };

        textStyles[0].text = "SUBSCRIBE";
        textStyles[0].fillPaint.setColor(0xffffffff);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "SUBSCRIBED";
        textStyles[1].fillPaint.setColor(Color.parseColor("#969696"));
        textStyles[1].setTextAlign(Paint.Align.CENTER);
    }

    private void initAnimators() {
        // bounceTrack and arcScaleTrack keyframes are added without an easing function, unlike the
        // others.
        zoomTrack.addKeyframe(zoomKeys[0], zoomKeys[1], 0f, 38f, f -> easeInOutCubic(f));
        bounceTrack.addKeyframe(scaleKeys[0], scaleKeys[1], 1f, 0.96f);
        bounceTrack.addKeyframe(scaleKeys[1], scaleKeys[2], 0.96f, 1f);
        alphaTrack.addKeyframe(alphaKeys[0], alphaKeys[1], 0f, 1f, f -> {
            return fadeValue(f);
        });
        riseTrack.addKeyframe(riseKeys[0], riseKeys[1], 0f, 89f, f -> riseDistance(f));
        sliderTrack.addKeyframe(sliderKeys[0], sliderKeys[1], 1f, 0f, f -> slideDistance(f));
        pulseTrack.addKeyframe(pulseKeys[0], pulseKeys[1], 1f, 0.8f, f -> pulseScaleStart(f));
        pulseTrack.addKeyframe(pulseKeys[1], pulseKeys[2], 0.8f, 1f, f -> pulseScaleSecond(f));
        tiltTrack.addKeyframe(tiltKeys[0], tiltKeys[1], 0f, 15f, f -> tiltAngle(f));
        // The 500 values are overwritten with totalHeight*4 in refreshTextStyles.
        offsetTrack.addKeyframe(slideKeys[0], slideKeys[1], 500f, 0f, f -> easeInSine(f));
        offsetTrack.addKeyframe(slideKeys[2], slideKeys[3], 0f, 500f, f -> easeOutSine(f));
        // These arcTrack values are also overwritten in refreshTextStyles. arcOffsetTrack keeps
        // its fixed values: the picture drops from 410 px below, moves between -5 and -18, and
        // returns to 410.
        arcTrack.addKeyframe(arcKeys[0], arcKeys[1], -177f, -35f, f -> arcFirstAngle(f));
        arcTrack.addKeyframe(arcKeys[1], arcKeys[3], -35f, 170f, f -> arcStartAngle(f));
        arcTrack.addKeyframe(arcKeys[3], arcKeys[4], 170f, 316f, f -> arcEndAngle(f));
        arcOffsetTrack.addKeyframe(arcKeys[0], arcKeys[1], 410f, -5f, f -> firstArcOffset(f));
        arcOffsetTrack.addKeyframe(arcKeys[1], arcKeys[2], -5f, -18f, f -> secondArcAngle(f));
        arcOffsetTrack.addKeyframe(arcKeys[2], arcKeys[3], -18f, -4f, f -> thirdArcOffset(f));
        arcOffsetTrack.addKeyframe(arcKeys[3], arcKeys[4], -4f, 410f, f -> lastArcAngle(f));
        arcScaleTrack.addKeyframe(arcScaleKeys[0], arcScaleKeys[1], 1f, 0.8125f);
        arcScaleTrack.addKeyframe(arcScaleKeys[1], arcScaleKeys[2], 0.8125f, 1f);
        arcScaleTrack.addKeyframe(arcScaleKeys[3], arcScaleKeys[4], 1f, 0.8125f);
        arcScaleTrack.addKeyframe(arcScaleKeys[4], arcScaleKeys[5], 0.8125f, 1f);
    }

    /**
     * Each easing helper from here to the end returns easeInOutCubic unchanged; this one eases the
     * button cross-fade.
     */
    private float fadeValue(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the label scroll.
     */
    private float riseDistance(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the bell sliding out from behind the button.
     */
    private float slideDistance(float f) {
        return easeInOutCubic(f);
    }

    private float pulseScaleStart(float f) {
        return easeInOutCubic(f);
    }

    private float pulseScaleSecond(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the last arcTrack keyframe, from the bell point out to buttonWidth.
     */
    private float arcEndAngle(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the first arcTrack keyframe, from one button width left of center.
     */
    private float arcFirstAngle(float f) {
        return easeInOutCubic(f);
    }

    private float arcStartAngle(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the dots spreading apart.
     */
    private float tiltAngle(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the first arcOffsetTrack keyframe, rising from 410 px below.
     */
    private float firstArcOffset(float f) {
        return easeInOutCubic(f);
    }

    private float thirdArcOffset(float f) {
        return easeInOutCubic(f);
    }

    private float secondArcAngle(float f) {
        return easeInOutCubic(f);
    }

    /**
     * Eases the last arcOffsetTrack keyframe, returning the picture to 410 px below.
     */
    private float lastArcAngle(float f) {
        return easeInOutCubic(f);
    }
}
