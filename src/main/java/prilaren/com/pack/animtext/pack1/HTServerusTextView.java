/*
 * Draws an animated title card: a large centred title with a smaller right-aligned subtitle above
 * it, two coloured underline bars and stroked side-and-top outlines. refreshTextStyles measures
 * both texts and derives textBounds and animateRect from the view centre, and every drawing step
 * places itself relative to textBounds. Each onDraw samples keyframe tracks built once in
 * initAnimators at the base class's currentFrame. The whole card slides up and rotates into place
 * while its parts grow, wipe and slide in at staggered frames. Paths and style objects are shared
 * between passes, so the order of drawing steps within a frame matters.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTServerusTextView extends AnimateTextView {

    public HTServerusTextView(Context context) {
        super(context);
        init();
    }

    public HTServerusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Full extent of the animation, derived in refreshTextStyles; it backs getAnimateMaxWidth,
     * getAnimateMaxHeight and getFitRect.
     */
    private RectF animateRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    // position
    private float textBoxWidth = 0;
    private float textHeight = 0;
    private float textWidth = 0;

    private float subHeight = 0;
    private float subWidth = 0;
    /**
     * Box around the title: the text size plus 120 pixels of padding on each side, centred on the
     * view centre. Bars, outlines, clips and the rotation pivot are all placed relative to it.
     */
    private RectF textBounds = new RectF();
    /**
     * Reused by setPath for every outline pass, so each pass must be drawn before setPath runs
     * again.
     */
    private Path leftPath = new Path();
    private Path rightPath = new Path();

    private static final int[] introFrames = {0, 400};
    private static final float[] introValues = {1, 1};
    protected KeyframeTrack introAnim = new KeyframeTrack();

    /**
     * Vertical offset in pixels applied in onDraw: the card starts 800 below its rest position and
     * reaches it at frame 60.
     */
    private static final int[] slideFrames = {0, 60};
    private static final float[] slideValues = {800, 0};
    protected KeyframeTrack slideAnim = new KeyframeTrack();

    /**
     * Sampled as a rotation angle in degrees, going from -108 to upright over frames 0 to 60.
     */
    private static final int[] driftFrames = {0, 60};
    private static final float[] driftValues = {-108, 0};
    protected KeyframeTrack driftAnim = new KeyframeTrack();

    /**
     * Title slide factor, multiplied by the box height in drawTexts.
     */
    private static final int[] zoomFrames = {28, 78};
    private static final float[] zoomValues = {1, 0};
    protected KeyframeTrack zoomAnim = new KeyframeTrack();

    private static final int[] pulseFrames = {108, 158};
    private static final float[] pulseValues = {1, 0};
    protected KeyframeTrack pulseAnim = new KeyframeTrack();

    private static final int[] riseFrames = {0, 50};
    private static final float[] riseValues = {0, 1};
    protected KeyframeTrack riseAnim = new KeyframeTrack();

    private static final int[] sinkFrames = {6, 56};
    private static final float[] sinkValues = {0, 1};
    protected KeyframeTrack sinkAnim = new KeyframeTrack();

    /**
     * Outline progress on a 0-to-2 scale read by setPath, where 0 to 1 draws the side edges and 1
     * to 2 the top edges; holdFrames runs the same two stages six frames later for the second
     * style.
     */
    private static final int[] stepFrames = {50, 86, 126};
    private static final float[] stepValues = {0, 1, 2};
    protected KeyframeTrack stepAnim = new KeyframeTrack();

    private static final int[] holdFrames = {56, 92, 132};
    private static final float[] holdValues = {0, 1, 2};
    protected KeyframeTrack holdAnim = new KeyframeTrack();

    private static final int[] glowFrames = {2, 76};
    private static final float[] glowValues = {0, 1};
    protected KeyframeTrack glowAnim = new KeyframeTrack();


    private void initStyles() {
        // drawRectStyled and drawPathStyled select these by index 0 and 1; the 40-pixel stroke
        // width sets the thickness of the outline paths.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#EEEEEE")), new ShapeStyle(Color.parseColor("#FEB900"))};
        shapeStyles[0].setStrokeWidth(40f);
        shapeStyles[1].setStrokeWidth(40f);

        textStyles = new TextStyle[]{new TextStyle(240f), new TextStyle(90f)};
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "SERVERUS JAY";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "PROFESSOR";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // This one curve is shared by every track except driftAnim, which uses easeInOutQuad.
        BezierEasing easing = new BezierEasing(0.38f, 0, 0, 0.89f, false);

        slideAnim.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], easing);
        driftAnim.addKeyframe(driftFrames[0], driftFrames[1], driftValues[0], driftValues[1], this::easeInOutQuad);

        zoomAnim.addKeyframe(zoomFrames[0], zoomFrames[1], zoomValues[0], zoomValues[1], easing);
        pulseAnim.addKeyframe(pulseFrames[0], pulseFrames[1], pulseValues[0], pulseValues[1], easing);

        riseAnim.addKeyframe(riseFrames[0], riseFrames[1], riseValues[0], riseValues[1], easing);
        sinkAnim.addKeyframe(sinkFrames[0], sinkFrames[1], sinkValues[0], sinkValues[1], easing);
        glowAnim.addKeyframe(glowFrames[0], glowFrames[1], glowValues[0], glowValues[1], easing);

        // The two keyframes meet at the middle frame, so the value passes 0, 1 and 2 without a
        // gap.
        stepAnim.addKeyframe(stepFrames[0], stepFrames[1], stepValues[0], stepValues[1], easing);
        stepAnim.addKeyframe(stepFrames[1], stepFrames[2], stepValues[1], stepValues[2], easing);

        holdAnim.addKeyframe(holdFrames[0], holdFrames[1], holdValues[0], holdValues[1], easing);
        holdAnim.addKeyframe(holdFrames[1], holdFrames[2], holdValues[1], holdValues[2], easing);
    }

    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateRect.width();
    }

    @Override
    public RectF getFitRect() {
        // Extends the fit area 20 pixels above animateRect; the sides and bottom are unchanged.
        return new RectF(animateRect.left, animateRect.top - 20, animateRect.right, animateRect.bottom);
    }

    @Override
    public int getStillFrame() {
        return 158;
    }

    @Override
    public int getTotalFrame() {
        return 316;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float angle = driftAnim.valueAt(currentFrame);
        canvas.save();

        float off = slideAnim.valueAt(currentFrame);
        // The outer save scopes this slide and the inner save scopes the rotation, so both are
        // undone once the card is drawn.
        canvas.translate(0, off);

        canvas.save();
        // The pivot is the middle of the 40-pixel bar strip below textBounds, so the card swings
        // around its underline.
        canvas.rotate(angle, textBounds.centerX(), textBounds.bottom + 20);
        drawBarsAndOutlines(canvas);
        drawTexts(canvas);
        canvas.restore();


        canvas.restore();
    }

    public void drawBarsAndOutlines(Canvas canvas) {
        int frame = currentFrame;
        // sx and sy are 0-to-1 width fractions for the two underline bars. sinkAnim starts six
        // frames later, so the second bar, which is drawn on top, trails the first.
        float sx = riseAnim.valueAt(frame);
        float sy = sinkAnim.valueAt(frame);

        // The styles are shared with the outline pass, so fill mode is set here and switched to
        // stroke before the paths are drawn.
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.FILL);

        // Each underline grows outward from the centre. For example, at sx = 0.5 a 1000-pixel-wide
        // box gives a bar from centreX - 250 to centreX + 250, 40 pixels tall below textBounds.
        float width2 = textBounds.width() / 2;
        // 考虑line 的宽度
        drawRectStyled(canvas, textBounds.centerX() - width2 * sx, textBounds.bottom, textBounds.centerX() + width2 * sx, textBounds.bottom + 40f, 0);

        drawRectStyled(canvas, textBounds.centerX() - width2 * sy, textBounds.bottom, textBounds.centerX() + width2 * sy, textBounds.bottom + 40f, 1);

        float sz = glowAnim.valueAt(frame);

        // maxHalfWidth reaches 240 past each side of the box. In the lower bar the outer edge
        // moves out twice as fast as the inner edge and is clamped at textBounds.left - 240. At sz
        // = 0.5 the bar spans centreX - maxHalfWidth to centreX - maxHalfWidth/2; at sz = 1 both
        // edges meet at centreX - maxHalfWidth, so the bar wipes outward and vanishes. The upper
        // bar mirrors this on the right.
        float maxHalfWidth = (textBounds.width() / 2) + 240;
        float maxWidth = 2 * maxHalfWidth;

        // 下
        float widthDown = sz * maxWidth;
        drawRectStyled(canvas,Math.max(textBounds.left - 240f,textBounds.centerX() - widthDown),  textBounds.bottom + 80f, textBounds.centerX() - sz * maxHalfWidth, textBounds.bottom + 120f, 0);

        // 上
        float widthUp = sz * maxWidth;
        drawRectStyled(canvas,Math.min(textBounds.right+240f,textBounds.centerX() + widthUp),  textBounds.bottom - 120f, textBounds.centerX() + sz * maxHalfWidth, textBounds.bottom - 80f, 0);


        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStyle(Paint.Style.STROKE);


        // setPath rebuilds the shared paths, so the style 0 outlines are drawn before holdAnim's
        // progress overwrites them for style 1.
        float stepProgress = stepAnim.valueAt(frame);
        setPath(stepProgress);
        drawPathStyled(canvas, leftPath, 0);
        drawPathStyled(canvas, rightPath, 0);

        float holdProgress = holdAnim.valueAt(frame);
        setPath(holdProgress);
        drawPathStyled(canvas, leftPath, 1);
        drawPathStyled(canvas, rightPath, 1);
    }

    public void drawTexts(Canvas canvas) {
        int frame = currentFrame;
        // titleOffset starts at one box height, which pushes the title below the clip, and shrinks
        // to 0 over frames 28 to 78, so the title rises into view.
        float titleOffset = zoomAnim.valueAt(frame) * textBounds.height();
        float subtitleOffset = pulseAnim.valueAt(frame) * subHeight * 2;

        canvas.save();
        canvas.clipRect(textBounds);
        drawItemLines(canvas, textStyles[0], '\n', textBounds.centerX(), textBounds.centerY() + titleOffset, 45f);
        canvas.restore();

        canvas.save();
        // The subtitle clip is a band as tall as textBounds that ends 40 pixels above its top. The
        // subtitle starts twice its own height lower and slides up to rest over frames 108 to 158,
        // hidden wherever it falls outside the band.
        canvas.clipRect(textBounds.left, textBounds.top - 40 - textBounds.height(), textBounds.right, textBounds.top - 40);
        float subtitleY = textBounds.top - 40 - 45 - subHeight / 2;
        drawItemLines(canvas, textStyles[1], '\n', textBounds.right, subtitleY + subtitleOffset, 45f);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // Measurement runs on a separate Paint copied from each style's fill paint.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);

        textHeight = measureMultiLine(textStyles[0].text, '\n', 45f, paint, true);
        paint.set(textStyles[1].fillPaint);
        subWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        subHeight = measureMultiLine(textStyles[1].text, '\n', 45f, paint, true);

        // For example, a 1000 by 200 title gives a 1240 by 440 textBounds. animateRect is then
        // max(subWidth, 1320) / 0.95 wide and 520 + (subHeight + 45) * 2 tall, which leaves room
        // for the subtitle and bars.
        textBoxWidth = textWidth + 240;

        float left = center.x - textBoxWidth / 2;
        float right = center.x + textBoxWidth / 2;
        float top = center.y - (textHeight / 2 + 120);
        float bottom = center.y + (textHeight / 2 + 120);

        textBounds.set(left, top, right, bottom);

        float animMaxWidth = Math.max(subWidth, textBounds.width() + 80) / 0.95f;
        float animMaxHeight = textBounds.height() + 80 + (subHeight + 45) * 2;

        animateRect.set(center.x - animMaxWidth / 2, center.y - animMaxHeight / 2, center.x + animMaxWidth / 2, center.y + animMaxHeight / 2);
    }

    /**
     * Builds both side outlines upward from the bottom of the bar strip. Between time 0 and 1 each
     * vertical edge rises toward top, stopping halfway at 0.5. Between 1 and 2 the top edges run
     * inward from each corner by (time - 1) times half the width: at 1.5 each covers a quarter of
     * the width, and at 2 they meet over the centre.
     */
    public void setPath(float time) {
        leftPath.reset();
        rightPath.reset();

        // 总时长 0 - 1 - 2
        float offset = 20; // 矩形上方的偏移
        // The outline sits 20 pixels outside the box's sides and top and starts at the lower edge
        // of the underline strip.
        float left = textBounds.left - offset;
        float right = textBounds.right + offset;
        float top = textBounds.top - offset;
        float bottom = textBounds.bottom + 40;

        leftPath.moveTo(left, bottom);
        rightPath.moveTo(right, bottom);


        if (time <= 1) {
            float currentY = bottom - time * (bottom - top);
            leftPath.lineTo(left, currentY);
            rightPath.lineTo(right, currentY);
        } else {
            leftPath.lineTo(left, top);
            rightPath.lineTo(right, top);
            float widthPath = right - left;
            float current = (time - 1) * widthPath / 2;

            leftPath.lineTo(left + current, top);
            rightPath.lineTo(right - current, top);
        }
    }
}
