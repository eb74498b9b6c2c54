/*
 * Animates a two-band title drawn under a 5° vertical skew. The top band holds textStyles[0] and
 * is right-aligned to the block; the bottom band holds textStyles[1] and is left-aligned. Coloured
 * bars wipe each band in, then the final band sweeps across and its text slides in from the side.
 * refreshTextStyles turns the measured text into band sizes. onDraw applies the skew about the
 * view centre, draws each band's bars and final rect, and then draws the texts. The final band
 * rects (topClipRect, bottomClipRect) are set by the bar steps and reused as text clips, so the
 * bars must be drawn first.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSimpleTitlesTextView extends AnimateTextView {
    /**
     * Each pair is a start and end frame used in setupAnimators; see there for the track each one
     * drives.
     */
    private static final int[] topTitleFrames = new int[]{32, 44};
    private static final int[] bottomTitleFrames = new int[]{20, 40};
    private static final int[] leftLineFrames = new int[]{10, 30};
    private static final int[] rightLineFrames = new int[]{10, 22};
    private static final int[] rightBarFrames = new int[]{24, 36};
    private static final int[] subWordFrames = new int[]{12, 32};
    private static final int[] barFrames = new int[]{2, 14};
    private static final int[] barFramesB = new int[]{2, 22};
    private static final int[] fadeInFrames = new int[]{10, 52};
    private static final int[] fadeOutFrames = new int[]{2, 44};

    private float blockCenterX, blockHeight;
    private float topTextWidth, topTextHeight, topTextBaseWidth;
    private float bottomTextWidth, bottomTextHeight, bottomTextBaseWidth;
    /**
     * topTextTop and bottomTextHeight hold full band heights, i.e. text height plus 15 above and
     * below; bottomTextHeightTemp is the bare text height.
     */
    private float topTextTop, bottomTextHeightTemp;

    private KeyframeTrack leftBarAnimA = new KeyframeTrack();
    private KeyframeTrack leftBarAnimB = new KeyframeTrack();
    private KeyframeTrack leftBarAnimC = new KeyframeTrack();
    private KeyframeTrack topTitleAnim = new KeyframeTrack();

    private KeyframeTrack rightBarAnimA = new KeyframeTrack();
    private KeyframeTrack rightBarAnimB = new KeyframeTrack();
    private KeyframeTrack rightBarAnimC = new KeyframeTrack();
    private KeyframeTrack rightBarAnimD = new KeyframeTrack();

    private KeyframeTrack topWordAnim = new KeyframeTrack();
    private KeyframeTrack bottomWordAnim = new KeyframeTrack();

    private BezierEasing easeSoft = new BezierEasing(0.15f, 0, 0.1f, 1f, false);

    private Matrix skewMatrix = new Matrix();
    private RectF topClipRect = new RectF();
    private RectF bottomClipRect = new RectF();

    public HTSimpleTitlesTextView(Context context) {
        super(context);
        init();
    }

    public HTSimpleTitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        // 104 is twice the still frame of 52.
        return 104;
    }

    @Override
    public int getStillFrame() {
        return 52;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        String[] topLines = splitLines(textStyles[0].text, '\n');
        topTextBaseWidth = maxLineWidth(topLines, textStyles[0].fillPaint);
        // The spacing values match those passed to drawItemLines, so the measured heights fit the
        // drawn lines.
        topTextHeight = measureMultiLine(textStyles[0].text, '\n', 11.3333333333f, textStyles[0].fillPaint, true);

        String[] bottomLines = splitLines(textStyles[1].text, '\n');
        bottomTextBaseWidth = maxLineWidth(bottomLines, textStyles[1].fillPaint);
        bottomTextHeightTemp = measureMultiLine(textStyles[1].text, '\n', 16.6666666667f, textStyles[1].fillPaint, true);

        // Bands pad their text by 62 on each side; for example, a 276-wide line gives a 400-wide
        // band.
        topTextWidth = topTextBaseWidth + 62f * 2f;
        topTextTop = topTextHeight + 15f * 2f;

        bottomTextWidth = bottomTextBaseWidth + 62f * 2f;
        bottomTextHeight = bottomTextHeightTemp + 15 * 2f;

        // Used as the full block width, not a centre. The top band's left edge sits
        // bottomTextWidth/2 into the bottom band, unless the bottom band alone is wider. For widths
        // 400 and 300 the block is 550 wide and the bands overlap by 150.
        blockCenterX = Math.max(topTextWidth + bottomTextWidth / 2f, bottomTextWidth);
        // Block height stacks both bands with a 12 gap between them.
        blockHeight = topTextTop + bottomTextHeight + 12f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        RectF rect = getFitRect();
        return Math.abs(rect.bottom - rect.top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The skew moves points only vertically, so the unskewed block width is also the drawn
        // width.
        return blockCenterX;
    }

    @Override
    public RectF getFitRect() {
        // A y-skew of tan(-5°) ≈ -0.0875 shifts a point by 0.0875 per unit of distance from the
        // centre. The fit rect therefore grows by blockCenterX * 0.0875 / 2 at the top and at the
        // bottom, about 24 each for a 550-wide block.
        float skew = (float) Math.tan(Math.toRadians(-5.0));
        return new RectF(center.x - blockCenterX / 2f, center.y - blockHeight / 2f + blockCenterX * skew / 2f,
                center.x + blockCenterX / 2f, center.y + blockHeight / 2f - skew * blockCenterX / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With kx = 0 the matrix tilts only vertically around the view centre, and all four draw
        // steps below draw in this skewed space.
        skewMatrix.setSkew(0f, (float) Math.tan(Math.toRadians(-5f)), center.x, center.y);
        canvas.concat(skewMatrix);

        drawLeftBars(canvas);
        drawRightBars(canvas);
        drawTopText(canvas);
        drawBottomText(canvas);
    }

    private void drawLeftBars(Canvas canvas) {
        canvas.save();
        // centerX is the block's right edge; the top band spans topTextWidth leftward from it.
        float centerX = center.x + blockCenterX / 2f;
        float leftOffset = centerX - topTextWidth;
        float top = center.y - blockHeight / 2f;
        float bottom = top + topTextTop;

        // First comes a style-0 strip between the right edge minus fractions A and B of the band
        // width. A ends at frame 30 and B at 22, and both reach 1, so the strip has no width from
        // frame 30 on.
        float stroke = topTextWidth * leftBarAnimA.valueAt(currentFrame);
        drawRectStyled(canvas, centerX - stroke, top, centerX - topTextWidth * leftBarAnimB.valueAt(currentFrame), bottom, 0);

        // A style-1 rect then grows rightward from the band's left edge over frames 20–40.
        stroke = topTextWidth * leftBarAnimC.valueAt(currentFrame);
        drawRectStyled(canvas, leftOffset, top, leftOffset + stroke, bottom, 1);

        // Last, the final style-0 band grows leftward from the right edge over frames 32–44 and
        // covers the earlier rects; its rect is kept as the top text clip.
        stroke = topTextWidth * topTitleAnim.valueAt(currentFrame);
        topClipRect.set(centerX - stroke, top, centerX, bottom);
        drawRectIn(canvas, topClipRect, 0);

        canvas.restore();
    }

    private void drawRightBars(Canvas canvas) {
        canvas.save();
        // The bottom band starts at the block's left edge and sits 12 below the top band.
        float leftOffset = center.x - blockCenterX / 2f;
        float rightOffset = leftOffset + bottomTextWidth;
        float top = center.y - blockHeight / 2f + topTextTop + 12f;
        float bottom = top + bottomTextHeight;

        // This mirrors the top band. A style-1 strip lies between fractions A and B of the width
        // from the left edge, with A ending at frame 14 and B at 22. A style-0 rect grows leftward
        // from the band's right edge over frames 12–32. The final style-1 band grows rightward
        // over frames 24–36 and is kept as the bottom text clip.
        float stroke = bottomTextWidth * rightBarAnimA.valueAt(currentFrame);
        drawRectStyled(canvas, leftOffset + stroke, top, leftOffset + bottomTextWidth * rightBarAnimB.valueAt(currentFrame), bottom, 1);

        stroke = bottomTextWidth * rightBarAnimC.valueAt(currentFrame);
        drawRectStyled(canvas, rightOffset - stroke, top, rightOffset, bottom, 0);

        stroke = bottomTextWidth * rightBarAnimD.valueAt(currentFrame);
        bottomClipRect.set(leftOffset, top, leftOffset + stroke, bottom);
        drawRectIn(canvas, bottomClipRect, 1);

        canvas.restore();
    }

    private void drawTopText(Canvas canvas) {
        canvas.save();
        // Text is centred on the top band. Its offset falls from 2000 to 0 over frames 10–52, so
        // it slides in from the right and shows only inside the growing band.
        float cx = center.x + blockCenterX / 2f - topTextWidth / 2f;
        float wordOffset = topWordAnim.valueAt(currentFrame);
        canvas.clipRect(topClipRect);
        drawItemLines(canvas, textStyles[0], '\n', cx + wordOffset, topClipRect.centerY(), 11.3333333333f);
        canvas.restore();
    }

    private void drawBottomText(Canvas canvas) {
        canvas.save();
        // Bottom text enters from the left: its offset runs from -2000 to 0 over frames 2–44,
        // clipped to the bottom band.
        float cx = center.x - blockCenterX / 2f + bottomTextWidth / 2f;
        float wordOffset = bottomWordAnim.valueAt(currentFrame);
        canvas.clipRect(bottomClipRect);
        drawItemLines(canvas, textStyles[1], '\n', cx + wordOffset, bottomClipRect.centerY(), 16.6666666667f);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFF21E")),
                new ShapeStyle(Color.parseColor("#1E1E1E"))
        };
        textStyles = new TextStyle[]{
                new TextStyle(34),
                new TextStyle(50)
        };

        textStyles[0].text = "SOCIAL MEDIA FAST TITLES";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#1E1E1E"));

        textStyles[1].text = "SIMPLE TITLES";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        leftBarAnimA.addKeyframe(leftLineFrames[0], leftLineFrames[1], 0f, 1f, easeSoft);
        leftBarAnimB.addKeyframe(rightLineFrames[0], rightLineFrames[1], 0f, 1f, easeSoft);
        leftBarAnimC.addKeyframe(bottomTitleFrames[0], bottomTitleFrames[1], 0f, 1f, easeSoft);
        topTitleAnim.addKeyframe(topTitleFrames[0], topTitleFrames[1], 0f, 1f, easeSoft);

        rightBarAnimA.addKeyframe(barFrames[0], barFrames[1], 0f, 1f, easeSoft);
        rightBarAnimB.addKeyframe(barFramesB[0], barFramesB[1], 0f, 1f, easeSoft);
        rightBarAnimC.addKeyframe(subWordFrames[0], subWordFrames[1], 0f, 1f, easeSoft);
        rightBarAnimD.addKeyframe(rightBarFrames[0], rightBarFrames[1], 0f, 1f, easeSoft);

        // The two text tracks slide in opposite directions, 2000 from the right for the top line
        // and 2000 from the left for the bottom line.
        topWordAnim.addKeyframe(fadeInFrames[0], fadeInFrames[1], 2000f, 0f, easeSoft);
        bottomWordAnim.addKeyframe(fadeOutFrames[0], fadeOutFrames[1], -2000f, 0f, easeSoft);
    }
}
