/*
 * Animates a channel-name title card with four moving parts. A white circle drops in and wobbles,
 * and an image ring scales, rotates and slides. Four vertical strokes sweep in turn, and the
 * caption rises while fading in. initAnimators fills one KeyframeTrack per moving value, and each
 * draw method called from onDraw reads its tracks at currentFrame. refreshTextStyles measures the
 * caption and derives the bounding box and verticalOffset, which every draw method adds to its y
 * position, so a change in caption height moves all parts together. applyAnimItem keeps the item
 * so drawText can copy its shadow settings.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTElementsLogo11TextView extends AnimateTextView {

    /**
     * Reads the static initialRange declared further down; static fields are initialized before
     * instance fields, so this sees 0 and 42.
     */
    private float startValue = initialRange[0];
    private float endValue = initialRange[1];
    /**
     * Used only for the ring's first slide.
     */
    private BezierEasing easeCurve = new BezierEasing(0.45f, 0.01f, 0,1,true);

    public HTElementsLogo11TextView(Context context) {
        super(context);
        init();
    }

    public HTElementsLogo11TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Frames 0 to 176 bound the wobble; frame 12 ends the logo alpha fade and frame 80 ends the
     * drop.
     */
    private static final int[] shakeFrames = {0, 12, 80, 176};
    private static final float[] initialRange = {0, 42};

    private static final float[] shakeOffsetX = {-12, 24};
    private static final float[] shakeOffsetY = {-26, 8};

    private KeyframeTrack logoAlphaAnim = new KeyframeTrack();
    private KeyframeTrack logoOffsetAnim = new KeyframeTrack();

    /**
     * Ring timings: scale over 62 to 72, rotation over 62 to 80, first slide over 62 to 82 using
     * textOffsetRange (248 to 0), and second slide over 86 to 146.
     */
    private static final int[] barFrames = {62, 72, 80, 82, 86, 146};
    private static final float[] textOffsetRange = {248, 0};
    private static final float[] ringOffsetRange = {0, -116};

    private KeyframeTrack ringOffsetAnim = new KeyframeTrack();

    private RectF ringRect = new RectF();
    private Paint ringPaint = new Paint();
    private KeyframeTrack ringSizeAnim = new KeyframeTrack();
    private KeyframeTrack ringRotationAnim = new KeyframeTrack();

    private static final float[] ringSizeRange = {0, 1.f};
    private static final float[] ringRotationRange = {-64, 0};

    /**
     * For each bar, the end point moves over frames[0] to frames[2] and the start point over
     * frames[1] to frames[3].
     */
    private static final int[] bar1Frames = {96, 106, 114, 124};

    /**
     * x and y offsets of the bar from the view centre, before its animated travel is added.
     */
    private static final float[] bar1Offsets = {-120, 184};


    private static final int[] bar2Frames = {102, 112, 120, 130};

    private static final float[] bar2Offsets = {224, 294};

    private static final int[] bar3Frames = {88, 98, 106, 116};

    private static final float[] bar3Offsets = {-296, 240};

    private static final int[] bar4Frames = {100, 110, 118, 128};

    private static final float[] bar4Offsets = {0, 416};

    private KeyframeTrack bar1StartAnim = new KeyframeTrack();
    private KeyframeTrack bar1EndAnim = new KeyframeTrack();
    private KeyframeTrack bar2StartAnim = new KeyframeTrack();
    private KeyframeTrack bar2EndAnim = new KeyframeTrack();
    private KeyframeTrack bar3StartAnim = new KeyframeTrack();
    private KeyframeTrack bar3EndAnim = new KeyframeTrack();
    private KeyframeTrack bar4StartAnim = new KeyframeTrack();
    private KeyframeTrack bar4EndAnim = new KeyframeTrack();

    //文字动画
    private static final int[] textAlphaFrames = {88, 128};
    private static final float[] textAlphaRange = {0, 255};

    private KeyframeTrack textOffsetAnim = new KeyframeTrack();
    private KeyframeTrack textAlphaAnim = new KeyframeTrack();

    private float textHeight;
    private float maxWidth;
    private float maxHeight;
    private float verticalOffset;

    private void drawLogo(Canvas canvas) {
        canvas.save();
        float alpha = logoAlphaAnim.valueAt(currentFrame);
        float translateY = logoOffsetAnim.valueAt(currentFrame);

        float offsetX = 0;
        float offsetY = 0;
        if (currentFrame >= shakeFrames[0] && currentFrame <= shakeFrames[3]) {
            // six half-sine swings over the shake range
            int animDuration = (shakeFrames[3] - shakeFrames[0]) / 6;
            // Integer division gives 176 / 6 = 29. Frame 43 gives 43 % 29 = 14 and sin(14 / 29 *
            // π) ≈ 0.998, so x ≈ -12 + 0.998 * 36 ≈ 23.9. At each multiple of 29 the swing
            // restarts at -12 on x and -26 on y.
            offsetX = (float) (shakeOffsetX[0] + Math.sin((currentFrame % animDuration) / (float) animDuration * Math.PI) * (shakeOffsetX[1] - shakeOffsetX[0]));
            animDuration = (shakeFrames[3] - shakeFrames[0]) / 6;
            offsetY = (float) (shakeOffsetY[0] + Math.sin((currentFrame % animDuration) / (float) animDuration * Math.PI) * (shakeOffsetY[1] - shakeOffsetY[0]));
        }
        // The circle's y adds the drop offset, the wobble and verticalOffset to the view centre.
        drawCircleStyled(canvas, center.x + offsetX, center.y + 0 + translateY + offsetY + verticalOffset, alpha, 0);
        canvas.restore();
    }

    /**
     * The ring image is a 516-pixel square scaled by ringSizeAnim and rotated about its own
     * centre. The rotation pivot follows the same translateY and verticalOffset as the rectangle.
     */
    private void drawRing(Canvas canvas) {
        canvas.save();
        float translateY = ringOffsetAnim.valueAt(currentFrame);
        float scale = ringSizeAnim.valueAt(currentFrame);
        float rotation = ringRotationAnim.valueAt(currentFrame);
        ringRect.set(center.x - 516f * scale / 2, center.y - 516f * scale / 2 + translateY + verticalOffset,
                center.x + 516f * scale / 2, center.y + 516f * scale / 2 + translateY + verticalOffset);
        canvas.rotate(rotation, center.x, center.y + translateY + verticalOffset);
        drawPicRectWith(canvas, 0, ringRect, ringPaint);
        canvas.restore();
    }

    /**
     * Null until applyAnimItem runs; drawText skips the shadow until then.
     */
    private HTTextAnimItem appliedItem;

    private void drawText(Canvas canvas) {
        canvas.save();
        float translationY = textOffsetAnim.valueAt(currentFrame);
        float alpha = textAlphaAnim.valueAt(currentFrame);
        if (appliedItem != null) {
            // Uses the first text item's shadow and passes the caption alpha as a 0 to 1 fraction,
            // so the shadow tracks the fade-in.
            HTTextItem textItem = appliedItem.textItems.get(0);
            applyShadow(textStyles[0].fillPaint, alpha / 255f, textItem.shadowBlur,
                    textItem.shadowAngle, textItem.shadowOffset, textItem.shadowColor);
        }
        textStyles[0].fillPaint.setAlpha((int) alpha);
        if (textStyles[0].strokePaint != null) {
            textStyles[0].strokePaint.setAlpha((int) alpha);
        }
        // The line spacing of 40 * 0.7 = 28 must match the spacing passed to measureMultiLine in
        // refreshTextStyles, or textHeight will not fit the drawn lines. The y is 336 below centre
        // plus half the text height, the rising offset and verticalOffset.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + 336 + translationY + textHeight / 2f + verticalOffset, 40f * 0.7f);
        canvas.restore();
    }

    private void drawBars(Canvas canvas) {
        canvas.save();
        float startY = bar1StartAnim.valueAt(currentFrame);
        float endY = bar1EndAnim.valueAt(currentFrame);
        drawLineStyled(canvas, center.x + bar1Offsets[0], center.y + bar1Offsets[1] + startY + verticalOffset, center.x + bar1Offsets[0], center.y + bar1Offsets[1] + endY + verticalOffset, 1);
        startY = bar2StartAnim.valueAt(currentFrame);
        endY = bar2EndAnim.valueAt(currentFrame);
        drawLineStyled(canvas, center.x + bar2Offsets[0], center.y + bar2Offsets[1] + startY + verticalOffset, center.x + bar2Offsets[0], center.y + bar2Offsets[1] + endY + verticalOffset, 1);
        startY = bar3StartAnim.valueAt(currentFrame);
        endY = bar3EndAnim.valueAt(currentFrame);
        drawLineStyled(canvas, center.x + bar3Offsets[0], center.y + bar3Offsets[1] + startY + verticalOffset, center.x + bar3Offsets[0], center.y + bar3Offsets[1] + endY + verticalOffset, 1);
        startY = bar4StartAnim.valueAt(currentFrame);
        endY = bar4EndAnim.valueAt(currentFrame);
        drawLineStyled(canvas, center.x + bar4Offsets[0], center.y + bar4Offsets[1] + startY + verticalOffset, center.x + bar4Offsets[0], center.y + bar4Offsets[1] + endY + verticalOffset, 1);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        // Index 0 is white; index 1 is the caption's yellow with a 6-pixel stroke.
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FEFEFE"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FFC30d"));
        shapeStyles[1].setStrokeWidth(6f);

        //设置文字的样式
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(84);
        textStyles[0].text = "Your channel name";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFC30d"));


    }

    private void initAnimators() {
        //添加logo的动画
        logoAlphaAnim.addKeyframe(shakeFrames[0], shakeFrames[1], startValue, endValue);
        logoOffsetAnim.addKeyframe(shakeFrames[0], shakeFrames[2], 724, 0, this::easeInCubic);

        ringOffsetAnim.addKeyframe(barFrames[0], barFrames[3], textOffsetRange[0], textOffsetRange[1], easeCurve);
        ringOffsetAnim.addKeyframe(barFrames[4], barFrames[5], ringOffsetRange[0], ringOffsetRange[1], this::easeInOutSine);
        ringSizeAnim.addKeyframe(barFrames[0], barFrames[1], ringSizeRange[0], ringSizeRange[1], this::easeOutBack);
        ringRotationAnim.addKeyframe(barFrames[0], barFrames[2], ringRotationRange[0], ringRotationRange[1], this::easeOutQuad);

        bar1StartAnim.addKeyframe(bar1Frames[1], bar1Frames[3], 0, 410, this::easeInOutCubic);
        bar1EndAnim.addKeyframe(bar1Frames[0], bar1Frames[2], 0, 410, this::easeInOutCubic);

        bar2StartAnim.addKeyframe(bar2Frames[1], bar2Frames[3], 0, 256, this::easeInOutCubic);
        bar2EndAnim.addKeyframe(bar2Frames[0], bar2Frames[2], 0, 256, this::easeInOutCubic);

        bar3StartAnim.addKeyframe(bar3Frames[1], bar3Frames[3], 0, 352, this::easeInOutCubic);
        bar3EndAnim.addKeyframe(bar3Frames[0], bar3Frames[2], 0, 352, this::easeInOutCubic);

        bar4StartAnim.addKeyframe(bar4Frames[1], bar4Frames[3], 0, 216, this::easeInOutCubic);
        bar4EndAnim.addKeyframe(bar4Frames[0], bar4Frames[2], 0, 216, this::easeInOutCubic);

        // The caption rises 354 + 14 = 368 pixels along a custom Bezier curve while its alpha goes
        // from 0 to 255 over the same frames, 88 to 128.
        textOffsetAnim.addKeyframe(textAlphaFrames[0], textAlphaFrames[1], 354 + 14, 0, new BezierEasing(0.98f, 0.34f, 0f, 0.71f, false));
        textAlphaAnim.addKeyframe(textAlphaFrames[0], textAlphaFrames[1], textAlphaRange[0], textAlphaRange[1], this::easeInCircle);

    }

    @Override
    public void applyAnimItem(HTTextAnimItem textAnimItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(textAnimItem, type, page, index, refresh, flag);
        appliedItem = textAnimItem;
    }

    @Override
    protected void refreshTextStyles() {
        // Width is the caption plus 160 pixels on each side, but at least 626. Height is the text
        // block plus 716 + 368 + 100 = 1184. verticalOffset moves every part up by half the height
        // less 458. Example: textHeight 100 gives maxHeight 1284 and verticalOffset -(642 - 458) =
        // -184.
        super.refreshTextStyles();
        float textBoxWidth = measureItemWidth(textStyles[0]) + 160 * 2;
        textHeight = measureMultiLine(textStyles[0].text, '\n', 40 * 0.7f, textStyles[0].fillPaint, true);

        maxWidth = Math.max(626, textBoxWidth);
        maxHeight = textHeight + 716 + 368 + 100;
        verticalOffset = -(maxHeight / 2f - 200 - 258);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // Frame 146 is where the ring's second slide ends, the latest keyframe end apart from the
        // wobble range.
        return 146;
    }

    @Override
    public int getTotalFrame() {
        return 148;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in this order, so the bars lie over the caption, the caption over the ring, and
        // the ring over the circle.
        super.onDraw(canvas);
        drawLogo(canvas);
        drawRing(canvas);
        drawText(canvas);
        drawBars(canvas);
    }

}
