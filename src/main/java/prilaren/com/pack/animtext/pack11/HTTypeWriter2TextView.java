/*
 * Types the text cell by cell and fades each new cell in. refreshTextStyles measures the text,
 * builds lines of single code-point cells, and derives charFrameStep and the fade length from the
 * cell count. drawTypedChars shows the first currentFrame / charFrameStep cells. For each one it
 * reads an alpha from the shared charAnimator at that cell's own frame offset and sets it on the
 * single text style before drawing, then restores 255 after.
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

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTTypeWriter2TextView extends AnimateTextView {

    private float textWidth;
    private float textHeight;
    private float animWidth;
    private float animHeight;
    private List<TextLine> lines = new ArrayList<>();
    /**
     * computeCharStep replaces this; the initial 18 only shapes the keyframe that initCharAnimator
     * adds.
     */
    private float charFrameStep = 18f;
    KeyframeTrack charAnimator = new KeyframeTrack();

    public HTTypeWriter2TextView(Context context) {
        super(context);
        init();
    }

    public HTTypeWriter2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTypedChars(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;

        // For "typewriter", computeCharStep gives 50 / (10 + 4) ≈ 3.57 frames per step, so frame
        // 20 shows (int)(5.6) = 5 cells.
        int screenCount = (int) (currentFrame / charFrameStep);
        int lineHeight = measureLineHeight(textStyles[0].fillPaint);

        float startY = cy - textHeight / 2;
        float baseline = startY + lineHeight;
        int renderCount = 0;
        boolean cutoffReached = false;
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            float singleLineWidth = textStyles[0].fillPaint.measureText(line.text);
            float startX = cx - singleLineWidth / 2;
            if (cutoffReached) {
                break;
            }
            for (int j = 0; j < line.chars.size(); j++) {
                // Cell k first shows once currentFrame reaches (k + 1) * charFrameStep, so its
                // fade is already one step in when it appears.
                if (renderCount >= screenCount) {
                    cutoffReached = true;
                    break;
                }
                // each character fades in, starting at its own offset
                float charFrame = currentFrame - renderCount * charFrameStep;
                float alpha = charAnimator.valueAt((int) charFrame);
                // Restoring 255 after the draw keeps the next cell, and anything else drawing with
                // this style, from taking on the fade.
                textStyles[0].setAlpha((int) alpha);
                CharCell charCell = line.chars.get(j);
                float charWidth = textStyles[0].fillPaint.measureText(charCell.text);
                drawTextItem(canvas, charCell.text, startX + charWidth / 2, baseline, textStyles[0]);
                startX += charWidth;
                textStyles[0].setAlpha(255);
                renderCount++;
            }
            baseline += 16f * 1 + lineHeight;
        }

        canvas.restore();
    }

    private void init() {
        initTextItem();
        initCharAnimator();
    }

    private void initCharAnimator() {
        // The end frame here comes from the initial step of 18, giving 54; computeCharStep
        // replaces it once the text is known. The values 0 to 255 span the alpha range.
        charAnimator.addKeyframe(0, (int) (charFrameStep * 3), 0, 255f);
    }

    private void initTextItem() {
        textStyles = new TextStyle[]{new TextStyle(48f)};
        textStyles[0].text = "typewriter";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void computeCharStep() {
        int allCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            allCount += lines.get(i).text.codePointCount(0, lines.get(i).text.length());
        }
        // With n cells the last fade starts at (n - 1) * step, and frame 50 equals (n + 4) * step,
        // so it gets 5 steps against a 4-step fade: for 10 cells, about 17.9 frames against an end
        // frame of 14. Empty text gives 4, so the divisor is never zero.
        allCount += 4;
        charFrameStep = 50f / allCount;
        // Keyframe 0 is the one initCharAnimator adds, so init must run before the first refresh.
        charAnimator.getKeyframe(0).setEndFrame((int) (charFrameStep * 4));
    }

    private void buildLines() {
        lines.clear();
        String[] tempStr = splitLines(textStyles[0].text, '\n');
        for (int i = 0; i < tempStr.length; i++) {
            TextLine line = new TextLine();
            line.text = tempStr[i];
            for (int j = 0; j < tempStr[i].length(); j = tempStr[i].offsetByCodePoints(j, 1)) {
                String c = tempStr[i].substring(j, tempStr[i].offsetByCodePoints(j, 1));
                CharCell cc = new CharCell(c);
                // Every cell points at the same track; drawing reads charAnimator directly with
                // per-cell frame offsets, not per-cell state.
                cc.animator = charAnimator;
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
        animWidth = textWidth + 26;
        animHeight = textHeight + 20;
        // buildLines runs first because computeCharStep counts code points over the rebuilt lines.
        buildLines();
        computeCharStep();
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
        // Frame 50 is (n + 4) steps, past the point where every cell is shown and faded.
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
        public KeyframeTrack animator;

        public CharCell(String text) {
            this.text = text;
        }
    }
}
