/*
 * Draws a line of text, then paints a coloured, white-stroked copy over it that is revealed left
 * to right one code point at a time, like karaoke lyrics. refreshTextStyles measures the text,
 * copies text, colour and typeface into the overlay style through syncOverlay, and spreads 240
 * frames evenly over the code points in updateCharCount. onDraw draws the full text first and the
 * revealed overlay on top.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.animtext.AnimateTextView;

public class HTKtv1TextView extends AnimateTextView {

    /**
     * Overlay style, kept in step with textStyles[0] through syncOverlay; its fill colour comes
     * from shapeStyles[0].
     */
    private TextStyle overlayText;
    /**
     * Frames per revealed code point, 240 / charCount. These starting values hold only until the
     * first refreshTextStyles.
     */
    private float charDuration = 10.0f;
    private int charCount = 26;
    private float textWidth;
    private float textHeight;
    private float maxWidth;
    private float maxHeight;

    public HTKtv1TextView(Context context) {
        super(context);
        init();
    }

    public HTKtv1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps currentFrame to a code point index and a fraction across it, clamped to the last code
     * point. With the default text's 26 code points each takes about 9.23 frames, so frame 100
     * gives index 10 (the "e" of "where") at 0.83. Earlier lines are drawn whole; the current line
     * is clipped at its prefix width plus that fraction of the current character. Nothing is drawn
     * when shapeStyles[0] is hidden.
     */
    private void drawRevealedText(Canvas canvas) {
        if (textStyles[0].text.length() <= 0) {
            return;
        }
        if (!shapeStyles[0].visible) {
            return;
        }
        float totalProgress = 1f * currentFrame / charDuration;
        int segIndex = (int) Math.floor(totalProgress);
        segIndex = Math.min(segIndex, charCount - 1);
        float segProgress = totalProgress - segIndex;
        String[] lineArray = splitLines(textStyles[0].text, '\n');
        int charIndex = 0;
        int foundLine = 0;
        int foundChar = 0;
        boolean done = false;
        // Counts code points across lines without counting the newline separators, matching
        // updateCharCount.
        for (int li = 0; li < lineArray.length; li++) {
            if (done) break;
            for (int ci = 0; ci < lineArray[li].length(); ci = lineArray[li].offsetByCodePoints(ci, 1)) {
                if (charIndex == segIndex) {
                    foundLine = li;
                    foundChar = ci;
                    done = true;
                    break;
                }
                charIndex += 1;
            }
        }
        // No code point matched, such as text made only of newlines, so nothing is revealed.
        if (!done) {
            return;
        }
        float cx = center.x;
        float cy = center.y;

        float totalH = measureLinesSpan(lineArray, 16f, overlayText.fillPaint, true);
        float lineH = measureLineHeight(overlayText.fillPaint);
        canvas.save();
        float startY = cy - totalH / 2f;
        for (int i = 0; i < foundLine; i++) {
            drawTextWithStroke(canvas, lineArray[i], cx + 0f, startY + lineH, overlayText.fillPaint, overlayText.strokePaint);
            startY += lineH + 16f;
        }
        canvas.restore();

        canvas.save();
        String lineText = lineArray[foundLine];
        String charText = lineText.substring(foundChar, lineText.offsetByCodePoints(foundChar, 1));
        float lineWidth = overlayText.fillPaint.measureText(lineText);
        float charWidth = overlayText.fillPaint.measureText(charText);
        String prefix = lineText.substring(0, foundChar);
        float prefixWidth = overlayText.fillPaint.measureText(prefix);
        float lineLeft = cx - lineWidth / 2f;
        float revealX = prefixWidth + charWidth * segProgress;
        float clipRight = lineLeft + revealX;
        // The clip reaches 50 px left of the line and one line height above and below, so only the
        // right edge cuts the glyphs.
        canvas.clipRect(lineLeft - 50f, startY - lineH, clipRight, startY + lineH * 2f);
        drawTextWithStroke(canvas, lineText, cx + 0f, startY + lineH, overlayText.fillPaint, overlayText.strokePaint);
        canvas.restore();
    }

    private void drawAllText(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;
        drawItemLines(canvas, textStyles[0], '\n', cx, cy, 16f);
        canvas.restore();
    }

    private void init() {
        initText();
        initExtra();
    }

    private void initExtra() {
    }

    private void initText() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#352CEF")),
        };
        textStyles = new TextStyle[]{
                new TextStyle(48.0f)
        };

        textStyles[0].text = "Home is where the heart is";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        overlayText = new TextStyle(48.0f);
        overlayText.setTextAlign(Paint.Align.CENTER);
        syncOverlay();
    }

    /**
     * Called again on every refresh, so edits to the text, shape colour or typeface reach the
     * overlay. The stroke is always white and 2 wide.
     */
    private void syncOverlay() {
        if (overlayText != null) {
            overlayText.text = textStyles[0].text;
            overlayText.fillPaint.setColor(shapeStyles[0].getColor());
            overlayText.fillPaint.setTypeface(textStyles[0].fillPaint.getTypeface());
            overlayText.strokePaint.setColor(Color.WHITE);
            overlayText.strokePaint.setStrokeWidth(2f);
            overlayText.strokePaint.setTypeface(textStyles[0].fillPaint.getTypeface());
        }
    }

    private void updateCharCount() {
        String[] lineArray = splitLines(textStyles[0].text, '\n');
        int totalChars = 0;
        for (int i = 0; i < lineArray.length; i++) {
            totalChars += lineArray[i].codePointCount(0, lineArray[i].length());
        }
        // Avoids dividing by zero for empty text; charDuration then becomes 240.
        if (totalChars == 0) {
            totalChars = 1;
        }
        charCount = totalChars;
        // Spreads the reveal over 240 frames, the still frame, so at frame 240 the last code point
        // has progress 1 and the whole line shows.
        charDuration = 240f / totalChars;
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16f, textStyles[0].fillPaint, true);

        // Adds 10 on each side; text 500 wide gives a maxWidth of 520.
        float widthPadding = 10f;
        float heightPadding = 10f;
        maxWidth = textWidth + widthPadding * 2f;
        maxHeight = textHeight + heightPadding * 2f;

        syncOverlay();
        updateCharCount();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        return 240;
    }

    @Override
    public int getTotalFrame() {
        return 242;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The base text is drawn first so the overlay covers it as the reveal advances.
        drawAllText(canvas);
        drawRevealedText(canvas);
    }
}
