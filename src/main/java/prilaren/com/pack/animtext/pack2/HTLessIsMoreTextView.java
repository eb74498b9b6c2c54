/*
 * Draws a quotation animation: the whole scene is scaled about the view center, a stroked box
 * flips in and out around its horizontal axis while fading, two large quote glyphs slide in and
 * out at opposite corners, and the text is revealed word by word inside the box. refreshTextStyles
 * derives every rectangle (text, box, quote glyph, fit area) from the measured text. The draw
 * methods read those rectangles together with the keyframe tracks sampled at currentFrame, so
 * layout must be refreshed before drawing. onDraw applies the scale once and paints box and quotes
 * before the text so the words sit on top.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLessIsMoreTextView extends AnimateTextView {
    /**
     * Each pair of frames below bounds one keyframe segment in initAnimators, and each value array
     * lines up index by index with its frame array.
     */
    private static final int[] scaleFrames = {67, 113};
    private static final float[] scaleValues = {0.85f, 1 * 1.f};
    /**
     * Used as degrees for the box's camera rotation about X: -90 to 0 flips the box in, and 0 to
     * 90 flips it out.
     */
    private static final int[] xShiftFrames = {10, 110, 114, 162};
    private static final float[] xShiftValues = {-90.f, 0 * 1.0f, 0 * 1.0f, 90.f};
    private static final int[] yFadeFrames = {43, 72, 123, 152};
    private static final float[] yFadeValues = {0.f, 1, 1, 0.f};
    /**
     * Reveal progress for drawRevealText: the 1 to 0 segment brings words in, and the 0 to -1
     * segment takes them out starting from the last word.
     */
    private static final int[] quoteFadeFrames = {17, 77, 116, 154};
    private static final float[] quoteFadeValues = {1, 0.f, 0.f, -1};
    /**
     * Offsets in quote-glyph widths: the first pair moves the opening quote horizontally into
     * place, and the second pair moves it vertically out.
     */
    private static final int[] openQuoteFrames = {24, 77, 116, 169};
    private static final float[] openQuoteValues = {2, 0.f, 0.f, 2};
    /**
     * Same scheme for the closing quote, measured in the 180-degree rotated frame it is drawn in.
     */
    private static final int[] closeQuoteFrames = {58, 110, 121, 172};
    private static final float[] closeQuoteValues = {2, 0.f, 0.f, 2};
    /**
     * Quote area enlarged by 10% on each side; it clips the quotes and is reported as the view's
     * fit bounds.
     */
    private RectF fitRect = new RectF();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private RectF textBounds = new RectF();
    private float textHeight = 0;
    private float textWidth = 0;
    /**
     * Stroked box, 6 px larger on each side than the padded text area; it also clips the text.
     */
    private RectF boxRect = new RectF();
    /**
     * Rest position of the opening quote at the top-left corner; its width, one glyph wide, is the
     * unit for all quote offsets.
     */
    private RectF quoteBounds = new RectF();
    private float quoteGlyphHeight = 0;
    private float quoteGlyphWidth = 0;
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack alphaAnim = new KeyframeTrack();
    protected KeyframeTrack revealAnim = new KeyframeTrack();
    protected KeyframeTrack quoteXAnim = new KeyframeTrack();
    protected KeyframeTrack closeQuoteXAnim = new KeyframeTrack();
    protected KeyframeTrack quoteYAnim = new KeyframeTrack();
    protected KeyframeTrack closeQuoteYAnim = new KeyframeTrack();

    public HTLessIsMoreTextView(Context context) {
        super(context);
        init();
    }

    public HTLessIsMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#2D8DDF")), new ShapeStyle(Color.parseColor("#2D8DDF"))};
        shapeStyles[0].setTextSize(280);
        shapeStyles[0].setTextAlign(Paint.Align.CENTER);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        textStyles = new TextStyle[]{new TextStyle(80)};
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "LESS IS MORE WORK.";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void initAnimators() {
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> easeInOutCubic(f));
        rotateAnim.addKeyframe(xShiftFrames[0], xShiftFrames[1], xShiftValues[0], xShiftValues[1], f -> easeInOutQuart(f));
        rotateAnim.addKeyframe(xShiftFrames[2], xShiftFrames[3], xShiftValues[2], xShiftValues[3], f -> easeInOutQuart(f));
        alphaAnim.addKeyframe(yFadeFrames[0], yFadeFrames[1], yFadeValues[0], yFadeValues[1], f -> easeInOutCubic(f));
        alphaAnim.addKeyframe(yFadeFrames[2], yFadeFrames[3], yFadeValues[2], yFadeValues[3], f -> easeInOutCubic(f));
        revealAnim.addKeyframe(quoteFadeFrames[0], quoteFadeFrames[1], quoteFadeValues[0], quoteFadeValues[1], f -> easeInOutQuart(f));
        revealAnim.addKeyframe(quoteFadeFrames[2], quoteFadeFrames[3], quoteFadeValues[2], quoteFadeValues[3], f -> easeInOutCubic(f));
        quoteXAnim.addKeyframe(openQuoteFrames[0], openQuoteFrames[1], openQuoteValues[0], openQuoteValues[1], f -> easeInOutCubic(f));
        closeQuoteXAnim.addKeyframe(openQuoteFrames[2], openQuoteFrames[3], openQuoteValues[2], openQuoteValues[3], f -> easeInOutQuart(f));
        quoteYAnim.addKeyframe(closeQuoteFrames[0], closeQuoteFrames[1], closeQuoteValues[0], closeQuoteValues[1], f -> easeInOutCubic(f));
        closeQuoteYAnim.addKeyframe(closeQuoteFrames[2], closeQuoteFrames[3], closeQuoteValues[2], closeQuoteValues[3], f -> easeInOutQuart(f));
    }

    /**
     * Each word of a paragraph owns an equal slice of 0..1, and absValue = 1 - |progress| decides
     * how many slices are filled. Finished words sit on the baseline, the word in progress is
     * offset by up to lineHeight, and later words are skipped. Example with four words and
     * progress 0.6: absValue is 0.4, so word 0 is whole. Word 1 is partway through its 0.25-0.5
     * slice and is shifted by (0.5-0.4)*4 = 0.4 lineHeight, while words 2 and 3 are not drawn.
     * Every paragraph uses the same slices in parallel.
     */
    public void drawRevealText(Canvas canvas, TextStyle textStyle, char splitter, float x, float y, float lineHeight, float progress) {
        if (textStyle == null) return;
        float absValue = 1.f - Math.abs(progress);
        float textY = y;
        // Positive progress shifts the partial word up (smaller y) and negative progress shifts it
        // down. At progress 0 every word is whole, so the sign has no effect.
        int sign = (progress > 0) ? 1 : -1;
        String[] paragraphs = splitLines(textStyle.text, '\n');
        for (String paragraph : paragraphs) {
            String[] lines = splitLines(paragraph, splitter);
            float textX = x;
            for (int j = 0; j < lines.length; j++) {
                float nextLineStart = (float) (j + 1) / lines.length;
                float lineStart = (float) j / lines.length;
                if (absValue >= nextLineStart) {
                    drawTextItem(canvas, lines[j], textX, textY, textStyle);
                } else if (absValue > lineStart) {
                    float verticalProgress = (nextLineStart - absValue) * lines.length;
                    drawTextItem(canvas, lines[j], textX, textY - verticalProgress * lineHeight * sign, textStyle);
                } else {
                    // The remaining words of this paragraph are not reached; the next paragraph
                    // starts again at word 0.
                    break;
                }
                // Advances by the word plus one splitter width, which relies on left-aligned text
                // so that x is the word's left edge.
                textX = textX + textStyle.fillPaint.measureText(lines[j] + splitter, 0, lines[j].length() + 1);
            }
            // The 30 matches the line spacing passed to measureMultiLine in refreshTextStyles.
            textY += measureLineHeight(textStyle.fillPaint) + 30;
        }
    }

    public void drawBoxAndQuotes(Canvas canvas) {
        float angle = rotateAnim.valueAt(currentFrame);
        float alpha = alphaAnim.valueAt(currentFrame);
        float openQuoteX = quoteXAnim.valueAt(currentFrame);
        float closeQuoteX = closeQuoteXAnim.valueAt(currentFrame);
        float openQuoteY = quoteYAnim.valueAt(currentFrame);
        float closeQuoteY = closeQuoteYAnim.valueAt(currentFrame);
        // Converts the quote offsets from glyph-width units to pixels.
        openQuoteX *= quoteBounds.width();
        closeQuoteX *= quoteBounds.width();
        openQuoteY *= quoteBounds.width();
        closeQuoteY *= quoteBounds.width();
        // While the box is faded out, both the camera work and the box drawing are skipped.
        if (alpha > 0) {
            // Camera state is saved and restored so each frame's rotation starts fresh; only the
            // resulting matrix is kept.
            camera.save();
            matrix.reset();
            camera.rotateX(angle);
            camera.getMatrix(matrix);
            camera.restore();
            // scale the perspective terms by screen density
            float density = getContext().getResources().getDisplayMetrics().density;
            float[] values = new float[9];
            matrix.getValues(values);
            values[6] /= density;
            values[7] /= density;
            matrix.setValues(values);
            // Pivots the rotation on the box center: the pre-translate moves the pivot to the
            // origin, and the post-translate moves it back.
            matrix.preTranslate(-center.x, -boxRect.centerY());
            matrix.postTranslate(center.x, boxRect.centerY());
            // Style 1 is the stroked paint, and alpha 0..1 maps to 0..255.
            shapeStyles[1].setAlpha((int) (alpha * 255));
            shapeStyles[1].setStrokeWidth(12);
            canvas.save();
            canvas.concat(matrix);
            drawRectIn(canvas, boxRect, 1);
            canvas.restore();
        }
        // The opening quote is visible between frames 24 and 169, exclusive. Its x offset slides
        // it in and its y offset drops it out, and the clip to fitRect hides it beyond the
        // enlarged quote area.
        if (currentFrame > openQuoteFrames[0] && currentFrame < openQuoteFrames[3]) {
            canvas.save();
            canvas.clipRect(fitRect);
            drawTextStyled(canvas, "“", quoteBounds.centerX() + openQuoteX, quoteBounds.bottom + closeQuoteX, 0);
            canvas.restore();
        }
        // The closing quote is visible between frames 58 and 169, exclusive.
        if (currentFrame > closeQuoteFrames[0] && currentFrame < openQuoteFrames[3]) {
            canvas.save();
            canvas.clipRect(fitRect);
            // Rotating 180 degrees about the view center turns the same glyph into a closing quote
            // at the opposite corner, so its offsets act in reversed directions on screen.
            canvas.rotate(180, center.x, center.y);
            drawTextStyled(canvas, "“", quoteBounds.centerX() + openQuoteY, quoteBounds.bottom + closeQuoteY, 0);
            canvas.restore();
        }
    }

    /**
     * Clips the text to the box, inset 6 px at top and bottom, so words offset during the reveal
     * are cut off at the box edges. The first baseline sits one line height below textBounds.top.
     */
    public void drawBody(Canvas canvas) {
        float reveal = revealAnim.valueAt(currentFrame);
        canvas.save();
        canvas.clipRect(boxRect.left, boxRect.top + 6, boxRect.right, boxRect.bottom - 6);
        drawRevealText(canvas, textStyles[0], ' ', textBounds.left, textBounds.top + measureLineHeight(textStyles[0].fillPaint), textBounds.height() + 70, reveal);
        canvas.restore();
    }

    /**
     * Recomputes all layout from the current text and center; the draw methods and
     * getAnimateMaxWidth read the rectangles set here.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        viewWidth = getWidth();
        viewHeight = getHeight();
        Paint tempPaint = new Paint();
        tempPaint.set(textStyles[0].fillPaint);
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 30, tempPaint, true);
        // Only the left, top and height of textBounds are read later.
        textBounds.set(center.x - textWidth / 2, center.y - textHeight / 2, center.x - textWidth / 2, center.y + textHeight / 2);
        float boxHeight = textHeight + 140;
        float boxWidth = textWidth + 200;
        // Example: textWidth 800 gives boxWidth 1000, and 6 more on each side makes the stroked
        // box 1012 wide.
        boxRect.set(center.x - boxWidth / 2 - 6, center.y - boxHeight / 2 - 6, center.x + boxWidth / 2 + 6, center.y + boxHeight / 2 + 6);
        tempPaint.set(shapeStyles[0]);
        Rect glyphRect = new Rect();
        // Glyph height is measured over "A“”" with the quote paint at size 280, and the width from
        // the opening quote alone.
        tempPaint.getTextBounds("A“”", 0, 3, glyphRect);
        quoteGlyphHeight = Math.abs(glyphRect.height());
        quoteGlyphWidth = tempPaint.measureText("“", 0, 1);
        // The quote area spans the box plus 164 and two glyph widths; boxWidth 1000 with a glyph
        // width of 100 gives 1364.
        float quoteWidth = boxWidth + 140 + 24 + quoteGlyphWidth * 2;
        quoteBounds.set(center.x - quoteWidth / 2, center.y - boxHeight / 2 - 12, quoteGlyphWidth + (center.x - quoteWidth / 2), quoteGlyphHeight + (center.y - boxHeight / 2 - 12));
        fitRect.set(center.x - quoteWidth / 2, center.y - boxHeight / 2 - 12, center.x + quoteWidth / 2, center.y + boxHeight / 2 + 12);
        float scaledRatio = 0.1f;
        // Grows the area by 10% of its width and height on each side, so the 1364 example becomes
        // 1636.8 wide, leaving room for quotes offset outward.
        fitRect.set(
                fitRect.left - fitRect.width() * scaledRatio, fitRect.top - fitRect.height() * scaledRatio,
                fitRect.right + fitRect.width() * scaledRatio, fitRect.bottom + fitRect.height() * scaledRatio
        );
    }

    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    /**
     * Reads fitRect, which stays all zeros until refreshTextStyles has run.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * At frame 113 the scale has finished, the box is upright and opaque, the text is fully
     * revealed and both quotes are at rest.
     */
    @Override
    public int getStillFrame() {
        return scaleFrames[1];
    }

    /**
     * Frame 172 is the last keyframe of any track.
     */
    @Override
    public int getTotalFrame() {
        return closeQuoteFrames[3];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A scale from 0.85 to 1 over frames 67-113, about the view center, wraps both draw calls.
        float scale = scaleAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y);
        drawBoxAndQuotes(canvas);
        drawBody(canvas);
        canvas.restore();
    }
}
