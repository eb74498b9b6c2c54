/*
 * Draws the same slide-in, slide-out chat message as a mirror image: the bubble is left-aligned
 * with its tail at the top-right, and the ring sits near the top-right of the box.
 * refreshTextStyles works out the text size, the bubble, the ring and the tail path from the
 * measured text and the view centre. onDraw reads those fields after shifting the canvas by the
 * keyframe value times animateHeight. The bubble, the ring and the text are drawn in that order,
 * so the text ends up on top.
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

public class HTMessage4TextView extends AnimateTextView {

    /**
     * Sampled in onDraw with currentFrame; holds the two stages added in startAnimations.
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

    public HTMessage4TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * initStyles must run before refreshTextStyles, which reads textStyles[0].
     */
    private void init() {
        initStyles();
        startAnimations();
    }

    private void initStyles() {
        // Style 0 fills the bubble and its tail; style 1 is the 10-wide white stroke drawn around
        // the ring.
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
        // Frames 50 to 75 are covered by neither keyframe, and the still frame 74 falls between
        // them.
        animator.addKeyframe(FRAME_STAMPS[2], FRAME_STAMPS[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The same separator and 16 go to drawItemLines, so the measured height matches the drawn
        // block.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        // For example, text 300 by 60 gives a bubble of 300 + 126 = 426 by 60 + 116 = 176, and a
        // box width of 709.
        bubbleWidth = textWidth + 63 * 2;
        bubbleHeight = textHeight + 58 * 2;
        animateWidth = bubbleWidth + 283;
        // 223 fits the 213-wide ring with 5 to spare on each side; a bubble is only taller than
        // that once its height plus 24 exceeds 223.
        animateHeight = Math.max(223, bubbleHeight + 12 * 2);

        // 111.5 is the radius plus a margin of 5, measured from the box's right edge.
        circleX = center.x + animateWidth / 2 - 111.5f;
        circleY = center.y - animateHeight / 2 + 5 + 106.5f;
        circleBounds.set(circleX - 106.5f, circleY - 106.5f, circleX + 106.5f, circleY + 106.5f);
        // The bubble is left-aligned and starts 24 below the box top, which leaves the 283 extra
        // width on the right for the ring.
        bubbleRect.set(center.x - animateWidth / 2, center.y - animateHeight / 2 + 24, center.x - animateWidth / 2 + bubbleWidth, center.y - animateHeight / 2 + 24 + bubbleHeight);
        // The tail hangs from the bubble's top-right corner, so it is rebuilt whenever the bubble
        // moves.
        bubblePath = buildTailPath(bubbleRect.right, bubbleRect.top);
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
        // The slide-out ends at frame 131, which is the animation's length.
        return FRAME_STAMPS[3];
    }

    @Override
    public int getStillFrame() {
        return 74;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frame 0 adds nothing to what super.onDraw drew.
        if (currentFrame == 0) {
            return;
        }

        canvas.save();
        // The value runs from 1 (a full animateHeight below) to 0, then on to −1 (a full height
        // above).
        canvas.translate(0, animator.valueAt(currentFrame) * animateHeight);
        drawBubble(canvas);
        drawRing(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // Corner radius 20; the tail path is filled with the same style, so the two shapes merge
        // into one outline.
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
        // The text is centred on the bubble, which keeps it inside the left-aligned bubble and
        // away from the ring.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }

    // bubble tail with a rounded tip pointing to the right
    private Path buildTailPath(float startX, float startY) {
        float topWidth = 40;
        float h = 44 * 2;
        float radius = 6;
        // 88 − 6 / tan(22.5°) ≈ 88 − 14.49 = 73.51, so the radius-6 fillet replaces a sharp 45°
        // tip 88 from startX.
        float bottomWidth = h - (float) (radius / Math.tan(Math.toRadians(45.0f / 2)));

        // The base begins 40 inside the bubble's right edge; toX ends up about 33.5 past that
        // edge.
        startX -= topWidth;
        float toX = startX + bottomWidth;

        Path path = new Path();
        path.moveTo(startX, startY);
        path.rLineTo(bottomWidth, 0);
        // The arc starts at 270°, the oval's top point, which equals (toX, startY); it sweeps 135°
        // clockwise to 45°, where it is tangent to the 45° edge that follows.
        path.arcTo(toX - radius, startY, toX + radius, startY + radius * 2, 270, 90 + 45, false);
        // The slanted edge meets x = startX 88 below the top, and close() goes straight back up to
        // the start.
        path.lineTo(startX, startY + h);
        path.close();

        return path;
    }
}
