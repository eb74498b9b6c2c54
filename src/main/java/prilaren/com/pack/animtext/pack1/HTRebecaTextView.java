/*
 * Draws a skewed name card: a title rectangle that slides in from the left while widening, a
 * subtitle strip below it overlapping by 10, and text in each that slides in within its
 * rectangle's clip. onDraw centers originPoint on the measured title box width, skews the canvas
 * by -5 degrees, and then draws box and text for the title and then for the subtitle. The order
 * matters because each text clip, and the subtitle's top, read rectangles set earlier in the same
 * frame. refreshTextStyles measures both text styles and writes the resulting box widths into the
 * end values of the width tracks.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTRebecaTextView extends AnimateTextView {
    /**
     * Each pair is a start and end frame. titleFrames times the subtitle box tracks,
     * subtitleFrames the title text and thirdFrames the subtitle text; thirdFrames ends last, at
     * 104.
     */
    private static final int[] textFrames = {0, 90};
    private static final int[] boxFrames = {0, 90};
    private static final int[] titleFrames = {8, 98};
    private static final int[] subtitleFrames = {6, 96};
    private static final int[] thirdFrames = {14, 104};

    private KeyframeTrack titleWidthAnim = new KeyframeTrack();
    private KeyframeTrack titleLeftAnim = new KeyframeTrack();
    private KeyframeTrack subtitleWidthAnim = new KeyframeTrack();
    private KeyframeTrack subtitleLeftAnim = new KeyframeTrack();
    private KeyframeTrack textShiftAnim = new KeyframeTrack();
    private KeyframeTrack titleTextAnim = new KeyframeTrack();
    private KeyframeTrack subtitleTextAnim = new KeyframeTrack();

    private Matrix skewMatrix = new Matrix();
    /**
     * titleBoxWidth and titleBoxHeight are set in refreshTextStyles and stay 0 until it runs.
     */
    private float titleBoxWidth;
    private float titleBoxHeight;
    private RectF titleRect = new RectF();
    private PointF originPoint = new PointF();
    /**
     * Widths of the fixed default strings, read only by getAnimateMaxWidth.
     */
    private float titleTextWidth;
    private float subtitleTextWidth;
    private RectF subtitleRect = new RectF();
    private float subtitleBoxWidth;


    public HTRebecaTextView(Context context) {
        super(context);
        init();
    }

    public HTRebecaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTitleBox(Canvas canvas) {
        canvas.save();

        float titleWidth = this.titleWidthAnim.valueAt(currentFrame);
        float titleOffset = titleLeftAnim.valueAt(currentFrame);
        // Vertically centered on originPoint.y. Over frames 0 to 90 the left edge moves from 292
        // left of originPoint.x to originPoint.x, and the width grows from 0.
        this.titleRect.set(originPoint.x + titleOffset, originPoint.y - this.titleBoxHeight / 2f, originPoint.x + titleOffset + titleWidth, originPoint.y + this.titleBoxHeight / 2f);
        drawRectIn(canvas, titleRect, 0);

        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();
        // Keeps the sliding title text inside the growing box.
        canvas.clipRect(titleRect);
        float titleOffset = this.titleTextAnim.valueAt(currentFrame);
        // textShiftAnim eases letter spacing from -0.8 to 0 and drives both text styles.
        textStyles[0].setLetterSpacing(textShiftAnim.valueAt(currentFrame));
        // x is relative to titleRect.left, so the text moves with the box and adds titleTextAnim's
        // own slide from -476 to 0, plus 40 padding.
        drawItemLines(canvas, textStyles[0], '\n', this.titleRect.left + titleOffset + 40, titleRect.centerY(), 20f);
        canvas.restore();
    }

    private void drawSubtitleBox(Canvas canvas) {
        canvas.save();

        float subtitleWidth = subtitleWidthAnim.valueAt(currentFrame);
        float subtitleOffset = subtitleLeftAnim.valueAt(currentFrame);
        // The strip's top is 10 above titleRect.bottom, so it overlaps the title box; it relies on
        // drawTitleBox having set titleRect in this frame.
        float subTitleTop = this.titleRect.bottom - 10;
        // Over frames 8 to 98 the left edge goes from -257 to 27 relative to originPoint.x, ending
        // 27 right of the title box's left edge; the height is 50.
        subtitleRect.set(originPoint.x + subtitleOffset, subTitleTop, originPoint.x + subtitleOffset + subtitleWidth, subTitleTop + 50);
        drawRectIn(canvas, subtitleRect, 1);

        canvas.restore();
    }

    private void drawSubtitleText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(subtitleRect);
        float titleOffset = subtitleTextAnim.valueAt(currentFrame);
        textStyles[1].setLetterSpacing(textShiftAnim.valueAt(currentFrame));
        // Same pattern as the title: subtitleRect.left plus subtitleTextAnim (-484 to 0, frames 14
        // to 104) plus 40.
        drawItemLinesSpaced(canvas, textStyles[1], '\n', subtitleRect.left + titleOffset + 40, subtitleRect.centerY(), null);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();

        reverse = true;
    }

    private void initStyles() {
        // Style 0 fills the title box and style 1 the subtitle strip, per the indices passed to
        // drawRectIn.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.RED), new ShapeStyle(Color.WHITE)};
        textStyles = new TextStyle[]{new TextStyle(60), new TextStyle(35)};

        textStyles[0].text = "Rebeca Rose";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "confectioner";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].fillPaint.setColor(Color.RED);
    }

    private void setupAnimators() {
        titleWidthAnim.addKeyframe(boxFrames[0], boxFrames[1], 0f, 180f, f ->
                easeInOutQuart(f));
        titleLeftAnim.addKeyframe(boxFrames[0], boxFrames[1], -292f, 0f, f ->
                easeInOutQuart(f));
        subtitleWidthAnim.addKeyframe(titleFrames[0], titleFrames[1], 0f, 120f, f ->
                easeInOutQuart(f));
        subtitleLeftAnim.addKeyframe(titleFrames[0], titleFrames[1], -257f, 27f, f ->
                easeInOutQuart(f));
        textShiftAnim.addKeyframe(textFrames[0], textFrames[1], -0.8f, 0f, f ->
                easeInOutQuart(f));
        titleTextAnim.addKeyframe(subtitleFrames[0], subtitleFrames[1], -476f, 0f, f ->
                easeInOutQuart(f));
        subtitleTextAnim.addKeyframe(thirdFrames[0], thirdFrames[1], -484f, 0f, f ->
                easeInOutQuart(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        Paint tempPaint = new Paint(textStyles[0].fillPaint);
        // Zero spacing measures the text as it rests at the end of textShiftAnim. The copy leaves
        // the style's own paint with its animated spacing.
        tempPaint.setLetterSpacing(0f);
        float titleLinesWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        float titleLinesHeight = measureMultiLine(textStyles[0].text, '\n', 20, tempPaint, true);
        titleBoxWidth = titleLinesWidth + 40f + 140f;
        // Adds 30 above and 30 below, since the text is drawn at the box's vertical center.
        titleBoxHeight = titleLinesHeight + 30f * 2f;
        // For example, a 320-wide title gives 320 + 180 = 500, the title box's end width.
        titleWidthAnim.getKeyframe(0).setEndValue(titleBoxWidth);
        // Measured from the fixed default string, so getAnimateMaxWidth reserves at least that
        // width whatever the text.
        titleTextWidth = maxLineWidth(splitLines("Rebeca Rose", '\n'), tempPaint) + 40f + 140f;

        tempPaint.set(textStyles[1].fillPaint);
        tempPaint.setLetterSpacing(0f);
        // The subtitle box uses 80 instead of 140 extra: a 200-wide line gives 320.
        subtitleBoxWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint) + 40f + 80f;
        subtitleWidthAnim.getKeyframe(0).setEndValue(subtitleBoxWidth);
        subtitleTextWidth = maxLineWidth(splitLines( "confectioner", '\n'), tempPaint) + 40f + 80f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The widest of the four measured widths, times 1.5. For example, widths 500 and 320 give
        // 750.
        return Math.max(Math.max(titleBoxWidth, titleTextWidth), Math.max(subtitleBoxWidth, subtitleTextWidth)) * 1.5f;
    }

    @Override
    public RectF getFitRect() {
        // k is about -0.0875, and the skew about center moves a point vertically by k times (x -
        // center.x). The top uses the title box's right corner at center.x + titleBoxWidth / 2,
        // raised by k * titleBoxWidth / 2. The bottom uses the subtitle strip's final left edge at
        // originPoint.x + 27, lowered by -k * (titleBoxWidth / 2 - 27). Each side adds a 20
        // margin.
        float k = (float)Math.tan(Math.toRadians(-5));
        return new RectF(center.x - getAnimateMaxWidth() / 2f, center.y + k * titleBoxWidth / 2f - titleBoxHeight / 2f - 20,
                center.x + getAnimateMaxWidth() / 2f, center.y + 67 + 25 - k * (titleBoxWidth / 2f - 27f) + 20);
    }

    @Override
    public int getStillFrame() {
        // 104 is where thirdFrames ends, the last track to finish; getTotalFrame returns twice
        // that.
        return 104;
    }

    @Override
    public int getTotalFrame() {
        return 208;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set before the skew, so the clip stays an upright band as wide as getAnimateMaxWidth;
        // vertically it reaches the view height both ways.
        canvas.clipRect(center.x - getAnimateMaxWidth() / 2f,
                center.y - getHeight(),
                center.x + getAnimateMaxWidth() / 2f,
                center.y + getHeight());

        // Centers the title box's final extent on center.x. For example, a titleBoxWidth of 500
        // puts originPoint.x at center.x - 250.
        originPoint.set(center.x - titleBoxWidth / 2f, center.y);

        // 预先整个画布倾斜 对上下图层整体倾斜适用
        skewMatrix.setSkew(0, (float)Math.tan(Math.toRadians(-5)), center.x, center.y);
        canvas.concat(skewMatrix);

        drawTitleBox(canvas);
        drawTitleText(canvas);
        // drawSubtitleBox reads titleRect.bottom, so it must follow drawTitleBox.
        drawSubtitleBox(canvas);
        drawSubtitleText(canvas);
    }

}
