/*
 * Lays out two padded caption bars to the left and right of center and animates each with timed
 * rectangles, while its caption slides in under a clip. refreshTextStyles sizes each row from its
 * measured text. It sets maxWidth to both rows plus the gap and maxHeight to the taller row, and
 * getAnimateMaxWidth and getAnimateMaxHeight return these. onDraw draws both rows before either
 * caption, because each drawRowN stores its plate in rowNRect and drawTextN clips to it. The
 * tracks are built once in the constructors and sampled at currentFrame.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

/**
 * Two bars side by side, 12px apart, each centred vertically on center. Each bar runs a
 * sweep, a fill and a plate while its caption slides in.
 */
public class HTFastTitlesTextView extends AnimateTextView {

    /**
     * Row 2 swaps row 1's start and end frame pairs. The latest pair end is 44, the value
     * getStillFrame returns.
     */
    private static final int[] row1WidthFrames = {24, 36};
    private static final int[] row1MidFrames = {12, 32};
    private static final int[] row1StartFrames = {2, 22};
    private static final int[] row1EndFrames = {2, 14};
    private static final int[] row2WidthFrames = {24, 36};
    private static final int[] row2MidFrames = {12, 32};
    private static final int[] row2StartFrames = {2, 14};
    private static final int[] row2EndFrames = {2, 22};
    private static final int[] text1OffsetFrames = {2, 44};
    private static final int[] text2OffsetFrames = {2, 44};

    /**
     * Sizes set by refreshTextStyles. Row 1's width is row1Width and row 2's is row2Width2, while
     * the tracks use the opposite names.
     */
    private float maxWidth;
    private float maxHeight;
    private float row1Width, row1Height;
    private float row2Width2, row2Height;
    private float text1Width, text1Height;
    private float text2Width, text2Height;

    private KeyframeTrack row1Start = new KeyframeTrack();
    private KeyframeTrack row1End = new KeyframeTrack();
    private KeyframeTrack row1Mid = new KeyframeTrack();
    private KeyframeTrack row1Width2 = new KeyframeTrack();
    private KeyframeTrack row2Start = new KeyframeTrack();
    private KeyframeTrack row2End = new KeyframeTrack();
    private KeyframeTrack row2Mid = new KeyframeTrack();
    private KeyframeTrack row2Width = new KeyframeTrack();
    /**
     * Caption 1 eases from +2000 to 0 px and caption 2 from -2000 to 0 over frames 2 to 44.
     */
    private KeyframeTrack text1Offset = new KeyframeTrack();
    private KeyframeTrack text2Offset = new KeyframeTrack();
    private BezierEasing easeCurve = new BezierEasing(0.15f, 0f, 0.1f, 1.0f, false);

    public HTFastTitlesTextView(Context context) {
        super(context);
        init();
    }

    public HTFastTitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Plate bounds written by drawRow1 and drawRow2 every frame and used as clips by drawText1 and
     * drawText2.
     */
    private RectF row1Rect = new RectF();
    private RectF row2Rect = new RectF();

    private void drawRow1(Canvas canvas) {
        canvas.save();

        // row1 (yellow) + text1 (black)
        float r1Left = center.x - maxWidth / 2f;
        // r1Left pins row 1 to the left edge of the maxWidth box, and row 2 is pinned to the right
        // edge. Because maxWidth = row1Width + row2Width2 + 12, this leaves a 12px gap between
        // them.
        float r1Right = r1Left + row1Width;
        float r1Top = center.y - row1Height / 2f;
        float r1Bottom = r1Top + row1Height;

        float row1Start = this.row1Start.valueAt(currentFrame);
        float row1End = this.row1End.valueAt(currentFrame);
        float row1Mid = this.row1Mid.valueAt(currentFrame);
        float row1Width2 = this.row1Width2.valueAt(currentFrame);
        drawRectStyled(canvas, r1Right - row1Start * row1Width, r1Top, r1Right - row1End * row1Width, r1Bottom, 0);
        // The fill grows rightward from row 1's left edge with style 1 over frames 12 to 32.
        drawRectStyled(canvas, r1Left, r1Top, r1Left + row1Mid * row1Width, r1Bottom, 1);
        // The plate grows leftward from row 1's right edge over frames 24 to 36 with style 0; its
        // bounds become drawText1's clip.
        row1Rect.set(r1Right - row1Width2 * row1Width, r1Top, r1Right, r1Bottom);
        drawRectIn(canvas, row1Rect, 0);

        canvas.restore();
    }

