/*
 * Draws an animated title card: a pink stroked rectangle that widens, slides and fades over a
 * 142-frame timeline, with two left-aligned text lines that slide in from the left, scale down and
 * fade, clipped to the rectangle's inside. refreshTextStyles measures both lines and derives the
 * text block, the band bounds and the fit rectangle that the drawing methods and size getters
 * read. initAnimators builds keyframe tracks from the static frame/value tables, and each frame
 * drawBand and then drawText sample them at currentFrame.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTSmoothTextView extends AnimateTextView {

    /**
     * Area the animation needs: textBounds grown by 80 and divided by 0.8, returned by getFitRect
     * and the max width and height getters.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    //文字的边框
    private RectF textBounds = new RectF();
    //两行文字背后的大色块的裁切范围
    private RectF clipRect = new RectF();
    //两行文字组成的方框的宽高
    private float blockWidth = 0;
    private float blockHeight = 0;
    //两行文字的单独的宽高
    private float textWidth1 = 0;
    private float textHeight1 = 0;
    private float textWidth2 = 0;
    private float textHeight2 = 0;

    public HTSmoothTextView(Context context) {
        super(context);
        init();
    }

    public HTSmoothTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * One 40-wide stroked shape style for the band and two text styles of size 180 and 96 with
     * default texts; both are left-aligned because drawText gives both lines the same left edge.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#fb3066"))
        };
        shapeStyles[0].setStrokeWidth(40);
        shapeStyles[0].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[]{
                new TextStyle(180),
                new TextStyle(96)
        };
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "SMOOTH MOTION";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "Seamless animation";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    /**
     * Frame and value tables come in matching pairs; indices [0],[1] and [2],[3] each become one
     * keyframe segment in initAnimators. For example, alphaFrames and alphaValues rise from near
     * zero to 1 over frames 0–50 and fall back over 92–142.
     */
    private static final int[] scaleFrames = {56, 91};
    private static final float[] scaleValues = {1.25f, 1f};

    private static final int[] alphaFrames = {0, 50, 92, 142};
    private static final float[] alphaValues = {0.0001f, 1f, 1f, 0.0001f};

    private static final int[] translateFrames = {0, 50, 92, 142};
    private static final float[] translateValues = {437.4f, 0f, 0f, 437.4f};

    private static final int[] fadeFrames = {0, 15, 127, 142};
    private static final float[] fadeValues = {0f, 1f, 1f, 0f};


    private static final int[] scaleFrames2 = {53, 88};
    private static final float[] scaleValues2 = {1.25f, 1f};

    private static final int[] tiltFrames = {0, 50, 92, 127};
    private static final float[] tiltValues = {-0.20f, 0f, 0f, -0.20f};

    private static final int[] tiltFrames2 = {0, 50, 92, 127};
    private static final float[] tiltValues2 = {-0.20f, 0f, 0f, -0.20f};

    private static final int[] offsetFrames = {0, 50, 92, 127};
    private static final float[] offsetValues = {-500f, 0f, 0f, -500f};

    /**
     * Same as offsetFrames but starting 3 frames later, so the second line trails the first on the
     * way in; both leave over 92–127.
     */
    private static final int[] offsetFrames2 = {3, 53, 92, 127};
    private static final float[] offsetValues2 = {-500f, 0f, 0f, -500f};

    /**
     * fadeFrames3 fades the second line in 3 frames later, and out 14 frames earlier, than
     * fadeFrames2 does the first.
     */
    private static final int[] fadeFrames2 = {0, 30, 106, 127};
    private static final int[] fadeFrames3 = {0, 33, 92, 113};
    private static final float[] fadeValues2 = {0f, 1f, 1f, 0f};

    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack alphaAnim = new KeyframeTrack();
    protected KeyframeTrack translateAnim = new KeyframeTrack();
    protected KeyframeTrack fadeAnim = new KeyframeTrack();

    protected KeyframeTrack textScale1 = new KeyframeTrack();
    protected KeyframeTrack textScale2 = new KeyframeTrack();
    protected KeyframeTrack textSpacing1 = new KeyframeTrack();
    protected KeyframeTrack textSpacing2 = new KeyframeTrack();
    protected KeyframeTrack textOffset1 = new KeyframeTrack();
    protected KeyframeTrack textOffset2 = new KeyframeTrack();
    protected KeyframeTrack textAlpha1 = new KeyframeTrack();
    protected KeyframeTrack textAlpha2 = new KeyframeTrack();

    /**
     * Each track gets one or two segments, and no two segments on one track overlap in frames.
     * scaleFrames3 is static, so it is already set here even though it is declared below.
     */
    private void initAnimators() {
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], v -> easeInOutCubic(v));

        alphaAnim.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], v -> easeInOutCircle(v));
        alphaAnim.addKeyframe(alphaFrames[2], alphaFrames[3], alphaValues[2], alphaValues[3], v -> easeInOutCircle(v));

        translateAnim.addKeyframe(translateFrames[0], translateFrames[1], translateValues[0], translateValues[1], v -> easeInOutQuart(v));
        translateAnim.addKeyframe(translateFrames[2], translateFrames[3], translateValues[2], translateValues[3], v -> easeInOutQuart(v));

        fadeAnim.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], v -> easeInOutQuad(v));
        fadeAnim.addKeyframe(fadeFrames[2], fadeFrames[3], fadeValues[2], fadeValues[3], v -> easeInOutQuad(v));

        textScale1.addKeyframe(scaleFrames2[0], scaleFrames2[1], scaleValues2[0], scaleValues2[1], v -> easeInOutCubic(v));
        // The second line's scale uses scaleFrames3 (50–85), so it settles 3 frames before the
        // first line (53–88).
        textScale2.addKeyframe(scaleFrames3[0], scaleFrames3[1], scaleValues2[0], scaleValues2[1], v -> easeInOutCubic(v));
        // The tilt tables feed letter spacing, which is -0.2 at the ends and 0 while the card
        // holds.
        textSpacing1.addKeyframe(tiltFrames[0], tiltFrames[1], tiltValues[0], tiltValues[1], v -> easeInOutCubic(v));
        textSpacing1.addKeyframe(tiltFrames[2], tiltFrames[3], tiltValues[2], tiltValues[3], v -> easeInOutCubic(v));

        textSpacing2.addKeyframe(tiltFrames2[0], tiltFrames2[1], tiltValues2[0], tiltValues2[1], v -> easeInOutCubic(v));
        textSpacing2.addKeyframe(tiltFrames2[2], tiltFrames2[3], tiltValues2[2], tiltValues2[3], v -> easeInOutCubic(v));

        textOffset1.addKeyframe(offsetFrames[0], offsetFrames[1], offsetValues[0], offsetValues[1], v -> easeInOutQuart(v));
        textOffset1.addKeyframe(offsetFrames[2], offsetFrames[3], offsetValues[2], offsetValues[3], v -> easeInOutQuart(v));

        textOffset2.addKeyframe(offsetFrames2[0], offsetFrames2[1], offsetValues2[0], offsetValues2[1], v -> easeInOutQuart(v));
        textOffset2.addKeyframe(offsetFrames2[2], offsetFrames2[3], offsetValues2[2], offsetValues2[3], v -> easeInOutQuart(v));

        textAlpha1.addKeyframe(fadeFrames2[0], fadeFrames2[1], fadeValues2[0], fadeValues2[1], v -> easeInOutCubic(v));
        textAlpha1.addKeyframe(fadeFrames2[2], fadeFrames2[3], fadeValues2[2], fadeValues2[3], v -> easeInOutCubic(v));

        textAlpha2.addKeyframe(fadeFrames3[0], fadeFrames3[1], fadeValues2[0], fadeValues2[1], v -> easeInOutCubic(v));
        textAlpha2.addKeyframe(fadeFrames3[2], fadeFrames3[3], fadeValues2[2], fadeValues2[3], v -> easeInOutCubic(v));
    }

    private static final int[] scaleFrames3 = {50, 85};

    /**
     * Draws the rectangle scaled about the center by s, with width textBounds.width() times al,
     * shifted right by tr and with alpha 255*fa. With textBounds 1280 wide, al is 1 and tr is 0
     * for frames 50–92, so the drawn rectangle spans 1320 centered; at frame 0 it is nearly zero
     * width and 437.4 to the right.
     */
    public void drawBand(Canvas canvas) {
        float s = scaleAnim.valueAt(currentFrame);
        float al = alphaAnim.valueAt(currentFrame);
        float tr = translateAnim.valueAt(currentFrame);
        float fa = fadeAnim.valueAt(currentFrame);
        canvas.save();
        canvas.scale(s, s, center.x, center.y);

        //色块宽度要随着动画变化
        float bgWidth = textBounds.width() * al;
        shapeStyles[0].setAlpha((int)(255 * fa));
        // The extra 40 in width and the 20 above and below match the 40 stroke width, and half of
        // it, set in initStyles.
        drawRectStyled(canvas, center.x - (40 + bgWidth)/2 + tr,
                textBounds.top - 20,
                center.x + (40 + bgWidth)/2 + tr,
                textBounds.bottom + 20, 0);

        canvas.restore();

        // Set after restore, so clipRect is in unscaled coordinates and excludes the 40 margin;
        // drawText then applies it under its own text scale.
        clipRect.set(center.x - bgWidth/2 + tr, textBounds.top, center.x + bgWidth/2 + tr, textBounds.bottom);
    }

    /**
     * Must run after drawBand, because it clips to the clipRect that method sets for the
     * current frame.
     */
    public void drawText(Canvas canvas) {
        float sc = textScale1.valueAt(currentFrame);
        float spacing = textSpacing1.valueAt(currentFrame);
        float al = textAlpha1.valueAt(currentFrame);
        float to = textOffset1.valueAt(currentFrame);
        canvas.save();
        canvas.scale(sc, sc, center.x, center.y);
        canvas.clipRect(clipRect);//裁剪
        textStyles[0].setLetterSpacing(spacing);
        textStyles[0].setAlpha((int)(255 * al));
        // Both lines share this left edge at the block's left side, so the widest line ends 220
        // short of the block's right side.
        float textLeft1 = center.x - blockWidth/2;
        // Half the first line's measured height below the block's top; textTop2 mirrors this from
        // the block's bottom.
        float textTop1 = center.y - blockHeight/2 + textHeight1/2;
        // The slide offset is added only to x, so at frame 0 the line sits 500 left of its resting
        // place and the clip hides whatever lies outside the band.
        drawItemLines(canvas, textStyles[0], '\n', textLeft1 + to, textTop1, 0);
        canvas.restore();

        // The second line repeats these steps with its own tracks; the restore above keeps the
        // first line's scale and clip from compounding with these.
        float sc2 = textScale2.valueAt(currentFrame);
        float spacing2 = textSpacing2.valueAt(currentFrame);
        float al2 = textAlpha2.valueAt(currentFrame);
        float to2 = textOffset2.valueAt(currentFrame);
        canvas.save();
        canvas.scale(sc2, sc2, center.x, center.y);
        canvas.clipRect(clipRect);//裁剪
        textStyles[1].setLetterSpacing(spacing2);
        textStyles[1].setAlpha((int)(255 * al2));
        float textTop2 = center.y + blockHeight/2 - textHeight2/2;
        drawItemLines(canvas, textStyles[1], '\n', textLeft1 + to2, textTop2, 45);
        canvas.restore();
    }

    /**
     * Re-measures both lines and rebuilds blockWidth, blockHeight, textBounds and fitRect around
     * center; drawBand, drawText and the size getters read these. Copying into a separate Paint
     * lets measuring use each style's paint settings without changing them.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        //风格
        textStyles[0].setTextSize(180);
        // Letter spacing 0.12 is set for measuring only on API 21 and above; drawText overwrites
        // it every frame from textSpacing1.
        if (Build.VERSION.SDK_INT >= 21) {
            textStyles[0].setLetterSpacing(0.12f);
        }
        Paint p = new Paint();
        p.set(textStyles[0].fillPaint);

        String[] lines = splitLines(textStyles[0].text, '\n');
        textWidth1 = maxLineWidth(lines, p);
        textHeight1 = measureMultiLine(textStyles[0].text, '\n', 45, p, true);

        p.set(textStyles[1].fillPaint);
        lines = splitLines(textStyles[1].text, '\n');
        textWidth2 = maxLineWidth(lines, p);
        textHeight2 = measureMultiLine(textStyles[1].text, '\n', 45, p, true);

        // Example: a widest line of 900 and heights of 200 and 110 give a 1120 x 355 block;
        // textBounds adds 80 per side to 1280 x 515, and fitRect becomes (1280+80)/0.8 = 1700 by
        // (515+80)/0.8 = 743.75.
        blockWidth = Math.max(textWidth1, textWidth2) + 220;
        blockHeight = textHeight1 + textHeight2 + 45;

        float textBoundsLeft = center.x - (blockWidth/2 + 40 * 2);
        float textBoundsTop = center.y - (blockHeight/2 + 40 * 2);
        float textBoundsRight = center.x + (blockWidth/2 + 40 * 2);
        float textBoundsBottom = center.y + (blockHeight/2 + 40 * 2);
        textBounds.set(textBoundsLeft, textBoundsTop, textBoundsRight, textBoundsBottom);

        float w = (textBounds.width() + 80)/0.8f;
        float h = (textBounds.height() + 80)/0.8f;
        fitRect.set(center.x - w/2, center.y - h/2, center.x + w/2, center.y + h/2);
    }

    /**
     * Builds the tracks, then the styles; each only fills its own fields, so neither depends on
     * the other.
     */
    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * At frame 91 the band scale track has just ended (56–91), and the frame lies inside the hold
     * of every other track, so all of them are at their resting values.
     */
    @Override
    public int getStillFrame() {
        return 91;
    }

    /**
     * 142 is the last keyframe of the band alpha, translate and fade tracks; every text track ends
     * by 127.
     */
    @Override
    public int getTotalFrame() {
        return 142;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the band and text are painted over whatever it draws.
        super.onDraw(canvas);
        drawBand(canvas);
        drawText(canvas);
    }
}
