/*
 * Animated title card: a grey polyline grows from a point below and left of center, and a thicker
 * red stroke chases along it. Rings pulse at the line's start, a left-aligned title types in above
 * the line's last horizontal run, and a right-aligned subtitle is revealed from its right end
 * below that run. Construction builds the keyframe tracks and styles. refreshTextStyles measures
 * both texts and lays out the bounds, the path and the fit rectangle. onDraw samples every track
 * at currentFrame, drawing path and rings first and the texts over them, using the fields that
 * refreshTextStyles fills.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSystemInformationTextView extends AnimateTextView {


    /**
     * Each pair of arrays is a start and end frame with the progress it eases between; the grey
     * path grows over frames 0 to 60.
     */
    private static final int[] pathFrames = {0, 60};
    private static final float[] pathProgress = {0.0f, 1.0f};

    /**
     * Two spans: the red tail runs over frames 10 to 70 and the red head over 0 to 60, so the tail
     * lags ten frames behind the head.
     */
    private static final int[] pathSegmentFrames = {10, 70, 0, 60};
    private static final float[] pathSegmentProgress = {0.0f, 1.0f, 0.0f, 1.0f};

    /**
     * The title starts typing at frame 48, and the subtitle 30 frames later; the subtitle's end
     * frame 138 also sets the still and total frames.
     */
    private static final int[] titleFrames = {48, 108};
    private static final float[] titleProgress = {0.0f, 1.0f};

    private static final int[] subtitleFrames = {78, 138};
    private static final float[] subtitleProgress = {0.0f, 1.0f};

    private static final int[] pulseFrames = {0, 60};
    private static final float[] pulseProgress = {0.0f, 1.0f};

    /**
     * The ring track spans frames 60 to 90, but drawPathAndRings feeds it a frame folded into a
     * 60-frame cycle so the ring repeats.
     */
    private static final int[] ringFrames = {60, 90};
    private static final float[] ringProgress = {0.0f, 1.0f};

    /**
     * Layout box around path, rings and texts, padded 5 percent per side; rebuilt by
     * refreshTextStyles and returned by getFitRect and getAnimateMaxWidth.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float titleHeight = 0;
    private float titleWidth = 0;
    private float subtitleHeight = 0;
    private float subtitleWidth = 0;
    private RectF titleBounds = new RectF();
    private RectF subtitleBounds = new RectF();
    /**
     * Fraction of the path length where the red tail stops, so the finished red stroke covers
     * exactly the last run under the title.
     */
    private float pathScale = 1.0f;
    private float pathLength = 0.0f;
    private PathMeasure pathMeasure = new PathMeasure();
    private Path scratchPath = new Path();
    /**
     * Rounds the polyline's corners with radius 20 when the strokes are drawn.
     */
    private CornerPathEffect cornerEffect = new CornerPathEffect(20);
    /**
     * Both the path's first point and the center of the pulse, ring and dot.
     */
    private PointF pathStart = new PointF();

    public HTSystemInformationTextView(Context context) {
        super(context);
        init();
    }

    public HTSystemInformationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#4d4d4d")),
                new ShapeStyle(Color.parseColor("#FF0000"))
        };
        // Both shape styles start as strokes; drawPathAndRings sets the style again on each frame
        // because it switches style 1 to fill.
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[]{new TextStyle(80f), new TextStyle(50f)};
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "SYSTEM INFORMATION";
        textStyles[0].fillPaint.setColor(-1);

        // Right alignment lets drawTypewriterReverse pass each glyph's right edge and step
        // leftward.
        textStyles[1].setTextAlign(Paint.Align.RIGHT);
        textStyles[1].text = "DATA.034";
        textStyles[1].fillPaint.setColor(-1);
    }

    protected KeyframeTrack pathAnimator = new KeyframeTrack();
    protected KeyframeTrack secondPathAnimator = new KeyframeTrack();
    protected KeyframeTrack thirdPathAnimator = new KeyframeTrack();
    protected KeyframeTrack titleAnimator = new KeyframeTrack();

    protected KeyframeTrack subtitleAnimator = new KeyframeTrack();

    protected KeyframeTrack pulseAnimator = new KeyframeTrack();

    protected KeyframeTrack ringAnimator = new KeyframeTrack();

    private void setupAnimators() {
        // Shared by the pulse and ring tracks; the three path tracks use easeInOutCubic instead,
        // and the text tracks pass no easing.
        BezierEasing easeInOut = new BezierEasing(0.18f, 0.18f, 0.0f, 0.92f, false);
        pathAnimator.addKeyframe(pathFrames[0], pathFrames[1], pathProgress[0], pathProgress[1], t -> {
            return easeInOutCubic(t);
        });

        secondPathAnimator.addKeyframe(
                pathSegmentFrames[0],
                pathSegmentFrames[1],
                pathSegmentProgress[0],
                pathSegmentProgress[1], t -> {
                    return easeInOutCubic(t);
                }
        );

        thirdPathAnimator.addKeyframe(pathSegmentFrames[2], pathSegmentFrames[3], pathSegmentProgress[2], pathSegmentProgress[3], t -> {
            return easeInOutCubic(t);
        });
        titleAnimator.addKeyframe(titleFrames[0], titleFrames[1], titleProgress[0], titleProgress[1]);

        subtitleAnimator.addKeyframe(subtitleFrames[0], subtitleFrames[1], subtitleProgress[0], subtitleProgress[1]);

        pulseAnimator.addKeyframe(pulseFrames[0], pulseFrames[1], pulseProgress[0], pulseProgress[1], easeInOut);

        ringAnimator.addKeyframe(
                ringFrames[0],
                ringFrames[1],
                ringProgress[0],
                ringProgress[1],
                easeInOut
        );
    }

    @Override
    public int getStillFrame() {
        // Frame 138, where the subtitle reveal finishes and both texts are fully shown.
        return subtitleFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // Twice the still frame, 276.
        return subtitleFrames[1] * 2;
    }

    public void drawTypewriter(Canvas canvas, TextStyle textStyle, float x, float y, float progress) {
        float currentX;
        float currentY;
        String text;
        int count;
        float lineHeight;
        int visibleChars;
        if (textStyle == null) {
            return;
        }

        text = textStyle.text;
        count = text.codePointCount(0, text.length());
        lineHeight = measureLineHeight(textStyle.fillPaint);
        // Eight extra steps let the last characters finish fading at progress 1: for the
        // 18-character title, progress 1 gives 26, so no index exceeds 26 - 8 and all are at full
        // alpha.
        visibleChars = (int) ((count + 8.0F) * progress);
        currentX = x;
        currentY = y;

        // Walks by code point and keeps the char offset in step, so surrogate pairs count as one
        // character.
        for (int index = 0, off = 0; index < Math.min(visibleChars, count); ++index, off = text.offsetByCodePoints(off, 1)) {
            int charAt = text.codePointAt(off);
            float translateY = 0.0F;
            // Read before any change so the restore after each glyph returns the style to its own
            // alpha.
            float textAlpha = textStyle.fillPaint.getAlpha();

            if (charAt == '\n') {
                // The 35 matches the line gap that refreshTextStyles passes to measureMultiLine,
                // keeping typed lines on the measured layout.
                currentY += lineHeight + 35f;
                currentX = x;
            } else {
                // the last 8 revealed characters slide up, fade in and briefly show the previous glyph
                if (index > visibleChars - 8.0F) {
                    // Example at progress 0.5 with 18 characters: visibleChars is 13, and index 12
                    // gets fadeIn 1, so it sits 17.5 pixels lower at 0.7/8 of the alpha and shows
                    // the code point one below its own.
                    float fadeIn = (float) visibleChars - index;
                    translateY = 20.0F * ((8 - fadeIn) / 8);
                    if (fadeIn < 4.0F) {
                        charAt = charAt - 1;
                    }

                    textStyle.setAlpha((int) (0.7F * textAlpha * fadeIn / 8f));
                }

                this.drawTextItem(canvas, String.valueOf(Character.toChars(charAt)), currentX, currentY + translateY, textStyle);
                currentX += textStyle.fillPaint.measureText(String.valueOf(Character.toChars(charAt)));
                textStyle.setAlpha((int) textAlpha);
            }
        }
    }

    public void drawPathAndRings(Canvas canvas) {
        float greyProgress;
        float headProgress;
        float tailProgress;
        // All three path values are sampled at the same frame, so the grey and red strokes stay in
        // step.
        greyProgress = pathAnimator.valueAt(currentFrame);
        tailProgress = secondPathAnimator.valueAt(this.currentFrame);
        headProgress = thirdPathAnimator.valueAt(this.currentFrame);
        scratchPath.reset();
        // getSegment below is called with startWithMoveTo true, so the copied segment starts its
        // own contour apart from this point at the origin.
        scratchPath.lineTo(0.0F, 0.0F);
        // While start is not below end, as at frame 0, getSegment adds nothing.
        pathMeasure.getSegment(pathLength * 0.0f, pathLength * greyProgress, scratchPath, true);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setPathEffect(cornerEffect);
        shapeStyles[0].setStrokeWidth(13f / 3f);
        drawPathStyled(canvas, scratchPath, 0);

        scratchPath.reset();
        scratchPath.lineTo(0.0F, 0.0F);
        // At the end both values are 1, so the red stroke runs from pathLength times pathScale,
        // which is pathLength minus the widest text line, up to pathLength.
        pathMeasure.getSegment(tailProgress * pathLength * pathScale, pathLength * (headProgress), scratchPath, true);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setPathEffect(cornerEffect);
        // Set on each frame because the rings below narrow this style's stroke to 3.25.
        shapeStyles[1].setStrokeWidth(13);
        drawPathStyled(canvas, scratchPath, 1);

        float currentRing;
        // The pulse grows from 0 to 30 pixels over frames 0 to 60; the filled dot drawn last is a
        // fifth of it, at most 6.
        float radius = pulseAnimator.valueAt(this.currentFrame) * 30f;
        shapeStyles[1].setStrokeWidth(3.25f);
        drawCircleStyled(canvas, this.pathStart.x, this.pathStart.y, radius, 1);
        if (this.currentFrame > ringFrames[0]) {
            // Folds later frames into 60 to 119: frame 75 stays 75 and frame 130 becomes 70, so
            // the ring restarts every 60 frames.
            int ringOffset = ringFrames[0] + this.currentFrame % ringFrames[0];
            currentRing = ringAnimator.valueAt(ringOffset);
            currentRing = currentRing * 30f;
            drawCircleStyled(canvas, this.pathStart.x, this.pathStart.y, currentRing, 1);
        }
        // Fill is left set here; the next frame's stroke setup at the red segment restores it.
        shapeStyles[1].setStyle(Paint.Style.FILL);
        drawCircleStyled(canvas, this.pathStart.x, this.pathStart.y, radius / 5f, 1);
    }

    public void drawTypewriterReverse(Canvas canvas, TextStyle textStyle, float x, float y, float progress) {
        if (textStyle == null) {
            return;
        }

        String text = textStyle.text;
        int count = text.codePointCount(0, text.length());
        float lineHeight = measureLineHeight(textStyle.fillPaint);
        // This runs from count at progress 0 (nothing drawn) down to count - 4 - count at
        // progress 1. For "DATA.034", progress 0.5 gives 2, which draws indices 7..2.
        int visibleChars = count - (int) ((count + 4.0F) * progress);

        float currentX = x;
        float currentY = y;

        // Starts at the last code point and walks left, offset in step, down to visibleChars but
        // never below index 0.
        for (int index = count - 1, off = text.length(); index >= Math.max(visibleChars, 0); --index, off = text.offsetByCodePoints(off, -1)) {
            int charAt = text.codePointBefore(off);
            float alpha = textStyle.fillPaint.getAlpha();

            if (charAt == '\n') {
                // Lines move upward, since the reveal is anchored at the subtitle's bottom edge.
                currentY -= lineHeight + 35.0F;
                currentX = x;
            } else {
                // Example at progress 0.5 with visibleChars 2: index 2 is at alpha 0, index 5 at
                // 0.525 of the alpha, and index 6 onward are at full alpha.
                float distance = Math.abs(visibleChars - index);
                if (distance < 4.0F) {
                    textStyle.setAlpha(
                            (int) (0.7f * alpha * distance / 4f));
                }

                this.drawTextItem(canvas, String.valueOf(Character.toChars(charAt)), currentX, currentY, textStyle);
                // With right alignment each glyph ends at currentX, so the next glyph to its left
                // ends where this one begins.
                currentX -= textStyle.fillPaint.measureText(String.valueOf(Character.toChars(charAt)));
                textStyle.setAlpha((int) alpha);
            }
        }
    }

    public void drawTexts(Canvas canvas) {
        int frame = currentFrame;
        float titleHead = titleAnimator.valueAt(frame);
        float subtitleHead = subtitleAnimator.valueAt(frame);
        // The title baseline sits one line height below its top edge; the subtitle is drawn from
        // its bottom-right corner.
        drawTypewriter(canvas, this.textStyles[0], titleBounds.left, titleBounds.top + measureLineHeight(this.textStyles[0].fillPaint), titleHead);
        drawTypewriterReverse(canvas, this.textStyles[1], subtitleBounds.right, subtitleBounds.bottom, subtitleHead);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // A separate Paint copies each style's fill paint in turn, so measuring changes neither
        // style.
        Paint measurePaint = new Paint();
        measurePaint.set(this.textStyles[0].fillPaint);

        this.titleWidth = maxLineWidth(splitLines(this.textStyles[0].text, '\n'), measurePaint);
        this.titleHeight = measureMultiLine(this.textStyles[0].text, '\n', 35.0f, measurePaint, true);
        measurePaint.set(this.textStyles[1].fillPaint);
        this.subtitleWidth = maxLineWidth(splitLines(this.textStyles[1].text, '\n'), measurePaint);
        this.subtitleHeight = measureMultiLine(this.textStyles[1].text, '\n', 35.0f, measurePaint, true);

        float maxLineWidth = Math.max(this.titleWidth, this.subtitleWidth);
        float pathWidth = 500f;
        float pathHeight = 200f;
        // Example: with a 700-pixel widest line, content is 700 + 500 + 30 = 1230 wide, centered
        // on center.x.
        float contentWidth = maxLineWidth + pathWidth + 30.0F;
        float rightX = center.x + contentWidth / 2f;
        // The title ends at the content's right edge with its bottom 36.5 above center, and the
        // subtitle starts 21.5 below center; the path's last run lies at center.y between them.
        this.titleBounds.set(
                center.x + contentWidth / 2f - this.titleWidth,
                center.y - 36.5f - this.titleHeight,
                rightX,
                center.y - 36.5f
        );
        this.subtitleBounds.set(
                center.x + contentWidth / 2f - this.subtitleWidth,
                center.y + 21.5f,
                center.x + contentWidth / 2f,
                center.y + 21.5f + this.subtitleHeight
        );
        // 200 below center, so the run that climbs 200 ends at center.y.
        this.pathStart.set(center.x - contentWidth / 2f + 30.0F, center.y + 200f);
        Path tempPath = new Path();
        tempPath.moveTo(
                this.pathStart.x,
                this.pathStart.y
        );
        // Path: right 200, diagonally to 400 right and 200 up, right to 500, then on to the
        // title's right edge.
        tempPath.lineTo(this.pathStart.x + pathHeight, this.pathStart.y);
        tempPath.lineTo(this.pathStart.x + 400f, this.pathStart.y - pathHeight);
        tempPath.lineTo(this.pathStart.x + pathWidth, this.pathStart.y - pathHeight);

        // With the example widths the last run is 1230 - 30 - 500 = 700 long, which is the widest
        // line, the length the pathScale cut leaves for the red stroke.
        tempPath.lineTo(this.titleBounds.right, this.pathStart.y - pathHeight);

        pathMeasure.setPath(tempPath, false);
        this.pathLength = pathMeasure.getLength();
        // 230 matches the path start 200 below center plus the largest ring radius of 30.
        float maxH = center.y + Math.max(subtitleHeight + 30.0F + 6.5f, 230f);


        this.pathScale = (pathLength - maxLineWidth) / pathLength;

        fitRect.set(
                center.x - contentWidth / 2f,
                titleBounds.top,
                center.x + contentWidth / 2f,
                maxH
        );
        // In the 1230 example, each side gains 61.5 pixels.
        float padX = fitRect.width() * 0.05f;
        float padY = fitRect.height() * 0.05f;
        fitRect.bottom += padY;
        fitRect.top -= padY;
        fitRect.left -= padX;
        fitRect.right += padX;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width of the padded layout box; it stays 0 until refreshTextStyles has run.
        return fitRect.width();
    }

    public void init() {
        // Tracks are built before styles; then the inherited reverse flag is set.
        setupAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path and rings go down first so the texts paint over them.
        drawPathAndRings(canvas);
        drawTexts(canvas);
    }
}
