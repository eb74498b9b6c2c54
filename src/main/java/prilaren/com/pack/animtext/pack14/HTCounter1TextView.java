/*
 * Animates a countdown: the number in textStyles[0] counts down to zero over 299 frames inside a
 * rounded square, with a label beneath it and a progress circle that closes as the count runs.
 * refreshTextStyles sizes everything from the measured digits and label, builds the circle path in
 * progressMeasure and sets the background and ring sizes. drawProgress dereferences
 * progressMeasure, so refreshTextStyles must have run before any non-zero frame is drawn. onDraw
 * layers background, ring, digits and label, then the progress arc on top.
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

public class HTCounter1TextView extends AnimateTextView {

    private KeyframeTrack progressTrack = new KeyframeTrack(); //进度环的end值

    //动画区域的宽高
    private float maxWidth, maxHeight;

    //背景的宽高
    private float backgroundSize;
    //圆环宽、高
    private float ringSize;

    /**
     * progressTrack goes from 0 at frame 1 to 1 at frame 299, with no easing function passed; the
     * value is the fraction of the circle's length to draw.
     */
    private static final int[] PROGRESS_FRAMES = {1, 299};
    //进度环的圆心
    private float circleCenterX, circleCenterY;
    //进度环半径
    private float progressRadius;
    //进度环当前画出的路径
    private Path progressPath = new Path();
    //进度环路径的测量
    private PathMeasure progressMeasure;
    private float digitWidth;
    private float digitHeight;

    private static final int[] NO_FRAMES = {};
    private static final int[] EMPTY_FRAMES = {};


    private float labelWidth;
    private float labelHeight;

    public HTCounter1TextView(Context context) {
        super(context);
        init();
    }

    public HTCounter1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private String formatCountdown(String countdownFrom) {
        try {
            int src = Integer.parseInt(countdownFrom);
            // Spreads 299 frames evenly over the starting count and subtracts completed steps. For
            // "05" each step is 59.8 frames, so frame 120 gives step 2 and shows "03", and frame
            // 299 gives step 5 and shows "00". The format pads the result to the input's length.
            // For "0" the division yields infinity, so the step stays 0.
            float framesPerStep = (float) 299 / (float) src;
            int frame = (int) ((float) this.currentFrame / framesPerStep);
            String format = "%0" + countdownFrom.length() + "d";
            return String.format(Locale.getDefault(), format, src - frame);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Text that does not parse as an int is returned unchanged and is drawn as static text.
        return countdownFrom;
    }

    private void drawBackground(Canvas canvas) {
        canvas.save();
        //先铺外层底色
        drawRoundRectStyled(canvas, center.x - backgroundSize / 2.0f, center.y - backgroundSize / 2.0f, center.x + backgroundSize / 2.0f, center.y + backgroundSize / 2.0f, 120, 120, 0);
        canvas.restore();
    }

    private void drawRing(Canvas canvas) {

        canvas.save();
        drawRoundRectStyled(canvas, center.x - ringSize / 2.0f, center.y - ringSize / 2.0f, center.x + ringSize / 2.0f, center.y + ringSize / 2.0f, 120, 120, 1);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {

        canvas.save();

        if (progressPath == null) {
            progressPath = new Path();
        }

        progressPath.reset();
        // Takes the segment from the path start up to the current fraction of the circumference;
        // passing true makes it begin a new contour in the freshly reset path.
        float length = progressMeasure.getLength() * progressTrack.valueAt(currentFrame);
        progressMeasure.getSegment(0, length, progressPath, true);
        // Rotating by −90 about the circle centre moves the arc's starting point a quarter turn
        // counter-clockwise.
        canvas.rotate(-90, circleCenterX, circleCenterY);
        drawPathStyled(canvas, progressPath, 2);

        canvas.restore();
    }

    private void drawDigits(Canvas canvas) {

        canvas.save();
        String countdownText = textStyles[0].text;
        // The stored text is replaced by the current count only while drawing and then restored.
        // This way formatCountdown always parses the starting value and refreshTextStyles measures
        // that value.
        textStyles[0].text = formatCountdown(countdownText);
        // Digits sit above center, with the text block about 30 away, mirroring the label drawn
        // below.
        drawItemLines(canvas, textStyles[0], (char) 0x0A, center.x, center.y - 30 - digitHeight / 2.0f, 56.333332f);
        textStyles[0].text = countdownText;
        canvas.restore();
    }

    private void init() {

        initStyles();

        initAnimator();
    }


    private void drawLabel(Canvas canvas) {
        canvas.save();
        drawItemLines(canvas, textStyles[1], (char) 0x0A, center.x, center.y + 30 + labelHeight / 2.0f, 20.0f);
        canvas.restore();
    }

    @Override
    public int getStillFrame() {
        return 299;
    }

    @Override
    public int getTotalFrame() {
        return 300;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#63707070")),
                new ShapeStyle(Color.WHITE),
                new ShapeStyle(Color.parseColor("#357FDC")),
        };

        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(8.0f);
        shapeStyles[2].setStyle(Paint.Style.STROKE);
        shapeStyles[2].setStrokeWidth(20.0f);

        textStyles = new TextStyle[] {
                new TextStyle(169.0f),
                new TextStyle(60.0f),
        };

        textStyles[0].text = "05";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "workout";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.WHITE);

    }

    private void initAnimator() {
        progressTrack.addKeyframe(PROGRESS_FRAMES[0], PROGRESS_FRAMES[1], 0.0f, 1.0f);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        digitWidth = measureItemWidth(textStyles[0]);
        digitHeight = measureMultiLine(textStyles[0].text, '\n', 56.333332f, textStyles[0].fillPaint, true);

        labelWidth = measureItemWidth(textStyles[1]);
        labelHeight = measureMultiLine(textStyles[1].text, '\n', 20.0f, textStyles[1].fillPaint, true);

        // Each radius is the distance from center to the far corner of a text block that begins 30
        // from center. For example, digits 200 wide and 150 tall give √(180² + 100²) ≈ 205.9; the
        // larger radius plus 50 becomes progressRadius.
        double temp = Math.pow(labelHeight + 30, 2) + Math.pow((labelWidth / 2.0f), 2);
        float labelRadius = (float) Math.sqrt(temp);
        temp = Math.pow(digitHeight + 30, 2) + Math.pow(digitWidth / 2.0f, 2);
        progressRadius = (float) Math.sqrt(temp);
        progressRadius = Math.max(labelRadius, progressRadius) + 50.0f;

        if (progressMeasure == null) {
            progressMeasure = new PathMeasure();
        }

        circleCenterX = center.x;
        circleCenterY = center.y;
        Path path = new Path();
        path.addCircle(circleCenterX, circleCenterY, progressRadius, Path.Direction.CW);
        progressMeasure.setPath(path, true);

        // With a progress radius of 255.9, the background square is about 647.8 wide and the ring
        // about 603.8. The ring therefore sits 46 and the background edge 68 outside the progress
        // circle.
        backgroundSize = (progressRadius + 68) * 2;
        ringSize = (progressRadius + 46) * 2;
        maxWidth = backgroundSize;
        maxHeight = maxWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentFrame == 0) {
            return;
        }
        drawBackground(canvas);
        drawRing(canvas);
        drawDigits(canvas);
        drawLabel(canvas);
        drawProgress(canvas);
    }
}
