/*
 * Draws the text bouncing up and down three times in frames 5 to 95 and then holds it still.
 * refreshTextStyles measures the text and adds the 25 bounce height so the fit box covers both the
 * resting text and the raised text.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTSwipeUp2TextView extends AnimateTextView {
    public HTSwipeUp2TextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeUp2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private KeyframeTrack offsetCurve = new KeyframeTrack();

    private float textWidth;
    private float textHeight;
    private String[] lines;

    private void init() {
        initStyles();
        setupCurves();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(50),
        };
        textStyles[0].text = "SWIPE\nUP";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupCurves() {
        // three up-and-down bounces
        for (int i = 0; i < 3; i++) {
            // The bounces start at frames 5, 35 and 65; each one rises 25 over 15 frames and falls
            // back over 15, and the last lands on frame 95.
            int start = 5 + i * 30;
            offsetCurve.addKeyframe(start, start + 15, 0, -25);
            offsetCurve.addKeyframe(start + 15, start + 30, -25, 0);
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        lines = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(lines, textStyles[0].fillPaint);
        // The 25 added here is the bounce height, so the fit box covers the text at rest and at
        // its peak.
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                16.666666f, textStyles[0].fillPaint, true) + Math.abs(-25);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return textWidth * 2;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return textHeight * 2;
    }

    @Override
    protected RectF getFitRect() {
        // Shifting the box up by 12.5, half the bounce, centers it between the resting position
        // and the peak.
        return new RectF(
                center.x - textWidth / 2,
                center.y - textHeight / 2 + (-12.5f),
                center.x + textWidth / 2,
                center.y + textHeight / 2 + (-12.5f)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSlidingText(canvas);
    }

    private void drawSlidingText(Canvas canvas) {
        canvas.save();
        drawItemLines(canvas,textStyles[0], '\n',
                center.x, center.y + offsetCurve.valueAt(currentFrame), 16.666666f);
        canvas.restore();
    }

    @Override
    public int getStillFrame() {
        // 95 is the frame where the last bounce lands, which is why it is used as the still frame.
        return 95;
    }

    @Override
    public int getTotalFrame() {
        return 96;
    }

}
