/*
 * Draws three stacked caption bars inside a box sized from the measured text. Each bar is built
 * from three timed rectangles, and its caption slides in. refreshTextStyles pads each caption into
 * a row size and sums the rows into maxWidth and maxHeight, which getAnimateMaxWidth and
 * getAnimateMaxHeight return and every draw method uses to place rows around center. onDraw paints
 * all rows before any caption. Each drawRowN writes its plate into rowNRect, and the matching
 * drawTextN clips to that rect, so a row must be drawn before its caption in the same frame. The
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

public class HTDynamicTitlesTextView extends AnimateTextView {

    /**
     * Each pair is the first and last frame of one track segment built in initAnimators. Row 3's
     * pairs are row 1's shifted six frames later (2 to 8, 14 to 20, 12 to 18, 24 to 30), and row 2
     * swaps row 1's start and end pairs to suit its mirrored sweep.
     */
    private static final int[] row1WidthFrames = {24, 36};
    private static final int[] row1MidFrames = {12, 32};
    private static final int[] row1StartFrames = {2, 22};
    private static final int[] row1EndFrames = {2, 14};
    private static final int[] row2WidthFrames = {24, 36};
    private static final int[] row2MidFrames = {12, 32};
    private static final int[] row2StartFrames = {2, 14};
    private static final int[] row2EndFrames = {2, 22};
    private static final int[] row3WidthFrames = {30, 42};
    private static final int[] row3MidFrames = {18, 38};
    private static final int[] row3StartFrames = {8, 28};
    private static final int[] row3EndFrames = {8, 20};
    /**
     * text3Offset ends at frame 50, the latest end of any track and the value getStillFrame
     * returns.
     */
    private static final int[] text1OffsetFrames = {2, 44};
    private static final int[] text2OffsetFrames = {2, 44};
    private static final int[] text3OffsetFrames = {8, 50};

    private float maxWidth;
    private float maxHeight;
    /**
     * Full row sizes in pixels, set by refreshTextStyles. Row 1 keeps its width in row1Width,
     * while rows 2 and 3 keep theirs in row2Width2 and row3Width2; the tracks carry the opposite
     * suffix.
     */
    private float row1Width, row1Height;
    private float row2Width2, row2Height;
    private float row3Width2, row3Height;
    private float text1Width, text1Height;
    private float text2Width, text2Height;
    private float text3Width, text3Height;

    /**
     * Row tracks ease from 0 to 1 and are used as fractions of a row's width; text tracks ease
     * from 2000 or -2000 to 0 and are used as pixel offsets along x.
     */
    private KeyframeTrack row1Start = new KeyframeTrack();
    private KeyframeTrack row1End = new KeyframeTrack();
    private KeyframeTrack row1Mid = new KeyframeTrack();
    private KeyframeTrack row1Width2 = new KeyframeTrack();
    private KeyframeTrack row2Start = new KeyframeTrack();
    private KeyframeTrack row2End = new KeyframeTrack();
    private KeyframeTrack row2Mid = new KeyframeTrack();
    private KeyframeTrack row2Width = new KeyframeTrack();
    private KeyframeTrack row3Start = new KeyframeTrack();
    private KeyframeTrack row3End = new KeyframeTrack();
    private KeyframeTrack row3Mid = new KeyframeTrack();
    private KeyframeTrack row3Width = new KeyframeTrack();
    private KeyframeTrack text1Offset = new KeyframeTrack();
    private KeyframeTrack text2Offset = new KeyframeTrack();
    private KeyframeTrack text3Offset = new KeyframeTrack();
    private BezierEasing easeCurve = new BezierEasing(0.15f, 0f, 0.1f, 1.0f, false);

    public HTDynamicTitlesTextView(Context context) {
        super(context);
        init();
    }

    public HTDynamicTitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Plate bounds rewritten by each drawRowN every frame and read by the matching drawTextN as
     * its clip.
     */
    private RectF row1Rect = new RectF();
    private RectF row2Rect = new RectF();
    private RectF row3Rect = new RectF();

    private void drawRow1(Canvas canvas) {
        canvas.save();

        // row1 (black) + text1 (yellow)
        float r1Left = center.x - row1Width / 2f;
        float r1Right = r1Left + row1Width;
        // Top of the maxHeight block, so row 1 is the upper row; r1Left centres it on center.x.
        float r1Top = center.y - maxHeight / 2f;
        float r1Bottom = r1Top + row1Height;

        float row1Start = this.row1Start.valueAt(currentFrame);
        float row1End = this.row1End.valueAt(currentFrame);
        float row1Mid = this.row1Mid.valueAt(currentFrame);
        float row1Width2 = this.row1Width2.valueAt(currentFrame);
        // The sweep spans the fractions between row1Start and row1End, measured from the left
        // edge. row1End reaches 1 at frame 14 and row1Start at frame 22, so the bar runs out to
        // the right edge and then narrows to nothing there.
        drawRectStyled(canvas, r1Left + row1Start * row1Width, r1Top, r1Left + row1End * row1Width, r1Bottom, 0);
        // The second layer grows leftward from the right edge with style 1 over frames 12 to 32
        // and covers the whole row once row1Mid is 1.
        drawRectStyled(canvas, r1Right - row1Mid * row1Width, r1Top, r1Right, r1Bottom, 1);
        // The plate grows from the left edge over frames 24 to 36. It is drawn last, over the
        // other two layers, and its bounds become drawText1's clip.
        row1Rect.set(r1Left, r1Top, r1Left + row1Width2 * row1Width, r1Bottom);
        drawRectIn(canvas, row1Rect, 0);

        canvas.restore();
    }

    private void drawRow2(Canvas canvas) {
        canvas.save();

        // row2 (yellow) + text2 (black)
        float r2Left = center.x - row2Width2 / 2f;
        float r2Right = r2Left + row2Width2;
        // Row 2 sits 12px below row 1. Together with the 12px gap before row 3, this accounts for
        // the 24 added to maxHeight.
        float r2Top = center.y - maxHeight / 2f + row1Height + 12f;
        float r2Bottom = r2Top + row2Height;

        float row2Start = this.row2Start.valueAt(currentFrame);
        float row2End = this.row2End.valueAt(currentFrame);
        float row2Mid = this.row2Mid.valueAt(currentFrame);
        float row2Width = this.row2Width.valueAt(currentFrame);
        // Mirror of row 1: the sweep runs leftward from the right edge with style 1, the fill
        // grows from the left with style 0, and the plate grows from the right with style 1.
        drawRectStyled(canvas, r2Right - row2Start * row2Width2, r2Top, r2Right - row2End * row2Width2, r2Bottom, 1);
        drawRectStyled(canvas, r2Left, r2Top, r2Left + row2Mid * row2Width2, r2Bottom, 0);
        row2Rect.set(r2Right - row2Width * row2Width2, r2Top, r2Right, r2Bottom);
        drawRectIn(canvas, row2Rect, 1);

        canvas.restore();
    }

    private void drawRow3(Canvas canvas) {
        canvas.save();

        // row3 (black) + text3 (yellow)
        float r3Left = center.x - row3Width2 / 2f;
        float r3Right = r3Left + row3Width2;
        // Row 3 is anchored to the bottom of the block, so its top lands row1Height + row2Height +
        // 24 below row 1's top, leaving the second 12px gap.
        float r3Bottom = center.y + maxHeight / 2f;
        float r3Top = r3Bottom - row3Height;

        float row3Start = this.row3Start.valueAt(currentFrame);
        float row3End = this.row3End.valueAt(currentFrame);
        float row3Mid = this.row3Mid.valueAt(currentFrame);
        float row3Width = this.row3Width.valueAt(currentFrame);
        // Same layers and styles as row 1, six frames later.
        drawRectStyled(canvas, r3Left + row3Start * row3Width2, r3Top, r3Left + row3End * row3Width2, r3Bottom, 0);
        drawRectStyled(canvas, r3Right - row3Mid * row3Width2, r3Top, r3Right, r3Bottom, 1);
        row3Rect.set(r3Left, r3Top, r3Left + row3Width * row3Width2, r3Bottom);
        drawRectIn(canvas, row3Rect, 0);

        canvas.restore();
    }

    private void drawText1(Canvas canvas) {
        canvas.save();

        // row1 (black) + text1 (yellow)
        float text1Offset = this.text1Offset.valueAt(currentFrame);
        // The clip hides the caption wherever the plate has not grown yet, so text sliding in from
        // 2000px right of center shows only where the plate covers it.
        canvas.clipRect(row1Rect);
        // x is center.x plus the slide offset (the style is CENTER-aligned), and y is the plate's
        // centre. The spacing matches the one refreshTextStyles measured with.
        drawItemLines(canvas, textStyles[0], '\n', center.x + text1Offset, row1Rect.centerY(), 23.333334F);

        canvas.restore();
    }

    private void drawText2(Canvas canvas) {
        canvas.save();

        // row2 (yellow) + text2 (black)
        float text2Offset = this.text2Offset.valueAt(currentFrame);
        canvas.clipRect(row2Rect);
        // Caption 2 comes from 2000px left while its plate grows from the right edge.
        drawItemLines(canvas, textStyles[1], '\n', center.x + text2Offset, row2Rect.centerY(), 23.333334F);

        canvas.restore();
    }

    private void drawText3(Canvas canvas) {
        canvas.save();

        // row3 (black) + text3 (yellow)
        float text3Offset = this.text3Offset.valueAt(currentFrame);
        canvas.clipRect(row3Rect);
        // Starts and ends six frames after caption 1, like row 3's tracks.
        drawItemLines(canvas, textStyles[2], '\n', center.x + text3Offset, row3Rect.centerY(), 23.333334F);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        // Draw calls pick styles by index: rows 1 and 3 use 0 (dark) for sweep and plate, and row
        // 2 uses 1 (yellow).
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#1E1E1E")),
                new ShapeStyle(Color.parseColor("#FFF21E")),
        };

        // One style per row, indexed 0 to 2 by drawText1 to drawText3. Each caption takes the
        // colour opposite its plate's.
        textStyles = new TextStyle[]{
                new TextStyle(70.0F),
                new TextStyle(70.0F),
                new TextStyle(70.0F)
        };
        textStyles[0].text = "DYNAMIC TITLES";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFF21E"));

        textStyles[1].text = "SOCIAL MEDIA FAST TITLES";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#1E1E1E"));

        textStyles[2].text = "FULL COLOR CONTROL";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.parseColor("#FFF21E"));
    }

    private void initAnimators() {
        // Every row track eases from 0 to 1 with the shared easeCurve, so the layers differ only
        // in timing.
        row1Start.addKeyframe(row1StartFrames[0], row1StartFrames[1], 0, 1, easeCurve);
        row1End.addKeyframe(row1EndFrames[0], row1EndFrames[1], 0, 1, easeCurve);
        row1Mid.addKeyframe(row1MidFrames[0], row1MidFrames[1], 0, 1, easeCurve);
        row1Width2.addKeyframe(row1WidthFrames[0], row1WidthFrames[1], 0, 1, easeCurve);
        row2Start.addKeyframe(row2StartFrames[0], row2StartFrames[1], 0, 1, easeCurve);
        row2End.addKeyframe(row2EndFrames[0], row2EndFrames[1], 0, 1, easeCurve);
        row2Mid.addKeyframe(row2MidFrames[0], row2MidFrames[1], 0, 1, easeCurve);
        row2Width.addKeyframe(row2WidthFrames[0], row2WidthFrames[1], 0, 1, easeCurve);
        row3Start.addKeyframe(row3StartFrames[0], row3StartFrames[1], 0, 1, easeCurve);
        row3End.addKeyframe(row3EndFrames[0], row3EndFrames[1], 0, 1, easeCurve);
        row3Mid.addKeyframe(row3MidFrames[0], row3MidFrames[1], 0, 1, easeCurve);
        row3Width.addKeyframe(row3WidthFrames[0], row3WidthFrames[1], 0, 1, easeCurve);

        // Captions 1 and 3 start 2000px right of their resting x, and caption 2 starts 2000px
        // left; all ease to 0.
        text1Offset.addKeyframe(text1OffsetFrames[0], text1OffsetFrames[1], 2000, 0, easeCurve);
        text2Offset.addKeyframe(text2OffsetFrames[0], text2OffsetFrames[1], -2000, 0, easeCurve);
        text3Offset.addKeyframe(text3OffsetFrames[0], text3OffsetFrames[1], 2000, 0, easeCurve);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // Width is the widest line, and height covers all lines at the spacing drawItemLines uses,
        // so a caption containing '\n' gets a taller row.
        text1Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        text1Height = measureMultiLine(textStyles[0].text, '\n', 23.333334F, textStyles[0].fillPaint, true);
        text2Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        text2Height = measureMultiLine(textStyles[1].text, '\n', 23.333334F, textStyles[1].fillPaint, true);
        text3Width = maxLineWidth(splitLines(textStyles[2].text, '\n'), textStyles[2].fillPaint);
        text3Height = measureMultiLine(textStyles[2].text, '\n', 23.333334F, textStyles[2].fillPaint, true);

        // Pads 124px across and 30px down: a 500×80 caption gives a 624×110 row.
        row1Width = text1Width + 124;
        row1Height = text1Height + 30;
        row2Width2 = text2Width + 124;
        row2Height = text2Height + 30;
        row3Width2 = text3Width + 124;
        row3Height = text3Height + 30;

        // Widest row by three rows plus two 12px gaps; three 110px rows give maxHeight 354.
        maxWidth = Math.max(row3Width2, Math.max(row1Width, row2Width2));
        maxHeight = row1Height + row2Height + row3Height + 24;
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
        // By frame 50 every track has reached its last keyframe; this is half of the 100 total
        // frames.
        return 50;
    }

    @Override
    public int getTotalFrame() {
        return 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rows go first because each drawRowN refreshes the rect its drawTextN clips to, and the
        // captions then paint over the plates.
        drawRow1(canvas);
        drawRow2(canvas);
        drawRow3(canvas);
        drawText1(canvas);
        drawText2(canvas);
        drawText3(canvas);
    }
}
