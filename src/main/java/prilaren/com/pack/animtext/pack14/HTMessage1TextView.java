/*
 * Animates a chat-style message card: a filled rounded bubble with a tail holding the title, a
 * picture ringed by a stroked circle to its left, a subtitle under the bubble revealed left to
 * right by a moving gradient, and a check mark stroked in beside the subtitle. refreshTextStyles
 * measures both texts, lays out every rectangle and path from center, and sets the reveal track's
 * end value from the subtitle width; until it runs, that track goes from 0 to 0. onDraw slides the
 * whole card up from below and later out upward, drawing the parts in a fixed order.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTMessage1TextView extends AnimateTextView {

    // Frames of different stage
    private static final int[] frameStops = new int[]{0, 50, 75, 131};
    // Frames for revealing the subtitle
    private static final int[] bubbleFrames = new int[]{14, 46};
    // Frames for drawing the check mark
    private static final int[] tailFrames = new int[]{36, 74};

    // Animator for the subtitle reveal offset
    private KeyframeTrack bubbleAnimator = new KeyframeTrack();
    // Animator for the check mark stroke
    private KeyframeTrack tailAnimator = new KeyframeTrack();
    // Animator for the vertical slide in and out
    private KeyframeTrack fadeAnimator = new KeyframeTrack();

    // Total width
    private float maxWidth;
    // Total height
    private float maxHeight;
    // Width of the bubble
    private float bubbleWidth;
    // Height of the bubble
    private float bubbleHeight;
    // Width of the text drawn
    private float textWidth;
    // Height of the text drawn
    private float textHeight;
    // Width of the subtitle
    private float subtitleWidth;
    // Height of the subtitle
    private float subtitleHeight;
    // Center of the picture and its circle
    private float centerX, centerY;

    /**
     * Right-aligned in the layout and vertically centered on the picture center.
     */
    private RectF bubbleRect = new RectF();
    // The tail of the bubble
    private Path tailPath = new Path();
    // The part of the check mark drawn so far
    private Path strokePath = new Path();

    // Measures the check mark path
    private PathMeasure pathMeasure;

    /**
     * Square of side 213, twice the ring radius 106.5, around the picture center; the picture is
     * drawn into it.
     */
    private RectF highlightRect = new RectF();
    private Paint highlightPaint = new Paint();

    /*
     ****************************************************************************************
     * Constructor Methods
     ****************************************************************************************
     */

    public HTMessage1TextView(Context context) {
        super(context);

        init();
    }

    public HTMessage1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    /*
     ****************************************************************************************
     * Custom Methods
     ****************************************************************************************
     */

    // Creates the tail path at the left-bottom of the bubble
    private Path createTailPath(float left, float bottom, float width, float height) {
        // Starts a quarter height above the bubble's bottom-left corner, curves out to the lower
        // left, then back to the bottom edge; filling closes the open path. With width 80 and
        // height 60 it goes from (left, bottom-15) to (left-40, bottom+15) and ends at (left+20,
        // bottom), inside the bubble.
        Path path = new Path();

        path.moveTo(left, bottom - height / 4);  // Left
        float ctrlX = -width / 2;     // Middle
        float ctrlY = height / 2;
        float eX = -width / 2;
        float eY = height / 2;
        path.rQuadTo(ctrlX * 0.4f, ctrlY * 0.8f, eX, eY);

        ctrlX = width / 2;         // Right
        eX = 1.5f * width / 2;
        eY = -height / 4;
        path.rQuadTo(ctrlX, 0, eX, eY);

        return path;
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();

        // shapeStyles[0] is shared with the check mark, which switches it to STROKE, so FILL is
        // set again on every draw.
        shapeStyles[0].setStyle(Paint.Style.FILL);
        // Draw the tail of the bubble
        drawPathStyled(canvas, tailPath, 0);
        // Then draw the bubble
        drawRoundRectIn(canvas, bubbleRect, 20, 20, 0);

        canvas.restore();
    }

    // Draws the picture and the circle around it
    private void drawHighlight(Canvas canvas) {
        canvas.save();

        drawPicRectWith(canvas, 0, highlightRect, highlightPaint);
        // The ring uses shapeStyles[1], a 10-px stroke, so half of it, 5 px, lies outside the
        // radius, matching the 106.5 + 5 the layout reserves.
        drawCircleStyled(canvas, centerX, centerY, 106.5f, 1);

        canvas.restore();
    }

    // Draws the title
    private void drawTitle(Canvas canvas) {
        canvas.save();

        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);

        canvas.restore();
    }

    // Draws the subtitle
    private void drawSubtitle(Canvas canvas) {
        canvas.save();

        // Center of the subtitle
        float x = bubbleRect.right - 60 - subtitleWidth / 2;
        float y = bubbleRect.bottom + 20 + subtitleHeight / 2;

        // Move a gradient from opaque to transparent across the subtitle to reveal it
        float offset = bubbleAnimator.valueAt(currentFrame);
        int color = textStyles[1].fillPaint.getColor();
        // The two colors are the paint color forced fully opaque and fully transparent. The band
        // runs from x - w + offset to x - w/2 + offset, with w the subtitle width, and CLAMP keeps
        // everything left of it opaque and right of it clear. At offset 0 it ends at the text's
        // left edge, so nothing shows; at 1.5w it starts at the right edge, so the whole subtitle
        // is opaque.
        textStyles[1].fillPaint.setShader(new LinearGradient(
                x - subtitleWidth / 2 - subtitleWidth * 0.5f + offset, y,
                x - subtitleWidth / 2 + offset, y,
                new int[]{0xff000000 | color, color & 0xffffff},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP
        ));
        drawItemLines(canvas, textStyles[1], '\n', x, y, 10);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }

    private void drawStrokePath(Canvas canvas) {
        canvas.save();

        // The shared style becomes a 5-px round-capped stroke for the mark.
        shapeStyles[0].setStyle(Paint.Style.STROKE);

        if (strokePath == null)
            strokePath = new Path();

        // Reset each frame because getSegment appends to the destination; the segment covers the
        // track's fraction of the full length, so at 0.5 half the mark is drawn.
        strokePath.reset();
        pathMeasure.getSegment(0, pathMeasure.getLength() * tailAnimator.valueAt(currentFrame), strokePath, true);

        drawPathStyled(canvas, strokePath, 0);

        canvas.restore();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#2680FC")),
                new ShapeStyle(Color.WHITE),
        };
        shapeStyles[0].setStrokeCap(Paint.Cap.ROUND);
        shapeStyles[0].setStrokeWidth(5);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(10f);

        textStyles = new TextStyle[]{
                new TextStyle(48f),
                new TextStyle(30f)
        };
        textStyles[0].text = "Hi, how are you?";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "11.15pm, Sunday";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.WHITE);

    }

    private void initAnimators() {
        // The end value is 0 here; refreshTextStyles sets it to 1.5 times the subtitle width after
        // measuring the subtitle.
        bubbleAnimator.addKeyframe(bubbleFrames[0], bubbleFrames[1], 0f, 0f, f -> easeInQuad(f));

        tailAnimator.addKeyframe(tailFrames[0], tailFrames[1], 0f, 1f, f -> easeOutQuad(f));

        // onDraw multiplies this by maxHeight: the card starts one full height below its place and
        // settles at 0, then from frame 75 rises until it is one height above.
        fadeAnimator.addKeyframe(frameStops[0], frameStops[1], 1f, 0f, f -> easeOutCubic(f));
        fadeAnimator.addKeyframe(frameStops[2], frameStops[3], 0f, -1f, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        subtitleWidth = measureItemWidth(textStyles[1]);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 10, textStyles[1].fillPaint, true);

        // The bubble pads the title by 126 px in width and 116 px in height.
        bubbleWidth = textWidth + 126;
        bubbleHeight = textHeight + 116;

        maxWidth = bubbleWidth + 283;
        // Adds the part below centerY (the larger of the ring's 111.5 and half the bubble plus the
        // 20-px gap and subtitle) to the part above it (the larger of 111.5 and half the bubble).
        // For example, bubbleHeight 176 and subtitleHeight 36 give 144 + 111.5 = 255.5.
        maxHeight = Math.max(106.5f + 5, bubbleHeight / 2 + 20 + subtitleHeight) + Math.max(106.5f + 5, bubbleHeight / 2);

        // The picture center is 111.5 px from the left edge so the outer edge of the ring touches
        // it, and as far below the top as the part above centerY.
        centerX = center.x - maxWidth / 2 + 5 + 106.5f;
        centerY = center.y - maxHeight / 2 + Math.max(106.5f + 5, bubbleHeight / 2);
        highlightRect.set(centerX - 106.5f, centerY - 106.5f, centerX + 106.5f, centerY + 106.5f);

        // The bubble's right edge is the layout's right edge; the 283 px added to bubbleWidth lie
        // to its left and hold the ring.
        bubbleRect.set(center.x + maxWidth / 2 - bubbleWidth,
                centerY - bubbleHeight / 2,
                center.x + maxWidth / 2,
                centerY + bubbleHeight / 2);

        tailPath = createTailPath(bubbleRect.left, bubbleRect.bottom,
                80, 60);

        // Check mark path for PathMeasure
        float r = subtitleHeight / 2;
        Path pathOfAngle = new Path();
        // Starts 3r plus 20 px left of the subtitle's left edge and r above the layout bottom; the
        // three segments go down-right by r, then up-right twice, ending 2r above the bottom and
        // 20 px short of the subtitle.
        pathOfAngle.moveTo(bubbleRect.right - 60 - subtitleWidth - 20 - 3 * r, center.y + maxHeight / 2 - r);
        pathOfAngle.rLineTo(r, r);
        pathOfAngle.rLineTo(r, -r);
        pathOfAngle.rLineTo(r, -r);
        if (pathMeasure == null)
            pathMeasure = new PathMeasure();
        // With forceClosed false, getLength covers only the three segments, not a closing edge.
        pathMeasure.setPath(pathOfAngle, false);

        // Redone on every refresh, so a changed subtitle still gets a complete reveal.
        bubbleAnimator.getKeyframe(0).setEndValue(subtitleWidth * 1.5f);
    }

    /*
     ****************************************************************************************
     * Override Methods
     ****************************************************************************************
     */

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
        return 74;
    }

    @Override
    public int getTotalFrame() {
        return 131;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frame 0 shows nothing beyond the base class.
        if (currentFrame == 0)
            return;

        // Slide the whole view vertically in and out
        canvas.save();
        // One translate applies to every part drawn below, so they slide together.
        canvas.translate(0, fadeAnimator.valueAt(currentFrame) * maxHeight);

        // Draw the bubble
        drawBubble(canvas);
        drawHighlight(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
        // Drawn last; it leaves shapeStyles[0] in STROKE, which drawBubble resets on the next
        // frame.
        drawStrokePath(canvas);

        canvas.restore();
    }

}
