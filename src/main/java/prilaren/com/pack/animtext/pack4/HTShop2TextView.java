/*
 * Draws a pill background that widens from the centre and then pulses, text typed in one character
 * at a time, and a picture that pops in and slides up to the pill's lower right. refreshTextStyles
 * splits the text into lines, records where each line starts, measures the block, sizes the pill
 * and sets the typing and slide ranges, so it has to run before drawing. onDraw layers the pill,
 * the text and the picture in that order, and each reads its own track at currentFrame.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTShop2TextView extends prilaren.com.pack.animtext.AnimateTextView {
    /**
     * Width grows over frames 0 to 60. Scale dips to 0.9 over 70 to 80 and returns to 1 by 90.
     */
    private final static int[] bgFrames = new int[]{0, 60, 70, 80, 90};
    /**
     * Typing runs from frame 30 to 119, and text is drawn only inside this range.
     */
    private final static int[] typeFrames = new int[]{30, 119};
    /**
     * The picture scales in over frames 40 to 45 and slides over 40 to 70.
     */
    private final static int[] iconFrames = new int[]{40, 45, 70};

    private float bgWidth;
    private float bgHeight;

    private float maxWidth;
    private float maxHeight;

    private float linesWidth;
    private float lineHeight;

    private KeyframeTrack widthAnimator = new KeyframeTrack();
    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack typeAnimator = new KeyframeTrack();
    private KeyframeTrack buttonScaleAnimator = new KeyframeTrack();
    private KeyframeTrack offsetAnimator = new KeyframeTrack();

    private String fullText;
    private String[] lines;
    /**
     * Index of each line's first character in fullText, counting each '\n' as one character, plus
     * a last entry equal to the full length.
     */
    private int[] lineStarts;
    private RectF buttonRect;

    public HTShop2TextView(Context context) {
        super(context);
        init();
    }

    public HTShop2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        buttonRect = new RectF();
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        shapeStyles = new AnimateTextView.ShapeStyle[]{
                new AnimateTextView.ShapeStyle(Color.parseColor("#6101EA"))
        };
        textStyles = new AnimateTextView.TextStyle[]{
                new AnimateTextView.TextStyle(50)
        };

        textStyles[0].text = "BUY NOW";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].fillPaint.setColor(Color.parseColor("#ffffff"));
    }

    private void initAnimators() {
        int start, end;
        start = bgFrames[0]; end = bgFrames[1];
        widthAnimator.addKeyframe(start, end, 0.0f, 1.0f, (x) -> easeOutCubic(x));

        start = bgFrames[2]; end = bgFrames[3];
        scaleAnimator.addKeyframe(start, end, 1.0f, 0.9f, (x) -> easeOutQuad(x));

        start = bgFrames[3]; end = bgFrames[4];
        scaleAnimator.addKeyframe(start, end, 0.9f, 1.0f, (x) -> easeInQuad(x));

        start = typeFrames[0]; end = typeFrames[1];
        // The end value is set to the text length in refreshTextStyles. No easing is passed here,
        // unlike the other tracks.
        typeAnimator.addKeyframe(start, end, 0.0f, 0.0f);

        start = iconFrames[0]; end = iconFrames[1];
        buttonScaleAnimator.addKeyframe(start, end, 0.0f, 1.0f, (x) -> easeOutQuad(x));

        start = iconFrames[0]; end = iconFrames[2];
        offsetAnimator.addKeyframe(start, end, 0.0f, 1.0f, (x) -> easeOutCubic(x));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        fullText = textStyles[0].text;
        lines = splitLines(textStyles[0].text, '\n');
        // For "BUY\nNOW" the lines are "BUY" and "NOW", and lineStarts becomes 0, 4, 7. The loop
        // fills only the first lines.length entries; the last is set to the full length because no
        // newline follows the last line.
        lineStarts = new int[lines.length + 1];
        for (int i=0, stStart=0; i<lines.length; i++) {
            lineStarts[i] = stStart;
            stStart += lines[i].length() + 1;
        }
        lineStarts[lineStarts.length - 1] = fullText.length();

        linesWidth = maxLineWidth(lines, textStyles[0].fillPaint);
        lineHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666F, textStyles[0].fillPaint, true);

        // Pads the text by 110 left and right and 50 above and below.
        bgWidth = linesWidth + 110 * 2;
        bgHeight = lineHeight + 50 * 2;

        maxWidth = bgWidth;
        maxHeight = bgHeight;

        // Typing finishes with every character shown, newlines included.
        typeAnimator.getKeyframe(0).setEndValue(textStyles[0].text.length());

        // The picture starts one pill height lower and slides up to its resting place.
        offsetAnimator.getKeyframe(0).setStartValue(maxHeight);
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
        // The still frame is the last one, with all the text typed.
        return 119;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundPill(canvas);
        drawTypedText(canvas);
        drawButton(canvas);
    }

    private void drawBackgroundPill(Canvas canvas) {
        canvas.save();

        float scale = scaleAnimator.valueAt(currentFrame);
        float widthProgress = widthAnimator.valueAt(currentFrame);
        // Only the width follows the progress; the height stays full. The corner radius is half
        // the height, so the ends stay round.
        float w = bgWidth * widthProgress;
        // The pulse scales about the centre, so the pill shrinks in place.
        canvas.scale(scale, scale, center.x, center.y);
        drawRoundRectStyled(canvas, center.x - w / 2.0f, center.y - bgHeight / 2.0f, center.x + w / 2.0f, center.y + bgHeight / 2.0f, bgHeight / 2.0f, bgHeight / 2.0f, 0);

        canvas.restore();
    }

    private void drawTypedText(Canvas canvas) {
        canvas.save();

        if (typeFrames[0] <= currentFrame && currentFrame <= typeFrames[1]) {
            float singleLineHeight = measureLineHeight(textStyles[0].fillPaint);
            // py starts at the top of the text block. It moves down by one line height plus
            // 16.666666 per line, the same spacing used to measure lineHeight.
            float py = center.y - lineHeight / 2.0f;
            float typedChars = typeAnimator.valueAt(currentFrame);
            for (int i=0; i<lines.length; i++) {
                // Lines whose first character has not been reached are skipped, along with every
                // line after them.
                if (typedChars < lineStarts[i]) {
                    break;
                }
                // The integer part of typedChars is how many characters are fully shown, and the
                // next character fades in with the fraction. For "BUY\nNOW" at 5.25, line one
                // shows "BUY" and line two shows "N", then "O" at alpha 63.
                if (lineStarts[i] <= typedChars && typedChars < lineStarts[i+1]) {
                    int shownChars = (int)typedChars;
                    int lineShownChars = shownChars - lineStarts[i];
                    // Each line starts where its full width would be centred and is drawn
                    // left-aligned, so characters don't shift as more of them appear.
                    float px = center.x - textStyles[0].fillPaint.measureText(lines[i]) / 2;
                    if (lineShownChars > 0) {
                        textStyles[0].text = lines[i].substring(0, lineShownChars);
                        drawItemLinesSpaced(canvas, textStyles[0], '\n', px, py + singleLineHeight / 2.0f, null);
                        // The fading character is drawn right after the part already shown.
                        px = px + textStyles[0].fillPaint.measureText(textStyles[0].text);
                    }

                    // When the count sits on the newline after a line, the whole line shows and no
                    // character fades. For "BUY\nNOW" at 3.5, lineShownChars is 3, the length of
                    // "BUY".
                    if (lineShownChars < lines[i].length()) {
                        textStyles[0].text = lines[i].substring(lineShownChars, lineShownChars + 1);
                        textStyles[0].fillPaint.setAlpha((int)((typedChars - shownChars) * 255));
                        drawItemLinesSpaced(canvas, textStyles[0], '\n', px, py + singleLineHeight / 2.0f, null);
                        // Full alpha is restored so later lines and later draws come out opaque.
                        textStyles[0].fillPaint.setAlpha(0xff);
                    }
                } else if (lineStarts[i + 1] <= typedChars) {
                    textStyles[0].text = lines[i];
                    float px = center.x - textStyles[0].fillPaint.measureText(lines[i]) / 2;
                    drawItemLinesSpaced(canvas, textStyles[0], '\n', px, py + singleLineHeight / 2.0f, null);
                }

                py += 16.666666F + singleLineHeight;
            }
            // Puts the full text back after the per-line swaps.
            textStyles[0].text = fullText;
        }

        canvas.restore();
    }

    private void drawButton(Canvas canvas) {
        canvas.save();
        // The picture box's top-left is set from the pill's right and bottom edges, minus the
        // padding and 20 more. The slide offset, falling from maxHeight to 0, is added to its y.
        float px = center.x + maxWidth / 2 - 110 - 20;
        float py = center.y + maxHeight / 2 - 50 + offsetAnimator.valueAt(currentFrame) - 20;

        float buttonScale = buttonScaleAnimator.valueAt(currentFrame);
        // The box is 151 by 172. Scaling about its centre by half the track value makes it pop in
        // place, up to half size.
        canvas.scale(buttonScale * 0.5f, buttonScale * 0.5f, px + 151 / 2.0f, py + 172 / 2.0f);

        buttonRect.set(px, py, px + 151, py + 172);
        drawPicRectWith(canvas,0, buttonRect, null);

        canvas.restore();
    }
}
