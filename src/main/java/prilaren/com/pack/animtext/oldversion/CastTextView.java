/*
 * Animates multi-line text so each character grows from its line's vertical middle to full size on
 * its own schedule, then shrinks away near the end of the clip at twice the speed. onLayoutReady
 * builds one CharTiming per non-empty layout line and records when the last character finishes
 * growing. onDraw uses that total to choose the intro path (drawFadingChars) or the outro path
 * (drawChars), and both paths pass each character's scale to drawChar. Each frame is drawn in
 * three passes over all characters: a blurred, striped shadow with fillPaint, an outline with
 * strokePaint, then the styled text. applyAnimItem sets the shadow offset, colour and blur that
 * the first pass uses.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class CastTextView extends AnimateTextView {

    /**
     * Paint for the shadow pass. It carries the diagonal stripe shader and, once an anim item is
     * applied, the blur mask.
     */
    private TextPaint fillPaint = new TextPaint();
    /**
     * Paint for the outline pass. It is white by default and takes the text style's stroke colour
     * and width each time a character is drawn.
     */
    private TextPaint strokePaint;
    /**
     * One entry per non-empty layout line, rebuilt on every layout.
     */
    private List<CharTiming> charTimings;
    /**
     * End of the latest grow-in in ms: the largest last-character start time plus charDuration,
     * over all lines.
     */
    private long totalDuration;
    private BitmapShader shader;
    private Bitmap shaderBitmap;
    /**
     * Positive default, because BlurMaskFilter rejects a radius of zero or less.
     */
    private float shadowBlurRadius = 0.001f;
    private float shadowOffsetX, shadowOffsetY;
    private int shadowColor;
    /**
     * Outro speed-up. The exit replays the intro timeline compressed by this factor and fills the
     * last totalDuration / timeScale ms.
     */
    private float timeScale = 2;
    private Matrix shaderMatrix = new Matrix();

    public CastTextView(Context context) {
        super(context);
        init();
    }

    public CastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static class CharTiming extends LineInfo {
        public long[] charStartTimes;
        public static long charDuration = 180;
        private static long stagger = 50;

        /**
         * Start times of each character of one layout line, in ms from the start of the clip.
         */
        public CharTiming(Layout layout, int lineIndex, PointF textOrigin) {
            super(layout, lineIndex, textOrigin);

            // The first character of layout line n starts at n * 90 ms, because the -stagger here
            // cancels the first full step added in the loop.
            long startTime = (lineIndex * charDuration / 2) - stagger;
            charStartTimes = new long[text.length()];
            float lastXs = text.length() - 1;
            float staggerStep = lastXs > 0 ? stagger / lastXs / lastXs : 0;
            for (int i = 0; i < text.length(); i++) {
                startTime += (stagger - staggerStep * i * i);
                charStartTimes[i] = startTime;
            }
        }
    }


    /**
     * Outro path: the characters go in the same order as the intro, at timeScale speed, each
     * shrinking from full size to nothing.
     */
    private void drawChars(Canvas canvas, int renderStep) {

        // This is zero when onDraw switches to this path and reaches totalDuration / timeScale at
        // the end of the clip.
        long localTime = getNewVersionLocalTime() - durationMs + (long) (totalDuration / timeScale);

        for (CharTiming lineInfo : charTimings) {
            for (int i = 0; i < lineInfo.text.length(); i++) {

                // A character starts shrinking at half its intro start time and reaches 0 after 90
                // ms. Example, start 48: localTime 24 gives 1, 69 gives 1 - 45/180*2 = 0.5, and
                // past 114 the value is negative and the character is skipped. Values above 1 (not
                // yet started) are clamped to full size.
                float progress = 1 - (localTime - lineInfo.charStartTimes[i] / timeScale) / CharTiming.charDuration * timeScale;

                if (progress < 0)
                    continue;

                drawChar(canvas, lineInfo, i, progress > 1 ? 1 : progress, renderStep);
            }
        }
    }

    /**
     * Draws one character at a scale from 0 to 1 for one pass: 0 is the offset shadow, 1 the
     * outline, 2 the styled fill.
     */
    private void drawChar(Canvas canvas, CharTiming lineInfo, int charIndex, float scale, int renderStep) {
        // Full text size, read from the shared style paint. This is why pass 2 resets that paint
        // after drawing.
        float textSize = textStyles[0].fillPaint.getTextSize();

        float lineCenterY = (lineInfo.lineTop + lineInfo.nextLineTop) / 2;
        // Moves the glyph right by half its unused width, so a small glyph grows out of the middle
        // of its slot; at scale 1 it sits at charLeftX.
        float x = lineInfo.charLeftX[charIndex] + (lineInfo.charWidths[charIndex] / 2) * (1 - scale);
        // Moves from the midpoint between this line's top and the next line's top (scale 0) down
        // to the baseline (scale 1).
        float y = lineCenterY + (lineInfo.baseline - lineCenterY) * scale;
        String text = String.valueOf(lineInfo.text.charAt(charIndex));

        if (renderStep == 0) {
            fillPaint.setTextSize(textSize * scale);
            fillPaint.setLetterSpacing(textStyles[0].fillPaint.getLetterSpacing());
            canvas.drawText(text, x + shadowOffsetX, y + shadowOffsetY, fillPaint);
            fillPaint.setTextSize(textSize);
        } else if (renderStep == 1) {
            strokePaint.setTextSize(textSize * scale);
            strokePaint.setLetterSpacing(textStyles[0].fillPaint.getLetterSpacing());
            strokePaint.setStrokeWidth(textStyles[0].strokePaint.getStrokeWidth());
            strokePaint.setColor(textStyles[0].strokePaint.getColor());
            // The outline is shifted right by the stroke width and gets no shadow offset.
            canvas.drawText(text, x + textStyles[0].strokePaint.getStrokeWidth(), y, strokePaint);
            strokePaint.setTextSize(textSize);
        } else if (renderStep == 2) {
            textStyles[0].setTextSize(textSize * scale);
            // Pass 0 supplies the shadow, so the style's own shadow layer is removed.
            textStyles[0].fillPaint.clearShadowLayer();
            drawTextItem(canvas, text, x, y, textStyles[0]);
            // Required: the next character reads this size at the top of this method, so a scaled
            // size left here would shrink every later character again.
            textStyles[0].setTextSize(textSize);
        }
    }

    /**
     * Builds a tiling 140x140 bitmap of coloured stripes and sets it as fillPaint's shader. The
     * 70x70 pattern is scaled 2x and drawn with DST_IN over a solid fill, which keeps the fill
     * only where the pattern is opaque: 6 px bands every 12 px, transparent between them.
     */
    private void applyStripeShader(int color) {
        Bitmap pattern = createStripeTexture();

        Paint pained = new Paint();
        pained.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        // Frees the previous stripe bitmap, since this runs again on each applyAnimItem.
        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
            shaderBitmap.recycle();
            shaderBitmap = null;
        }
        shaderBitmap = Bitmap.createBitmap(pattern.getWidth() * 2, pattern.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvass = new Canvas(shaderBitmap);

        canvass.drawColor(color);
        canvass.drawBitmap(pattern, new Rect(0, 0, pattern.getWidth(), pattern.getHeight()), new Rect(0, 0, shaderBitmap.getWidth(), shaderBitmap.getHeight()), pained);

        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {

            shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            fillPaint.setShader(shader);
        }
        // The pattern only masks the fill, so it is freed once it has been drawn.
        if (pattern != null && !pattern.isRecycled()) {
            pattern.recycle();
        }
    }


    /**
     * Intro path: each character grows from 0 to full size over charDuration, starting at its own
     * start time in clip time.
     */
    private void drawFadingChars(Canvas canvas, int renderStep) {
        long time = getNewVersionLocalTime();
        for (CharTiming lineInfo : charTimings) {
            for (int i = 0; i < lineInfo.text.length(); i++) {
                // Start times never decrease along a line, because each step is at least 0, so the
                // first character that has not started ends this line.
                if (time < lineInfo.charStartTimes[i]) {
                    break;
                }
                // Example: start 90 and time 180 give 90/180 = 0.5.
                float scale = (time - lineInfo.charStartTimes[i]) * 1.0f / CharTiming.charDuration;
                drawChar(canvas, lineInfo, i, scale > 1 ? 1 : scale, renderStep);

            }
        }
    }

    /**
     * Sets a three-line placeholder text and the pass paints. fillPaint must exist before
     * applyStripeShader, which attaches the shader to it.
     */
    private void initStyles() {
        // init style
        textStyles = new TextStyle[]{new TextStyle(0)};
        textStyles[0].text = "Double\nTap to\nAdd Text";

        // paints
        fillPaint = new TextPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        applyStripeShader(Color.BLACK);

        strokePaint = new TextPaint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * Returns a transparent 70x70 bitmap with vertical black stripes 3 px wide at a 6 px pitch.
     * The left edges are 0, 6, ..., 66, which makes 12 stripes. The caller recycles the bitmap.
     */
    private Bitmap createStripeTexture() {
        Bitmap pattern = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        pattern.eraseColor(0x00000000);

        Canvas canvas = new Canvas();
        canvas.setBitmap(pattern);

        Paint stripePaint = new Paint();
        stripePaint.setColor(Color.BLACK);
        stripePaint.setStyle(Paint.Style.FILL);

        int space = 6;
        int rectWidth = 3;
        RectF stripe = new RectF(0, 0, rectWidth, 70);
        while (stripe.left < 70) {
            canvas.drawRect(stripe, stripePaint);
            stripe.offset(space, 0);
        }
        return pattern;
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {

        // 单个字符的时间轴信息
        charTimings = new ArrayList<>();
        totalDuration = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty lines are skipped because they have no characters, and the end time below
            // indexes the last character.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            CharTiming charTiming = new CharTiming(layout, i, textOrigin);
            charTimings.add(charTiming);
            long endTime = charTiming.charStartTimes[charTiming.text.length() - 1] + CharTiming.charDuration;
            if (totalDuration < endTime) {
                totalDuration = endTime;
            }
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        HTTextItem textItem = animItem.textItems.get(0);
        // The shadow distance scales with text size: offset 1 at 50 px text gives 10 px, which the
        // angle splits into x and y.
        float shadowDistance = textItem.shadowOffset * textStyles[0].fillPaint.getTextSize() / 5;
        shadowBlurRadius = blurToShadowRadius(textItem.shadowBlur);
        shadowOffsetX = projectX(shadowDistance, textItem.shadowAngle);
        shadowOffsetY = projectY(shadowDistance, textItem.shadowAngle);
        shadowColor = withAlpha(textItem.shadowOpacity, textItem.shadowColor);
        // The pass paints are separate from the style paint, so the typeface is copied to keep all
        // three passes aligned.
        strokePaint.setTypeface(textStyles[0].fillPaint.getTypeface());
        fillPaint.setTypeface(textStyles[0].fillPaint.getTypeface());
        // The stripes are rebuilt in the shadow colour, so the shadow pass draws in that colour.
        applyStripeShader(shadowColor);
        fillPaint.setMaskFilter(new BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL));
    }


    public void init() {
        // initStyles also creates the shader, which onDraw uses without a null check.
        initStyles();//初始化paint对象
        resetLayout();//layout
    }


    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textStyles != null && textStyles.length > 0) {
            if (!textStyles[0].visible) {
                return;
            }
        }

        long time = getNewVersionLocalTime();

        // Translating by currentFrame slides the stripes one pixel per frame, and the -45°
        // pre-rotation turns the vertical stripes diagonal.
        shaderMatrix.setTranslate(currentFrame, 0);//平移
        shaderMatrix.preRotate(-45);//旋转
        shader.setLocalMatrix(shaderMatrix);

        // Switches to the outro once fewer than totalDuration / timeScale ms remain. Example:
        // durationMs 4000 and totalDuration 600 switch at 3700.
        if (time > durationMs - totalDuration / timeScale) {
            // Each pass covers every character before the next pass starts, so every shadow lies
            // under every outline and every outline under the fills.
            drawChars(canvas, 0);
            drawChars(canvas, 1);
            drawChars(canvas, 2);
        } else {
            drawFadingChars(canvas, 0);
            drawFadingChars(canvas, 1);
            drawFadingChars(canvas, 2);
        }
    }
}
