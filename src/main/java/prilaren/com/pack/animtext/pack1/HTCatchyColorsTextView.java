/*
 * Animates a title card in which two stroked segments grow out along a rectangle framing a title
 * and a subtitle, hold, and then shrink back, while both texts slide vertically and fade in and
 * out. The keyframe tracks are filled once by init, and after that they are only read through
 * valueAt(currentFrame). refreshTextStyles measures the texts and builds the rectangle path into
 * both PathMeasures, and it sets fitRect. onDraw then cuts each frame's segments from those
 * measures, so refreshTextStyles must run before anything is drawn, because until then the
 * measures hold no path.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTCatchyColorsTextView extends AnimateTextView {

    /**
     * Each scale array holds two keyframes as (start, end) pairs. Both strokes shrink from 1.20 to
     * 0.94 over 41 frames, with the second starting 9 frames after the first; the title runs over
     * frames 63–104 and the subtitle over 66–107.
     */
    private static final int[] pathScaleFrames = {60, 101, 69, 110};
    private static final float[] pathScaleValues = {1.20f, 0.94f, 1.20f, 0.94f};
    private static final int[] titleScaleFrames = {63, 104, 66, 107};
    private static final float[] titleScaleValues = {1.20f, 0.94f, 1.2f, 0.94f};

    /**
     * Entries 0–3 feed the start fraction and entries 4–7 the end fraction, as fractions of the
     * outline perimeter. The segment opens from a point at 0.25 to span 0.08–0.42 by frame 60,
     * holds until 120, then closes again by 165.
     */
    private static final int[] path1Frames = {0, 60, 120, 165, 0, 60, 120, 165};
    private static final float[] path1Values = {0.25f, 0.08f, 0.08f, 0.25f, 0.25f, 0.42f, 0.42f, 0.25f};
    private static final int[] path2Frames = {0, 60, 120, 165};
    /**
     * These are vertical pixel offsets for the first stroke; it slides up from 519 px below its
     * place to rest at 0, and back down again.
     */
    private static final float[] path2Values = {519f, 0f, 0f, 519f};

    /**
     * This has the same open/hold/close shape as the first stroke, but centred on 0.75 and delayed
     * by 12 frames.
     */
    private static final int[] path3Frames = {12, 72, 111, 156, 12, 72, 111, 156};
    private static final float[] path3Values = {0.75f, 0.58f, 0.58f, 0.75f, 0.75f, 0.92f, 0.92f, 0.75f};
    private static final int[] path4Frames = {12, 72, 111, 156};
    private static final float[] path4Values = {519f, 0f, 0f, 519f};

    /**
     * The title moves its baseline from +482 to -38 px over 60 frames and fades in over the first
     * 40 of those. The subtitle arrays below follow the same pattern, 4 frames later.
     */
    private static final int[] titleFrames = {4, 64, 117, 162};
    private static final float[] titleValues = {482f, -38f, -38f, 482f};
    private static final int[] titleAlphaFrames = {4, 44, 117, 162};
    private static final float[] titleAlphaValues = {0f, 1f, 1f, 0f};
    private static final int[] subtitleOffsetFrames = {8, 68, 114, 159};
    private static final float[] subtitleOffsetValues = {668f, 148f, 148f, 668f};
    private static final int[] subtitleAlphaFrames = {8, 48, 114, 159};
    private static final float[] subtitleAlphaValues = {0f, 1f, 1f, 0f};

    /**
     * This box is handed to the base class through getFitRect and the max width/height overrides.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float maxTextWidth = 0;
    private float totalTextHeight = 0;
    private float firstLineOffset = 0;
    private float secondLineOffset = 0;
    /**
     * The rectangle around both texts whose perimeter the strokes travel along; both PathMeasures
     * below are set to the path built from it.
     */
    private RectF outlineRect = new RectF();
    private Path outlineSegment = new Path();
    private PathMeasure outlineMeasure = new PathMeasure();
    private PathMeasure outlineMeasureSecond = new PathMeasure();

    protected KeyframeTrack pathScale1 = new KeyframeTrack();
    protected KeyframeTrack pathScale2 = new KeyframeTrack();
    protected KeyframeTrack titleScale = new KeyframeTrack();
    protected KeyframeTrack subtitleScale = new KeyframeTrack();
    protected KeyframeTrack path1Start = new KeyframeTrack();
    protected KeyframeTrack path1End = new KeyframeTrack();
    protected KeyframeTrack path1Offset = new KeyframeTrack();
    protected KeyframeTrack path2Start = new KeyframeTrack();
    protected KeyframeTrack path2End = new KeyframeTrack();
    protected KeyframeTrack path2Offset = new KeyframeTrack();
    protected KeyframeTrack titleOffset = new KeyframeTrack();
    protected KeyframeTrack titleAlpha = new KeyframeTrack();
    protected KeyframeTrack subtitleOffset = new KeyframeTrack();
    protected KeyframeTrack subtitleAlpha = new KeyframeTrack();

    public HTCatchyColorsTextView(Context context) {
        super(context);
        init();
    }

    public HTCatchyColorsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shape style 0 is the 30 px stroke that both segments use. Text style 0 is the 240 px title
     * and style 1 is the 72 px subtitle, which is split on '\n'.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#fd3d5b")),
        };
        shapeStyles[0].setStrokeWidth(30f);
        shapeStyles[0].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[]{
                new TextStyle(240f),
                new TextStyle(72f),
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "CATCHY COLORSRS";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "Slight gradients are beautiful and catchy that draw\nPeoples eyes.";
        textStyles[1].fillPaint.setColor(Color.parseColor("#fd3d5b"));
    }

    /**
     * Each track gets an entering keyframe and a leaving keyframe, and most tracks use a different
     * easing for each of the two.
     */
    private void initAnimators() {
        pathScale1.addKeyframe(pathScaleFrames[0], pathScaleFrames[1], pathScaleValues[0], pathScaleValues[1],
                f -> easeInOutCubic(f));
        pathScale2.addKeyframe(pathScaleFrames[2], pathScaleFrames[3], pathScaleValues[2], pathScaleValues[3],
                f -> easeInOutCubic(f));
        titleScale.addKeyframe(titleScaleFrames[0], titleScaleFrames[1], titleScaleValues[0], titleScaleValues[1],
                f -> easeInOutCubic(f));
        subtitleScale.addKeyframe(titleScaleFrames[2], titleScaleFrames[3], titleScaleValues[2], titleScaleValues[3],
                f -> easeInOutCubic(f));

        path1Start.addKeyframe(path1Frames[0], path1Frames[1], path1Values[0], path1Values[1],
                f -> easeInOutQuart(f));
        path1Start.addKeyframe(path1Frames[2], path1Frames[3], path1Values[2], path1Values[3],
                f -> easeInOutSine(f));
        path1End.addKeyframe(path1Frames[4], path1Frames[5], path1Values[4], path1Values[5],
                f -> easeInOutQuart(f));
        path1End.addKeyframe(path1Frames[6], path1Frames[7], path1Values[6], path1Values[7],
                f -> easeInOutSine(f));
        path1Offset.addKeyframe(path2Frames[0], path2Frames[1], path2Values[0], path2Values[1],
                f -> easeInOutCubic(f));
        path1Offset.addKeyframe(path2Frames[2], path2Frames[3], path2Values[2], path2Values[3],
                f -> easeInOutSine(f));
        
        path2Start.addKeyframe(path3Frames[0], path3Frames[1], path3Values[0], path3Values[1],
                f -> easeInOutQuart(f));
        path2Start.addKeyframe(path3Frames[2], path3Frames[3], path3Values[2], path3Values[3],
                f -> easeInOutSine(f));
        path2End.addKeyframe(path3Frames[4], path3Frames[5], path3Values[4], path3Values[5],
                f -> easeInOutQuart(f));
        path2End.addKeyframe(path3Frames[6], path3Frames[7], path3Values[6], path3Values[7],
                f -> easeInOutSine(f));
        path2Offset.addKeyframe(path4Frames[0], path4Frames[1], path4Values[0], path4Values[1],
                f -> easeInOutCubic(f));
        path2Offset.addKeyframe(path4Frames[2], path4Frames[3], path4Values[2], path4Values[3],
                f -> easeInOutSine(f));
        
        titleOffset.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1],
                f -> easeInOutQuart(f));
        titleOffset.addKeyframe(titleFrames[2], titleFrames[3], titleValues[2], titleValues[3],
                f -> easeInOutQuad(f));
        titleAlpha.addKeyframe(titleAlphaFrames[0], titleAlphaFrames[1], titleAlphaValues[0], titleAlphaValues[1],
                f -> easeInOutCubic(f));
        titleAlpha.addKeyframe(titleAlphaFrames[2], titleAlphaFrames[3], titleAlphaValues[2], titleAlphaValues[3],
                new BezierEasing(0.61f, 0.0f, 0.65f, 0.94f, false));
        subtitleOffset.addKeyframe(subtitleOffsetFrames[0], subtitleOffsetFrames[1], subtitleOffsetValues[0], subtitleOffsetValues[1],
                f -> easeInOutQuart(f));
        subtitleOffset.addKeyframe(subtitleOffsetFrames[2], subtitleOffsetFrames[3], subtitleOffsetValues[2], subtitleOffsetValues[3],
                f -> easeInOutQuad(f));
        subtitleAlpha.addKeyframe(subtitleAlphaFrames[0], subtitleAlphaFrames[1], subtitleAlphaValues[0], subtitleAlphaValues[1],
                f -> easeInOutCubic(f));
        subtitleAlpha.addKeyframe(subtitleAlphaFrames[2], subtitleAlphaFrames[3], subtitleAlphaValues[2], subtitleAlphaValues[3],
                new BezierEasing(0.61f, 0.0f, 0.65f, 0.94f, false));
    }

    /**
     * With perimeter P = 2·1030 + 2H, the point 0.25P = H/2 + 515 lies at the middle of the top
     * edge, and 0.75P lies at the middle of the bottom edge. For example, H = 1010 gives P = 4080;
     * the span 0.08–0.42 is then 326.4–1713.6, which is symmetric about 1020.
     */
    public void drawOutlineSegments(Canvas canvas) {
        final float scale1 = pathScale1.valueAt(currentFrame);
        final float start1 = path1Start.valueAt(currentFrame);
        final float end1 = path1End.valueAt(currentFrame);
        final float offset1 = path1Offset.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale1, scale1, center.x, center.y);
        // getSegment appends to the destination path, so the path must be reset before each stroke
        // is cut.
        outlineSegment.reset();
        outlineSegment.lineTo(0f, 0f);
        final float length1 = outlineMeasure.getLength();
        outlineMeasure.getSegment(start1 * length1, length1 * end1, outlineSegment, true);
        // Shifting the cut piece down by the offset is what makes the stroke slide in vertically
        // while it grows.
        outlineSegment.offset(0f, offset1);
        drawPathStyled(canvas, outlineSegment, 0);
        canvas.restore();

        final float scale2 = pathScale2.valueAt(currentFrame);
        final float start2 = path2Start.valueAt(currentFrame);
        final float end2 = path2End.valueAt(currentFrame);
        final float offset2 = path2Offset.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale2, scale2, center.x, center.y);
        outlineSegment.reset();
        outlineSegment.lineTo(0f, 0f);
        final float length2 = outlineMeasureSecond.getLength();
        outlineMeasureSecond.getSegment(start2 * length2, length2 * end2, outlineSegment, true);
        outlineSegment.offset(0f, offset2);
        drawPathStyled(canvas, outlineSegment, 0);
        canvas.restore();
    }

    /**
     * Each text is scaled about the view centre, and its vertical offset is added to a resting
     * position taken from the measurements in refreshTextStyles.
     */
    public void drawTexts(Canvas canvas) {
        final float scaleFirst = titleScale.valueAt(currentFrame);
        final float alphaFirst = titleAlpha.valueAt(currentFrame);
        final float offsetFirst = titleOffset.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scaleFirst, scaleFirst, center.x, center.y);
        // Converts the 0–1 track value to a paint alpha; for example, 0.5 gives 127.
        textStyles[0].setAlpha((int) (alphaFirst * 255));
        // The title rests at the top of the text block, pushed down by its own measured height.
        final float firstBottomY = (center.y - totalTextHeight / 2.0f) + firstLineOffset;
        drawItemLines(canvas, textStyles[0], '\n', center.x, firstBottomY + offsetFirst, 0f);
        canvas.restore();

        final float scaleSecond = subtitleScale.valueAt(currentFrame);
        final float alphaSecond = subtitleAlpha.valueAt(currentFrame);
        final float offsetSecond = subtitleOffset.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scaleSecond, scaleSecond, center.x, center.y);
        textStyles[1].setAlpha((int) (alphaSecond * 255));
        // The subtitle rests at the bottom of the text block, lifted up by its own measured
        // height.
        final float secondBottomY = (center.y + totalTextHeight / 2.0f) - secondLineOffset;
        drawItemLines(canvas, textStyles[1], '\n', center.x, secondBottomY + offsetSecond, 45f);
        canvas.restore();
    }

    /**
     * Recomputes the text measurements, the outline path and fitRect; this state is read on every
     * draw.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Copying the fill paint makes the measurement use the same text size and alignment that
        // drawing uses.
        Paint textSizePaint = new Paint();
        textSizePaint.set(textStyles[0].fillPaint);
        final float maxFirstLineWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textSizePaint);
        firstLineOffset = measureMultiLine(textStyles[0].text, '\n', 45f, textSizePaint, true);

        textSizePaint.set(textStyles[1].fillPaint);
        final float maxSecondLineWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textSizePaint);
        secondLineOffset = measureMultiLine(textStyles[1].text, '\n', 45f, textSizePaint, true);

        maxTextWidth = Math.max(maxFirstLineWidth, maxSecondLineWidth);
        // The 68 px term is the gap between the title and the subtitle inside the block.
        totalTextHeight = firstLineOffset + secondLineOffset + 68f;

        // The outline is 1030 px wide around the centre and reaches 355 px beyond the text block
        // above and below.
        final float outlineLeft = center.x - 515f;
        final float outlineTop = center.y - totalTextHeight / 2.0f - 340f - 15f;
        final float outlineRight = center.x + 515f;
        final float outlineBottom = center.y + totalTextHeight / 2.0f + 340f + 15f;
        outlineRect.set(outlineLeft, outlineTop, outlineRight, outlineBottom);

        // Closed rectangle outline starting and ending at the middle of the left edge
        Path edgesPath = new Path();
        edgesPath.moveTo(outlineRect.left, (outlineRect.top + outlineRect.bottom) / 2f);
        edgesPath.lineTo(outlineRect.left, outlineRect.top);
        edgesPath.lineTo(outlineRect.right, outlineRect.top);
        edgesPath.lineTo(outlineRect.right, outlineRect.bottom);
        edgesPath.lineTo(outlineRect.left, outlineRect.bottom);
        edgesPath.lineTo(outlineRect.left, (outlineRect.top + outlineRect.bottom) / 2f);
        // forceClosed is true, so the perimeter length includes the closing edge.
        outlineMeasure.setPath(edgesPath, true);
        outlineMeasureSecond.setPath(edgesPath, true);

        // Dividing by 0.8 makes the content take up 80% of fitRect; for example, an outline height
        // of 1010 gives a fitRect height of 1262.5.
        final float outlineWidth = Math.max(maxTextWidth, outlineRect.width()) / 0.8f;
        final float outlineHeight = outlineRect.height() / 0.8f;

        fitRect.set(center.x - outlineWidth / 2f, center.y - outlineHeight / 2f,
                center.x + outlineWidth / 2f, center.y + outlineHeight / 2f);
    }
 
    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    /**
     * Frame 165 is the last frame of the first stroke's closing keyframes, which is the latest
     * keyframe end among all the tracks.
     */
    @Override
    public int getTotalFrame() {
        return path2Frames[3];
    }

    @Override
    public int getStillFrame() {
        // At frame 110 every stroke and text sits inside its hold interval, and all the scale
        // keyframes have ended by this frame.
        return 110;
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strokes are drawn after the base content and before the texts, so the texts are
        // painted on top of them.
        super.onDraw(canvas);
        drawOutlineSegments(canvas);
        drawTexts(canvas);
    }
}
