/*
 * Animates an introduction card lasting 310 frames: a logo grows and spins into place, three
 * layered rounded bars extend rightwards one after another, and two text runs appear behind the
 * front bar's moving edge, then all of it reverses. init() sets up tracks, styles and bitmaps.
 * refreshTextStyles() measures the texts and places the bar, logo, text and fit rectangles around
 * the view center. onDraw() reads every track at currentFrame and draws bars, logo and texts in
 * that order, from the rectangles last computed; before any layout they are empty.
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

public class HTTiktokIntroduceTextView extends AnimateTextView {
    /**
     * Scale 0 to 1 over frames 0–60 and back to 0 over 250–310, ending exactly at getTotalFrame.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};
    private static final float[] scaleValues = {0, 1, 1, 0};

    private static final int[] rotateFrames = {0, 60, 250, 310};
    /**
     * The rotation shares the scale's frames, starting and ending at -77 degrees and upright in
     * between.
     */
    private static final float[] rotateDegrees = {-77, 0, 0, -77};

    /**
     * Entry order is back (43), middle (50), front (55); exit order is front (152), middle (164),
     * back (171). This leaves a strip of the lower layer visible on both entry and exit.
     */
    private static final int[] frontBarFrames = {55, 151, 152, 248};

    private static final int[] middleBarFrames = {50, 146, 164, 260};
    private static final int[] backBarFrames = {43, 139, 171, 267};
    private static final float[] barValues = {0, 1, 1, 0};

    public HTTiktokIntroduceTextView(Context context) {
        // The tracks and other fields are initialized after super(context) returns, before init()
        // adds keyframes to them.
        super(context);
        init();
    }

    public HTTiktokIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles(){
        // The drawing code refers to shape styles 0 to 2 and text styles 0 and 1 by index.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#73155E")),
                new ShapeStyle(Color.parseColor("#551045"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(100)
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "TikTok: ";

        textStyles[1].fillPaint.setColor(Color.parseColor("#2C0C20"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "HypeText";
        // Only the second run is made bold, on both its fill and stroke paints.
        textStyles[1].fillPaint.setFakeBoldText(true);
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    /**
     * Each track gets an entry and an exit segment, both eased with easeInOutCubic. barValues is
     * shared by all three bars, so they differ only in timing.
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
     * Reads all five tracks once, then paints the lowest bar first and the logo last. Each bar
     * keeps barRect.left fixed and scales its right edge: a value of 0.25 on a 1390 px bar reaches
     * 347.5 px.
     */
    public void drawBarsAndLogo(Canvas canvas){
        float animScale = scaleAnim.valueAt(currentFrame);
        float animRotate = rotateAnim.valueAt(currentFrame);
        float frontBar = frontBarAnim.valueAt(currentFrame);
        float middleBar = middleBarAnim.valueAt(currentFrame);
        float backBar = backBarAnim.valueAt(currentFrame);

        //bar layer 2, hidden once layer 1 covers it
        if(middleBar < 1 && backBar > 0){
            // The middle bar holds at 1 over frames 146–164 with the same left edge and height, so
            // this layer is skipped then.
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

        // Saving the canvas confines the logo transform so the later text drawing is unaffected.
        canvas.save();
        // Scaling and rotating about the logo center keep it in place while it grows and spins; at
        // scale 0 it shrinks to that center.
        canvas.scale(animScale, animScale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(animRotate, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas){
        float frontBar = frontBarAnim.valueAt(currentFrame);
        // The clip edge stays 100 px behind the base bar's right edge. With the bar from cx-625,
        // width 1390 and frontBar 0.5, bgRight is cx-30, so text left of cx-30 shows.
        float bgRight = barRect.left + barRect.width() * frontBar - 100;
        // Skips drawing until the clip edge has passed the first text's left edge, so no empty or
        // inverted clip is applied.
        if(bgRight > firstTextRect.left){
            canvas.save();
            canvas.clipRect(barRect.left, barRect.top, bgRight, barRect.bottom);
            // Draws with the same separator and 20 spacing used for measuring, each run centered
            // vertically on its rect.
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

        // A separate Paint copies each fill paint for measuring, so the style paints are not
        // changed.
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

        // The bar plus the logo's outer half, barW + logoL/2 wide, is centered on center.x, with
        // the bar starting under the logo's center. For logoL 280 and text widths 400 and 450:
        // barW 1390, logo at cx-765, bar from cx-625 to cx+765.
        float barL = center.x - (barW + logoL / 2) / 2 + logoL / 2;
        float barT = center.y - logoL / 2;
        float barR = barL + barW;
        float barB = center.y + logoL / 2;

        barRect.set(barL, barT, barR, barB);

        logoRect.set(center.x - (barW + logoL / 2) / 2, barT, center.x - (barW + logoL / 2) / 2 + logoL, barB);

        //第二个TextRect
        secondTextRect.set(barRect.right - 200 - secondTextWidth, center.y - secondTextHeight / 2, barRect.right - 200, center.y + secondTextHeight / 2);

        // The first text sits flush left of the second, which ends 200 px before the bar's end.
        // This places the first text 200 px past the logo's right edge (cx-285 against cx-485).
        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2, secondTextRect.left, center.y + firstTextHeight / 2);

        // Adds a 5% margin on each side, of the logo-to-bar width horizontally and the bar height
        // vertically: 1530 by 280 grows to 1683 by 308.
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
        // Taken from the padded fitRect, so it reflects the latest layout; height stays with the
        // base class.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 151 is the first frame with the front bar at full width, the logo at full scale
        // and both texts fully inside the clip.
        return frontBarFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // By frame 310 the logo has shrunk to 0 and the back bar finished retracting at 267.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class output goes underneath, then bars and logo, then the texts on top of the
        // base bar.
        super.onDraw(canvas);

        drawBarsAndLogo(canvas);

        drawTexts(canvas);
    }
}
