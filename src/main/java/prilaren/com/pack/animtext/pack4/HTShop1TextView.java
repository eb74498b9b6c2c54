/*
 * Draws a rounded bar that rises behind a caption and later retracts, while the caption slides up
 * into view, rests and slides up out. Both timings come from the two frame tables.
 * refreshTextStyles measures the text, sizes the bar with padding and fills in the caption's slide
 * distances, so it has to run before the text track gives real offsets. Each frame draws the bar
 * first and the text over it.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTShop1TextView extends prilaren.com.pack.animtext.AnimateTextView {

    /**
     * The bar grows over frames 0 to 50 and shrinks over 71 to 120. Entry 1 also decides which
     * edge the bar is anchored to.
     */
    private final static int[] barFrames = new int[]{0, 50, 71, 120};
    /**
     * The text slides in over frames 30 to 60 and out over 61 to 90, and is drawn only from entry
     * 0 to entry 3.
     */
    private final static int[] textFrames = new int[]{30, 60, 61, 90};

    private float barWidth;
    private float barHeight;

    private float textWidth;
    private float textHeight;

    private float maxWidth;
    private float maxHeight;

    private KeyframeTrack barAnimator = new KeyframeTrack();
    private KeyframeTrack textAnimator = new KeyframeTrack();

    public HTShop1TextView(Context context) {
        super(context);
        init();
    }

    public HTShop1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        initAnimators();
    }

    private void initStyles() {
        shapeStyles = new AnimateTextView.ShapeStyle[]{
                new AnimateTextView.ShapeStyle(Color.parseColor("#F7D671"))
        };
        textStyles = new AnimateTextView.TextStyle[]{
                new AnimateTextView.TextStyle(100)
        };

        textStyles[0].text = "SHOP NOW";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#000000"));
    }

    private void initAnimators() {
        int start, end;

        barAnimator.addKeyframe(barFrames[0], barFrames[1], 0.0f, 1.0f, (f) -> easeOutCubic(f));
        barAnimator.addKeyframe(barFrames[2], barFrames[3], 1.0f, 0.0f, (f) -> easeInCubic(f));

        start = textFrames[0]; end = textFrames[1];
        // The zero values are placeholders. refreshTextStyles later sets this start to textHeight
        // and the next keyframe's end to -textHeight, once the height is known.
        textAnimator.addKeyframe(start, end, 0.0f, 0, (f) -> easeOutCubic(f));

        start = textFrames[2]; end = textFrames[3];
        textAnimator.addKeyframe(start, end, 0.0f, 0, (f) -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 33.333332F, textStyles[0].fillPaint, true);

        // Pads the text by 100 on each side and 80 above and below.
        barWidth = textWidth + 200;
        barHeight = textHeight + 80 * 2;

        maxWidth = barWidth;
        maxHeight = barHeight;

        // The text enters from one text height below the centre and leaves toward one text height
        // above it.
        textAnimator.getKeyframe(0).setStartValue(textHeight);
        textAnimator.getKeyframe(1).setEndValue(-textHeight);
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
        // Frame 60 is where the slide-in ends, with the text offset back at 0.
        return 60;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBar(canvas);
        drawText(canvas);
    }

    private void drawBar(Canvas canvas) {
        canvas.save();

        float barProgress = barAnimator.valueAt(currentFrame);
        float h = barHeight * barProgress;
        // Up to frame 50 the bottom edge is fixed and the height h grows upward. After that the
        // top edge is fixed, so as the value falls from frame 71 to 120 the bar retracts toward
        // the top. With barHeight 300 and progress 0.5, the bar is 150 tall.
        if (currentFrame <= barFrames[1]) {
            float y = center.y + barHeight / 2.0f;
            drawRoundRectStyled(canvas, center.x - barWidth / 2.0f, y - h, center.x + barWidth / 2.0f, y, 40, 40, 0);
        } else {
            float y = center.y - barHeight / 2.0f;
            drawRoundRectStyled(canvas, center.x - barWidth / 2.0f, y, center.x + barWidth / 2.0f, y + h, 40, 40, 0);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        if (textFrames[0] <= currentFrame && currentFrame <= textFrames[3]) {
            // Clipping to the text box plus 5 keeps the sliding text visible only inside that box.
            canvas.clipRect(center.x - textWidth / 2.0f - 5.0f, center.y - textHeight / 2.0f - 5.0f, center.x + textWidth / 2.0f + 5.0f, center.y + textHeight / 2.0f + 5.0f);
            float offsetY = textAnimator.valueAt(currentFrame);
            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + offsetY, 33.333332F);
        }

        canvas.restore();
    }
}
