/*
 * Draws an animated name card made of three parts: three rows of up to five bars that grow in
 * count and height, spread apart and fan out; two text blocks that slide inside clipped boxes; and
 * a stroked rectangle outline traced partway around them. refreshTextStyles measures both texts
 * and derives topRect, bottomRect, the text rectangles, the outline path and fitRect from them.
 * drawBarsTextsAndOutline, called from onDraw, samples every keyframe track at currentFrame and
 * places shapes inside those rectangles. Until refreshTextStyles has run, the rectangles are empty
 * and pathLength is zero, so bars, clips and outline have no size.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTAccountingManagerTextView extends AnimateTextView {
    /**
     * Frame and value arrays are read pairwise by index in initAnimators. Spacing goes from -1 to
     * 0 over frames 0 to 72, where -1 stacks the bars on one another and 0 lays them side by side.
     */
    private static final int[] spacingFrames = new int[]{0, 72};
    private static final float[] spacingValues = new float[]{-1, 0};
    /**
     * All three bar-count tracks start at frame 0 and reach 5 at frames 33, 40 and 48, so the rows
     * fill in one after another.
     */
    private static final int[] topBarFrames = new int[]{0, 33, 40, 48};
    private static final float[] topBarValues = new float[]{0, 5};
    /**
     * Read in pairs: the top row grows over 0 to 46 and shrinks over 184 to 232, the middle row
     * over 7 to 53 and 179 to 227, the bottom row over 14 to 60 and 175 to 223. Values 0 to 1 are
     * the growth and 1 to 0 the shrink.
     */
    private static final int[] topLineFrames = new int[]{0, 46, 7, 53, 14, 60, 184, 232, 179, 227, 175, 223};
    private static final float[] topLineValues = new float[]{0, 1, 1, 0};
    private static final int[] rotationFrames = new int[]{0, 72};
    /**
     * Values 0 and 1 feed rotationAnim1 (3 to 0) and values 2 and 3 feed rotationAnim2 (6 to 0),
     * both over frames 0 to 72.
     */
    private static final float[] rotationValues = new float[]{3, 0, 6, 0};
    /**
     * textAnim1 goes from -1 to 0 over frames 43 to 91 and back to -1 over 151 to 199. The value
     * is multiplied by a box height, so -1 puts the text one box height above its rest position.
     */
    private static final int[] textFrames = new int[]{43, 91, 151, 199};
    private static final float[] textValues = new float[]{-1, 0, 0, -1};
    /**
     * textAnim2 uses the same values on later windows, 84 to 132 and 153 to 201.
     */
    private static final int[] textFrames2 = new int[]{84, 132, 153, 201};
    private static final float[] textValues2 = new float[]{-1, 0, 0, -1};
    /**
     * Indices 0 to 3 drive the start track (0 to 1 over 12 to 46, back over 133 to 165) and
     * indices 4 to 7 the end track (0 to 1 over 0 to 31, back over 145 to 179). Both values are
     * fractions of pathLength.
     */
    private static final int[] pathFrames = new int[]{12, 46, 133, 165, 0, 31, 145, 179}; // start变换,end变换
    private static final float[] pathValues = new float[]{0, 1, 1, 0};

    /**
     * The outline box enlarged by 5% on each side, reported through getFitRect and
     * getAnimateMaxWidth.
     */
    private RectF fitRect = new RectF();
    // 视图尺寸
    private int measuredWidth = 0, measuredHeight = 0;
    /**
     * Where the first text block is drawn, inset from topRect by the padding used in
     * refreshTextStyles.
     */
    private RectF line1Rect = new RectF();
    private float line1Height = 0f;
    private float line1Width = 0f;
    private RectF line2Rect = new RectF();
    private float line2Height = 0f;
    private float line2Width = 0f;
    /**
     * topRect holds the first text and bottomRect the second; they share a left edge and touch
     * vertically with no gap.
     */
    private RectF topRect = new RectF();
    private RectF bottomRect = new RectF();

    // 描边路径
    private Path trailPath = new Path();
    /**
     * Perimeter of the outline, 2 × (fitRectWidth + fitRectHeight); it stays zero until
     * refreshTextStyles runs.
     */
    private float pathLength = 0f;
    private PathMeasure pathMeasure = new PathMeasure();

    protected KeyframeTrack spacingAnim = new KeyframeTrack();
    protected KeyframeTrack topBarCountAnim = new KeyframeTrack();
    protected KeyframeTrack midBarCountAnim = new KeyframeTrack();
    protected KeyframeTrack bottomBarCountAnim = new KeyframeTrack();
    protected KeyframeTrack topLineAnim = new KeyframeTrack();
    protected KeyframeTrack midLineAnim = new KeyframeTrack();
    protected KeyframeTrack bottomLineAnim = new KeyframeTrack();
    protected KeyframeTrack rotationAnim1 = new KeyframeTrack();
    protected KeyframeTrack rotationAnim2 = new KeyframeTrack();
    protected KeyframeTrack textAnim1 = new KeyframeTrack();
    protected KeyframeTrack textAnim2 = new KeyframeTrack();
    protected KeyframeTrack pathStartAnim = new KeyframeTrack();
    protected KeyframeTrack pathEndAnim = new KeyframeTrack();

    public HTAccountingManagerTextView(Context context) {
        super(context);
        init();
    }

    public HTAccountingManagerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#283D7A")),    // 背景色 p0
                new ShapeStyle(Color.parseColor("#FFFFFF")),    // 横杠
                new ShapeStyle(Color.parseColor("#D2DC30")),    // p2
                new ShapeStyle(Color.parseColor("#FFFFFF")),    // p3
        };
        shapeStyles[3].setStyle(Paint.Style.STROKE);
        shapeStyles[3].setStrokeWidth(10f);
        textStyles = new TextStyle[]{
                new TextStyle(120f),
                new TextStyle(180f)
        };
        for (TextStyle textStyle : textStyles) {
            textStyle.setTextAlign(Paint.Align.LEFT);
        }
        textStyles[0].fillPaint.setColor(Color.parseColor("#283D7A"));
        textStyles[0].text = "Accounting Manager";
        textStyles[1].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[1].text = "JOHN DOE";
    }

    private void initAnimators() {
        // Shared Bezier easing for the line-height grow-in and for both rotation tracks.
        BezierEasing bezierEasing = new BezierEasing(0.33f, 0, 0, 1, false);
        spacingAnim.addKeyframe(spacingFrames[0], spacingFrames[1], spacingValues[0], spacingValues[1], t -> easeOutCubic(t));
        // Each row's count track ends at frame 33, 40 or 48, which staggers when each row reaches
        // five bars.
        topBarCountAnim.addKeyframe(topBarFrames[0], topBarFrames[1], topBarValues[0], topBarValues[1], t -> easeInOutQuad(t));
        midBarCountAnim.addKeyframe(topBarFrames[0], topBarFrames[2], topBarValues[0], topBarValues[1], t -> easeInOutQuad(t));
        bottomBarCountAnim.addKeyframe(topBarFrames[0], topBarFrames[3], topBarValues[0], topBarValues[1], t -> easeInOutQuad(t));
        // Every line track gets two keyframes: a grow-in with the Bezier easing and a later shrink
        // with cubic easing.
        topLineAnim.addKeyframe(topLineFrames[0], topLineFrames[1], topLineValues[0], topLineValues[1], bezierEasing);
        topLineAnim.addKeyframe(topLineFrames[6], topLineFrames[7], topLineValues[2], topLineValues[3], t -> easeInOutCubic(t));
        midLineAnim.addKeyframe(topLineFrames[2], topLineFrames[3], topLineValues[0], topLineValues[1], bezierEasing);
        midLineAnim.addKeyframe(topLineFrames[8], topLineFrames[9], topLineValues[2], topLineValues[3], t -> easeInOutCubic(t));
        bottomLineAnim.addKeyframe(topLineFrames[4], topLineFrames[5], topLineValues[0], topLineValues[1], bezierEasing);
        bottomLineAnim.addKeyframe(topLineFrames[10], topLineFrames[11], topLineValues[2], topLineValues[3], t -> easeInOutCubic(t));
        rotationAnim1.addKeyframe(rotationFrames[0], rotationFrames[1], rotationValues[0], rotationValues[1], bezierEasing);
        rotationAnim2.addKeyframe(rotationFrames[0], rotationFrames[1], rotationValues[2], rotationValues[3], bezierEasing);
        textAnim1.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1], t -> easeInOutQuart(t));
        textAnim1.addKeyframe(textFrames[2], textFrames[3], textValues[2], textValues[3], t -> easeInOutQuart(t));
        textAnim2.addKeyframe(textFrames2[0], textFrames2[1], textValues2[0], textValues2[1], t -> easeInOutQuart(t));
        textAnim2.addKeyframe(textFrames2[2], textFrames2[3], textValues2[2], textValues2[3], t -> easeInOutQuart(t));
        // On the way in the end point leads (from frame 0) and the start follows (from 12). On the
        // way out the start moves back first (133) and the end follows (145).
        pathStartAnim.addKeyframe(pathFrames[0], pathFrames[1], pathValues[0], pathValues[1], t -> easeInOutCubic(t));
        pathStartAnim.addKeyframe(pathFrames[2], pathFrames[3], pathValues[2], pathValues[3], t -> easeInOutCubic(t));
        pathEndAnim.addKeyframe(pathFrames[4], pathFrames[5], pathValues[0], pathValues[1], t -> easeInOutCubic(t));
        pathEndAnim.addKeyframe(pathFrames[6], pathFrames[7], pathValues[2], pathValues[3], t -> easeInOutCubic(t));
    }

    public void drawBarsTextsAndOutline(Canvas canvas) {
        // 输入
        float text1OffsetY = textAnim1.valueAt(this.currentFrame) * bottomRect.height();
        float text2OffsetY = textAnim2.valueAt(this.currentFrame) * topRect.height();
        float spacingValue = spacingAnim.valueAt(this.currentFrame);
        // The count is the truncated track value plus one, capped at five. A value of 2.7 gives 3
        // bars, and the final value 5 would give 6 without the cap.
        int topBarCount = Math.min(5, (int) topBarCountAnim.valueAt(this.currentFrame) + 1);
        int midBarCount = Math.min(5, (int) midBarCountAnim.valueAt(this.currentFrame) + 1);
        int bottomBarCount = Math.min(5, (int) bottomBarCountAnim.valueAt(this.currentFrame) + 1);
        float topLineSpanY = topLineAnim.valueAt(this.currentFrame) * bottomRect.height();
        float midLineSpanY = midLineAnim.valueAt(this.currentFrame) * bottomRect.height();
        // The bottom row's height uses the bottomRect height plus 2.
        float bottomLineSpanY = bottomLineAnim.valueAt(this.currentFrame) * (bottomRect.height() + 2);
        float topRotation = rotationAnim1.valueAt(this.currentFrame);
        float bottomRotation = rotationAnim2.valueAt(this.currentFrame);

        // 绘制矩形
        float barLeftX, barRightX, barTopY, barBottomY, barCenterY;
        float rectItemWidth, rectItemHeight;

        barLeftX = bottomRect.left;
        // The top and middle rows share this center line, one topRect height above the middle of
        // bottomRect.
        barCenterY = bottomRect.centerY() - topRect.height();
        // Top-row bars are 5 px wider than middle-row bars.
        rectItemWidth = topRect.width() / 5 + 5;
        rectItemHeight = topLineSpanY;
        barTopY = barCenterY - rectItemHeight / 2f;
        barBottomY = barCenterY + rectItemHeight / 2f;
        for (int i = 0; i < topBarCount; i++) {
            barRightX = barLeftX + rectItemWidth;
            // The right edge is extended 2 px and the next left edge steps back 1 px, so
            // neighbouring bars overlap and no seam shows between them.
            drawRectStyled(canvas, barLeftX, barTopY, barRightX + 2, barBottomY, 2);
            // Step = width × (1 + spacing) − 1. At spacing -1 each bar moves only −1 px; at
            // spacing -0.5 with width 100 they step 49 px; at 0 they step width − 1.
            barLeftX += rectItemWidth + rectItemWidth * spacingValue - 1;
        }

        barLeftX = bottomRect.left;
        rectItemWidth = topRect.width() / 5;
        rectItemHeight = midLineSpanY;
        barTopY = barCenterY - rectItemHeight / 2f;
        barBottomY = barCenterY + rectItemHeight / 2f;
        // The pivot lies two topRect widths to the right of topRect. Bar i turns by i/5 of
        // topRotation around it, so at frame 0, with rotation 3, the bar with i = 4 turns 2.4
        // degrees and the first bar not at all.
        PointF rotationCenter1 = new PointF(topRect.right + topRect.width() * 2, topRect.top + bottomRect.height() + topRect.width());
        for (int i = 0; i < midBarCount; i++) {
            barRightX = barLeftX + rectItemWidth;
            // save and restore keep each bar's rotation from stacking onto the next bar.
            canvas.save();
            canvas.rotate(i * topRotation / 5, rotationCenter1.x, rotationCenter1.y);
            drawRectStyled(canvas, barLeftX, barTopY, barRightX + 2, barBottomY, 1);
            canvas.restore();
            barLeftX += rectItemWidth * spacingValue + rectItemWidth - 1;
        }

        // The bottom row starts 1 px further left and uses fifths of the bottomRect width.
        barLeftX = bottomRect.left - 1;
        rectItemWidth = bottomRect.width() / 5;
        rectItemHeight = bottomLineSpanY;
        // Only the bottom row follows text2OffsetY, so it moves together with the second text box.
        barCenterY = bottomRect.centerY() + text2OffsetY;
        barTopY = barCenterY - rectItemHeight / 2f;
        barBottomY = barCenterY + rectItemHeight / 2f;
        PointF rotationCenter2 = new PointF(bottomRect.right + bottomRect.width() * 2, bottomRect.bottom + bottomRect.width());
        for (int i = 0; i < bottomBarCount; i++) {
            barRightX = barLeftX + rectItemWidth;
            canvas.save();
            canvas.rotate(i * bottomRotation / 5, rotationCenter2.x, rotationCenter2.y);
            // Uses shape style 0, the same colour as the first text.
            drawRectStyled(canvas, barLeftX, barTopY, barRightX + 2, barBottomY, 0);
            canvas.restore();
            barLeftX += rectItemWidth * spacingValue + rectItemWidth - 1;
        }

        // 绘制多行文字
        TextStyle textStyle1 = textStyles[0];
        TextStyle textStyle2 = textStyles[1];
        // Must match the 25f line spacing passed to measureMultiLine in refreshTextStyles, or the
        // measured rectangles will not fit the drawn lines.
        float offsetY = 25f;
        canvas.save();
        // Clipping to topRect hides the first text while its offset pushes it outside the box.
        canvas.clipRect(topRect);
        drawItemLines(canvas, textStyle1, '\n', line1Rect.left, line1Rect.centerY() + text2OffsetY, offsetY);
        canvas.restore();

        canvas.save();
        // The clip moves with text2OffsetY while the text also gets text1OffsetY. So at textAnim1
        // = -1, the second text sits one bottomRect height above its clip and is hidden.
        canvas.clipRect(bottomRect.left, bottomRect.top + text2OffsetY, bottomRect.right, bottomRect.bottom + text2OffsetY);
        drawItemLines(canvas, textStyle2, '\n', line2Rect.left, line2Rect.centerY() + text2OffsetY + text1OffsetY, offsetY);
        canvas.restore();

        // 绘制描边
        float pathStartOffset = pathStartAnim.valueAt(this.currentFrame);
        float pathEndOffset = pathEndAnim.valueAt(this.currentFrame);
        trailPath.reset();
        trailPath.lineTo(0, 0);
        // getSegment copies the part of the outline between the two fractions. When start >= end
        // it returns false and adds nothing, so no outline is drawn. Example: start 0 and end 0.5
        // cover w + h, which is exactly the right edge plus the bottom edge.
        pathMeasure.getSegment(pathStartOffset * pathLength, pathEndOffset * pathLength, trailPath, true);
        // Style 3 is set to a 10 px stroke in initStyles.
        drawPathStyled(canvas, trailPath, 3);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // 计算文字尺寸
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // A scratch paint, so that measuring works on a copy rather than the styles' own paints.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        String[] lines1 = splitLines(textStyles[0].text, '\n');
        line1Width = maxLineWidth(lines1, paint);
        line1Height = measureMultiLine(textStyles[0].text, '\n', 25f, paint, true);
        paint.set(textStyles[1].fillPaint);
        String[] lines2 = splitLines(textStyles[1].text, '\n');
        line2Width = maxLineWidth(lines2, paint);
        line2Height = measureMultiLine(textStyles[1].text, '\n', 25f, paint, true);

        // 计算矩形尺寸
        float itemRectPadding = 65f;
        // Each box adds 65 px of padding plus 240 px to its text width; the bottom box gets the
        // padding twice in height. Example: text widths of 1000 and 800 give box widths of 1305
        // and 1105, and both rects use the maximum, 1305, to find their shared left edge.
        float topRectWidth = line1Width + itemRectPadding + 240f;
        float topRectHeight = line1Height + itemRectPadding;
        float bottomRectWidth = line2Width + itemRectPadding + 240f;
        float bottomRectHeight = line2Height + itemRectPadding * 2;
        float maxRectWidth = Math.max(topRectWidth, bottomRectWidth);
        float totalRectHeight = topRectHeight + bottomRectHeight;
        float expandPadding = 100f;
        float fitRectWidth = maxRectWidth + expandPadding;
        float fitRectHeight = totalRectHeight + expandPadding;
        // topRect hangs from the top of the combined stack and bottomRect rises from its bottom.
        // Their heights add up to totalRectHeight, so they meet exactly.
        topRect.set(center.x - maxRectWidth / 2, center.y - totalRectHeight / 2,
                center.x - maxRectWidth / 2 + topRectWidth, center.y - totalRectHeight / 2 + topRectHeight);
        bottomRect.set(center.x - maxRectWidth / 2, center.y + totalRectHeight / 2 - bottomRectHeight,
                center.x - maxRectWidth / 2 + bottomRectWidth, center.y + totalRectHeight / 2);

        // 计算描边
        Path path = new Path();
        path.reset();
        // The outline starts at the top-right corner and runs down, left, up and back right, so a
        // fraction is measured clockwise on screen from that corner. It lies 50 px outside the
        // boxes on each side, half of expandPadding.
        path.moveTo(center.x + fitRectWidth / 2, center.y - fitRectHeight / 2);
        path.lineTo(center.x + fitRectWidth / 2, center.y + fitRectHeight / 2);
        path.lineTo(center.x - fitRectWidth / 2, center.y + fitRectHeight / 2);
        path.lineTo(center.x - fitRectWidth / 2, center.y - fitRectHeight / 2);
        path.lineTo(center.x + fitRectWidth / 2, center.y - fitRectHeight / 2);
        pathMeasure.setPath(path, true);
        pathLength = pathMeasure.getLength();

        // 计算文字区域
        float l, t, r, b;
        l = topRect.left + itemRectPadding;
        r = l + line1Width;
        // The first text is inset from the top by half the padding, the second by the full
        // padding.
        t = topRect.top + itemRectPadding / 2;
        b = t + line1Height;
        line1Rect.set(l, t, r, b);
        l = bottomRect.left + itemRectPadding;
        r = l + line2Width;
        t = bottomRect.top + itemRectPadding;
        b = t + line2Height;
        line2Rect.set(l, t, r, b);

        // 计算 适配区域
        l = center.x - fitRectWidth / 2;
        r = center.x + fitRectWidth / 2;
        t = center.y - fitRectHeight / 2;
        b = center.y + fitRectHeight / 2;
        // Adds 5% of the fit size on each side; for example, a 1405 px wide fit grows by 70.25 px
        // on each side.
        float paddingX = (r-l)*0.05f;
        float paddingY = (b-t)*0.05f;
        fitRect.set(l-paddingX, t-paddingY, r+paddingX, b+paddingY);
    }

    @Override
    public int getTotalFrame() {
        // Equals the end of the last keyframe, the topLineAnim shrink from 184 to 232.
        return 232;
    }

    @Override
    public int getStillFrame() {
        return 132;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The width comes from fitRect; the height is left to the base class.
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    public void init() {
        // The tracks are filled before the styles are created.
        initAnimators();
        initStyles();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars, texts and outline are drawn over whatever super.onDraw has drawn.
        drawBarsTextsAndOutline(canvas);
    }
}
