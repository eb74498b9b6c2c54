/*
 * Animates a title card: the view zooms from 1.6 to 1 while two colored bars grow leftward from a
 * right edge and a thin strip expands along them. A title rises and un-rotates into view above the
 * bars, and a subtitle drops into view below them. refreshTextStyles measures the texts and
 * rewrites keyframe 0 of several tracks, so initAnimations must already have created them; the
 * constructors ensure this through init. drawBars sets barRectA, whose top edge drawTitle and
 * drawSubtitle use to split their clip regions, so the order in onDraw matters.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTRobertTextView extends AnimateTextView {

    private static final int[] scaleFrames = {12, 72};
    /**
     * barAnimA uses frames 0 to 40 for bar width, and barAnimB uses 40 to 80 for bar height, so
     * the height grows only after the width is done.
     */
    private static final int[] barFrames = {0, 40, 80};
    private static final int[] panelFrames = {6, 80};
    private static final int[] titleFrames = {18, 68};
    private static final int[] subtitleFrames = {58, 108};

    /**
     * Final bar height: the subtitle block's height plus 32 px.
     */
    private float totalHeight;
    private float titleHeight;

    // 动画数据
    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private KeyframeTrack barAnimA = new KeyframeTrack();
    private KeyframeTrack barAnimB = new KeyframeTrack();
    private KeyframeTrack panelAnimA = new KeyframeTrack();
    private KeyframeTrack panelAnimB = new KeyframeTrack();

    private KeyframeTrack titleSlideAnim = new KeyframeTrack();
    private KeyframeTrack titleRotateAnim = new KeyframeTrack();
    private KeyframeTrack subtitleSlideAnim = new KeyframeTrack();

    private BezierEasing easeInterpolator = new BezierEasing(0.3f, 0f, 0f, 1f, false);
    private BezierEasing easeOutInterpolator = new BezierEasing(0.16f, 1f, 0f, 0f, true);

    /**
     * Placeholder widths until refreshTextStyles runs. Field initializers run in order, so the
     * offsets start at -10 and 12.
     */
    private float textWidth = 20f;
    private float fitWidth = 20f;
    private float panelLeftOffset = -textWidth / 2f;
    private float panelBottomOffset = textWidth * 0.6f;

    private RectF barRectA = new RectF();
    private RectF barRectB = new RectF();

    public HTRobertTextView(Context context) {
        super(context);

        init();
    }

    public HTRobertTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void drawBars(Canvas canvas) {
        canvas.save();
        applyScale(canvas);

        float val = barAnimA.valueAt(currentFrame);
        float ey = barAnimB.valueAt(currentFrame);
        float sy = center.y + 15f;
        // The bars are anchored at the text's right edge and grow leftward by val.
        float ex = center.x + textWidth / 2f;

        barRectA.set(ex - val, sy, ex, sy + ey);
        drawRectIn(canvas, barRectA, 0);

        // The second bar samples the same tracks 12 frames earlier, so it trails the first and is
        // drawn over it in style 1.
        val = barAnimA.valueAt(currentFrame - 12);
        ey = barAnimB.valueAt(currentFrame - 12);
        barRectB.set(ex - val,
                barRectA.top,
                ex,
                barRectA.top + ey);
        drawRectIn(canvas, barRectB, 1);

        // The strip spans from center.x + panelA to center.x + min(panelB, panelBottomOffset).
        // With textWidth 200, both start at -100, and the right edge reaches its 120 cap early.
        // The left edge then catches up by frame 80, so the strip shrinks back to zero width.
        val = Math.min(panelAnimB.valueAt(currentFrame), panelBottomOffset);
        ey = barRectA.top + 26f;
        ex = center.x + val;
        drawRectStyled(canvas, center.x + panelAnimA.valueAt(currentFrame),
                ey,
                ex,
                barRectA.top + 39f,
                0);

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        applyScale(canvas);

        // Keeps only what lies above the bar's top edge, so the rising title appears to come out
        // from behind the bar.
        canvas.clipRect(center.x - canvas.getWidth(),
                center.y - canvas.getHeight(),
                center.x + canvas.getWidth(),
                barRectA.top);

        float top = center.y - (titleHeight + 30) / 2f;
        canvas.translate(0, titleSlideAnim.valueAt(currentFrame));
        canvas.rotate(titleRotateAnim.valueAt(currentFrame), center.x, top);

        // Before frame 18 the slide track has no keyframe in range yet, so the title is not drawn
        // at all.
        if (currentFrame >= titleFrames[0]) {
            drawItemLines(canvas, textStyles[0], '\n', center.x, top, 24.333334f);
        }

        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        applyScale(canvas);

        // The mirror of the title clip: only content below the bar's top edge shows, so the
        // subtitle emerges downward.
        canvas.clipRect(center.x - canvas.getWidth(),
                barRectA.top,
                center.x + canvas.getWidth(),
                center.y + canvas.getHeight());

        float yt = subtitleSlideAnim.valueAt(currentFrame);

        if (currentFrame >= subtitleFrames[0]) {
            drawItemLines(canvas, textStyles[1], '\n', barRectA.centerX(), barRectA.centerY() + yt, 24.333334f);
        }

        canvas.restore();
    }

    private void applyScale(Canvas canvas) {
        canvas.scale(scaleAnim.valueAt(currentFrame),
                scaleAnim.valueAt(currentFrame),
                center.x,
                center.y);
    }

    private void init() {
        initStyles();
        initAnimations();

        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#EEEEEE"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FEB900"));

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(73f);
        textStyles[1] = new TextStyle(29f);

        textStyles[0].text = "ROBERT LANGDON";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "THE DA VINCI CODE SYMBOL INFERNO";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Endpoints here are built from placeholder sizes (titleHeight 0, textWidth 20).
     * refreshTextStyles overwrites the size-dependent ones once the text is measured.
     */
    private void initAnimations() {
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1.6f, 1f, easeOutInterpolator);
        barAnimA.addKeyframe(barFrames[0], barFrames[1], 0, textWidth, easeInterpolator);
        barAnimB.addKeyframe(barFrames[1], barFrames[2], 13f, 0f, easeInterpolator);
        panelAnimA.addKeyframe(panelFrames[0], panelFrames[1], panelLeftOffset, panelBottomOffset, easeInterpolator);
        panelAnimB.addKeyframe(panelFrames[0], panelFrames[1], panelLeftOffset, textWidth + panelBottomOffset, easeInterpolator);
        titleSlideAnim.addKeyframe(titleFrames[0], titleFrames[1], titleHeight + 167f, 0f, easeInterpolator);
        titleRotateAnim.addKeyframe(titleFrames[0], titleFrames[1], -20f, 0f, easeInterpolator);
        subtitleSlideAnim.addKeyframe(subtitleFrames[0], subtitleFrames[1], -30f, 0f, easeInterpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // 计算高宽
        String[] line = splitLines(textStyles[0].text, '\n');
        float cardWidth = maxLineWidth(line, textStyles[0].fillPaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 24.333334f, textStyles[0].fillPaint, true);

        line = splitLines(textStyles[1].text, '\n');
        float subTitleWidth = maxLineWidth(line, textStyles[1].fillPaint);
        float h2 = measureMultiLine(textStyles[1].text, '\n', 24.333334f, textStyles[1].fillPaint, true);

        // The wider of the two lines plus 20 px padding, never less than 100. For example, 60 px
        // lines give 80, which is then raised to 100.
        if (cardWidth > subTitleWidth) {
            textWidth = cardWidth + 20f;
        }
        else {
            textWidth = subTitleWidth + 20f;
        }

        textWidth = Math.max(100f, textWidth);

        totalHeight = h2 + 32f;
        panelLeftOffset = -textWidth / 2f;
        panelBottomOffset = textWidth * 0.6f;

        // 按默认文字计算的宽度
        fitWidth = Math.max(maxLineWidth(splitLines("ROBERT LANGDON", '\n'), textStyles[0].fillPaint) + 20,
                maxLineWidth(splitLines("THE DA VINCI CODE SYMBOL INFERNO", '\n'), textStyles[1].fillPaint) + 20);

        barAnimA.getKeyframe(0).setEndValue(textWidth);
        // The bar height now grows from 13 to totalHeight over frames 40 to 80, replacing the
        // initial end value of 0.
        barAnimB.getKeyframe(0).setEndValue(totalHeight);

        titleSlideAnim.getKeyframe(0).setStartValue(titleHeight + 167f);
        // The subtitle starts a full block height plus 30 px above its rest position.
        subtitleSlideAnim.getKeyframe(0).setStartValue(-30f - h2);

        panelAnimA.getKeyframe(0).setStartValue(panelLeftOffset);
        panelAnimA.getKeyframe(0).setEndValue(panelBottomOffset);
        panelAnimB.getKeyframe(0).setStartValue(panelLeftOffset);
        panelAnimB.getKeyframe(0).setEndValue(panelBottomOffset + textWidth);
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Equals titleHeight + totalHeight + 70, taken from getFitRect.
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.max(textWidth, fitWidth);
    }

    @Override
    public RectF getFitRect() {
        // Built fresh on each call from the current sizes, with a 20 px margin and a 15 px gap
        // above and below.
        return new RectF(center.x - getAnimateMaxWidth() / 2f - 20f,
                center.y - titleHeight - 15f - 20f,
                center.x + getAnimateMaxWidth() / 2f + 20f,
                center.y + totalHeight + 15f + 20f);
    }

    @Override
    public int getStillFrame() {
        // The frame at which the subtitle slide, the last entry animation, ends.
        return 108;
    }

    @Override
    public int getTotalFrame() {
        return 216;
    }

    /**
     * Bars go first so that barRectA is set before the two clipped text passes use it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBars(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
    }
}
