/*
 * Animates a subscribe card over 463 frames. A rounded card rises into place, and its circle image
 * and channel name settle. A subscribe box then unrolls, and an icon flies in and presses the box,
 * which cross-fades to a second colour while its label scrolls from SUBSCRIBE to SUBSCRIBED. The
 * icon then presses beside the bell, which pulses while two small images spread apart.
 * refreshTextStyles measures the three texts, derives every box, card and content size from them,
 * and rewrites the icon's horizontal keyframes to follow those widths. Each onDraw samples the
 * keyframe tracks at currentFrame, and the draw steps pass shared rects to one another in a fixed
 * order.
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

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTSubscribe3TextView extends AnimateTextView {

    /**
     * Frame ranges for the tracks below. revealFrames drives both textAlphaTrack and revealTrack,
     * so the colour fade and the label scroll stay in step. slideFrames and dropFrames share
     * 185–226, so the box moves left while the bell moves right.
     */
    private static final int[] offsetFrames = new int[]{50, 118};
    private static final int[] zoomFrames = new int[]{0, 118, 337, 466};
    private static final int[] fadeInFrames = new int[]{40, 50};
    private static final int[] fadeFrames = new int[]{50, 117, 325, 337};
    private static final int[] pressFrames = new int[]{165, 177, 189};
    private static final int[] revealFrames = new int[]{173, 226};
    private static final int[] slideFrames = new int[]{185, 226};
    private static final int[] dropFrames = new int[]{185, 226};
    private static final int[] pulseFrames = new int[]{230, 240, 250};
    private static final int[] bobFrames = new int[]{238, 290};
    /**
     * orbitTrack and tiltTrack share the boundaries 110, 170, 233 and 324, so the icon's vertical
     * and horizontal paths reach their keyframes together; 202 splits only the orbit.
     */
    private static final int[] orbitFrames = new int[]{110, 170, 202, 233, 324};
    /**
     * Two press cycles shrink the icon, at 166–175 and 228–238: the first falls inside the box
     * press at 165–189, the second just before the bell pulse at 230–250.
     */
    private static final int[] blinkFrames = new int[]{166, 170, 175, 228, 233, 238};

    public HTSubscribe3TextView(Context context) {
        super(context);
        initView();
    }

    public HTSubscribe3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * refreshTextStyles reads textStyles and the keyframes of tiltTrack and dropTrack, so
     * initTexts and initTracks must have run for those reads to find them.
     */
    private void initView() {
        initTexts();
        loadPicBitmaps();
        initRects();
        initTracks();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        channelNameWidth = measureItemWidth(textStyles[0]);
        // The line spacings 23.666666 and 11.333333 must match the ones passed to drawItemLines,
        // or the measured heights will not fit the drawn text.
        channelNameHeight = measureMultiLine(textStyles[0].text, '\n', 23.666666f, textStyles[0].fillPaint, true);

        subscribeWidth = measureItemWidth(textStyles[1]);
        subscribeHeight = measureMultiLine(textStyles[1].text, '\n', 11.333333f, textStyles[1].fillPaint, true);

        subscribedWidth = measureItemWidth(textStyles[2]);
        subscribedHeight = measureMultiLine(textStyles[2].text, '\n', 11.333333f, textStyles[2].fillPaint, true);

        // The box takes the wider and taller of the two labels plus 98 and 44 of padding, so
        // swapping SUBSCRIBE for SUBSCRIBED never resizes it.
        subscribeBoxWidth = Math.max(subscribeWidth, subscribedWidth) + 98f;
        subscribeBoxHeight = Math.max(subscribeHeight, subscribedHeight) + 44f;

        buttonWidth = Math.max(channelNameWidth, subscribeBoxWidth) + 144f;
        // Sums the box height, two 35 gaps, the name block, a 44 gap, the 216-high circle from
        // drawCircle (radius 108) and a 25 margin.
        buttonHeight = subscribeBoxHeight + 35f + 35f + channelNameHeight + 44f + 216f + 25f;
        contentWidth = buttonWidth + 200f;
        contentHeight = buttonHeight + 20f + 150f;

        // the icon's horizontal path depends on the measured text widths
        tiltTrack.getKeyframe(0).setStartValue(0 - (subscribeBoxWidth + 72f) / 2f);
        // Example with subscribeBoxWidth 300: keyframe 0 runs from -186, 36 left of the box edge,
        // to about -32.5, just left of the box centre, where the first press happens.
        tiltTrack.getKeyframe(0).setEndValue(0 - subscribeBoxWidth * 0.2164f * 0.5f);
        tiltTrack.getKeyframe(1).setStartValue(0 - subscribeBoxWidth * 0.2164f * 0.5f);
        // dropTrack keyframe 0 ends at 60, and drawBell places the bell at center.x plus half the
        // widest label plus the drop, so this value brings the icon over the bell for the second
        // press.
        tiltTrack.getKeyframe(1).setEndValue(dropTrack.getKeyframe(0).getEndValue() + Math.max(subscribeWidth, subscribedWidth) / 2f);
        tiltTrack.getKeyframe(2).setStartValue(dropTrack.getKeyframe(0).getEndValue() + Math.max(subscribeWidth, subscribedWidth) / 2f);
        // 0.75 of the card width from the centre is past the card's right edge at 0.5, so the icon
        // leaves to the right while orbitTrack carries it down.
        tiltTrack.getKeyframe(2).setEndValue(buttonWidth * 0.5f * 1.5f);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return contentHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return contentWidth;
    }

    /**
     * Every ease here returns easeInOutCubic; because each track calls its own method, changing
     * one alters only that track.
     */
    private float tiltTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float tiltTrackOutEase(float value) {
        return easeInOutCubic(value);
    }

    private float tiltTrackInEase(float value) {
        return easeInOutCubic(value);
    }

    private float orbitTrackExitEase(float value) {
        return easeInOutCubic(value);
    }

    private float orbitTrackSettleEase(float value) {
        return easeInOutCubic(value);
    }

    private float orbitTrackSpinOutEase(float value) {
        return easeInOutCubic(value);
    }

    private float orbitTrackSpinInEase(float value) {
        return easeInOutCubic(value);
    }

    private float bobTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float pulseTrackOutEase(float value) {
        return easeInOutCubic(value);
    }

    private float pulseTrackInEase(float value) {
        return easeInOutCubic(value);
    }

    private float dropTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float revealTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float slideTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float textAlphaTrackEase(float value) {
        return easeInOutCubic(value);
    }

    private float zoomTrackOutEase(float value) {
        return easeInOutCubic(value);
    }

    private float zoomTrackInEase(float value) {
        return easeInOutCubic(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = getFitRect();
        // Content up to 150 below the fit rect stays visible.
        canvas.clipRect(rectF.left, rectF.top, rectF.right, rectF.bottom + 150f);

        // drawButton sets buttonRect for the circle, name and box, and drawBell leaves
        // subscribeBox for drawSubscribedText and drawIcon, so this order must hold; the icon is
        // drawn last so it sits on top.
        drawButton(canvas);
        drawCircle(canvas);
        drawChannelName(canvas);
        drawBell(canvas);
        drawSubscribedText(canvas);

        drawIcon(canvas);
    }

    private KeyframeTrack zoomTrack = new KeyframeTrack();
    private KeyframeTrack fadeInTrack = new KeyframeTrack();
    private KeyframeTrack liftTrack = new KeyframeTrack();
    private KeyframeTrack offsetTrack = new KeyframeTrack();
    private KeyframeTrack pressTrack = new KeyframeTrack();
    private KeyframeTrack textAlphaTrack = new KeyframeTrack();
    private KeyframeTrack slideTrack = new KeyframeTrack();
    private KeyframeTrack revealTrack = new KeyframeTrack();
    private KeyframeTrack dropTrack = new KeyframeTrack();
    private KeyframeTrack pulseTrack = new KeyframeTrack();
    private KeyframeTrack bobTrack = new KeyframeTrack();
    private KeyframeTrack orbitTrack = new KeyframeTrack();
    private KeyframeTrack tiltTrack = new KeyframeTrack();
    private KeyframeTrack blinkTrack = new KeyframeTrack();

    private float channelNameWidth;
    private float channelNameHeight;
    private float subscribeWidth;
    private float subscribeHeight;
    private float subscribedWidth;
    private float subscribedHeight;

    private float subscribeBoxWidth;  // subscribe框的宽度
    private float subscribeBoxHeight;  // subscribe框的高度

    private float buttonWidth;  // 最外层的按钮
    private float buttonHeight;
    private RectF buttonRect;
    private RectF subscribeBox;
    private PointF circleCenter;

    private RectF circleRect = new RectF();
    private Paint circlePaint = new Paint();
    private RectF bellRect = new RectF();
    private RectF leftHandRect = new RectF();
    private RectF rightHandRect = new RectF();
    private RectF iconRect = new RectF();

    private Matrix transform;
    private float contentWidth;
    private float contentHeight;

    @Override
    public int getTotalFrame() {
        return 463;
    }

    @Override
    public int getStillFrame() {
        return 324;
    }

    /**
     * These objects are overwritten on every draw instead of being allocated per frame.
     */
    private void initRects() {
        buttonRect = new RectF();
        subscribeBox = new RectF();
        circleCenter = new PointF();
        transform = new Matrix();
    }

    private void initTracks() {
        // The card's centre y in content terms starts at about 1347.8, reaches 341 at frame 118
        // and leaves toward about 1221.1 from frame 337; drawButton maps 341 onto center.y.
        zoomTrack.addKeyframe(zoomFrames[0], zoomFrames[1], 1347.7747f, 341f, f -> zoomTrackInEase(f));
        zoomTrack.addKeyframe(zoomFrames[2], zoomFrames[3], 341f, 1221.1025f, f -> zoomTrackOutEase(f));

        fadeInTrack.addKeyframe(fadeInFrames[0], fadeInFrames[1], 0f, 1f);

        liftTrack.addKeyframe(fadeFrames[0], fadeFrames[1], 0f, 1f);
        liftTrack.addKeyframe(fadeFrames[2], fadeFrames[3], 1f, 0.914f);

        // The circle and the name both add 35 minus this value, so they rise 18 pixels over frames
        // 50–118 and stop at their laid-out positions.
        offsetTrack.addKeyframe(offsetFrames[0], offsetFrames[1], 17f, 35f);

        pressTrack.addKeyframe(pressFrames[0], pressFrames[1], 1f, 0.96f);
        pressTrack.addKeyframe(pressFrames[1], pressFrames[2], 0.96f, 1f);

        textAlphaTrack.addKeyframe(revealFrames[0], revealFrames[1], 0f, 1f, f -> textAlphaTrackEase(f));

        slideTrack.addKeyframe(slideFrames[0], slideFrames[1], 0f, 38f, f -> slideTrackEase(f));

        revealTrack.addKeyframe(revealFrames[0], revealFrames[1], 0f, 89f, f -> revealTrackEase(f));

        dropTrack.addKeyframe(dropFrames[0], dropFrames[1], 0f, 60f, f -> dropTrackEase(f));

        pulseTrack.addKeyframe(pulseFrames[0], pulseFrames[1], 1f, 0.8f, f -> pulseTrackInEase(f));
        pulseTrack.addKeyframe(pulseFrames[1], pulseFrames[2], 0.8f, 1f, f -> pulseTrackOutEase(f));

        bobTrack.addKeyframe(bobFrames[0], bobFrames[1], 0f, 15f, f -> bobTrackEase(f));

        // The icon's vertical offset from the box centre: it enters from 410 below, is 13 at 170
        // and 0 at 202, 17 by 233, and 410 again at 324.
        orbitTrack.addKeyframe(orbitFrames[0], orbitFrames[1], 410f, 13f, f -> orbitTrackSpinInEase(f));
        orbitTrack.addKeyframe(orbitFrames[1], orbitFrames[2], 13f, 0f, f -> orbitTrackSpinOutEase(f));
        orbitTrack.addKeyframe(orbitFrames[2], orbitFrames[3], 0f, 17f, f -> orbitTrackSettleEase(f));
        orbitTrack.addKeyframe(orbitFrames[3], orbitFrames[4], 17f, 410f, f -> orbitTrackExitEase(f));

        // When refreshTextStyles runs, it overwrites every value here with width-based ones; only
        // the frame ranges and eases remain.
        tiltTrack.addKeyframe(orbitFrames[0], orbitFrames[1], -177f, -35f, f -> tiltTrackInEase(f));
        tiltTrack.addKeyframe(orbitFrames[1], orbitFrames[3], -35f, 170f, f -> tiltTrackEase(f));
        tiltTrack.addKeyframe(orbitFrames[3], orbitFrames[4],170f, 316f, f -> tiltTrackOutEase(f));

        blinkTrack.addKeyframe(blinkFrames[0], blinkFrames[1], 1f, 0.8125f);
        blinkTrack.addKeyframe(blinkFrames[1], blinkFrames[2], 0.8125f, 1f);
        blinkTrack.addKeyframe(blinkFrames[3], blinkFrames[4], 1f, 0.8125f);
        blinkTrack.addKeyframe(blinkFrames[4], blinkFrames[5], 0.8125f, 1f);
    }

    private void initTexts() {
        // Shape style 0 fills the card, and 1 and 2 are the box's two cross-faded fills, matching
        // the last argument to drawRoundRectIn; text 0 is the name, 1 the label before the press,
        // 2 the one after.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE),
                new ShapeStyle(Color.parseColor("#FF0030")),
                new ShapeStyle(Color.parseColor("#D6D6D6"))
        };
        textStyles = new TextStyle[]{
                new TextStyle(71f),
                new TextStyle(34f),
                new TextStyle(34f)
        };

        textStyles[0].text = "Your channel name";
        textStyles[0].fillPaint.setColor(Color.BLACK);
        textStyles[0].setTextAlign(Paint.Align.CENTER);

        textStyles[1].text = "SUBSCRIBE";
        textStyles[1].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);

        textStyles[2].text = "SUBSCRIBED";
        textStyles[2].fillPaint.setColor(Color.parseColor("#7C7C7C"));
        textStyles[2].setTextAlign(Paint.Align.CENTER);
    }

    private void drawButton(Canvas canvas) {
        canvas.save();
        // The card centre is zoomY - 341 + center.y, so it is centred when zoomY is 341; at frame
        // 0 it sits about 1006.8 below.
        float restShift = 341 - center.y;
        float zoomY = zoomTrack.valueAt(currentFrame);
        buttonRect.set(center.x - buttonWidth / 2, zoomY - restShift - buttonHeight / 2, center.x + buttonWidth / 2, zoomY - restShift + buttonHeight / 2);
        drawRoundRectIn(canvas, buttonRect, 30f, 30, 0);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();

        // The circle centre sits 44 + 108 above the top of the name block, which is centred 70
        // below the card centre, plus the same settling shift as the name.
        float dy = buttonRect.centerY() + 70 - channelNameHeight / 2 - 44 - 108 + (35 - offsetTrack.valueAt(currentFrame));
        circleCenter.set(center.x, dy);
        circleRect.set(circleCenter.x - 108, circleCenter.y - 108, circleCenter.x + 108, circleCenter.y + 108);
        drawPicRectWith(canvas, 4, circleRect, circlePaint);

        canvas.restore();
    }

    private void drawChannelName(Canvas canvas) {
        canvas.save();

        float dy = buttonRect.centerY() + 70 + (35 - offsetTrack.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[0], '\n', center.x, dy, 23.666666f);

        canvas.restore();
    }

    private void drawBell(Canvas canvas) {
        canvas.save();

        float fadeIn = fadeInTrack.valueAt(currentFrame);
        float lift = liftTrack.valueAt(currentFrame);
        float slide = slideTrack.valueAt(currentFrame);
        float cx = center.x - slide;
        // liftTrack is used here as a position factor, not an opacity. It lifts the box to 35
        // above the button bottom over frames 50–117, then eases to 0.914 of that over frames
        // 325–337.
        float cy = buttonRect.bottom - lift * 35;

        // cy is the box's bottom edge: the rect spans cy - subscribeBoxHeight to cy.
        subscribeBox.set(cx - subscribeBoxWidth / 2, cy - subscribeBoxHeight / 2 - subscribeBoxHeight / 2,
                cx + subscribeBoxWidth / 2, cy - subscribeBoxHeight / 2 + subscribeBoxHeight / 2);

        // bell
        canvas.save();
        // The bell is placed from center.x and the widest label rather than from the box, so slide
        // does not move it, and it is drawn before the unroll clip.
        float bx = center.x + Math.max(subscribeWidth, subscribedWidth) / 2 + dropTrack.valueAt(currentFrame);
        float by = subscribeBox.centerY();
        bellRect.set(bx - 25, by - 25, bx + 25, by + 25);
        float sca = pulseTrack.valueAt(currentFrame);
        canvas.scale(sca, sca, bx, by);
        drawPicRect(canvas, 1, bellRect, 0);
        canvas.restore();

        // bd pushes both small images up and outward, by 0 to 15 pixels over frames 238–290, while
        // each is rotated 16 degrees about its centre.
        float bd = bobTrack.valueAt(currentFrame);

        // left hand
        canvas.save();
        float lx = bx - 3 - bd;
        float ly = by - 5 - bd;
        leftHandRect.set(lx - 8.5f, ly - 8.5f, lx + 8.5f, ly + 8.5f);
        canvas.rotate(16, lx, ly);
        drawPicRect(canvas, 2, leftHandRect, 0);
        canvas.restore();

        // right hand
        canvas.save();
        float rx = bx + 3 + bd;
        rightHandRect.set(rx - 8.5f, ly - 8.5f, rx + 8.5f, ly + 8.5f);
        canvas.rotate(-16, rx, ly);
        drawPicRect(canvas, 3, rightHandRect, 0);
        canvas.restore();

        // box
        canvas.clipRect(subscribeBox.left, subscribeBox.top, subscribeBox.right, subscribeBox.top + subscribeBoxHeight * fadeIn);

        // Scaling about the box centre keeps that centre fixed, and mapRect rewrites subscribeBox
        // in place, so later steps read the pressed rect.
        transform.reset();
        float da = pressTrack.valueAt(currentFrame);
        transform.postScale(da, da, cx, cy - subscribeBoxHeight / 2);
        transform.mapRect(subscribeBox);

        float ta = textAlphaTrack.valueAt(currentFrame);
        // Both fills share one alpha: at ta 0.5 the alpha is 127, so style 1 gets 128 and style 2
        // gets 127.
        int alpha = (int) (ta * 255);
        shapeStyles[1].setAlpha(255 - alpha);
        drawRoundRectIn(canvas, subscribeBox, 10, 10, 1);
        shapeStyles[2].setAlpha(alpha);
        drawRoundRectIn(canvas, subscribeBox, 10, 10, 2);

        canvas.restore();
    }

    private void drawSubscribedText(Canvas canvas) {
        canvas.save();

        float da = pressTrack.valueAt(currentFrame);
        float cx = subscribeBox.centerX();
        float cy = subscribeBox.centerY();
        float reveal = revealTrack.valueAt(currentFrame);
        // The canvas is scaled by the same press factor about the same centre as the box, so the
        // labels shrink with it.
        canvas.scale(da, da, cx, cy);
        // Only a band subscribeHeight + 16 tall around the box centre shows, hiding a label that
        // is 89 away.
        canvas.clipRect(subscribeBox.left, cy - subscribeHeight / 2f - 8, subscribeBox.right, cy + subscribeHeight / 2f + 8);
        // SUBSCRIBE moves up 89 over frames 173–226 while SUBSCRIBED, drawn 89 below it, rises
        // from cy + 89 (outside the band) to cy.
        float dy = cy - reveal;

        drawItemLines(canvas, textStyles[1], '\n', cx, dy, 11.333333f);

        dy += 89;

        drawItemLines(canvas, textStyles[2], '\n', cx, dy, 11.333333f);

        canvas.restore();
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();

        float dx = tiltTrack.valueAt(currentFrame);
        float dy = orbitTrack.valueAt(currentFrame);
        float ix = center.x + dx - 3;
        // The -3 and -16 offsets shift the 33×50 rect's top-left from the sampled point; at the
        // end of tiltTrack keyframe 1, the left edge sits 3 left of the bell centre.
        float iy = subscribeBox.centerY() + dy - 16;

        iconRect.set(ix, iy, ix + 33, iy + 50);
        // Scales the icon about its own centre, down to 0.8125 during each press.
        float sca = blinkTrack.valueAt(currentFrame);
        canvas.scale(sca, sca, iconRect.centerX(), iconRect.centerY());
        drawPicRect(canvas, 0, iconRect, 0);

        canvas.restore();
    }

}
