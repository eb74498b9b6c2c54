/*
 * Draws an animated counter badge: a rounded square with a smaller stroked rounded square inside
 * it, a number that counts up from zero, a label below it, and an arc that grows around a circle.
 * refreshTextStyles measures both text items and derives the circle radius, ring sizes and view
 * bounds from them. onDraw then paints every layer from currentFrame and draws nothing at frame 0.
 * drawProgressArc depends on the PathMeasure that refreshTextStyles builds, so a refresh must run
 * before the first visible frame.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

import java.util.Locale;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTCounter2TextView extends AnimateTextView {

    private float centerX, centerY;

    private float outerRingSize, innerRingSize, circleRadius;
    private float numberWidth, numberHeight;
    private float labelWidth, labelHeight;

    private float animateMaxWidth, animateMaxHeight;

    /**
     * Frames 1 to 299 drive the progress arc; 299 is also the still frame and the divisor in
     * formatCounter.
     */
    private static final int[] frameRange = {1, 299};
    private static final int[] emptyRange = {};
    private static final int[] emptyPoints = {};

    private KeyframeTrack progressAnim = new KeyframeTrack();

    private PathMeasure pathMeasure;
    private Path progressPath;

    public HTCounter2TextView(Context context) {
        super(context);
        progressPath = new Path();
        init();
    }

    public HTCounter2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPath = new Path();
        init();
    }

    // Counts up to the entered number over the animation, zero-padded to its original length.
    private String formatCounter(String origin) {
        // Example: origin "05" gives totalNumber 5, segmentLength 59.8 and format "%02d"; frame
        // 120 gives 120 / 59.8 = 2.006, shown as "02", and frame 299 gives "05". Text that is not
        // an integer throws NumberFormatException, which is caught so the original text is shown
        // unchanged. "0" divides to Infinity, so every frame shows "0".
        try {
            final int totalNumber = Integer.parseInt(origin);
            float segmentLength = 299 / (float) totalNumber;
            int currentNumber = (int) (currentFrame / segmentLength);
            return String.format(Locale.getDefault(), "%0" + origin.length() + "d", currentNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return origin;
    }

    private void drawBackground(Canvas canvas) {
        canvas.save();
        drawRoundRectStyled(canvas, center.x - outerRingSize / 2, center.y - outerRingSize / 2,
                center.x + outerRingSize / 2, center.y + outerRingSize / 2, 120, 120, 0);
        canvas.restore();
    }

    private void drawInnerRing(Canvas canvas) {
        canvas.save();
        drawRoundRectStyled(canvas, center.x - innerRingSize / 2, center.y - innerRingSize / 2,
                center.x + innerRingSize / 2, center.y + innerRingSize / 2, 120, 120, 1);
        canvas.restore();
    }

    private void drawProgressArc(Canvas canvas) {
        canvas.save();
        // getSegment appends to its destination path, so the previous frame's segment must be
        // cleared first.
        if (progressPath == null) {
            progressPath = new Path();
        } else {
            progressPath.reset();
        }
        // The progress value is the fraction of the circle's length to draw, so at a progress of
        // 0.5 half the circle is traced; startWithMoveTo true keeps the segment from joining a
        // stale point.
        float progress = progressAnim.valueAt(currentFrame);
        pathMeasure.getSegment(0, progress * pathMeasure.getLength(), progressPath, true);
        // Start the arc at the top of the circle.
        canvas.rotate(-90, centerX, centerY);
        drawPathStyled(canvas, progressPath, 2);
        canvas.restore();
    }

    private void drawCounterText(Canvas canvas) {
        canvas.save();
        // The counter text is swapped in only for this draw and then restored, so the stored
        // digits keep the target number and its width used by refreshTextStyles.
        String origin = textStyles[0].text;
        String format = formatCounter(origin);
        textStyles[0].text = format;
        // The number's block sits 30 units above center, mirroring the label placed 30 units below
        // it in drawLabel.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y - 30 - numberHeight / 2, 169f / 3);
        textStyles[0].text = origin;
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
    }

    private void drawLabel(Canvas canvas) {
        canvas.save();
        drawItemLines(canvas, textStyles[1], '\n', center.x, center.y + 30 + labelHeight / 2, 20.0f);
        canvas.restore();
    }

    private void initStyles() {
        // Shape styles 1 and 2 become strokes of width 8 and 20; style 0 keeps the default paint
        // style with a translucent grey.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#63707070")),
                new ShapeStyle(Color.WHITE),
                new ShapeStyle(Color.parseColor("#357FDC"))
        };
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(8);
        shapeStyles[2].setStyle(Paint.Style.STROKE);
        shapeStyles[2].setStrokeWidth(20);
        textStyles = new TextStyle[]{
                new TextStyle(169),
                new TextStyle(60)
        };
        // The default counter target; its digit count also fixes the zero-padded width.
        textStyles[0].text = "05";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].text = "workout";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        progressAnim.addKeyframe(frameRange[0], frameRange[1], 0, 1);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        numberWidth = measureItemWidth(textStyles[0]);
        numberHeight = measureMultiLine(textStyles[0].text, '\n', 169f / 3, textStyles[0].fillPaint, true);
        labelWidth = measureItemWidth(textStyles[1]);
        labelHeight = measureMultiLine(textStyles[1].text, '\n', 20f, textStyles[1].fillPaint, true);
        // Each text block starts 30 units from center and spans half its width sideways, so this
        // hypotenuse is the distance to its farthest corner. Example: a label of width 200 and
        // height 60 gives sqrt(90² + 100²) ≈ 134.5; the larger of the two distances plus a 50-unit
        // margin becomes the radius.
        circleRadius = Math.max(
                (float) Math.sqrt(Math.pow(labelHeight + 30, 2) + Math.pow(labelWidth / 2, 2)),
                (float) Math.sqrt(Math.pow(numberHeight + 30, 2) + Math.pow(numberWidth / 2, 2))
        );
        circleRadius += 50;

        // Created lazily here, so drawProgressArc fails if it runs before any refresh.
        if (pathMeasure == null)
            pathMeasure = new PathMeasure();
        centerX = center.x;
        centerY = center.y;
        Path temp = new Path();
        // The circle is recorded at the current center; later center changes reach the arc only
        // after another refresh.
        temp.addCircle(centerX, centerY, circleRadius, Path.Direction.CW);
        pathMeasure.setPath(temp, true);

        // Rings sit 68 and 46 units outside the circle on each side; a radius of 200 gives squares
        // of 536 and 492.
        outerRingSize = 2 * (circleRadius + 34 * 2);
        innerRingSize = 2 * (circleRadius + 23 * 2);
        animateMaxWidth = outerRingSize;
        animateMaxHeight = outerRingSize;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateMaxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateMaxWidth;
    }

    @Override
    public int getStillFrame() {
        // At frame 299 the arc is complete and the counter shows the full number; the total of 300
        // covers frames 0 to 299.
        return frameRange[1];
    }

    @Override
    public int getTotalFrame() {
        return frameRange[1] + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentFrame == 0)
            return;

        // Paint order puts the rings under the text and the arc on top of everything.
        drawBackground(canvas);
        drawInnerRing(canvas);
        drawCounterText(canvas);
        drawLabel(canvas);
        drawProgressArc(canvas);
    }
}
