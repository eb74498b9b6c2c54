/*
 * Draws a cloud picture with two smaller clouds rocking about their own centers, and reveals text
 * over it one character at a time. refreshTextStyles scales the artwork to cover the measured
 * text, places the three picture rects around the view center and rebuilds the per-character
 * tracks. onDraw then reads the sway tracks and each character's track at currentFrame, drawing
 * the clouds first and the text on top.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTCloudTextView extends AnimateTextView {

    /**
     * Left cloud in each 29-frame cycle: -30 to 15 degrees over frames 0–15, then back to -30 by
     * frame 29; this cycle length also spaces the right cloud's swings.
     */
    private static final int[] stripFrames = {0, 15, 29};
    /**
     * Right cloud in each cycle: 25 to -15 degrees over frames 5–12, back to 25 by frame 20, then
     * still until the next cycle.
     */
    private static final int[] spinFrames = {5, 12, 20};

    KeyframeTrack leftCloudAnimator = new KeyframeTrack();
    KeyframeTrack rightCloudAnimator = new KeyframeTrack();

    private float maxWidth;
    private float maxHeight;
    private float textWidth;
    private float textHeight;

    /**
     * Artwork sizes at scale 1; refreshTextStyles replaces them with scaled values.
     */
    private float baseWidth = 1243;
    private float baseHeight = 845;

    private float cloudWidth = 181;
    private float cloudHeight = 146;
    private float smallCloudWidth = 83;
    private float smallCloudHeight = 85;

    private RectF mainCloudRect = new RectF();
    private RectF middleCloudRect = new RectF();
    private RectF sideCloudRect = new RectF();

    private Paint paint;
    private float charSpacing = 6f;
    private List<LineItem> lines = new ArrayList<>();

    public HTCloudTextView(Context context) {
        super(context);
        init();
    }

    public HTCloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float bounceProgress(float progress) {
        return easeInOutCubic(progress);
    }

    private float swayProgress(float progress) {
        return easeInOutCubic(progress);
    }


    /**
     * Picture 0 fills the main rect unrotated; pictures 1 and 2 rotate about their own centers
     * inside separate save/restore pairs, so the two angles never add up.
     */
    private void drawClouds(Canvas canvas) {
        canvas.save();

        drawPicRectWith(canvas, 0, mainCloudRect, paint);

        canvas.save();
        float leftAngle = leftCloudAnimator.valueAt(currentFrame);
        canvas.rotate(leftAngle, middleCloudRect.centerX(), middleCloudRect.centerY());
        drawPicRectWith(canvas, 1, middleCloudRect, paint);
        canvas.restore();

        canvas.save();
        float rightAngle = rightCloudAnimator.valueAt(currentFrame);
        canvas.rotate(rightAngle, sideCloudRect.centerX(), sideCloudRect.centerY());
        drawPicRectWith(canvas, 2, sideCloudRect, paint);
        canvas.restore();

        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        canvas.save();

        float cx = center.x;
        float cy = center.y;

        float lineHeight = measureLineHeight(textStyles[0].fillPaint);

        // The first baseline sits one line height below the top of the centered block; each
        // further line drops by a line height plus the 24 px spacing used to measure textHeight.
        float top = cy - textHeight / 2 + lineHeight;
        for (int i = 0; i < lines.size(); i++) {
            LineItem lineItem = lines.get(i);
            // A line starts half its measured width left of center, and each character is drawn
            // centered in its own advance, matching the style's center alignment.
            float charX = cx - textStyles[0].fillPaint.measureText(lineItem.text) / 2;

            List<CharItem> chars = lineItem.chars;
            for (int j = 0; j < chars.size(); j++) {
                CharItem charItem = chars.get(j);
                float charWidth = textStyles[0].fillPaint.measureText(charItem.text);

                float charProgress = 0;
                if (charItem.animator != null)
                    charProgress = charItem.animator.valueAt(currentFrame);

                // A character appears only once its track reaches 1; until then it is skipped, but
                // its width still advances charX, so its neighbours keep their final positions.
                if (charProgress == 1) {
                    int totalAlpha = textStyles[0].fillPaint.getAlpha();

                    textStyles[0].fillPaint.setAlpha((int) (charProgress * 255));

                    drawTextItem(
                            canvas,
                            charItem.text,
                            charX + charWidth / 2, top,
                            textStyles[0]);

                    textStyles[0].fillPaint.setAlpha(totalAlpha);
                }

                charX += charWidth;
            }

            top += lineHeight + 24;
        }

        canvas.restore();
    }

    private void init() {
        initStyles();
        loadPicBitmaps();
        initAnimators();
    }

    private void initStyles() {
        // Init text data
        textStyles = new TextStyle[1];//步骤2、设置要展示的文字

        textStyles[0] = new TextStyle(72);

        textStyles[0].text = "TODAY WILL BE\nA BETTER DAY.";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#000000"));


        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * Six cycles cover frames 0 to 174 for the left cloud and 5 to 165 for the right; both halves
     * of the right cloud's swing use easeInOutCubic.
     */
    private void initAnimators() {

        int step = stripFrames[2] - stripFrames[0];

        for (int i = 0; i < 6; i++) {

            leftCloudAnimator.addKeyframe(stripFrames[0] + i * step, stripFrames[1] + i * step, -30f, 15f);
            leftCloudAnimator.addKeyframe(stripFrames[1] + i * step, stripFrames[2] + i * step, 15f, -30f);

            rightCloudAnimator.addKeyframe(spinFrames[0] + i * step, spinFrames[1] + i * step, 25f, -15f,
                f -> swayProgress(f));
            rightCloudAnimator.addKeyframe(spinFrames[1] + i * step, spinFrames[2] + i * step, -15f, 25f,
                f -> bounceProgress(f));


        }
    }

    private void buildLines() {
        lines.clear();

        // Spreads the reveals over about 179 frames. The code point count includes the newline but
        // totalIndex does not, so the default text (27 code points, 26 drawn) gives 6.63 frames
        // each, and the last character finishes at frame 172. Empty text gives an infinite float,
        // not an exception, and builds no characters.
        charSpacing = 179f / textStyles[0].text.codePointCount(0, textStyles[0].text.length());

        // split drops trailing empty strings, so a final newline adds no line, while a blank line
        // inside the text still takes vertical space.
        String[] lineTexts = textStyles[0].text.split("\n");

        int totalIndex = 0;
        for (int i = 0; i < lineTexts.length; i++) {
            String lineText = lineTexts[i];

            LineItem line = new LineItem();
            line.text = lineText;


            for (int j = 0; j < lineText.length(); j = lineText.offsetByCodePoints(j, 1)) {
                KeyframeTrack animator = new KeyframeTrack();
                // each character fades in during its own slice of the timeline
                animator.addKeyframe((int) (totalIndex * charSpacing), (int) (++totalIndex * charSpacing),
                        0f, 1f);
                // Splitting by code point keeps a surrogate pair as one CharItem.
                CharItem item = new CharItem(lineText.substring(j, lineText.offsetByCodePoints(j, 1)));
                item.animator = animator;
                line.chars.add(item);
            }

            lines.add(line);
        }

    }


    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 24, textStyles[0].fillPaint, true);

        // Scales the 1243×845 artwork uniformly so it covers the text plus 150 px on each side in
        // both directions. Example: a 700×200 text needs 1000×500; artScale = max(0.805, 0.592)
        // gives a 1000×680 cloud.
        baseHeight = textHeight + 300;
        baseWidth = textWidth + 300;

        float artScale = Math.max(baseWidth / 1243f, baseHeight / 845f);
        float widthGap = 37f;
        float heightGap = 25f;
        float borderWidth = 10f;

        // Rescaling to the artwork's ratio makes one side match the required size and the other
        // exceed it.
        baseHeight = 845 * artScale;
        baseWidth = 1243 * artScale;

        cloudWidth = 181 * artScale;
        cloudHeight = 146 * artScale;
        smallCloudWidth = 83 * artScale;
        smallCloudHeight = 85 * artScale;

        // Bounds leave room for a small cloud plus a gap on each side; at the example's 0.805
        // scale the small cloud is about 67×68, giving roughly 1208×887.
        maxWidth = baseWidth + (smallCloudWidth + widthGap) * 2;
        maxHeight = baseHeight + (smallCloudHeight + heightGap + borderWidth) * 2;

        float cx = center.x;
        float cy = center.y;
        mainCloudRect.set(
                cx - baseWidth / 2,
                cy - baseHeight / 2,
                cx + baseWidth / 2,
                cy + baseHeight / 2
        );

        // The middle cloud is flush with the main cloud's left edge and centered on its bottom
        // edge.
        float bodyLeftCloudX = cx - baseWidth / 2 + cloudWidth / 2;
        float bodyLeftCloudY = cy + baseHeight / 2;
        middleCloudRect.set(
                bodyLeftCloudX - cloudWidth / 2,
                bodyLeftCloudY - cloudHeight / 2,
                bodyLeftCloudX + cloudWidth / 2,
                bodyLeftCloudY + cloudHeight / 2
        );

        // The side cloud's center lies one small-cloud width left of the main cloud and one
        // small-cloud height below its bottom.
        float bodyRightCloudX = cx - baseWidth / 2 - smallCloudWidth;
        float bodyRightCloudY = cy + baseHeight / 2 + smallCloudHeight;
        sideCloudRect.set(
                bodyRightCloudX - smallCloudWidth / 2,
                bodyRightCloudY - smallCloudHeight / 2,
                bodyRightCloudX + smallCloudWidth / 2,
                bodyRightCloudY + smallCloudHeight / 2
        );

        // Character tracks are rebuilt on each refresh so they follow the current text.
        buildLines();
    }


    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    /**
     * The last of the 181 frames, by which the default text is fully shown.
     */
    @Override
    public int getStillFrame() {
        return 180;
    }

    @Override
    public int getTotalFrame() {
        return 181;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawClouds(canvas);
        drawLines(canvas);

    }


    /**
     * One code point of text with its reveal track.
     */
    private static class CharItem {
        public KeyframeTrack animator;
        public String text;

        public CharItem(String text) {
            this.text = text;
        }
    }

    /**
     * One line's text, used to center it, with its characters in order.
     */
    private static class LineItem {
        public String text;
        public List<CharItem> chars = new ArrayList<>();
    }
}
