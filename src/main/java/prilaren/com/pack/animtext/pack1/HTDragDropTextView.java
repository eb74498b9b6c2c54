/*
 * Draws a multi-line text card that builds in overlapping phases, all read from one frame counter.
 * A crosshair (style 1) grows over frames 0–20 and then slides diagonally across the text area. A
 * stroked rectangle (style 0) opens from that area's top-left corner over frames 21–71. Meanwhile
 * the text slides in from the lower right, clipped to the rectangle's inner edge.
 * refreshTextStyles measures the text and derives textBounds and fitBounds. onDraw must call
 * drawBoxAndCrosshair before drawText, because the first writes clipBounds and the second clips to
 * it.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTDragDropTextView extends AnimateTextView {

    /**
     * Crosshair position as a fraction of textBounds on both axes. It ends at 1.05, so the
     * crosshair stops slightly past the bottom-right corner, and refreshTextStyles widens
     * fitBounds by that extra 0.05.
     */
    private static final int[] sweepFrames = new int[]{20, 70};
    private static final float[] sweepValues = new float[]{0f, 1.05f};

    private static final int[] lineFrames = new int[]{0, 20};
    private static final float[] lineValues = new float[]{0f, 1f};

    /**
     * Width uses value entries 0–1 and height entries 2–3; both grow from 0 to 1 over the same
     * frames, so the box opens out from its top-left corner.
     */
    private static final int[] scaleFrames = new int[]{21, 71};
    private static final float[] scaleValues = new float[]{0f, 1f, 0f, 1f};

    /**
     * Multipliers of textHeight for the text offset on x (entries 0–1) and y (entries 2–3); going
     * from 1 to 0 slides the text diagonally from the lower right into the center.
     */
    private static final int[] textFrames = new int[]{21, 71};
    private static final float[] textValues = new float[]{1f, 0f, 1f, 0f};

    /**
     * Area the animation needs, rebuilt in refreshTextStyles and padded further by getFitRect.
     */
    private RectF fitBounds = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF textBounds = new RectF();

    /**
     * Inner edge of the drawn rectangle, written by drawBoxAndCrosshair each frame and read by
     * drawText as its clip.
     */
    private RectF clipBounds = new RectF();

    private float textWidth = 0;
    private float textHeight = 0;

    protected KeyframeTrack sweepAnim = new KeyframeTrack();
    protected KeyframeTrack lineLengthAnim = new KeyframeTrack();
    protected KeyframeTrack widthScaleAnim = new KeyframeTrack();
    protected KeyframeTrack heightScaleAnim = new KeyframeTrack();
    protected KeyframeTrack textXAnim = new KeyframeTrack();
    protected KeyframeTrack textYAnim = new KeyframeTrack();

    /**
     * Both stroke styles use width 25, which is why the bounds code insets or pads by 12.5, half
     * the stroke.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#8b33f6"));
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(25);
        shapeStyles[1] = new ShapeStyle(Color.RED);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(25);

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(140);
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "TO GET SOMETHING\nYOU NEVER HAD\nYOU HAVE TO DO SOMETHING\nYOU NEVER DID";
    }

    private void initAnimators() {
        BezierEasing sweepEasing = new BezierEasing(0.44f, 0, 0.15f, 0.88f, false);
        sweepAnim.addKeyframe(sweepFrames[0], sweepFrames[1], sweepValues[0], sweepValues[1], sweepEasing);
        lineLengthAnim.addKeyframe(lineFrames[0], lineFrames[1], lineValues[0], lineValues[1], sweepEasing);
        widthScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], sweepEasing);
        heightScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[2], scaleValues[3], sweepEasing);
        textXAnim.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1], sweepEasing);
        textYAnim.addKeyframe(textFrames[0], textFrames[1], textValues[2], textValues[3], sweepEasing);
    }

    public HTDragDropTextView(Context context) {
        super(context);
        init();
    }

    public HTDragDropTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Before frame 21 both scale tracks are 0, so the rectangle and the clip have no size and only
     * the crosshair is visible.
     */
    public void drawBoxAndCrosshair(Canvas canvas) {
        final int currentFrame = this.currentFrame;
        float sweepProgress = sweepAnim.valueAt(currentFrame);
        float lineLength = lineLengthAnim.valueAt(currentFrame);
        float wSacle = widthScaleAnim.valueAt(currentFrame);
        float hScale = heightScaleAnim.valueAt(currentFrame);

        float w = ((textBounds.right - textBounds.left) * wSacle);
        float h = ((textBounds.bottom - textBounds.top) * hScale);
        drawRectStyled(canvas, textBounds.left, textBounds.top, textBounds.left + w, textBounds.top + h, 0);
        // The inset of half the stroke width makes the text disappear under the inner edge of the
        // stroke instead of being drawn across it.
        clipBounds.set(textBounds.left + 12.5f, textBounds.top + 12.5f,
                textBounds.left + w - 12.5f, textBounds.top + h - 12.5f);

        float x =textBounds.left + (textBounds.right - textBounds.left) * sweepProgress;
        float y = textBounds.top + (textBounds.bottom - textBounds.top) * sweepProgress;
        // Half-length of each crosshair arm: 0 at frame 0 and 50 once lineLengthAnim reaches 1 at
        // frame 20, giving a cross 100 units wide and tall.
        float ex = lineLength * 100f / 2f;
        drawLineStyled(canvas, x, y - ex, x, y + ex, 1);
        drawLineStyled(canvas, x - ex, y, x + ex, y, 1);
    }

    public void drawText(Canvas canvas) {
        final int currentFrame = this.currentFrame;
        canvas.save();
        canvas.clipRect(clipBounds);

        // Both offsets scale by textHeight, so x and y start equal. For example, with textHeight
        // 600 the text starts 600 right of and 600 below center, and it arrives at center at frame
        // 71.
        float transX = textXAnim.valueAt(currentFrame) * textHeight;
        float transY = textYAnim.valueAt(currentFrame) * textHeight;

        // Matches the size 140 used for measuring in refreshTextStyles, so the drawn text fits the
        // computed bounds.
        textStyles[0].setTextSize(140);

        float tx = center.x + transX;
        float ty = center.y + transY;
        drawItemLines(canvas, textStyles[0], '\n', tx, ty, 30f);

        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Measures on a copy of the paint so the shared style is left unchanged.
        Paint measurePaint = new Paint(textStyles[0].fillPaint);
        measurePaint.setTextSize(140);
        String[] lines = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(lines, measurePaint);
        textHeight = measureMultiLine(textStyles[0].text,'\n', 30f, measurePaint, true);

        // Pads the measured text by 130 horizontally and 200 vertically, plus 12.5 for half the
        // stroke. For example, textWidth 1000 gives a box 1285 wide centered on center.x.
        float l = center.x - textWidth / 2f - 130 - 12.5f;
        float t = center.y - textHeight / 2f - 200 - 12.5f;
        float r = center.x + textWidth / 2f + 130 + 12.5f;
        float b = center.y + textHeight / 2f + 200 + 12.5f;
        textBounds.set(l, t, r, b);

        // cl equals textBounds.left, while cr adds w times 0.05 for the crosshair overshoot; for w
        // 1285 the right edge gains about 64. The top gets 50 and the bottom 100 of extra room,
        // and each side a further 50.
        float w = textBounds.width() * 1f;
        float cl = center.x - w / 2f;
        float cr = center.x + w / 2f + w * (sweepValues[1] - 1);
        float ct = textBounds.top - 50;
        float cb = textBounds.bottom + 100;
        fitBounds.set(cl - 50, ct, cr + 50, cb);
    }

    public void init() {
        initAnimators();
        initStyles();

        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    public RectF getFitRect() {
        // A new RectF is built on each call, so callers can change it without touching fitBounds;
        // every side is widened by 20 divided by fitScale.
        float p = 20 / fitScale;
        return new RectF(fitBounds.left - p, fitBounds.top - p, fitBounds.right + p, fitBounds.bottom + p);
    }

    @Override
    public int getStillFrame() {
        // Frame 70 is where the sweep ends; the scale and text tracks finish one frame later, at
        // 71.
        return 70;
    }

    @Override
    public int getTotalFrame() {
        return 140;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoxAndCrosshair(canvas);

        drawText(canvas);
    }

}
