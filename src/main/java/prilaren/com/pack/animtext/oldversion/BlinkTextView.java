/*
 * Animates text in two phases, cut over by a slanted wipe. First, a stroked frame bounces in
 * around the text while each character flashes into view at a randomized time. Then, from 2500 ms,
 * the same frame and text are redrawn in inverted colors and fade out at the end. onLayoutReady
 * assigns character times through CharTiming and sizes textBounds. applyAnimItem captures the base
 * and inverted colors, and onDraw swaps them into the styles on every frame. From 2500 to 2800 ms
 * both phases are drawn, each clipped to one side of a moving slanted edge.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class BlinkTextView extends AnimateTextView {
    public BlinkTextView(Context context) {
        super(context);

        init();
    }

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private RectF textBounds;

    private int textColor, strokeColor, shadowColor;
    private int invertedTextColor, invertedStrokeColor, invertedShadowColor;
    /**
     * Holds one CharTiming per non-empty layout line. Its times decide when each character starts
     * to show.
     */
    private List<CharTiming> charRuns;
    private long lastCharTime;
    private long charInterval;
    private long charFadeDuration;
    private Path clipPath;

    /**
     * Field initializers run after the super constructor and before init(), so initStyles can use
     * this stroke width.
     */
    private float strokeWidth = 10 * getResources().getDisplayMetrics().density;

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);

        // The colors are read after the item is applied, and their inverses are computed once
        // here. onDraw writes one pair or the other back into the styles each frame.
        textColor = textStyles[0].fillPaint.getColor();
        strokeColor = shapeStyles[0].getColor();
        shadowColor = textStyles[0].strokePaint.getColor();
        invertedTextColor = invertColor(textColor);
        invertedStrokeColor = invertColor(strokeColor);
        invertedShadowColor = invertColor(shadowColor);
    }

    private int invertColor(int color) {
        // Complements the RGB bits and forces alpha to 255. For example, 0xFF3366CC becomes
        // 0xFFCC9933.
        return (~color) | 0xFF000000;
    }

    public void init() {
        initStyles();
        resetLayout();
    }

    private float pulseEase(float t) {
        // Gives 0 at t=0, 1 at t=0.2, 0 at t=0.4 and 1 again at t=1. A newly shown character
        // therefore blinks before settling opaque.
        return (float) ((Math.sin(5 * Math.PI * t - Math.PI / 2) + 1) / 2f);
    }

    /**
     * Gives 0 at t=0, 1 at t=1/3, 0 at t=2/3 and 1 at t=1, a short on-off-on flicker.
     */
    private float flickerEase(float t) {
        //2短
        return (float) ((Math.sin(3 * Math.PI * t - Math.PI / 2) + 1) / 2f);
    }

    private float quadScale(float t) {
        return 8f * t * t;
    }

    /**
     * Piecewise parabolas built from quadScale, 8t². The first reaches 1 near t=0.3535, and the
     * later pieces bottom out at 0.3, 0.9 and 0.95 near t=0.547, 0.853 and 1.0435.
     */
    private float bounceEase(float t) {
        if (t < 0.3535) {
            return quadScale(t);
        } else if (t < 0.7408) {
            return quadScale(t - 0.54719f) + 0.3f;
        } else if (t < 0.9644) {
            return quadScale(t - 0.8526f) + 0.9f;
        } else {
            return quadScale(t - 1.0435f) + 0.95f;
        }
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Reads textBounds, which is set in onLayoutReady. The extra stroke width leaves room for
        // the frame's stroke.
        return textBounds.width() + strokeWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return textBounds.height() + strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long globalTime = getNewVersionLocalTime();
        // First phase, in the original colors. It is restored as a whole at the end, so its clip
        // and scale do not affect the second phase.
        if (globalTime < 2800) {
            textStyles[0].fillPaint.setColor(textColor);
            textStyles[0].strokePaint.setColor(shadowColor);
            shapeStyles[0].setColor(strokeColor);
            canvas.save();

            // During the last 300 ms, the first phase is kept only to the right of a slanted edge.
            // At xProp=0 the edge runs from textBounds.left at the top to slantWidth left of it at
            // the bottom. At xProp=1 it lies past textBounds.right, so nothing of this phase
            // remains.
            if (globalTime > 2500) {
                float xProp = (globalTime - 2500) / 300f;
                clipPath.reset();
                clipPath.moveTo(getWidth(), textBounds.top - 100);
                clipPath.lineTo(textBounds.left + (textBounds.width() + slantWidth) * xProp, textBounds.top - 100);
                clipPath.lineTo(textBounds.left + (textBounds.width() + slantWidth) * xProp - slantWidth, textBounds.bottom + 100);
                clipPath.lineTo(getWidth(), textBounds.bottom + 100);
                clipPath.close();

                canvas.clipPath(clipPath);
            }

            // The frame's alpha follows bounceEase over 720 ms starting at 640 ms.
            if (globalTime > 640) {
                float yProp = (globalTime - 640) * 1f / 720;
                yProp = bounceEase(yProp > 1 ? 1 : yProp);
                shapeStyles[0].setAlpha((int) (255f * yProp));

                drawRectStyled(canvas, textBounds.left, textBounds.top, textBounds.right, textBounds.bottom, 0);
            }

            // Squeezes horizontally about the view's center, to 95% over 1800 ms starting at 1000
            // ms.
            if (globalTime > 1000) {
                canvas.translate(getWidth() / 2, 0);
                float yProp = (globalTime - 1000) * 1f / 1800;
                yProp = yProp > 1 ? 1 : yProp;
                canvas.scale(1 - yProp * 0.05f, 1);
                canvas.translate(-getWidth() / 2, 0);
            }

            for (CharTiming wordRunInfo : charRuns) {
                for (int i = 0; i < wordRunInfo.text.length(); i++) {
                    if (globalTime >= wordRunInfo.charTimes[i]) {
                        float yProp;
                        // This condition holds in the 200 ms just after each multiple of
                        // lastCharTime/2, from there up to lastCharTime+200. With lastCharTime
                        // 1000, that is 500–700 ms and 1000–1200 ms, when all visible characters
                        // flicker together.
                        if (globalTime < lastCharTime + 200 && globalTime > lastCharTime / 2 && lastCharTime / 2 > 0
                                && globalTime % (lastCharTime / 2) < 200) {
                            yProp = flickerEase((globalTime % (lastCharTime / 2)) * 1f / 200);
                        } else {
                            // Otherwise each character pulses over charFadeDuration from its own
                            // start time, then stays at pulseEase(1) = 1.
                            yProp = (globalTime - wordRunInfo.charTimes[i]) * 1f / charFadeDuration;
                            yProp = yProp > 1 ? 1 : yProp;
                            yProp = pulseEase(yProp);
                        }
                        textStyles[0].setAlpha((int) (255 * yProp));
                        drawTextItem(canvas, String.valueOf(wordRunInfo.text.charAt(i)), wordRunInfo.charLeftX[i],
                                wordRunInfo.baseline, textStyles[0]);
                    }
                }
            }
            canvas.restore();
        }


        // Second phase, in inverted colors. Its clip is not saved and restored because nothing is
        // drawn after it.
        if (globalTime > 2500) {
            textStyles[0].fillPaint.setColor(invertedTextColor);
            textStyles[0].strokePaint.setColor(invertedShadowColor);
            shapeStyles[0].setColor(invertedStrokeColor);

            // This slanted clip is the mirror of the first phase's, keeping the area left of the
            // same edge, so the two phases meet at the moving edge.
            if (globalTime < 2800) {
                float xProp = (globalTime - 2500) / 300f;
                clipPath.reset();
                clipPath.moveTo(0, textBounds.top - 100);
                clipPath.lineTo(textBounds.left + (textBounds.width() + slantWidth) * xProp, textBounds.top - 100);
                clipPath.lineTo(textBounds.left + (textBounds.width() + slantWidth) * xProp - slantWidth, textBounds.bottom + 100);
                clipPath.lineTo(0, textBounds.bottom + 100);
                clipPath.close();

                canvas.clipPath(clipPath);
            }


            // yProp is clamped to 0–1, so the alpha stays full until 4000 ms. It then drops
            // through 1 - bounceEase over 400 ms.
            float yProp = (globalTime - 4000) * 1f / 400;
            yProp = yProp > 1 ? 1 : (yProp < 0 ? 0 : yProp);
            float alphaProp = 1 - bounceEase(yProp);
            textStyles[0].setAlpha((int) (255f * alphaProp));
            shapeStyles[0].setAlpha((int) (255f * alphaProp));

            drawRectStyled(canvas, textBounds.left, textBounds.top, textBounds.right, textBounds.bottom, 0);

            if (globalTime > 3360) {
                canvas.translate(getWidth() / 2, 0);
                yProp = (globalTime - 3360) * 1f / 1200;
                yProp = yProp > 1 ? 1 : yProp;
                canvas.scale(1 - yProp * 0.05f, 1);
                canvas.translate(-getWidth() / 2, 0);
            }

            // In this phase every line is drawn whole from its first character's position, with no
            // per-character timing.
            for (CharTiming charTiming : charRuns) {
                drawTextItem(canvas, charTiming.text.toString(), charTiming.charLeftX[0],
                        charTiming.baseline, textStyles[0]);
            }
        }


    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(-1)
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(strokeWidth);

        textStyles = new TextStyle[]{
                new TextStyle(0)
        };

        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setColor(-1);
    }

    /**
     * The horizontal offset between the top and bottom ends of the wipe edge, in pixels.
     */
    float slantWidth = 200;

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        durationMs = 4500;
        charFadeDuration = 200;

        List<Integer> indices = new ArrayList<>();
        String totalText = textStyles[0].text;
        // The first two thirds of the character slots get distinct indices, and the rest reuse
        // random ones below gap. For 9 characters, gap is 6, giving indices 0–5 plus three random
        // values from 0–5.
        int gap = totalText.length() * 2 / 3;
        for (int i = 0; i < totalText.length(); i++) {
            if (i < gap) {
                indices.add(i);
            } else {
                indices.add((int) (Math.random() * gap));
            }
        }

        // Spreads the distinct indices over about one second. For gap 6 the interval is 166 ms,
        // and the max guards against dividing by zero.
        charInterval = 1000 / (gap == 0 ? 1 : gap);
        charRuns = new ArrayList<>();
        lastCharTime = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            CharTiming charTiming = new CharTiming(layout, i, textOrigin, indices, charInterval);
            charRuns.add(charTiming);
            lastCharTime = charTiming.maxCharTime > lastCharTime ? charTiming.maxCharTime : lastCharTime;
        }

        // Pads the laid-out text rect by three stroke widths horizontally and two vertically. This
        // gives the frame room around the glyphs.
        textBounds = new RectF(animRect.left - strokeWidth * 3, animRect.top - strokeWidth * 2,
                animRect.right + strokeWidth * 3, animRect.bottom + strokeWidth * 2);
        clipPath = new Path();
    }

    public static class CharTiming extends LineInfo {
        /**
         * Field initializers run after super(), so text is set and the array has one slot per
         * character.
         */
        public long[] charTimes = new long[text.length()];
        long maxCharTime;

        public CharTiming(Layout layout, int line, PointF textOrigin, List<Integer> indices, long charFrameTime) {
            super(layout, line, textOrigin);

            for (int i = 0; i < text.length(); i++) {
                // Each character takes a random remaining index from the shared pool, and so
                // consumes it. Its time is interval × (index + jitter in −0.5..0.5). Index 0 can
                // therefore give a negative time, which shows the character at once.
                long randomTime = (long) (charFrameTime * (indices.remove((int) (Math.random() * indices.size())) + Math.random() - 0.5));
                charTimes[i] = randomTime;
                maxCharTime = charTimes[i] > maxCharTime ? charTimes[i] : maxCharTime;
            }
        }
    }
}
