/*
 * Animates a two-box title card: one outline and then a second trace around the upper box, bars
 * sweep across the lower box, and thin lines glide past the boxes. The text scrolls inside the
 * clipped boxes. refreshTextStyles measures both texts and lays out topBox, bottomBox and fitRect
 * around center. On each frame, drawShapes and drawTexts read the keyframe tracks at currentFrame
 * and position everything from those rectangles. The constructors call init once to build the
 * tracks and styles. drawShapes switches the shared shape styles between stroke, fill and alpha,
 * so it resets each of them before use.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTGraphicDesignerTextView extends AnimateTextView {

    private final static int[] bgFrames = {0, 600};
    private final static float[] bgValues = {1f, 1f};
    /**
     * In drawTexts the title offset is bottomBox height times this value, so the text starts one
     * box height above the box (clipped away) and settles at its centre by frame 262.
     */
    private final static int[] titleFrames = {188, 262};
    private final static float[] titleValues = {-1f, 0f};
    /**
     * At 1 the two stacked copies of the text sit below topBox; at -1 the second copy is centred;
     * back at 0 the first copy is centred, so the text scrolls up through the box and then drops
     * back in.
     */
    private final static int[] lineFrames = {74, 164, 184, 258};
    private final static float[] lineValues = {1f, -1f, -1f, 0f};
    /**
     * Both bars grow leftward from bottomBox.right; the fill bar starts and ends 4 frames later,
     * so a strip of the first colour leads it.
     */
    private final static int[] boxFrames = {94, 144};
    private final static float[] boxValues = {0f, 1f};
    private final static int[] fillFrames = {98, 148};
    private final static float[] fillValues = {0f, 1f};


    /* scale(none animated) */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0, measuredHeight = 0;

    /**
     * Values 0 to 5 are side counts for setRectPath, e.g. frames 48 to 58 trace the third side;
     * path2 repeats the same steps 10 frames later.
     */
    private final static int[] pathFrames = {0, 22, 48, 58, 84, 96};
    private final static float[] pathValues = {0f, 1f, 2f, 3f, 4f, 5f};
    private final static int[] path2Frames = {10, 32, 58, 68, 94, 106};
    private final static float[] path2Values = {0f, 1f, 2f, 3f, 4f, 5f};
    /**
     * Each 0 to 1 value moves a line segment that grows out of one edge of topBox and shrinks into
     * the opposite edge.
     */
    private final static int[] line1Frames = {34, 108};
    private final static float[] line1Values = {0f, 1f};
    private final static int[] line2Frames = {8, 82};
    private final static float[] line2Values = {0f, 1f};
    private final static int[] line3Frames = {94, 168};
    private final static float[] line3Values = {0f, 1f};
    /**
     * alpha moves the vertical pair lines below the lower box; fade linearly hides them between
     * frames 226 and 232.
     */
    private final static int[] alphaFrames = {178, 238};
    private final static float[] alphaValues = {0f, 1f};
    private final static int[] fadeFrames = {226, 232};
    private final static float[] fadeValues = {1f, 0f};

    /* size info */
    private float maxTextWidth = 0f;
    private float textHeight1 = 0f, textWidth1 = 0f;
    private float textHeight2 = 0f, textWidth2 = 0f;


    /**
     * topBox holds the first text and is what the outlines go around; bottomBox holds the second
     * text and the bars.
     */
    private RectF topBox = new RectF();
    private RectF bottomBox = new RectF();


    /**
     * One path reused for both outlines: setRectPath rebuilds it, so each outline must be drawn
     * before the next rebuild.
     */
    private Path outlinePath = new Path();
    /**
     * Sum of both box heights plus 120; scales how far the pair lines travel.
     */
    private float totalHeight;


    /**
     * Both constructors call init, so tracks and styles exist before the first draw.
     */
    public HTGraphicDesignerTextView(Context context) {
        super(context);
        init();
    }

    public HTGraphicDesignerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * animated tracks
     */
    protected KeyframeTrack backgroundTrack = new KeyframeTrack();
    /**
     * Field initializers run after the super constructor returns and before init() runs, so these
     * tracks exist when initTracks adds keyframes.
     */
    protected KeyframeTrack titleTrack = new KeyframeTrack();
    protected KeyframeTrack lineTrack = new KeyframeTrack();
    protected KeyframeTrack boxTrack = new KeyframeTrack();
    protected KeyframeTrack fillTrack = new KeyframeTrack();
    protected KeyframeTrack pathTrack = new KeyframeTrack();
    protected KeyframeTrack path2Track = new KeyframeTrack();
    KeyframeTrack line1Track = new KeyframeTrack();
    KeyframeTrack line2Track = new KeyframeTrack();
    KeyframeTrack line3Track = new KeyframeTrack();

    protected KeyframeTrack alphaTrack = new KeyframeTrack();
    protected KeyframeTrack fadeTrack = new KeyframeTrack();


    /**
     * Style 0 draws the first outline, the back bar and every line; style 1 draws the second
     * outline and the front bar. Both strokes are 40 px wide.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#EEEEEE")),
                new ShapeStyle(Color.parseColor("#feb900")),
        };
        shapeStyles[0].setStrokeWidth(40f);
        shapeStyles[1].setStrokeWidth(40f);
        textStyles = new TextStyle[]{
                new TextStyle(240f),
                new TextStyle(130f)
        };

        {
            // Centre alignment lets drawTexts pass center.x as the x for every line.
            textStyles[0].setTextAlign(Paint.Align.CENTER);
            textStyles[0].text = "JOHN DEO FX";
            textStyles[0].fillPaint.setColor(Color.WHITE);

            textStyles[1].setTextAlign(Paint.Align.CENTER);
            textStyles[1].text = "GRAPHIC DESIGNER";
            textStyles[1].fillPaint.setColor(Color.WHITE);
        }
    }

    private void initTracks() {
        // Every eased keyframe shares this curve; the background and fade keyframes are added
        // without one.
        BezierEasing easingMid = new BezierEasing(0.38f, 0, 0f, 0.89f, false);

        {
            backgroundTrack.addKeyframe(bgFrames[0], bgFrames[1], bgValues[0], bgValues[1]);
            titleTrack.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1], easingMid);
            lineTrack.addKeyframe(lineFrames[0], lineFrames[1], lineValues[0], lineValues[1], easingMid);
            // Frames 164 to 184 lie between this track's two keyframes.
            lineTrack.addKeyframe(lineFrames[2], lineFrames[3], lineValues[2], lineValues[3], easingMid);

            boxTrack.addKeyframe(boxFrames[0], boxFrames[1], boxValues[0], boxValues[1], easingMid);
            fillTrack.addKeyframe(fillFrames[0], fillFrames[1], fillValues[0], fillValues[1], easingMid);
        }

        /* shape animated */
        {
            // The five segments chain end to start, so the value passes 1 to 5 and each side eases
            // on its own.
            pathTrack.addKeyframe(pathFrames[0], pathFrames[1], pathValues[0], pathValues[1], easingMid);
            pathTrack.addKeyframe(pathFrames[1], pathFrames[2], pathValues[1], pathValues[2], easingMid);
            pathTrack.addKeyframe(pathFrames[2], pathFrames[3], pathValues[2], pathValues[3], easingMid);
            pathTrack.addKeyframe(pathFrames[3], pathFrames[4], pathValues[3], pathValues[4], easingMid);
            pathTrack.addKeyframe(pathFrames[4], pathFrames[5], pathValues[4], pathValues[5], easingMid);
            path2Track.addKeyframe(path2Frames[0], path2Frames[1], path2Values[0], path2Values[1], easingMid);
            path2Track.addKeyframe(path2Frames[1], path2Frames[2], path2Values[1], path2Values[2], easingMid);
            path2Track.addKeyframe(path2Frames[2], path2Frames[3], path2Values[2], path2Values[3], easingMid);
            path2Track.addKeyframe(path2Frames[3], path2Frames[4], path2Values[3], path2Values[4], easingMid);
            path2Track.addKeyframe(path2Frames[4], path2Frames[5], path2Values[4], path2Values[5], easingMid);
            line1Track.addKeyframe(line1Frames[0], line1Frames[1], line1Values[0], line1Values[1], easingMid);
            line2Track.addKeyframe(line2Frames[0], line2Frames[1], line2Values[0], line2Values[1], easingMid);
            line3Track.addKeyframe(line3Frames[0], line3Frames[1], line3Values[0], line3Values[1], easingMid);
        }

        {
            alphaTrack.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], easingMid);
            fadeTrack.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1]);
        }
    }

    /**
     * Draws the animated outlines, the filled boxes and the decorative lines.
     */
    public void drawShapes(Canvas canvas) {
        int frame = this.currentFrame;

        float path = pathTrack.valueAt(frame);
        float path2 = path2Track.valueAt(frame);
        setRectPath(path);
        // Style must be set on every frame because the same styles are switched to FILL for the
        // bars further down.
        this.shapeStyles[0].setStyle(Paint.Style.STROKE);
        drawPathStyled(canvas, outlinePath, 0);

        setRectPath(path2);
        this.shapeStyles[1].setStyle(Paint.Style.STROKE);
        drawPathStyled(canvas, outlinePath, 1);

        float box = boxTrack.valueAt(frame);
        float fill = fillTrack.valueAt(frame);

        this.shapeStyles[0].setStyle(Paint.Style.FILL);
        this.shapeStyles[1].setStyle(Paint.Style.FILL);
        // Bar left edge is right minus width times progress; with width 1400 and box 0.5 the bar
        // spans the right 700 px.
        drawRectStyled(canvas, bottomBox.right - bottomBox.width() * box, bottomBox.top, bottomBox.right, bottomBox.bottom, 0);
        drawRectStyled(canvas, bottomBox.right - bottomBox.width() * fill, bottomBox.top, bottomBox.right, bottomBox.bottom, 1);

        float line1 = line1Track.valueAt(frame);
        // With width 1000: at 0.25 the line spans right-500 to right-250, at 0.5 left to midpoint,
        // and at 1 it collapses at left.
        float right1 = topBox.right - topBox.width() * line1;
        float left1 = Math.max(right1 - line1 * topBox.width(), topBox.left);

        // 120 px above topBox, clear of the outline, which sits 20 px outside the box.
        drawLineStyled(canvas, left1, topBox.top - 120, right1, topBox.top - 120, 0);

        float line2 = line2Track.valueAt(frame);
        // Mirror of line1: at 0.5 it spans midpoint to right, and at 1 left2 reaches right and
        // min() clamps it to zero length.
        float left2 = topBox.left + line2 * topBox.width();
        float right2 = Math.min(left2 + line2 * topBox.width(), topBox.right);
        drawLineStyled(canvas, left2, topBox.bottom - 80, right2, topBox.bottom - 80, 0);

        float line3 = line3Track.valueAt(frame);
        // Same formula as line2, using topBox's horizontal span but drawn 80 px below the lower
        // box.
        float left3 = topBox.left + line3 * topBox.width();
        float right3 = Math.min(left3 + line3 * topBox.width(), topBox.right);
        drawLineStyled(canvas, left3, bottomBox.bottom + 80, right3, bottomBox.bottom + 80, 0);

        float alpha = alphaTrack.valueAt(frame);
        float fade = fadeTrack.valueAt(frame);

        // Each vertical line sits halfway between the centre and one edge of topBox.
        float pairLeftX = (center.x + topBox.left)/2;
        float pairRightX = (center.x + topBox.right)/2;
        // With D = totalHeight/1.5: alpha 0 gives zero length at bottomBox.bottom, 0.5 spans D/2
        // to D below it, and 1 collapses at D.
        float pairTop = bottomBox.bottom + totalHeight /1.5f * alpha;
        float pairBottom = Math.min(pairTop + totalHeight /1.5f * alpha, bottomBox.bottom + totalHeight/1.5f) ;

        this.shapeStyles[0].setAlpha((int) (fade * 255));
        drawLineStyled(canvas, pairLeftX, pairTop , pairLeftX, pairBottom, 0);
        drawLineStyled(canvas, pairRightX, pairTop, pairRightX, pairBottom, 0);
        // Restore full opacity, since style 0 is shared with the outline, bar and lines on the
        // next frame.
        this.shapeStyles[0].setAlpha(255);
    }

    /**
     * Each box is clipped so text is only visible while inside it.
     */
    public void drawTexts(Canvas canvas) {
        int frame = this.currentFrame;
        float t1 = lineTrack.valueAt(frame);
        float delta = topBox.height() * t1;
        canvas.save();
        canvas.clipRect(topBox);
        drawItemLines(canvas, textStyles[0], '\n', center.x, topBox.centerY() + delta, 45f);
        // Second copy one box height lower; with t1 = -1 it lands at the centre while the first
        // copy is clipped above.
        drawItemLines(canvas, textStyles[0], '\n', center.x, topBox.centerY() + topBox.height() + delta, 45f);
        canvas.restore();

        float t2 = titleTrack.valueAt(frame);
        // t2 = -1 puts the second text one box height up, fully outside the clip; t2 = 0 centres
        // it.
        float delta2 = bottomBox.height() * t2;

        canvas.save();
        canvas.clipRect(bottomBox);
        drawItemLines(canvas, textStyles[1], '\n', center.x, bottomBox.centerY() + delta2, 45f);
        canvas.restore();
    }

    /**
     * Recomputes all layout from the current text and center after the super call, so it must run
     * before drawing uses the boxes.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Each style's fill paint is copied into this scratch paint, which is what the two
        // measuring calls receive.
        Paint tmpPaint = new Paint();
        tmpPaint.set(textStyles[0].fillPaint);
        textWidth1 = maxLineWidth(splitLines(textStyles[0].text, '\n'), tmpPaint);
        textHeight1 = measureMultiLine(textStyles[0].text, '\n', 45, tmpPaint, true);

        tmpPaint.set(textStyles[1].fillPaint);
        textWidth2 = maxLineWidth(splitLines(textStyles[1].text, '\n'), tmpPaint);
        textHeight2 = measureMultiLine(textStyles[1].text, '\n', 45, tmpPaint, true);

        // Both boxes share the horizontal extent of the wider text.
        maxTextWidth = Math.max(textWidth1, textWidth2);

        // box coordinate
        float bigLeft = center.x - maxTextWidth/2 - 160;
        // 160 px padding per side: maxTextWidth 1000 gives topBox width 1320 and, with 40 more per
        // side, bottomBox width 1400.
        float bigRight = center.x + maxTextWidth/2 + 160;
        // topBox height is textHeight1 + 160, ending 60 px above center; bottomBox starts 20 px
        // below center, leaving an 80 px gap.
        float topTop = center.y - (textHeight1 + 60 + 160);
        float topBottom = center.y - 60;
        topBox.set(bigLeft, topTop, bigRight, topBottom);

        float bottomTop = center.y + 20;
        float bottomBottom = center.y + (textHeight2 + 100 + 80);

        bottomBox.set(bigLeft - 40, bottomTop, bigRight + 40, bottomBottom );
        // The extra 120 matches the 120 px offset of line1 above topBox.
        totalHeight = topBox.height() + bottomBox.height() + 120;

        // Dividing by 0.95 adds a margin of about 5%.
        float bigWidth = bottomBox.width()/0.95f;
        // fitRect is centred on center while the boxes are not, so twice the larger half is used;
        // e.g. heights 360 and 280 give max(280, 460) * 2 / 0.95 ≈ 968.
        float bigHeight = Math.max(bottomBox.height(), topBox.height() + 100) * 2 / 0.95f;
        fitRect.set(center.x - bigWidth/2, center.y - bigHeight/2, center.x + bigWidth/2, center.y + bigHeight/2);
    }

    public void init() {
        initTracks();
        initStyles();
        // Sets the inherited reverse flag.
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * 262 is where the title track ends, the latest end frame of all tracks except the constant
     * background.
     */
    @Override
    public int getStillFrame() {
        return 262;
    }

    /**
     * Twice the still frame.
     */
    @Override
    public int getTotalFrame() {
        return 524;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shapes are drawn before texts so the text paints over the bars.
        super.onDraw(canvas);

        drawShapes(canvas);

        drawTexts(canvas);
    }

    /**
     * Builds the outline around the top box, starting at the bottom box; p runs from 0 to 5,
     * each whole step adding one side.
     */
    public void setRectPath(float p) {
        outlinePath.reset();
        // The outline runs 20 px outside topBox on every side.
        float inset = 20;
        float left = topBox.left - inset;
        float right = topBox.right + inset;
        float top = topBox.top - inset;
        float bottom = topBox.bottom + inset;

        // The start lies at the lower box's bottom edge, so the first side rises from below the
        // lower box to the upper box's bottom corner.
        outlinePath.moveTo(topBox.right + inset, bottomBox.bottom);
        // Full sides for each completed step; one of the branches below then adds the partial
        // side. E.g. p = 2.5 draws right-bottom, left-bottom, then half the left side.
        if (p > 1) outlinePath.lineTo(right, bottom);
        if (p > 2) outlinePath.lineTo(left, bottom);
        if (p > 3) outlinePath.lineTo(left, top);
        if (p > 4) outlinePath.lineTo(right, top);

        // At p = 0 the segment has zero length; at p = 5 the last branch reaches (right, bottom)
        // and closes the loop. Above 5 no partial side is added.
        if (p <= 1) {
            outlinePath.lineTo(right, bottomBox.bottom - p * (bottomBox.bottom - bottom));
        } else if (p <= 2) {
            outlinePath.lineTo(right - (p - 1) * (right - left), bottom);
        } else if (p <= 3) {
            outlinePath.lineTo(left, bottom - (p - 2) * (bottom - top));
        } else if (p <= 4) {
            outlinePath.lineTo(left + (p - 3) * (right - left), top);
        } else if (p <= 5) {
            outlinePath.lineTo(right, top + (p - 4) * (bottom - top));
        }
    }
}
