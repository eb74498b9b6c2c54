/*
 * Animates a white caption under a picture box. Over the first 60 frames the box shrinks from
 * about three times its size to full size while its opacity flickers. Meanwhile the text's
 * characters fade in and rise one after another, and the whole text block slides left into place.
 * refreshTextStyles measures the text, places the box and splits each line into per-code-point
 * characters; onDraw reads those results every frame, so it must have run before drawing. Each
 * frame draws the box first and the text over it, both driven by currentFrame through keyframe
 * tracks built once in init.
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

public class HTSocialMedia7TextView extends AnimateTextView {

    private final float letterSpacing = 5;

    private float baseWidth, textHeight, maxWidth, maxHeight;

    /**
     * Frames 49 to 105, over which the text's horizontal shift eases from 0.6 of the item width
     * down to zero.
     */
    private final int[] offsetRange = {49, 105};
    /**
     * Frames 36 to 93, the span over which the character reveals are spread; charStep divides
     * these 57 frames among all characters.
     */
    private final int[] baseRange = {36, 93};
    private final int[] charRange;

    private int charCount;
    /**
     * Frames between the start of one character's reveal and the next, which is also how long each
     * reveal lasts; for "username" (8 code points) it is 57 / 8 = 7.125.
     */
    private float charStep;

    private List<TextChars> lines = new ArrayList<>();

    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack offsetAnim = new KeyframeTrack();

    private HTRepeatText1View.ShadowStyle shadow;

    /**
     * Field initializers, including scaleRange and paint declared at the end of the class, run
     * before this body, so init() can already use them.
     */
    public HTSocialMedia7TextView(Context context) {
        super(context);
        charRange = baseRange;
        shadow = new HTRepeatText1View.ShadowStyle();
        init();
    }

    public HTSocialMedia7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        charRange = baseRange;
        shadow = new HTRepeatText1View.ShadowStyle();
        init();
    }

    /**
     * Returns 0 before start, 1 after end and time unchanged in between, so with start 0 and end
     * 1, as passed here, the result stays in [0, 1].
     */
    private float clampProgress(float start, float end, float time) {
        if (time <= start) {
            return 0;
        } else if (time >= end) {
            return 1;
        }
        return time;
    }

    // Adds one keyframe segment between each pair of neighbouring frames.
    private void addKeyframes(KeyframeTrack track, int[] frames, float[] values) {
        // Arrays of different lengths add nothing; n frames give n - 1 segments, so {0, 1, 3} with
        // {0.78, 0.65, 1.0} eases 0.78 to 0.65 over frames 0 to 1 and 0.65 to 1.0 over frames 1 to
        // 3.
        if (frames != null && values != null && frames.length == values.length) {
            for (int i = 0; i < frames.length - 1; i++) {
                track.addKeyframe(frames[i], frames[i + 1], values[i], values[i + 1]);
            }
        }
    }

    private void drawSlidingText(Canvas canvas) {
        canvas.save();
        // Horizontal shift of the whole text block as a fraction of the item width; once the track
        // reaches zero the text is centered on center.x.
        float baseX = baseWidth * offsetAnim.valueAt(currentFrame);
        float valueX = center.x + baseX;
        // Places the text block so its bottom meets the bottom of the maxHeight area; since
        // maxHeight is textHeight + 182 and the 177-tall box starts at the top, a 5 px gap
        // separates box and text.
        float textY = center.y + maxHeight / 2.0F - textHeight / 2.0F;
        float distanceY = measureLineHeight(textStyles[0].fillPaint);
        float top = textY - textHeight / 2.0F;
        // The first baseline sits one line height below the top of the block.
        float baseLineOffsetY = top + distanceY;
        // Counts characters across all lines so the reveal order carries on from one line to the
        // next; it hides the field of the same name.
        int charCount = 0;
        for (int index = 0; index < lines.size(); index++) {
            TextChars line = lines.get(index);
            // Left edge of this line when it is centered on valueX.
            float baseLineOffsetX = valueX - textStyles[0].fillPaint.measureText(line.text) / 2.0F;
            // Characters appear one after another, fading in and rising into place.
            for (int i = 0; i < line.chars.length; i++) {
                // Reveal progress of this character: with charStep 7.125, the third character
                // (charCount 2) starts at frame 36 + 14.25 = 50.25 and is fully shown at 57.375.
                float currTime = clampProgress(0, 1, (currentFrame - charRange[0] - charCount * charStep) / charStep);
                float animValue = easeOutCubic(currTime);
                // The character starts one line height below its baseline and rises to it as the
                // reveal completes.
                float curOffY = (1 - currTime) * distanceY;
                String curC = line.chars[i];
                // Half the character's width; with center alignment the character is drawn at its
                // midpoint, and the cursor then advances by the full width.
                float curOffX = this.textStyles[0].fillPaint.measureText(curC) / 2.0F;
                textStyles[0].setAlpha((int) (255 * animValue));
                // Shadow opacity is scaled by the same fade, so it is zero while the character is
                // fully transparent.
                applyShadow(textStyles[0].fillPaint, shadow.opacity * animValue, shadow.blur, shadow.angle, shadow.offset, shadow.color);
                drawTextItem(canvas, curC, baseLineOffsetX + curOffX, baseLineOffsetY + curOffY, this.textStyles[0]);
                // Restores full alpha so the shared style is not left faded for the next
                // character.
                textStyles[0].setAlpha(255);
                baseLineOffsetX = baseLineOffsetX + curOffX + curOffX;
                charCount++;
            }
            // Next baseline: one line height plus the same 13.333333 spacing used when measuring
            // textHeight.
            baseLineOffsetY += 13.333333F + distanceY;
        }
        canvas.restore();
    }

    private RectF bounds = new RectF();

    private void drawBox(Canvas canvas) {
        canvas.save();
        // Scales about the view center, from about 3.01 at frame 0 down to 1 at frame 60.
        float valueS = scaleAnim.valueAt(currentFrame);
        canvas.scale(valueS, valueS, center.x, center.y);
        paint.setAlpha((int) (255 * alphaAnim.valueAt(currentFrame)));
        // Draws picture 0 into bounds, using the flickering alpha just set on paint.
        drawPicRectWith(canvas, 0, bounds, paint);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimations();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle((25 + 15) * 1.0F)};
        textStyles[0].text = "username";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        paint.setAntiAlias(true);
    }

    private void initAnimations() {
        // Box scale over frames 0 to 60, with ease-out so most of the shrinking happens early.
        scaleAnim.addKeyframe(scaleRange[0], scaleRange[1], 3.0119762f, 1.0f, p -> easeOutCubic(p));
        // Flicker of the box's opacity.
        addKeyframes(alphaAnim, new int[]{0, 1, 3}, new float[]{0.78f, 0.65f, 1.0f});
        addKeyframes(alphaAnim, new int[]{6, 10, 13}, new float[]{1.0f, 0.36f, 1.0f});
        addKeyframes(alphaAnim, new int[]{18, 20, 21}, new float[]{1.0f, 0.82f, 1.0f});
        addKeyframes(alphaAnim, new int[]{25, 28, 31, 34, 37}, new float[]{1.0f, 0.43f, 0.74f, 0.3f, 1.0f});
        addKeyframes(alphaAnim, new int[]{42, 43, 44}, new float[]{1.0f, 0.98f, 1.0f});
        addKeyframes(alphaAnim, new int[]{46, 49, 52}, new float[]{1.0f, 0.75f, 1.0f});
        addKeyframes(alphaAnim, new int[]{61, 64, 68, 71, 74, 76}, new float[]{1.0f, 0.4f, 0.85f, 0.97f, 0.73f, 1.0f});
        addKeyframes(alphaAnim, new int[]{79, 81, 84}, new float[]{1.0f, 0.68f, 1.0f});
        addKeyframes(alphaAnim, new int[]{85, 88, 91}, new float[]{1.0f, 0.5f, 1.0f});
        addKeyframes(alphaAnim, new int[]{95, 96, 97}, new float[]{1.0f, 0.98f, 1.0f});
        addKeyframes(alphaAnim, new int[]{101, 103, 105}, new float[]{1.0f, 0.63f, 1.0f});
        addKeyframes(alphaAnim, new int[]{110, 112, 115, 118, 120, 123, 126}, new float[]{1.0f, 0.57f, 0.73f, 0.55f, 0.64f, 0.54f, 1.0f});
        addKeyframes(alphaAnim, new int[]{128, 131, 135}, new float[]{1.0f, 0.48f, 1.0f});
        addKeyframes(alphaAnim, new int[]{150, 152, 155}, new float[]{1.0f, 0.64f, 1.0f});
        addKeyframes(alphaAnim, new int[]{158, 160, 162}, new float[]{1.0f, 0.84f, 1.0f});
        addKeyframes(alphaAnim, new int[]{163, 167, 170}, new float[]{1.0f, 0.28f, 1.0f});
        addKeyframes(alphaAnim, new int[]{176, 180, 183}, new float[]{1.0f, 0.62f, 1.0f});
        // Text slide with ease-in, so it moves slowly at first and fastest near frame 105.
        offsetAnim.addKeyframe(offsetRange[0], offsetRange[1], 0.6f, 0.0f, p -> easeInQuint(p));
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
        // Takes the shadow settings from the first text item, so item must hold at least one.
        HTTextItem info = item.textItems.get(0);
        shadow = new HTRepeatText1View.ShadowStyle(info.shadowOpacity, info.shadowBlur, info.shadowAngle, info.shadowOffset, info.shadowColor);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        baseWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 13.333333F, textStyles[0].fillPaint, true);
        // Width is at least 180, the box width, so the box fits even when the text is short.
        maxWidth = Math.max(180f, baseWidth);
        // Leaves room for the 177-tall box, the 5 px gap and the text block.
        maxHeight = textHeight + 182f;
        float l = center.x;
        float t = center.y - maxHeight / 2f;
        // The box is 180 wide, centered on center.x and anchored to the top of the maxHeight area.
        bounds.set(l - 90f, t, l + 90f, t + 177f);
        lines.clear();
        String[] lines = splitLines(textStyles[0].text, '\n');
        charCount = 0;
        for (int i = 0; i < lines.length; i++) {
            this.lines.add(new TextChars(lines[i]));
            // Counts code points, just as TextChars splits each line, so charStep covers exactly
            // the characters that get drawn.
            charCount += lines[i].codePointCount(0, lines[i].length());
        }
        // Spreads the 57 reveal frames evenly over all characters.
        charStep = (charRange[1] - charRange[0]) * 1.0F / charCount;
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At frame 0 nothing is drawn beyond what the base class draws.
        if (currentFrame == 0) return;
        // The box is drawn first so the text is painted over it.
        drawBox(canvas);
        drawSlidingText(canvas);
    }

    @Override
    public int getStillFrame() {
        // The last frame, when box and text have settled: the final flicker ends at 183 and the
        // slide at 105.
        return 184;
    }

    @Override
    public int getTotalFrame() {
        return 185;
    }

    /**
     * One line of text, with one string per Unicode code point so surrogate pairs such as emoji
     * stay whole.
     */
    private static class TextChars {

        private String[] chars;
        private String text;

        public TextChars(String text) {
            int n = text.codePointCount(0, text.length());
            this.chars = new String[n];
            this.text = text;
            for (int i = 0, off = 0; i < n; i++) {
                // Offset just past the next code point; for "a" followed by an emoji, the second
                // entry spans two chars.
                int next = text.offsetByCodePoints(off, 1);
                this.chars[i] = text.substring(off, next);
                off = next;
            }
        }
    }

    /**
     * Frames of the box scale-in.
     */
    private final int[] scaleRange = {0, 60};
    private final float minWidth = 180f;
    private final float boxHeight = 177f;
    /**
     * Paint for the box picture; drawBox sets its alpha every frame.
     */
    private Paint paint = new Paint();
}
