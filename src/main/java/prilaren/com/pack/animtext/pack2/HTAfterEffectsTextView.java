/*
 * Builds a two-bar title card: a title bar on top and a subtitle bar 12 px below it. Each bar is
 * revealed by staggered colored strips that sweep across it, while its text slides in from 2000 px
 * away and shows only inside a growing clip rectangle. refreshTextStyles sizes both bars to the
 * wider text block plus padding. onDraw must draw the bars first, because drawTitleBars and
 * drawSubBars set titleClip and subClip, which drawTitle and drawSubTitle then clip to. All ten
 * tracks share one Bezier easing and finish by frame 52, the still frame.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTAfterEffectsTextView extends AnimateTextView {

    /**
     * Frame ranges paired in initAnimators: w and x drive the title's first strip, y its second, z
     * its clip; a and b, c and d do the same for the subtitle; e and f drive the text slides.
     */
    private static final int[] zRange = {32, 44};
    private static final int[] yRange = {20, 40};
    private static final int[] wRange = {10, 30};
    private static final int[] xRange = {10, 22};
    private static final int[] dRange = {24, 36};
    private static final int[] cRange = {12, 32};
    private static final int[] aRange = {2, 14};
    private static final int[] bRange = {2, 22};
    private static final int[] eRange = {10, 52};
    private static final int[] fRange = {2, 44};

    /**
     * Size of the whole card: the widest bar, by both bars plus the 12 px gap.
     */
    private float boxWidth, boxHeight;
    private float lineWidth, lineHeight, subLineWidth, subLineHeight;

    private KeyframeTrack barLeftAnim = new KeyframeTrack();
    private KeyframeTrack barLeftEndAnim = new KeyframeTrack();
    private KeyframeTrack barRightAnim = new KeyframeTrack();
    private KeyframeTrack barRightEndAnim = new KeyframeTrack();

    private KeyframeTrack subLeftAnim = new KeyframeTrack();
    private KeyframeTrack subLeftEndAnim = new KeyframeTrack();
    private KeyframeTrack subRightAnim = new KeyframeTrack();
    private KeyframeTrack subRightEndAnim = new KeyframeTrack();

    private KeyframeTrack titleSlideAnim = new KeyframeTrack();
    private KeyframeTrack subSlideAnim = new KeyframeTrack();

    @SuppressWarnings("FieldCanBeLocal")
    private BezierEasing interpolator = new BezierEasing(0.15f, 0f, 0.1f, 1, false);

    private float titleTextWidth, titleTextHeight, subTextWidth, subTextHeight;

    private RectF titleClip = new RectF(), subClip = new RectF();

    public HTAfterEffectsTextView(Context context) {
        super(context);
        init();
    }

    public HTAfterEffectsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTitleBars(Canvas canvas) {
        canvas.save();
        // The bar spans lineWidth from the card's left edge; after refreshTextStyles that equals
        // boxWidth.
        float l = center.x - boxWidth / 2f;
        float r = l + lineWidth;
        float t = center.y - boxHeight / 2f;
        float b = t + lineHeight;
        // Strip in style 0: its right edge reaches the end at frame 22 while its left edge follows
        // until 30, so it sweeps across and shrinks to nothing.
        drawRectStyled(canvas, l + barLeftAnim.valueAt(currentFrame) * lineWidth, t, l + barLeftEndAnim.valueAt(currentFrame) * lineWidth, b, 0);
        // Strip in style 1 grows leftward from the right edge over frames 20 to 40 until it covers
        // the bar.
        drawRectStyled(canvas, r - barRightAnim.valueAt(currentFrame) * lineWidth, t, r, b, 1);
        // The reveal area grows from the left over frames 32 to 44; drawTitle clips the title text
        // to it, so this must run before drawTitle each frame.
        titleClip.set(l, t, l + barRightEndAnim.valueAt(currentFrame) * lineWidth, b);
        drawRectIn(canvas, titleClip, 0);
        canvas.restore();
    }

    private void drawSubBars(Canvas canvas) {
        canvas.save();
        float l = center.x - boxWidth / 2f;
        float r = l + subLineWidth;
        // Sits 12 px below the title bar.
        float t = center.y - boxHeight / 2f + lineHeight + 12f;
        float b = t + subLineHeight;
        // Strip in style 1 sweeps right to left: its left edge crosses the bar over frames 2 to 14
        // and its right edge follows until 22, ending at zero width on the left edge.
        drawRectStyled(canvas, r - subLeftAnim.valueAt(currentFrame) * subLineWidth, t, r - subLeftEndAnim.valueAt(currentFrame) * subLineWidth, b, 1);
        // Strip in style 0 grows from the left over frames 12 to 32.
        drawRectStyled(canvas, l, t, l + subRightAnim.valueAt(currentFrame) * subLineWidth, b, 0);
        // The reveal area grows from the right over frames 24 to 36 and clips the subtitle text in
        // drawSubTitle.
        subClip.set(r - subRightEndAnim.valueAt(currentFrame) * subLineWidth, t, r, b);
        drawRectIn(canvas, subClip, 1);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        float originX = center.x - boxWidth / 2f;
        float tabValue = titleSlideAnim.valueAt(currentFrame);
        canvas.clipRect(titleClip);
        // Centers the lines in the bar once the slide offset reaches 0; the vertical position is
        // the clip's center.
        drawItemLines(canvas, textStyles[0], '\n', originX + lineWidth / 2.0F + tabValue, titleClip.centerY(), 16.666666F);
        canvas.restore();
    }

    private void drawSubTitle(Canvas canvas) {
        canvas.save();
        float originX = center.x - boxWidth / 2f;
        // Starts 2000 px to the left, while the title starts 2000 px to the right, so the text
        // stays outside its clip until it slides in.
        float subValue = subSlideAnim.valueAt(currentFrame);
        canvas.clipRect(subClip);
        drawItemLines(canvas, textStyles[1], '\n', originX + subLineWidth / 2.0F + subValue, subClip.centerY(), 11.333333F);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#FFF21E")), new ShapeStyle(Color.parseColor("#1E1E1E"))};
        textStyles = new TextStyle[]{new TextStyle(50.0F), new TextStyle(34.0F)};
        textStyles[0].text = "AFTER EFFECTS CS 6 AND ABOVE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#1E1E1E"));
        textStyles[1].text = "LOREM IPSUM DOLOR, CONSECTETUR ADIPISCING\nELIT. PHASELLUS QUISSUSCIPIT SAPIEN, NON\nIMPERDIET TORTOR.INTERDUM ETMALESUADA\nFAMES AC ANTE\nIPSUM PRIMISIN FAUCIBUS.";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void initAnimators() {
        barLeftAnim.addKeyframe(wRange[0], wRange[1], 0.0f, 1.0f, interpolator);
        barLeftEndAnim.addKeyframe(xRange[0], xRange[1], 0.0f, 1.0f, interpolator);
        barRightAnim.addKeyframe(yRange[0], yRange[1], 0.0f, 1.0f, interpolator);
        barRightEndAnim.addKeyframe(zRange[0], zRange[1], 0.0f, 1.0f, interpolator);
        subLeftAnim.addKeyframe(aRange[0], aRange[1], 0.0f, 1.0f, interpolator);
        subLeftEndAnim.addKeyframe(bRange[0], bRange[1], 0.0f, 1.0f, interpolator);
        subRightAnim.addKeyframe(cRange[0], cRange[1], 0.0f, 1.0f, interpolator);
        subRightEndAnim.addKeyframe(dRange[0], dRange[1], 0.0f, 1.0f, interpolator);
        // The title slides in from 2000 px right over frames 10 to 52, the subtitle from 2000 px
        // left over frames 2 to 44.
        titleSlideAnim.addKeyframe(eRange[0], eRange[1], 2000.0f, 0.0f, interpolator);
        subSlideAnim.addKeyframe(fRange[0], fRange[1], -2000.0f, 0.0f, interpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        titleTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        titleTextHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666F, textStyles[0].fillPaint, true);
        subTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        subTextHeight = measureMultiLine(textStyles[1].text, '\n', 11.333333F, textStyles[1].fillPaint, true);
        // Padding is 124 px across and 30 down for the title bar, 160 and 80 for the subtitle bar.
        lineWidth = titleTextWidth + 124f;
        lineHeight = titleTextHeight + 30f;
        subLineWidth = subTextWidth + 160f;
        subLineHeight = subTextHeight + 80f;
        // For a 300 px title and a 400 px subtitle, the widths are 424 and 560, so boxWidth is
        // 560.
        boxWidth = Math.max(lineWidth, subLineWidth);
        // Card height stacks both bars with the 12 px gap used in drawSubBars.
        boxHeight = lineHeight + subLineHeight + 12f;
        // Both bars take the width of the wider one.
        lineWidth = boxWidth;
        subLineWidth = boxWidth;
    }

    @Override
    public int getTotalFrame() {
        return 104;
    }

    @Override
    public int getStillFrame() {
        // Frame 52 is where the latest track, the title slide, ends, so every element is at rest.
        return 52;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return boxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return boxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing the bars sets titleClip and subClip, which the text drawing reads, so this order
        // is needed.
        drawTitleBars(canvas);
        drawSubBars(canvas);
        drawTitle(canvas);
        drawSubTitle(canvas);
    }

}
