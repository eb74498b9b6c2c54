/*
 * Draws a quote card made of three parts. A title sits between two horizontal bars, a subtitle
 * sits in a panel below that is revealed from its right edge, and a tinted picture ring, centered
 * on the title's top edge, scales and spins in and out. refreshTextStyles measures both texts and
 * lays out titleRect, subtitleRect, ringRect and fitRect around the view's center. drawShapes
 * reads five keyframe tracks to draw the bars, panel and ring and to update the two text clip
 * rects; drawTexts reads the other two tracks and clips each text to those rects, so drawShapes
 * must run first. Every track has an in keyframe and an out keyframe.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTGandhiTextView extends AnimateTextView {

    /**
     * This spans all laid-out parts, from the ring's top to the subtitle panel's bottom. It is
     * returned as the fit rect and supplies the animation width.
     */
    private RectF fitRect = new RectF();
    /**
     * This tints the ring picture with shape style 2's colour; SRC_ATOP keeps the picture's own
     * alpha, so only its opaque pixels take the colour.
     */
    PorterDuffColorFilter colorFilter;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF titleClipRect = new RectF();
    private RectF subtitleClipRect = new RectF();

    private float blockHeight = 0.0f;
    private float blockWidth = 0.0f;

    private float titleTextHeight = 0.0f;
    private float titleTextWidth = 0.0f;

    private float subtitleTextHeight = 0.0f;
    private float subtitleTextWidth = 0.0f;

    private RectF titleRect = new RectF();
    private RectF subtitleRect = new RectF();
    private RectF ringRect = new RectF();

    /**
     * This is the width-to-height ratio of the ring rect: the ring is 90 tall, so it is about
     * 121.6 wide.
     */
    private float ringScaleRatio = 1.3508772f;

    private RectF ringClipRect = new RectF();

    /**
     * Each track's arrays hold an in keyframe (first two entries) and an out keyframe (last two),
     * giving both the frames and the values eased between. Tracks take arrays by position in
     * setupAnimators, not by name: keyframesDotA feeds barAnimA and keyframesBarC feeds dotAnimA.
     */
    private static final int[] keyframesRingA = {92, 140, 147, 195};
    private static final float[] keyframesRingAlphaA = {0.0f, 1.0f, 1.0f, 0.0f};

    private static final int[] keyframesRingB = {92, 140, 147, 195};
    private static final float[] keyframesRingRotB = {-180.0f, 0.0f, 0.0f, -180.0f};

    private static final int[] keyframesDotA = {60, 108, 163, 211};
    private static final float[] keyframesDotAlphaA = {1.0f, 0.0f, 0.0f, 1.0f};

    /**
     * This range drives barAnimB, the title bars' width, which grows over frames 0 to 60 and
     * shrinks over 185 to 245.
     */
    private static final int[] keyframesBarA = {0, 60, 185, 245};
    private static final float[] keyframesBarAlphaA = {0.0f, 1.0f, 1.0f, 0.0f};

    /**
     * B and D share frames 84–144 and 145–205 with opposite values, so the subtitle panel widens
     * exactly as the subtitle's leftward offset falls to 0.
     */
    private static final int[] keyframesBarB = {84, 144, 145, 205};
    private static final float[] keyframesBarAlphaB = {0.0f, 1.0f, 1.0f, 0.0f};

    private static final int[] keyframesBarC = {60, 108, 163, 211};
    private static final float[] keyframesBarAlphaC = {1.0f, 0.0f, 0.0f, 1.0f};

    private static final int[] keyframesBarD = {84, 144, 145, 205};
    private static final float[] keyframesBarAlphaD = {1.0f, 0.0f, 0.0f, 1.0f};

    protected KeyframeTrack ringAnimA = new KeyframeTrack();
    protected KeyframeTrack ringAnimB = new KeyframeTrack();

    protected KeyframeTrack barAnimA = new KeyframeTrack();
    protected KeyframeTrack barAnimB = new KeyframeTrack();
    protected KeyframeTrack barAnimC = new KeyframeTrack();

    protected KeyframeTrack dotAnimA = new KeyframeTrack();
    protected KeyframeTrack dotAnimB = new KeyframeTrack();

    public HTGandhiTextView(Context context) {
        super(context);
        init();
    }

    public HTGandhiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shape style 0 draws the title bars, style 1 the subtitle panel, and style 2 the ring
     * picture; only styles 0 and 1 are set to fill. setupColorFilter runs here because it reads
     * shapeStyles[2].
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#b768ff")),
                new ShapeStyle(Color.parseColor("#b768ff")),
                new ShapeStyle(Color.parseColor("#b768ff"))
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        setupColorFilter();
        textStyles = new TextStyle[] {
                new TextStyle(100.0f),
                new TextStyle(60.0f)
        };
        // Center alignment is required because drawTexts passes each rect's horizontal center as
        // the x coordinate.
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "MY LIFE IS MY MESSAGE";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "Mahatma Gandhi";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    /**
     * A PorterDuffColorFilter holds a fixed colour, so this builds a new one from shape style 2's
     * current colour each time that colour may have changed.
     */
    private void setupColorFilter() {
        this.colorFilter = new PorterDuffColorFilter(shapeStyles[2].getColor(), PorterDuff.Mode.SRC_ATOP);
        shapeStyles[2].setColorFilter(colorFilter);
    }

    /**
     * Every track gets two keyframes eased with easeInOutCubic. The gap between a track's in and
     * out keyframes is a hold; for example, the bar width holds over frames 60 to 185.
     */
    private void setupAnimators() {
        this.ringAnimA.addKeyframe(keyframesRingA[0], keyframesRingA[1], keyframesRingAlphaA[0], keyframesRingAlphaA[1],
                this::easeInOutCubic);
        this.ringAnimA.addKeyframe(keyframesRingA[2], keyframesRingA[3], keyframesRingAlphaA[2], keyframesRingAlphaA[3],
                this::easeInOutCubic);

        this.ringAnimB.addKeyframe(keyframesRingB[0], keyframesRingB[1], keyframesRingRotB[0], keyframesRingRotB[1],
                this::easeInOutCubic);
        this.ringAnimB.addKeyframe(keyframesRingB[2], keyframesRingB[3], keyframesRingRotB[2], keyframesRingRotB[3],
                this::easeInOutCubic);

        this.barAnimA.addKeyframe(keyframesDotA[0], keyframesDotA[1], keyframesDotAlphaA[0], keyframesDotAlphaA[1],
                this::easeInOutCubic);
        this.barAnimA.addKeyframe(keyframesDotA[2], keyframesDotA[3], keyframesDotAlphaA[2], keyframesDotAlphaA[3],
                this::easeInOutCubic);

        this.barAnimB.addKeyframe(keyframesBarA[0], keyframesBarA[1], keyframesBarAlphaA[0], keyframesBarAlphaA[1],
                this::easeInOutCubic);
        this.barAnimB.addKeyframe(keyframesBarA[2], keyframesBarA[3], keyframesBarAlphaA[2], keyframesBarAlphaA[3],
                this::easeInOutCubic);

        this.barAnimC.addKeyframe(keyframesBarB[0], keyframesBarB[1], keyframesBarAlphaB[0], keyframesBarAlphaB[1],
                this::easeInOutCubic);
        this.barAnimC.addKeyframe(keyframesBarB[2], keyframesBarB[3], keyframesBarAlphaB[2], keyframesBarAlphaB[3],
                this::easeInOutCubic);

        this.dotAnimA.addKeyframe(keyframesBarC[0], keyframesBarC[1], keyframesBarAlphaC[0], keyframesBarAlphaC[1],
                this::easeInOutCubic);
        this.dotAnimA.addKeyframe(keyframesBarC[2], keyframesBarC[3], keyframesBarAlphaC[2], keyframesBarAlphaC[3],
                this::easeInOutCubic);

        this.dotAnimB.addKeyframe(keyframesBarD[0], keyframesBarD[1], keyframesBarAlphaD[0], keyframesBarAlphaD[1],
                this::easeInOutCubic);
        this.dotAnimB.addKeyframe(keyframesBarD[2], keyframesBarD[3], keyframesBarAlphaD[2], keyframesBarAlphaD[3],
                this::easeInOutCubic);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        setupColorFilter();
    }

    /**
     * The bar offset is quoteVisibility times half the title height, so a rising value moves both
     * 15-thick bars toward the title's vertical middle. For example, a 200-tall title at 0.5 puts
     * the bars 50 in from the top and bottom and leaves an 85-tall clip between them; at 1.0 both
     * bars meet at the middle and the clip has no positive height. The bars and the panel are
     * drawn outside the scaled ring rect so they do not overlap the ring.
     */
    public void drawShapes(Canvas canvas) {
        float quoteVisibility = this.barAnimA.valueAt(this.currentFrame);
        float topBarWidth = this.barAnimB.valueAt(this.currentFrame);
        float sourceReveal = this.barAnimC.valueAt(this.currentFrame);
        float ringScale = this.ringAnimA.valueAt(this.currentFrame);
        float ringRotation = this.ringAnimB.valueAt(this.currentFrame);

        float topBarHeight = quoteVisibility * titleRect.height() / 2.0f;
        float topBarRealWidth = topBarWidth * titleRect.width();

        float centerOffsetY = topBarHeight;
        float centerOffsetX = topBarRealWidth;

        // This is ringRect scaled about its center by ringScale, matching the canvas scale used to
        // draw the ring below.
        ringClipRect.set(ringRect.centerX() - ringRect.width() * ringScale / 2.0f, ringRect.centerY() - ringRect.height() * ringScale / 2.0f,
                ringRect.centerX() + ringRect.width() * ringScale / 2.0f, ringRect.centerY() + ringRect.height() * ringScale / 2.0f);
        canvas.save();
        canvas.clipRect(ringClipRect, Region.Op.DIFFERENCE);
        // titleClipRect is only updated here. While the width track is 0, it is emptied, so the
        // title stays hidden whatever frame was drawn before.
        if (topBarWidth > 0) {
            drawRectStyled(canvas, titleRect.centerX() - topBarRealWidth / 2.0f, titleRect.top + centerOffsetY - 7.5f, titleRect.centerX() + centerOffsetX / 2.0f, titleRect.top + centerOffsetY + 7.5f, 0);
            drawRectStyled(canvas, titleRect.centerX() - centerOffsetX / 2.0f, titleRect.bottom - centerOffsetY - 7.5f, titleRect.centerX() + centerOffsetX / 2.0f, titleRect.bottom - centerOffsetY + 7.5f, 0);
            titleClipRect.set(titleRect.left, titleRect.top + centerOffsetY  + 7.5f, titleRect.right, titleRect.bottom - centerOffsetY - 7.5f);
        } else {
            titleClipRect.setEmpty();
        }
        // The panel and its clip grow leftward from the subtitle rect's right edge by sourceReveal
        // times its width.
        if (sourceReveal > 0) {
            drawRectStyled(canvas, subtitleRect.right - sourceReveal * subtitleRect.width(), subtitleRect.top, subtitleRect.right, subtitleRect.bottom, 1);
            subtitleClipRect.set(subtitleRect.right - sourceReveal * subtitleRect.width(), subtitleRect.top, subtitleRect.right, subtitleRect.bottom);
        }
        canvas.restore();
        canvas.save();
        // Both transforms pivot on the ring center, so on the way in the ring grows from size 0
        // while turning from -180 to 0 degrees, and it reverses on the way out.
        canvas.scale(ringScale, ringScale, ringRect.centerX(), ringRect.centerY());
        canvas.rotate(ringRotation, ringRect.centerX(), ringRect.centerY());
        drawPicRect(canvas, 0, ringRect, 2);
        canvas.restore();
    }

    /**
     * The title is pushed down by dotAnimA times its text height, so it rises into place over
     * frames 60 to 108 and sinks back over 163 to 211, showing only between the bars. The subtitle
     * is shifted left by dotAnimB times the panel width, so it slides right into place while the
     * panel opens over frames 84 to 144.
     */
    public void drawTexts(Canvas canvas) {
        float sourceRevealYOffset = this.dotAnimA.valueAt(this.currentFrame) * titleTextHeight;
        float sourceRevealXOffset =this.dotAnimB.valueAt(this.currentFrame) * subtitleRect.width();
        canvas.save();
        canvas.clipRect(titleClipRect);
        // 35 is the same line spacing passed to measureMultiLine, so the drawn lines fit the
        // measured heights.
        drawItemLines(canvas, textStyles[0], '\n', titleRect.centerX(),  titleRect.centerY() + sourceRevealYOffset, 35.0f);
        canvas.restore();
        canvas.save();
        canvas.clipRect(subtitleClipRect);
        drawItemLines(canvas, textStyles[1], '\n', subtitleRect.centerX() - sourceRevealXOffset, subtitleRect.centerY(), 35.0f);
        canvas.restore();
    }

    /**
     * The title rect is right-aligned within a block of width max(title width, subtitle width +
     * 50) centered on center.x. It runs from center.y - blockHeight + 7.5 down to center.y - 7.5,
     * which makes it titleTextHeight + 135 tall; for example, a 100-tall title gives a 235-tall
     * rect.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        Paint temp = new Paint();
        temp.set(textStyles[0].fillPaint);
        this.titleTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), temp);
        this.titleTextHeight = measureMultiLine(textStyles[0].text, '\n', 35.0f, temp, true);
        temp.set(textStyles[1].fillPaint);
        this.subtitleTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), temp);
        this.subtitleTextHeight = measureMultiLine(textStyles[1].text, '\n', 35.0f, temp, true);
        blockHeight = titleTextHeight + 120.0f + 30.0f;
        blockWidth = Math.max(titleTextWidth, subtitleTextWidth + 50.0f);
        float titleRight = center.x + blockWidth / 2.0f;
        float titleLeft = titleRight - titleTextWidth;
        // 15.0f / 2.0f binds before the addition, so the top is center.y - blockHeight + 7.5.
        float titleTop = center.y - blockHeight + 15.0f / 2.0f;
        float titleBottom = center.y - 15.0f / 2.0f;
        titleRect.set(titleLeft, titleTop, titleRight, titleBottom);
        // The ring is about 121.6 wide and 90 tall. It starts half its width to the right of the
        // title's left edge and is centered vertically on the title's top edge.
        float ringWidth = ringScaleRatio * 90.0f;
        ringRect.set(titleRect.left + ringWidth / 2.0f, titleRect.top - 45.0f, titleRect.left + ringWidth * 1.5f, titleRect.top + 45.0f);
        // The subtitle panel is right-aligned with the title, sits 22.5 below it, and adds 50 to
        // the subtitle text's width and height.
        subtitleRect.set(titleRect.right - (subtitleTextWidth + 50.0f), titleRect.bottom + 45.0f / 2.0f, titleRect.right, titleRect.bottom + 45.0f / 2.0f + (subtitleTextHeight + 50.0f));
        // The top sits 45 above the title, matching the ring's top edge; the title's right edge is
        // also the panel's right edge.
        fitRect.set(Math.min(titleRect.left, subtitleRect.left), titleRect.top - 45.0f, titleRect.right, subtitleRect.bottom);
    }

    /**
     * setupColorFilter inside initStyles reads shapeStyles, so initStyles must run before
     * anything else uses them.
     */
    public void init() {
        // setupAnimators only fills tracks and reads no styles, so it can run before initStyles.
        setupAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Height comes from the base class; only the width uses fitRect.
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
        // Frame 144 is where the subtitle panel's and subtitle offset's in keyframes end. The
        // ring's in keyframe ended at 140, and no out keyframe begins until 145.
        return 144;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawShapes runs first because it sets titleClipRect and subtitleClipRect, which
        // drawTexts clips to in the same frame.
        super.onDraw(canvas);
        drawShapes(canvas);
        drawTexts(canvas);
    }

    @Override
    public int getTotalFrame() {
        // 245 is where the bar width's out keyframe ends, the latest frame used by any track.
        return 245;
    }
}
