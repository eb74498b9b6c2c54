/*
 * Animates a logo. A picture pops up to 1.19 times its size and settles back to 1 by frame 120,
 * while the caption below it drops in one character at a time: each glyph rises from 300 px below
 * and untilts, staggered in time. refreshTextStyles measures the text, sets the bounds and calls
 * splitText, which rebuilds the per-character tracks, and onDraw then draws the picture and the
 * caption at currentFrame. charItems holds the characters from the last split, so the text must be
 * refreshed after it changes.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLiquidLogo2TextView extends AnimateTextView {

    /**
     * Frames of the picture's scale keys: it grows from 0 to 45 and settles from 45 to 120.
     */
    private static final int[] waveFrames = new int[] { 0, 45, 120 };
    /**
     * Per-character key frames before the stagger: vertical keys at 36, 45, 78 and 102, and tilt
     * keys at 45, 78 and 114.
     */
    private static final int[] charOffsetsA = new int[] { 36, 45, 78, 102 };
    private static final int[] charOffsetsB = new int[] { 45, 78, 114 };

    private float maxHeight;
    private float maxWidth;

    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private RectF clipBounds = new RectF();
    private Paint bitmapPaint = new Paint();
    private Matrix matrix = new Matrix();

    private float textHeight;
    private float textWidth;

    /**
     * Frames between the start times of successive characters; recomputed in splitText.
     */
    private float charSpacing = 4;
    private List<LineItem> charItems = new ArrayList<>();

    public HTLiquidLogo2TextView(Context context) {
        super(context);
        init();
    }

    public HTLiquidLogo2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws the caption one character at a time. The clip crops glyphs while they
     * are still offset downward.
     */
    private void drawCaption(Canvas canvas) {
        canvas.save();
        float px = center.x;
        // py is the middle of the text block, textHeight/2 above the bottom of a maxHeight box
        // centered on center.
        float py = center.y + maxHeight / 2 - textHeight / 2;
        // The clip reaches 0.7·textWidth to either side, 99 px above the block's top and
        // 0.7·textHeight below its bottom.
        canvas.clipRect(px - textWidth * 0.7f, py - textHeight / 2 - 99, textWidth * 0.7f + px, textHeight * 1.2f + py);

        // Moves py to the first line: the block's top plus one line height.
        py += -textHeight / 2 + measureLineHeight(textStyles[0].fillPaint);
        for (int i = 0; i < charItems.size(); i++) {
            LineItem lineItem = charItems.get(i);
            // Each line is centered on its own measured width, and px then walks from left to
            // right.
            px = center.x - textStyles[0].fillPaint.measureText(lineItem.text) / 2;

            for (int j = 0; j < lineItem.chars.size(); j++) {
                CharItem charItem = lineItem.chars.get(j);
                float dy = 0;
                float rotate = 0;
                // offsetYAnim holds a vertical offset in px and tiltAnim a tilt in degrees.
                if (charItem.offsetYAnim != null) {
                    dy = charItem.offsetYAnim.valueAt(currentFrame);
                }
                if (charItem.tiltAnim != null) {
                    rotate = charItem.tiltAnim.valueAt(currentFrame);
                }
                float w1 = textStyles[0].fillPaint.measureText(charItem.text);
                float h = measureLineHeight(textStyles[0].fillPaint);
                // Glyph center, used as the rotation pivot; the style is center-aligned (see
                // initStyles), hence the half-width shift.
                float newPx = px + w1 / 2;
                float newPy = py - h / 2 + dy;
                float angle = 0;
                // The rotation is undone after the glyph instead of saving the canvas, so the next
                // glyph starts unrotated.
                if (rotate != 0) {
                    canvas.rotate(rotate, newPx, newPy);
                    angle = -rotate;
                }

                drawTextItem(canvas, charItem.text, newPx, newPy, textStyles[0]);
                if (angle != 0) {
                    canvas.rotate(angle, newPx, newPy);
                }

                px += w1;
            }

            // The 16 px gap matches the spacing passed to measureMultiLine in refreshTextStyles.
            py += measureLineHeight(textStyles[0].fillPaint) + 16;
        }

        canvas.restore();
    }

    /**
     * Easing for the settle key (sine in-out).
     */
    private float easeIn(float v) {
        return easeInOutSine(v);
    }

    /**
     * Easing for the grow key (quad out).
     */
    private float easeOut(float v) {
        return easeOutQuad(v);
    }

    /**
     * Draws picture 0 in a 256 px square at the top of the box, scaled about its own center by
     * scaleAnim; mapRect with a pure scale keeps it square, so 1.19 gives about 305 px. Nothing is
     * drawn if the bitmap is absent or recycled.
     */
    private void drawBitmap(Canvas canvas) {
        if (picBitmaps[0] == null || picBitmaps[0].isRecycled()) {
            return;
        }
        canvas.save();
        matrix.reset();
        float px = center.x;
        float py = center.y - maxHeight / 2 + 128;
        clipBounds.set(px - 128, py - 128, px + 128, py + 128);
        float scale = scaleAnim.valueAt(currentFrame);
        matrix.postScale(scale, scale, px, py);
        matrix.mapRect(clipBounds);
        drawPicRectWith(canvas, 0, clipBounds, bitmapPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBitmap(canvas);
        drawCaption(canvas);
    }

    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[] {
                new TextStyle(48),
        };
        textStyles[0].text = "Your logo here";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#D3D3D3"));
    }

    private void initAnimators() {
        scaleAnim.addKeyframe(waveFrames[0], waveFrames[1], 0, 1.19f, this::easeOut);
        scaleAnim.addKeyframe(waveFrames[1], waveFrames[2], 1.19f, 1, this::easeIn);
    }

    /**
     * Rebuilds charItems from the current text, with one LineItem per line and one CharItem per
     * code point, so surrogate pairs stay whole.
     */
    private void splitText() {
        charItems.clear();

        String[] texts = textStyles[0].text.split("\n");
        // Spacing is 64 divided by the text length in chars, newlines included. charIndex counts
        // code points without newlines, so every offset stays below 64 and the last tilt ends by
        // frame 177, before the still frame 180. For "Your logo here" (14 chars) the spacing is
        // about 4.57 and the last character starts 59 frames late. Empty text gives Infinity here
        // but creates no characters.
        charSpacing = (178 - charOffsetsB[2]) * 1.0f / textStyles[0].text.length();
        int charIndex = 0;
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            LineItem item = new LineItem();
            item.text = text;
            for (int j = 0; j < text.length(); j = text.offsetByCodePoints(j, 1)) {
                KeyframeTrack offsetYAnim = new KeyframeTrack();
                int offset = (int) (charIndex * charSpacing);
                // Vertical path: from 300 px down to 30, overshooting to 5 px above, then settling
                // at 0.
                offsetYAnim.addKeyframe(charOffsetsA[0] + offset, charOffsetsA[1] + offset, 300, 30);
                offsetYAnim.addKeyframe(charOffsetsA[1] + offset, charOffsetsA[2] + offset, 30, -5);
                offsetYAnim.addKeyframe(charOffsetsA[2] + offset, charOffsetsA[3] + offset, -5, 0);

                KeyframeTrack tiltAnim = new KeyframeTrack();
                // Tilt goes from 45° to −10°, then settles at 0.
                tiltAnim.addKeyframe(charOffsetsB[0] + offset, charOffsetsB[1] + offset, 45, -10);
                tiltAnim.addKeyframe(charOffsetsB[1] + offset, charOffsetsB[2] + offset, -10, 0);

                CharItem charItem = new CharItem(text.substring(j, text.offsetByCodePoints(j, 1)));
                charItem.offsetYAnim = offsetYAnim;
                charItem.tiltAnim = tiltAnim;
                item.chars.add(charItem);
                charIndex++;
            }
            charItems.add(item);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);
        // Width is at least 258 px, and the height adds 355 px to the text; the picture's unscaled
        // square takes the top 256 px.
        maxWidth = Math.max(176 + 82, textWidth + 2);
        maxHeight = textHeight + 355;

        // Runs last so the tracks use the new text.
        splitText();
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
        // Every character has settled before this frame, since the last tilt key ends by frame
        // 177.
        return 180;
    }

    @Override
    public int getTotalFrame() {
        return 181;
    }

    /**
     * One glyph (one code point) with its own offset and tilt tracks.
     */
    private static class CharItem {
        public String text;
        public KeyframeTrack offsetYAnim;
        public KeyframeTrack tiltAnim;

        public CharItem(String text) {
            this.text = text;
        }
    }

    /**
     * One caption line with its characters in order; text is kept to measure the width used for
     * centering.
     */
    private static class LineItem {
        public String text;
        public List<CharItem> chars = new ArrayList<>();
    }
}
