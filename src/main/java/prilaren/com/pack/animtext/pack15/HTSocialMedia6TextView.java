/*
 * Plays a 185-frame animation of a picture and a caption. refreshTextStyles measures the caption,
 * fixes the layout size and the picture rectangle, and breaks each caption line into code points.
 * onDraw draws nothing of its own on frame 0. On later frames it draws the picture, scaled down
 * from about 3x with a flickering alpha, and then the caption. The caption's characters rise and
 * fade in one by one as the block slides from the right to center. The keyframe tracks are built
 * once in init; bounds, lines and charStep come from refreshTextStyles, which must run before
 * drawing.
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

public class HTSocialMedia6TextView extends AnimateTextView {

    /**
     * Frames 0 to 60 of the picture's scale-down.
     */
    private int[] scaleRange = {0, 60};

    /**
     * Picture width, and the smallest width the layout reports.
     */
    private float baseSize = 180f;

    /**
     * Picture height, measured down from the layout's top edge.
     */
    private float boundsHeight = 174f;

    private RectF bounds = new RectF();

    private Paint paint = new Paint();

    /**
     * Replaced in applyAnimItem; its opacity is multiplied by each character's ease when drawing.
     */
    private HTRepeatText1View.ShadowStyle shadow = new HTRepeatText1View.ShadowStyle();

    private final float spacing = 10f;

    private float maxHeight;

    private float textWidth;

    private float textHeight;

    // 字符列表容器
    private List<CharSplit> lines = new ArrayList<>();

    // 字符总数与时间步长
    private int charCount;

    /**
     * Frames per character reveal, and also the stagger between characters; e.g. a 6-code-point
     * caption gives 57 / 6 = 9.5.
     */
    private float charStep;

    /**
     * Caption slide runs from frame 49 to 105.
     */
    private final int[] offsetRange = {49, 105};

    private float maxWidth;

    private final int[] timeRange = {36, 93};

    /**
     * Same array as timeRange: characters are revealed between frames 36 and 93.
     */
    private final int[] letterRange = timeRange;

    private KeyframeTrack scaleCurve = new KeyframeTrack();

    private KeyframeTrack alphaCurve = new KeyframeTrack();

    private KeyframeTrack offsetCurve = new KeyframeTrack();

    public HTSocialMedia6TextView(Context context) {
        super(context);
        init();
    }

    public HTSocialMedia6TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        initCurves();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(40f)
        };
        textStyles[0].text = "username";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        paint.setAntiAlias(true);
    }

    private void initCurves() {
        // From about 3.01 down to 1 with a cubic ease-out, so most of the shrink happens early.
        scaleCurve.addKeyframe(scaleRange[0], scaleRange[1], 3.0119762f, 1f, this::easeOutCubic);

        //闪
        addKeyframes(alphaCurve, new int[]{0, 1, 3}, new float[]{0.78f, 0.65f, 1});
        // Every group dips the picture alpha and returns to 1, e.g. frames 6 to 13 go 1, 0.36, 1,
        // giving a flicker until frame 183.
        addKeyframes(alphaCurve, new int[]{6, 10, 13}, new float[]{1, 0.36f, 1});
        addKeyframes(alphaCurve, new int[]{18, 20, 21}, new float[]{1, 0.82f, 1});
        addKeyframes(alphaCurve, new int[]{25, 28, 31, 34, 37}, new float[]{1, 0.43f, 0.74f, 0.3f, 1});
        addKeyframes(alphaCurve, new int[]{42, 43, 44}, new float[]{1, 0.98f, 1});
        addKeyframes(alphaCurve, new int[]{46, 49, 52}, new float[]{1, 0.75f, 1});
        addKeyframes(alphaCurve, new int[]{61, 64, 68, 71, 74, 76}, new float[]{1, 0.4f, 0.85f, 0.97f, 0.73f, 1});
        addKeyframes(alphaCurve, new int[]{79, 81, 84}, new float[]{1, 0.68f, 1});
        addKeyframes(alphaCurve, new int[]{85, 88, 91}, new float[]{1, 0.5f, 1});
        addKeyframes(alphaCurve, new int[]{95, 96, 97}, new float[]{1, 0.98f, 1});
        addKeyframes(alphaCurve, new int[]{101, 103, 105}, new float[]{1, 0.63f, 1});
        addKeyframes(alphaCurve, new int[]{110, 112, 115, 118, 120, 123, 126}, new float[]{1, 0.57f, 0.73f, 0.55f, 0.64f, 0.54f, 1});
        addKeyframes(alphaCurve, new int[]{128, 131, 135}, new float[]{1, 0.48f, 1});
        addKeyframes(alphaCurve, new int[]{150, 152, 155}, new float[]{1, 0.64f, 1});
        addKeyframes(alphaCurve, new int[]{158, 160, 162}, new float[]{1, 0.84f, 1});
        addKeyframes(alphaCurve, new int[]{163, 167, 170}, new float[]{1, 0.28f, 1});
        addKeyframes(alphaCurve, new int[]{176, 180, 183,}, new float[]{1, 0.62f, 1});

        // Slide fraction goes from 0.6 to 0 on the easeInQuint curve.
        offsetCurve.addKeyframe(offsetRange[0], offsetRange[1], 0.6f, 0f, this::easeInQuint);
    }

    /**
     * n times and values become n - 1 linked segments; arrays that are null or differ in length
     * add nothing.
     */
    private void addKeyframes(KeyframeTrack track, int[] times, float[] values) {
        if (times == null || values == null || times.length != values.length) return;
        for (int i = 0; i < times.length - 1; i++) {
            track.addKeyframe(times[i], times[i + 1], values[i], values[i + 1]);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
        // Reads the shadow from the first text item only, so the item must hold at least one.
        HTTextItem textItem = item.textItems.get(0);
        this.shadow = new HTRepeatText1View.ShadowStyle(textItem.shadowOpacity, textItem.shadowBlur, textItem.shadowAngle, textItem.shadowOffset, textItem.shadowColor);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // The 13.333333 gap here matches the gap drawSlidingText adds after each line.
        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                13.333333f, textStyles[0].fillPaint, true);
        maxWidth = Math.max(baseSize, textWidth);
        // Fixed 184 above the caption for the picture area, whose picture is 174 tall.
        maxHeight = textHeight + 184f;

        float cx = center.x;
        float top = center.y - maxHeight / 2f;
        // Horizontally centered on center.x, top edge at the layout top, from center as it stands
        // at refresh time.
        bounds.set(cx - baseSize / 2, top, cx + baseSize / 2, top + boundsHeight);

        // 分割字符
        lines.clear();
        String[] strs = splitLines(textStyles[0].text, '\n');
        charCount = 0;
        for (int k = 0; k < strs.length; k++) {
            lines.add(new CharSplit(strs[k]));
            // Code point count, matching CharSplit, so charIndex ends at charCount - 1.
            charCount += strs[k].codePointCount(0, strs[k].length());
        }
        // Last character finishes at 36 + charCount × charStep = 93.
        charStep = 1f * (letterRange[1] - letterRange[0]) / charCount;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    public int getStillFrame() {
        // Last frame of the 0 to 184 range.
        return 184;
    }

    @Override
    public int getTotalFrame() {
        return 185;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On frame 0 only the base class draws.
        if (currentFrame == 0) return;

        drawBody(canvas);

        drawSlidingText(canvas);
    }

    private void drawBody(Canvas canvas) {
        canvas.save();
        float s = scaleCurve.valueAt(currentFrame);
        // Pivot is the view center, so while shrinking the picture also slides toward where it
        // rests at scale 1.
        canvas.scale(s, s, center.x, center.y);
        // Curve value 0 to 1 becomes paint alpha, e.g. 0.5 gives 127.
        paint.setAlpha((int) (alphaCurve.valueAt(currentFrame) * 255));
        drawPicRectWith(canvas, 0, bounds, paint);
        canvas.restore();
    }

    /***********Letter***********/

    private void drawSlidingText(Canvas canvas) {
        canvas.save();

        // Example: 0.6 × a 150-wide caption shifts it 90 to the right.
        float offsetX = offsetCurve.valueAt(currentFrame) * textWidth;
        float cx = center.x + offsetX;
        float top = center.y + maxHeight / 2f - textHeight / 2f;
        float lineH = measureLineHeight(textStyles[0].fillPaint);
        // From the block's vertical middle, up half its height to its top, then down one line to
        // the first baseline.
        float baseY = top - textHeight / 2f + lineH;
        // Not reset per line, so lines reveal in order after each other.
        int charIndex = 0;

        for (int i = 0; i < lines.size(); i++) {
            CharSplit cs = lines.get(i);
            // Centers the whole line on cx, then places characters from its left edge.
            float firstX = cx - textStyles[0].fillPaint.measureText(cs.text) / 2f;
            float x = firstX;
            for (int j = 0; j < cs.chars.length; j++) {
                float localT = currentFrame - letterRange[0];
                // 0 until this character's start frame, 1 after one step; e.g. charStep 9.5,
                // charIndex 1, frame 50 gives (14 - 9.5) / 9.5 ≈ 0.47.
                float rawT = clamp(0f, 1f, (localT - charIndex * charStep) / charStep);
                // Rises linearly from one line height below its baseline.
                float y = baseY + (1f - rawT) * lineH;
                float ease = easeOutCubic(rawT);

                String s = cs.chars[j];
                float wHalf = textStyles[0].fillPaint.measureText(s) / 2f;
                float centerX = x + wHalf;
                // Alpha and shadow opacity follow the eased progress together.
                textStyles[0].setAlpha((int) (255 * ease));
                applyShadow(textStyles[0].fillPaint,
                        ease * shadow.opacity, shadow.blur, shadow.angle, shadow.offset, shadow.color);
                drawTextItem(canvas, s, centerX, y, textStyles[0]);
                textStyles[0].setAlpha(255);
                // Advances to this character's right edge.
                x = centerX + wHalf;
                charIndex++;
            }

            // Line height plus the measuring gap.
            baseY += lineH + 13.333333f;
        }
        canvas.restore();
    }

    /**
     * Only called with 0 and 1, so its fixed 0 and 1 returns equal the bounds.
     */
    private float clamp(float min, float max, float v) {
        if (v <= min) return 0f;
        if (v >= max) return 1f;
        return v;
    }

    /**
     * Keeps a line's text plus each code point of it as a one-character string.
     */
    private static class CharSplit {
        private String text;
        private String[] chars;

        public CharSplit(String t) {
            // Counts code points so a surrogate pair becomes a single entry.
            int n = t.codePointCount(0, t.length());
            chars = new String[n];
            text = t;
            for (int i = 0, off = 0; i < n; i++) {
                // off steps by the char length of each code point.
                int cp = t.codePointAt(off);
                chars[i] = new String(Character.toChars(cp));
                off += Character.charCount(cp);
            }
        }
    }
}