    private void drawRow2(Canvas canvas) {
        canvas.save();

        // row2 (black) + text2 (yellow)
        float r2Right = center.x + maxWidth / 2f;
        // Row 2 is measured back from the box's right edge. r2Top centres it on center.y, so a
        // shorter row sits in the middle of the maxHeight band.
        float r2Left = r2Right - row2Width2;
        float r2Top = center.y - row2Height / 2f;
        float r2Bottom = r2Top + row2Height;

        float row2Start = this.row2Start.valueAt(currentFrame);
        float row2End = this.row2End.valueAt(currentFrame);
        float row2Mid = this.row2Mid.valueAt(currentFrame);
        float row2Width = this.row2Width.valueAt(currentFrame);
        drawRectStyled(canvas, r2Left + row2Start * row2Width2, r2Top, r2Left + row2End * row2Width2, r2Bottom, 1);
        // The fill grows leftward from the right edge with style 0, and the plate then grows
        // rightward from the left edge with style 1, mirroring row 1.
        drawRectStyled(canvas, r2Right - row2Mid * row2Width2, r2Top, r2Right, r2Bottom, 0);
        row2Rect.set(r2Left, r2Top, r2Left + row2Width * row2Width2, r2Bottom);
        drawRectIn(canvas, row2Rect, 1);

        canvas.restore();
    }

    private void drawText1(Canvas canvas) {
        canvas.save();

        // row1 (yellow) + text1 (black)
        float x = center.x - maxWidth / 2f + row1Width / 2f;
        // x is row 1's horizontal centre: the box's left edge plus half the row. For example,
        // center.x 540, maxWidth 1000 and row1Width 500 give x 290.
        float text1Offset = this.text1Offset.valueAt(currentFrame);
        // The clip keeps the caption hidden until the plate has grown under it.
        canvas.clipRect(row1Rect);
        // y is center.y because both rows are centred on it vertically.
        drawItemLines(canvas, textStyles[0], '\n', x + text1Offset, center.y, 23.333334F);

        canvas.restore();
    }

    private void drawText2(Canvas canvas) {
        canvas.save();

        // row2 (black) + text2 (yellow)
        float x = center.x + maxWidth / 2f - row2Width2 / 2f;
        // x is row 2's centre, the box's right edge minus half the row; the caption slides in from
        // 2000px left of it.
        float text2Offset = this.text2Offset.valueAt(currentFrame);
        canvas.clipRect(row2Rect);
        drawItemLines(canvas, textStyles[1], '\n', x + text2Offset, center.y, 23.333334F);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        // Style 0 (yellow) is used by row 1's sweep and plate and by row 2's fill; style 1 (dark)
        // is used by the rest.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFF21E")),
                new ShapeStyle(Color.parseColor("#1E1E1E")),
        };

        // Each caption takes the colour opposite its plate: dark on row 1's yellow plate, yellow
        // on row 2's dark plate.
        textStyles = new TextStyle[]{
                new TextStyle(70.0F),
                new TextStyle(70.0F)
        };
        textStyles[0].text = "FAST TITLES";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#1E1E1E"));

        textStyles[1].text = "SOCIAL MEDIA";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFF21E"));
    }

    private void initAnimators() {
        // All eight row tracks ease from 0 to 1 with the shared easeCurve and differ only in frame
        // range.
        row1Start.addKeyframe(row1StartFrames[0], row1StartFrames[1], 0, 1, easeCurve);
        row1End.addKeyframe(row1EndFrames[0], row1EndFrames[1], 0, 1, easeCurve);
        row1Mid.addKeyframe(row1MidFrames[0], row1MidFrames[1], 0, 1, easeCurve);
        row1Width2.addKeyframe(row1WidthFrames[0], row1WidthFrames[1], 0, 1, easeCurve);
        row2Start.addKeyframe(row2StartFrames[0], row2StartFrames[1], 0, 1, easeCurve);
        row2End.addKeyframe(row2EndFrames[0], row2EndFrames[1], 0, 1, easeCurve);
        row2Mid.addKeyframe(row2MidFrames[0], row2MidFrames[1], 0, 1, easeCurve);
        row2Width.addKeyframe(row2WidthFrames[0], row2WidthFrames[1], 0, 1, easeCurve);
        text1Offset.addKeyframe(text1OffsetFrames[0], text1OffsetFrames[1], 2000, 0, easeCurve);
        text2Offset.addKeyframe(text2OffsetFrames[0], text2OffsetFrames[1], -2000, 0, easeCurve);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // Uses the same spacing as drawItemLines, so the row fits every line of a multi-line
        // caption.
        text1Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        text1Height = measureMultiLine(textStyles[0].text, '\n', 23.333334F, textStyles[0].fillPaint, true);
        text2Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        text2Height = measureMultiLine(textStyles[1].text, '\n', 23.333334F, textStyles[1].fillPaint, true);

        // Pads each caption by 124px across and 30px down.
        row1Width = text1Width + 124;
        row1Height = text1Height + 30;
        row2Width2 = text2Width + 124;
        row2Height = text2Height + 30;

        // Rows 400 and 500 px wide and 100 and 110 px high give maxWidth 912 and maxHeight 110.
        maxWidth = row1Width + row2Width2 + 12;
        maxHeight = Math.max(row1Height, row2Height);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // Both caption tracks end at frame 44, so every track has reached its final value; this is
        // half of 88.
        return 44;
    }

    @Override
    public int getTotalFrame() {
        return 88;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rows go first because each drawRowN updates the rect its drawTextN clips to, and the
        // captions paint over the plates.
        drawRow1(canvas);
        drawRow2(canvas);
        drawText1(canvas);
        drawText2(canvas);
    }
}
