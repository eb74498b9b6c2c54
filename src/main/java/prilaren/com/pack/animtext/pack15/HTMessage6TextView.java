/*
 * Draws a chat message that slides in from below and out upwards: a pill-shaped green bubble on
 * the left, a curved tail on its right end, a stroked ring in the bottom-right corner of the box,
 * and the text centred in the pill. refreshTextStyles works out every size and position from the
 * measured text and the view centre. onDraw translates the canvas by the keyframe value times
 * animateHeight and draws the bubble, the ring and the text in that order. The helpers only read
 * the fields computed there.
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

public class HTMessage6TextView extends AnimateTextView {

    /**
     * Two vertical-offset stages, added in startAnimations and sampled in onDraw.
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

    public HTMessage6TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage6TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * refreshTextStyles reads textStyles[0], so the styles are set up first.
     */
    private void init() {
        initStyles();
        startAnimations();
    }

    private void initStyles() {
        // Style 0 fills the pill and the tail; style 1 is the white ring stroke, 10 wide.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(0xff6BE154),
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
        // Frames 50 to 75 lie between the two keyframes; the still frame 74 is one of them.
        animator.addKeyframe(FRAME_STAMPS[2], FRAME_STAMPS[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The separator and the 16 here match drawItemLines, so the measured height fits the drawn
        // lines.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        bubbleHeight = textHeight + 50 * 2;
        // The straight span equals textWidth, and each end is a half-circle of radius bubbleHeight
        // / 2; text 300 by 60 gives a bubble of 460 by 160.
        bubbleWidth = textWidth + bubbleHeight;
        animateWidth = bubbleWidth + 303;
        // A 160-high bubble needs 195, so the 223 floor, the ring diameter plus 5 on each side,
        // wins.
        animateHeight = Math.max(223, bubbleHeight + 35);

        circleX = center.x + animateWidth / 2 - 111.5f;
        // The ring sits 111.5 in from the box's right and bottom edges, so it lies under the right
        // end of the box.
        circleY = center.y + animateHeight / 2 - 111.5f;
        circleBounds.set(circleX - 106.5f, circleY - 106.5f, circleX + 106.5f, circleY + 106.5f);
        // The pill is left-aligned and begins 35 below the box top.
        bubbleRect.set(center.x - animateWidth / 2, center.y - animateHeight / 2 + 35f, center.x - animateWidth / 2 + bubbleWidth, center.y - animateHeight / 2 + 35f + bubbleHeight);
        // centerX + textWidth / 2 is the centre of the right half-circle; adding r / 1.414 in x
        // and subtracting it in y gives that circle's upper-right 45° point, about 56.6 out when r
        // = 80.
        bubblePath = buildWavePath(bubbleRect.centerX() + textWidth / 2 + bubbleHeight / 2 / 1.414f,  bubbleRect.centerY() - bubbleHeight / 2 / 1.414f, 80, 70);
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
        // The slide-out's end frame is also the total length.
        return FRAME_STAMPS[3];
    }

    @Override
    public int getStillFrame() {
        return 74;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At frame 0 only the base view's drawing happens.
        if (currentFrame == 0) {
            return;
        }

        canvas.save();
        // An offset of 1 places the group a full animateHeight down and −1 a full height up;
        // restore() undoes the shift.
        canvas.translate(0, animator.valueAt(currentFrame) * animateHeight);
        drawBubble(canvas);
        drawRing(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // Radius half the height gives a pill with fully round ends.
        drawRoundRectIn(canvas, bubbleRect, bubbleHeight / 2, bubbleHeight / 2, 0);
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
        // The text is centred in the pill, so it stays clear of the ring on the right.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }

    // curved bubble tail bending out to the right
    private Path buildWavePath(float startX, float startY, float width, float height) {
        Path path = new Path();
        // The path stays open; filling it closes it implicitly back to this start point.
        path.moveTo(startX, startY);
        // With 80 and 70, the curve bows out to the right, ending 80 right and about 23.3 up.
        path.rQuadTo(width / 2, 0, width, -height / 3);
        // Returns 80 to the left and 77 down, finishing about 53.7 below the start.
        path.rQuadTo(-width / 4, height * 1, -width, height * 1.1f);

        return path;
    }
}
