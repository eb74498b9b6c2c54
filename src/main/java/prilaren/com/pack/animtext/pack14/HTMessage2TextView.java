/*
 * Animates a chat-message card. A filled blue bubble with a tail holds the centred title, and a
 * framed circular picture sits to its right. A subtitle under the bubble is revealed left to right
 * by a sliding alpha gradient, and a check-mark stroke beside it draws itself in.
 * refreshTextStyles measures both texts and derives every rectangle, the tail path and the
 * PathMeasure read by drawProgressLine, so it has to run before onDraw. onDraw shifts the whole
 * group vertically by a keyframed fraction of animHeight, then draws the parts in a fixed order.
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

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMessage2TextView extends AnimateTextView {

    /**
     * Frame bounds for the vertical slide: in over frames 0–50 and out over 75–131; 131 also
     * matches getTotalFrame.
     */
    private static final int[] phaseFrames = {0, 50, 75, 131};
    private static final int[] fadeInFrames = {14, 46};
    /**
     * Frames over which the check mark grows from nothing to full length; 74 is also the still
     * frame.
     */
    private static final int[] scrollFrames = {36, 74};

    private KeyframeTrack revealAnimator;
    private KeyframeTrack scrollAnimator;
    private KeyframeTrack moveAnimator;

    private float titleWidth;
    private float titleHeight;
    private float subtitleWidth;
    private float subtitleHeight;

    private float bubbleWidth;
    private float bubbleHeight;
    private float animWidth;
    private float animHeight;
    /**
     * Centre of the circular picture; boxTop is also the shared vertical centre of the bubble and
     * the circle.
     */
    private float boxLeft;
    private float boxTop;
    private PathMeasure pathMeasure;

    private RectF bubbleRect = new RectF();
    private Path tailPath = new Path();
    private Path linePath = new Path();
    private RectF circleRect = new RectF();
    private Paint circlePaint = new Paint();

    public HTMessage2TextView(Context context) {
        super(context);
        revealAnimator = new KeyframeTrack();
        scrollAnimator = new KeyframeTrack();
        moveAnimator = new KeyframeTrack();
        init();
    }

    public HTMessage2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        revealAnimator = new KeyframeTrack();
        scrollAnimator = new KeyframeTrack();
        moveAnimator = new KeyframeTrack();
        init();
    }

    /**
     * Builds the tail from two relative quadratic curves. With length 80 and barWidth 60 it starts
     * 15 above the corner, curves to 40 right and 15 below it, then returns to 20 left of the
     * corner on the bottom edge, so the filled shape overlaps the bubble's corner.
     */
    private Path createTailPath(float startX, float startY, float length, float barWidth) {
        Path p = new Path();
        p.moveTo(startX, startY - barWidth / 4f);
        p.rQuadTo(length / 2 * 0.4f, barWidth / 2 * 0.8f, length / 2, barWidth / 2);
        p.rQuadTo(-length / 2, 0, -length / 2 * 3 / 2, -barWidth / 4);
        return p;
    }

    private void drawBubble(Canvas canvas) {
        canvas.save();

        // shapeStyles[0] is shared with drawProgressLine, which switches it to STROKE, so FILL is
        // set again on every frame before the tail and bubble are painted.
        shapeStyles[0].setStyle(Paint.Style.FILL);
        drawPathStyled(canvas, tailPath, 0);
        drawRoundRectIn(canvas, bubbleRect, 20, 20, 0);

        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();

        // Picture 0 fills circleRect, then style 1 (white, 10 px stroke) rings it at the same
        // 106.5 radius.
        drawPicRectWith(canvas, 0, circleRect, circlePaint);
        drawCircleStyled(canvas, boxLeft, boxTop, 106.5f, 1);

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();

        drawItemLines(canvas, textStyles[0],
                '\n',
                bubbleRect.centerX(), bubbleRect.centerY(),
                16);

        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();

        // The subtitle's right edge sits 60 px inside the bubble's right edge, and its top sits 20
        // px below the bubble.
        float str2CenterX = bubbleRect.right - 60 - subtitleWidth / 2;
        float str2CenterY = bubbleRect.bottom + 20 + subtitleHeight / 2;
        float scrollValue = this.revealAnimator.valueAt(this.currentFrame);

        int textColor = textStyles[1].fillPaint.getColor();
        // Gradient runs from the opaque text colour to the same colour at zero alpha over half a
        // subtitle width; CLAMP keeps everything left of it opaque and everything right of it
        // transparent. With scroll 0 it ends at the text's left edge, so the text is hidden; at
        // 1.5 × width it starts at the right edge, so the text is fully shown.
        textStyles[1].fillPaint.setShader(new LinearGradient(
                str2CenterX - subtitleWidth / 2 - subtitleWidth * 0.5f + scrollValue,
                str2CenterY,
                str2CenterX - subtitleWidth / 2 + scrollValue,
                str2CenterY,
                new int[]{0xff000000 | textColor, textColor & 0x00ffffff},
                new float[]{0, 1},
                Shader.TileMode.CLAMP));

        drawItemLines(canvas, textStyles[1],
                '\n',
                str2CenterX, str2CenterY,
                10);

        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();

        loadPicBitmaps();
    }

    private void drawProgressLine(Canvas canvas) {
        canvas.save();

        shapeStyles[0].setStyle(Paint.Style.STROKE);

        if (linePath == null) linePath = new Path();

        linePath.reset();
        // Copies the leading fraction of the check-mark polyline into linePath; the fraction eases
        // from 0 to 1 over scrollFrames.
        pathMeasure.getSegment(0, pathMeasure.getLength() * scrollAnimator.valueAt(this.currentFrame), linePath, true);

        drawPathStyled(canvas, linePath, 0);

        canvas.restore();
    }

    private void initStyles() {
        this.shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#2680FC")),
                new ShapeStyle(Color.WHITE),
        };
        // Style 0 paints the bubble filled and the check mark as a 5 px round-capped stroke; style
        // 1 is the white circle frame.
        shapeStyles[0].setStrokeCap(Paint.Cap.ROUND);
        shapeStyles[0].setStrokeWidth(5);
        shapeStyles[1].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setStrokeWidth(10);

        this.textStyles = new TextStyle[]{
                new TextStyle(48),
                new TextStyle(30)
        };
        this.textStyles[0].text = "Hi, how are you?";
        this.textStyles[0].setTextAlign(Paint.Align.CENTER);
        this.textStyles[0].fillPaint.setColor(Color.WHITE);
        this.textStyles[1].text = "11.15pm, Sunday";
        this.textStyles[1].setTextAlign(Paint.Align.CENTER);
        this.textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // Both values are 0 here; refreshTextStyles sets the end value to 1.5 × subtitle width
        // once the text is measured.
        revealAnimator.addKeyframe(fadeInFrames[0], fadeInFrames[1], 0, 0, (t) -> easeInQuad(t));
        scrollAnimator.addKeyframe(scrollFrames[0], scrollFrames[1], 0, 1, (t) -> easeOutQuad(t));
        // Fractions of animHeight: 1 puts the group one full height below its rest position, 0 is
        // rest, and −1 is one height above.
        moveAnimator.addKeyframe(phaseFrames[0], phaseFrames[1], 1, 0, (t) -> easeOutCubic(t));
        moveAnimator.addKeyframe(phaseFrames[2], phaseFrames[3], 0, -1, (t) -> easeInCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        titleWidth = measureItemWidth(this.textStyles[0]);
        titleHeight = measureMultiLine(
                this.textStyles[0].text, '\n', 16, this.textStyles[0].fillPaint, true);
        subtitleWidth = measureItemWidth(this.textStyles[1]);
        subtitleHeight = measureMultiLine(
                this.textStyles[1].text, '\n', 10, this.textStyles[1].fillPaint, true);

        // Adds 126 px and 116 px of padding around the title. Example: a 200×60 title gives a
        // 326×176 bubble and animWidth 609, of which 283 px hold a 60 px gap and the 223 px circle
        // slot.
        bubbleWidth = titleWidth + 126;
        bubbleHeight = titleHeight + 116;
        // width
        animWidth = bubbleWidth + 283;
        // height
        float h1 = Math.max(111.5f, bubbleHeight / 2);
        // h1 is the height above the shared centre line and h2 the height below it, each at least
        // the circle's 111.5 radius; h2 also holds the 20 px gap and the subtitle.
        float h2 = Math.max(111.5f, bubbleHeight / 2 + 20 + subtitleHeight);
        animHeight = h1 + h2;

        // The circle centre sits 111.5 px inside the right edge, so its 106.5 radius leaves 5 px
        // for half the 10 px frame stroke.
        boxLeft = center.x + animWidth / 2 - 111.5f;
        boxTop = center.y - animHeight / 2 + h1;
        circleRect.set(boxLeft - 106.5f, boxTop - 106.5f, boxLeft + 106.5f, boxTop + 106.5f);

        bubbleRect.set(center.x - animWidth / 2, boxTop - bubbleHeight / 2, center.x - animWidth / 2 + bubbleWidth, boxTop + bubbleHeight / 2);
        tailPath = createTailPath(bubbleRect.right, bubbleRect.bottom, 80, 60);

        // Check mark with segments of lineHW (half the subtitle height) on both axes: down-right,
        // then up-right twice. It spans 3·lineHW and ends 20 px left of the subtitle's left edge,
        // with its lowest point on the bottom edge of the animated area.
        float lineHW = subtitleHeight / 2;
        Path progressPath = new Path();
        progressPath.moveTo(bubbleRect.right - 60 - subtitleWidth - 20 - 3 * lineHW, center.y + animHeight / 2 - lineHW);
        progressPath.rLineTo(lineHW, lineHW);
        progressPath.rLineTo(lineHW, -lineHW);
        progressPath.rLineTo(lineHW, -lineHW);
        if (pathMeasure == null) pathMeasure = new PathMeasure();
        pathMeasure.setPath(progressPath, false);

        // Gives the reveal keyframe its real end, so the gradient moves fully past the text.
        this.revealAnimator.getKeyframe(0).setEndValue(subtitleWidth * 1.5f);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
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
        if (this.currentFrame == 0) {
            return;
        }

        canvas.save();
        // Example: with animHeight 300, the start value 1 places the group 300 px below rest and
        // the end value −1 places it 300 px above.
        float moveY = this.moveAnimator.valueAt(this.currentFrame) * animHeight;
        canvas.translate(0, moveY);

        // The bubble is drawn before the title so the white text lands on top of it.
        drawBubble(canvas);
        drawCircle(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
        drawProgressLine(canvas);

        canvas.restore();
    }
}
