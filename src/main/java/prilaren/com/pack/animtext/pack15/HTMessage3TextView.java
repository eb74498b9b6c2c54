/*
 * Draws an animated chat message as one group that slides vertically: a filled rounded bubble with
 * a pointed tail at its top-left, a stroked ring of radius 106.5 near the top-left of the
 * animation box, and the text centred in the bubble. refreshTextStyles measures the text and works
 * out every size and position from that measurement and the view centre. It stores the results in
 * fields that onDraw and the draw helpers only read. onDraw shifts the canvas by the keyframe
 * value times animateHeight, then draws the bubble, the ring and the text in that order, so each
 * one lies over the one before.
 */
package prilaren.com.pack.animtext.pack15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMessage3TextView extends AnimateTextView {

    /**
     * Holds the two vertical-offset stages added in startAnimations; onDraw samples it with the
     * current frame.
     */
    private KeyframeTrack animator = new KeyframeTrack();

    private RectF bubbleRect = new RectF();
    private Path bubblePath = new Path();
    private RectF circleBounds = new RectF();
    private Paint circlePaint = new Paint();

    private float bubbleWidth, bubbleHeight, textWidth, textHeight;
    private float circleX, circleY;
    private float animateWidth, animateHeight;

    // start and end frames of the slide-in and slide-out stages
    private static final int[] FRAME_STAMPS = {0, 50, 75, 131};

    public HTMessage3TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * refreshTextStyles dereferences textStyles[0], so it depends on initStyles having set that
     * array first.
     */
    private void init() {
        initStyles();
        startAnimations();
    }

    private void initStyles() {
        // Index 0 is the bubble fill and index 1 the white ring stroke, 10 wide; the draw helpers
        // choose between them by passing these indexes.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(0xffA1D696),
                new ShapeStyle(0xffffffff),
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(10);

        textStyles = new TextStyle[]{new TextStyle(48)};
        textStyles[0].text = "Hi, how are you?";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(0xff000000);
    }

    private void startAnimations() {
        // vertical offset as a fraction of the height: slides in from below, then out upwards
        animator.addKeyframe(FRAME_STAMPS[0], FRAME_STAMPS[1], 1, 0, f -> easeOutCubic(f));
        // No keyframe covers frames 50 to 75; the still frame 74 lies in that gap.
        animator.addKeyframe(FRAME_STAMPS[2], FRAME_STAMPS[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The '\n' separator and the 16 match the drawItemLines call, so the measured height fits
        // the lines as drawn.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        // This adds a padding of 63 on each side and 58 above and below; for example, text 300
        // wide and 60 high gives a bubble 426 wide and 176 high.
        bubbleWidth = textWidth + 63 * 2;
        bubbleHeight = textHeight + 58 * 2;
        animateWidth = bubbleWidth + 283;
        // The floor of 223 is the ring diameter, 213, plus 5 on each side; with the 176-high
        // bubble, 176 + 24 = 200, so the height stays 223.
        animateHeight = Math.max(223, bubbleHeight + 12 * 2);

        // The ring centre sits 5 plus its radius in from the box's left and top edges.
        circleX = center.x - animateWidth / 2 + 5 + 106.5f;
        circleY = center.y - animateHeight / 2 + 5 + 106.5f;
        circleBounds.set(circleX - 106.5f, circleY - 106.5f, circleX + 106.5f, circleY + 106.5f);
        // The bubble is right-aligned in the box and starts 24 below its top, which leaves the
        // extra 283 of width on the left for the ring.
        bubbleRect.set(center.x + animateWidth / 2 - bubbleWidth, center.y - animateHeight / 2 + 24f, center.x + animateWidth / 2, center.y - animateHeight / 2 + 24f + bubbleHeight);

        // The path is rebuilt here because it hangs from the bubble's top-left corner, and that
        // corner moves whenever the text or the centre changes.
        bubblePath = buildTailPath(bubbleRect.left, bubbleRect.top);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateWidth;
    }

    @Override
    public int getTotalFrame() {
        // The last stamp is the end of the slide-out, so the animation runs for 131 frames.
        return FRAME_STAMPS[3];
    }

    @Override
    public int getStillFrame() {
        return 74;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At frame 0 nothing is drawn beyond what super.onDraw draws.
        if (currentFrame == 0) {
            return;
        }

        canvas.save();
        // An offset of 1 pushes the group a full animateHeight down and -1 lifts it the same
        // amount up; the save/restore pair stops the shift from affecting later drawing.
        canvas.translate(0, animator.valueAt(currentFrame) * animateHeight);
        drawBubble(canvas);
        drawRing(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // Corners have radius 20; the tail is filled with the same style 0, so it merges with the
        // bubble.
        drawRoundRectIn(canvas, bubbleRect, 20, 20, 0);
        drawPathStyled(canvas, bubblePath, 0);
        canvas.restore();
    }

    private void drawRing(Canvas canvas) {
        canvas.save();
        drawPicRectWith(canvas, 0, circleBounds, circlePaint);
        drawCircleStyled(canvas, circleX, circleY, 106.5f, 1);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // The text is centred on the bubble rectangle, not on the box, so it follows the bubble's
        // alignment.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }

    // bubble tail with a rounded tip pointing to the left
    private Path buildTailPath(float startX, float startY) {
        float topWidth = 40;
        float h = 44 * 2;
        float radius = 6;
        // 6 / tan(22.5°) is how far a radius-6 fillet on a 45° corner reaches along each edge: 88
        // − 6 / 0.4142 ≈ 88 − 14.49 = 73.51.
        float bottomWidth = h - (float) (radius / Math.tan(Math.toRadians(45.0f / 2)));

        // The base starts 40 inside the bubble's left edge; toX is where the fillet meets the top
        // edge, about 33.5 to the left of the bubble.
        startX += topWidth;
        float toX = startX - bottomWidth;

        Path path = new Path();
        path.moveTo(startX, startY);
        path.rLineTo(-bottomWidth, 0);
        // At 270° the oval's top point equals (toX, startY), so no gap appears; the −135° sweep
        // ends at 135°, where the arc's tangent matches the 45° slope of the next edge.
        path.arcTo(toX - radius, startY, toX + radius, startY + radius * 2, 270, -90 - 45, false);
        // This edge runs at 45° down to 88 below the start, and close() returns straight up to the
        // start.
        path.lineTo(startX, startY + h);
        path.close();

        return path;
    }
}
