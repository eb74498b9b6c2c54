/*
 * Animates two lines of text entering beside a thin vertical bar, then sliding left out of sight
 * at the bar's edge while the bar collapses. Every frame, onDraw shifts the canvas left and calls
 * drawBar, drawTitle and drawSubtitle in that order. drawBar stores boxPoint, whose x sets the
 * left clip edge for each text line. Each of the three layers has its own scale track easing from
 * 1.35 to 1, plus alpha and offset tracks built once in setupAnimators.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTOnlyTextView extends AnimateTextView {

    /**
     * titleFrames times the bar's scale, subtitleFrames the title's scale and thirdFrames the
     * subtitle's scale.
     */
    private static final int[] titleFrames = {70, 118};
    private static final int[] subtitleFrames = {65, 111};
    private static final int[] thirdFrames = {60, 107};
    private static final int[] boxFrames = {6, 66, 149, 180};
    /**
     * Entrance pair first, then exit frames. The subtitle array runs three frames ahead of the
     * title on the way in and three frames behind it on the way out.
     */
    private static final int[] textFrames = {3, 63, 119, 149, 169};
    private static final int[] secondTextFrames = {0, 60, 122, 152, 172};


    private KeyframeTrack boxScaleAnim = new KeyframeTrack();
    private KeyframeTrack titleScaleAnim = new KeyframeTrack();
    private KeyframeTrack subtitleScaleAnim = new KeyframeTrack();
    private KeyframeTrack boxHeightAnim = new KeyframeTrack();
    private KeyframeTrack boxOffsetAnim = new KeyframeTrack();
    private KeyframeTrack titleTextAnim = new KeyframeTrack();
    /**
     * Used as the title's vertical offset, from -500 to 0; titleTextAnim carries the alpha.
     */
    private KeyframeTrack titleAlphaAnim = new KeyframeTrack();
    private KeyframeTrack titleOffsetAnim = new KeyframeTrack();
    private KeyframeTrack subtitleTextAnim = new KeyframeTrack();
    private KeyframeTrack subtitleYAnim = new KeyframeTrack();
    private KeyframeTrack subtitleOffsetAnim = new KeyframeTrack();

    private BezierEasing boxInterp = new BezierEasing(0.6f, 1f, 0.6f, 0f, true);
    private BezierEasing textInInterp = new BezierEasing(0.3f, 0, 0.4f, 1f, false);
    private BezierEasing textOutInterp = new BezierEasing(0.4f, 1f, 0.4f, 0f, true);
    private BezierEasing tailInterp = new BezierEasing(0.82f, 1f, 0.54f, 0f, true);

    /**
     * Set by drawBar each frame and read by the clips in drawTitle and drawSubtitle.
     */
    private PointF boxPoint = new PointF();
    private RectF boxRect = new RectF();

    public HTOnlyTextView(Context context) {
        super(context);
        init();
    }

    public HTOnlyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBar(Canvas canvas) {
        canvas.save();

        float boxFit = boxScaleAnim.valueAt(currentFrame);
        // Scaling about center keeps the bar on center.x while it shrinks from 1.35 to 1 over
        // frames 70 to 118.
        canvas.scale(boxFit, boxFit, center.x, center.y);
        float boxOffset = boxOffsetAnim.valueAt(currentFrame);
        float boxHeight = boxHeightAnim.valueAt(currentFrame);
        // The bar's top rests 106 above center, and boxOffsetAnim drops it in from 500 higher. At
        // its full height of 212 it spans center.y - 106 to center.y + 106.
        boxPoint.set(center.x, center.y + boxOffset - 106);
        // 18 wide, centered on center.x.
        boxRect.set(boxPoint.x - 9f, boxPoint.y, boxPoint.x + 9f, boxPoint.y + boxHeight);
        drawRectIn(canvas, boxRect, 0);

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();

        float titleFit = titleScaleAnim.valueAt(currentFrame);
        canvas.scale(titleFit, titleFit, center.x, center.y);

        // Clipping at the bar's right edge hides text once it slides left past the bar. boxPoint
        // comes from drawBar, so that must run first.
        canvas.clipRect(boxPoint.x + 9f, center.y - canvas.getHeight(), center.x + getAnimateMaxWidth(),center.y + canvas.getHeight());
        float titleOffset = titleOffsetAnim.valueAt(currentFrame);
        float titleAlphaOffset = titleAlphaAnim.valueAt(currentFrame);
        // The alpha track runs 0 to 255 and back; the cast truncates the eased value.
        textStyles[0].setAlpha((int) titleTextAnim.valueAt(currentFrame));

        // Text starts 50 right of center and 53 above it. titleAlphaAnim drops it in from 500
        // above, and titleOffsetAnim later pulls it 265 and then 285 left, past the clip edge.
        drawItemLines(canvas, textStyles[0], '\n', center.x + 50f + titleOffset, center.y - 53f + titleAlphaOffset, 20f);
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();

        float subtitleFit = subtitleScaleAnim.valueAt(currentFrame);
        canvas.scale(subtitleFit, subtitleFit, center.x, center.y);

        // Same bar-edge clip as drawTitle, applied after this layer's own scale.
        canvas.clipRect(boxPoint.x + 9f, center.y - canvas.getHeight(), center.x + getAnimateMaxWidth(),center.y + canvas.getHeight());
        float subtitleOffset = subtitleOffsetAnim.valueAt(currentFrame);
        float subtitleAlphaOffset = subtitleYAnim.valueAt(currentFrame);
        textStyles[1].setAlpha((int) subtitleTextAnim.valueAt(currentFrame));

        // Sits 53 below center, mirroring the title; subtitleYAnim and subtitleOffsetAnim move it
        // the way the title tracks do, three frames apart.
        drawItemLines(canvas, textStyles[1], '\n', center.x + 50f + subtitleOffset, center.y + 53f + subtitleAlphaOffset, 20f);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.RED)};
        textStyles = new TextStyle[]{new TextStyle(100), new TextStyle(100)};

        textStyles[0].text = "Only on";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "Hype Text";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
    }

    private void setupAnimators() {
        boxScaleAnim.addKeyframe(titleFrames[0], titleFrames[1], 1.35f, 1f, f ->
                easeInOutCubic(f));
        titleScaleAnim.addKeyframe(subtitleFrames[0], subtitleFrames[1], 1.35f, 1f, f ->
                easeInOutCubic(f));
        subtitleScaleAnim.addKeyframe(thirdFrames[0], thirdFrames[1], 1.35f, 1f, f ->
                easeInOutCubic(f));

        boxHeightAnim.addKeyframe(boxFrames[0], boxFrames[1], 0f, 212f, f ->
                easeInOutCubic(f));
        // Exit: height goes from 212 to 0 over frames 149 to 180 while the top edge stays at
        // boxPoint.y, so the bar retracts upward.
        boxHeightAnim.addKeyframe(boxFrames[2], boxFrames[3], 212f, 0f, boxInterp);

        boxOffsetAnim.addKeyframe(boxFrames[0], boxFrames[1], -500f, 0f, f ->
                easeInOutCubic(f));

        titleTextAnim.addKeyframe(textFrames[0], textFrames[1], 0f, 255f, textInInterp);
        titleTextAnim.addKeyframe(textFrames[2], textFrames[3], 255f, 0f, textOutInterp);
        titleAlphaAnim.addKeyframe(textFrames[0], textFrames[1], -500f, 0f, f ->
                easeInOutCubic(f));
        // Exit slide: 265 left with tailInterp over 30 frames, then a further 20 over the next 20
        // frames through the four-argument addKeyframe, which takes no easing.
        titleOffsetAnim.addKeyframe(textFrames[2], textFrames[3], 0f, -265f, tailInterp);
        titleOffsetAnim.addKeyframe(textFrames[3], textFrames[4], -265f, -285f);

        subtitleTextAnim.addKeyframe(secondTextFrames[0], secondTextFrames[1], 0f, 255f, textInInterp);
        subtitleTextAnim.addKeyframe(secondTextFrames[2], secondTextFrames[3], 255f, 0f, textOutInterp);
        subtitleYAnim.addKeyframe(secondTextFrames[0], secondTextFrames[1], -500f, 0f, f ->
                easeInOutCubic(f));
        subtitleOffsetAnim.addKeyframe(secondTextFrames[2], secondTextFrames[3], 0f, -265f, tailInterp);
        subtitleOffsetAnim.addKeyframe(secondTextFrames[3], secondTextFrames[4], -265f, -285f);
    }

    @Override
    protected float getAnimateMaxHeight() {
        // 212 is the bar's full height from boxHeightAnim.
        return 212f + 74.2f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        float titleTextWidth = Math.max(measureItemWidth(textStyles[0]), measureItemWidth(textStyles[1]));
        // 1.35 is the starting scale of each layer, so the width covers the text at its largest.
        // For example, a widest line of 400 gives (400 + 68) * 1.35 = 631.8.
        return (titleTextWidth + 68f) * 1.35f;
    }

    @Override
    public int getStillFrame() {
        // 118 is where the last scale track, boxScaleAnim, ends; the text exits begin at frame
        // 119.
        return 118;
    }

    @Override
    public int getTotalFrame() {
        // 180 is the last frame in boxFrames, when the bar reaches zero height.
        return 180;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifts everything left by half of getAnimateMaxWidth minus 24.3, so the bar lands left
        // of the view center and the text extends to its right. For example, 631.8 gives a shift
        // of -303.75.
        canvas.translate((24.300001f - getAnimateMaxWidth()) / 2f, 0f);

        drawBar(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
    }

}
