/*
 * Animates a picture box that zooms down from about three times its size while its opacity
 * flickers, with text below it revealed one character at a time. Each character fades in and rises
 * from one line height below its resting place while the whole block slides sideways into
 * position. applyAnimItem stores the shadow settings, and refreshTextStyles measures the text,
 * places the box and splits the lines into characters. onDraw then uses the shared currentFrame to
 * draw the box first and the text over it. The keyframe tracks are built once in init and
 * afterwards only sampled.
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

public class HTSocialMedia3TextView extends AnimateTextView {

    /**
     * Filled once by initCurves and sampled with currentFrame on every draw.
     */
    private KeyframeTrack scaleCurve = new KeyframeTrack();
    private KeyframeTrack alphaCurve = new KeyframeTrack();
    private KeyframeTrack offsetCurve = new KeyframeTrack();

    private final float baseOffset = 0f;
    /**
     * Frames over which the text's horizontal shift eases from 0.6 of the text width back to zero.
     */
    private final int[] offsetFrames = new int[]{49, 105};
    /**
     * The character reveal runs from frame 36 to 93, a 57-frame span shared out among all
     * characters.
     */
    private final int[] revealFrames = new int[]{36, 93};
    private final int[] revealSpan = revealFrames;

    private int charCount;
    /**
     * Frames between the start of one character's reveal and the next; each character also takes
     * this many frames to finish.
     */
    private float charStep;

    private List<CharSplit> lines = new ArrayList<>();

    private HTRepeatText1View.ShadowStyle shadowStyle = new HTRepeatText1View.ShadowStyle();

    private final int[] scaleFrames = new int[]{0, 60};

    private final float baseWidth = 180f;
    /**
     * Size of the picture box; bounds is built from these, and the text sits directly beneath the
     * box.
     */
    private final float boxHeight = 178f;
    private float textWidth;
    private float lineHeight;
    private float maxWidth;
    private float animateHeight;
    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    
    public HTSocialMedia3TextView(Context context) {
        super(context);
        init();
    }

    public HTSocialMedia3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns 0 at or below a and 1 at or above b, but t itself in between, so it acts as a clamp
     * only for the 0..1 range used here.
     */
    private float clamp(float a, float b, float t) {
        if (t <= a) {
            return 0f;
        }
        if (t >= b) {
            return 1f;
        }
        return t;
    }

    /**
     * Each adjacent pair of frames becomes one segment: {0, 1, 3} with {0.78, 0.65, 1.0} gives
     * 0.78→0.65 over frames 0–1 and 0.65→1.0 over frames 1–3. Arrays of different lengths add
     * nothing.
     */
    private void addKeyframes(KeyframeTrack track, int[] frames, float[] vals) {
        if (frames == null || vals == null || frames.length != vals.length) {
            return;
        }
        for (int i = 0; i < frames.length - 1; i++) {
            track.addKeyframe(frames[i], frames[i + 1], vals[i], vals[i + 1]);
        }
    }

    private void drawSlidingText(Canvas canvas) {
        canvas.save();

        // From frame 49 the block starts 0.6 × textWidth right of center and eases in to no offset
        // by frame 105.
        float shiftX = textWidth * offsetCurve.valueAt(currentFrame);

        float baseX = center.x + shiftX;
        float baseY = center.y + animateHeight / 2f - lineHeight / 2f;

        float lineH = measureLineHeight(textStyles[0].fillPaint);

        final float lineGap = 13.333333f;

        // baseY − lineHeight/2 equals the bottom edge of bounds, so adding lineH puts the first
        // line one line height below the box.
        float y = baseY - lineHeight / 2f + lineH;
        int globalIndex = 0;
        for (int li = 0; li < lines.size(); li++) {
            CharSplit line = lines.get(li);
            float lineWidth = textStyles[0].fillPaint.measureText(line.text);
            float startX = baseX - lineWidth / 2f;

            for (int i = 0; i < line.chars.length; i++) {
                float elapsed = currentFrame - revealSpan[0];
                float start = globalIndex * charStep;
                // For "username", 8 characters give charStep 57/8 = 7.125. Character 2 then starts
                // at frame 36 + 14.25 = 50.25 and reaches local = 1 at 57.375; before that local
                // is 0 and the character is invisible.
                float local = clamp(0f, 1f, (elapsed - start) / charStep);

                float t = easeOutCubic(local);

                String ch = line.chars[i];
                float cw = textStyles[0].fillPaint.measureText(ch);
                // Characters are drawn with center alignment, so each goes at its own center while
                // startX walks along the line, keeping the line centered on baseX.
                float centerX = startX + cw / 2f;

                // Opacity and shadow strength both follow the eased progress, so the shadow fades
                // in with its character.
                textStyles[0].setAlpha((int) (255 * t));
                applyShadow(textStyles[0].fillPaint, t * shadowStyle.opacity, shadowStyle.blur, shadowStyle.angle, shadowStyle.offset, shadowStyle.color);

                // An unfinished character sits up to one line height lower and rises into place as
                // local goes to 1.
                float desc = (1f - local) * lineH;
                drawTextItem(canvas, ch, centerX, y + desc, textStyles[0]);
                // Restores full alpha so the shared style is not left faded after this character.
                textStyles[0].setAlpha(255);

                startX += cw;
                globalIndex++;
            }

            // Uses the same 13.333333 gap that refreshTextStyles passes to measureMultiLine, so
            // the drawn lines match the measured block.
            y += lineGap + lineH;
        }

        canvas.restore();
    }

    private void drawBox(Canvas canvas) {
        canvas.save();

        float scale = scaleCurve.valueAt(currentFrame);
        // Pivots on the view center, going from 3.0119762 to 1 over frames 0–60; save/restore
        // keeps this scale off the text drawn afterwards.
        canvas.scale(scale, scale, center.x, center.y);

        float alpha = alphaCurve.valueAt(currentFrame);
        paint.setAlpha((int) (alpha * 255));
        drawPicRectWith(canvas, 0, bounds, paint);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initCurves();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(40f)};
        textStyles[0].text = "username";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        paint.setAntiAlias(true);
    }

    private void initCurves() {
        scaleCurve.addKeyframe(scaleFrames[0], scaleFrames[1], 3.0119762f, 1f, p -> easeOutCubic(p));

        // Each group is a dip that returns to full opacity, which makes the box flicker; frames
        // between groups, such as 44 to 46, get no segment.
        addKeyframes(alphaCurve, new int[]{0, 1, 3}, new float[]{0.78f, 0.65f, 1.0f});
        addKeyframes(alphaCurve, new int[]{6, 10, 13}, new float[]{1.0f, 0.36f, 1.0f});
        addKeyframes(alphaCurve, new int[]{18, 20, 21}, new float[]{1.0f, 0.82f, 1.0f});
        addKeyframes(alphaCurve, new int[]{25, 28, 31, 34, 37}, new float[]{1.0f, 0.43f, 0.74f, 0.30f, 1.0f});
        addKeyframes(alphaCurve, new int[]{42, 43, 44}, new float[]{1.0f, 0.98f, 1.0f});

        addKeyframes(alphaCurve, new int[]{46, 49, 52}, new float[]{1f, 0.75f, 1.0f});
        addKeyframes(alphaCurve, new int[]{61, 64, 68, 71, 74, 76}, new float[]{1.0f, 0.40f, 0.85f, 0.97f, 0.73f, 1.0f});
        addKeyframes(alphaCurve, new int[]{79, 81, 84}, new float[]{1.0f, 0.68f, 1.0f});
        addKeyframes(alphaCurve, new int[]{85, 88, 91}, new float[]{1.0f, 0.50f, 1.0f});
        addKeyframes(alphaCurve, new int[]{95, 96, 97}, new float[]{1.0f, 0.98f, 1.0f});
        addKeyframes(alphaCurve, new int[]{101, 103, 105}, new float[]{1.0f, 0.63f, 1.0f});
        addKeyframes(alphaCurve, new int[]{110, 112, 115, 118, 120, 123, 126}, new float[]{1.0f, 0.57f, 0.73f, 0.55f, 0.64f, 0.54f, 1.0f});
        addKeyframes(alphaCurve, new int[]{128, 131, 135}, new float[]{1.0f, 0.48f, 1.0f});
        addKeyframes(alphaCurve, new int[]{150, 152, 155}, new float[]{1.0f, 0.64f, 1.0f});
        addKeyframes(alphaCurve, new int[]{158, 160, 162}, new float[]{1.0f, 0.84f, 1.0f});
        addKeyframes(alphaCurve, new int[]{163, 167, 170}, new float[]{1.0f, 0.28f, 1.0f});
        addKeyframes(alphaCurve, new int[]{176, 180, 183}, new float[]{1.0f, 0.62f, 1.0f});

        offsetCurve.addKeyframe(offsetFrames[0], offsetFrames[1], 0.6f, 0f, p -> easeInQuint(p));
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        // Only the first text item's shadow settings are read, and drawSlidingText applies them to
        // every character.
        HTTextItem data = animItem.textItems.get(0);
        shadowStyle = new HTRepeatText1View.ShadowStyle(data.shadowOpacity, data.shadowBlur, data.shadowAngle, data.shadowOffset, data.shadowColor);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = measureItemWidth(textStyles[0]);
        // Height of all lines with their 13.333333 gaps; animateHeight stacks the box on top of
        // this block.
        lineHeight = measureMultiLine(textStyles[0].text, '\n', 13.333333f, textStyles[0].fillPaint, true);
        maxWidth = Math.max(baseWidth, textWidth);
        animateHeight = boxHeight + lineHeight;
        // The box is centered horizontally and flush with the top of the animated area, leaving
        // lineHeight below it for the text.
        float left = center.x - baseWidth / 2f;
        float top = center.y - animateHeight / 2f;
        bounds.set(left, top, left + baseWidth, top + boxHeight);

        lines.clear();
        String[] textLines = splitLines(textStyles[0].text, '\n');
        charCount = 0;
        for (int i = 0; i < textLines.length; i++) {
            lines.add(new CharSplit(textLines[i]));
            // Counts code points the same way CharSplit splits each line, so globalIndex ends at
            // charCount − 1.
            charCount += textLines[i].codePointCount(0, textLines[i].length());
        }
        // With empty text charCount is 0 and charStep becomes infinite, but there are then no
        // characters to read it.
        charStep = 1f * (revealSpan[1] - revealSpan[0]) / charCount;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // Frames run 0–184; the last one is the still frame, reached after every curve and the
        // reveal have ended.
        return 184;
    }

    @Override
    public int getTotalFrame() {
        return 185;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Frame 0 shows neither the box nor the text.
        if (currentFrame == 0) {
            return;
        }

        drawBox(canvas);
        drawSlidingText(canvas);
    }

    /**
     * Holds one line's text and its single-character strings, split one entry per code point.
     */
    private static class CharSplit {
        private String[] chars;
        private String text;

        public CharSplit(String text) {
            // Counting code points keeps a surrogate pair together as one string;
            // offsetByCodePoints moves off past exactly one code point on each step.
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
