/*
 * Plays a 200-frame animation of three one-word rows, each on a filled block, inside a partly
 * drawn outline stroke, with everything tilted about the view center. refreshTextStyles lays the
 * rows out, builds the measured outline path and leaves a padded, rotated bounding rect in
 * outlineBounds for the fit rect. onDraw rotates the canvas; drawOutlineAndBlocks and drawWords
 * then apply the same skew and sample the same offset tracks, so each word rides its block as it
 * slides in.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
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

public class HTOnlyEnvatoTextView extends AnimateTextView {

    /**
     * Frames 70–100 feed firstWordAnim and frames 60–90 feed secondWordAnim, each running 0 to 1;
     * they are the start and end distances of the visible outline.
     */
    private static final int[] moveFrameRange = {70, 100, 60, 90};
    private static final float[] moveValues = {0f, 1, 0, 1};

    /**
     * Stretch, slide and tilt values are offsets in row widths: 2 starts a block two widths to the
     * right and -2 two widths to the left, each easing to 0 in its own 20-frame window.
     */
    private static final int[] stretchFrameRange = {0, 20};
    private static final float[] stretchValues = {2, 0};

    private static final int[] slideFrameRange = {20, 40};
    private static final float[] slideValues = {-2, 0};

    private static final int[] tiltFrameRange = {40, 60};
    private static final float[] tiltValues = {2, 0};

    /**
     * The first block and its word fade from alpha 0 to 255 over frames 10–20, while they are
     * already sliding.
     */
    private static final int[] alphaFrameRange = {10, 20};

    /**
     * Holds the outline rect during layout and ends as the padded, rotated rect returned by
     * getFitRect and getAnimateMaxWidth.
     */
    private RectF outlineBounds = new RectF();

    private int measuredWidth = 0, measuredHeight = 0;
    private RectF line0Bounds = new RectF();
    private RectF line1Bounds = new RectF();
    private RectF line2Bounds = new RectF();
    private float line0Height = 0f, line0Width = 0f;
    private float line1Height = 0f, line1Width = 0f;
    private float line2Height = 0f, line2Width = 0f;

    private PathMeasure pathMeasure = new PathMeasure();
    private Path outlinePath = new Path();
    private float pathLength = 0f;

    protected KeyframeTrack firstWordAnim = new KeyframeTrack();
    protected KeyframeTrack secondWordAnim = new KeyframeTrack();
    protected KeyframeTrack stretchAnim = new KeyframeTrack();
    protected KeyframeTrack slideAnim = new KeyframeTrack();
    protected KeyframeTrack tiltAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();

    public HTOnlyEnvatoTextView(Context context) {
        super(context);
        init();
    }

    public HTOnlyEnvatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        return 200;
    }

    @Override
    public int getStillFrame() {
        return 100;
    }

    @Override
    public RectF getFitRect() {
        return outlineBounds;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint tempPaint = new Paint();

        tempPaint.set(textStyles[0].fillPaint);
        String[] lines = splitLines(textStyles[0].text, '\n');
        line0Width = maxLineWidth(lines, tempPaint);
        // The 35px line spacing matches the drawItemLines calls in drawWords.
        line0Height = measureMultiLine(textStyles[0].text, '\n', 35f, tempPaint, true);

        tempPaint.set(textStyles[1].fillPaint);
        lines = splitLines(textStyles[1].text, '\n');
        line1Width = maxLineWidth(lines, tempPaint);
        line1Height = measureMultiLine(textStyles[1].text, '\n', 35f, tempPaint, true);

        tempPaint.set(textStyles[2].fillPaint);
        lines = splitLines(textStyles[2].text, '\n');
        line2Width = maxLineWidth(lines, tempPaint);
        line2Height = measureMultiLine(textStyles[2].text, '\n', 35f, tempPaint, true);

        // allWidth adds 100 on each side, so every block is wider than the widest word.
        float allHeight = line0Height + line1Height + line2Height + 60f * 5;

        float allWidth = Math.max(line0Width, Math.max(line1Width, line2Width)) + 100f * 2f;
        float left = center.x - allWidth / 2f;
        float right = center.x + allWidth / 2f;

        float top = center.y - allHeight / 2f;
        // Each row is its text height plus 60 of padding; rows are 30 apart and all share the same
        // width.
        line0Bounds.set(left, top, right, top + line0Height + 60f);
        line1Bounds.set(left, line0Bounds.bottom + 30f, right, line0Bounds.bottom + 30f + line1Height + 60f);
        line2Bounds.set(left, line1Bounds.bottom + 30f, right, line1Bounds.bottom + 30f + line2Height + 60f);

        // The outline sits 30 + 6 outside the rows; 6 is half of the 12px stroke set in
        // drawOutlineAndBlocks.
        outlineBounds.set(left - 30f - 6f, line0Bounds.top - 30f - 6f, right + 30f + 6f, line2Bounds.bottom + 30f + 6f);

        Path path = new Path();
        // An open path from the top-right corner along the top, left and bottom sides, then up the
        // right side. It ends 6 past the top, so the last stroke covers the starting corner by
        // half the 12px stroke width.
        path.moveTo(outlineBounds.right, outlineBounds.top);
        path.lineTo(outlineBounds.left, outlineBounds.top);
        path.lineTo(outlineBounds.left, outlineBounds.bottom);
        path.lineTo(outlineBounds.right, outlineBounds.bottom);
        path.lineTo(outlineBounds.right, outlineBounds.top - 6f);
        pathMeasure.setPath(path, false);
        pathLength = pathMeasure.getLength();

        // Rebuilt and padded by 30 on each side, now used only as the fit rect.
        outlineBounds.set(left - 30f - 6f, line0Bounds.top - 30f - 6f, right + 30f + 6f, line2Bounds.bottom + 30f + 6f);
        outlineBounds.left -= 30f;
        outlineBounds.top -= 30f;
        outlineBounds.right += 30f;
        outlineBounds.bottom += 30f;

        // 旋转
        Matrix matrix = new Matrix();
        matrix.setRotate(-11f, center.x, center.y);
        // mapRect replaces outlineBounds with the axis-aligned box around the rect rotated -11
        // degrees about center, matching the rotation in onDraw.
        matrix.mapRect(outlineBounds);
    }

    public void init() {
        initAnimators();
        initStyles();

        reverse = true;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return outlineBounds.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The +11 rotate at the end undoes this one in place of save/restore; both helpers save
        // and restore their own skew.
        canvas.rotate(-11, center.x, center.y);
        drawOutlineAndBlocks(canvas);
        drawWords(canvas);
        canvas.rotate(11, center.x, center.y);
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#F4360C")),
                new ShapeStyle(Color.parseColor("#FFFFFF"))
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[]{
                new TextStyle(110f),
                new TextStyle(110f),
                new TextStyle(110f)
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "ONLY";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "AT";
        textStyles[1].fillPaint.setColor(Color.WHITE);

        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].text = "ENVATO";
        textStyles[2].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // This one Bezier easing drives every track in this view.
        BezierEasing easing = new BezierEasing(0.43f, 0, 0.09f, 0.85f, false);

        firstWordAnim.addKeyframe(moveFrameRange[0], moveFrameRange[1], moveValues[0], moveValues[1], easing);
        secondWordAnim.addKeyframe(moveFrameRange[2], moveFrameRange[3], moveValues[2], moveValues[3], easing);

        stretchAnim.addKeyframe(stretchFrameRange[0], stretchFrameRange[1], stretchValues[0], stretchValues[1], easing);

        slideAnim.addKeyframe(slideFrameRange[0], slideFrameRange[1], slideValues[0], slideValues[1], easing);
        tiltAnim.addKeyframe(tiltFrameRange[0], tiltFrameRange[1], tiltValues[0], tiltValues[1], easing);

        alphaAnim.addKeyframe(alphaFrameRange[0], alphaFrameRange[1], 0f, 255f, easing);
    }

    public void drawOutlineAndBlocks(Canvas canvas) {
        // The stroked part of the outline lies between distances pathLength*moveValue0 and
        // pathLength*moveValue1; the end track starts moving 10 frames before the start track.
        float moveValue0 = firstWordAnim.valueAt(currentFrame);
        float moveValue1 = secondWordAnim.valueAt(currentFrame);
        // Offsets are track values times row width; for example, a 600px row at stretch 2 sits
        // 1200px to the right of its resting place.
        float value0 = stretchAnim.valueAt(currentFrame) * line0Bounds.width();
        float value1 = slideAnim.valueAt(currentFrame) * line1Bounds.width();
        float value2 = tiltAnim.valueAt(currentFrame) * line2Bounds.width();

        canvas.save();
        // Translating to center, skewing and translating back skews horizontally about the view
        // center rather than the origin.
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);

        outlinePath.reset();
        outlinePath.lineTo(0, 0);
        pathMeasure.getSegment(pathLength * moveValue0, pathLength * moveValue1, outlinePath, true);
        // Stroke width is set on each draw; 12 matches the 6px half-stroke margins used in
        // refreshTextStyles.
        shapeStyles[1].setStrokeWidth(12f);
        drawPathStyled(canvas, outlinePath, 1);

        // Each block is drawn only from the first frame of its own offset keyframe.
        if (currentFrame >= stretchFrameRange[0]) {
            // Alpha is set on the shared fill style and put back to 255, so the other two blocks
            // draw opaque.
            shapeStyles[0].setAlpha((int) alphaAnim.valueAt(currentFrame));
            drawRectStyled(canvas, line0Bounds.left + value0, line0Bounds.top, line0Bounds.right + value0, line0Bounds.bottom, 0);
            shapeStyles[0].setAlpha(255);
        }
        if (currentFrame >= slideFrameRange[0]) {
            drawRectStyled(canvas, line1Bounds.left + value1, line1Bounds.top, line1Bounds.right + value1, line1Bounds.bottom, 0);
        }
        if (currentFrame >= tiltFrameRange[0]) {
            drawRectStyled(canvas, line2Bounds.left + value2, line2Bounds.top, line2Bounds.right + value2, line2Bounds.bottom, 0);
        }

        canvas.restore();
    }

    public void drawWords(Canvas canvas) {
        // Uses the same offsets and skew as drawOutlineAndBlocks, so each word stays centered on
        // its moving block.
        float value0 = stretchAnim.valueAt(currentFrame) * line0Bounds.width();
        float value1 = slideAnim.valueAt(currentFrame) * line1Bounds.width();
        float value2 = tiltAnim.valueAt(currentFrame) * line2Bounds.width();

        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);

        if (currentFrame >= stretchFrameRange[0]) {
            // Fake bold is applied again on each draw to both the fill and stroke paints.
            textStyles[0].fillPaint.setFakeBoldText(true);
            textStyles[0].strokePaint.setFakeBoldText(true);

            // Fades with the first block, then puts the style back to full alpha.
            textStyles[0].setAlpha((int) alphaAnim.valueAt(currentFrame));

            drawItemLines(canvas, textStyles[0], '\n', line0Bounds.centerX() + value0, line0Bounds.centerY(), 35f);

            textStyles[0].setAlpha(255);
        }
        if (currentFrame >= slideFrameRange[0]) {
            textStyles[1].fillPaint.setFakeBoldText(true);
            textStyles[1].strokePaint.setFakeBoldText(true);

            drawItemLines(canvas, textStyles[1], '\n', line1Bounds.centerX() + value1, line1Bounds.centerY(), 35f);
        }
        if (currentFrame >= tiltFrameRange[0]) {
            textStyles[2].fillPaint.setFakeBoldText(true);
            textStyles[2].strokePaint.setFakeBoldText(true);

            drawItemLines(canvas, textStyles[2], '\n', line2Bounds.centerX() + value2, line2Bounds.centerY(), 35f);
        }

        canvas.restore();
    }

}
