/*
 * Draws a pill-shaped message bubble with centered text beside a round picture at its lower right,
 * and the whole group slides up into view and later up and out. refreshTextStyles derives every
 * size and rectangle from the measured text around center. onDraw relies on those values: it
 * shifts the canvas by a keyframed fraction of animHeight, then paints the bubble, the icon and
 * the text in that order, so the text lands on top of the bubble.
 */
package prilaren.com.pack.animtext.pack15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMessage8TextView extends AnimateTextView {

    /**
     * The two segments are frames 0–50 and 75–131; no segment covers 50–75, and the still frame 74
     * falls inside that span.
     */
    private static final int[] frameStarts = {0, 50, 75, 131};
    private KeyframeTrack interpolator = new KeyframeTrack();
    private float boxWidth, bubbleHeight;
    private float textWidth, textBlockHeight;
    private float animWidth, animHeight;
    private float iconLeft, iconTop;
    private RectF bubbleRect = new RectF();
    private RectF iconRect = new RectF();
    private Paint textPaint = new Paint();

    public HTMessage8TextView(Context context) {
        super(context);
        init();
    }

    public HTMessage8TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();
        // Radii of half the bubble height round each short end into a full semicircle.
        drawRoundRectIn(canvas, bubbleRect, bubbleHeight / 2f, bubbleHeight / 2f, 0);
        canvas.restore();
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();
        drawPicRectWith(canvas, 0, iconRect, textPaint);
        // A radius of 106.5 equals the half-size of iconRect, so the circle traces the picture's
        // edge.
        drawCircleStyled(canvas, iconLeft, iconTop, 106.5f, 1);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // With CENTER alignment the lines center on the bubble; the spacing of 16 must match the
        // one passed to measureMultiLine.
        drawItemLines(canvas, textStyles[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);
        canvas.restore();
    }

    private void init() {
        initTextStyles();
        setupAnimators();
    }

    private void initTextStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#2284FF")), new ShapeStyle(0xFFFFFFFF)};
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(10);

        textStyles = new TextStyle[]{new TextStyle(48)};
        textStyles[0].text = "Hi, how are you?";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        // Multiplied by animHeight in onDraw, a value of 1 puts the group one full height lower,
        // since positive y is down; it eases up to rest by frame 50.
        interpolator.addKeyframe(frameStarts[0], frameStarts[1], 1f, 0f,
                v -> easeOutCubic(v));
        interpolator.addKeyframe(frameStarts[2], frameStarts[3], 0f, -1f,
                v -> easeInCubic(v));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = measureItemWidth(textStyles[0]);
        textBlockHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        // Adds 100 of padding to the text height; for example, text 60 tall gives a 160 bubble,
        // and boxWidth adds that 160 so each rounded end gets 80.
        bubbleHeight = 100f + textBlockHeight;
        boxWidth = bubbleHeight + textWidth;

        animWidth = boxWidth + (246 + 34 + 23);
        // The height is at least 223, so a one-line bubble still leaves room for the 213-wide
        // icon.
        animHeight = Math.max(188 + 35f, bubbleHeight + 35f);

        // The icon center sits 111.5 in from the right and bottom edges; less the 106.5 radius,
        // that leaves a 5 margin.
        iconLeft = center.x + animWidth / 2 - 111.5f;
        iconTop = center.y + animHeight / 2 - 111.5f;
        iconRect.set(iconLeft - 106.5f, iconTop - 106.5f, iconLeft + 106.5f, iconTop + 106.5f);

        // The bubble starts at the left edge of the animation area, 35 below its top.
        bubbleRect.set(center.x - animWidth / 2, center.y - animHeight / 2 + 35, center.x - animWidth / 2 + boxWidth,
                center.y - animHeight / 2 + 35 + bubbleHeight);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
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

        if (currentFrame == 0) return;

        canvas.save();
        canvas.translate(0, interpolator.valueAt(currentFrame) * animHeight);
        drawBubble(canvas);
        drawIcon(canvas);
        drawText(canvas);
        canvas.restore();
    }
}
