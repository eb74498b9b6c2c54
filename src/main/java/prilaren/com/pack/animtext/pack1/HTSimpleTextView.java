/*
 * Draws a title reveal: two thin bars grow from the view centre, swing to a 45-degree diagonal,
 * then slide apart horizontally to uncover the text in the parallelogram between them.
 * refreshTextStyles measures the text, sets the card's half extents and rewrites end values of the
 * keyframes built in initAnimators, so it depends on those keyframes already existing. onDraw
 * clips to a rectangle whose half width animates, then draws the bars and the clipped, scaling
 * text at the base class's currentFrame.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSimpleTextView extends AnimateTextView {

    public HTSimpleTextView(Context context) {
        super(context);
        init();
    }

    public HTSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Half width of the outer clip, animated from 314 to the measured halfWidth over frames 60 to
     * 120.
     */
    private KeyframeTrack halfWidthAnim = new KeyframeTrack();
    private static final int[] phaseFrames = {0, 30, 60, 120};

    private KeyframeTrack barLengthAnim = new KeyframeTrack();

    private KeyframeTrack rotateAnim = new KeyframeTrack();
    private KeyframeTrack shiftAnim = new KeyframeTrack();

    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private static final int[] scaleFrames = {60, 120};

    /**
     * sin 225° is about -0.7071 and tan 225° is 1, so Math.abs(1 / diagSin), about 1.414, turns a
     * horizontal or vertical length into the matching length along a 45-degree line.
     */
    private final static float diagSin = (float) Math.sin(Math.toRadians(225));
    private final static float diagTan = (float) Math.tan(Math.toRadians(225));

    private BezierEasing easing = new BezierEasing(0.3f, 0, 0, 1.0f, false);

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.BLUE)};
        textStyles = new TextStyle[]{new TextStyle(245)};
        textStyles[0].text = "SIMPLE TO USE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starting half extents, used until refreshTextStyles replaces them with half the text size
     * plus 66 pixels.
     */
    private float halfHeight = 66;
    private float halfWidth = 314;

    private void initAnimators() {
        halfWidthAnim.addKeyframe(phaseFrames[2], phaseFrames[3], 314, halfWidth, easing);
        // Bar length grows in two stages, frames 0 to 30 and 30 to 60, and rotateAnim turns the
        // bars during the second stage; the literal end values are replaced once the text is
        // measured.
        barLengthAnim.addKeyframe(phaseFrames[0], phaseFrames[1], 0, 158, easing);
        barLengthAnim.addKeyframe(phaseFrames[1], phaseFrames[2], 158, 320, easing);
        rotateAnim.addKeyframe(phaseFrames[1], phaseFrames[2], 0, 225, easing);
        // The end value starts at zero, so the bars do not separate until refreshTextStyles sets
        // it.
        shiftAnim.addKeyframe(phaseFrames[2], phaseFrames[3], 0, 0, easing);
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1.5f, 1, easing);
    }

    private void init() {
        initStyles();
        initAnimators();

        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return halfHeight * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return halfWidth * 2;
    }

    @Override
    public int getStillFrame() {
        return 120;

    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This clip is applied without a save of its own, so it bounds the bars and text drawn
        // after it in this frame.
        canvas.clipRect(center.x - halfWidthAnim.valueAt(currentFrame), center.y - halfHeight,
                center.x + halfWidthAnim.valueAt(currentFrame), center.y + halfHeight);

        drawBars(canvas);

        drawClippedText(canvas);
    }

    private void drawBars(Canvas canvas) {
        int frame = currentFrame;

        float height = barLengthAnim.valueAt(frame);
        float degree = rotateAnim.valueAt(frame);
        // Both bars get the same rotation about the centre but opposite horizontal shifts, so they
        // part symmetrically.
        float diagonal = shiftAnim.valueAt(frame);

        canvas.save();
        canvas.translate(-diagonal, 0);
        canvas.rotate(degree, center.x, center.y);
        drawRectStyled(canvas, center.x - 10, center.y - height / 2, center.x + 10, center.y + height / 2, 0);
        canvas.restore();

        canvas.save();
        canvas.translate(diagonal, 0);
        canvas.rotate(degree, center.x, center.y);
        drawRectStyled(canvas, center.x - 10, center.y - height / 2, center.x + 10, center.y + height / 2, 0);
        canvas.restore();
    }

    private void drawClippedText(Canvas canvas) {
        canvas.save();

        float scale = scaleAnim.valueAt(currentFrame);
        float d = shiftAnim.valueAt(currentFrame);

        // Math.abs(1 / diagSin) * 20 / 2, about 14.14, is the horizontal half-thickness of a
        // 20-pixel bar at 45 degrees. left is the inner face of the right-moving bar, and right is
        // the inner face of the left-moving one.
        float left = center.x + d - Math.abs(1 / diagSin) * 20 / 2;
        float right = center.x - d + Math.abs(1 / diagSin) * 20 / 2;

        // The gap opens only once the shift exceeds about 14.14; before that no text is drawn.
        if (left > right) {
            Path path = new Path();
            PointF pt = new PointF();

            // The corners run at 45 degrees down-left and up-right from each inner face, reaching
            // 2 * halfHeight above and below the centre, so the clip follows the bar edges beyond
            // the card's height.
            pt.set(left - 2 * halfHeight * diagTan, center.y + 2 * halfHeight);
            path.moveTo(pt.x, pt.y);

            pt.offset(4 * halfHeight * diagTan, -4 * halfHeight);
            path.lineTo(pt.x, pt.y);

            pt.offset(right - left, 0);
            path.lineTo(pt.x, pt.y);

            pt.offset(-4 * halfHeight * diagTan, 4 * halfHeight);

            path.lineTo(pt.x, pt.y);

            path.close();

            canvas.clipPath(path);
            canvas.scale(scale, scale, center.x, center.y);

            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 245f / 3);
        }
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        float textHeight = measureMultiLine(textStyles[0].text, '\n', 245f / 3, textStyles[0].fillPaint, true);

        halfHeight = textHeight / 2 + 66;
        halfWidth = textWidth / 2 + 66;

        halfWidthAnim.getKeyframe(0).setEndValue(halfWidth);
        // Keyframes 0 and 1 are the two stages added in initAnimators, and the shared value keeps
        // the length continuous at frame 30. textHeight times about 1.414 is the length a
        // 45-degree bar needs to span the text height.
        barLengthAnim.getKeyframe(0).setEndValue(158 + textHeight);
        barLengthAnim.getKeyframe(1).setStartValue(158 + textHeight);
        barLengthAnim.getKeyframe(1).setEndValue(320 + textHeight * Math.abs(1 / diagSin));

        // For example, text measuring 600 by 200 gives a final shift of 400 pixels for each bar.
        shiftAnim.getKeyframe(0).setEndValue(textWidth / 2 + textHeight / 2);
    }
}
