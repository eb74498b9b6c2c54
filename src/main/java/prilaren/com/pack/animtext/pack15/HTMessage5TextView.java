/*
 * Draws a chat message that slides in from below, holds, and then slides out upwards: a
 * pill-shaped green bubble on the right, a curved tail on the bubble's left end, a stroked ring at
 * the top-left of the box, and the text centred in the pill. refreshTextStyles measures the text
 * and works out the pill, the ring and the tail start from that measurement and the view centre.
 * onDraw moves the canvas by the keyframe offset times animateHeight and draws the bubble, then
 * the ring, then the text. The draw helpers only read fields set in refreshTextStyles.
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

public class HTMessage5TextView extends AnimateTextView {

    /**
     * Vertical offset track; it is filled by startAnimations and read in onDraw.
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

    public HTMessage5TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage5TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * textStyles[0] must exist before refreshTextStyles measures it, so the styles are set up
     * here.
     */
    private void init() {
        initStyles();
        startAnimations();
    }

    private void initStyles() {
        // Index 0 fills the pill and the tail; index 1 strokes the ring 10 wide in white.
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
        // No keyframe spans frames 50 to 75; getStillFrame's 74 lies there.
        animator.addKeyframe(FRAME_STAMPS[2], FRAME_STAMPS[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        // The '\n' and 16 match drawItemLines, keeping the measured and drawn heights equal.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        bubbleHeight = textHeight + 50 * 2;
        // Adding the full height makes the straight part of the pill exactly textWidth long, with
        // a half-circle of radius bubbleHeight / 2 at each end; for example, text 300 by 60 gives
        // a bubble of 460 by 160.
        bubbleWidth = textWidth + bubbleHeight;
        animateWidth = bubbleWidth + 303;
        // With that 160-high bubble, 160 + 35 = 195, which is below 223, so the ring's 213 plus 5
        // on each side sets the height.
        animateHeight = Math.max(223, bubbleHeight + 35);

        circleX = center.x - animateWidth / 2 + 5 + 106.5f;
        // Ring centre is 111.5 (radius plus 5) in from the box's top-left corner.
        circleY = center.y - animateHeight / 2 + 5 + 106.5f;
        circleBounds.set(circleX - 106.5f, circleY - 106.5f, circleX + 106.5f, circleY + 106.5f);
        // The pill is right-aligned and begins 35 below the box top.
        bubbleRect.set(center.x + animateWidth / 2 - bubbleWidth, center.y - animateHeight / 2 + 35f, center.x + animateWidth / 2, center.y - animateHeight / 2 + 35f + bubbleHeight);
        // centerX − textWidth / 2 is the centre of the left half-circle; stepping back by r /
        // 1.414 in x and y reaches that circle's upper-left 45° point. With r = 80, that is about
        // 56.6 left of and above the circle centre.
        bubblePath = buildWavePath(bubbleRect.centerX() - textWidth / 2 - bubbleHeight / 2 / 1.414f, bubbleRect.centerY() - bubbleHeight / 2 / 1.414f, 80, 70);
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
        // The animation runs for 131 frames, the end of the slide-out.
        return FRAME_STAMPS[3];
    }

    @Override
    public int getStillFrame() {
        return 74;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing of this view is drawn at frame 0.
        if (currentFrame == 0) {
            return;
        }

        canvas.save();
        // The offset goes from a full height below (1) to rest (0), then to a full height above
        // (−1).
        canvas.translate(0, animator.valueAt(currentFrame) * animateHeight);
        drawBubble(canvas);
        drawRing(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // A corner radius of half the height turns the rectangle into a pill.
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
        // The text is centred in the pill, between the two half-circles.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }

    // curved bubble tail bending out to the left
    private Path buildWavePath(float startX, float startY, float width, float height) {
        Path path = new Path();
        // The path is left open; a filled Android path closes implicitly, so the fill joins the
        // end back to the start.
        path.moveTo(startX, startY);
        // With width 80 and height 70, the first curve ends 80 to the left and about 23.3 above
        // the start.
        path.rQuadTo(-width / 2, 0, -width, -height / 3);
        // This curve comes back 80 to the right and 77 down, ending about 53.7 below the start, on
        // or inside the pill.
        path.rQuadTo(width / 4, height * 1, width, height * 1.1f);

        return path;
    }
}
