/*
 * Draws up to three lines of text that reveal word by word, a picture that slides in from the left
 * and later rises out of view, and a thin bar between them that grows in height and later narrows
 * to nothing. refreshTextStyles lays out the line, image, bar and fit rectangles from the current
 * text and center. onDraw reads the keyframe tracks at currentFrame, scales the canvas about a
 * pivot below center, then draws the picture and bar before the text so the words paint on top.
 * initAnimators must fill the tracks before any frame is drawn.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTChristLeaveItTextView extends AnimateTextView {
    /**
     * Each frame array pairs index by index with its values array; the four-entry sets give two
     * segments each: a rise from 0 to 1, a hold, then a fall back to 0.
     */
    private static final int[] offsetFrames = new int[]{31, 67};
    private static final float[] offsetValues = new float[]{1f, 0f};

    private static final int[] scaleFrames = new int[]{31, 103};
    private static final float[] scaleValues = new float[]{0.88f, 1f};

    /**
     * The first frame pair drives boxHeightAnim and the second drives boxWidthAnim, so the bar
     * grows tall, holds, then narrows.
     */
    private static final int[] boxFrames = {14, 62, 118, 145};
    private static final float[] boxValues = {0f, 1f, 1f, 0f};

    private static final int[] line1Frames = {0, 74, 107, 155};
    private static final float[] line1Values = {0f, 1f, 1f, 0f};
    private static final int[] line2Frames = {14, 72, 104, 152};
    private static final float[] line2Values = {0f, 1f, 1f, 0f};
    private static final int[] line3Frames = {24, 82, 114, 162};
    private static final float[] line3Values = {0f, 1f, 1f, 0f};

    /**
     * The first pair drives shiftXAnim and the second drives shiftYAnim; values are multiples of
     * the image and glyph sizes, applied in drawImageAndBox.
     */
    private static final int[] shiftFrames = {24, 50, 118, 178};
    private static final float[] shiftValues = {-1f, 0f, 0f, -2f};

    private RectF fitRect = new RectF();

    private String[] lines;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF line1Rect = new RectF();
    private RectF line2Rect = new RectF();
    private RectF line3Rect = new RectF();
    private float line1Width = 0f;
    private float line2Width = 0f;
    private float line3Width = 0f;
    private float textSpacing = 0f;

    private RectF boxRect = new RectF();

    private RectF imageRect = new RectF();
    private float textHeight = 0f;
    private float imageSize = 0f;

    private RectF drawRect = new RectF();

    protected KeyframeTrack offsetAnim = new KeyframeTrack();
    protected KeyframeTrack scaleAnim = new KeyframeTrack();

    protected KeyframeTrack boxHeightAnim = new KeyframeTrack();
    protected KeyframeTrack boxWidthAnim = new KeyframeTrack();

    protected KeyframeTrack line1Anim = new KeyframeTrack();
    protected KeyframeTrack line2Anim = new KeyframeTrack();
    protected KeyframeTrack line3Anim = new KeyframeTrack();

    protected KeyframeTrack shiftXAnim = new KeyframeTrack();
    protected KeyframeTrack shiftYAnim = new KeyframeTrack();

    public HTChristLeaveItTextView(Context context) {
        super(context);
        init();
    }

    public HTChristLeaveItTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Lines beyond the third are measured here but never drawn, since drawLines has only three
        // slots.
        lines = splitLines(textStyles[0].text, '\n');

        Paint textPaint = new Paint();
        textPaint.set(textStyles[0].fillPaint);

        line1Width = textPaint.measureText(lines[0]);
        line2Width = lines.length < 2 ? 0f : textPaint.measureText(lines[1]);
        line3Width = lines.length < 3 ? 0f : textPaint.measureText(lines[2]);

        textSpacing = 35f;

        // This local height sizes the line rectangles, while the field set below comes from the
        // 400-pixel shape paint and sizes the image window and the vertical shift.
        float textHeight = measureMultiLine("A", '\n', textSpacing, textPaint, true);

        textPaint.set(shapeStyles[1]);

        Rect bounds = new Rect();
        textPaint.getTextBounds("A", 0, 1, bounds);
        this.textHeight = Math.abs(bounds.height());

        imageSize = 200f;

        float characterWidth = Math.max(line1Width, Math.max(line2Width, line3Width));

        float padding = 140f;
        float rectPadding = 12f;
        float rectWidth = imageSize + characterWidth + padding + rectPadding;

        float totalHeight = measureLinesSpan(lines, textSpacing, textStyles[0].fillPaint, true);

        // text block is right-aligned inside the fit width
        float xPos = center.x + rectWidth / 2f - characterWidth;

        float line1Right = xPos + line1Width;

        float line1Top = center.y - totalHeight / 2f;
        float line1Bottom = line1Top + textHeight;
        line1Rect.set(xPos, line1Top, line1Right, line1Bottom);

        if (lines.length >= 2) {
            float line2Top = line1Bottom + textSpacing;
            float line2Bottom = line2Top + textHeight;
            float line2Right = xPos + line2Width;
            line2Rect.set(xPos, line2Top, line2Right, line2Bottom);
        }

        if (lines.length >= 3) {
            // Reads line2Rect.bottom, which was set just above because three lines imply at least
            // two.
            float line3Top = line2Rect.bottom + textSpacing;
            float line3Bottom = line3Top + textHeight;
            float line3Right = xPos + line3Width;
            line3Rect.set(xPos, line3Top, line3Right, line3Bottom);
        }

        float iLeft = center.x - rectWidth / 2f;
        float iRight = iLeft + imageSize;
        float iTop = line1Rect.top;
        float iBottom = iTop + this.textHeight;

        imageRect.set(iLeft, iTop, iRight, iBottom);

        // 方框
        float rectR = line1Rect.left - 70f;
        float rectL = rectR - rectPadding;
        float rectT = line1Rect.top;
        float rectB = line1Rect.top + totalHeight;

        boxRect.set(rectL, rectT, rectR, rectB);

        float fitLeft = center.x - rectWidth / 2f;
        float fitRight = center.x + rectWidth / 2f;

        float fitTop;
        float fitBottom;
        // Height is at least 400 so a short block still gets a tall fit area, and the width gains
        // 10% on each side, so 952 becomes 1142.4.
        float h = Math.max(totalHeight, 400f);
        fitTop = center.y - h / 2f;
        fitBottom = center.y + h / 2f;

        fitRect.set(fitLeft - (fitRight - fitLeft) * 0.1f, fitTop, fitRight + (fitRight - fitLeft) * 0.1f, fitBottom);
    }

    public void drawImageAndBox(Canvas canvas) {
        // Both factors scale boxRect, and the bar is centered on it, so it grows outward from its
        // middle vertically and narrows toward its middle horizontally.
        float boxHeight = boxHeightAnim.valueAt(currentFrame) * boxRect.height();
        float boxWidth = boxWidthAnim.valueAt(currentFrame) * boxRect.width();

        // shiftX value -1 places the picture 400 pixels left of its rest spot, and easeOutBack can
        // overshoot past 0 before settling; shiftY reaching -2 lifts it by two glyph heights.
        float shiftX = shiftXAnim.valueAt(currentFrame) * imageSize * 2;
        float shiftY = shiftYAnim.valueAt(currentFrame) * textHeight;

        if (hasPic(0)) {
            float imageDrawRectSize = 400f;

            // The 400-pixel square is centered horizontally on imageRect with its bottom on
            // imageRect's bottom plus the vertical shift.
            float drawLeft = imageRect.centerX() + shiftX - imageDrawRectSize / 2f;
            float drawTop = imageRect.bottom + shiftY - imageDrawRectSize;

            drawRect.set(drawLeft, drawTop, drawLeft + imageDrawRectSize, drawTop + imageDrawRectSize);

            canvas.save();
            // The clip reaches half a width left and half a height above imageRect and stops at
            // its right and bottom edges, so the picture is hidden while far to the left and as it
            // rises out.
            canvas.clipRect(imageRect.centerX() - imageRect.width(), imageRect.centerY() - imageRect.height(), imageRect.right, imageRect.bottom);
            canvas.drawBitmap(picBitmaps[0], picRects[0], drawRect, null);
            canvas.restore();
        }

        // Sizes of one pixel or less are skipped, which hides the bar before boxHeightAnim rises
        // and after boxWidthAnim reaches 0.
        if (boxHeight > 1f && boxWidth > 1f) {
            float bL = boxRect.centerX() - boxWidth / 2f;
            float bR = boxRect.centerX() + boxWidth / 2f;
            float bT = boxRect.centerY() - boxHeight / 2f;
            float bB = boxRect.centerY() + boxHeight / 2f;

            drawRectStyled(canvas, bL, bT, bR, bB, 0);
        }
    }

    public void drawLines(Canvas canvas) {
        float line1Progress = line1Anim.valueAt(currentFrame);
        float line2Progress = line2Anim.valueAt(currentFrame);
        float line3Progress = line3Anim.valueAt(currentFrame);

        if (line1Progress > 0f) {
            canvas.save();
            // The clip extends textSpacing above and below the line, so a rising word is cut off
            // until it nears the baseline and does not overlap the neighbouring lines.
            canvas.clipRect(line1Rect.left, line1Rect.top - textSpacing, line1Rect.right, line1Rect.bottom + textSpacing);
            drawWords(canvas, textStyles[0], line1Rect, line1Progress, lines[0]);
            canvas.restore();
        }

        // The lines.length checks stop a missing second or third line from indexing past the
        // array.
        if (line2Progress > 0f && lines.length >= 2) {
            canvas.save();
            canvas.clipRect(line2Rect.left, line2Rect.top - textSpacing, line2Rect.right, line2Rect.bottom + textSpacing);
            drawWords(canvas, textStyles[0], line2Rect, line2Progress, lines[1]);
            canvas.restore();
        }

        if (line3Progress > 0f && lines.length >= 3) {
            canvas.save();
            canvas.clipRect(line3Rect.left, line3Rect.top - textSpacing, line3Rect.right, line3Rect.bottom + textSpacing);
            drawWords(canvas, textStyles[0], line3Rect, line3Progress, lines[2]);
            canvas.restore();
        }
    }

    public void drawWords(Canvas canvas, AnimateTextView.TextStyle style, RectF rect, float progress, String line) {
        if (style == null) {
            return;
        }

        // Splitting on a single space means double spaces yield empty words, each still drawn as a
        // lone space.
        String[] words = line.split(" ");

        // Example: 3 words at progress 0.5 gives activeIndex 1. Words 0 and 1 are drawn, with word 1
        // still rising. At progress 1, activeIndex equals the word count and every word rests on the
        // baseline.
        int activeIndex = (int) (words.length * progress);

        float xPos = rect.left;
        float baseYOffset = rect.bottom;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (i <= activeIndex) {
                float riseOffset = 0f;

                // the word currently appearing rises from below the line
                if (i == activeIndex) {
                    // per becomes the share of the active word's slot still to go: with 3 words at
                    // 0.5, 0.5 - 1/3 = 0.1667, times 3 gives 0.5, so per = 0.5 and the word sits
                    // half of 1.1 × (line height + 35) below the baseline.
                    float per = progress - (float) activeIndex / (float) words.length;

                    per = 1f - per * words.length;

                    riseOffset = per * ((rect.height() + textSpacing) * 1.1f);
                }

                // Words sit on rect.bottom as their baseline; when a track falls back to 0 the
                // same math makes words sink away last to first.
                drawTextItem(canvas, word + " ", xPos, baseYOffset + riseOffset, style);

                xPos += style.fillPaint.measureText(word + " ");
            }
        }
    }

    private void initStyles() {
        this.shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#2D8DDF")),
                new ShapeStyle(Color.parseColor("#2D8DDF")),
        };

        // This paint is read in refreshTextStyles to measure an "A" height, which sets the image
        // window height and the vertical shift unit.
        this.shapeStyles[1].setTextSize(400f);
        this.shapeStyles[1].setTextAlign(Paint.Align.CENTER);
        this.shapeStyles[1].setFakeBoldText(true);

        this.textStyles = new TextStyle[]{
                new TextStyle(80f),
        };

        this.textStyles[0].setTextAlign(Paint.Align.LEFT);
        // The default text has three lines, matching the three line tracks and rectangles.
        this.textStyles[0].text = "LEAVE IT\nBETTER THAN YOU\nFOUND IT";
        this.textStyles[0].fillPaint.setColor(Color.WHITE);
        this.textStyles[0].fillPaint.setFakeBoldText(true);
        this.textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void initAnimators() {
        offsetAnim.addKeyframe(offsetFrames[0], offsetFrames[1], offsetValues[0], offsetValues[1], this::easeInCubic);

        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], this::easeOutCubic);

        line1Anim.addKeyframe(line1Frames[0], line1Frames[1], line1Values[0], line1Values[1], this::easeOutCubic);
        line1Anim.addKeyframe(line1Frames[2], line1Frames[3], line1Values[2], line1Values[3], this::easeInCubic);

        line2Anim.addKeyframe(line2Frames[0], line2Frames[1], line2Values[0], line2Values[1], this::easeOutCubic);
        line2Anim.addKeyframe(line2Frames[2], line2Frames[3], line2Values[2], line2Values[3], this::easeInCubic);

        line3Anim.addKeyframe(line3Frames[0], line3Frames[1], line3Values[0], line3Values[1], this::easeOutCubic);
        line3Anim.addKeyframe(line3Frames[2], line3Frames[3], line3Values[2], line3Values[3], this::easeInCubic);

        // Height eases in over frames 14 to 62 and width eases out over 118 to 145, each on its
        // own track with one segment.
        boxHeightAnim.addKeyframe(boxFrames[0], boxFrames[1], boxValues[0], boxValues[1], this::easeInOutCubic);
        boxWidthAnim.addKeyframe(boxFrames[2], boxFrames[3], boxValues[2], boxValues[3], this::easeInQuart);

        shiftXAnim.addKeyframe(shiftFrames[0], shiftFrames[1], shiftValues[0], shiftValues[1], this::easeOutBack);
        shiftYAnim.addKeyframe(shiftFrames[2], shiftFrames[3], shiftValues[2], shiftValues[3], this::easeInOutCubic);
    }

    public void init() {
        initAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    public int getStillFrame() {
        // Frame 103 is when the scale settles at 1, all three lines are in their hold, the bar is
        // at full height and the horizontal shift has finished.
        return 103;
    }

    @Override
    public int getTotalFrame() {
        // 178 is the last keyframe used, the end of shiftYAnim.
        return 178;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // offsetY moves only the scale pivot: with the pivot a full fit height below center, a
        // scale under 1 pulls the content down toward it, and both ease to neutral (offset 0,
        // scale 1) by frames 67 and 103.
        float offsetY = offsetAnim.valueAt(currentFrame) * fitRect.height();
        float sy = scaleAnim.valueAt(currentFrame);
        float sx = sy;

        canvas.save();
        canvas.scale(sx, sy, center.x, center.y + offsetY);

        drawImageAndBox(canvas);

        drawLines(canvas);

        canvas.restore();
    }
}
