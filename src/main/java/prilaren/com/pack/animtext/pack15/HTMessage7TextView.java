/*
 * Draws a tail-less blue pill with white text on the right of the box and a stroked ring at its
 * top-left; the group slides in from below, holds, then slides out upwards. refreshTextStyles sets
 * the pill, ring and box sizes from the measured text and the view centre. onDraw shifts the
 * canvas by the keyframe offset times animateHeight and draws the pill, the ring and the text in
 * that order.
 */
package prilaren.com.pack.animtext.pack15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMessage7TextView extends AnimateTextView {

    /**
     * Vertical offset stages from startAnimations, read in onDraw per frame.
     */
    private KeyframeTrack animator = new KeyframeTrack();

    private RectF bubbleRect = new RectF();
    private RectF circleBounds = new RectF();
    private Paint circlePaint = new Paint();

    private float bubbleWidth, bubbleHeight, textWidth, textHeight;
    private float circleX, circleY;
    private float animateWidth, animateHeight;

    // start and end frames of the slide-in and slide-out stages
    private static final int[] FRAME_STAMPS = {0, 50, 75, 131};

    public HTMessage7TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * refreshTextStyles reads textStyles[0], which initStyles creates, so the styles come first.
     */
    private void init() {
        initStyles();
        startAnimations();
    }

    private void initStyles() {
        // Style 0 is the pill fill; style 1 strokes the ring 10 wide in white.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(0xff2284ff),
                new ShapeStyle(0xffffffff),
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(10);

        textStyles = new TextStyle[]{new TextStyle(48)};
        textStyles[0].text = "Hi, how are you?";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        // White text on the blue pill.
        textStyles[0].fillPaint.setColor(0xffffffff);
    }

    private void startAnimations() {
        // vertical offset as a fraction of the height: slides in from below, then out upwards
        animator.addKeyframe(FRAME_STAMPS[0], FRAME_STAMPS[1], 1, 0, f -> easeOutCubic(f));
        // Neither stage covers frames 50 to 75; the still frame 74 lies in between.
        animator.addKeyframe(FRAME_STAMPS[2], FRAME_STAMPS[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The '\n' and 16 mirror the drawItemLines call, so the measurement matches the drawing.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        bubbleHeight = textHeight + 50 * 2;
        // The pill width is textWidth plus two half-circles of radius bubbleHeight / 2; text 300
        // by 60 gives 460 by 160, and a box 763 wide.
        bubbleWidth = textWidth + bubbleHeight;
        animateWidth = bubbleWidth + 303;
        // 160 + 35 = 195 is under 223, so the ring's 213 plus 5 on each side sets the height.
        animateHeight = Math.max(223, bubbleHeight + 35);

        // The ring centre is 111.5 (radius 106.5 plus 5) in from the box's left and top edges.
        circleX = center.x - animateWidth / 2 + 5 + 106.5f;
        circleY = center.y - animateHeight / 2 + 5 + 106.5f;
        circleBounds.set(circleX - 106.5f, circleY - 106.5f, circleX + 106.5f, circleY + 106.5f);
        // The pill is right-aligned and starts 35 below the box top, which leaves 303 on the left
        // for the ring.
        bubbleRect.set(center.x + animateWidth / 2 - bubbleWidth, center.y - animateHeight / 2 + 35f, center.x + animateWidth / 2, center.y - animateHeight / 2 + 35f + bubbleHeight);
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
        // The slide-out ends at 131, so that is the total frame count.
        return FRAME_STAMPS[3];
    }

    @Override
    public int getStillFrame() {
        return 74;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frame 0 shows only what super.onDraw draws.
        if (currentFrame == 0) {
            return;
        }

        canvas.save();
        // 1 means a full animateHeight below, 0 the resting place, and −1 a full height above.
        canvas.translate(0, animator.valueAt(currentFrame) * animateHeight);
        drawBubble(canvas);
        drawRing(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // A corner radius of half the height makes the ends fully round.
        drawRoundRectIn(canvas, bubbleRect, bubbleHeight / 2, bubbleHeight / 2, 0);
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
        // The text is centred on the pill rather than the box.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }
}
