/*
 * Draws a two-line title, "Only on" over "Hype Text", beside a 600px square picture, with each
 * moving part driven by a KeyframeTrack read at currentFrame. init builds the two text styles,
 * then fills the tracks from the frame tables, then loads pictures. refreshTextStyles later
 * derives textWidth, which all three draw methods use to put the picture on the left and the
 * clipped text area on its right. onDraw paints both text lines before the picture, so the picture
 * lies over any text overlap. The scale tracks settle by frame 118, the still frame, and the
 * picture fade ends at frame 180, the last frame.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTValentineOnlyTextView extends AnimateTextView {

    /**
     * Start and end frames per track group; the three scale pairs (70, 65, 60) and the two text
     * tables (3, 0) are offset so the parts enter one after another.
     */
    private static final int[] scaleFrames = new int[]{70, 118};
    private static final int[] cutFrames = new int[]{65, 111};
    private static final int[] shiftFrames = new int[]{60, 107};
    /**
     * Pairs [0,1] drive the grow-in and pairs [2,3] the shrink-out; 180 equals getTotalFrame.
     */
    private static final int[] bitmapFrames = new int[]{6, 66, 149, 180};
    private static final int[] onlyTextFrames = new int[]{3, 63, 119, 149, 169};
    private static final int[] hypeTextFrames = new int[]{0, 60, 122, 152, 172};

    private KeyframeTrack bitmapScaleAnim = new KeyframeTrack();
    private KeyframeTrack onlyScaleAnim = new KeyframeTrack();
    private KeyframeTrack hypeScaleAnim = new KeyframeTrack();

    private KeyframeTrack bitmapHeightAnim = new KeyframeTrack();
    private KeyframeTrack bitmapOffsetAnim = new KeyframeTrack();

    private KeyframeTrack onlyAlphaAnim = new KeyframeTrack();
    private KeyframeTrack onlyYAnim = new KeyframeTrack();
    private KeyframeTrack onlyXAnim = new KeyframeTrack();

    private KeyframeTrack hypeAlphaAnim = new KeyframeTrack();
    private KeyframeTrack hypeYAnim = new KeyframeTrack();
    private KeyframeTrack hypeXAnim = new KeyframeTrack();

    private KeyframeTrack bitmapAlphaAnim = new KeyframeTrack();

    private BezierEasing bounceEase = new BezierEasing(0.6f, 1.0f, 0.6f, 0, true);
    private BezierEasing easeInOut = new BezierEasing(0.30f, 0.0f, 0.40f, 1.0f, false);
    private BezierEasing fadeOutEase = new BezierEasing(0.40f, 1.0f, 0.40f, 0.0f, true);
    private BezierEasing slideOutEase = new BezierEasing(0.82f, 1.0f, 0.54f, 0.0f, true);

    private PointF bitmapTop = new PointF();

    /**
     * Full composition width from refreshTextStyles: the widest text line plus 590, which is the
     * 600px picture minus a 10px overlap.
     */
    private float textWidth;

    private Paint bitmapPaint;

    {
        bitmapPaint = new Paint();
    }

    private RectF bitmapRect = new RectF();
    private RectF drawBounds = new RectF();

    public HTValentineOnlyTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineOnlyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws nothing without picture 0. The square keeps 600px sides; rectHeight and shiftY only
     * move it vertically, by half the height plus the shift. Example at rest (shiftY 0, rectHeight
     * 212): bitmapTop.y = center.y - 106 and centerY = center.y, so after the -50 offset the
     * square spans center.y - 350 to center.y + 250.
     */
    private void drawPicture(Canvas canvas) {
        if (!hasPic(0)) return;
        canvas.save();

        float scale = bitmapScaleAnim.valueAt(currentFrame);
        // Scaling about the view center makes the 1.35-to-1 zoom close in toward the middle of the
        // whole composition rather than toward the picture's corner.
        canvas.scale(scale, scale, center.x, center.y);

        float shiftY = bitmapOffsetAnim.valueAt(currentFrame);
        float rectHeight = bitmapHeightAnim.valueAt(currentFrame);

        bitmapTop.set(center.x, center.y + shiftY - 106);

        bitmapRect.set(bitmapTop.x - 300, bitmapTop.y,
                bitmapTop.x + 300, bitmapTop.y + rectHeight);

        // Left edge of the centered block of width textWidth, where the picture begins.
        float left = center.x - textWidth / 2f;
        float dHeight = 600;

        float top = bitmapRect.centerY() - 300;
        drawBounds.set(left, top, left + dHeight, top + dHeight);
        drawBounds.offset(0, -50);

        // Track values run from 0 to 255, the Paint alpha range; the cast drops the fraction.
        bitmapPaint.setAlpha((int) bitmapAlphaAnim.valueAt(currentFrame));
        canvas.drawBitmap(picBitmaps[0], picRects[0],
                drawBounds, bitmapPaint);

        canvas.restore();
    }

    /**
     * Draws the first line left-aligned from the picture's right edge. The clip hides everything
     * left of spaceLeft, so when onlyXAnim moves the text toward -265 it vanishes at that edge
     * instead of crossing the picture.
     */
    private void drawOnlyText(Canvas canvas){
        canvas.save();

        float scale = onlyScaleAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);

        int textIndex = 0;
        // text area starts just inside the right edge of the 600px picture
        float spaceLeft = center.x - textWidth / 2f + 600 + -10;

        // The clip reaches a full canvas size past the center, so only its left edge cuts.
        // Example: a widest line of 400 gives textWidth 990, spaceLeft = center.x + 95, and the
        // text ends at center.x + 495, the right edge of the block.
        canvas.clipRect(spaceLeft, center.y - canvas.getHeight(),
                center.x + canvas.getWidth(), center.y + canvas.getHeight());

        float offsetX = onlyXAnim.valueAt(currentFrame);
        float offsetY = onlyYAnim.valueAt(currentFrame);

        textStyles[textIndex].setAlpha((int) onlyAlphaAnim.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[textIndex],
                '\n', spaceLeft + offsetX, center.y - 53 + offsetY, 20);

        canvas.restore();
    }

    /**
     * Same clip and placement as drawOnlyText, but for the second style, with its own tracks that
     * start three frames earlier.
     */
    private void drawHypeText(Canvas canvas) {
        canvas.save();

        float scale = hypeScaleAnim.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);

        int textIndex = 1;
        // text area starts just inside the right edge of the 600px picture
        float spaceLeft = center.x - textWidth / 2f + 600 + -10;

        canvas.clipRect(spaceLeft, center.y - canvas.getHeight(),
                center.x + canvas.getWidth(), center.y + canvas.getHeight());

        float offsetX = hypeXAnim.valueAt(currentFrame);
        float offsetY = hypeYAnim.valueAt(currentFrame);

        textStyles[textIndex].setAlpha((int) hypeAlphaAnim.valueAt(currentFrame));

        drawItemLines(canvas, textStyles[textIndex],
                '\n', spaceLeft + offsetX, center.y + 53 + offsetY, 20);

        canvas.restore();
    }

    /**
     * Styles come first because refreshTextStyles and the draw methods index textStyles[0] and
     * [1].
     */
    private void init() {
        initStyles();
        setupAnimations();
        loadPicBitmaps();
    }


    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(100), new TextStyle(100)};
        textStyles[0].text = "Only on";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "Hype Text";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Each call passes start frame, end frame, start value, end value and an easing; a second call
     * on a track covers a later frame range.
     */
    private void setupAnimations() {
        bitmapScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1.35f, 1,
                (t) -> easeInOutCubic(t));

        onlyScaleAnim.addKeyframe(cutFrames[0], cutFrames[1], 1.35f, 1, (t) -> easeInOutCubic(t));
        hypeScaleAnim.addKeyframe(shiftFrames[0], shiftFrames[1], 1.35f, 1, (t) -> easeInOutCubic(t));

        bitmapHeightAnim.addKeyframe(bitmapFrames[0], bitmapFrames[1], 0, 212, (t) -> easeInOutCubic(t));
        bitmapHeightAnim.addKeyframe(bitmapFrames[2], bitmapFrames[3], 212, 0, bounceEase);
        bitmapOffsetAnim.addKeyframe(bitmapFrames[0], bitmapFrames[1], -500, 0, (t) -> easeInOutCubic(t));

        onlyAlphaAnim.addKeyframe(onlyTextFrames[0], onlyTextFrames[1], 0, 255, easeInOut);
        onlyAlphaAnim.addKeyframe(onlyTextFrames[2], onlyTextFrames[3], 255, 0, fadeOutEase);
        onlyYAnim.addKeyframe(onlyTextFrames[0], onlyTextFrames[1], -500, 0, (t) -> easeInOutCubic(t));
        onlyXAnim.addKeyframe(onlyTextFrames[2], onlyTextFrames[3], 0, -265, slideOutEase);
        // Given no easing, this drift from -265 to -285 runs after the fade-out keyframe ends at
        // frame 149.
        onlyXAnim.addKeyframe(onlyTextFrames[3], onlyTextFrames[4], -265, -285);

        hypeAlphaAnim.addKeyframe(hypeTextFrames[0], hypeTextFrames[1], 0, 255, easeInOut);
        hypeAlphaAnim.addKeyframe(hypeTextFrames[2], hypeTextFrames[3], 255, 0, fadeOutEase);
        hypeYAnim.addKeyframe(hypeTextFrames[0], hypeTextFrames[1], -500, 0, (t) -> easeInOutCubic(t));
        hypeXAnim.addKeyframe(hypeTextFrames[2], hypeTextFrames[3], 0, -265, slideOutEase);
        hypeXAnim.addKeyframe(hypeTextFrames[3], hypeTextFrames[4], -265, -285);

        bitmapAlphaAnim.addKeyframe(bitmapFrames[0], bitmapFrames[1], 0, 255, (t) -> easeInOutCubic(t));
        bitmapAlphaAnim.addKeyframe(bitmapFrames[2], bitmapFrames[3], 255, 0, (t) -> easeInOutCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textMaxWidth = Math.max(measureItemWidth(textStyles[0]),
                measureItemWidth(textStyles[1]));

        // Example: a widest line of 400 gives 990, which getAnimateMaxWidth scales by 1.35 to
        // 1336.5.
        textWidth = textMaxWidth + 300 + 300 + -10;
    }

    @Override protected float getAnimateMaxHeight() {
        // 1.35 is the largest scale keyframe value; with a picture this gives 600 * 1.35 = 810,
        // without one 212 * 1.35 = 286.2.
        return Math.max(212, hasPic(0) ? 600 : 0) * 1.35f;
    }

    @Override protected float getAnimateMaxWidth() {
        return textWidth * 1.35f;
    }

    @Override public int getStillFrame() {
        // Frame 118 is where the last scale track, bitmapScaleAnim, reaches 1.
        return 118;
    }

    @Override public int getTotalFrame() {
        return 180;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOnlyText(canvas);
        drawHypeText(canvas);

        // Painted last so the picture, which overlaps the start of the text area by 10px, lies on
        // top.
        drawPicture(canvas);
    }
}
