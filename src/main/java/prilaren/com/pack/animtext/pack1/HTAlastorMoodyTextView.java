/*
 * Draws an animated title card. Three skewed bars grow across a box around the main text one after
 * another, and the top-most bar reveals the main text as it slides in. Two thin lines sweep above
 * and below that box, and a separate bar wipes upward through a box over its right end to uncover
 * the second text. setupTracks loads the static frame/value pairs into keyframe tracks,
 * refreshTextStyles lays out textRect, bottomRect and fitRect from the measured texts, and onDraw
 * samples the tracks at currentFrame. drawBars must run before drawTitles because it writes
 * titleRect and clipRect, which drawTitles uses as clip regions.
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

public class HTAlastorMoodyTextView extends AnimateTextView {


    /**
     * Each frames/values pair below is one keyframe: start and end frame, then the values at those
     * frames. setupTracks pairs them with tracks of unrelated names; for example, moveFrames
     * drives leftSlide.
     */
    private static final int[] fadeFrames = {0, 400};
    private static final float[] fadeValues = {1.0f, 1.0f};

    private static final int[] slideFrames = {3 * 16, 108};
    private static final float[] slideValues = {66.0f, 0.0f};

    private static final int[] scaleFrames = {(int)(1.5f * 16), 6 * 16};
    private static final float[] scaleValues = {1.0f, 0.0f};

    private static final int[] alphaFrames = {1 * 16, (int)(4.75f * 16)};
    private static final float[] alphaValues = {0.0f, 1.0f};

    private static final int[] moveFrames = {1 * 16, (int)(4.75f * 16)};
    private static final float[] moveValues = {-326.0f, 0.0f};

    /**
     * Frames 8 to 68 here and in skewFrames fall between shiftFrames (0 to 60) and alphaFrames (16
     * to 76), so the three skewed bars start growing 8 frames apart.
     */
    private static final int[] rotateFrames = {8, (int)(4.25f * 16)};
    private static final float[] rotateValues = {0.0f, 1.0f};

    private static final int[] skewFrames = {8, (int)(4.25f * 16)};
    private static final float[] skewValues = {-326.0f, 0.0f};

    private static final int[] shiftFrames = {0, 60};
    private static final float[] shiftValues = {0.0f, 1.0f};

    private static final int[] dropFrames = {0, 60};
    private static final float[] dropValues = {-326.0f, 0.0f};

    /**
     * The values run slightly past 0 and 1 so the subtitle bar in drawBars starts fully below
     * bottomRect and ends fully above it.
     */
    private static final int[] zoomFrames = {(int)(2.65f * 16), (int)(6.5f * 16)};
    private static final float[] zoomValues = {-0.02f, 1.02f};

    private static final int[] spreadFrames = {1 * 16, 90};
    private static final float[] spreadValues = {0.0f, 1.0f};

    private static final int[] glowFrames = {(int)(0.375f * 16), 5 * 16};
    private static final float[] glowValues = {0.0f, 1.0f};

    public HTAlastorMoodyTextView(Context context) {
        super(context);
        init();
    }

    public HTAlastorMoodyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Bounding box of the whole card, rebuilt by refreshTextStyles and returned by getFitRect and
     * the max width and height getters.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#EEEEEE")),
                new ShapeStyle(Color.parseColor("#FEB900")),
                new ShapeStyle(Color.parseColor("#2e2e2e"))
        };
        // All three shape styles get a 40 px stroke. Index 0 is used for the subtitle bar, the
        // first skewed bar and both lines, index 2 for the middle bar and index 1 for the top bar.
        shapeStyles[0].setStrokeWidth(40.0f);
        shapeStyles[1].setStrokeWidth(40.0f);
        shapeStyles[2].setStrokeWidth(40.0f);

        textStyles = new TextStyle[] {
                new TextStyle(240.0f),
                new TextStyle(90.0f)
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "ALASTOR MOODY";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "KINGSFIELD CHASE";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private float layoutWidth = 0.0f;
    private float titleHeight = 0.0f;
    private float titleWidth = 0.0f;
    private float subtitleHeight = 0.0f;
    private float subtitleWidth = 0.0f;
    /**
     * Written by drawBars each frame with the top bar's extent in skewed coordinates; drawTitles
     * clips the main text to it.
     */
    private RectF clipRect = new RectF();
    /**
     * Written by drawBars as the band just below the moving subtitle bar; drawTitles clips the
     * second text to its left, right and top.
     */
    private RectF titleRect = new RectF();
    /**
     * Box around the main text, padded 180 px on each side and 120 px above and below by
     * refreshTextStyles.
     */
    private RectF textRect = new RectF();
    /**
     * Box for the second text, overlapping the top of textRect by 45 px.
     */
    private RectF bottomRect = new RectF();

    protected KeyframeTrack mainScale = new KeyframeTrack();
    protected KeyframeTrack titleScale = new KeyframeTrack();
    protected KeyframeTrack subtitleScale = new KeyframeTrack();
    protected KeyframeTrack accentAlpha = new KeyframeTrack();
    protected KeyframeTrack leftSlide = new KeyframeTrack();
    protected KeyframeTrack leftFade = new KeyframeTrack();
    protected KeyframeTrack rightSlide = new KeyframeTrack();
    protected KeyframeTrack rightFade = new KeyframeTrack();
    protected KeyframeTrack rightOffset = new KeyframeTrack();
    protected KeyframeTrack lowerFade = new KeyframeTrack();
    protected KeyframeTrack glowLeft = new KeyframeTrack();
    protected KeyframeTrack glowRight = new KeyframeTrack();

    private void setupTracks() {
        // The same easing is given to every track except mainScale, which gets none.
        BezierEasing easing = new BezierEasing(0.38f, 0, 0, 0.89f, false);

        mainScale.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1]);

        titleScale.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], easing);

        subtitleScale.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], easing);

        accentAlpha.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], easing);

        leftSlide.addKeyframe(moveFrames[0], moveFrames[1], moveValues[0], moveValues[1], easing);

        leftFade.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], easing);

        rightSlide.addKeyframe(skewFrames[0], skewFrames[1], skewValues[0], skewValues[1], easing);

        rightFade.addKeyframe(shiftFrames[0], shiftFrames[1], shiftValues[0], shiftValues[1], easing);

        rightOffset.addKeyframe(dropFrames[0], dropFrames[1], dropValues[0], dropValues[1], easing);

        lowerFade.addKeyframe(zoomFrames[0], zoomFrames[1], zoomValues[0], zoomValues[1], easing);

        glowLeft.addKeyframe(spreadFrames[0], spreadFrames[1], spreadValues[0], spreadValues[1], easing);

        glowRight.addKeyframe(glowFrames[0], glowFrames[1], glowValues[0], glowValues[1], easing);
    }

    public void drawBars(Canvas canvas) {
        int frame = currentFrame;
        float s;
        float k;
        float value;
        float y;

        // subtitle bar, clipped to its own box
        s = lowerFade.valueAt(frame);
        canvas.save();
        canvas.clipRect(bottomRect);
        // value is the bar's bottom edge. With bar height h, s = 0 puts it at bottom + h (just
        // below the box), s = 0.5 at bottom (filling the box) and s = 1 at top (just above), so
        // the bar wipes upward through the clip.
        value = bottomRect.bottom + bottomRect.height() - bottomRect.height() * 2 * s;
        drawRectStyled(canvas, bottomRect.left, value - bottomRect.height(),
                bottomRect.right, value, 0);
        // titleRect trails the bar by one height and equals bottomRect at s = 1, so the region
        // drawTitles uncovers grows as the bar passes.
        titleRect.set(bottomRect.left, value, bottomRect.right, value + bottomRect.height());
        canvas.restore();

        // skewed bars behind the title
        canvas.save();
        // Translating to center first makes the skew pivot on the centre rather than the canvas
        // origin; every bar and line until the restore is drawn in this sheared space.
        canvas.translate(center.x, center.y);
        canvas.skew(-0.3f, 0.0f);
        canvas.translate(-center.x, -center.y);

        // Each bar starts shifted by its slide track (-326 to 0 px) and grows to the full textRect
        // width as its progress track goes from 0 to 1; later bars paint over earlier ones.
        s = rightFade.valueAt(frame);
        y = rightOffset.valueAt(frame);
        drawRectStyled(canvas, textRect.left + y, textRect.top,
                textRect.left + y + textRect.width() * s, textRect.bottom, 0);

        s = leftFade.valueAt(frame);
        k = rightSlide.valueAt(frame);
        drawRectStyled(canvas, textRect.left + k, textRect.top, textRect.left + k + textRect.width() * s,
                textRect.bottom, 2);

        s = accentAlpha.valueAt(frame);
        value = leftSlide.valueAt(frame);
        drawRectStyled(canvas, textRect.left + value, textRect.top, textRect.left + value + textRect.width() * s,
                textRect.bottom, 1);
        // Records the top bar's rectangle so drawTitles shows the main text only where this bar
        // has reached.
        clipRect.set(textRect.left + value, textRect.top, textRect.left + value + textRect.width() * s,
                textRect.bottom);

        s = glowLeft.valueAt(frame);
        k = glowRight.valueAt(frame);
        // Neither line is drawn while both tracks are at 0 or below.
        if (s > 0 || k > 0) {
            float l = textRect.width() + 180.0f;
            y = textRect.right + 90.0f;
            // With l = width + 180, the right end y moves from right + 90 at s = 0 to left - 90 at
            // s = 1, while the left end p stays clamped at left - 90. The line therefore has zero
            // length at s = 0 and s = 1 and spans the full padded width at s = 0.5.
            y -= s * l;
            float p = Math.max(textRect.left - 90.0f, y - s * l);
            // The top line lies 40 to 80 px above textRect and follows glowLeft; the bottom line
            // below mirrors it with glowRight.
            drawRectStyled(canvas, p, textRect.top - 80.0f, y, textRect.top - 40.0f, 0);

            y = textRect.right + 90.0f;
            y -= k * l;
            p = Math.max(textRect.left - 90.0f, y - k * l);
            drawRectStyled(canvas, p, textRect.bottom + 80.0f, y, textRect.bottom + 40.0f, 0);
        }

        canvas.restore();
    }

    public void drawTitles(Canvas canvas) {
        int frame = currentFrame;
        float s;

        canvas.save();
        // The clip ends at textRect.top, so the second text never shows over the main box even
        // though bottomRect overlaps it by 45 px.
        canvas.clipRect(titleRect.left, titleRect.top, titleRect.right, textRect.top);
        drawItemLines(canvas, textStyles[1], '\n', titleRect.centerX(), titleRect.centerY(), 45.0f);
        canvas.restore();

        canvas.save();
        // Re-applying the bar skew makes clipRect, stored in skewed coordinates, the same
        // parallelogram as the top bar; the opposite skew then draws the text upright inside it.
        canvas.translate(center.x, center.y);
        canvas.skew(-0.3f, 0.0f);
        canvas.translate(-center.x, -center.y);
        canvas.clipRect(clipRect);
        canvas.translate(center.x, center.y);
        canvas.skew(0.3f, 0.0f);
        canvas.translate(-center.x, -center.y);
        // subtitleScale goes from 1 to 0 over frames 24 to 96, so the main text slides in from one
        // textRect width right of centre.
        s = subtitleScale.valueAt(frame);
        drawItemLines(canvas, textStyles[0], '\n', textRect.centerX() + s * textRect.width(), textRect.centerY(),
                45.0f);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Measuring uses a separate Paint copied from each style, so the styles' own paints stay
        // as they are.
        Paint p = new Paint();
        p.set(textStyles[0].fillPaint);
        titleWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), p);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 45.0f, p, true);

        p.set(textStyles[1].fillPaint);
        subtitleWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), p);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 45.0f, p, true);

        // For example, a title 1000 px wide and 200 px tall gives a textRect 1360 x 440 centred on
        // center.
        layoutWidth = titleWidth + 360.0f;
        float l = center.x - layoutWidth / 2;
        float r = center.x + layoutWidth / 2;
        float t = center.y - titleHeight / 2 - 120.0f;
        float b = center.y + titleHeight / 2 + 120.0f;
        textRect.set(l, t, r, b);

        // bottomRect's right edge sits 90 px past textRect's, its width is subtitleWidth + 180 and
        // its bottom is 45 px below textRect.top.
        l = textRect.right - subtitleWidth - 90.0f;
        r = textRect.right + 90.0f;
        t = textRect.top - (subtitleHeight + 135.0f);
        b = textRect.top + 45.0f;
        bottomRect.set(l, t, r, b);

        // Width gets a 10% margin (1360 / 0.9 ≈ 1511 in the example). Height counts bottomRect
        // twice, so a box centred on center still reaches 45 px above bottomRect's top.
        float scaleW = Math.max(textRect.width(), bottomRect.width()) / 0.9f;
        float scaleH = textRect.height() + bottomRect.height() * 2;
        fitRect.set(center.x - scaleW/2, center.y - scaleH/2, center.x + scaleW/2, center.y + scaleH/2);
    }

    /**
     * Called from both constructors, so the tracks and styles exist before the first layout or
     * draw.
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
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 108 of the 216 returned by getTotalFrame.
        return (int)(6.75f * 16);
    }

    @Override
    public int getTotalFrame() {
        return (int)(13.5f * 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBars(canvas);
        drawTitles(canvas);
    }
}
