/*
 * Animates five words one after another, each as a centred column of repeated copies that appear
 * one line at a time from the top and are then removed one line at a time from the top.
 * refreshTextStyles measures each word and its repeated block, puts the single word back, and
 * rebuilds the per-item line lists that drawItem walks. applyAnimItem fills the shadow list that
 * drawItem reads for lines in transition. onDraw calls drawItem for every item, but only the item
 * whose 40-frame slot holds currentFrame draws anything, so the items play in sequence.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;

public class HTRepeatText1View extends AnimateTextView {

    public HTRepeatText1View(Context context) {
        super(context);
        init();
    }

    public HTRepeatText1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float firstWidth, firstHeight;
    private float secondWidth, secondHeight;
    private float thirdWidth, thirdHeight;
    private float fourthWidth, fourthHeight;
    private float fifthWidth, fifthHeight;

    /**
     * Returned by getAnimateMaxWidth and getAnimateMaxHeight; refreshTextStyles sets them to the
     * widest item plus 20 and the tallest repeated block plus 30.
     */
    private float contentWidth, contentHeight;

    /**
     * Inclusive frame ranges inside each item's 40-frame slot: lines appear over slot frames 0 to
     * 9, stay fully shown from 10 to 29, and are removed over 30 to 39. Both spans are 9 frames
     * long, and drawItem divides that span by the repeat count.
     */
    private static final int[] fadeInRange = new int[]{0, 9};
    private static final int[] fadeOutRange = new int[]{30, 39};
    /**
     * Number of stacked copies per item, indexed like textStyles; its length of 5 also sets how
     * many items onDraw walks. A count above 9 or of 0 would make drawItem's per-line step 0 or
     * divide by zero, and slotFrame / unit would throw.
     */
    private static final int[] repeatCounts = new int[]{3, 3, 7, 3, 5};
    /**
     * Vertical space added between copies of each item. refreshTextStyles passes the same values
     * to measureMultiLine, so the measured block height matches the spacing that drawItem uses.
     */
    private static final float[] lineGaps = new float[]{82.6f, 82.6f, 50.4f, 82.6f, 64.4f};

    private float[] itemWidths = new float[repeatCounts.length];
    private float[] itemHeights = new float[repeatCounts.length];

    /**
     * Each list holds one TextLine per copy of its item; initLinesPerItem adds them to
     * linesPerItem in item order, so linesPerItem.get(i) pairs with textStyles[i].
     */
    private List<TextLine> firstLines = new ArrayList<>();
    private List<TextLine> secondLines = new ArrayList<>();
    private List<TextLine> thirdLines = new ArrayList<>();
    private List<TextLine> fourthLines = new ArrayList<>();
    private List<TextLine> fifthLines = new ArrayList<>();
    private List<List<TextLine>> linesPerItem = new ArrayList<>();

    /**
     * Starts from 0, so an empty array or all-negative values give 0.
     */
    private float maxValue(float[] values) {
        float maxValue = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * Draws item i for the current frame. The visible lines are the indices from fadeOutCount to
     * fadeInCount - 1. Only the newest line while appearing, or the top line while leaving, gets
     * reduced per-character alpha and a scaled shadow. Every other visible line draws at full
     * alpha.
     */
    private void drawItem(Canvas canvas, int i) {
        // each item plays in its own 40-frame slot
        if (currentFrame < i * 40 || currentFrame >= (i + 1) * 40)
            return;

        // Frame within the item's slot, from 0 to 39; for example, currentFrame 87 is item 2 at
        // slotFrame 7.
        int slotFrame = currentFrame % 40;

        // Frames per newly shown line, by integer division. Three copies give 9/3 = 3, so
        // fadeInCount runs 0,0,0,1,1,1,2,2,2,3 over slotFrame 0 to 9. Five or seven copies give 1,
        // so fadeInCount can pass the last line index, after which no line is partially faded.
        // Outside the fade-in span, every copy counts as shown.
        int unit = (fadeInRange[1] - fadeInRange[0]) / repeatCounts[i];
        int fadeInCount = repeatCounts[i];
        int fadeInAlpha = 0;
        if (slotFrame <= fadeInRange[1]) {
            fadeInCount = slotFrame / unit;
            // slotFrame=3 gives 3/9*255 = 85, slotFrame=9 gives 255
            fadeInAlpha = (int) (slotFrame * 1.0f / (fadeInRange[1] - fadeInRange[0]) * 255);
        }

        // Same step for removal: for three copies, fadeOutCount runs 0,0,0,1,1,1,2,2,2,3 over
        // slotFrame 30 to 39. With a one-frame step, fadeOutAlpha is 255 - (slotFrame - 30)/9*255,
        // for example 170 at slotFrame 33 and 0 at 39.
        int unitFadeOut = (fadeOutRange[1] - fadeOutRange[0]) / repeatCounts[i];
        int fadeOutCount = 0;
        int fadeOutAlpha = 255;
        if (slotFrame >= fadeOutRange[0]) {
            // lines already removed from the top; for three copies slotFrame=33 removes the first
            // line
            fadeOutCount = (slotFrame - fadeOutRange[0]) / unitFadeOut;
            // for three copies at slotFrame=33: 255 - 3/9/3*255 is about 226
            fadeOutAlpha = (int) (255 - (slotFrame - fadeOutRange[0]) * 1.0f / (fadeOutRange[1] - fadeOutRange[0])
                    / unitFadeOut * 255);
        }

        canvas.save();
        float textX = center.x;
        float textY = center.y;
        float lineHeight = measureLineHeight(textStyles[i].fillPaint);

        List<TextLine> lines = linesPerItem.get(i);
        float lineX = textX;
        // Baseline of the top copy sits half the measured block height above the view centre, then
        // one line height down. Each later copy moves down by a line height plus lineGaps[i].
        float lineY = textY - itemHeights[i] / 2f + measureLineHeight(textStyles[i].fillPaint);
        int textColor = textStyles[i].fillPaint.getColor();
        int accentColor = textStyles[i].strokePaint.getColor();
        for (int ch = 0; ch < lines.size(); ch++) {
            TextLine line = lines.get(ch);
            float lineTextWidth = textStyles[i].fillPaint.measureText(line.text);
            // Starts at the left edge of the whole word. Each cell is drawn at the middle of its
            // own measured advance, since the styles use CENTER alignment, and charX then moves on
            // by that advance.
            float charX = lineX - lineTextWidth / 2f;

            for (int c = 0; c < line.cells.size(); c++) {
                CharCell cell = line.cells.get(c);
                float tx = textStyles[i].fillPaint.measureText(cell.text);
                float charTextX = charX + tx / 2f;
                // Lines outside the visible range are not drawn, but lineY still advances past
                // them, so the lines that remain keep their positions.
                if (ch >= fadeOutCount && ch <= fadeInCount - 1) {
                    // Fade-in alpha falls from the first character to the last, with the integer
                    // division done first: NEW at slotFrame 3 has 85/3 = 28, giving 84, 56 and 28.
                    int cellFadeInAlpha = fadeInAlpha / line.cells.size() * (line.cells.size() - c);
                    if (slotFrame <= fadeInRange[1] && ch == fadeInCount - 1) {
                        // The shadow opacity follows the cell's alpha fraction and is halved.
                        textStyles[i].setAlpha(cellFadeInAlpha);
                        ShadowStyle currentShadow = shadowStyles.get(i);
                        applyShadow(textStyles[i].fillPaint,
                                currentShadow.opacity * ((float) cellFadeInAlpha / 255) * 0.5f, currentShadow.blur,
                                currentShadow.angle, currentShadow.offset, currentShadow.color);
                    }

                    // Fade-out alpha rises from the first character to the last: NEW at slotFrame
                    // 33 has 226/3 = 75, giving 75, 150 and 225.
                    int cellFadeOutAlpha = fadeOutAlpha / line.cells.size() * (c + 1);
                    // slotFrame >= 30 and slotFrame <= 9 never overlap, so at most one alpha
                    // adjustment applies
                    // per cell
                    if (slotFrame >= fadeOutRange[0] && ch == fadeOutCount) {
                        textStyles[i].setAlpha(cellFadeOutAlpha);
                        ShadowStyle currentShadow = shadowStyles.get(i);
                        applyShadow(textStyles[i].fillPaint, currentShadow.opacity
                                        * ((float) cellFadeOutAlpha / 255) * 0.5f, currentShadow.blur,
                                currentShadow.angle, currentShadow.offset, currentShadow.color);
                    }

                    drawTextItem(canvas, cell.text, charTextX, lineY, textStyles[i]);

                    if ((slotFrame <= fadeInRange[1] && ch == fadeInCount - 1)
                            || (slotFrame >= fadeOutRange[0] && ch == fadeOutCount)) {
                        // One style and one shadow serve every cell and line of the item and
                        // persist across frames. After a faded cell they return to full alpha and
                        // full shadow opacity before anything else draws.
                        textStyles[i].setAlpha(255);
                        ShadowStyle currentShadow = shadowStyles.get(i);
                        applyShadow(textStyles[i].fillPaint, currentShadow.opacity, currentShadow.blur,
                                currentShadow.angle, currentShadow.offset, currentShadow.color);
                    }
                }
                charX += tx;
            }
            lineY += measureLineHeight(textStyles[i].fillPaint) + lineGaps[i];
        }

        canvas.restore();
    }

    /**
     * Joins repeatCounts[i] copies of the current word with newlines, for example "NEW\nNEW\nNEW"
     * for three copies; used only to measure the block height.
     */
    private String buildRepeatedText(int i) {
        String repeatedText = textStyles[i].text;
        for (int r = 1; r < repeatCounts[i]; r++) {
            repeatedText = String.format("%s%s", repeatedText, "\n" + textStyles[i].text);
        }
        return repeatedText;
    }

    /**
     * initItems creates the five styles that every later method indexes, and initLinesPerItem
     * registers the line lists in that same order.
     */
    private void init() {
        initExtra();
        initItems();
        initLinesPerItem();
    }

    private void initLinesPerItem() {
        linesPerItem.add(firstLines);
        linesPerItem.add(secondLines);
        linesPerItem.add(thirdLines);
        linesPerItem.add(fourthLines);
        linesPerItem.add(fifthLines);
    }

    private void initExtra() {
    }

    private void initItems() {
        // Font sizes per item; the items with seven and five copies get the smaller sizes.
        textStyles = new TextStyle[]{
                new TextStyle(118.0f), new TextStyle(118.0f), new TextStyle(72.0f),
                new TextStyle(118.0f), new TextStyle(92.0f)
        };

        textStyles[0].text = "NEW";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#F2C7B0"));
        textStyles[0].strokePaint.setColor(Color.parseColor("#D07777"));

        textStyles[1].text = "ITEMS";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#F2C7B0"));
        textStyles[1].strokePaint.setColor(Color.parseColor("#D07777"));

        textStyles[2].text = "AVAILABLE";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.parseColor("#F2C7B0"));
        textStyles[2].strokePaint.setColor(Color.parseColor("#D07777"));

        textStyles[3].text = "NOW";
        textStyles[3].setTextAlign(Paint.Align.CENTER);
        textStyles[3].fillPaint.setColor(Color.parseColor("#F2C7B0"));
        textStyles[3].strokePaint.setColor(Color.parseColor("#D07777"));

        textStyles[4].text = "AVAILABLE";
        textStyles[4].setTextAlign(Paint.Align.CENTER);
        textStyles[4].fillPaint.setColor(Color.parseColor("#F2C7B0"));
        textStyles[4].strokePaint.setColor(Color.parseColor("#D07777"));
    }

    /**
     * One copy of a word. text gives the line width used for centring, and cells splits the word
     * so each character can take its own alpha.
     */
    private static class TextLine {
        public String text;
        public List<CharCell> cells = new ArrayList<>();

        public TextLine() {
        }

        /**
         * Copies the text and the cell references, so the new line shares CharCell objects with
         * the source; the shown code never changes a cell after creating it.
         */
        public TextLine(TextLine textLine) {
            this.text = textLine.text;
            this.cells.addAll(textLine.cells);
        }
    }

    private static class CharCell {
        public String text;

        public CharCell(String c) {
            this.text = c;
        }
    }

    /**
     * Rebuilds every item's line list from its current word: one TextLine split by code point, so
     * a surrogate pair stays in one cell, plus repeatCounts[i] - 1 copies. An empty word yields
     * lines with no cells, and drawItem then skips them without reaching the division by the cell
     * count.
     */
    private void splitIntoLines() {
        for (int i = 0; i < linesPerItem.size(); i++) {
            List<TextLine> lines = linesPerItem.get(i);
            lines.clear();
            String item = textStyles[i].text;

            TextLine line = new TextLine();
            line.text = item;
            for (int c = 0; c < item.length(); c = item.offsetByCodePoints(c, 1)) {
                line.cells.add(new CharCell(item.substring(c, item.offsetByCodePoints(c, 1))));
            }
            lines.add(line);

            for (int repeat = 1; repeat < repeatCounts[i]; repeat++) {
                lines.add(new TextLine(line));
            }
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index,
                              boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);

        // One entry per text item, in order. drawItem reads shadowStyles.get(i) only for a line in
        // transition, so the anim item needs at least i + 1 text items before item i fades.
        shadowStyles.clear();
        for (int i = 0; i < animItem.textItems.size(); i++) {
            HTTextItem textItem = animItem.textItems.get(i);

            ShadowStyle currentShadow = new ShadowStyle(textItem.shadowOpacity, textItem.shadowBlur,
                    textItem.shadowAngle, textItem.shadowOffset, textItem.shadowColor);
            shadowStyles.add(currentShadow);
        }
    }

    /**
     * Shadow settings passed to applyShadow. The field defaults apply only through the no-argument
     * constructor.
     */
    public static class ShadowStyle {
        public float opacity = 0.75f;
        public float blur = 0.5f;
        public float angle = 45;
        public float offset = 0;
        public int color = Color.RED;

        public ShadowStyle() {
        }

        public ShadowStyle(float opacity, float blur, float angle, float offset, int color) {
            this.opacity = opacity;
            this.blur = blur;
            this.angle = angle;
            this.offset = offset;
            this.color = color;
        }
    }

    private List<ShadowStyle> shadowStyles = new ArrayList<>();

    /**
     * For each item, measures the width of the single word and the height of its repeated block,
     * using the same gaps as lineGaps, and then restores the single word. The restore matters:
     * splitIntoLines and drawItem treat textStyles[i].text as one copy, and leaving the joined
     * text would put newlines into drawn lines and multiply the copies on the next refresh.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        firstWidth = measureItemWidth(textStyles[0]);
        itemWidths[0] = firstWidth;

        String item = textStyles[0].text;
        textStyles[0].text = buildRepeatedText(0);
        firstHeight = measureMultiLine(textStyles[0].text, '\n', 82.6f, textStyles[0].fillPaint, true);
        itemHeights[0] = firstHeight;
        textStyles[0].text = item;

        secondWidth = measureItemWidth(textStyles[1]);
        itemWidths[1] = secondWidth;

        item = textStyles[1].text;
        textStyles[1].text = buildRepeatedText(1);
        secondHeight = measureMultiLine(textStyles[1].text, '\n', 82.6f, textStyles[1].fillPaint, true);
        itemHeights[1] = secondHeight;
        textStyles[1].text = item;

        thirdWidth = measureItemWidth(textStyles[2]);
        itemWidths[2] = thirdWidth;

        item = textStyles[2].text;
        textStyles[2].text = buildRepeatedText(2);
        thirdHeight = measureMultiLine(textStyles[2].text, '\n', 50.4f, textStyles[2].fillPaint, true);
        itemHeights[2] = thirdHeight;
        textStyles[2].text = item;

        fourthWidth = measureItemWidth(textStyles[3]);
        itemWidths[3] = fourthWidth;

        item = textStyles[3].text;
        textStyles[3].text = buildRepeatedText(3);
        fourthHeight = measureMultiLine(textStyles[3].text, '\n', 82.6f, textStyles[3].fillPaint, true);
        itemHeights[3] = fourthHeight;
        textStyles[3].text = item;

        fifthWidth = measureItemWidth(textStyles[4]);
        itemWidths[4] = fifthWidth;

        item = textStyles[4].text;
        textStyles[4].text = buildRepeatedText(4);
        fifthHeight = measureMultiLine(textStyles[4].text, '\n', 64.4f, textStyles[4].fillPaint, true);
        itemHeights[4] = fifthHeight;
        textStyles[4].text = item;

        // All items share one centre, so the largest item sets the bounds, with padding of 20 on
        // the width and 10 + 20 = 30 on the height.
        contentWidth = maxValue(itemWidths) + 20;
        contentHeight = maxValue(itemHeights) + 10 + 20;

        // Must follow the restores above so the lines are built from single words.
        splitIntoLines();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return contentHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return contentWidth;
    }

    /**
     * (9 + 30) / 2 = 19, which is slotFrame 19 of item 0, where fadeInCount is 3 and fadeOutCount
     * is 0, so all three copies draw at full alpha.
     */
    @Override
    public int getStillFrame() {
        return (fadeInRange[1] + fadeOutRange[0]) / 2;
    }

    /**
     * Five 40-frame slots cover frames 0 to 199; a currentFrame of 200 falls in no slot, so no
     * item draws for it.
     */
    @Override
    public int getTotalFrame() {
        return 201;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The slots do not overlap, so at most one call draws anything in a given frame.
        for (int i = 0; i < repeatCounts.length; i++) {
            drawItem(canvas, i);
        }
    }

}
