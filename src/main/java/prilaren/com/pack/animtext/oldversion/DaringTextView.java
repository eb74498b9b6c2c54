/*
 * Reveals multi-line text by covering it with a row of full-height stripes, tilted 30°, that
 * narrow one after another to expose the text, then widen again at the end of the clip to hide it.
 * onLayoutReady sizes the stripes to span the animation rect's diagonal and sets the stripe and
 * line timings. onDraw turns the current time into a width for each stripe and collects them in
 * stripePath. It then draws a fading, blurred shadow copy of each line and the full text, and
 * finally the path with a CLEAR paint that erases whatever lies under it. applyAnimItem supplies
 * the shadow offset, colour and blur.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class DaringTextView extends AnimateTextView {
    /**
     * Outro speed-up: the stripes close again over the last totalDuration / timeScale ms.
     */
    private float timeScale = 2;
    private List<Stripe> stripes;
    /**
     * Time for one stripe to narrow from full width to nothing.
     */
    private long stripeDuration;
    private Path stripePath;
    private Paint clearPaint;

    private float stripeWidth;
    /**
     * Time from the first stripe's start to the last stripe's end.
     */
    private long totalDuration;

    private List<LineSpan> lines;
    private long lineDelay;

    private Paint shadowPaint;
    private float shadowBlurRadius = 0.001f;
    private float shadowOffsetX, shadowOffsetY;
    private int shadowColor;

    /**
     * A layout line plus the time its shadow starts fading in.
     */
    private static class LineSpan extends LineInfo {
        public long startTime;

        public LineSpan(Layout layout, int lineIndex, PointF textOrigin) {
            super(layout, lineIndex, textOrigin);
        }
    }

    /**
     * One mask stripe: its start time and its centre x before rotation.
     */
    private static class Stripe {
        public long startTime;
        public float x;
    }

    /**
     * Draws a shadow copy of each line that has started, offset by the shadow vector. Each copy
     * fades from transparent at its start time to opaque at textTotalDuration and stays opaque
     * after that.
     */
    private void drawLines(Canvas canvas, float textTotalDuration) {
        long time = getNewVersionLocalTime();

        // Starts from the style's fill paint so the font and size match the text.
        shadowPaint.set(textStyles[0].fillPaint);
        shadowPaint.clearShadowLayer();

        canvas.translate(shadowOffsetX, shadowOffsetY);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL));

        for (LineSpan span : lines) {
            if (time < span.startTime) {
                continue;
            }

            if (time > textTotalDuration) {
                shadowPaint.setAlpha(255);
            } else {
                //opacity
                float textOpacity = (time - span.startTime) * 1.0f / (textTotalDuration - span.startTime);
                shadowPaint.setAlpha((int) (textOpacity * 255));
            }

            canvas.drawText(span.text.toString(), span.charLeftX[0], span.baseline, shadowPaint);
        }

        // Undoes the shadow offset so the text drawn next lands in its own place.
        canvas.translate(-shadowOffsetX, -shadowOffsetY);//还原画布位置
    }

    /**
     * Adds one stripe to the mask with width stripeWidth * (1 - progress), centred on its x.
     * Progress 0 gives full width, 1 or more adds nothing, and negative progress makes the stripe
     * wider than stripeWidth. The stripe spans getAnimateMaxHeight above and below center.y.
     */
    private void updateStripe(Stripe stripe, float progress) {
        float left = stripe.x - stripeWidth / 2 * (1 - progress);
        float right = stripe.x + stripeWidth / 2 * (1 - progress);

        if (left < right)
            stripePath.addRect(left, center.y - getAnimateMaxHeight(), right, center.y + getAnimateMaxHeight(), Path.Direction.CW);
    }

    /**
     * Draws every line at full strength whatever the time; the mask drawn over it decides what
     * shows.
     */
    private void drawTextLines(Canvas canvas) {
        for (LineSpan span : lines) {
            textStyles[0].fillPaint.clearShadowLayer();
            drawTextItem(canvas, span.text.toString(), span.charLeftX[0], span.baseline, textStyles[0]);
        }
    }

    public DaringTextView(Context context) {
        super(context);
        init();
    }

    public DaringTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Stripe width is 40 dp, converted to pixels.
        stripeWidth = 40f * getResources().getDisplayMetrics().density;
        shadowPaint = new Paint();
        initStyles();
        resetLayout();
        // The view renders in a software layer, where the CLEAR mask in onDraw erases the text
        // drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(0)};
        textStyles[0].text = "Double\nTap to\nAdd Text";

        clearPaint = new Paint();
        // CLEAR makes every pixel under the shape transparent; the colour has no effect on the
        // result.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.WHITE);

        shadowPaint = new Paint();
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        //Stripes
        stripePath = new Path();
        // Enough stripes to span the animation rect's diagonal. Example: a 300x400 rect has a 500
        // px diagonal, which at stripeWidth 100 px needs 5 stripes.
        int stripeCount = (int) Math.ceil((float) Math.sqrt(
                animRect.width() * animRect.width() + animRect.height() * animRect.height()) / stripeWidth);

        //beat   每条线开始的时间间隔   线的动画时长   拖影系数
        double stripeScale = Math.sqrt(5.0 / Math.max(stripeCount, 5));
        long stripeDelay = (long) (stripeScale * 300);
        stripeDuration = (long) (stripeScale * 700);

        stripes = new ArrayList<>();
        for (int i = 0; i < stripeCount; i++) {
            Stripe stripe = new Stripe();
            stripe.startTime = i * stripeDelay;
            // Stripes are one width apart and the first is centred one width left of
            // animRect.left, so at full width they leave no gaps.
            stripe.x = animRect.left + i * stripeWidth - stripeWidth;
            stripes.add(stripe);
        }
        // Example: 5 stripes give 4 * 300 + 700 = 1900 ms.
        totalDuration = (stripeCount - 1) * stripeDelay + stripeDuration;
        //lines  总时长除以不定的值，得到文本开始出现的间隔
        lineDelay = (long) ((totalDuration / 2) / (layout.getLineCount() * 0.5f + 0.2f));
        long delay = (long) (lineDelay * 1.2f);
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // An empty line gets no span but still counts in the index, so later lines keep their
            // i * delay start.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineSpan span = new LineSpan(layout, i, textOrigin);
            span.startTime = i * delay;
            lines.add(span);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        HTTextItem textItem = animItem.textItems.get(0);
        float shadowDistance = textItem.shadowOffset * textStyles[0].fillPaint.getTextSize() / 5;
        shadowBlurRadius = blurToShadowRadius(textItem.shadowBlur);
        shadowOffsetX = projectX(shadowDistance, textItem.shadowAngle);
        shadowOffsetY = projectY(shadowDistance, textItem.shadowAngle);
        shadowColor = withAlpha(textItem.shadowOpacity, textItem.shadowColor);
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

        //绘制条子
        stripePath.reset();
        // Time at which the stripes start closing. Before it they open, and drawLines fades the
        // shadows in up to it.
        float textTotalDuration = durationMs - totalDuration / timeScale;
        if (time > textTotalDuration) {
            // Zero at the switch, reaching totalDuration / timeScale at the end of the clip.
            long fakeTime = time - durationMs + (long) (totalDuration / timeScale);
            for (Stripe stripe : stripes) {
                // Each stripe closes at timeScale speed, starting at half its opening start time.
                // 1 - progress then runs from 1 (no stripe) to 0 (full width), and below 0 it
                // widens the stripe further. Negative progress before the stripe's turn is clamped
                // to 0, so the stripe stays absent.
                float progress = (fakeTime - stripe.startTime / timeScale) * 1.0f / stripeDuration * timeScale;
                if (progress < 0)
                    progress = 0;
                updateStripe(stripe, 1 - progress);
            }
        } else {
            for (Stripe stripe : stripes) {
                float progress = (time - stripe.startTime) * 1.0f / stripeDuration;
                // Fully opened stripes add nothing, so they are skipped. Stripes that have not
                // started have negative progress and are drawn wider than full width.
                if (progress > 1)
                    continue;
                updateStripe(stripe, progress);
            }
        }

        //裁切文本动画显示区域
        canvas.save();
        canvas.clipRect(getFitRect());

        //绘制错影的文本
        drawLines(canvas, textTotalDuration);
        drawTextLines(canvas);
        // Only the mask is rotated, because the text is already drawn; restore() then undoes both
        // the clip and the rotation.
        canvas.rotate(30, center.x, center.y);
        canvas.drawPath(stripePath, clearPaint);//绘制遮罩

        canvas.restore();


    }
}
