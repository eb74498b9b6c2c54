/*
 * Draws a two-layer name card on a canvas skewed by -5 degrees: a title rectangle over an offset
 * backing rectangle, title text clipped to the title rectangle, then a smaller box below it with
 * its own clipped text. Each frame, onDraw sets originPoint from the measured widths and calls the
 * draw helpers in a fixed order. The order matters because drawTitleBoxes fills titleRect and
 * titleHeight, which the text clip, drawBox and getFitRect all read. The KeyframeTrack fields are
 * built once in setupAnimators, and refreshTextStyles rewrites the end values of the width tracks
 * whenever the text is remeasured.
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

public class HTNicholasTextView extends AnimateTextView {

    /**
     * Each pair is a start and end frame for the tracks built in setupAnimators; lineFrames ends
     * last, at 102, which getStillFrame returns.
     */
    private static final int[] offsetFrames = {0, 90};
    private static final int[] titleFrames = {6, 96};
    private static final int[] subtitleFrames = {0, 90};
    private static final int[] boxFrames = {6, 96};
    private static final int[] lineFrames = {12, 102};
    private static final int[] fadeFrames = {6, 96};

    private KeyframeTrack titleWidthAnim = new KeyframeTrack();
    private KeyframeTrack subtitleWidthAnim = new KeyframeTrack();
    /**
     * Drives the horizontal offset of subtitleRect, from 0 to 8, in drawTitleBoxes.
     */
    private KeyframeTrack titleOffsetAnim = new KeyframeTrack();
    private KeyframeTrack boxWidthAnim = new KeyframeTrack();
    private KeyframeTrack boxOffsetAnim = new KeyframeTrack();
    /**
     * Feeds letter spacing, from -0.8 to 0, to both text styles.
     */
    private KeyframeTrack textOffsetAnim = new KeyframeTrack();
    private KeyframeTrack textShiftAnim = new KeyframeTrack();
    /**
     * Horizontal start offset of the box text, from -487 to 0.
     */
    private KeyframeTrack textFadeAnim = new KeyframeTrack();

    private Matrix skewMatrix = new Matrix();
    private float titleHeight;
    private RectF titleRect = new RectF();
    private PointF originPoint = new PointF();
    /**
     * The initial 180 matches the end value set on the title width tracks; refreshTextStyles
     * replaces it with the measured width.
     */
    private float titleTextWidth = 180f;
    private float subtitleTextWidth = 180f;
    private RectF subtitleRect = new RectF();
    private RectF boxRect = new RectF();
    private float boxTextWidth = 120f;
    private float boxSubtitleWidth = 120f;


    public HTNicholasTextView(Context context) {
        super(context);
        init();
    }

    public HTNicholasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTitleBoxes(Canvas canvas) {
        canvas.save();

        // Recomputed every frame from the title lines, with 20 as the spacing argument, plus 56.
        // getFitRect reads the value left by the last draw, so before the first draw it is still
        // 0.
        titleHeight = measureLinesSpan(splitLines(textStyles[0].text,'\n'),20, textStyles[0].fillPaint,true) + 56f;

        float subtitleWidth = subtitleWidthAnim.valueAt(currentFrame);
        float subtitleOffset = titleOffsetAnim.valueAt(currentFrame);
        // The backing rectangle sits 9.6 below the title and shifts right by up to 8. For example,
        // after frame 96 with titleTextWidth 480 it spans originPoint.x + 8 to originPoint.x +
        // 488.
        subtitleRect.set(originPoint.x + subtitleOffset, originPoint.y + 9.6f - titleHeight / 2f, originPoint.x + subtitleOffset + subtitleWidth, originPoint.y + 9.6f + titleHeight / 2f);
        // Drawn before titleRect so the title rectangle covers the overlap and only the offset
        // edges show.
        drawRectIn(canvas, subtitleRect, 1);

        float titleWidth = titleWidthAnim.valueAt(currentFrame);
        // Grows rightward from originPoint.x and is vertically centered on originPoint.y.
        titleRect.set(originPoint.x, originPoint.y - titleHeight / 2f, originPoint.x + titleWidth, originPoint.y + titleHeight / 2f);
        drawRectIn(canvas, titleRect, 0);

        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();
        // Hides the part of the sliding text that lies outside the box while the box is still
        // widening.
        canvas.clipRect(titleRect);
        float titleOffset = textShiftAnim.valueAt(currentFrame);
        // The same letter-spacing track also drives the box text in drawBoxText.
        textStyles[0].setLetterSpacing(textOffsetAnim.valueAt(currentFrame));
        // textShiftAnim is a horizontal shift from -225 to 0, so the text slides
        // in from the left. The 40 is left padding inside the box.
        drawItemLines(canvas, textStyles[0], '\n', originPoint.x + titleOffset + 40, titleRect.centerY(), 20f);
        canvas.restore();
    }

    private void drawBox(Canvas canvas) {
        canvas.save();
        float boxWidth = boxWidthAnim.valueAt(currentFrame);
        float boxOffset = boxOffsetAnim.valueAt(currentFrame);
        // The right edge is fixed at originPoint.x + boxOffset + boxTextWidth and the left edge is
        // that minus boxWidth, so the box grows leftward while sliding in from 307 to the right.
        // Its top is 17 below titleRect.bottom, so drawTitleBoxes must run first in the same
        // frame; its height is 50.
        boxRect.set(originPoint.x + boxOffset + boxTextWidth - boxWidth, titleRect.bottom + 17, originPoint.x + boxOffset + boxTextWidth, titleRect.bottom + 17 + 50);
        drawRectIn(canvas, boxRect, 1);

        canvas.restore();
    }

    private void drawBoxText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(boxRect);
        float titleOffset = textFadeAnim.valueAt(currentFrame);
        textStyles[1].setLetterSpacing(textOffsetAnim.valueAt(currentFrame));
        // Text starts 40 in from originPoint.x plus textFadeAnim, so it slides in from the left
        // and only the part inside boxRect shows.
        drawItemLinesSpaced(canvas, textStyles[1], '\n', originPoint.x + titleOffset + 40, boxRect.centerY(), null);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();

        reverse = true;
    }

    private void initStyles() {
        // Shape style 0 fills the title rectangle, and style 1 fills both the backing rectangle
        // and the lower box, as passed to drawRectIn.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.RED), new ShapeStyle(Color.WHITE)};
        textStyles = new TextStyle[]{new TextStyle(60), new TextStyle(35)};

        textStyles[0].text = "Nicholas Show";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "cosmetologist";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].fillPaint.setColor(Color.RED);
    }

    private void setupAnimators() {
        titleWidthAnim.addKeyframe(titleFrames[0], titleFrames[1], 0f, 180f, f ->
                easeInOutQuart(f));
        titleOffsetAnim.addKeyframe(titleFrames[0], titleFrames[1], 0f, 8f, f ->
                easeInOutQuart(f));
        subtitleWidthAnim.addKeyframe(subtitleFrames[0], subtitleFrames[1], 0f, 180f, f ->
                easeInOutQuart(f));
        boxWidthAnim.addKeyframe(boxFrames[0], boxFrames[1], 0f, 120f, f ->
                easeInOutQuart(f));
        boxOffsetAnim.addKeyframe(boxFrames[0], boxFrames[1], 307f, 0f, f ->
                easeInOutQuart(f));

        textOffsetAnim.addKeyframe(offsetFrames[0], offsetFrames[1], -0.8f, 0f, f ->
                easeInOutQuad(f));
        textShiftAnim.addKeyframe(lineFrames[0], lineFrames[1], -225f, 0f, f ->
                easeInOutQuad(f));
        textFadeAnim.addKeyframe(fadeFrames[0], fadeFrames[1], -487f, 0f, f ->
                easeInOutQuad(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // A copy of the paint with zero letter spacing measures the text at its resting spacing,
        // since textOffsetAnim ends at 0, without altering the style's own paint.
        Paint tempPaint = new Paint(textStyles[0].fillPaint);
        tempPaint.setLetterSpacing(0f);
        float titleLinesWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        // The 40 matches the left padding in drawTitleText. For example, a 300-wide title gives
        // 480, which becomes the end width of both title width tracks.
        titleTextWidth = titleLinesWidth + 40f + 140f;
        titleWidthAnim.getKeyframe(0).setEndValue(titleTextWidth);
        subtitleWidthAnim.getKeyframe(0).setEndValue(titleTextWidth);

        // Measured from the fixed default string rather than the current text, so
        // getAnimateMaxWidth reserves at least the width that default needs.
        subtitleTextWidth = maxLineWidth(splitLines("Nicholas Show", '\n' ), tempPaint) + 40f + 140f;

        tempPaint.set(textStyles[1].fillPaint);
        tempPaint.setLetterSpacing(0f);
        float titleBoxLinesWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint);
        // Same scheme for the box, with 80 instead of 140 extra: a 200-wide line gives 320.
        boxTextWidth = titleBoxLinesWidth + 40f + 80f;
        boxWidthAnim.getKeyframe(0).setEndValue(boxTextWidth);
        boxSubtitleWidth = maxLineWidth(splitLines( "cosmetologist", '\n'), tempPaint) + 40f + 80f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The +8 covers subtitleRect's final offset and the +307 covers the box's starting offset.
        // For example, titleTextWidth 480 and boxTextWidth 320 give max(488, 627) = 627.
        return Math.max(Math.max(titleTextWidth + 8f, subtitleTextWidth + 8f), Math.max(boxTextWidth + 307f,boxSubtitleWidth + 307f));
    }

    @Override
    public RectF getFitRect() {
        // k is about -0.0875, and the skew moves a point vertically by k times (x - center.x), so
        // points right of center rise. The top uses the title's right end at originPoint.x +
        // titleTextWidth, and the bottom uses the box's resting left edge at originPoint.x; each
        // side adds a 20 margin.
        float k = (float)Math.tan(Math.toRadians(-5));
        return new RectF(center.x - getAnimateMaxWidth() / 2f - 20, center.y - titleHeight / 2f + (titleTextWidth - (center.x - originPoint.x)) * k - 20,
                center.x + getAnimateMaxWidth() / 2f + 20, center.y + 17 + titleHeight / 2f + 50 - k * (center.x - originPoint.x) + 20);
    }

    @Override
    public int getStillFrame() {
        // Frame 102 is where lineFrames ends, the last track to finish; getTotalFrame returns
        // twice that.
        return 102;
    }

    @Override
    public int getTotalFrame() {
        return 204;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set before the skew, so the clip is an upright band as wide as getAnimateMaxWidth; its
        // vertical reach of the view height on both sides of center leaves top and bottom
        // effectively open.
        canvas.clipRect(center.x - getAnimateMaxWidth() / 2f,
                center.y - getHeight(),
                center.x + getAnimateMaxWidth() / 2f,
                center.y + getHeight());

        // Centers the widest resting extent within the view width. For example, a 1080 view and an
        // extent of 627 give originPoint.x = 226.5.
        originPoint.set((getWidth() - Math.max(titleTextWidth + 8f, boxTextWidth + 307f)) / 2f, center.y);

        // 预先整个画布倾斜 对上下图层整体倾斜适用
        skewMatrix.setSkew(0, (float)Math.tan(Math.toRadians(-5)), center.x, center.y);
        canvas.concat(skewMatrix);

        drawTitleBoxes(canvas);

        // Text is drawn after drawTitleBoxes, because it clips to the rectangles that
        // drawTitleBoxes sets.
        drawTitleText(canvas);
        // drawBox reads titleRect.bottom, and drawBoxText clips to the boxRect that drawBox sets,
        // so these two calls keep this order.
        drawBox(canvas);
        drawBoxText(canvas);
    }

}
