/*
 * Animates a three-part title card: a thin vertical bar at the center, a large right-aligned word
 * to its left and a stack of left-aligned lines to its right. Each part has its own scale track.
 * The two text parts share one vertical-offset track and one alpha track, so the word drops in
 * from above while the lines rise from below, and both fade. onDraw reads every track at
 * currentFrame, and the lines read it at shifted frames so they stagger. The clip runs from frame
 * 0 to 145, with a still frame at 104.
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

public class HTColorTextView extends AnimateTextView {

    /**
     * Each scale window runs from 1.2 down to 0.9: scaleFrames drive the bar (settled at 100),
     * slideFrames the title (96) and fadeFrames the lines (104).
     */
    private static final int[] scaleFrames = new int[]{54, 100};
    private static final int[] slideFrames = new int[]{50, 96};
    private static final int[] fadeFrames = new int[]{58, 104};
    /**
     * gradientFrames grow the bar over the first pair and shrink it over the second. textFrames
     * index 0–2 and 1–2 bound the entrance offset and fade-in, and 3–5 and 4–5 the exit offset and
     * fade-out.
     */
    private static final int[] gradientFrames = new int[]{0, 40, 105, 145};
    private static final int[] textFrames = new int[]{0, 10, 50, 105, 115, 145};

    private KeyframeTrack colorScaleAnim= new KeyframeTrack();
    private KeyframeTrack colorTextScaleAnim= new KeyframeTrack();
    private KeyframeTrack stripeScaleAnim = new KeyframeTrack();
    private KeyframeTrack barHeightAnim = new KeyframeTrack();
    /**
     * Holds 0–255 values that drawTitle and drawLines pass straight to setAlpha.
     */
    private KeyframeTrack hueAnim = new KeyframeTrack();
    private KeyframeTrack offsetAnim = new KeyframeTrack();

    private BezierEasing alphaInAnim = new BezierEasing(0.6f, 1.0f, 0.8f, 0.0f, true);
    private BezierEasing alphaOutAnim = new BezierEasing(0.5f, 0.0f, 0.4f, 1.0f, false);
    private BezierEasing alphaFadeAnim = new BezierEasing(0.6f, 1.0f, 0.8f, 0.0f, true);

    private PointF barCenter = new PointF();
    private RectF barRect = new RectF();

    public HTColorTextView(Context context) {
        super(context);

        init();
    }

    public HTColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * The bar is 18 px wide with its top fixed 120 above center and grows downward by
     * barHeightAnim (0→240 over frames 0–40, back to 0 over 105–145), so at full height it spans
     * center ±120. The scale is wrapped in save/restore so it does not reach the title or lines.
     * Index 0 selects the only entry in shapeStyles.
     */
    private void drawBar(Canvas canvas) {
        int i;
        canvas.save();
        i = 0;

        float val = colorScaleAnim.valueAt(currentFrame);
        canvas.scale(val, val, center.x, center.y);

        val = barHeightAnim.valueAt(currentFrame);
        barCenter.set(center.x, center.y - 120);
        barRect.set(barCenter.x - 9, barCenter.y, barCenter.x + 9, barCenter.y + val);

        drawRectIn(canvas, barRect, i);
        canvas.restore();
    }

    /**
     * The baseline is center.y minus the offset, which runs 500→0 over frames 0–50, so the word
     * starts 500 px above and slides down. Right alignment at center.x − 50 keeps it 50 px left of
     * the bar.
     */
    private void drawTitle(Canvas canvas) {

        canvas.save();
        float val = colorTextScaleAnim.valueAt(currentFrame);
        canvas.scale(val, val, center.x, center.y);

        float offsetY = offsetAnim.valueAt(currentFrame);
        val = hueAnim.valueAt(currentFrame);
        textStyles[0].setAlpha((int) val);

        drawItemLines(canvas, textStyles[0], '\n', center.x - 50, center.y - offsetY, 20);

        canvas.restore();
    }

    /**
     * Draws each line on its own so each can sample the tracks at its own frame.
     */
    private void drawLines(Canvas canvas) {
        canvas.save();
        float val = stripeScaleAnim.valueAt(currentFrame);
        canvas.scale(val, val, center.x, center.y);

        String text = textStyles[1].text;
        String[] lines = splitLines(text, '\n');

        for (int i = 0; i < lines.length; i++) {
            int pos = canvas.save();
            // each line is offset by three frames from the previous one
            int frame;
            if (currentFrame < 72) {
                frame = currentFrame - i * 3;
            } else {
                frame = currentFrame + i * 3;
            }
            float offsetY = offsetAnim.valueAt(frame);
            val =  hueAnim.valueAt(frame);
            textStyles[1].setAlpha((int) val);

            // The style's text is swapped for one line and restored after the loop, so
            // measureItemWidth and the next frame see the full text.
            textStyles[1].text = lines[i];

            drawItemLinesSpaced(canvas, textStyles[1], '\n', center.x + 50,
                    center.y - 60 + i * 120 + offsetY, null);

            canvas.restoreToCount(pos);
        }
        textStyles[1].text = text;

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.RED);

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(300);
        textStyles[1] = new TextStyle(100);
        textStyles[0].text = "COLOR";
        textStyles[0].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "Seven gradient combinations\nto match any style.";
        textStyles[1].setTextAlign(Paint.Align.LEFT);

    }

    private void initAnimators() {

        colorScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1.2f, 0.9f,
                t -> easeInOutCubic(t));
        colorTextScaleAnim.addKeyframe(slideFrames[0], slideFrames[1], 1.2f, 0.9f,
                t -> easeInOutCubic(t));
        stripeScaleAnim.addKeyframe(fadeFrames[0], fadeFrames[1], 1.2f, 0.9f,
                t -> easeInOutCubic(t));
        barHeightAnim.addKeyframe(gradientFrames[0], gradientFrames[1], 0, 240,
                t -> easeInOutCubic(t));
        barHeightAnim.addKeyframe(gradientFrames[2], gradientFrames[3], 240, 0, alphaInAnim);

        hueAnim.addKeyframe(textFrames[1], textFrames[2], 0, 255, alphaOutAnim);
        hueAnim.addKeyframe(textFrames[4], textFrames[5], 255, 0, alphaFadeAnim);

        offsetAnim.addKeyframe(textFrames[0], textFrames[2], 500, 0,
                t -> easeInOutCubic(t));
        offsetAnim.addKeyframe(textFrames[3], textFrames[5], 0, 500, alphaFadeAnim);


    }

    @Override
    protected float getAnimateMaxHeight() {
        return 432;
    }

    /**
     * The widest text is doubled because the title and lines sit on opposite sides of center.x.
     * The gap of 100 covers their two 50 px offsets, and the padding of 18 covers the bar width.
     * Both the current texts and the default strings are measured, and the largest result wins.
     * The final 0.9 matches the scale every part settles at; e.g. a widest line of 600 gives (1200
     * + 18 + 100) × 0.9 = 1186.2.
     */
    @Override
    protected float getAnimateMaxWidth() {
        final float padding = 18f;
        final float gap = 100f;
        float width1,width2,width3,width4;
        width1 = measureItemWidth(textStyles[0]);
        width2 = measureItemWidth(textStyles[1]);
        width3 = maxLineWidth(splitLines("COLOR", '\n'), textStyles[0].fillPaint);
        width4 = maxLineWidth(splitLines("Seven gradient combinations\nto match any style.",
                '\n'), textStyles[1].fillPaint);
        return ( 2 * Math.max(Math.max(width1,width2), Math.max(width3,width4)) + padding + gap) * 0.9f;
    }

    /**
     * By frame 104 every scale window and entrance has finished, and no exit begins until 105.
     */
    @Override
    public int getStillFrame() {
        return 104;
    }

    @Override
    public int getTotalFrame() {
        // Matches the end of the last keyframe windows, at 145.
        return 145;
    }

    /**
     * The lines are drawn over the title, and the title over the bar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBar(canvas);

        drawTitle(canvas);

        drawLines(canvas);
    }
}
