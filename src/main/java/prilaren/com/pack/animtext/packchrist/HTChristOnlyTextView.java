/*
 * Plays a 180-frame intro in which an optional picture and two text lines drop in, scale down from
 * 1.35 to 1, then fade and slide away. setupAnimations loads each KeyframeTrack with frame ranges
 * and target values once. onDraw reads every track at currentFrame and applies the result to the
 * canvas. maxTextWidth, computed in refreshTextStyles, is shared by the picture placement, the
 * text start and the reported animation width.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTChristOnlyTextView extends AnimateTextView {

    private static final int[] rootScaleFrames = new int[]{70, 118};
    private static final int[] topLineScaleFrames = new int[]{65, 111};
    private static final int[] bottomLineScaleFrames = new int[]{60, 107};
    /**
     * Picture enters over frames 6–66 and collapses and fades over 149–180, the last frame
     * reported by getTotalFrame.
     */
    private static final int[] bitmapFrames = new int[]{6, 66, 149, 180};
    /**
     * Per line: drop and fade in over [0]–[1], fade and slide left over [2]–[3], then drift 20 px
     * further over [3]–[4]; the second line starts 3 frames earlier.
     */
    private static final int[] firstLineFrames = new int[]{3, 63, 119, 149, 169};
    private static final int[] secondLineFrames = new int[]{0, 60, 122, 152, 172};

    private KeyframeTrack rootScale = new KeyframeTrack();
    private KeyframeTrack firstLineScale = new KeyframeTrack();
    private KeyframeTrack secondLineScale = new KeyframeTrack();
    private KeyframeTrack bitmapHeight = new KeyframeTrack();
    private KeyframeTrack bitmapOffset = new KeyframeTrack();
    private KeyframeTrack firstLineAlpha = new KeyframeTrack();
    private KeyframeTrack firstLineY = new KeyframeTrack();
    private KeyframeTrack firstLineX = new KeyframeTrack();
    private KeyframeTrack secondLineAlpha = new KeyframeTrack();
    private KeyframeTrack secondLineY = new KeyframeTrack();
    private KeyframeTrack secondLineX = new KeyframeTrack();
    private KeyframeTrack bitmapAlpha = new KeyframeTrack();

    /**
     * Drives the picture height shrinking from 212 to 0, not a growth.
     */
    private BezierEasing bitmapGrowCurve = new BezierEasing(.6f, 1, .6f, 0, true);
    private BezierEasing fadeInCurve = new BezierEasing(.3f, 0, .4f, 1, false);
    private BezierEasing fadeOutCurve = new BezierEasing(.4f, 1, .4f, 0, true);
    private BezierEasing slideCurve = new BezierEasing(.82f, 1, .54f, 0, true);

    /**
     * Widest text item plus 350; it centers the picture and text block horizontally.
     */
    private float maxTextWidth;
    private PointF bitmapTopCenter = new PointF();
    private RectF bitmapRect = new RectF();
    private RectF drawRect = new RectF();
    private Paint bitmapPaint = new Paint();

    public HTChristOnlyTextView(Context context) {
        super(context);
        init();
    }

    public HTChristOnlyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Skips all drawing when no picture is loaded.
     */
    private void drawPicture(Canvas canvas) {
        if (!hasPic(0)) return;
        canvas.save();
        float scale = rootScale.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);

        float offset = bitmapOffset.valueAt(currentFrame);
        float height = bitmapHeight.valueAt(currentFrame);
        // bitmapRect is only used for its vertical centre: top at center.y + offset - 106 with an
        // animated height, so with offset 0 and height 212 the centre sits exactly on center.y.
        bitmapTopCenter.set(this.center.x, this.center.y + offset - 106);
        bitmapRect.set(bitmapTopCenter.x - 200, bitmapTopCenter.y, bitmapTopCenter.x + 200, bitmapTopCenter.y + height);
        float left = center.x - maxTextWidth / 2;
        // The 400x400 square is centred vertically on bitmapRect; at the start of entry (offset
        // -500, height 0) its top is center.y - 806, so the picture drops in from above.
        float top = bitmapRect.centerY() - 200;
        drawRect.set(left, top, left + 400, top + 400);

        // Track values run 0–255 and are truncated to an int alpha.
        bitmapPaint.setAlpha((int) bitmapAlpha.valueAt(currentFrame));
        canvas.drawBitmap(picBitmaps[0], picRects[0], drawRect, bitmapPaint);
        canvas.restore();
    }

    private void drawFirstLine(Canvas canvas) {
        canvas.save();

        float scale = firstLineScale.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);
        // Text starts 350 px right of the picture's left edge, i.e. 50 px inside the 400 px
        // picture.
        float baseX = center.x - maxTextWidth / 2 + 400 + -50;
        // Clips away everything left of baseX, so the -265/-285 exit slide makes the line vanish
        // behind that edge rather than over the picture.
        canvas.clipRect(baseX, center.y - canvas.getHeight(), center.x + canvas.getWidth(), center.y + canvas.getHeight());
        float tranX = firstLineX.valueAt(currentFrame);
        float tranY = firstLineY.valueAt(currentFrame);
        textStyles[0].setAlpha((int) firstLineAlpha.valueAt(currentFrame));
        // The first line sits 53 px above centre and the second 53 px below; tranY brings each
        // down from -500 to 0.
        drawItemLines(canvas, textStyles[0], '\n', baseX + tranX, center.y - 53 + tranY, 20);

        canvas.restore();
    }

    private void drawSecondLine(Canvas canvas) {
        canvas.save();
        float scale = secondLineScale.valueAt(currentFrame);
        canvas.scale(scale, scale, center.x, center.y);
        float baseX = center.x - maxTextWidth / 2 + 400 + -50;
        canvas.clipRect(baseX, center.y - canvas.getHeight(), center.x + canvas.getWidth(), center.y + canvas.getHeight());
        float tranX = secondLineX.valueAt(currentFrame);
        float tranY = secondLineY.valueAt(currentFrame);
        textStyles[1].setAlpha((int) secondLineAlpha.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[1], '\n', baseX + tranX, center.y + 53 + tranY, 20);

        canvas.restore();
    }


    private void init() {
        initStyles();
        setupAnimations();
        loadPicBitmaps();
    }

    private void initStyles() {
        // Both styles are assigned here, before loadPicBitmaps runs. Later methods index [0] and [1]
        // directly.
        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(100)
        };
        textStyles[0].text = "Only on";
        textStyles[0].setTextAlign(Paint.Align.LEFT);

        textStyles[1].text = "Hype Text";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
    }

    private void setupAnimations() {
        // Each addKeyframe takes start frame, end frame, start value, end value and an optional
        // easing; two keyframes on one track chain an entry and an exit.
        rootScale.addKeyframe(rootScaleFrames[0], rootScaleFrames[1], 1.35f, 1, t -> easeInOutCubic(t));
        firstLineScale.addKeyframe(topLineScaleFrames[0], topLineScaleFrames[1], 1.35f, 1, t -> easeInOutCubic(t));
        secondLineScale.addKeyframe(bottomLineScaleFrames[0], bottomLineScaleFrames[1], 1.35f, 1, t -> easeInOutCubic(t));
        bitmapHeight.addKeyframe(bitmapFrames[0], bitmapFrames[1], 0, 212, t -> easeInOutCubic(t));
        bitmapHeight.addKeyframe(bitmapFrames[2], bitmapFrames[3], 212, 0, bitmapGrowCurve);
        // Offset has no exit keyframe, so while height shrinks from 212 to 0 the picture's centre
        // rises 106 px as it fades.
        bitmapOffset.addKeyframe(bitmapFrames[0], bitmapFrames[1], -500, 0, t -> easeInOutCubic(t));
        firstLineAlpha.addKeyframe(firstLineFrames[0], firstLineFrames[1], 0, 255, fadeInCurve);
        firstLineAlpha.addKeyframe(firstLineFrames[2], firstLineFrames[3], 255, 0, fadeOutCurve);
        firstLineY.addKeyframe(firstLineFrames[0], firstLineFrames[1], -500, 0, t -> easeInOutCubic(t));
        firstLineX.addKeyframe(firstLineFrames[2], firstLineFrames[3], 0, -265, slideCurve);
        firstLineX.addKeyframe(firstLineFrames[3], firstLineFrames[4], -265, -285);
        secondLineAlpha.addKeyframe(secondLineFrames[0], secondLineFrames[1], 0, 255, fadeInCurve);
        secondLineAlpha.addKeyframe(secondLineFrames[2], secondLineFrames[3], 255, 0, fadeOutCurve);
        secondLineY.addKeyframe(secondLineFrames[0], secondLineFrames[1], -500, 0, t -> easeInOutCubic(t));
        secondLineX.addKeyframe(secondLineFrames[2], secondLineFrames[3], 0, -265, slideCurve);
        secondLineX.addKeyframe(secondLineFrames[3], secondLineFrames[4], -265, -285);
        bitmapAlpha.addKeyframe(bitmapFrames[0], bitmapFrames[1], 0, 255, t -> easeInOutCubic(t));
        bitmapAlpha.addKeyframe(bitmapFrames[2], bitmapFrames[3], 255, 0, t -> easeInOutCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // Adding 350 matches the text start in drawFirstLine: the widest line then ends at
        // center.x + maxTextWidth / 2, keeping picture plus text centred.
        maxTextWidth = Math.max(measureItemWidth(textStyles[0]), measureItemWidth(textStyles[1])) + 350;
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Taller of the text band (212) or the picture (400), times the peak scale of 1.35.
        return Math.max(212, hasPic(0) ? 400 : 0) * 1.35f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxTextWidth * 1.35f;
    }

    @Override
    public int getStillFrame() {
        // Frame 118 is when rootScale reaches 1 and all entry motion has finished.
        return 118;
    }

    @Override
    public int getTotalFrame() {
        return 180;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Picture is drawn before the text so both lines paint over it.
        super.onDraw(canvas);
        drawPicture(canvas);
        drawFirstLine(canvas);
        drawSecondLine(canvas);
    }
}
