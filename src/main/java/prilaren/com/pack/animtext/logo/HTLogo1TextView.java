/*
 * Animates a logo card. Three overlapping rounded bars grow from a shared left edge in staggered
 * order, a picture tile scales and spins in at their left end, and the two text strings are
 * revealed by clipping to the front bar; the bars and tile later run back out. Keyframe tracks set
 * up in init map the current frame to a scale, an angle and three bar fractions. refreshTextStyles
 * measures both texts and places every rectangle around center, and onDraw paints bars and picture
 * first with the texts on top.
 */
package prilaren.com.pack.animtext.logo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTLogo1TextView extends AnimateTextView{


    /**
     * Scale goes from 0 to 1 over frames 0–60 and back to 0 over 250–310; rotation uses the same
     * frames to go from -77 degrees to 0 and back.
     */
    private static final int[] scaleFrames = new int[]{0, 60, 250, 310};
    private static final float[] scaleAlphas = new float[]{0, 1, 1, 0};
    private static final int[] rotateFrames = new int[]{0, 60, 250, 310};
    private static final float[] rotateAngles = new float[]{-77, 0, 0, -77};
    /**
     * The back (side) bar starts first at 43, then the middle (fade) bar at 50 and the front
     * (fill) bar at 55. On the way out the front bar leaves first at 152 and the back bar last,
     * ending at 267.
     */
    private static final int[] fillFrames = new int[]{55, 151, 152, 248};
    private static final int[] fadeFrames = new int[]{50, 146, 164, 260};
    private static final int[] sideFrames = new int[]{43, 139, 171, 267};
    /**
     * The 0-1-1-0 fraction values are shared by all three bar tracks.
     */
    private static final float[] fadeAlphas = new float[]{0, 1, 1, 0};


    // advanced variable
    private RectF fitRect = new RectF();
    private int measuredWidth = 0, measuredHeight = 0;
    //first text location
    private RectF leftTextRect = new RectF();
    private float firstTextHeight = 0, firstTextWidth = 0;
    //second text location
    private RectF rightTextRect = new RectF();
    private float secondTextHeight = 0, secondTextWidth = 0;

    /**
     * logoRect holds the bars and centerRect is the square picture tile at their left end;
     * refreshTextStyles sets both.
     */
    private RectF logoRect = new RectF();
    private RectF centerRect = new RectF();

    //animation tween
    protected KeyframeTrack topTween = new KeyframeTrack();
    protected KeyframeTrack spinTween = new KeyframeTrack();
    protected KeyframeTrack fillTween = new KeyframeTrack();
    protected KeyframeTrack fadeTween = new KeyframeTrack();
    protected KeyframeTrack sideTween = new KeyframeTrack();

    public HTLogo1TextView(Context context) {
        super(context);
        init();
    }

    public HTLogo1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shape style 0 fills the front bar, 1 the middle and 2 the back, as indexed in
     * drawBarsAndLogo. Text style 1 is drawn right after text style 0 on the same line.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#12bfd7")),
                new ShapeStyle(Color.parseColor("#c763bb"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(100),
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "replace with your ";

        textStyles[1].fillPaint.setColor(Color.parseColor("#c763bb"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "picture";

    }

    private void setupTweens(){
        topTween.addKeyframe(scaleFrames[0], scaleFrames[1], scaleAlphas[0], scaleAlphas[1],
                this::easeInOutCubic);
        topTween.addKeyframe(scaleFrames[2], scaleFrames[3], scaleAlphas[2], scaleAlphas[3],
                this::easeInOutCubic);

        spinTween.addKeyframe(rotateFrames[0], rotateFrames[1], rotateAngles[0], rotateAngles[1],
                this::easeInOutCubic);
        spinTween.addKeyframe(rotateFrames[2], rotateFrames[3], rotateAngles[2], rotateAngles[3],
                this::easeInOutCubic);

        fillTween.addKeyframe(fillFrames[0], fillFrames[1], fadeAlphas[0], fadeAlphas[1],
                this::easeInOutCubic);
        fillTween.addKeyframe(fillFrames[2], fillFrames[3], fadeAlphas[2], fadeAlphas[3],
                this::easeInOutCubic);

        fadeTween.addKeyframe(fadeFrames[0], fadeFrames[1], fadeAlphas[0], fadeAlphas[1],
                this::easeInOutCubic);
        fadeTween.addKeyframe(fadeFrames[2], fadeFrames[3], fadeAlphas[2], fadeAlphas[3],
                this::easeInOutCubic);

        sideTween.addKeyframe(sideFrames[0], sideFrames[1], fadeAlphas[0], fadeAlphas[1],
                this::easeInOutCubic);
        sideTween.addKeyframe(sideFrames[2], sideFrames[3], fadeAlphas[2], fadeAlphas[3],
                this::easeInOutCubic);
    }

    public void drawBarsAndLogo(Canvas canvas){

        // All bars share the same left edge and height and are drawn back to front, so a bar is
        // skipped once the bar in front of it is at full width and would cover it completely.
        float scale = topTween.valueAt(currentFrame);
        float rotate = spinTween.valueAt(currentFrame);
        float frontBarFraction = fillTween.valueAt(currentFrame);
        float middleBarFraction = fadeTween.valueAt(currentFrame);
        float backBarFraction = sideTween.valueAt(currentFrame);

        if(middleBarFraction < 1.0f && backBarFraction > 0){
            drawRoundRectStyled(canvas, logoRect.left, logoRect.top, logoRect.left + logoRect.width() * backBarFraction, logoRect.bottom,
                    45, 45, 2);
        }

        if (frontBarFraction < 1.0f && middleBarFraction > 0) {
            drawRoundRectStyled(canvas, logoRect.left, logoRect.top, logoRect.left + logoRect.width() * middleBarFraction, logoRect.bottom, 45, 45, 1);
        }

        if(frontBarFraction > 0)
            drawRoundRectStyled(canvas, logoRect.left, logoRect.top, logoRect.left + logoRect.width() * frontBarFraction, logoRect.bottom, 45, 45, 0);

        // Scale and rotation pivot on the tile's center, and save/restore keeps them from
        // affecting the texts drawn afterward.
        canvas.save();
        canvas.scale(scale, scale, centerRect.centerX(), centerRect.centerY());
        canvas.rotate(rotate, centerRect.centerX(), centerRect.centerY());

        drawPicRect(canvas, 0, centerRect, 0);

        canvas.restore();

    }

    public void drawTexts(Canvas canvas){

        float frontBarFraction = fillTween.valueAt(currentFrame);
        // Text is clipped to the front bar's right edge less 100 px, so it appears as the bar
        // grows and disappears as it shrinks. At full width the clip ends 100 px past
        // rightTextRect.right, which sits 200 px inside the bar.
        float clipRight = logoRect.left + logoRect.width() * frontBarFraction - 100;

        // Nothing is drawn until the clip edge passes the start of the first text.
        if(clipRight > leftTextRect.left){
            //draw two separately
            canvas.save();
            canvas.clipRect(logoRect.left, logoRect.top, clipRight, logoRect.bottom);

            drawItemLines(canvas, textStyles[0], '\n', leftTextRect.left, leftTextRect.centerY(), 20);
            drawItemLines(canvas, textStyles[1], '\n', rightTextRect.left, rightTextRect.centerY(), 20);

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        // Measures each text's widest line and multi-line height, then lays out the whole group
        // around center.
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint tempPaint = new Paint();
        //measure the size
        tempPaint.set(textStyles[0].fillPaint);
        String[] itemLines = splitLines(textStyles[0].text, '\n');
        firstTextWidth = maxLineWidth(itemLines, tempPaint);
        firstTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, tempPaint, true);

        tempPaint.set(textStyles[1].fillPaint);
        itemLines = splitLines(textStyles[1].text, '\n');
        secondTextWidth = maxLineWidth(itemLines, tempPaint);
        secondTextHeight = measureMultiLine(textStyles[1].text, '\n', 20, tempPaint, true);

        //layout location
        float maxHeight = Math.max(firstTextHeight, secondTextHeight);
        // The bars are 160 px taller than the tallest text and 400 px wider than both texts
        // together, plus half a tile that runs under the picture.
        maxHeight += 160;
        float maxWidth = firstTextWidth + secondTextWidth;
        maxWidth += 400;
        float totalWidth = maxWidth + maxHeight / 2;
        // margin is half the group's span from centerRect.left to logoRect.right, which centers
        // the group on center.x. For text widths 300 and 150 with heights 100: maxHeight 260,
        // maxWidth 850, totalWidth 980, margin 555; the tile spans cx-555 to cx-295 and the bar
        // cx-425 to cx+555.
        float margin = (totalWidth + maxHeight / 2) / 2;

        logoRect.set(center.x - margin + maxHeight / 2, center.y - maxHeight / 2,
                center.x - margin + maxHeight / 2 + totalWidth, center.y + maxHeight / 2);
        centerRect.set(center.x - margin, center.y - maxHeight / 2,
                center.x - margin + maxHeight, center.y + maxHeight / 2);
        // The texts end 200 px inside the bar's right end, with the first text ending where the
        // second begins; in the example they span cx-95 to cx+355.
        rightTextRect.set(logoRect.right - 200 - secondTextWidth,
                center.y - secondTextHeight / 2,
                logoRect.right - 200,
                center.y + secondTextHeight / 2);
        leftTextRect.set(rightTextRect.left - firstTextWidth,
                center.y - firstTextHeight / 2,
                rightTextRect.left,
                center.y + firstTextHeight / 2);

        // Adds 5% of the group's width and height on each side.
        fitRect.set(centerRect.left - (logoRect.right - centerRect.left) * 0.05f,
                logoRect.top - (logoRect.bottom - logoRect.top) * 0.05f,
                logoRect.right + (logoRect.right - centerRect.left) * 0.05f,
                logoRect.bottom + (logoRect.bottom - logoRect.top) * 0.05f);
    }

    public void init(){
        setupTweens();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight(){
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth(){
        return fitRect.width();
    }

    /**
     * Returns the live rectangle that refreshTextStyles updates, not a copy.
     */
    @Override
    public RectF getFitRect() {
        return fitRect;
    }


    /**
     * Frame 151 is when the front bar finishes filling, inside the 60–250 span where scale and
     * angle are at rest.
     */
    @Override
    public int getStillFrame() {
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // Matches the last scale and rotation keyframe.
        return 310;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        drawBarsAndLogo(canvas);
        drawTexts(canvas);
    }
}
