/*
 * Draws a centered multi-line text twice on every frame. First comes the plain text in its own
 * style, then an overlay copy in the shape color that is uncovered character by character, left to
 * right, over 240 frames. refreshTextStyles measures the text and resizes the animation bounds. It
 * also copies the text, color and typeface into the overlay style and recomputes the per-character
 * timing, so both layers and the reveal speed follow any edit. The draw pass reads currentFrame
 * and center from the base class. Lines before the active character are drawn whole, and the
 * active line is clipped at the reveal edge.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.animtext.AnimateTextView;

public class HTKtv2TextView extends AnimateTextView {

    /**
     * Overlay style drawn on top of textStyles[0]; it has no text of its own, and syncTextStyle
     * copies it in.
     */
    private TextStyle textStyle;

    private float textWidth;
    private float textHeight;
    private float animateMaxWidth;
    private float animateMaxHeight;
    /**
     * Number of code points in the text across all lines, at least 1; these defaults hold until
     * updateTiming first runs.
     */
    private int charCount = 28;
    /**
     * Frames spent revealing one character, which is 240 divided by charCount.
     */
    private float charDuration = 10;

    public HTKtv2TextView(Context context) {
        super(context);
        init();
    }

    public HTKtv2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animateItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animateItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The 16 px line gap must match the gap used by drawText and drawRevealedText so the
        // overlay lines sit on the base lines.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        // Adds a 20 px margin to the measured text box for the animation bounds.
        animateMaxWidth = textWidth + 20f;
        animateMaxHeight = textHeight + 20f;

        // Re-syncing here makes a changed text, color or typeface show in both the overlay and the
        // timing on the next draw.
        syncTextStyle();
        updateTiming();
    }

    private void init() {
        initItems();
        initExtra();
    }

    @Override
    protected float getAnimateMaxWidth() { return animateMaxWidth; }

    @Override
    protected float getAnimateMaxHeight() { return animateMaxHeight; }

    @Override
    public int getStillFrame() {
        // At frame 240 charProgress equals charCount, so count is capped at the last character and
        // charFraction is 1, and the whole text is revealed: with 28 characters, 240 / (240 / 28)
        // = 28, count 27, fraction 1.
        return 240;
    }

    @Override
    public int getTotalFrame() {
        return 240 + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawRevealedText(canvas);
    }

    private void initExtra() {

    }

    private void initItems() {
        shapeStyles = new ShapeStyle[1];
        // shapeStyles[0] supplies the overlay color, and its visible flag also gates
        // drawRevealedText.
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#EFD12C"));

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(48);
        textStyles[0].text = "You are the only one I love.";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        textStyle = new TextStyle(48);
        textStyle.setTextAlign(Paint.Align.CENTER);

        // textStyles and shapeStyles must both exist before this call, since it reads both.
        syncTextStyle();
    }

    private void syncTextStyle() {
        // Returns early while the overlay style has not been created yet, since refreshTextStyles
        // also calls this.
        if (textStyle == null) {
            return;
        }

        textStyle.text = textStyles[0].text;
        // The overlay fill takes the shape color, and the stroke is transparent with zero width,
        // so only the fill shows.
        textStyle.fillPaint.setColor(shapeStyles[0].getColor());
        textStyle.fillPaint.setTypeface(textStyles[0].fillPaint.getTypeface());

        textStyle.strokePaint.setColor(Color.TRANSPARENT);
        textStyle.strokePaint.setStrokeWidth(0);
        textStyle.strokePaint.setTypeface(textStyles[0].fillPaint.getTypeface());
    }

    private void drawRevealedText(Canvas canvas) {
        if (textStyles[0].text.length() > 0 && shapeStyles[0].visible) {
            // charProgress is progress in characters, count is the active character capped at the
            // last one, and charFraction is its progress within that character. With 28 characters
            // charDuration is about 8.57, so frame 100 gives charProgress ≈ 11.67, count 11 and
            // charFraction ≈ 0.67. Once count hits the cap, charFraction can pass 1.
            float charProgress = currentFrame * 1f / charDuration;
            int count = (int) Math.floor(charProgress);
            count = Math.min(count, charCount - 1);
            float charFraction = charProgress - count;
            String[] lines = splitLines(textStyles[0].text, '\n');
            int verticalIdx = 0;
            int horizontalIdx = 0;
            int index = 0;
            boolean found = false;
            // Steps by code point, not char, so a surrogate pair counts as one character, matching
            // updateTiming. index runs on across lines, so the n-th character may sit on a later
            // line, and found stops the outer loop after the inner break.
            for (int i = 0; i < lines.length && !found; i++) {
                for (int j = 0; j < lines[i].length(); j = lines[i].offsetByCodePoints(j, 1)) {
                    if (index == count) {
                        verticalIdx = i;
                        horizontalIdx = j;
                        found = true;
                        break;
                    }
                    index++;
                }
            }

            // Lines holding no characters leave nothing to reveal.
            if (!found) {
                return;
            }

            float mX = center.x;
            float mY = center.y;

            float fontHeight = 16;
            float textX = 0;
            float textY = 0;
            String line = "";

            // currentY starts at the top of the centered block. Each line's baseline is one
            // lineSpan below its top, and the next line starts lineSpan plus the 16 px gap lower.
            float totalHeight = measureLinesSpan(lines, fontHeight, textStyle.fillPaint, true);
            float lineSpan = measureLineHeight(textStyle.fillPaint);
            float currentY = mY - totalHeight / 2f;

            canvas.save();
            for (int i = 0; i < verticalIdx; i++) {
                textX = mX;
                textY = currentY + lineSpan;
                drawTextWithStroke(canvas, lines[i], textX, textY, textStyle.fillPaint, textStyle.strokePaint);

                currentY += lineSpan + fontHeight;
            }

            // Restoring and saving again gives the clip below its own state, so it limits only the
            // active line and the final restore removes it.
            canvas.restore();
            canvas.save();
            line = lines[verticalIdx];

            // reveal the current line up to the partly drawn active character
            String currentStr = line.substring(horizontalIdx, line.offsetByCodePoints(horizontalIdx, 1));
            // The line is centered, so its left edge is mX minus half its width. The clip starts
            // 50 px further left and ends after the revealed prefix plus charFraction of the active
            // character's width.
            float outerGap = textStyle.fillPaint.measureText(line) / 2f;
            float gapClip = 50;
            // Vertically the clip runs from one lineSpan above the line's top to one below its
            // baseline, so no glyph part is cut. Take a 100 px line, a prefix 60 px wide and an
            // active character 20 px wide at charFraction 0.5: the right edge is mX - 50 + 60 + 10
            // = mX + 20.
            canvas.clipRect(mX - outerGap - gapClip, currentY - lineSpan
                    , mX - outerGap + textStyle.fillPaint.measureText(line.substring(0, horizontalIdx)) + textStyle.fillPaint.measureText(currentStr) * charFraction
                    , currentY + 2f * lineSpan);

            textX = mX;
            textY = currentY + lineSpan;
            drawTextWithStroke(canvas, line, textX, textY, textStyle.fillPaint, textStyle.strokePaint);

            canvas.restore();
        }
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        float mX = center.x;
        float mY = center.y;

        // The base text is drawn unclipped with the same 16 px gap, underneath the overlay.
        drawItemLines(canvas, textStyles[0], '\n', mX, mY, 16);

        canvas.restore();
    }

    private void updateTiming() {
        int count = 0;
        String[] lines = splitLines(textStyles[0].text, '\n');
        for (int i = 0; i < lines.length; i++) {
            count += lines[i].codePointCount(0, lines[i].length());
        }

        // An empty text gives count 0, and raising it to 1 keeps charDuration finite at 240.
        if (count == 0) {
            count++;
        }

        charCount = count;
        // For example, "AB\nCD" has 4 code points, so each character takes 60 frames.
        charDuration = 240 * 1f / charCount;
    }

}
