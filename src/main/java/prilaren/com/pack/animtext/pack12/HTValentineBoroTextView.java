/*
 * Animates a dark rounded bubble holding one white text: the bubble widens and opens vertically,
 * the text rises into it, and pic 0 slides in from the left while fading in. refreshTextStyles
 * measures the text, sizes the bubble and icon, and rewrites the size-dependent keyframe values.
 * onDraw then draws the bubble, text and icon in that order, since drawBubble builds the
 * bubbleRect and bubblePath that drawText reads.
 */
package prilaren.com.pack.animtext.pack12;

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

public class HTValentineBoroTextView extends AnimateTextView {
    public HTValentineBoroTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineBoroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static final int[] widthFrames = {2, 92};
    private static final int[] fadeFrames = {4, 94};
    private static final int[] offsetFrames = {0, 90};
    private static final int[] alphaFrames = {10, 100};

    private KeyframeTrack widthAnim = new KeyframeTrack();
    private KeyframeTrack heightAnim = new KeyframeTrack();
    private KeyframeTrack textAnim = new KeyframeTrack();
    private KeyframeTrack offsetAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    /**
     * One easing shared by all five keyframes.
     */
    private BezierEasing interpolator = new BezierEasing( 0.75f,0,0.25f,1,false);

    private float boxWidth;
    private float boxHeight;

    private float textWidth;
    private float textHeight;
    private float textBoxWidth;
    private float bubbleSize;
    private float iconSize;

    private RectF bubbleRect = new RectF();
    private Path bubblePath = new Path();
    private RectF iconRect = new RectF();
    private Paint iconPaint = new Paint();

    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#181818"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(60),
        };

        textStyles[0].text = "Happy Valentine's Day";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // refreshTextStyles overwrites the size-based values given here, including the text and
        // icon start offsets, so these hold only until it runs.
        widthAnim.addKeyframe(widthFrames[0],widthFrames[1],0.67f * textBoxWidth,textBoxWidth,interpolator);
        heightAnim.addKeyframe(widthFrames[0],widthFrames[1],0,bubbleSize,interpolator);
        // The end stays 0 and refreshTextStyles sets the start to bubbleSize, so the text rises
        // from one bubble height below centre into place.
        textAnim.addKeyframe(fadeFrames[0],fadeFrames[1],0,0,interpolator);
        offsetAnim.addKeyframe(offsetFrames[0],offsetFrames[1],-55f,0,interpolator);
        // alphaAnim feeds Paint.setAlpha directly, hence the range 0 to 255.
        alphaAnim.addKeyframe(alphaFrames[0],alphaFrames[1],0,255,interpolator);

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // 重新计算text
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        // 20 is the same value drawText passes to drawItemLines.
        textHeight = measureMultiLine(textStyles[0].text, '\n',20, textStyles[0].fillPaint, true);

        // For example, a 300 × 70 text gives textBoxWidth 360, bubbleSize 134, boxWidth 501 and
        // iconSize 201. The icon size becomes boxHeight because the icon is taller than the
        // bubble.
        textBoxWidth = textWidth + 30 * 2;
        bubbleSize = textHeight + 32 * 2;
        boxWidth = textBoxWidth + bubbleSize + 7;
        boxHeight = bubbleSize;

        widthAnim.getKeyframe(0).setStartValue(0.67f * textBoxWidth);
        widthAnim.getKeyframe(0).setEndValue(textBoxWidth);

        heightAnim.getKeyframe(0).setEndValue(bubbleSize);
        // The icon starts bubbleSize + 55 px left of its rest position, which is 189 px when
        // bubbleSize is 134.
        offsetAnim.getKeyframe(0).setStartValue(-(bubbleSize+55));
        textAnim.getKeyframe(0).setStartValue(bubbleSize);
        iconSize = 1.5f * bubbleSize;
        boxHeight = iconSize;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return boxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return boxWidth ;
    }

    @Override
    public int getStillFrame() {
        // All tracks finish by frame 100.
        return 100;
    }

    @Override
    public int getTotalFrame() {
        return 100 + 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBubble(canvas);
        drawText(canvas);
        drawIcon(canvas);
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();

        float width = widthAnim.valueAt(currentFrame);
        float height = heightAnim.valueAt(currentFrame);

        // Centres the bubble on the right-hand textBoxWidth of the box, so at full width its right
        // edge meets the box edge.
        float tc = center.x + boxWidth / 2 - textBoxWidth / 2;

        bubbleRect.set(tc - width / 2,center.y - height / 2,tc + width / 2,center.y + height / 2);
        bubblePath.reset();
        // bubblePath copies this frame's rect for drawText's clip.
        bubblePath.addRoundRect(bubbleRect,20,20, Path.Direction.CW);

        drawRoundRectIn(canvas,bubbleRect,20,20,0);

        canvas.restore();
    }

    private void drawText(Canvas canvas){
        canvas.save();

        float cy = bubbleRect.centerY();
        float offy = textAnim.valueAt(currentFrame);

        // Clipping to the rounded bubble hides whatever part of the rising text is still outside
        // it.
        canvas.clipPath(bubblePath);

        drawItemLines(canvas,textStyles[0],'\n',bubbleRect.centerX(),cy + offy,20);

        canvas.restore();
    }

    private void drawIcon(Canvas canvas){
        if(!hasPic(0)){
            return;
        }
        canvas.save();

        // The icon centre sits half a bubbleSize from the box's left edge, so the 1.5 × bubbleSize
        // icon spills past that edge. With bubbleSize 134 it spans -33.5 to 167.5 from the left
        // edge, while the bubble starts at 141.
        float tc = center.x - (boxWidth - bubbleSize) / 2;

        iconRect.set(tc - iconSize / 2,center.y - iconSize / 2, tc + iconSize / 2, center.y + iconSize / 2);

        float offx = offsetAnim.valueAt(currentFrame);
        float alpha = alphaAnim.valueAt(currentFrame);

        // Only the x offset animates; the icon stays vertically centred.
        iconRect.offset(offx, 0);
        iconPaint.setAlpha((int) alpha);

        // Draws pic 0 from picBitmaps with the source rect picRects[0], so iconPaint's alpha
        // applies.
        canvas.drawBitmap(picBitmaps[0], picRects[0], iconRect, iconPaint);

        canvas.restore();
    }
}
