/*
 * Draws an animated sale banner: three rounded boxes slide sideways while widening from zero,
 * white text slides into each box under a clip to that box, and six thick lines sweep along
 * fixed-length tracks, all tilted by -5 degrees about the centre. The constructor sets up paints
 * and text styles and registers keyframe tracks against frame ranges. refreshTextStyles measures
 * the text, sizes the boxes and places the line tracks. onDraw samples every track at
 * currentFrame, and its call order matters because later steps read rectangles written by earlier
 * ones.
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

public class HTShopNow1TextView extends AnimateTextView {
    /**
     * Each pair is the start and end frame of one element's animation; for this pair the left box
     * slides and grows from frame 60 to 104.
     */
    private static final int[] firstRowFrames = new int[]{60, 104};
    private static final int[] secondRowFrames = new int[]{86, 122};
    private static final int[] rightBoxFrames = new int[]{44, 84};
    /**
     * Added to each segment's delay to give its three key frames; for segment 0 (delay 42) this
     * gives frames 42, 66 and 98.
     */
    private static final int[] letterStartOffsets = new int[]{0, 24, 56};
    /**
     * Only five entries because the sixth segment takes its key frames from lastLetterFrames
     * instead.
     */
    private static final int[] letterDelays = new int[]{42, 60, 22, 56, 52};
    private static final int[] lastLetterFrames = new int[]{32, 70, 120};
    private static final float[] segmentWidths = new float[]{1792, 1644, 1284, 1508, 1424, 2400};
    /**
     * Fraction of the segment width a line reaches at its middle key frame, e.g. 0.55 × 1792 ≈ 986
     * px for segment 0.
     */
    private static final float[] segmentEndScales = new float[]{0.55f, 0.45f, 0.55f, 0.65f, 0.57f, 0.5f};
    /**
     * Read as the fraction a line shrinks back to by its last key frame, e.g. 0.19 × 1792 ≈ 340 px
     * for segment 0.
     */
    private static final float[] segmentDurations = new float[]{0.19f, 0.21f, 0.27f, 0.14f, 0.24f, 0.13f};
    private static final float[] segmentStartX = new float[]{48, 560, 48, 48, 488, 320};
    /**
     * End positions are taken modulo the segment width when drawn, so segment 1 runs from 560 to
     * 3512, wraps past its track end twice and settles at 3512 % 1644 = 224.
     */
    private static final float[] segmentEndX = new float[]{segmentWidths[0] + 128, segmentWidths[1] * 2 + 224, segmentWidths[2] * 2 + 48, segmentWidths[3] + 592, segmentWidths[4] + 796, segmentWidths[5] * 3 + 320};
    private static final int[] topTextFrames = new int[]{100, 132};
    private static final int[] bottomTextFrames = new int[]{76, 116};

    private float leftBoxWidth;
    private float leftBoxHeight;
    private KeyframeTrack leftBoxWidthAnim= new KeyframeTrack();
    private KeyframeTrack leftBoxOffsetAnim= new KeyframeTrack();


    private float middleBoxWidth;
    private float middleBoxHeight;
    private KeyframeTrack middleBoxWidthAnim= new KeyframeTrack();
    private KeyframeTrack middleBoxOffsetAnim= new KeyframeTrack();

    private float rightBoxWidth;
    private float rightBoxHeight;
    private KeyframeTrack rightBoxWidthAnim= new KeyframeTrack();
    private KeyframeTrack rightBoxOffsetAnim= new KeyframeTrack();


    private float line0Width;
    private float line0Height;

    private float line1Width;
    private float line1Height;

    private float line2Width;
    private float line2Height;

    private KeyframeTrack topTextClipAnim = new KeyframeTrack();
    private KeyframeTrack bottomTextClipAnim= new KeyframeTrack();

    /**
     * Six tracks per array, one per bar segment, indexed like the segment arrays above.
     */
    private KeyframeTrack letterScaleAnims[]= new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};
    private KeyframeTrack letterPositionAnims[]= new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};

    private BezierEasing easeInOutCurve = new BezierEasing(0.6F, 0f, 0.4F, 1F, false);
    private BezierEasing easeOutCurve = new BezierEasing(1F, 0f, 0.8F, 1F, false);


    public HTShopNow1TextView(Context context) {
        super(context);
        init();
    }

    public HTShopNow1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        setupAnimations();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#4F2465"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#ED264B"));

        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        bar1Paint.setStyle(Paint.Style.STROKE);
        bar1Paint.setStrokeWidth(21f);
        bar1Paint.setColor(shapeStyles[1].getColor());

        bar2Paint.setStyle(Paint.Style.STROKE);
        bar2Paint.setStrokeWidth(21f);
        bar2Paint.setColor(Color.parseColor("#231F20"));

        textStyles = new TextStyle[3];
        textStyles[0] = new TextStyle(106f);
        textStyles[1] = new TextStyle(150f);
        textStyles[2] = new TextStyle(280f);

        textStyles[0].text = "50% OFF";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "SHOP NOW";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.WHITE);

        textStyles[2].text = "BIG SALE";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.WHITE);
    }

    /**
     * Each box gets an offset track that slides it from a horizontal offset to 0 and a width track
     * from 0 to 1 over its frame pair. The text tracks drive the x shift of the text inside its
     * clip.
     */
    private void setupAnimations() {
        //top left shape
        leftBoxOffsetAnim.addKeyframe(firstRowFrames[0], firstRowFrames[1], 670f, 0f, easeInOutCurve);
        leftBoxWidthAnim.addKeyframe(firstRowFrames[0], firstRowFrames[1], 0f, 1f, easeInOutCurve);

        //second shape
        middleBoxOffsetAnim.addKeyframe(secondRowFrames[0], secondRowFrames[1], -750f, 0f, easeInOutCurve);
        middleBoxWidthAnim.addKeyframe(secondRowFrames[0], secondRowFrames[1], 0f, 1f, easeInOutCurve);

        //bottom shape
        rightBoxOffsetAnim.addKeyframe(rightBoxFrames[0], rightBoxFrames[1], -550f,  0f, easeInOutCurve);
        rightBoxWidthAnim.addKeyframe(rightBoxFrames[0], rightBoxFrames[1], 0f, 1f, easeInOutCurve);


        //top text
        topTextClipAnim.addKeyframe(topTextFrames[0], topTextFrames[1], 900f, 0f, easeInOutCurve);


        //bottom text
        bottomTextClipAnim.addKeyframe(bottomTextFrames[0], bottomTextFrames[1], -400f, 0f, easeInOutCurve);


        //bar segments
        for(int i = 0; i < letterScaleAnims.length; i++){
            // The last segment ignores the offset sums and uses 32, 70 and 120 directly.
            int startF = i == letterScaleAnims.length - 1 ? lastLetterFrames[0] : letterStartOffsets[0] + letterDelays[i];
            int middleF= i == letterScaleAnims.length - 1 ? lastLetterFrames[1] : letterStartOffsets[1] + letterDelays[i];
            int endF = i == letterScaleAnims.length - 1 ? lastLetterFrames[2] : letterStartOffsets[2] + letterDelays[i];
            // The line grows from nothing to its peak fraction, then the second keyframe shrinks
            // it over middleF..endF while the position track moves it along the track for the
            // whole startF..endF span.
            letterScaleAnims[i].addKeyframe(startF, middleF, 0f, segmentEndScales[i], easeOutCurve);
            letterScaleAnims[i].addKeyframe(middleF, endF, segmentEndScales[i], segmentDurations[i], k -> invertEase(k));

            letterPositionAnims[i].addKeyframe(startF, endF, segmentStartX[i], segmentEndX[i], easeInOutCurve);
        }
    }

    @Override
    public int getTotalFrame() {
        // 264 frames in total.
        return 264;
    }

    @Override
    public int getStillFrame() {
        // Frame 132 is where the top text, the last element to move, comes to rest.
        return 132;
    }

    /**
     * Mirrors the ease-out curve through the point (0.5, 0.5), so the shrink phase gets the
     * reversed shape of the growth phase.
     */
    private float invertEase(float t) {
        return 1f - easeOutCurve.getValue(1f - t);
    }

    private void drawFirstBar(Canvas canvas){
        canvas.save();
        bar1Paint.setColor(shapeStyles[1].getColor());
        drawBarSegments(canvas, 0, 2, bar1Paint);
        canvas.restore();
    }

    private void drawSecondBar(Canvas canvas){
        canvas.save();
        drawBarSegments(canvas, 2, 6, bar2Paint);
        canvas.restore();
    }

    /**
     * Draws segments startIndex up to endIndex-1, each as a line of width segmentWidths[i] × scale
     * starting at the position modulo that width, so it loops around a track of fixed length.
     */
    private void drawBarSegments(Canvas canvas, int startIndex, int endIndex, Paint paint) {
        for(int i = startIndex; i < endIndex; i++){
            // Segment 0 at its end gives 1920 % 1792 = 128, so the line starts 128 px right of its
            // track origin.
            float startX = letterStartX[i] + letterPositionAnims[i].valueAt(currentFrame) % segmentWidths[i];
            float scaleWidth = segmentWidths[i] * letterScaleAnims[i].valueAt(currentFrame);
            float endX = letterStartX[i] + segmentWidths[i];
            float startY = letterBaseY[i];
            float endXG = startX + scaleWidth;
            canvas.drawLine(startX, startY, Math.min(endX, endXG), startY, paint);
            // the part past the segment end wraps around to its start
            if(endXG > endX){
                // Width 1792 with position 1700 and scale 0.3 gives 537.6 px: one line from
                // origin+1700 to origin+1792, then this one from origin to origin+445.6.
                canvas.drawLine(letterStartX[i], startY, letterStartX[i] + startX + scaleWidth - endX, startY, paint);
            }
        }
    }

    //left box
    private RectF leftBox = new RectF();
    private Paint borderPaint = new Paint();
    private void drawLeftBox(Canvas canvas) {
        canvas.save();
        // fx is the right edge; the box grows leftwards from it, so at full width its centre sits
        // at center.x - 250, where drawTopText centres its text.
        float fx = center.x + leftBoxWidth/2f + -250f;
        // Reads middleBox, so drawMiddleBox must already have run this frame.
        float fy = middleBox.top + 70f;
        float scale = leftBoxWidthAnim.valueAt(currentFrame);
        leftBox.set(fx - leftBoxWidth * scale, fy - leftBoxHeight, fx, fy);
        leftBox.offset(leftBoxOffsetAnim.valueAt(currentFrame), 0f);
        drawRoundRectIn(canvas, leftBox, 10F, 10F, 0);
        canvas.restore();
    }

    //middle box
    private RectF middleBox = new RectF();
    private void drawMiddleBox(Canvas canvas) {
        canvas.save();
        float fx = center.x - middleBoxWidth/2f + 220f;
        float fy = center.y;
        float scale = middleBoxWidthAnim.valueAt(currentFrame);
        // Left edge is fixed and the box grows rightwards as the scale goes from 0 to 1.
        middleBox.set(fx, fy - middleBoxHeight, fx + middleBoxWidth * scale, fy);
        middleBox.offset(middleBoxOffsetAnim.valueAt(currentFrame), 0f);
        drawRoundRectIn(canvas, middleBox, 10F, 10F, 1);
        // A stroked zero-width rectangle would still draw an outline, so the border waits until
        // the box has width.
        if(scale > 0f){
            canvas.drawRoundRect(middleBox, 10F, 10F, borderPaint);
        }
        canvas.restore();
    }

    private RectF rightBox = new RectF();
    private void drawRightBox(Canvas canvas) {
        canvas.save();
        float fx = center.x - rightBoxWidth/2f;
        float fy = center.y - 70f;
        float scale = rightBoxWidthAnim.valueAt(currentFrame);
        rightBox.set(fx, fy, fx + rightBoxWidth * scale, fy + rightBoxHeight);
        rightBox.offset(rightBoxOffsetAnim.valueAt(currentFrame), 0f);
        drawRoundRectIn(canvas, rightBox, 10F, 10F, 1);
        canvas.restore();
    }

    private void drawTopText(Canvas canvas) {
        // Before frame 100 the text is skipped entirely rather than sampled.
        if(currentFrame < topTextFrames[0])return;
        canvas.save();
        float t = topTextClipAnim.valueAt(currentFrame);
        float clipLeft = center.x + -250f;
        // Clipping to this frame's leftBox hides the text while it sits 900 px to the right and
        // reveals it as the offset falls to 0.
        canvas.clipRect(leftBox);
        drawItemLines(canvas, textStyles[0], '\n', clipLeft + t, leftBox.centerY(), 35.333333F);
        canvas.restore();
    }

    private void drawMiddleText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(middleBox);
        // No frame check here; while the box's width scale is 0 the clip has no area, so nothing
        // shows.
        drawItemLines(canvas, textStyles[1], '\n', middleBox.centerX(), middleBox.centerY(), 50f);
        canvas.restore();
    }

    private void drawBottomText(Canvas canvas) {
        if(currentFrame < bottomTextFrames[0])return;
        canvas.save();
        float t = bottomTextClipAnim.valueAt(currentFrame);
        float clipLeft = center.x + t;
        canvas.clipRect(rightBox);
        // The text ends centred at center.x, which is also the right box's centre at full width.
        drawItemLines(canvas, textStyles[2], '\n', clipLeft, rightBox.centerY(), 93.333333F);
        canvas.restore();
    }

    private Paint bar1Paint = new Paint();
    private Paint bar2Paint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotates everything drawn below, including the clips, by the same tilt.
        canvas.rotate(-5f, center.x, center.y);
        // The first bar is drawn under the boxes and the second bar over them. The middle box is
        // drawn before the left box, which is positioned from middleBox.top, and all texts come
        // last because they clip to this frame's box rectangles.
        drawFirstBar(canvas);
        drawRightBox(canvas);
        drawMiddleBox(canvas);
        drawLeftBox(canvas);
        drawSecondBar(canvas);
        drawBottomText(canvas);
        drawMiddleText(canvas);
        drawTopText(canvas);
    }

    private float[] letterStartX = new float[6];
    private float[] letterBaseY = new float[6];
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        line0Width = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        line0Height = measureMultiLine(textStyles[0].text, '\n', 35.333333F, textStyles[0].fillPaint, true);

        line1Width = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        line1Height = measureMultiLine(textStyles[1].text, '\n', 50f, textStyles[1].fillPaint, true);

        line2Width = maxLineWidth(splitLines(textStyles[2].text, '\n'), textStyles[2].fillPaint);
        line2Height = measureMultiLine(textStyles[2].text, '\n', 93.333333F, textStyles[2].fillPaint, true);

        // Box sizes are the measured text plus fixed padding, so longer text widens its box.
        leftBoxWidth = 260f + line0Width;
        leftBoxHeight = 140f + line0Height;

        middleBoxWidth = 400f + line1Width;
        middleBoxHeight = 200f + line1Height;

        rightBoxWidth = 800f + line2Width;
        rightBoxHeight = 320f + line2Height;


        // Replaces the -400 start set in setupAnimations, which needs that keyframe to already
        // exist. The text's right edge then starts at center.x - rightBoxWidth/2 - 400, fully left
        // of the box and hidden by the clip.
        bottomTextClipAnim.getKeyframe(0).setStartValue(-(rightBoxWidth/2f +  line2Width/2f) + -400f);

        // Track origins are placed relative to the box edges computed in the draw methods:
        // center.x - middleBoxWidth/2 + 220 is the middle box's left edge, center.x -
        // rightBoxWidth/2 is the right box's left edge, and center.x - 250 is the left box's
        // centre.
        letterStartX[0] = center.x - middleBoxWidth/2f + 220f - 440f;
        letterStartX[1] = center.x - rightBoxWidth/2f - 540f;
        letterStartX[2] = center.x + -250f + 76f;
        letterStartX[3] = center.x - middleBoxWidth/2f + 220f - 780f;
        letterStartX[4] = center.x + middleBoxWidth/2f + 220f - 844f;
        letterStartX[5] = center.x - rightBoxWidth/2f - 480f;

        // Heights use the box centres: the middle box's centre is at center.y - middleBoxHeight/2,
        // and the right box's is at center.y - 70 + rightBoxHeight/2. The left box's centre is its
        // bottom, center.y - middleBoxHeight + 70, minus half its height.
        letterBaseY[0] = center.y - middleBoxHeight/2f + 21f;
        letterBaseY[1] = center.y - 70f + rightBoxHeight/2f - 72f;
        letterBaseY[2] = center.y - middleBoxHeight + 70f - leftBoxHeight/2f - 42f;
        letterBaseY[3] = center.y - middleBoxHeight/2f - 42f;
        letterBaseY[4] = center.y - middleBoxHeight/2f;
        letterBaseY[5] = center.y - 70f + rightBoxHeight/2f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width and height come from getFitRect, so they follow its bounds.
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    public RectF getFitRect() {
        // Horizontally the right box's width plus a 100 px margin on each side. Vertically it
        // spans from leftBox.top to rightBox.bottom as the draw methods last set them, so both
        // values are 0 until the first draw.
        return new RectF(center.x - rightBoxWidth/2f - 100f, leftBox.top - 100f, center.x + rightBoxWidth/2f + 100f, rightBox.bottom + 100f);
    }
}
