/*
 * Draws text as a flickering neon sign: a glowing rounded frame around the text area, and the
 * characters drawn one by one with a shadow in their own color. onLayoutReady turns each non-empty
 * layout line into a LineInfo, makes one Glyph per character and then builds the paints from
 * shapeStyles[0]. applyAnimItem captures the frame and text colors and rebuilds the paints. onDraw
 * reads the local time, sets the frame brightness through hsvBase, draws the frame, then draws
 * every glyph with a brightness and shadow that depend on the time. Short time windows skip
 * drawing to give the flicker. onDraw relies on initPaints having run, because hsvBase and the
 * paints are created there.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class Neon1TextView extends AnimateTextView {
    private List<LineInfo> lines;
    private int currentColor;
    private int shadowColor;
    private float[] hsvBase;
    private float[] hsvTemp;
    private List<Glyph> glyphs;
    private Paint glowPaint;
    private Paint clearPaint;
    private Paint blackPaint;

    public Neon1TextView(Context context) {
        super(context);
        init();
    }

    public Neon1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        currentColor = Color.argb(255, 16, 134, 232);
        // Default frame color; initPaints later reads the frame color back from shapeStyles[0].
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(currentColor)
        };
        // A default text style is created only when none is set yet, so a style that is already
        // assigned is kept.
        if (textStyles == null) {
            textStyles = new TextStyle[]{
                    new TextStyle(0.0f)
            };
            textStyles[0].text = "Double\nTap to\nAdd Text";
        }
    }

    private void initPaints() {
        hsvBase = new float[3];
        hsvTemp = new float[3];
        currentColor = shapeStyles[0].getColor();
        // hsvBase keeps the frame color in HSV form. onDraw changes only its brightness (index 2),
        // so the hue and saturation stay those of shapeStyles[0].
        Color.RGBToHSV(Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor), hsvBase);
        glowPaint = new Paint();
        glowPaint.setAntiAlias(false);
        glowPaint.setColor(currentColor);
        glowPaint.setStyle(Paint.Style.FILL);
        // SOLID keeps the rectangle opaque and adds an outer blur of radius 80 around it, which
        // forms the glow halo.
        glowPaint.setMaskFilter(new BlurMaskFilter(40 * 2, BlurMaskFilter.Blur.SOLID));
        // Lets the view's onDraw run.
        setWillNotDraw(false);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(false);
        clearPaint.setColor(currentColor);
        clearPaint.setStyle(Paint.Style.FILL);
        // Drawn over the glow rectangle, XOR clears the pixels where both shapes are opaque. The
        // inner rectangle, 12 px outside animRect, is cut out, leaving a 6 px band plus the outer
        // halo.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        int i;
        // Renders the view in software so that the blur mask filter and the XOR transfer mode take
        // effect.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        lines = new ArrayList<>();
        glyphs = new ArrayList<>();
        LineInfo li;
        for (i = 0; i < layout.getLineCount(); i++) {
            // Lines with no characters are skipped, so every LineInfo has at least one glyph.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            li = new LineInfo(layout, i, textOrigin);
            lines.add(li);
            measureItemWidth(li);
        }
        // The paints are rebuilt after each layout because they depend on hsvBase and on the
        // current shape color.
        initPaints();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        currentColor = shapeStyles[0].getColor();
        // Captured here because onDraw overwrites fillPaint's color on every frame; shadowColor
        // stays the fixed base that each frame's text color is derived from.
        shadowColor = textStyles[0].fillPaint.getColor();
        initPaints();
    }

    public void measureItemWidth(LineInfo li) {
        int i = 0;
        Glyph timed;
        // One Glyph is added for each character index of the line, in order, to the glyphs list
        // that is shared by all lines.
        while (i < li.endIndex - li.startIndex) {
            timed = new Glyph(li, i);
            glyphs.add(timed);
            i++;
        }
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Leaves room for the frame and its glow, which are drawn 18 px outside animRect on each
        // side.
        return animRect.height() + 18 * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animRect.width() + 18 * 2;
    }

    @Override
    public int getTotalFrame() {
        return 8 * 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long millis = getNewVersionLocalTime();
        // Over the first 1500 ms the frame dims from brightness 1.0 to 0.7. For example, at 750
        // ms: 1 - 750*0.3/1500 = 0.85.
        if (millis <= 1500) {
            hsvBase[2] = 1.0f - ((((float) millis) * 0.3f) / 1500.0f);
            currentColor = Color.HSVToColor(hsvBase);
            clearPaint.setColor(currentColor);
            glowPaint.setColor(currentColor);
            // The drawRoundRect overload with float edges needs API 21, so on older devices no
            // frame is drawn.
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(animRect.left - 18, animRect.top - 18, animRect.right + 18, animRect.bottom + 18, 20f, 20f, glowPaint);
                canvas.drawRoundRect(animRect.left - 12, animRect.top - 12, animRect.right + 12, animRect.bottom + 12, 20f, 20f, clearPaint);
            }
        } else if (millis <= 3000) {

            // Brightens back up over the next 1500 ms. For example, at 2250 ms: 750*0.3/1500 + 0.7
            // = 0.85.
            hsvBase[2] = ((((float) (millis - 1500)) * 0.3f) / 1500.0f) + 0.7f;//范围：0.7~1
            currentColor = Color.HSVToColor(hsvBase);
            clearPaint.setColor(currentColor);
            glowPaint.setColor(currentColor);
            // The frame is hidden between 2800 and 2840 ms exclusive, which is one of the flicker
            // gaps.
            if (millis <= 2800 || millis >= 2840) {
                if (Build.VERSION.SDK_INT >= 21) {
                    canvas.drawRoundRect(animRect.left - 18, animRect.top - 18, animRect.right + 18, animRect.bottom + 18, 20f, 20f, glowPaint);
                    canvas.drawRoundRect(animRect.left - 12, animRect.top - 12, animRect.right + 12, animRect.bottom + 12, 20f, 20f, clearPaint);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(animRect.left - 18, animRect.top - 18, animRect.right + 18, animRect.bottom + 18, 20f, 20f, glowPaint);
            canvas.drawRoundRect(animRect.left - 12, animRect.top - 12, animRect.right + 12, animRect.bottom + 12, 20f, 20f, clearPaint);
        }

        // These checks do not depend on the glyph, so inside the 1460-1500, 2800-2840 and
        // 2900-2940 ms windows no glyph is drawn at all.
        for (Glyph glyph : glyphs) {
            if (millis > 2800 && millis < 2840) {
                return;
            }
            if (millis > 2900 && millis < 2940) {
                return;
            }
            if (millis > 1460 && millis < 1500) {
                return;
            }
            if (millis < 3000) {
                // phase restarts every 1500 ms, so the text fade plays twice before 3000 ms.
                long phase = millis % 1500;

                if (glyph.flickering) {
                    // Flagged glyphs also vanish for phases 1000-1040 and 1400-1440.
                    if ((phase >= 1000 && phase <= 1040) || (phase >= 1400 && phase <= 1440)) {
                        //间隔闪
                        continue;
                    }
                }

                Color.RGBToHSV(Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor), hsvTemp);
                // Over one phase, brightness falls from 1.0 to 0.95 and the shadow radius falls
                // from 10 to 5. For example, at phase 750 the brightness is 0.975 and the radius
                // is 7.5.
                hsvTemp[2] = 1.0f - ((((float) phase) * 0.05f) / 1500f);
                textStyles[0].fillPaint.setColor(Color.HSVToColor(hsvTemp));
                textStyles[0].fillPaint.setShadowLayer(10.0f - (phase * 5 / 1500.0f), 0.0f, 0.0f, textStyles[0].fillPaint.getColor());
                drawTextItem(canvas, glyph.character + "", glyph.x, glyph.baseline, textStyles[0]);
            } else {
                // Hue and saturation come from shadowColor, and brightness is held at 1.0.
                Color.RGBToHSV(Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor), hsvTemp);
                hsvTemp[2] = 1.0f;
                textStyles[0].fillPaint.setColor(Color.HSVToColor(hsvTemp));
                textStyles[0].fillPaint.setShadowLayer(10, 0, 0, textStyles[0].fillPaint.getColor());
                drawTextItem(canvas, glyph.character + "", glyph.x, glyph.baseline, textStyles[0]);
            }
        }
    }

    /**
     * A character together with its position, copied from its LineInfo when the layout is built.
     */
    public static class Glyph {
        private char character;
        private float x;
        private float right;
        private float lineTop;
        private float nextLineTop;
        private float baseline;
        private boolean flickering;

        public Glyph(LineInfo line, int index) {
            character = line.text.charAt(index);
            x = line.charLeftX[index];
            lineTop = line.lineTop;
            right = line.charLeftX[index] + line.charWidths[index];
            nextLineTop = line.nextLineTop;
            baseline = line.baseline;
            flickering = isFlickering();
        }

        public boolean isFlickering() {
            // nextInt(16) returns 0 to 15, so about one glyph in 16 flickers. The flag stays fixed
            // until the next layout.
            Random random = new Random();
            return 1 == random.nextInt(16);
        }
    }
}
