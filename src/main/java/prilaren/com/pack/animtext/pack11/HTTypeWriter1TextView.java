/*
 * Reveals the text one code point at a time, like a typewriter. refreshTextStyles measures the
 * text, splits it into lines of single code-point cells with buildLines, then sets framesPerChar
 * so every cell is shown by frame 50, the still frame. drawTypedChars draws the first currentFrame
 * / framesPerChar cells, each line centered on center.x and the lines stacked down from the top of
 * the measured block.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;

public class HTTypeWriter1TextView extends AnimateTextView {

    private float textWidth;
    private float textHeight;
    private float animWidth;
    private float animHeight;
    private List<TextLine> lines = new ArrayList<>();
    /**
     * The initial 18 is replaced by computeCharInterval on each refreshTextStyles call.
     */
    private float framesPerChar = 18f;

    public HTTypeWriter1TextView(Context context) {
        super(context);
        init();
    }

    public HTTypeWriter1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTypedChars(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;

        // With "typewriter", framesPerChar is 50 / 10 = 5, so frame 23 shows 4 cells and frame 50
        // shows all 10; when the count reaches or passes the number of cells, the loops end
        // without a cutoff.
        int showCount = (int) (currentFrame / framesPerChar);
        int lineHeight = measureLineHeight(textStyles[0].fillPaint);

        float startY = cy - textHeight / 2;
        float baseline = startY + lineHeight;
        int renderCount = 0;
        boolean cutoffReached = false;
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            float singleLineWidth = textStyles[0].fillPaint.measureText(line.text);
            // Each line is centered by its full measured width, and each cell is then drawn at its
            // own center because the style is center-aligned.
            float startX = cx - singleLineWidth / 2;
            if (cutoffReached) {
                break;
            }
            for (int j = 0; j < line.chars.size(); j++) {
                // The count runs across lines, and cutoffReached then stops the outer loop as well.
                // Empty lines before the cutoff draw nothing but still advance the baseline.
                if (renderCount == showCount) {
                    cutoffReached = true;
                    break;
                }
                CharCell charCell = line.chars.get(j);
                float charWidth = textStyles[0].fillPaint.measureText(charCell.text);
                drawTextItem(canvas, charCell.text, startX + charWidth / 2, baseline, textStyles[0]);
                startX += charWidth;
                renderCount++;
            }
            // The step of 16 plus the line height matches the 16 spacing passed to
            // measureMultiLine, so the drawn lines fill the measured textHeight.
            baseline += 16f * 1 + lineHeight;
        }

        canvas.restore();
    }

    private void init() {
        initTextItem();
        initExtra();
    }

    private void initExtra() {
    }

    private void initTextItem() {
        textStyles = new TextStyle[]{new TextStyle(48f)};
        textStyles[0].text = "typewriter";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void computeCharInterval() {
        int allCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            allCount += lines.get(i).text.codePointCount(0, lines.get(i).text.length());
        }
        // Empty text gives zero cells; counting 1 keeps the divisor nonzero, giving 50 frames per
        // cell.
        if (allCount == 0) {
            allCount++;
        }
        framesPerChar = 50f / allCount;
    }

    private void buildLines() {
        lines.clear();
        String[] tempStr = splitLines(textStyles[0].text, '\n');
        for (int i = 0; i < tempStr.length; i++) {
            TextLine line = new TextLine();
            line.text = tempStr[i];
            // Stepping by code points keeps a surrogate pair in one cell, matching the
            // codePointCount total that sets the timing.
            for (int j = 0; j < tempStr[i].length(); j = tempStr[i].offsetByCodePoints(j, 1)) {
                String c = tempStr[i].substring(j, tempStr[i].offsetByCodePoints(j, 1));
                CharCell cc = new CharCell(c);
                line.chars.add(cc);
            }
            lines.add(line);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16f * 1f, textStyles[0].fillPaint, true);
        // The box adds 26 horizontally and 20 vertically around the measured text.
        animWidth = textWidth + 26;
        animHeight = textHeight + 20;
        // buildLines runs first because computeCharInterval counts code points over the rebuilt
        // lines.
        buildLines();
        computeCharInterval();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
    }

    @Override
    public int getStillFrame() {
        // Frame 50 is where currentFrame / framesPerChar reaches the full code-point count.
        return 50;
    }

    @Override
    public int getTotalFrame() {
        return 51;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTypedChars(canvas);
    }

    private static class TextLine {

        public String text;
        public List<CharCell> chars = new ArrayList<>();
    }

    private static class CharCell {
        public String text;

        public CharCell(String text) {
            this.text = text;
        }
    }
}
