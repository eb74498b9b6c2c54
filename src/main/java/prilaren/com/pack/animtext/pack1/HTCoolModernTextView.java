/*
 * Draws a stroked box that opens around two text styles: three stacked words above a smaller
 * tagline. refreshTextStyles measures the text at fixed sizes and derives boundsRect, the box at
 * full size, and fitRect, which is reported as the view's maximum size and fit rect. Each frame,
 * the tracks give the box's width and height fractions, a box scale, and the text's scale, letter
 * spacing and alpha. The text is drawn first, clipped to the box's inner edge, and the stroke is
 * then drawn over it.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTCoolModernTextView extends AnimateTextView {

    /**
     * Set at the end of refreshTextStyles and returned by getAnimateMaxWidth, getAnimateMaxHeight
     * and getFitRect.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float textMaxWidth = 0;
    /**
     * Together with line1Height and line2Height, set in refreshTextStyles and used by drawText to
     * place the two styles at the top and bottom of the block.
     */
    private float textBlockHeight = 0;
    /**
     * Written by both drawBox and drawText; only drawText clips with it.
     */
    private RectF clipRect = new RectF();
    private float line1Height = 0;
    private float line2Height = 0;
    /**
     * The box at full size; the width and height tracks give fractions of it.
     */
    private RectF boundsRect = new RectF();

    /**
     * Four-element arrays hold an entrance pair then an exit pair. boxAlphas feed the box-width
     * fraction, titleAlphas the box-height fraction, and designOffsets and styleUpOffsets
     * letter-spacing values.
     */
    private static final int[] bgScaleFrames = new int[]{81, 129};
    private static final float[] bgScaleValues = new float[]{1.3f, 1f};
    private static final int[] boxFrames = new int[]{27, 80, 130, 166};
    private static final float[] boxAlphas = new float[]{0f, 1f, 1f, 0f};
    private static final int[] titleFrames = new int[]{0, 27, 166, 190};
    private static final float[] titleAlphas = new float[]{0f, 1f, 1f, 0f};
    private static final int[] coolFrames = new int[]{75, 123};
    private static final float[] coolScales = new float[]{1.3f, 1f};
    private static final int[] modernFrames = new int[]{78, 126};
    private static final float[] modernScales = new float[]{1.3f, 1f};
    private static final int[] designFrames = new int[]{30, 80, 130, 163};
    private static final float[] designOffsets = new float[]{-0.5f, 0f, 0f, -0.5f};
    private static final int[] styleFrames = new int[]{33, 62, 148, 180};
    private static final float[] styleAlphas = new float[]{0f, 1f, 1f, 0f};
    private static final int[] styleUpFrames = new int[]{33, 83, 130, 163};
    private static final float[] styleUpOffsets = new float[]{-0.5f, 0f, 0f, -0.5f};
    private static final int[] tailFrames = new int[]{33, 65, 148, 180};
    private static final float[] tailAlphas = new float[]{0f, 1f, 1f, 0f};

    KeyframeTrack bgScaleAnim = new KeyframeTrack();
    KeyframeTrack boxWidthAnim = new KeyframeTrack();
    KeyframeTrack boxHeightAnim = new KeyframeTrack();
    KeyframeTrack textScaleAnim1 = new KeyframeTrack();
    KeyframeTrack textOffsetAnim1= new KeyframeTrack();
    KeyframeTrack textAlphaAnim1 = new KeyframeTrack();
    KeyframeTrack textScaleAnim2 = new KeyframeTrack();
    KeyframeTrack textOffsetAnim2 = new KeyframeTrack();
    KeyframeTrack textAlphaAnim2 = new KeyframeTrack();

    public HTCoolModernTextView(Context context) {
        super(context);

        init();
    }

    public HTCoolModernTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#fb2c6a"));
        shapeStyles[0].setStrokeWidth(30);
        shapeStyles[0].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(160);
        textStyles[1] = new TextStyle(60);
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "COOL\nMODERN\nDESIGN";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "22 UNIQUE STYLES";
        textStyles[1].fillPaint.setColor(Color.WHITE);

    }

    private void initAnimators() {
        bgScaleAnim.addKeyframe(bgScaleFrames[0], bgScaleFrames[1],bgScaleValues[0], bgScaleValues[1],
                t -> easeInOutCubic(t));
        // The height opens over frames 0–27 before the width opens over 27–80. Closing reverses
        // this: the width shrinks over 130–166, then the height over 166–190.
        boxWidthAnim.addKeyframe(
                boxFrames[0],boxFrames[1],
                boxAlphas[0],boxAlphas[1],
                t -> easeInOutCubic(t));
        boxWidthAnim.addKeyframe(
                boxFrames[2],boxFrames[3],
                boxAlphas[2],boxAlphas[3],
                t -> easeInOutCubic(t));
        boxHeightAnim.addKeyframe(
                titleFrames[0],titleFrames[1],
                titleAlphas[0],titleAlphas[1],
                t -> easeInOutQuart(t));
        boxHeightAnim.addKeyframe(
                titleFrames[2],titleFrames[3],
                titleAlphas[2],titleAlphas[3],
                t -> easeInOutQuart(t));
        // The two text styles settle from 1.3 to 1 three frames apart (123 and 126).
        textScaleAnim1.addKeyframe(
                coolFrames[0],coolFrames[1],
                coolScales[0],coolScales[1],
                t -> easeInOutCubic(t));
        textScaleAnim2.addKeyframe(
                modernFrames[0],modernFrames[1],
                modernScales[0],modernScales[1],
                t -> easeInOutCubic(t));
        textOffsetAnim1.addKeyframe(
                designFrames[0],designFrames[1],
                designOffsets[0],designOffsets[1],
                t -> easeInOutQuart(t));
        textOffsetAnim1.addKeyframe(
                designFrames[2],designFrames[3],
                designOffsets[2],designOffsets[3],
                t -> easeInOutQuart(t));
        textAlphaAnim1.addKeyframe(
                styleFrames[0],styleFrames[1],
                styleAlphas[0],styleAlphas[1],
                t -> easeInOutQuad(t));
        textAlphaAnim1.addKeyframe(
                styleFrames[2],styleFrames[3],
                styleAlphas[2],styleAlphas[3],
                t -> easeInOutSine(t));
        textOffsetAnim2.addKeyframe(
                styleUpFrames[0],styleUpFrames[1],
                styleUpOffsets[0],styleUpOffsets[1],
                t -> easeInOutQuart(t));
        textOffsetAnim2.addKeyframe(
                styleUpFrames[2],styleUpFrames[3],
                styleUpOffsets[2],styleUpOffsets[3],
                t -> easeInOutQuart(t));
        textAlphaAnim2.addKeyframe(
                tailFrames[0],tailFrames[1],
                tailAlphas[0],tailAlphas[1],
                t -> easeInOutQuad(t));
        textAlphaAnim2.addKeyframe(
                tailFrames[2],tailFrames[3],
                tailAlphas[2],tailAlphas[3],
                t -> easeInOutSine(t));
    }

    /**
     * The box is boundsRect's size times the two fractions, centered on center. For example, a
     * 1130-wide boundsRect at fraction 0.5 gives w = 565 and left = center.x − 282.5. The 1.3→1
     * scale over frames 81–129 applies to the box only.
     */
    public void drawBox(Canvas canvas) {
        float bgScale = bgScaleAnim.valueAt(currentFrame);
        float widthScale = boxWidthAnim.valueAt(currentFrame);
        float heightScale = boxHeightAnim.valueAt(currentFrame);

        canvas.save();
        canvas.scale(bgScale, bgScale, center.x, center.y);

        float w = boundsRect.width() * widthScale;
        float h = boundsRect.height() * heightScale;
        float left = center.x - w / 2;
        float top = center.y - h / 2;
        float right = center.x + w / 2;
        float bottom = center.y + h / 2;

        // Skips the stroke while the height fraction is not positive, as at frame 0 and from frame
        // 190.
        if (heightScale > 0) {
            drawRectStyled(canvas, left, top, right, bottom, 0);
        }

        // Insetting by 15, half the stroke width set in initStyles, puts the clip on the
        // stroke's inner edge.
        clipRect.set(left + 15, top + 15, right - 15, bottom - 15);
        canvas.restore();
    }

    /**
     * The clip is recomputed here because onDraw calls this before drawBox, so drawBox's clipRect
     * would be one frame old. The clip is set before the scale, so it stays at the box's inner
     * edge while the text scales up to 1.3 and is cut by it.
     */
    public void drawText(Canvas canvas) {
        float boxW = boundsRect.width() * boxWidthAnim.valueAt(currentFrame);
        float boxH = boundsRect.height() * boxHeightAnim.valueAt(currentFrame);
        clipRect.set(center.x - boxW / 2 + 15, center.y - boxH / 2 + 15,
                center.x + boxW / 2 - 15, center.y + boxH / 2 - 15);
        float coolScale = textScaleAnim1.valueAt(currentFrame);
        float designOffset = textOffsetAnim1.valueAt(currentFrame);
        float styleAlpha = textAlphaAnim1.valueAt(currentFrame);

        canvas.save();
        canvas.clipRect(clipRect);
        canvas.scale(coolScale, coolScale, center.x, center.y);
        // The track value (−0.5 rising to 0 on entry) is applied each frame, after
        // refreshTextStyles set its own spacing.
        textStyles[0].setLetterSpacing(designOffset);
        // The alpha track runs 0 to 1; e.g. 0.5 becomes (int) 127.5 = 127.
        textStyles[0].setAlpha((int) (styleAlpha * 255));

        // Offsetting by half a style's height from the block's edge puts the first style at the
        // top and the second at the bottom. For example, heights of 500 and 80 give a block of
        // 648, so the styles land at center.y − 74 and center.y + 284.
        float textTop1 = center.y - textBlockHeight / 2 + line1Height / 2;
        drawItemLines(canvas, textStyles[0], '\n', center.x, textTop1, 40);

        coolScale = textScaleAnim2.valueAt(currentFrame);
        designOffset = textOffsetAnim2.valueAt(currentFrame);
        styleAlpha = textAlphaAnim2.valueAt(currentFrame);
        canvas.restore();

        canvas.save();
        canvas.clipRect(clipRect);
        canvas.scale(coolScale, coolScale, center.x, center.y);
        textStyles[1].setLetterSpacing(designOffset);
        textStyles[1].setAlpha((int) (styleAlpha * 255));

        float textTop2 = center.y + textBlockHeight / 2 - line2Height / 2;
        drawItemLines(canvas, textStyles[1], '\n', center.x, textTop2, 40);
        canvas.restore();
    }

    /**
     * Sizes and spacing are reset before measuring so the box always fits the text at these
     * values. updateCenter runs first because every rect below is built around center. Measuring
     * uses a copy of each fill paint.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();
        textStyles[0].setTextSize(160);
        textStyles[0].setLetterSpacing(0.10666667f);
        textStyles[1].setTextSize(60);
        textStyles[1].setLetterSpacing(0.04f);

        updateCenter(null);

        Paint p = new Paint();
        p.set(textStyles[0].fillPaint);
        float w1 = maxLineWidth(splitLines(textStyles[0].text, '\n'), p);
        line1Height = measureMultiLine(textStyles[0].text, '\n', 40, p, true);

        p.set(textStyles[1].fillPaint);
        float w2 = maxLineWidth(splitLines(textStyles[1].text, '\n'), p);
        line2Height = measureMultiLine(textStyles[1].text, '\n', 40, p, true);

        // 逻辑处理文字大小问题
        float padding = 30;
        textMaxWidth = Math.max(w1, w2);
        // Adds 68 px between and around the two styles.
        textBlockHeight = line1Height + line2Height + 17 * 4;
        // The box extends 150 + 15 beyond the text on each side. For example, textMaxWidth 800
        // gives a width of 800 + 300 + 30 = 1130.
        float left = center.x - (textMaxWidth / 2 + 150 + padding / 2);
        float top = center.y - (textBlockHeight / 2 + 150 + padding / 2);
        float right = center.x + (textMaxWidth / 2 + 150 + padding / 2);
        float bottom = center.y + (textBlockHeight / 2 + 150 + padding / 2);
        boundsRect.set(left, top, right, bottom);

        // Padding is added and the result divided by 0.75, so the box fills three quarters of the
        // fit rect: (30 + 1130) / 0.75 ≈ 1546.7.
        float fitWidth = (padding + boundsRect.width()) / 0.75f;
        float fitHeight = (padding + boundsRect.height()) / 0.75f;
        fitRect.set(center.x - fitWidth / 2, center.y - fitHeight / 2, center.x + fitWidth / 2, center.y + fitHeight / 2);
    }

    /**
     * initAnimators reads only the static arrays and easing functions, so it does not depend on
     * initStyles running first.
     */
    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    /**
     * Returns the field itself, so callers see the values refreshTextStyles writes later.
     */
    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * Frame 129 ends the box scale; every entrance has finished by 126, and the first exit starts
     * at 130.
     */
    @Override
    public int getStillFrame() {
        return 129;
    }

    @Override
    public int getTotalFrame() {
        // Matches the end of the box-height close, at 190.
        return 190;
    }

    /**
     * The text is drawn first so the box stroke lands on top of the text edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawText(canvas);

        drawBox(canvas);

    }
}
