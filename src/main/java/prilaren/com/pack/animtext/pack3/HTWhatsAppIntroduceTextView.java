/*
 * Draws an intro card animation in which a picture grows and unrotates at the left while three
 * layered rounded bars extend rightward behind it and two strings are revealed through a clip that
 * follows the front bar. The constructors call init, which registers two eased segments on each of
 * five keyframe tracks. refreshTextStyles measures the strings and fills the rectangles that
 * drawBarsAndIcon and drawText read at currentFrame, so drawing depends on that layout having been
 * computed.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTWhatsAppIntroduceTextView extends AnimateTextView {
    
    /**
     * Indices 0–1 of each frame array are the entry segment and 2–3 the exit segment. The picture
     * scales from 0 to 1 and rotates from -77 to 0 degrees over frames 0–60, then reverses over
     * 250–310.
     */
    private static final int[] scaleFrames  = {  0,  60, 250, 310 };  
    private static final float[] scaleValues = { 0f,   1f,  1f,   0f }; 
    private static final int[] rotateFrames = {  0,  60, 250, 310 };  
    private static final float[] rotateValues = { -77, 0, 0, -77 }; 
    /**
     * The bar tracks are offset so they enter in the order tail (43), bubble (50), reveal (55) and
     * leave in the reverse order, leaving a visible step between layers.
     */
    private static final int[] revealFrames = { 55, 151, 152, 248 }; 
    private static final int[] bubbleFrames = { 50, 146, 164, 260 };    
    private static final int[] tailFrames   = { 43, 139, 171, 267 };    
    /**
     * The same 0→1→0 values drive the reveal, bubble and tail tracks; only their frames differ.
     */
    private static final float[] revealValues = { 0f, 1f, 1f, 0f };

    /**
     * The layout bounds with a 5% margin on each side, exposed through getFitRect and
     * getAnimateMaxWidth; they stay empty until refreshTextStyles fills them.
     */
    private RectF fitRect = new RectF();

    private int viewWidth = 0;
    private int viewHeight = 0;

    private RectF firstTextRect = new RectF();
    private float firstTextHeight = 0;
    private float firstTextWidth = 0;
    private RectF secondTextRect = new RectF();
    private float secondTextHeight = 0;
    private float secondTextWidth = 0;
    private RectF bubbleRect = new RectF();
    /**
     * The picture's square box, bubbleH on a side, with its right half lying over the bar's left
     * end.
     */
    private RectF contentRect = new RectF();

    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack rotateAnimator = new KeyframeTrack();
    protected KeyframeTrack revealAnimator = new KeyframeTrack();
    protected KeyframeTrack bubbleAnimator = new KeyframeTrack();
    protected KeyframeTrack tailAnimator = new KeyframeTrack();

    public HTWhatsAppIntroduceTextView(Context context) {
        super(context);
        init();
    }

    public HTWhatsAppIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // Shape style 0 fills the front reveal bar, 1 the middle bubble bar and 2 the rearmost
        // tail bar, as indexed in drawBarsAndIcon.
        shapeStyles = new ShapeStyle[]{
            new ShapeStyle(Color.parseColor("#FFFFFF")),
            new ShapeStyle(Color.parseColor("#23BC28")),
            new ShapeStyle(Color.parseColor("#1B9523")),
        };
        
        textStyles = new TextStyle[]{
            new TextStyle(100.0F),
            new TextStyle(100.0F),
        };
        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "whatsapp ";
        textStyles[1].fillPaint.setColor(Color.parseColor("#30D84D"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "+555 010 203";
    }

    private void setupAnimators() {
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], progress -> easeInOutCubic(progress));
        scaleAnimator.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], progress -> easeInOutCubic(progress));

        rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], progress -> easeInOutCubic(progress));
        rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3], rotateValues[2], rotateValues[3], progress -> easeInOutCubic(progress));

        revealAnimator.addKeyframe(revealFrames[0], revealFrames[1], revealValues[0], revealValues[1], progress -> easeInOutCubic(progress));
        revealAnimator.addKeyframe(revealFrames[2], revealFrames[3], revealValues[2], revealValues[3], progress -> easeInOutCubic(progress));

        bubbleAnimator.addKeyframe(bubbleFrames[0], bubbleFrames[1], revealValues[0], revealValues[1], progress -> easeInOutCubic(progress));
        bubbleAnimator.addKeyframe(bubbleFrames[2], bubbleFrames[3], revealValues[2], revealValues[3], progress -> easeInOutCubic(progress));

        tailAnimator.addKeyframe(tailFrames[0], tailFrames[1], revealValues[0], revealValues[1], progress -> easeInOutCubic(progress));
        tailAnimator.addKeyframe(tailFrames[2], tailFrames[3], revealValues[2], revealValues[3], progress -> easeInOutCubic(progress));
    }

    public void drawBarsAndIcon(Canvas canvas) {
        float scale = scaleAnimator.valueAt(currentFrame);
        float rotation = rotateAnimator.valueAt(currentFrame);
        float reveal = revealAnimator.valueAt(currentFrame);
        float bubble = bubbleAnimator.valueAt(currentFrame);
        float tail = tailAnimator.valueAt(currentFrame);

        // Every bar starts at bubbleRect.left and its width is the track value times the full
        // width. A rear bar stops being drawn once the bar before it is at 1 and covers its whole
        // span. For example, on exit at frame 200 the reveal bar is shrinking while bubble and
        // tail are still at 1, so only the bubble bar is drawn behind it.
        if (bubble < 1 && tail > 0) {
            drawRoundRectStyled(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + (bubbleRect.width() * tail), bubbleRect.bottom, 45.0F, 45.0F, 2);
        }
        if (reveal < 1 && bubble > 0) {
            drawRoundRectStyled(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + (bubbleRect.width() * bubble), bubbleRect.bottom, 45.0F, 45.0F, 1);
        }
        if (reveal > 0) {
            drawRoundRectStyled(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + (bubbleRect.width() * reveal), bubbleRect.bottom, 45.0F, 45.0F, 0);
        }

        // The transform is applied around the picture box's centre and undone by restore, so it
        // affects only the picture drawn over the bars.
        canvas.save();
        canvas.scale(scale, scale, contentRect.centerX(), contentRect.centerY());
        canvas.rotate(rotation, contentRect.centerX(), contentRect.centerY());
        drawPicRect(canvas, 0, contentRect, 0);
        canvas.restore();
    }

    public void drawText(Canvas canvas) {
        float reveal = revealAnimator.valueAt(currentFrame);
        // The clip's right edge is 100 px behind the reveal bar's edge; at full reveal it still
        // clears the text, which stops 200 px short of bubbleRect.right.
        float clipRight = bubbleRect.left + (bubbleRect.width() * reveal) - 100.0F;
        
        // The text is skipped entirely while the clip edge is left of where the first string
        // starts.
        if (clipRight > firstTextRect.left) {
            canvas.save();
            canvas.clipRect(bubbleRect.left, bubbleRect.top, clipRight, bubbleRect.bottom);
            // Both strings are drawn at their computed left edges and vertical centres with the 20
            // px line gap used in measuring.
            drawItemLines(canvas, textStyles[0], '\n', firstTextRect.left, firstTextRect.centerY(), 20.0F);
            drawItemLines(canvas, textStyles[1], '\n', secondTextRect.left, secondTextRect.centerY(), 20.0F);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        viewWidth = getWidth();
        viewHeight = getHeight();
        
        // A temporary Paint takes a copy of each fill paint for measuring, leaving the styles
        // untouched.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20.0F, paint, true);
        paint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20.0F, paint, true);

        // The height is the taller string plus 160 px of padding. The width is both strings plus
        // 400 px of side padding plus bubbleH/2 hidden under the picture. For example, text 100
        // high gives bubbleH 260, and widths 450 and 650 give bubbleW 1630.
        float bubbleH = Math.max(firstTextHeight, secondTextHeight) + 80.0F * 2;
        float bubbleW = firstTextWidth + secondTextWidth + 200.0F * 2 + bubbleH / 2f;
    
        // The picture-plus-bar group, bubbleW + bubbleH/2 wide, is centred on center.x; the bar
        // begins bubbleH/2 to the right of the picture's left edge.
        float bubbleLeft = center.x - (bubbleW + bubbleH / 2f) / 2f + bubbleH / 2f;
        bubbleRect.set(bubbleLeft, center.y - bubbleH / 2, bubbleLeft + bubbleW, center.y + bubbleH / 2);
        float cLeft = center.x - (bubbleW + bubbleH / 2f) / 2f;
        contentRect.set(cLeft, center.y - bubbleH / 2, cLeft + bubbleH, center.y + bubbleH / 2);
        // The strings are laid out right to left: the second ends 200 px inside the bar, and the
        // first sits immediately before it.
        secondTextRect.set(bubbleRect.right - 200.0F - secondTextWidth, center.y - secondTextHeight / 2, bubbleRect.right - 200.0F, center.y + secondTextHeight / 2);
        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2, secondTextRect.left, center.y + firstTextHeight / 2);

        // A margin of 5% of the group width is added on the left and right, and 5% of the bar
        // height on the top and bottom.
        fitRect.set(
            contentRect.left - ((bubbleRect.right - contentRect.left) * 0.05f),
            bubbleRect.top - (bubbleRect.height() * 0.05f),
            bubbleRect.right + ((bubbleRect.right - contentRect.left) * 0.05f),
            bubbleRect.bottom + (bubbleRect.height() * 0.05f)
        );
    }

    /**
     * Sets up the tracks, then the styles, then loads the pictures; both constructors call it
     * after the base constructor.
     */
    public void init() {
        setupAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Taken from the last computed layout and 0 before the first one.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // At frame 151 the reveal track reaches 1, the last track to do so, so the card is
        // complete.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // The final scale and rotate keyframe, where the picture is back at scale 0.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order base, then bars and picture, then text puts the text on the top layer.
        super.onDraw(canvas);
        drawBarsAndIcon(canvas);
        drawText(canvas);
    }
}
