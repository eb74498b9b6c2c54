/*
 * Bends each text line around a circle, one ring per line, with each ring further out. Each line
 * rotates in from -180 degrees and fades in, then rotates out to 180 degrees and fades out. Each
 * line starts 10 frames after the one before it. refreshTextStyles sets the base radius and pulls
 * the exit keyframes earlier so the last line ends on frame 160.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTSwipeUp1TextView extends AnimateTextView {

    public HTSwipeUp1TextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeUp1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private KeyframeTrack rotationCurve = new KeyframeTrack();
    private KeyframeTrack alphaCurve = new KeyframeTrack();

    private float textWidth;
    private float textHeight;
    private float circleRadius;
    private int sequenceFrames = 60;
    private String[] lines;
    private Path circlePath = new Path();

    private void init() {
        initStyles();
        setupCurves();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(50),
        };
        textStyles[0].text = "SWIPE UP TO SHOP";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupCurves() {
        // Entry rotation runs over frames 0 to 60 and exit rotation over the last 60 frames; the
        // exit frames are moved in refreshTextStyles.
        rotationCurve.addKeyframe(0, 60, -180, 0, this::easeOutCubic);
        rotationCurve.addKeyframe(getTotalFrame() - 60 + 1, getTotalFrame(), 0, 180, this::easeInCubic);
        alphaCurve.addKeyframe(0, 30, 0, 255, this::easeOutCubic);
        alphaCurve.addKeyframe(getTotalFrame() - 30, getTotalFrame(), 255, 0, this::easeInCubic);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        lines = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(lines, textStyles[0].fillPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                16.666666f, textStyles[0].fillPaint, true);
        // A radius of width over pi gives a circumference of twice the widest line, so that line
        // covers half the ring.
        circleRadius = (float) (textWidth / Math.PI);
        sequenceFrames = 60 + 10 * (lines.length - 1);

        if (circlePath == null) circlePath = new Path();
        circlePath.reset();
        circlePath.addCircle(center.x, center.y,
                circleRadius, Path.Direction.CW);

        // the exit keyframes start earlier so the delayed lines still finish in time
        rotationCurve.getKeyframe(1).setStartFrame(getTotalFrame() - 60 + 1 - (lines.length - 1) * 10);
        rotationCurve.getKeyframe(1).setEndFrame(getTotalFrame() - (lines.length - 1) * 10);
        alphaCurve.getKeyframe(1).setStartFrame(getTotalFrame() - 30 - (lines.length - 1) * 10);
        alphaCurve.getKeyframe(1).setEndFrame(getTotalFrame() - (lines.length - 1) * 10);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The square bounds span the base radius plus the text height on each side of center.
        return (circleRadius + measureMultiLine(textStyles[0].text, '\n',
                16.666666f, textStyles[0].fillPaint, false)) * 2;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return getAnimateMaxWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleLines(canvas);
    }

    private void drawCircleLines(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < lines.length; i++) {
            canvas.save();
            // Each line's ring is one line height plus spacing 16.666666 further out than the one
            // before.
            float lineRadius = circleRadius + i * (16.666666f + measureTextHeight(lines[i], textStyles[0].fillPaint));
            circlePath.reset();
            circlePath.addCircle(center.x, center.y, lineRadius, Path.Direction.CW);
            textStyles[0].setAlpha((int) alphaCurve.valueAt(currentFrame - (i * 10)));
            canvas.rotate(rotationCurve.valueAt(currentFrame - (i * 10)), center.x, center.y);
            // The text starts a quarter of the ring's circumference along the path.
            drawTextOnPathItem(canvas, lines[i], circlePath,
                    (float) (lineRadius * Math.PI / 2), 0, textStyles[0]);
            textStyles[0].setAlpha(255);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public int getTotalFrame() {
        return 160;
    }
}
