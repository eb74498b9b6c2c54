/*
 * Draws a price tag animation. Over frames 0 to 60 a stroke traces a tag outline with a pointed
 * left end, and over frames 50 to 70 the filled tag fades in. From frame 60 the text is typed onto
 * the tag body one character at a time. refreshTextStyles must run before drawing, because it
 * measures the text and builds the outline, its PathMeasure and the line offsets that onDraw
 * reads. The typing step overwrites textStyles[0].text while it draws and sets the full text back
 * afterwards.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTShop4TextView extends AnimateTextView {
    /**
     * Entries 0 and 1 bound the outline trace and entries 2 and 3 the fill fade; typeFrames bounds
     * the typing, which ends on frame 179, the last of the 180 frames.
     */
    private static final int[] frameRanges     = {0, 60, 50, 70};
    private static final int[] typeFrames     = {60, 179};

    public HTShop4TextView(Context context) {
        super(context);
        init();
    }

    public HTShop4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private KeyframeTrack alphaCurve = new KeyframeTrack();
    private KeyframeTrack progressCurve = new KeyframeTrack();
    private KeyframeTrack typeCurve = new KeyframeTrack();
    private String fullText;
    /**
     * Start index of each line inside fullText, counting each line break as one character, plus a
     * final entry holding the text length; for "$50\nOFF" it holds 0, 4, 7.
     */
    private int[] lineOffsets;

    private float pathHeight;
    private float animWidth;
    private float textWidth;
    private float textHeight;
    private Path outlinePath = new Path();
    private Path strokePath = new Path();
    private PathMeasure pathMeasure;

    private float maxWidth;
    private float maxHeight;
    private String[] lines;

    private void init() {
        initStyles();
        setupCurves();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#E8314F")),
        };
        shapeStyles[0].setStrokeWidth(5);
        textStyles = new TextStyle[]{
                new TextStyle(100),
        };
        textStyles[0].text = "$50";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
    }

    private void setupCurves() {
        alphaCurve.addKeyframe(frameRanges[2], frameRanges[3], 0, 255);
        progressCurve.addKeyframe(frameRanges[0], frameRanges[1], 0, 1);
        typeCurve.addKeyframe(typeFrames[0], typeFrames[1], 0, 0);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        fullText = textStyles[0].text;
        lines = splitLines(textStyles[0].text, '\n');
        lineOffsets = new int[lines.length + 1];
        int charOffset = 0;
        for (int i = 0; i < lines.length; i++) {
            lineOffsets[i] = charOffset;
            charOffset += lines[i].length() + 1;
        }
        // The last entry gets the text length, not charOffset, because charOffset also counts a
        // break after the last line.
        lineOffsets[lineOffsets.length - 1] = fullText.length();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                33.333332f, textStyles[0].fillPaint, true);
        // For text 100 wide and 100 tall this gives pathHeight 160 and animWidth 200, of which 80
        // is the pointed end, and a fit box of 205 by 165 with room for the stroke.
        pathHeight = textHeight + 60;
        animWidth = textWidth + 20 + pathHeight / 2;
        maxWidth = animWidth + 5;
        maxHeight = pathHeight + 5;

        if (outlinePath == null) outlinePath = new Path();
        outlinePath.reset();
        // The path starts at the tip on the left at center height, then goes down to the body's
        // lower left corner, along the bottom, up the right edge and back along the top before
        // closing.
        outlinePath.moveTo(center.x - animWidth / 2, center.y);
        outlinePath.rLineTo(pathHeight / 2, pathHeight / 2);
        outlinePath.rLineTo(textWidth + 20, 0);
        outlinePath.rLineTo(0, -pathHeight);
        outlinePath.rLineTo(-(textWidth + 20), 0);
        outlinePath.close();

        // The measure is taken as closed so its length includes the edge back to the tip, and a
        // progress of 1 traces the whole outline.
        pathMeasure = new PathMeasure(outlinePath, true);

        // the typing curve runs from 0 up to the number of characters
        typeCurve.getKeyframe(0).setEndValue(textStyles[0].text.length());
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(
                center.x - maxWidth / 2,
                center.y - maxHeight / 2,
                center.x + maxWidth / 2,
                center.y + maxHeight / 2
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTracedOutline(canvas);
        drawTypedText(canvas);
    }

    private void drawTracedOutline(Canvas canvas) {
        canvas.save();

        if (strokePath == null) strokePath = new Path();
        strokePath.rewind();
        // rewind clears the last frame's segment; without it the segments would pile up in
        // strokePath.
        pathMeasure.getSegment(0, progressCurve.valueAt(currentFrame) * pathMeasure.getLength(),
                strokePath, true);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        drawPathStyled(canvas, strokePath, 0);
        shapeStyles[0].setStyle(Paint.Style.FILL);
        if (currentFrame > 0) {
            drawCircleStyled(canvas, center.x - animWidth / 2, center.y, 2.5f, 0);
        }

        shapeStyles[0].setAlpha((int) alphaCurve.valueAt(currentFrame));
        drawPathStyled(canvas, outlinePath, 0);
        shapeStyles[0].setAlpha(255);

        canvas.restore();
    }

    private void drawTypedText(Canvas canvas) {
        canvas.save();
        if (typeFrames[0] <= currentFrame && currentFrame <= typeFrames[1]) {
            float lineHeight = measureLineHeight(textStyles[0].fillPaint);
            // This is the horizontal center of the tag body: past the pointed end and 10 of
            // padding, plus half the text width.
            float x = center.x - animWidth / 2 + pathHeight / 2 + 10 + textWidth / 2;
            float y = center.y - textHeight / 2;
            float charCount = typeCurve.valueAt(currentFrame);
            for (int i = 0; i < lines.length; i++) {
                // A line whose start is not yet reached ends the loop, because every later line
                // starts further on.
                if (charCount < lineOffsets[i]) break;
                if (charCount >= lineOffsets[i] && charCount < lineOffsets[i + 1]) {
                    int charIndex = (int) charCount - lineOffsets[i];
                    float textX = x - textStyles[0].fillPaint.measureText(lines[i]) / 2;
                    if (charIndex > 0) {
                        textStyles[0].text = lines[i].substring(0, charIndex);
                        drawItemLinesSpaced(canvas, textStyles[0], '\n', textX, y + lineHeight / 2, null);
                        textX += textStyles[0].fillPaint.measureText(textStyles[0].text);
                    }
                    if (charIndex < lines[i].length()) {
                        // the character being typed slides up into a clipped area
                        canvas.save();
                        textStyles[0].text = lines[i].substring(charIndex, charIndex + 1);
                        float h = measureTextHeight(textStyles[0].text, textStyles[0].fillPaint);
                        canvas.clipRect(getFitRect().left, getFitRect().top,
                                getFitRect().right, y + h);
                        drawItemLinesSpaced(canvas, textStyles[0], '\n', textX, y + lineHeight / 2 +
                                (1 - (charCount - (int) charCount)) * h, null);
                        canvas.restore();
                    }
                } else if (charCount >= lineOffsets[i + 1]) {
                    textStyles[0].text = lines[i];
                    float textX = x - textStyles[0].fillPaint.measureText(textStyles[0].text) / 2;
                    drawItemLinesSpaced(canvas, textStyles[0], '\n', textX, y + lineHeight / 2, null);
                }
                y += 33.333332f + lineHeight;
            }
            // This puts back the text overwritten above, which refreshTextStyles and the next
            // frame read.
            textStyles[0].text = fullText;
        }
        canvas.restore();
    }

    @Override
    public int getTotalFrame() {
        return 180;
    }
}
