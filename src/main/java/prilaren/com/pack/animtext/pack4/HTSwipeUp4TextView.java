/*
 * Draws three identical picture tiles stacked above one text block, all centred on center inside a
 * box of boxWidth by boxHeight. refreshTextStyles measures the text, derives the box, and writes
 * the text height into both moveAnim keyframes, so setupAnimators must already have added them.
 * Each onDraw paints the tiles with staggered fades taken from alphaAnim, then draws the text
 * sliding through a clip window driven by moveAnim.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTSwipeUp4TextView extends AnimateTextView {
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack moveAnim = new KeyframeTrack();
    /**
     * Bounds for moveAnim: the text slides in over frames 0–20 and back out over 101–120.
     */
    private static final int[] frameRanges = {0, 20, 101, 120};
    private float boxWidth;
    private float boxHeight;
    private float textWidth;
    private float textHeight;
    private RectF rowRect = new RectF();

    public HTSwipeUp4TextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeUp4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getStillFrame() {
        return 60;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }

    private void drawPictureRows(Canvas canvas) {
        canvas.save();

        float top = center.y - boxHeight / 2f;
        // Each tile is 93 wide and 86 tall but steps down only 53, so neighbouring tiles overlap
        // by 33.
        float w = 93f / 2f;
        rowRect.set(center.x - w, top, center.x + w, top + 86f);

        for (int i = 0; i < 3; i++) {
            int no = 2 - i;
            // no counts up from the bottom tile, and each step up delays alphaAnim by 5 frames.
            // The bottom tile uses currentFrame, while the top tile uses currentFrame - 10, so the
            // 15–30 fade-in reaches the top tile at frames 25–40.
            float alpha = alphaAnim.valueAt(currentFrame - no * 5);
            shapeStyles[0].setAlpha((int) alpha);
            drawPicRect(canvas, 0, rowRect, 0);
            rowRect.offset(0, 53f);
        }

        // The alpha goes back to opaque so later use of this shared style is not left faded by the
        // last tile.
        shapeStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void drawClippedText(Canvas canvas) {
        canvas.save();

        // bottom is the vertical centre of the text slot, half a text height above the lower edge
        // of the box.
        float bottom = center.y + boxHeight / 2f - textHeight / 2f;

        // Only the text slot is visible. At frame 0, moveAnim equals textHeight, which puts the
        // text one full height lower and outside the clip, and it rises into place by frame 20.
        canvas.clipRect(center.x - textWidth / 2f, bottom - textHeight / 2f,
                center.x + textWidth / 2f, bottom + textHeight / 2f);
        drawItemLines(canvas, textStyles[0], '\n', center.x,
                bottom + moveAnim.valueAt(currentFrame), 200f / 6f);

        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(0)};
        textStyles = new TextStyle[]{new TextStyle(100f)};
        //text
        textStyles[0].text = "SWIPE UP";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 200f / 6f,
                textStyles[0].fillPaint, true);

        boxWidth = Math.max(textWidth, 93f);
        // The height is 86 for the first tile, plus two 53 steps, the text height and a 50 margin;
        // text 100 tall gives 86 + 106 + 100 + 50 = 342.
        boxHeight = 86f + 53f * 2f + textHeight + 50f;

        // Both keyframes were created with 0 here. These calls make the text start hidden one
        // height below its slot and finish there again, and they are repeated on every refresh
        // because the measured height can change.
        moveAnim.getKeyframe(0).setStartValue(textHeight);
        moveAnim.getKeyframe(1).setEndValue(textHeight);
    }

    private void setupAnimators() {
        //Item 0 alpha
        alphaAnim.addKeyframe(15, 30, 0, 255, v -> easeInCubic(v));
        alphaAnim.addKeyframe(80, 95, 255, 0, v -> easeOutCubic(v));

        moveAnim.addKeyframe(frameRanges[0], frameRanges[1], 0, 0, v -> easeOutSine(v));
        moveAnim.addKeyframe(frameRanges[2], frameRanges[3], 0, 0, v -> easeInSine(v));
    }

    @Override
    protected float getAnimateMaxWidth() {
        return boxWidth * 2f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return boxHeight * 2f;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(center.x - boxWidth / 2f, center.y - boxHeight / 2f,
                center.x + boxWidth / 2f, center.y + boxHeight / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPictureRows(canvas);
        drawClippedText(canvas);
    }
}
