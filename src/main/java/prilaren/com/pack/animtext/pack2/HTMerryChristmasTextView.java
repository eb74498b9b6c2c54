/*
 * Plays a 303-frame title animation made of three text blocks stacked around the view center. The
 * first two blocks, a headline and a subline, are revealed one character at a time; the third sits
 * inside a stroked box. refreshTextStyles reads the textStyles array that init creates, measures
 * the blocks and fills the shared layout fields: line bounds, outline bounds, the measured outline
 * path and fitRect. Each frame, onDraw samples the keyframe tracks at currentFrame and may shrink
 * everything about center. It then draws the box and third line before the two headline blocks.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTMerryChristmasTextView extends AnimateTextView {

    /**
     * Each *FrameRange pair is the start and end frame of one keyframe, matched by index with the
     * same pair in *Values; scale goes from full size to 0.2 over frames 215–303.
     */
    private static final int[] scaleFrameRange = {215, 303};
    private static final float[] scaleValues = {1, 0.2f};
    private static final int[] zoomFrameRange = {136, 212};
    private static final float[] zoomValues = {1.2f, 1};
    private static final int[] rotateFrameRange = {136, 212};
    private static final float[] rotateValues = {-90, 0};

    /**
     * The first pair drives fadeInAnim and the second drives fadeOutAnim; together they give the
     * start and end distances of the visible outline stroke.
     */
    private static final int[] fadeFrameRange = {132, 214, 227, 277};
    private static final float[] fadeValues = {1, 0, 1, 0};

    /**
     * The reveal ratio rises 0 to 1 over frames 0–70 and falls back over 239–301, hiding the
     * headline characters again.
     */
    private static final int[] bounceFrameRange = {0, 70, 239, 301};
    private static final float[] bounceValues = {0, 1, 1, 0};

    private static final int[] slideFrameRange = {40, 152, 225, 283};
    private static final float[] slideValues = {0, 1, 1, 0};

    /**
     * The glow value is only tested for being above zero, so it gates whether the boxed third line
     * is drawn.
     */
    private static final int[] glowFrameRange = {152, 198, 235, 273};
    private static final float[] glowValues = {0, 1, 1, 0};

    private RectF fitRect = new RectF();

    private int measuredWidth = 0, measuredHeight = 0;
    private RectF firstLineBounds = new RectF();
    private float firstLineHeight = 0f, firstLineWidth = 0f;
    private RectF secondLineBounds = new RectF();
    private float secondLineHeight = 0f, secondLineWidth = 0f;
    private RectF thirdLineBounds = new RectF();
    private float thirdLineHeight = 0f, thirdLineWidth = 0f;

    private RectF outlineBounds = new RectF();
    private Path outlinePath = new Path();
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    private PathMeasure pathMeasure = new PathMeasure();
    /**
     * Total length of the closed outline path, cached so each frame can turn fade values into
     * distances along it.
     */
    private float pathLength = 0f;

    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack zoomAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack fadeInAnim = new KeyframeTrack();
    protected KeyframeTrack fadeOutAnim = new KeyframeTrack();
    protected KeyframeTrack bounceAnim = new KeyframeTrack();
    protected KeyframeTrack slideAnim = new KeyframeTrack();
    protected KeyframeTrack glowAnim = new KeyframeTrack();

    public HTMerryChristmasTextView(Context context) {
        super(context);
        init();
    }

    public HTMerryChristmasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    public int getTotalFrame() {
        return 303;
    }

    @Override
    public int getStillFrame() {
        // Frame 214 comes after the rotate, zoom and fadeIn keyframes end and before the fadeOut
        // and scale keyframes begin.
        return 214;
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint tempPaint = new Paint();

        tempPaint.set(textStyles[0].fillPaint);
        String[] lines = splitLines(textStyles[0].text, '\n');
        firstLineWidth = maxLineWidth(lines, tempPaint);
        // Block height includes 20px between lines, the same spacing used when the blocks are
        // drawn.
        firstLineHeight = measureMultiLine(textStyles[0].text, '\n', 20f, tempPaint, true);

        tempPaint.set(textStyles[1].fillPaint);
        lines = splitLines(textStyles[1].text, '\n');
        secondLineWidth = maxLineWidth(lines, tempPaint);
        secondLineHeight = measureMultiLine(textStyles[1].text, '\n', 20f, tempPaint, true);

        tempPaint.set(textStyles[2].fillPaint);
        lines = splitLines(textStyles[2].text, '\n');
        thirdLineWidth = maxLineWidth(lines, tempPaint);
        thirdLineHeight = measureMultiLine(textStyles[2].text, '\n', 20f, tempPaint, true);

        float allWidth = Math.max(firstLineWidth, Math.max(secondLineWidth, thirdLineWidth + 120 * 2f + 25 * 2f));
        // The extra 430 equals the gaps used below (120, then 120+25+70 above the third text, then
        // 70+25 under it), so the stack from the first block's top to the outline's bottom is
        // centered on center.y.
        float allHeight = firstLineHeight + secondLineHeight + thirdLineHeight + 120 * 2f + 70 * 2f + 25 * 2f;

        firstLineBounds.set(center.x - firstLineWidth / 2f, center.y - allHeight / 2f, center.x + firstLineWidth / 2f, center.y - allHeight / 2f + firstLineHeight);
        secondLineBounds.set(center.x - secondLineWidth / 2f, firstLineBounds.bottom + 120, center.x + secondLineWidth / 2f, firstLineBounds.bottom + 120 + secondLineHeight);
        // The third text starts 215 below the second block, leaving the 120 gap plus room for the
        // box stroke and its 70px inner padding.
        thirdLineBounds.set(center.x - thirdLineWidth / 2f, secondLineBounds.bottom + 120 + 25 + 70, center.x + thirdLineWidth / 2f, secondLineBounds.bottom + 120 + 25 + 70 + thirdLineHeight);
        // The box sits 120 + 12.5 outside the third text horizontally and 70 + 25 vertically; 12.5
        // is half of the 25px stroke set in initStyles.
        outlineBounds.set(thirdLineBounds.left - 120 - 12.5f, thirdLineBounds.top - 70 - 25f, thirdLineBounds.right + 120 + 12.5f, thirdLineBounds.bottom + 70 + 25f);

        // Traces the box from the middle of its bottom edge through the right side, top and left
        // side back to bottom center, so both distance 0 and the full length fall at bottom
        // center.
        Path path = new Path();
        path.moveTo(outlineBounds.centerX(), outlineBounds.bottom);
        path.lineTo(outlineBounds.right, outlineBounds.bottom);
        path.lineTo(outlineBounds.right, outlineBounds.top);
        path.lineTo(outlineBounds.left, outlineBounds.top);
        path.lineTo(outlineBounds.left, outlineBounds.bottom);
        path.lineTo(outlineBounds.centerX(), outlineBounds.bottom);
        pathMeasure.setPath(path, true);
        pathLength = pathMeasure.getLength();

        float left = Math.min(firstLineBounds.left, Math.min(secondLineBounds.left, outlineBounds.left));
        float right = Math.max(firstLineBounds.right, Math.max(secondLineBounds.right, outlineBounds.right));
        float top = firstLineBounds.top;
        // Adds half the 25px stroke so the outer edge of the outline stays inside the rect.
        float bottom = outlineBounds.bottom + 25f * 0.5f;
        // Pads by 10% of the content size on every side; for example, content 1000 wide and 800
        // high grows to 1200 by 960.
        fitRect.set(left - (right - left) * 0.1f, top - (bottom - top) * 0.1f, right + (right - left) * 0.1f, bottom + (bottom - top) * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scale = scaleAnim.valueAt(currentFrame);
        // At full size the canvas is drawn directly; below 1 the whole composition shrinks about
        // center.
        if (scale >= 1) {
            drawOutlineAndThirdText(canvas);
            drawHeadlines(canvas);
        } else {
            canvas.save();
            canvas.scale(scale, scale, center.x, center.y);
            drawOutlineAndThirdText(canvas);
            drawHeadlines(canvas);
            canvas.restore();
        }
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#D31145"))
        };
        // This style is the outline stroke drawn by drawPathStyled with index 0; its 25px width
        // matches the half-stroke offsets in refreshTextStyles.
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(25f);

        textStyles = new TextStyle[]{
                new TextStyle(160f),
                new TextStyle(100f),
                new TextStyle(80f)
        };
        // Left alignment lets drawTextLine place each character from a running left edge; the
        // third style is switched to centered below.
        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.LEFT);
            textStyle.fillPaint.setColor(Color.WHITE);
            textStyle.fillPaint.setFakeBoldText(true);
            textStyle.strokePaint.setFakeBoldText(true);
        }

        textStyles[0].text = "MERRY\nCHRISTMAS";
        textStyles[1].text = "MAY IT BRING YOU LOVE,PEACE & JOY\n25% OFF FOR POPULAR ITEMS";
        textStyles[2].text = "ENVATO MARKET";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.parseColor("#D31145"));
    }

    private void initAnimators() {
        // The Bezier curve eases scale and zoom; rotation and both fades use cubic ease-in-out,
        // slide uses easeInOutCircle, and bounce and glow pass no easing.
        BezierEasing easing = new BezierEasing(0.9f, 0.06f, 0.54f, 1.0f, false);

        scaleAnim.addKeyframe(scaleFrameRange[0], scaleFrameRange[1], scaleValues[0], scaleValues[1], easing);
        zoomAnim.addKeyframe(zoomFrameRange[0], zoomFrameRange[1], zoomValues[0], zoomValues[1], easing);
        rotateAnim.addKeyframe(rotateFrameRange[0], rotateFrameRange[1], rotateValues[0], rotateValues[1], f -> easeInOutCubic(f));

        fadeInAnim.addKeyframe(fadeFrameRange[0], fadeFrameRange[1], fadeValues[0], fadeValues[1], f -> easeInOutCubic(f));
        fadeOutAnim.addKeyframe(fadeFrameRange[2], fadeFrameRange[3], fadeValues[2], fadeValues[3], f -> easeInOutCubic(f));

        bounceAnim.addKeyframe(bounceFrameRange[0], bounceFrameRange[1], bounceValues[0], bounceValues[1]);
        bounceAnim.addKeyframe(bounceFrameRange[2], bounceFrameRange[3], bounceValues[2], bounceValues[3]);

        slideAnim.addKeyframe(slideFrameRange[0], slideFrameRange[1], slideValues[0], slideValues[1], f -> easeInOutCircle(f));
        slideAnim.addKeyframe(slideFrameRange[2], slideFrameRange[3], slideValues[2], slideValues[3], f -> easeInOutCircle(f));

        glowAnim.addKeyframe(glowFrameRange[0], glowFrameRange[1], glowValues[0], glowValues[1]);
        glowAnim.addKeyframe(glowFrameRange[2], glowFrameRange[3], glowValues[2], glowValues[3]);
    }

    /**
     * Reveals the text one code point at a time as ratio goes from 0 to 1, centering each line on
     * x with the first baseline one line height below y. The newest three revealed characters are
     * drawn smaller and pushed down by a fraction of maxHeight, and right by a quarter of that, so
     * they drop into place.
     */
    public void drawTextLine(Canvas canvas, TextStyle textStyle, float x, float y, float maxHeight, float ratio) {
        if (textStyle == null) {
            return;
        }

        String text = textStyle.text;
        int charCount = text.codePointCount(0, text.length());
        String[] lines = textStyle.text.split("\n");

        float originSize = textStyle.fillPaint.getTextSize();
        float left = x - textStyle.fillPaint.measureText(lines[0]) / 2f;
        float bottom = y + measureLineHeight(textStyle.fillPaint);

        int lineWaitCount = 3;
        // The 3 extra slots let every character settle at ratio 1, where totalWordCount is
        // charCount+3. For example, charCount 10 and ratio 0.5 give 6: indices 0–5 are drawn and
        // 0–2 are settled. Newlines also use up reveal slots.
        int totalWordCount = (int) ((charCount + lineWaitCount) * ratio);
        for (int i = 0, k = 0, lineIndex = 0; i < Math.min(totalWordCount, charCount); i++, k = text.offsetByCodePoints(k, 1)) {
            String c = text.substring(k, text.offsetByCodePoints(k, 1));
            // A newline draws nothing; it moves left to the next line's centered start and drops
            // the baseline by one line height plus 20.
            if (c.equals("\n")) {
                lineIndex++;

                if (lineIndex >= lines.length) {
                    return;
                }

                left = x - textStyle.fillPaint.measureText(lines[lineIndex]) / 2f;
                bottom = bottom + measureLineHeight(textStyle.fillPaint) + 20f;
                continue;
            }

            float moveY;
            if (i < totalWordCount - lineWaitCount) {
                moveY = 0;
                textStyle.setTextSize(originSize);
            } else {
                // scale is 0, 1/3 and 2/3 for indices totalWordCount-3, -2 and -1, so the newest
                // character is about 0.93 of full size and 2/3 of maxHeight lower.
                float scale = (lineWaitCount - (totalWordCount - i)) / (float) lineWaitCount;
                textStyle.setTextSize(originSize * (0.8f + 0.2f * scale));

                moveY = maxHeight * scale;
            }

            // 一边显示一边进来
            drawTextItem(canvas, c, left + moveY / 4f, bottom + moveY, textStyle);

            // Restoring the size before measuring keeps each advance at full width, so settling
            // characters don't shift the rest of the line.
            textStyle.setTextSize(originSize);
            left += textStyle.fillPaint.measureText(c);
        }
    }

    public void drawOutlineAndThirdText(Canvas canvas) {
        // Rotates the box and third line about the vertical axis with a Camera and zooms them
        // about the box center, stroking only part of the outline.
        float rotateAngle = rotateAnim.valueAt(currentFrame);
        float zoomScale = zoomAnim.valueAt(currentFrame);
        float fadeInValue = fadeInAnim.valueAt(currentFrame);
        float fadeOutValue = fadeOutAnim.valueAt(currentFrame);
        float textSize = glowAnim.valueAt(currentFrame);

        camera.save();
        matrix.reset();
        camera.rotateY(rotateAngle);
        camera.getMatrix(matrix);
        camera.restore();

        float density = this.getContext().getResources().getDisplayMetrics().density;
        float[] values = new float[9];
        matrix.getValues(values);
        // Entries 6 and 7 are the matrix's perspective terms; dividing them by display density
        // scales the depth effect to the screen.
        values[6] = values[6] / density;
        values[7] = values[7] / density;
        matrix.setValues(values);

        // The pre and post translations move the rotation pivot from the origin to the box center.
        matrix.preTranslate(-outlineBounds.centerX(), -outlineBounds.centerY());
        matrix.postTranslate(outlineBounds.centerX(), outlineBounds.centerY());

        outlinePath.reset();
        outlinePath.lineTo(0, 0);
        // Appends the stretch between pathLength*fadeIn and pathLength*fadeOut; for example, 0.25
        // and 1 strokes the last three quarters of the loop, ending at bottom center.
        pathMeasure.getSegment(pathLength * fadeInValue, pathLength * fadeOutValue, outlinePath, true);

        canvas.save();
        // The canvas scale is set before concat, so drawn points pass through the camera matrix
        // first and are then zoomed about the box center.
        canvas.scale(zoomScale, zoomScale, outlineBounds.centerX(), outlineBounds.centerY());
        canvas.concat(matrix);
        drawPathStyled(canvas, outlinePath, 0);
        if (textSize > 0) {
            drawItemLines(canvas, textStyles[2], '\n', thirdLineBounds.centerX(), thirdLineBounds.centerY(), 20f);
        }
        canvas.restore();
    }

    public void drawHeadlines(Canvas canvas) {
        float bounceValue = bounceAnim.valueAt(currentFrame);
        float slideValue = slideAnim.valueAt(currentFrame);
        // Each headline is skipped while its ratio is zero; the ratio sets how many characters are
        // revealed.
        if (bounceValue > 0) {
            drawTextLine(canvas, textStyles[0], firstLineBounds.centerX(), firstLineBounds.top, firstLineBounds.height(), bounceValue);
        }
        if (slideValue > 0) {
            drawTextLine(canvas, textStyles[1], secondLineBounds.centerX(), secondLineBounds.top, secondLineBounds.height(), slideValue);
        }
    }

}
