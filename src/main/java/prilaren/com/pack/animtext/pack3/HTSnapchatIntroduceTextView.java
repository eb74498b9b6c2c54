package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTSnapchatIntroduceTextView extends AnimateTextView {


    private static final int[] textFrames = {0, 60, 250, 310};
    private static final float[] textAlphas = {0, 1, 1, 0};
    private static final int[] subTextFrames = {0, 60, 250, 310};
    private static final float[] subTextOffsets = {-77f, 0, 0, -77f};
    private static final int[] boxFrames = {55, 151, 152, 248};
    private static final int[] firstFadeFrames = {50, 146, 164, 260};
    private static final int[] dotFrames = {43, 139, 171, 267};
    private static final float[] fadeAlphas = {0, 1, 1, 0};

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
    protected KeyframeTrack wipeAnim = new KeyframeTrack();
    protected KeyframeTrack firstFadeAnim = new KeyframeTrack();
    protected KeyframeTrack secondFadeAnim = new KeyframeTrack();

    private void notifyLayout() {
        // The order matters, because the index selects the layer: 0 is the top bar and 2 is the
        // bottom one.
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
        // The 0→1 values become the picture scale, not an alpha.
        scaleAnim.addKeyframe(textFrames[0], textFrames[1], textAlphas[0], textAlphas[1], f -> this.easeInOutCubic(f));
        scaleAnim.addKeyframe(textFrames[2], textFrames[3], textAlphas[2], textAlphas[3], f -> this.easeInOutCubic(f));
        // These values are rotation degrees for the picture, easing from -77 to 0 and back.
        rotateAnim.addKeyframe(subTextFrames[0], subTextFrames[1], subTextOffsets[0], subTextOffsets[1], f -> this.easeInOutCubic(f));
        rotateAnim.addKeyframe(subTextFrames[2], subTextFrames[3], subTextOffsets[2], subTextOffsets[3], f -> this.easeInOutCubic(f));
        wipeAnim.addKeyframe(boxFrames[0], boxFrames[1], fadeAlphas[0], fadeAlphas[1], f -> this.easeInOutCubic(f));
        wipeAnim.addKeyframe(boxFrames[2], boxFrames[3], fadeAlphas[2], fadeAlphas[3], f -> this.easeInOutCubic(f));
        firstFadeAnim.addKeyframe(firstFadeFrames[0], firstFadeFrames[1], fadeAlphas[0], fadeAlphas[1], f -> this.easeInOutCubic(f));
        firstFadeAnim.addKeyframe(firstFadeFrames[2], firstFadeFrames[3], fadeAlphas[2], fadeAlphas[3], f -> this.easeInOutCubic(f));
        secondFadeAnim.addKeyframe(dotFrames[0], dotFrames[1], fadeAlphas[0], fadeAlphas[1], f -> this.easeInOutCubic(f));
        secondFadeAnim.addKeyframe(dotFrames[2], dotFrames[3], fadeAlphas[2], fadeAlphas[3], f -> this.easeInOutCubic(f));
    }

    public void computeFitScale(Canvas canvas) {
        float scale = scaleAnim.valueAt(currentFrame);
        float heightX = rotateAnim.valueAt(currentFrame);
        float value = wipeAnim.valueAt(currentFrame);
        float firstFadeValue = firstFadeAnim.valueAt(currentFrame);
        float secondFadeValue = secondFadeAnim.valueAt(currentFrame);
        // The layers are painted from bottom to top, using shapeStyles 2, 1 and 0. A lower layer
        // is skipped once the layer above it has fully covered it. The tracks start in a staggered
        // order (43, 50, 55) and retract in the same order (171, 164, 152 reversed). So on exit,
        // the top layer pulls back first and uncovers the ones beneath it.
        if (firstFadeValue < 1 && secondFadeValue > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (secondFadeValue), barRect.bottom, 45f, 45f, 2);
        }
        if (value < 1 && firstFadeValue > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (firstFadeValue), barRect.bottom, 45f, 45f, 1);
        }
        if (value > 0) {
            drawRoundRectStyled(canvas, barRect.left, barRect.top, (barRect.left) + (barRect.width()) * (value), barRect.bottom, 45f, 45f, 0);
        }
        // Saving and restoring keeps the scale and rotation confined to the picture, leaving the
        // texts drawn later unaffected.
        canvas.save();
        canvas.scale(scale, scale, contentRect.centerX(), contentRect.centerY());
        canvas.rotate(heightX, contentRect.centerX(), contentRect.centerY());
        drawPicRect(canvas, 0, contentRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        float value = wipeAnim.valueAt(currentFrame);
        // The clip edge trails the wipe edge by 100, so text is only revealed behind the advancing
        // white bar. Nothing is drawn until that edge passes the start of the first text.
        float clipRight = barRect.left + (barRect.width()) * value - 100;
        if (clipRight > firstTextRect.left) {
            canvas.save();
            canvas.clipRect(barRect.left, barRect.top, clipRight, barRect.bottom);
            drawItemLines(canvas, textStyles[0], '\n', firstTextRect.left, firstTextRect.centerY(), 20);
            drawItemLines(canvas, textStyles[1], '\n', secondTextRect.left, secondTextRect.centerY(), 20);
            canvas.restore();
        }


    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // Measuring works on a copy, so the style's own fill paint is left unchanged.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);
        paint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, paint, true);

        // The extra 160 leaves 80 of padding above and below the taller text.
        float barHeight = Math.max(firstTextHeight, secondTextHeight) + 160;
        float barWidth = (firstTextWidth + secondTextWidth + 400) + barHeight / 2f;
        // The whole shape is barWidth + barHeight/2 wide and centred on center. The bar
        // starts barHeight/2 in from the left edge, so it overlaps the right half of contentRect.
        // For example, with text heights of 100 and widths of 400 and 500, barHeight is 260 and
        // barWidth is 1430. The shape then spans cx-780 to cx+780, and the bar begins at cx-650.
        barRect.set(center.x - (barWidth + barHeight / 2f) / 2f + barHeight / 2f, center.y - barHeight / 2f, center.x - (barWidth + barHeight / 2f) / 2f + barHeight / 2f + barWidth, center.y + barHeight / 2f);
        contentRect.set(center.x - (barWidth + barHeight / 2f) / 2f, center.y - barHeight / 2f, center.x - (barWidth + barHeight / 2f) / 2f + barHeight, center.y + barHeight / 2f);
        // The second text ends 200 before the bar's right edge. The first text sits directly to
        // its left, so both are right-aligned as one group.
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
        notifyLayout();
        loadPicBitmaps();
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
        // By frame 151 all three bar tracks have reached 1, so the full layout is visible.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // This matches the last keyframe of the text and picture tracks.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeFitScale(canvas);
        drawTexts(canvas);
    }
}
