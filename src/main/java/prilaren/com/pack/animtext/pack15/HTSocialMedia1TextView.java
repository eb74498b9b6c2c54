/*
 * Animates a picture box that shrinks from about three times its size while its opacity flickers,
 * then reveals the text beneath it one code point at a time as the text block slides in from the
 * right. refreshTextStyles measures the text, places boxRect at the top of the layout, splits each
 * line into LetterSplit entries and derives letterStep. applyAnimItem takes its shadow settings
 * from the first text item. onDraw needs refreshTextStyles to have run, and it draws the box
 * before the letters.
 */
package prilaren.com.pack.animtext.pack15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.pack11.HTRepeatText1View;

public class HTSocialMedia1TextView extends AnimateTextView {

    /**
     * Filled in setupAnimators, these hold the box scale, the box alpha, and the text offset as a
     * fraction of textWidth.
     */
    private KeyframeTrack scaleInterpolator = new KeyframeTrack();
    private KeyframeTrack alphaInterpolator = new KeyframeTrack();
    private KeyframeTrack floatInterpolator = new KeyframeTrack();
    private float textWidth, textHeight;
    private float letterStep;
    private final float letterGap = 15;
    private final int[] floatRange = {49, 105};
    private final int[] fadeRange = {36, 93};
    private List<LetterSplit> letters = new ArrayList<>();
    private int letterCount;
    /**
     * This is the same array as fadeRange, so the letters fade in across frames 36–93.
     */
    private final int[] letterRange = fadeRange;
    private HTRepeatText1View.ShadowStyle shadowStyle = new HTRepeatText1View.ShadowStyle();
    private RectF boxRect;
    private Paint boxPaint;

    private float boxHeight;
    private final int[] iconRange = {0, 60};

    private final float baseWidth = 180;
    private float maxWidth;
    private final float outlineHeight = 180;

    public HTSocialMedia1TextView(Context context) {
        super(context);

        boxRect = new RectF();
        boxPaint = new Paint();

        init();
    }

    public HTSocialMedia1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        boxRect = new RectF();
        boxPaint = new Paint();

