/*
 * Draws an animated intro made of a circular picture and three stacked rounded bars that slide out
 * to the right, with two text lines revealed inside the bar. Constant keyframe tables are turned
 * into KeyframeTrack curves at construction. refreshTextStyles measures the texts and derives
 * every rectangle from them and from the view centre. onDraw then samples each track at
 * currentFrame, drawing the bars and the scaled, rotated picture first and the clipped texts on
 * top. The layout rectangles are shared state, so they must be refreshed before drawing gives
 * sensible output.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

/**
 * The picture pops in over frames 0–60 and out over 250–310. The back, middle and front bars start
 * growing at 43, 50 and 55, are full by 139, 146 and 151, and retract in reverse order, with the
 * back bar finishing last at 267.
 */
public class HTSnapchatIntroduceTextView extends AnimateTextView {


    /**
     * Each table holds two segments, start and end of the grow-in followed by start and end of the
     * shrink-out, and pairs index by index with its value table.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};
    private static final float[] scaleValues = {0, 1, 1, 0};
    private static final int[] rotateFrames = {0, 60, 250, 310};
    /**
     * The picture turns from -77 degrees to upright while it grows, and back while it shrinks.
     */
    private static final float[] rotateDegrees = {-77f, 0, 0, -77f};
    private static final int[] frontBarFrames = {55, 151, 152, 248};
    private static final int[] middleBarFrames = {50, 146, 164, 260};
    private static final int[] backBarFrames = {43, 139, 171, 267};
    private static final float[] barValues = {0, 1, 1, 0};

    private RectF fitRect = new RectF();


    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF firstTextRect = new RectF();
    private float firstTextHeight = 0;
    private float firstTextWidth = 0;
    private RectF secondTextRect = new RectF();
    private float secondTextHeight = 0;
    private float secondTextWidth = 0;
    private RectF barRect = new RectF();
    private RectF contentRect = new RectF();
    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack frontBarAnim = new KeyframeTrack();
    protected KeyframeTrack middleBarAnim = new KeyframeTrack();
    protected KeyframeTrack backBarAnim = new KeyframeTrack();

