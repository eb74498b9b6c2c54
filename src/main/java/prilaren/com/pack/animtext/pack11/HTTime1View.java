/*
 * Draws a clock reading, with hour and minute in large text on either side of the centre and a
 * smaller period label after the minute. Between them a two-dot colon blinks. refreshTextStyles
 * measures the three texts for placement and bounds, and onDraw draws the colon and then the texts
 * at the shared currentFrame.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTTime1View extends AnimateTextView {
    private float hourWidth;
    private float hourHeight;
    private float minuteWidth;
    private float minuteHeight;
    private float periodWidth;
    private float periodHeight;
    private float maxWidth;
    private float maxHeight;

    /**
     * Ranges inside each 60-frame cycle: the colon is held visible over frames 0 to 20 and hidden
     * over 20 to 40.
     */
    private static final int[] fadeInRange = new int[]{0, 20};
    private static final int[] fadeOutRange = new int[]{20, 40};

    /**
     * Both keyframes hold a constant value, so the colon switches on and off instead of fading.
     */
    KeyframeTrack alphaCurve = new KeyframeTrack();

    public HTTime1View(Context context) {
        super(context);
        init();
    }

    public HTTime1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawColon(Canvas canvas) {
        canvas.save();

        // Sampling at currentFrame % 60 repeats the blink, four times across the 241-frame clip.
        float alpha = alphaCurve.valueAt(currentFrame%60);
        // Curve value scaled to 0..255 and reset after drawing so the shape style stays opaque for
        // other uses.
        shapeStyles[0].setAlpha((int)(alpha * 255));

        float radius = 6.5f;
        // Dots of radius 6.5 centred 14.5 above and below centre leave 16 between their inner
        // edges.
        float offset = radius + 8;
        float x = center.x;
        drawCircleStyled(canvas,x, center.y - offset, radius, 0);
        drawCircleStyled(canvas,x, center.y + offset, radius, 0);
        shapeStyles[0].setAlpha(255);

        canvas.restore();
    }

    private void drawTime(Canvas canvas) {
        canvas.save();
        // The hour's right edge sits 36 left of centre and the minute's left edge 36 right,
        // leaving a 72-wide gap for the colon.
        float x = center.x - 36 - hourWidth / 2;
        float y = center.y;
        drawItemLines(canvas, textStyles[0], '\n', x, y, 100f / 3);

        x = center.x + 36 + minuteWidth / 2;
        drawItemLines(canvas, textStyles[1], '\n', x, y, 100f / 3);

        // The period starts 22 past the minute's right edge and is lowered by half its own height.
        x = center.x + 36 + minuteWidth + 22 + periodWidth / 2;
        y = center.y + periodHeight / 2;
        drawItemLines(canvas, textStyles[2], '\n', x, y, 16);

        canvas.restore();

    }

    // region implement parent
    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
       super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return this.maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return this.maxHeight;
    }

    @Override
    public int getTotalFrame() {
        return 241;
    }

    @Override
    public int getStillFrame() {
        return 240;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        hourWidth = measureItemWidth(textStyles[0]);
        hourHeight = measureMultiLine(textStyles[0].text, '\n', 100f / 3, textStyles[0].fillPaint, true);

        minuteWidth = measureItemWidth(textStyles[1]);
        minuteHeight = measureMultiLine(textStyles[1].text, '\n', 100f / 3, textStyles[1].fillPaint, true);

        periodWidth = measureItemWidth(textStyles[2]);
        periodHeight = measureMultiLine(textStyles[2].text, '\n', 16, textStyles[2].fillPaint, true);

        // The wider half is doubled so the bounds stay symmetric about the centre, where the colon
        // sits.
        maxWidth = Math.max(hourWidth + 5 * 2 + 36, minuteWidth + 36 + 22 + periodWidth + 5 * 2);
        maxWidth *= 2;
        // Height is the hour text plus 10 padding on each side.
        maxHeight = hourHeight + 10 * 2;
    }

    private void init(){
        setupText();
        initAlphaCurve();
    }

    private void initAlphaCurve(){
        alphaCurve.addKeyframe(fadeInRange[0], fadeInRange[1], 1.0f, 1.0f);
        alphaCurve.addKeyframe(fadeOutRange[0], fadeOutRange[1], 0.0f, 0.0f);
    }

    private void setupText(){
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE)
        };

        // Hour and minute at size 100, period at 48; the line gaps 100/3 and 16 must match between
        // measuring and drawing.
        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(100),
                new TextStyle(48)
        };

        textStyles[0].text = "18";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        textStyles[1].text = "30";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        textStyles[2].text = "AM";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawColon(canvas);
        drawTime(canvas);
    }
    // endregion
}