        init();
    }

    /**
     * Returns 0 when v is at or below min, 1 when it is at or above max, and v itself in between;
     * because the 0 and 1 are fixed, it acts as a clamp only with min 0 and max 1, as drawLetters
     * calls it.
     */
    private float clampRange(float min, float max, float v) {
        float res = v;
        if (v <= min) {
            res = 0f;
        } else if (v >= max) {
            res = 1f;
        }
        return res;
    }

    /**
     * Chains consecutive pairs into segments: frames {0,1,3} with values {0.78,0.65,1.00} add 0→1
     * going from 0.78 to 0.65 and 1→3 going from 0.65 to 1.00. Null or length-mismatched arrays
     * add nothing.
     */
    private void addKeyframes(KeyframeTrack track, int[] frameValues, float[] values) {
        if (frameValues == null || values == null || frameValues.length != values.length) return;

        for (int i = 0; i < frameValues.length - 1; i++) {
            track.addKeyframe(frameValues[i], frameValues[i + 1], values[i], values[i + 1]);
        }
    }

    private void drawLetters(Canvas canvas) {
        canvas.save();

        // The track's start value of 0.6 at frame 49 places the block 0.6 text widths right of
        // center, and it reaches 0 by frame 105.
        float offsetRatio = floatInterpolator.valueAt(currentFrame);
        float textOffset = offsetRatio * textWidth;
        float textStartX = center.x + textOffset;
        // Centers the text block in the bottom textHeight of the layout, below the picture.
        float textStartY = center.y + boxHeight / 2 - textHeight / 2f;
        float lineHeight = measureLineHeight(textStyles[0].fillPaint);
        float firstLineY = textStartY - textHeight / 2f + lineHeight;

        int prevLettersTotal = 0;
        for (int i = 0; i < letters.size(); i++) {
            LetterSplit split = letters.get(i);
            // The left edge of this line lies half its measured width left of the block center.
            float startX = textStartX - (textStyles[0].fillPaint.measureText(split.text)) / 2f;

            for (int j = 0; j < split.chars.length; j++) {
                // Each letter k starts letterStep frames after the one before. For "username" (8
                // letters) letterStep is 57/8 = 7.125; for k = 2 at frame 57 this gives (57 − 36 −
                // 14.25) / 7.125 ≈ 0.947, while at frame 50 the result is negative and clamps to
                // 0.
                float letterFrame = (currentFrame - letterRange[0] - prevLettersTotal * letterStep) / letterStep;
                letterFrame = clampRange(0f, 1f, letterFrame);

                float letterAlpha = easeOutCubic(letterFrame);

                String ch = split.chars[j];
                float letterWidth = textStyles[0].fillPaint.measureText(ch);
                // Moves to the letter's center before drawing, because CENTER alignment draws
                // around x; the other half-width is added afterwards.
                startX += letterWidth / 2f;

                textStyles[0].setAlpha((int) (255 * letterAlpha));
                // Shadow opacity scales with the same eased progress as the letter's alpha, so the
                // shadow appears with its letter.
                applyShadow(textStyles[0].fillPaint, shadowStyle.opacity * letterAlpha, shadowStyle.blur, shadowStyle.angle, shadowStyle.offset, shadowStyle.color);
                // The letter starts one line height below its baseline and rises as letterFrame
                // goes to 1.
                drawTextItem(canvas, ch, startX, firstLineY + (1f - letterFrame) * lineHeight, textStyles[0]);
                // Restores full alpha on the shared text style before the next letter uses it.
                textStyles[0].setAlpha(255);

                startX += letterWidth / 2f;

                prevLettersTotal += 1;
            }
            // The spacing of 13.333333 matches the value given to measureMultiLine, so the lines
            // fill the measured height.
            firstLineY += lineHeight + 13.333333f;
        }
        canvas.restore();
    }

    private void drawBox(Canvas canvas) {
        canvas.save();
        float scale = scaleInterpolator.valueAt(currentFrame);
        // Scales about the view center rather than the box center (which lies above it), so the
        // box also drifts into place while shrinking.
        canvas.scale(scale, scale, center.x, center.y);
        boxPaint.setAlpha((int) (alphaInterpolator.valueAt(currentFrame) * 255));
        drawPicRectWith(canvas, 0, boxRect, boxPaint);
        canvas.restore();
    }

    private void init() {
        initTextStyles();
        setupAnimators();
        loadPicBitmaps();
    }

    private void initTextStyles() {
        textStyles = new TextStyle[]{new TextStyle(40)};
        textStyles[0].text = "username";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        boxPaint.setAntiAlias(true);
    }

    private void setupAnimators() {
        // Over frames 0–60 the box eases from 3.0119762 times its size down to 1.
        scaleInterpolator.addKeyframe(iconRange[0], iconRange[1], 3.0119762f, 1f,
                v -> easeOutCubic(v));

        addKeyframes(alphaInterpolator, new int[]{0, 1, 3}, new float[]{0.78f, 0.65f, 1.00f});
        // Each group is a short dip that starts and ends at 1.00; gaps between groups, such as
        // frames 3–6, get no segment.
        addKeyframes(alphaInterpolator, new int[]{1 + 5, 1 + 9, 1 + 12}, new float[]{1.00f, 0.36f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{17 + 1, 17 + 3, 17 + 4}, new float[]{1.00f, 0.82f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{24 + 1, 24 + 4, 24 + 7, 24 + 10, 24 + 13}, new float[]{1.00f, 0.43f, 0.74f, 0.30f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{41 + 1, 41 + 2, 41 + 3}, new float[]{1.00f, 0.98f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{45 + 1, 45 + 4, 45 + 7}, new float[]{1.00f, 0.75f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{60 + 1, 60 + 4, 60 + 8, 60 + 11, 60 + 14, 60 + 16}, new float[]{1.00f, 0.40f, 0.85f, 0.97f, 0.73f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{78 + 1, 78 + 3, 78 + 6}, new float[]{1.00f, 0.68f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{84 + 1, 84 + 4, 84 + 7}, new float[]{1.00f, 0.50f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{94 + 1, 94 + 2, 94 + 3}, new float[]{1.00f, 0.98f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{100 + 1, 100 + 3, 100 + 5}, new float[]{1.00f, 0.63f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{109 + 1, 109 + 3, 109 + 6, 109 + 9, 109 + 11, 109 + 14, 109 + 17},
                new float[]{1.00f, 0.57f, 0.73f, 0.55f, 0.64f, 0.54f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{127 + 1, 127 + 4, 127 + 8}, new float[]{1.00f, 0.48f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{149 + 1, 149 + 3, 149 + 6}, new float[]{1.00f, 0.64f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{157 + 1, 157 + 3, 157 + 5}, new float[]{1.00f, 0.84f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{162 + 1, 162 + 5, 162 + 8}, new float[]{1.00f, 0.28f, 1.00f});
        addKeyframes(alphaInterpolator, new int[]{175 + 1, 175 + 5, 175 + 8}, new float[]{1.00f, 0.62f, 1.00f});

        floatInterpolator.addKeyframe(floatRange[0], floatRange[1], 0.6f, 0f, v -> easeInQuint(v));
    }

    @Override
    public void applyAnimItem(HTTextAnimItem textAnimItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(textAnimItem, type, page, index, refresh, flag);

        // Only the first text item is read, so the list must hold at least one.
        HTTextItem textItem = textAnimItem.textItems.get(0);
        shadowStyle = new HTRepeatText1View.ShadowStyle(textItem.shadowOpacity, textItem.shadowBlur, textItem.shadowAngle, textItem.shadowOffset, textItem.shadowColor);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 13.333333f, textStyles[0].fillPaint, true);
        // The width never drops below 180, the width of boxRect (center.x ± 90).
        maxWidth = Math.max(baseWidth, textWidth);
        // The picture height of 180 plus a 15 gap above the text.
        boxHeight = textHeight + (outlineHeight + 15);

        float boxX = center.x;
        float boxY = center.y - boxHeight / 2f;
        boxRect.set(boxX - 90, boxY, boxX + 90, boxY + outlineHeight);

        // Cleared first so that a repeated refresh does not stack old lines.
        letters.clear();
        String[] lines = splitLines(textStyles[0].text, '\n');
        letterCount = 0;
        for (int i = 0; i < lines.length; i++) {
            LetterSplit split = new LetterSplit(lines[i]);
            letters.add(split);

            // Counts code points per line, matching the entries LetterSplit creates, so letterStep
            // spreads the 36–93 window over every drawn letter.
            letterCount += lines[i].codePointCount(0, lines[i].length());
        }
        // All letters share the 57 frames; with no code points, letterCount is 0, the float
        // division gives Infinity, and drawLetters has nothing to draw.
        letterStep = (letterRange[1] - letterRange[0]) * 1f / letterCount;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return boxHeight;
    }

    @Override
    public int getStillFrame() {
        return 184;
    }

    @Override
    public int getTotalFrame() {
        return 185;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At frame 0 nothing is drawn beyond what super draws.
        if (currentFrame == 0) return;

        drawBox(canvas);
        drawLetters(canvas);
    }

    /**
     * One string per code point of a line, plus the whole line for measuring its width.
     */
    private static class LetterSplit {

        private String[] chars;
        private String text;

        public LetterSplit(String text) {
            // Counts code points rather than chars, so a surrogate pair stays one entry; a 3-char
            // string holding one letter and one emoji yields 2 entries.
            int n = text.codePointCount(0, text.length());
            chars = new String[n];
            this.text = text;

            for (int i = 0, off = 0; i < n; i++) {
                int next = text.offsetByCodePoints(off, 1);
                chars[i] = text.substring(off, next);
                off = next;
            }
        }
    }
}
