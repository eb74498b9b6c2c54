/*
 * Types the text cell by cell, with each new cell sliding left under cubic easing from a random
 * point toward its slot. refreshTextStyles measures the text and builds lines of code-point cells,
 * each with a random start ratio. It then sets charFrameStep from the cell count and the slide
 * length from durationRatio. drawTypedChars writes each cell's start and end x into the one shared
 * keyframe, then reads the position at that cell's own frame offset. The keyframe values therefore
 * hold only for the read that follows them.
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

public class HTTypeWriter3TextView extends AnimateTextView {

    private float textWidth;
    private float textHeight;
    private float animWidth;
    private float animHeight;
    private List<TextLine> lines = new ArrayList<>();
    private float charFrameStep = 18f;
    KeyframeTrack charAnimator = new KeyframeTrack();
    /**
     * The slide lasts this fraction of one step; for "typewriter" the step is 100 / 12 ≈ 8.33
     * frames, so the slide ends at (int)(3.75) = 3.
     */
    private float durationRatio = 0.45f;

    public HTTypeWriter3TextView(Context context) {
        super(context);
        init();
    }

    public HTTypeWriter3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Given to the keyframe as its easing function.
     */
    private float easeValue(float v) {
        return easeInOutCubic(v);
    }

    private void drawTypedChars(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;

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
                // Cell k shows only once currentFrame reaches (k + 1) * charFrameStep.
                if (renderCount >= screenCount) {
                    cutoffReached = true;
                    break;
                }
                CharCell charCell = line.chars.get(j);
                float charWidth = textStyles[0].fillPaint.measureText(charCell.text);

                // the character slides in from a random point between its slot and the right edge
                float charMoveToX = startX + charWidth / 2;
                // The start point is picked once per character when the lines are split, 50% to
                // 100% of the way to the right edge at center.x + animWidth / 2.
                float fromToX = charMoveToX + (center.x + animWidth / 2 - charMoveToX) * charCell.fromRatio;
                // Every cell shares this keyframe, so both values must be set right before valueAt
                // reads them. For a slot at 100, a right edge at 300 and fromRatio 0.75, the start
                // is 100 + 200 * 0.75 = 250.
                charAnimator.getKeyframe(0).setStartValue(fromToX);
                charAnimator.getKeyframe(0).setEndValue(charMoveToX);
                // Incrementing before the read makes cell k's local frame currentFrame - (k + 1) *
                // step, which starts near 0 when the cell appears: cell 0 of "typewriter" first
                // shows at frame 9, at local frame (int)(0.67) = 0.
                renderCount++;
                float x = charAnimator.valueAt((int) (currentFrame - renderCount * (charFrameStep)));

                drawTextItem(canvas, charCell.text, x, baseline, textStyles[0]);
                startX += charWidth;
            }
            // The step of 16 plus the line height matches the 16 spacing passed to
            // measureMultiLine.
            baseline += 16f * 1 + lineHeight;
        }

        canvas.restore();
    }

    private void init() {
        initTextItem();
        initCharAnimator();
    }

    /**
     * Until computeCharStep runs, the end frame is (int)(18 * 0.45) = 8.
     */
    private void initCharAnimator() {
        // The start and end values are placeholders that are set per character before use.
        // computeCharStep and drawTypedChars read this keyframe at index 0.
        charAnimator.addKeyframe(0, (int) (charFrameStep * durationRatio), 0, 0, this::easeValue);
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
        // The two extra steps keep the divisor nonzero for empty text and leave the last cell 2
        // steps before frame 100, since it appears at n * step and frame 100 is (n + 2) * step;
        // that is longer than its 0.45-step slide.
        allCount += 2;
        charFrameStep = 100f / allCount;
        // drawTypedChars replaces this start value for each character.
        charAnimator.getKeyframe(0).setStartValue(center.x + animWidth * 0.6f);
        // This must follow the charFrameStep update, because the slide length is a fraction of the
        // new step.
        charAnimator.getKeyframe(0).setEndFrame((int) (charFrameStep * durationRatio));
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
                cc.animator = charAnimator;
                // Math.random gives a ratio in [0.5, 1.0) for each cell, and buildLines draws it
                // again on every refreshTextStyles call, so the start points change each time.
                cc.fromRatio = (float) (Math.random() * 0.5 + 0.5);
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
        // animWidth also sets the right edge, center.x + animWidth / 2, that the cells slide in
        // from.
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
        // At frame 100 every cell is shown and its slide has ended.
        return 100;
    }

    @Override
    public int getTotalFrame() {
        return 101;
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
        public float fromRatio;

        public CharCell(String text) {
            this.text = text;
        }
    }
}
