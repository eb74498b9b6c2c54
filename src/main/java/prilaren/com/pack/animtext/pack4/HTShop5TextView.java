/*
 * Shows a row of five icons above the text and reveals the text one word at a time. Each icon
 * fades in as two stacked pictures, and each icon starts 10 frames after the one before it. From
 * frame 55 to 119 a curve counts from 0 up to the number of words. Words below its whole part are
 * drawn in place, and the word at its whole part slides within a clipped band. refreshTextStyles
 * builds the word list, the line list and the sizes that both draw steps read.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTShop5TextView extends AnimateTextView {
    private static final int[] alphaRanges     = {0, 10};
    private static final int[] slideFrames     = {55, 119};

    public HTShop5TextView(Context context) {
        super(context);
        init();
    }

    public HTShop5TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private KeyframeTrack alphaCurve = new KeyframeTrack();
    private KeyframeTrack slideCurve = new KeyframeTrack();
    private float textWidth;
    private float textHeight;
    private float maxWidth;
    private float maxHeight;
    private String[] lines;
    private float rowWidth;

    private RectF rowRect = new RectF();
    private List<String> wordLines = new ArrayList<>();
    private String fullText;
    private Paint glyphPaint;

    private void init() {
        initStyles();
        setupCurves();
        loadPicBitmaps();
    }

    // splits the text into words, each keeping its trailing space or line break
    private void splitIntoWords(String text) {
        if (wordLines == null) wordLines = new ArrayList<>();
        wordLines.clear();
        if (text == null || text.isEmpty()) return;
        // Each word ends after a space or a line break, so "A b\nc" gives "A ", "b\n" and "c"; the
        // final substring takes the rest, and empty or null text leaves the list empty.
        int wordStart = 0;
        int wordEnd = 1;
        while (wordEnd < text.length()) {
            if (text.charAt(wordEnd - 1) == ' ' || text.charAt(wordEnd - 1) == '\n') {
                wordLines.add(text.substring(wordStart, wordEnd));
                wordStart = wordEnd;
            }
            wordEnd++;
        }
        wordLines.add(text.substring(wordStart, wordEnd));
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(50),
        };
        textStyles[0].text = "\"A great product\"";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].fillPaint.setColor(Color.parseColor("#ffffff"));

        glyphPaint = new Paint();
    }

    private void setupCurves() {
        alphaCurve.addKeyframe(alphaRanges[0], alphaRanges[1], 0, 255);
        slideCurve.addKeyframe(slideFrames[0], slideFrames[1], 0, 0);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        fullText = textStyles[0].text;
        splitIntoWords(fullText);
        lines = splitLines(fullText, '\n');

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                16.666666f, textStyles[0].fillPaint, true);

        // The icon row only takes up space when picture 0 exists: five 65-wide cells in a 77-high
        // band above the text.
        float picW = hasPic(0) ? 65 : 0;
        float picH = hasPic(0) ? 77 : 0;
        rowWidth = picW * 5;
        maxWidth = Math.max(textWidth, rowWidth);
        maxHeight = textHeight + picH;

        // The end value becomes the word count, so at frame 119 every word is drawn in place and
        // none is clipped.
        slideCurve.getKeyframe(0).setEndValue((float) wordLines.size());
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth + 20;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight + 20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIconRow(canvas);
        drawLines(canvas);
    }

    private void drawIconRow(Canvas canvas) {
        canvas.save();
        // startX is the center of the first 65-wide cell, and each loop step moves the 62-high
        // rect one cell right.
        float startX = center.x - rowWidth / 2 + 32.5f;
        float startY = center.y - maxHeight / 2;
        rowRect.set(startX - 32.5f, startY, startX + 32.5f, startY + 62);
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.scale(0.7f, 0.7f, rowRect.centerX(), center.y - maxHeight / 2 + 62 / 2f);
            // Icon i is delayed 10 frames per index, and its picture 0 a further 5, so icon 4
            // begins fading in at frame 40.
            glyphPaint.setAlpha((int) alphaCurve.valueAt(currentFrame - (i * 10)));
            drawPicRectWith(canvas, 1, rowRect, glyphPaint);
            glyphPaint.setAlpha((int) alphaCurve.valueAt(currentFrame - (i * 10) - 5));
            drawPicRectWith(canvas, 0, rowRect, glyphPaint);
            rowRect.offset(65, 0);
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        canvas.save();
        float lineHeight = measureLineHeight(textStyles[0].fillPaint);
        // The text block sits at the bottom of the maxHeight box, raised by 10, with y at the
        // middle of the first line.
        float y = center.y + maxHeight / 2 - textHeight + lineHeight / 2 - 10;
        float wordX = center.x - textStyles[0].fillPaint.measureText(lines[0]) / 2;
        float slideWord = slideCurve.valueAt(currentFrame);
        int lineIndex = 0;
        for (int wi = 0; wi < wordLines.size(); wi++) {
            String word = wordLines.get(wi);
            float offsetY = 0;
            // Only the word at the whole part of the curve gets a clip; its save is undone at the
            // end of this step.
            if (wi == (int) slideWord) {
                // the word currently appearing slides up inside a clipped line
                float wh = measureTextHeight(word, textStyles[0].fillPaint);
                canvas.save();
                canvas.clipRect(getFitRect().left, y - wh / 2, getFitRect().right, y + wh / 2);
                // offsetY goes from -wh when the fraction is 0 to 0 as the fraction nears 1; at
                // 2.5 the third word is half a word height off.
                offsetY = (slideWord - (int) slideWord - 1) * wh;
            } else if (wi > (int) slideWord) {
                break;
            }
            textStyles[0].text = word.replace("\n", "");
            drawItemLinesSpaced(canvas, textStyles[0], '\n', wordX, y + offsetY, null);
            wordX += textStyles[0].fillPaint.measureText(word);
            // A word that ends in a line break moves y down one line and recenters wordX on the
            // next line's width.
            if (word.charAt(word.length() - 1) == '\n') {
                y += 16.666666f + lineHeight;
                wordX = center.x - textStyles[0].fillPaint.measureText(lines[++lineIndex]) / 2;
            }
            if (wi == (int) slideWord) canvas.restore();
        }
        // This puts back the full text after each word was drawn through textStyles[0].text.
        textStyles[0].text = fullText;
        canvas.restore();
    }

    @Override
    public int getStillFrame() {
        return 119;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }
}
