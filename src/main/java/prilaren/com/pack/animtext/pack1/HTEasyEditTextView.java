/*
 * Animates a stroked outline around three lines of text. Two pieces of one closed rectangular path
 * grow, one from the path's start and one from its midpoint, until only small gaps remain; they
 * hold, then shrink away. Meanwhile the whole outline eases from 1.4 times to normal size. The
 * text has its own scale track. It fades in while its line spacing opens from a negative value,
 * then its letter spacing tightens as it fades out. refreshTextStyles builds the path and its
 * PathMeasure from the measured text, and onDraw reads every track at currentFrame and draws the
 * outline before the text.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTEasyEditTextView extends AnimateTextView {

    /**
     * Outline scale over frames 64–120; getAnimateMaxWidth and getAnimateMaxHeight use
     * introScales[0] so the view leaves room for the 1.4 starting size.
     */
    private static final int[] introFrames = new int[]{64, 120};
    private static final float[] introScales = new float[]{1.4f, 1f};
    /**
     * The text scale runs on its own, slightly earlier timing, frames 60–108.
     */
    private static final int[] settleFrames = new int[]{60, 108};
    private static final float[] settleScales = new float[]{1.4f, 1f};
    /**
     * Fractions of outlineLength for the first outline piece. It opens from the midpoint 0.5 to
     * span 0.558–0.943 by frame 60 and holds until 120. Then both ends run to 1, so it shrinks to
     * nothing by 160.
     */
    private static final int[] pathFrames = new int[]{0, 60, 120, 160};
    private static final float[] pathLeadValues = new float[]{0.5f, 0.558f, 0.558f, 1f};
    private static final float[] pathTailValues = new float[]{0.5f, 0.943f, 0.943f, 1f};

    /**
     * Second piece: from 0 it opens to span 0.057–0.443, holds, then both ends meet at 0.5.
     * Together the two pieces leave gaps of about 0.115 of the length around the path's start and
     * around its midpoint.
     */
    private static final int[] fadeFrames = new int[]{0, 60, 120, 160};
    private static final float[] fadeValues = new float[]{0f, 0.057f, 0.057f, 0.5f};
    private static final float[] fadeTailValues = new float[]{0f, 0.443f, 0.443f, 0.5f};
    /**
     * Letter spacing for the closing phase, reaching -1 em by frame 150; this track is added
     * without an easing function.
     */
    private static final int[] textFrames = new int[]{120, 150};
    private static final float[] textValues = new float[]{0f, -1};

    /**
     * Line spacing handed to drawItemLines: it starts negative so the lines overlap, and reaches
     * 60.76 by frame 45.
     */
    private static final int[] sizeFrames = new int[]{0, 45};
    private static final float[] sizeValues = new float[]{0f - 10.56f, 60.76f};

    /**
     * The text fades in over frames 0–40, stays opaque until 120 and fades out by 144.
     */
    private static final int[] alphaFrames = new int[]{0, 40, 120, 144};
    private static final float[] alphaValues = new float[]{0f, 1f, 1f, 0};

    private RectF paddedBounds = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF textBounds = new RectF();

    /**
     * Reused destination for each drawn piece; outlineMeasure holds the full outline built in
     * refreshTextStyles, and outlineLength holds its length.
     */
    private Path outlinePath = new Path();
    private PathMeasure outlineMeasure = new PathMeasure();
    private float outlineLength = 0;

    protected KeyframeTrack outerScaleAnim = new KeyframeTrack();
    protected KeyframeTrack pathLeadAnim = new KeyframeTrack();
    protected KeyframeTrack pathTailAnim = new KeyframeTrack();
    protected KeyframeTrack pathLeadAltAnim = new KeyframeTrack();
    protected KeyframeTrack pathTailAltAnim = new KeyframeTrack();

    protected KeyframeTrack textScaleAnim = new KeyframeTrack();
    protected KeyframeTrack textSpacingAnim = new KeyframeTrack();
    protected KeyframeTrack textSizeAnim = new KeyframeTrack();
    protected KeyframeTrack textAlphaAnim = new KeyframeTrack();

    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#fb3066"));
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(30);

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(180);
        textStyles[0].text = "EASY\nTO\nEDIT";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        outerScaleAnim.addKeyframe(introFrames[0], introFrames[1], introScales[0], introScales[1], f -> easeInOutQuart(f));
        textScaleAnim.addKeyframe(settleFrames[0], settleFrames[1], settleScales[0], settleScales[1], f -> easeInOutQuart(f));
        pathLeadAnim.addKeyframe(pathFrames[0], pathFrames[1], pathLeadValues[0], pathLeadValues[1], f -> easeInOutQuart(f));
        pathLeadAnim.addKeyframe(pathFrames[2], pathFrames[3], pathLeadValues[2], pathLeadValues[3], f -> easeInOutQuart(f));
        pathTailAnim.addKeyframe(pathFrames[0], pathFrames[1], pathTailValues[0], pathTailValues[1], f -> easeInOutCubic(f));
        pathTailAnim.addKeyframe(pathFrames[2], pathFrames[3], pathTailValues[2], pathTailValues[3], f -> easeInOutQuart(f));

        pathLeadAltAnim.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], f -> easeInOutQuart(f));
        pathLeadAltAnim.addKeyframe(fadeFrames[2], fadeFrames[3], fadeValues[2], fadeValues[3], f -> easeInOutQuart(f));
        pathTailAltAnim.addKeyframe(fadeFrames[0], fadeFrames[1], fadeTailValues[0], fadeTailValues[1], f -> easeInOutCubic(f));
        pathTailAltAnim.addKeyframe(fadeFrames[2], fadeFrames[3], fadeTailValues[2], fadeTailValues[3], f -> easeInOutQuart(f));

        textSpacingAnim.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1]);
        textSizeAnim.addKeyframe(sizeFrames[0], sizeFrames[1], sizeValues[0], sizeValues[1], f -> easeInOutQuad(f));
        textAlphaAnim.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], f -> easeInOutQuart(f));
        textAlphaAnim.addKeyframe(alphaFrames[2], alphaFrames[3], alphaValues[2], alphaValues[3], f -> easeInOutQuad(f));
    }

    public HTEasyEditTextView(Context context) {
        super(context);
        init();
    }

    public HTEasyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both pieces are cut from the same measured outline and drawn with style 0 inside one scale
     * transform around center.
     */
    public void drawOutlineSegments(Canvas canvas) {
        float scale = outerScaleAnim.valueAt(currentFrame);

        float pathLead = pathLeadAnim.valueAt(currentFrame);
        float pathTail = pathTailAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        // getSegment appends to its destination, so the path is reset before each piece is cut;
        // passing true for startWithMoveTo starts the piece with its own moveTo.
        outlinePath.reset();
        outlinePath.lineTo(0f, 0f);
        outlineMeasure.getSegment(pathLead * outlineLength, pathTail * outlineLength, outlinePath, true);
        drawPathStyled(canvas, outlinePath, 0);

        pathLead = pathLeadAltAnim.valueAt(currentFrame);
        pathTail = pathTailAltAnim.valueAt(currentFrame);
        outlinePath.reset();
        outlinePath.lineTo(0f, 0f);
        outlineMeasure.getSegment(pathLead * outlineLength, pathTail * outlineLength, outlinePath, true);
        drawPathStyled(canvas, outlinePath, 0);

        canvas.restore();
    }

    /**
     * The alpha track's 0–1 value is mapped to 0–255 for the paint below.
     */
    public void drawText(Canvas canvas) {
        float scale = textScaleAnim.valueAt(currentFrame);
        float spacing = textSpacingAnim.valueAt(currentFrame);
        float size = textSizeAnim.valueAt(currentFrame);
        float alpha = textAlphaAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);

        // The animated spacing and alpha are written into the shared style and put back after
        // drawing. As a result, refreshTextStyles, which copies fillPaint to measure, sees the
        // original values.
        float oldSpacing = textStyles[0].fillPaint.getLetterSpacing();
        int oldAlpha = textStyles[0].fillPaint.getAlpha();
        textStyles[0].setLetterSpacing(spacing);
        textStyles[0].setAlpha((int) (alpha * 255f));

        // The animated size value is passed as the gap between lines, not as the text size.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, size);
        textStyles[0].fillPaint.setLetterSpacing(oldSpacing);
        textStyles[0].strokePaint.setLetterSpacing(oldSpacing);
        textStyles[0].setAlpha(oldAlpha);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        TextStyle txtStyle0 = textStyles[0];
        Paint measurePaint = new Paint(txtStyle0.fillPaint);
        String[] list = splitLines(txtStyle0.text, '\n');
        float w = maxLineWidth(list, measurePaint);
        float h = measureMultiLine(txtStyle0.text, '\n', 45, measurePaint, true);

        // Pads the measured text by 240 on every side. For example, text 700 wide and 600 tall
        // gives a box of 1180 by 1080.
        float l = center.x - w / 2f - 240;
        float t = center.y - h / 2f - 240;
        float r = center.x + w / 2f + 240;
        float b = center.y + h / 2f + 240;
        textBounds.set(l, t, r, b);

        // The path starts at the top-right corner and runs down, left, up and right, overshooting
        // the corner by 15 before closing back, so its length is 2W + 2H + 30. Half of that lands
        // 15 up the left side from the bottom-left corner, where the pieces meet at 0.5.
        Path path = new Path();
        path.moveTo(textBounds.right, textBounds.top);
        path.lineTo(textBounds.right, textBounds.bottom);
        path.lineTo(textBounds.left, textBounds.bottom);
        path.lineTo(textBounds.left, textBounds.top);
        path.lineTo(textBounds.right + 15, textBounds.top);
        path.close();
        outlineMeasure.setPath(path, true);
        outlineLength = outlineMeasure.getLength();

        paddedBounds.set(textBounds.left - 30, textBounds.top - 30, textBounds.right + 30, textBounds.bottom + 30);
    }

    public void init() {
        initStyles();
        initAnimators();
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Scales by the 1.4 starting outline size so the largest frame fits.
        return textBounds.height() * introScales[0];
    }

    @Override
    protected float getAnimateMaxWidth() {
        return textBounds.width() * introScales[0];
    }

    @Override
    public int getStillFrame() {
        // Frame 120 ends the hold: the outline scale has reached 1, both pieces are fully open and
        // the text is still opaque.
        return 120;
    }

    @Override
    public int getTotalFrame() {
        // Frames 120–160 close the outline pieces; 160 is where the last path keyframes end.
        return 160;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOutlineSegments(canvas);

        drawText(canvas);
    }

}
