/*
 * Plays an animated introduction card over 310 frames: a logo scales and spins in, three stacked
 * rounded bars grow to the right in staggered order, and two text runs are revealed behind the
 * front bar, then everything plays back out. init() builds the keyframe tracks, the styles and the
 * bitmaps. refreshTextStyles() measures the texts and derives the bar, logo, text and fit
 * rectangles around the view center. onDraw() samples every track at currentFrame and draws bars,
 * then the logo, then the texts, using the rectangles last set by refreshTextStyles; until it runs
 * they are empty.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTTelegramIntroduceTextView extends AnimateTextView {
    /**
     * The logo grows in over frames 0–60 and shrinks out over 250–310; 310 is also getTotalFrame,
     * so the logo is at scale 0 on the last frame.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};

    private static final float[] scaleValues = {0, 1, 1, 0};

    private static final int[] rotateFrames = {0, 60, 250, 310};
    /**
     * The same -77 degrees at both ends, in step with the scale, so the logo spins upright while
     * growing and spins back while shrinking.
     */
    private static final float[] rotateDegrees = {-77, 0, 0, -77};

    /**
     * Bars enter back (43), middle (50), front (55) and leave in reverse: front at 152, middle at
     * 164, back at 171. Each lower layer therefore shows as a colored edge beyond the one above
     * it.
     */
    private static final int[] frontBarFrames = {55, 151, 152, 248};

    private static final int[] middleBarFrames = {50, 146, 164, 260};
    private static final int[] backBarFrames = {43, 139, 171, 267};
    private static final float[] barValues = {0, 1, 1, 0};

    public HTTelegramIntroduceTextView(Context context) {
        // Field initializers such as the keyframe tracks run after super(context) returns and
        // before init(), so init() finds them non-null.
        super(context);
        init();
    }

    public HTTelegramIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles(){
        // The draw calls pass shape indices 0 to 2 and text indices 0 and 1, so these array sizes
        // must keep pace with them.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#1E86B7")),
                new ShapeStyle(Color.parseColor("#1A729D"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(100)
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "Telegram: ";

        textStyles[1].fillPaint.setColor(Color.parseColor("#1E96C8"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "HypeText";
        // Bold is set on both paints of the second run only; the first run keeps regular weight.
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    /**
     * Between a track's two segments it holds the end value. For example, frontBarAnim stays at 1
     * from frame 151 to 152.
     */
    private void initAnimators() {
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> {return easeInOutCubic(f);});
        scaleAnim.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], f -> {return easeInOutCubic(f);});

        rotateAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateDegrees[0], rotateDegrees[1], f -> {return easeInOutCubic(f);});
        rotateAnim.addKeyframe(rotateFrames[2], rotateFrames[3], rotateDegrees[2], rotateDegrees[3], f -> {return easeInOutCubic(f);});

        frontBarAnim.addKeyframe(frontBarFrames[0], frontBarFrames[1], barValues[0], barValues[1], f -> {return easeInOutCubic(f);});
        frontBarAnim.addKeyframe(frontBarFrames[2], frontBarFrames[3], barValues[2], barValues[3], f -> {return easeInOutCubic(f);});

        middleBarAnim.addKeyframe(middleBarFrames[0], middleBarFrames[1], barValues[0], barValues[1], f -> {return easeInOutCubic(f);});
        middleBarAnim.addKeyframe(middleBarFrames[2], middleBarFrames[3], barValues[2], barValues[3], f -> {return easeInOutCubic(f);});

        backBarAnim.addKeyframe(backBarFrames[0], backBarFrames[1], barValues[0], barValues[1], f -> {return easeInOutCubic(f);});
        backBarAnim.addKeyframe(backBarFrames[2], backBarFrames[3], barValues[2], barValues[3], f -> {return easeInOutCubic(f);});
    }

    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    //logo scale, logo rotate, bar layer 0, bar layer 1, bar layer 2
    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack frontBarAnim = new KeyframeTrack();
    protected KeyframeTrack middleBarAnim = new KeyframeTrack();
    protected KeyframeTrack backBarAnim = new KeyframeTrack();

    private RectF firstTextRect = new RectF();
    private float firstTextHeight = 0;
    private float firstTextWidth = 0;

    private RectF secondTextRect = new RectF();
    private float secondTextHeight = 0;
    private float secondTextWidth = 0;

    private RectF barRect = new RectF();
    private RectF logoRect = new RectF();

    /**
     * Samples all five tracks at currentFrame and paints back to front, so later calls cover
     * earlier ones. Every bar is anchored at barRect.left and only its right edge moves: with
     * width 1390 and a value of 0.5 the bar ends 695 px right of the left edge.
     */
    public void drawBarsAndLogo(Canvas canvas){
        float animScale = scaleAnim.valueAt(currentFrame);
        float animRotate = rotateAnim.valueAt(currentFrame);
        float frontBar = frontBarAnim.valueAt(currentFrame);
        float middleBar = middleBarAnim.valueAt(currentFrame);
        float backBar = backBarAnim.valueAt(currentFrame);

        //bar layer 2, hidden once layer 1 covers it
        if(middleBar < 1 && backBar > 0){
            // From frame 146 to 164 the middle bar is at 1, with the same left edge and height, so
            // this layer would be fully hidden.
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * backBar, barRect.bottom, 45, 45, 2);
        }

        //bar layer 1, hidden once the base covers it
        if(frontBar < 1 && middleBar > 0){
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * middleBar, barRect.bottom, 45, 45,1);
        }

        //绘制base
        if(frontBar > 0){
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * frontBar, barRect.bottom, 45, 45, 0);
        }

        // save/restore keeps the logo's scale and rotation from reaching drawTexts, which runs
        // afterwards.
        canvas.save();
        // Both transforms pivot on the logo center, so at scale 0 (frames 0 and 310) the logo
        // collapses to that point.
        canvas.scale(animScale, animScale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(animRotate, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas){
        float frontBar = frontBarAnim.valueAt(currentFrame);
        // The clip edge trails the base bar's edge by 100 px. Example: barRect.left cx-625, width
        // 1390, frontBar 0.5 gives bgRight cx-30; the first text starts at cx-285, so the texts
        // draw but are cut at cx-30.
        float bgRight = barRect.left + barRect.width() * frontBar - 100;
        // Nothing is drawn until the clip edge passes the first text's left edge, which avoids an
        // empty or inverted clip.
        if(bgRight > firstTextRect.left){
            canvas.save();
            canvas.clipRect(barRect.left, barRect.top, bgRight, barRect.bottom);
            // Uses the same '\n' separator and 20 spacing that refreshTextStyles measured with,
            // each run centered vertically on its rect.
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

        // A separate Paint copies each fill paint, so measuring leaves the styles' own paints
        // untouched.
        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, measurePaint, true);

        //barRect
        float logoL = 160 + Math.max(firstTextHeight, secondTextHeight);
        float barW = 400 + firstTextWidth + secondTextWidth + logoL / 2;

        // The logo and bar together span barW + logoL/2, centered on center.x, and the bar starts
        // at the logo's center. Example: text height 120 gives logoL 280; widths 400 and 450 give
        // barW 1390 and a total of 1530, so the logo sits at cx-765 and the bar runs from cx-625
        // to cx+765.
        float barL = center.x - (barW + logoL / 2) / 2 + logoL / 2;
        float barT = center.y - logoL / 2;
        float barR = barL + barW;
        float barB = center.y + logoL / 2;

        barRect.set(barL, barT, barR, barB);

        logoRect.set(center.x - (barW + logoL / 2) / 2, barT, center.x - (barW + logoL / 2) / 2 + logoL, barB);

        //第二个TextRect
        secondTextRect.set(barRect.right - 200 - secondTextWidth, center.y - secondTextHeight / 2, barRect.right - 200, center.y + secondTextHeight / 2);

        // The second text ends 200 px before the bar's end, and the first text sits directly left
        // of it. This puts the first text 200 px right of the logo's right edge (cx-285 against
        // cx-485 in the example).
        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2, secondTextRect.left, center.y + firstTextHeight / 2);

        // Pads the logo-plus-bar box by 5% of its width on each side and 5% of its height top and
        // bottom: 1530 by 280 becomes 1683 by 308.
        fitRect.set(logoRect.left - (barRect.right - logoRect.left) * 0.05f, barRect.top - (barRect.bottom - barRect.top) * 0.05f, barRect.right + (barRect.right - logoRect.left) * 0.05f, barRect.bottom + (barRect.bottom - barRect.top) * 0.05f);
    }

    public void init(){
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
        // Follows the padded fitRect, so it changes only when refreshTextStyles runs; height is
        // left to the base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 151 is where the front bar first reaches full width. The logo is at full size, and
        // both texts sit inside the clip, since the second text ends 200 px and the clip 100 px
        // before the bar's end.
        return frontBarFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // At frame 310 the last scale keyframe ends and the last bar (267) has already retracted,
        // so nothing remains visible.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, then bars and logo, then the texts, so the texts land on top
        // of the base bar.
        super.onDraw(canvas);

        drawBarsAndLogo(canvas);

        drawTexts(canvas);
    }
}