    private void initStyles() {
        // Style index 0 colours the front bar, 1 the middle bar and 2 the back bar, matching the
        // last argument of each drawRoundRectStyled call.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#F0E533")),
                new ShapeStyle(Color.parseColor("#CFC300")),
        };
        textStyles = new TextStyle[]{
                new TextStyle(100f), new TextStyle(100f)
        };
        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "Snapchat : ";
        textStyles[1].fillPaint.setColor(Color.parseColor("#C9C702"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "HypeText";
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    public HTSnapchatIntroduceTextView(final Context context) {
        super(context);
        init();
    }

    public HTSnapchatIntroduceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initAnimators() {
        // Each call adds one segment from frame a to frame b; with a hold between the two
        // segments, the value stays at 1, or 0 degrees for rotation, until the shrink begins.
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> this.easeInOutCubic(f));
        scaleAnim.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], f -> this.easeInOutCubic(f));
        rotateAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateDegrees[0], rotateDegrees[1], f -> this.easeInOutCubic(f));
        rotateAnim.addKeyframe(rotateFrames[2], rotateFrames[3], rotateDegrees[2], rotateDegrees[3], f -> this.easeInOutCubic(f));
        frontBarAnim.addKeyframe(frontBarFrames[0], frontBarFrames[1], barValues[0], barValues[1], f -> this.easeInOutCubic(f));
        frontBarAnim.addKeyframe(frontBarFrames[2], frontBarFrames[3], barValues[2], barValues[3], f -> this.easeInOutCubic(f));
        middleBarAnim.addKeyframe(middleBarFrames[0], middleBarFrames[1], barValues[0], barValues[1], f -> this.easeInOutCubic(f));
        middleBarAnim.addKeyframe(middleBarFrames[2], middleBarFrames[3], barValues[2], barValues[3], f -> this.easeInOutCubic(f));
        backBarAnim.addKeyframe(backBarFrames[0], backBarFrames[1], barValues[0], barValues[1], f -> this.easeInOutCubic(f));
        backBarAnim.addKeyframe(backBarFrames[2], backBarFrames[3], barValues[2], barValues[3], f -> this.easeInOutCubic(f));
    }

    public void drawBarsAndPicture(Canvas canvas) {
        float scale = scaleAnim.valueAt(currentFrame);
        float rotation = rotateAnim.valueAt(currentFrame);
        float frontBar = frontBarAnim.valueAt(currentFrame);
        float middleBar = middleBarAnim.valueAt(currentFrame);
        float backBar = backBarAnim.valueAt(currentFrame);
        // All bars share the same left edge and full width, so a fully grown bar hides the one
        // behind it. The back bar is therefore skipped once the middle bar reaches 1, and the
        // middle bar once the front bar does.
        if (middleBar < 1 && backBar > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (backBar), barRect.bottom, 45f, 45f, 2);
        }
        if (frontBar < 1 && middleBar > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (middleBar), barRect.bottom, 45f, 45f, 1);
        }
        if (frontBar > 0) {
            // Drawn last so the front bar sits on top of the other two.
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (frontBar), barRect.bottom, 45f, 45f, 0);
        }
        // Scale and rotation pivot on the picture's centre, and save/restore keeps the transform
        // from affecting the bars or the texts drawn after.
        canvas.save();
        canvas.scale(scale, scale, contentRect.centerX(), contentRect.centerY());
        canvas.rotate(rotation, contentRect.centerX(), contentRect.centerY());
        drawPicRect(canvas, 0, contentRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        float frontBar = frontBarAnim.valueAt(currentFrame);
        // The visible text region ends 100 px short of the front bar's growing edge. Using the
        // example in refreshTextStyles, the bar starts at cx-650 and is 1430 wide, and the first
        // text starts at cx-320, so text first shows once 1430·f − 100 exceeds 330, at a front-bar
        // value of about 0.30.
        float clipRight = barRect.left + (barRect.width()) * frontBar - 100;
        if (clipRight > firstTextRect.left) {
            canvas.save();
            // The clip keeps both lines inside the bar's height and behind its moving edge, so the
            // text appears to be uncovered as the bar extends and hidden as it retracts.
            canvas.clipRect(barRect.left, barRect.top, clipRight, barRect.bottom);
            drawItemLines(canvas, textStyles[0], '\n', firstTextRect.left, firstTextRect.centerY(), 20);
            drawItemLines(canvas, textStyles[1], '\n', secondTextRect.left, secondTextRect.centerY(), 20);
            canvas.restore();
        }


    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // Width and height are read from the laid-out view; centre, used below, comes from the
        // base class.
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // A scratch copy of each fill paint is measured, so the style paints themselves are left
        // unchanged.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);
        paint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, paint, true);

        // The bar is 80 px taller than the taller text above and below, and about 400 px wider
        // than both texts together, plus half its own height.
        float barHeight = Math.max(firstTextHeight, secondTextHeight) + 160;
        float barWidth = (firstTextWidth + secondTextWidth + 400) + barHeight / 2f;
        // The whole shape is barWidth + barHeight/2 wide and centred on center. The bar
        // starts barHeight/2 in from the left edge, so it overlaps the right half of contentRect.
        // For example, with text heights of 100 and widths of 400 and 500, barHeight is 260 and
        // barWidth is 1430. The shape then spans cx-780 to cx+780, and the bar begins at cx-650.
        barRect.set(center.x - (barWidth + barHeight / 2f) / 2f + barHeight / 2f, center.y - barHeight / 2f, center.x - (barWidth + barHeight / 2f) / 2f + barHeight / 2f + barWidth, center.y + barHeight / 2f);
        // The picture area is a barHeight square at the far left of the shape, so its right half
        // lies under the bar's rounded start.
        contentRect.set(center.x - (barWidth + barHeight / 2f) / 2f, center.y - barHeight / 2f, center.x - (barWidth + barHeight / 2f) / 2f + barHeight, center.y + barHeight / 2f);
        // The second line is right-aligned 200 px inside the bar's end. The first line is placed
        // directly before it, so the pair reads as one sentence ending near the bar's right edge.
        secondTextRect.set(barRect.right - 10 * 20 - secondTextWidth, center.y - secondTextHeight / 2f, barRect.right - 10 * 20, center.y + secondTextHeight / 2f);
        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2f, secondTextRect.left, center.y + firstTextHeight / 2f);
        // fit area spans the content circle and the bar, padded by 5% on each side
        fitRect.set(
                contentRect.left - (barRect.right - contentRect.left) * 0.05f,
                barRect.top - (barRect.bottom - barRect.top) * 0.05f,
                barRect.right + (barRect.right - contentRect.left) * 0.05f,
                barRect.bottom + (barRect.bottom - barRect.top) * 0.05f);
    }

    public void init() {
        initAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Only the width is taken from fitRect; the height limit stays with the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 151 is when the front bar first reaches full length and the picture is full size
        // and upright.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // Matches the last keyframe of the scale and rotate tracks, when the picture has shrunk
        // back to zero.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Base drawing runs first, then bars and picture, then the texts, so the texts stay above
        // the front bar.
        super.onDraw(canvas);
        drawBarsAndPicture(canvas);
        drawTexts(canvas);
    }
}
