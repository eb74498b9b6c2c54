/*
 * Draws a text whose first run of digits counts up, while the part before the digits slides up
 * from below and the whole text blinks twice near the end. splitText cuts the text into prefix,
 * number and suffix and measures each part. refreshTextStyles measures the whole block, sizes the
 * fit box and splits again, so it has to run after any change to the text. Drawing lays the three
 * parts side by side, starting from the left edge of the centred text.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTShop3TextView extends prilaren.com.pack.animtext.AnimateTextView {
    private String fullText;
    private String prefix;
    private String numberText;
    private String suffix;

    private float prefixWidth;
    private float numberWidth;
    private float suffixWidth;

    private float textWidth;
    private float textHeight;

    private float fitWidth;
    private float fitHeight;

    /**
     * Drives the digit count over frames 0 to 80.
     */
    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack slideAnimator = new KeyframeTrack();
    private KeyframeTrack alphaAnimator = new KeyframeTrack();

    public HTShop3TextView(Context context) {
        super(context);
        init();
    }

    public HTShop3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        initAnimators();
        splitText(textStyles[0].text);
    }

    private void initStyles() {
        textStyles = new AnimateTextView.TextStyle[]{
                new AnimateTextView.TextStyle(100)
        };

        textStyles[0].text = "$199";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
    }

    private void initAnimators() {
        scaleAnimator.addKeyframe(0, 80, 0, 1, (f) -> easeInOutCubic(f));

        // The start value is filled with textHeight in refreshTextStyles, so the prefix rises from
        // one text height below to its place by frame 60.
        slideAnimator.addKeyframe(0, 60, 0, 0, (f) -> easeInOutSine(f));

        // Two fade-outs and fade-ins run between frames 80 and 119. Each leg is 10 frames, except
        // the last, which is 9.
        alphaAnimator.addKeyframe(80, 90, 255, 0, (f) -> easeInQuad(f));
        alphaAnimator.addKeyframe(90, 100, 0, 255, (f) -> easeOutQuad(f));
        alphaAnimator.addKeyframe(100, 110, 255, 0, (f) -> easeInQuad(f));
        alphaAnimator.addKeyframe(110, 119, 0, 255, (f) -> easeOutQuad(f));
    }

    /**
     * Only the first run of digits becomes the number, so "Save 20% on 3" gives prefix "Save ",
     * number "20" and suffix "% on 3". Text with no digits goes whole into suffix. Empty text
     * leaves all three parts empty and keeps the old widths.
     */
    private void splitText(String input) {
        fullText = input;
        prefix = "";
        numberText = "";
        suffix = "";
        if (input.isEmpty()) {
            return;
        }

        int numStartIndex = -1;
        int numEndIndex = -1;
        for (int i=0; i<input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                if (numStartIndex == -1) {
                    numStartIndex = i;
                }
                if (i == input.length() - 1) {
                    // 数字在结尾
                    numEndIndex = i + 1;
                    break;
                }
            } else {
                if (numStartIndex != -1) {
                    numEndIndex = i;
                    break;
                }
            }
        }

        // The prefix stays empty when the text starts with a digit.
        if (numStartIndex > 0) {
            prefix = input.substring(0, numStartIndex);
        }
        if (numStartIndex != -1) {
            numberText = input.substring(numStartIndex, numEndIndex);
        }
        if (numStartIndex == -1) {
            suffix = input;
        } else if (numEndIndex <= input.length()) {
            suffix = input.substring(numEndIndex);
        }

        prefixWidth = textStyles[0].fillPaint.measureText(prefix);
        numberWidth = textStyles[0].fillPaint.measureText(numberText);
        suffixWidth = textStyles[0].fillPaint.measureText(suffix);
    }

    private String scaleNumber(String num) {
        if (!num.isEmpty()) {
            // Only a non-empty number is passed to countUp, which uses the counting track.
            return countUp(num, scaleAnimator);
        }
        return num;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 33.333332F, textStyles[0].fillPaint, true);

        fitWidth = textWidth + 30;
        fitHeight = textHeight + 30;

        splitText(textStyles[0].text);
        slideAnimator.getKeyframe(0).setStartValue(textHeight);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitHeight * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitWidth * 2;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(center.x - fitWidth / 2, center.y - fitHeight / 2, center.x + fitWidth / 2, center.y + fitHeight / 2);
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At frame 0 nothing is drawn beyond the base drawing.
        if (currentFrame == 0) {
            return;
        }
        drawCountText(canvas);
    }

    private void drawCountText(Canvas canvas) {
        if (fullText.isEmpty()) {
            return;
        }
        canvas.save();
        // The blink alpha applies to every part drawn this frame and is reset to 255 at the end.
        textStyles[0].setAlpha((int)alphaAnimator.valueAt(currentFrame));
        if (!prefix.isEmpty()) {
            float px = center.x - textWidth / 2;
            float offsetY = slideAnimator.valueAt(currentFrame);

            textStyles[0].text = prefix;
            canvas.save();
            // Clipping to the prefix's own width and the fit box height hides the rising prefix
            // until it enters the box.
            canvas.clipRect(px, getFitRect().top, px + prefixWidth, getFitRect().bottom);
            drawItemLines(canvas, textStyles[0], '\n', px, center.y + offsetY, 33.333332F);
            canvas.restore();
        }

        if (!numberText.isEmpty()) {
            // The number is right-aligned at the end of a slot as wide as the final number, so a
            // shorter counting value grows leftward and its last digit stays fixed. For "$199" the
            // slot ends at the left edge plus the widths of "$" and "199".
            float px = center.x - textWidth / 2 + prefixWidth + numberWidth;
            textStyles[0].setTextAlign(Paint.Align.RIGHT);
            textStyles[0].text = scaleNumber(numberText);
            drawItemLines(canvas, textStyles[0], '\n', px, center.y, 33.333332F);
            // Alignment goes back to LEFT, which the prefix and suffix depend on.
            textStyles[0].setTextAlign(Paint.Align.LEFT);
        }

        if (!suffix.isEmpty()) {
            // The suffix starts right after the slot measured on the final number, so it doesn't
            // move while the count runs.
            float px = center.x - textWidth / 2 + prefixWidth + numberWidth;
            textStyles[0].text = suffix;
            drawItemLines(canvas, textStyles[0], '\n', px, center.y, 33.333332F);
        }

        // Puts the full text back after the per-part swaps.
        textStyles[0].text = fullText;
        textStyles[0].setAlpha(255);

        canvas.restore();
    }
}
