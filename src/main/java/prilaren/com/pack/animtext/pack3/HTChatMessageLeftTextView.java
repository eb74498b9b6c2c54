/*
 * Draws a chat bubble with a tail at its upper left, its message centered inside and a caption
 * beneath it. The bubble pops in by scaling up from the tail corner, then rises while fading out.
 * refreshTextStyles measures both texts and places the bubble at the right of an overall box
 * around the inherited center. It also builds the bubble path and sets fitRect, and drawBubble
 * reads these results at each frame. setupAnimators builds the tracks once: scale over frames 30
 * to 80, then offset and alpha together over 81 to 121.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTChatMessageLeftTextView extends AnimateTextView {
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF text1Rect = new RectF();
    private float text1Height = 0;
    private float text1Width = 0;

    private RectF text2Rect = new RectF();
    private float text2Height = 0;
    private float text2Width = 0;
    private float bubbleHeight = 0;
    private float bubbleWidth = 0;

    private RectF bubbleRect = new RectF();
    private Path bubblePath = new Path();

    // anim
    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack offsetAnim = new KeyframeTrack();
    protected KeyframeTrack alphaAnim = new KeyframeTrack();

    public HTChatMessageLeftTextView(Context context) {
        super(context);
        init();
    }

    public HTChatMessageLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        this.shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#7031ff"))
        };
        // CornerPathEffect with radius 35 rounds the bubble path's corners, including the tail
        // point.
        CornerPathEffect effect1 = new CornerPathEffect(35);
        this.shapeStyles[0].setPathEffect(effect1);

        this.textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(50),
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#EBCBEE"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "Thats really cool I have been looking\nfor this fo a long time";

        textStyles[1].fillPaint.setColor(Color.parseColor("#E0C8FF"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "11.15Pm, Sunday";
    }


    private void setupAnimators() {
        BezierEasing scaleEasing = new BezierEasing(0.51f, 0, 0.12f, 0.99f, false);

        this.scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1],  scaleEasing);
        this.offsetAnim.addKeyframe(offsetFrames[0], offsetFrames[1], offsetValues[0], offsetValues[1], v -> easeInOutCubic(v));
        this.alphaAnim.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1],  v -> easeInOutCubic(v));

    }


    /**
     * Nothing is drawn while alpha is 0 or below. Otherwise the alpha goes on both text styles and
     * the shape style, and everything is drawn under one scale and translate. The alphas are then
     * set back to 255, so these shared styles are not left faded. Example: alpha 0.5 gives (int)
     * 127.5 = 127.
     */
    public void drawBubble(Canvas canvas) {
        float scale = scaleAnim.valueAt(currentFrame);
        // offsetAnim goes from 0 to -1, so the bubble rises by up to one bubbleHeight as it fades.
        float dy = offsetAnim.valueAt(currentFrame) * bubbleHeight;
        float alpha = alphaAnim.valueAt(currentFrame);

        if (alpha > 0) {
            this.textStyles[0].setAlpha((int) (255 * alpha));
            this.textStyles[1].setAlpha((int) (255 * alpha));

            this.shapeStyles[0].setAlpha((int) (255 * alpha));

            canvas.save();
            // Scaling pivots on the bubble's top-left corner, where the tail sits, and the caption
            // is scaled with the bubble. Because translate follows scale, dy is applied in scaled
            // units.
            canvas.scale(scale, scale, bubbleRect.left, bubbleRect.top);
            canvas.translate(0, dy);
            drawPathStyled(canvas, bubblePath, 0);

            drawItemLines(canvas, this.textStyles[0], '\n', this.text1Rect.left, this.text1Rect.centerY(), 30);
            drawItemLines(canvas, this.textStyles[1], '\n', this.text2Rect.left, this.text2Rect.centerY(), 30);

            canvas.restore();

            this.textStyles[0].setAlpha(255);
            this.textStyles[1].setAlpha(255);
            this.shapeStyles[0].setAlpha(255);
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint tempPaint = new Paint();
        // 计算文本尺寸
        tempPaint.set(this.textStyles[0].fillPaint);

        this.text1Width = this.maxLineWidth(splitLines(this.textStyles[0].text, '\n'), tempPaint);
        this.text1Height = measureMultiLine(this.textStyles[0].text, '\n', 30, tempPaint, true);

        tempPaint.set(this.textStyles[1].fillPaint);
        this.text2Width= this.maxLineWidth(splitLines(this.textStyles[1].text, '\n'), tempPaint);
        this.text2Height = measureMultiLine(this.textStyles[1].text, '\n', 30, tempPaint, true);

        // bubbleHeight covers the bubble (text1Height + 200), a gap of 30 and the caption.
        // bubbleWidth is the wider of the bubble and the caption plus its inset of 50. Example: a
        // message 600 by 150 and a caption 250 by 45 give a box 800 by 425.
        float padding = 200;
        float extraWidth2 = 50;
        bubbleHeight = this.text1Height + padding + this.text2Height + 30;
        bubbleWidth = Math.max(this.text1Width + padding, this.text2Width + extraWidth2);

        // The bubble is anchored to the box's right edge, so when the caption is wider, the extra
        // width lies to the bubble's left.
        float right = center.x + bubbleWidth / 2;
        float top = center.y - bubbleHeight / 2;
        bubbleRect.set(right - (this.text1Width + padding), top, right, top + (this.text1Height + padding));
        // bubble with a tail at the top-left corner
        bubblePath.reset();
        // The outline runs along the bottom and the right side, then along the top to 35/3 short
        // of the left corner. It goes out to the tail tip, 35 left of and 17.5 above that corner,
        // and comes back in 35/3 below the corner.
        bubblePath.moveTo(bubbleRect.left, bubbleRect.bottom);
        bubblePath.lineTo(bubbleRect.right, bubbleRect.bottom);
        bubblePath.lineTo(bubbleRect.right, bubbleRect.top);
        bubblePath.lineTo(bubbleRect.left + 35 / 3f, bubbleRect.top);
        bubblePath.lineTo(bubbleRect.left - 35, bubbleRect.top - 35 / 2f);
        bubblePath.lineTo(bubbleRect.left, bubbleRect.top + 35 / 3f);
        bubblePath.lineTo(bubbleRect.left, bubbleRect.bottom);
        bubblePath.close();

        float captionInset = 50;
        // The message is centered, so the 200 of padding splits into 100 on every side of it.
        text1Rect.set(
                bubbleRect.centerX() - this.text1Width / 2,
                bubbleRect.centerY() - this.text1Height / 2,
                bubbleRect.centerX() + this.text1Width / 2,
                bubbleRect.centerY() + this.text1Height / 2);

        // The caption sits 30 below the bubble, with its right edge 50 in from the bubble's right.
        // Its bottom lands exactly on the box bottom given by bubbleHeight.
        text2Rect.set(
                bubbleRect.right - this.text2Width - captionInset,
                bubbleRect.bottom + 30,
                bubbleRect.right - captionInset,
                bubbleRect.bottom + 30 + this.text2Height);

        // fitRect pads the box by 5% of its size on each side. The 800 by 425 example gives dx 40
        // and dy 21.25.
        float originLeft = center.x - bubbleWidth/2;
        float originRight = center.x + bubbleWidth/2;
        float originTop = center.y - bubbleHeight/2;
        float originBottom = center.y + bubbleHeight/2;
        float dx = (originRight - originLeft) * 0.05f;
        float dy = (originBottom - originTop) * 0.05f;
        fitRect.set(originLeft - dx, originTop - dy, originRight + dx, originBottom + dy);
    }

    public void init() {
        setupAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 80 is where the scale-in ends, one frame before the rise and fade start at 81.
        return 80;
    }

    @Override
    public int getTotalFrame() {
        // 121 is the end frame of the offset and alpha tracks.
        return 121;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubble(canvas);
    }

    /**
     * Each pair holds the start and end frame, or the start and end value, of one keyframe. Offset
     * and alpha share a span, so the rise and the fade stay in step.
     */
    private static final int[] scaleFrames = {30, 80};
    private static final float[] scaleValues = {0, 1};
    private static final int[] offsetFrames = {81, 121};
    private static final float[] offsetValues = {0, -1};
    private static final int[] alphaFrames = {81, 121};
    private static final float[] alphaValues = {1, 0};

}
