/*
 * Plays a logo intro. A picture grows out of the center while a caption slides down and fades in
 * below it. White rings, a dot and plus-shaped blocks fly outward from the center, grow, spin and
 * shrink to nothing by frame 154. init builds the styles and one KeyframeTrack per animated value,
 * each keyed to fixed frame numbers, and onDraw samples the tracks at currentFrame through the
 * draw helpers. refreshTextStyles sets textHeight, the bounds and offsetY, which shifts every
 * element vertically, so drawing depends on it having run for the current text.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTElementsLogo1TextView extends AnimateTextView {

    /**
     * Frames 2 to 60 for the picture's scale; logoAlphaRange supplies the 0 to 1 scale factor used
     * over that span, not an alpha.
     */
    private static final int[] logoFrameRange = new int[] { 2, 60 };
    private static final float[] logoAlphaRange = new float[] { 0, 1 };
    private static final int[] fadeFrameRange = new int[] { 46, 94 };
    private static final float[] fadeAlphaRange = new float[] { 0, 255 };
    /**
     * Shape key frames: the shapes grow from 32 to 104 and shrink from 104 to 154, the slides end
     * at 132 (index 2), and the rotation runs on to 154.
     */
    private static final int[] stepFrameRange = new int[] { 32, 104, 132, 154 };
    /**
     * Shape scale goes from 0, peaks at 1 on frame 104, and returns to 0.
     */
    private static final float[] stepProgressRange = new float[] { 0, 1, 0 };
    private static final float[] rotateAngleRange = new float[] { 0, 180 };
    /**
     * Each array is one shape's final (x, y) offset from the center in px, reached at frame 132;
     * for example the second ring ends at (1436, -360) and the first ring at (-316, 708).
     */
    private static final float[] slideXRangeA = new float[] { 1436, -360 };
    private static final float[] slideXRangeB = new float[] { -316, 708 };
    private static final float[] slideYRangeA = new float[] { -960, -220 };
    private static final float[] slideYRangeB = new float[] { -252, -724 };
    private static final float[] slideYRangeC = new float[] { 908, 604 };
    private static final float[] slideYRangeD = new float[] { -788, 568 };

    private float maxHeight;
    private float maxWidth;
    private float offsetY;

    /**
     * Last item passed to applyAnimItem; while it is null the caption is drawn without applying a
     * shadow.
     */
    private HTTextAnimItem appliedItem;
    private KeyframeTrack logoScaleAnim = new KeyframeTrack();
    private KeyframeTrack captionSlideAnim = new KeyframeTrack();
    private KeyframeTrack logoFadeAnim = new KeyframeTrack();
    private KeyframeTrack stepAnimA = new KeyframeTrack();
    private KeyframeTrack ringAnimA = new KeyframeTrack();
    private KeyframeTrack ringAnimB = new KeyframeTrack();
    private KeyframeTrack ringAnimC = new KeyframeTrack();
    private KeyframeTrack strokeAnimA = new KeyframeTrack();
    private KeyframeTrack strokeAnimB = new KeyframeTrack();
    private KeyframeTrack barAnimA = new KeyframeTrack();
    private KeyframeTrack barAnimB = new KeyframeTrack();
    private KeyframeTrack barAnimC = new KeyframeTrack();
    private KeyframeTrack barAnimD = new KeyframeTrack();
    private KeyframeTrack blockAnimA = new KeyframeTrack();
    private KeyframeTrack blockAnimB = new KeyframeTrack();
    private KeyframeTrack blockAnimC = new KeyframeTrack();
    private KeyframeTrack blockAnimD = new KeyframeTrack();

    private RectF picRect = new RectF();
    private Paint paint = new Paint();

    private float textHeight;

    private BezierEasing easeInterpolator = new BezierEasing(0.52f, 0.01f, 0, 0.91f, false);
    private Path path = new Path();

    public HTElementsLogo1TextView(Context context) {
        super(context);
        init();
    }

    public HTElementsLogo1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws a plus sign filling a sideLen square whose top-left corner is at center plus (tx, ty),
     * lifted by offsetY. It is made of a full-width bar and a full-height bar, each a third of
     * sideLen thick and centered; for sideLen 116 each bar is about 38.7 px thick. The canvas is
     * rotated about that corner and rotated back so later drawing is unaffected, and the shared
     * path is reset on every call.
     */
    private void drawRotatedBlock(Canvas canvas, float sideLen, float tx, float ty, float angle) {
        path.reset();
        float i, j, k, l;
        i = center.x + tx;
        j = center.y + ty;
        k = i + sideLen;
        l = j + sideLen;
        float space = sideLen / 3;
        path.addRect(i + 0, space + j + offsetY, k, offsetY + (sideLen * 2 / 3 + j), Path.Direction.CW);
        path.addRect(space + i, 0 + j + offsetY, i + sideLen * 2 / 3, l + offsetY, Path.Direction.CW);

        canvas.rotate(angle, center.x + tx, center.y + ty + offsetY);
        drawPathStyled(canvas, path, 0);
        canvas.rotate(-angle, center.x + tx, center.y + ty + offsetY);
    }

    /**
     * Draws the caption. captionSlideAnim is a downward slide of 0 to 348 px and
     * logoFadeAnim the paint alpha of 0 to 255, both over frames 46 to 94.
     */
    private void drawCaption(Canvas canvas) {
        canvas.save();
        float slideY = captionSlideAnim.valueAt(currentFrame);
        float ta = logoFadeAnim.valueAt(currentFrame);
        if (appliedItem != null) {
            HTTextItem ti = appliedItem.textItems.get(0);
            // Shadow strength follows the fade; for example ta 127.5 halfway through gives a
            // factor of 0.5.
            applyShadow(textStyles[0].fillPaint, ta / 255f, ti.shadowBlur, ti.shadowAngle, ti.shadowOffset, ti.shadowColor);
        }
        textStyles[0].fillPaint.setAlpha((int) ta);
        if (textStyles[0].strokePaint != null) {
            textStyles[0].strokePaint.setAlpha((int) ta);
        }
        // The line gap of 50*101/150, about 33.7 px, matches the one refreshTextStyles uses to
        // measure textHeight. The y is the slide offset plus half the text height below the
        // shifted center.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + slideY + textHeight / 2f + offsetY, 50 * 101.f / 150);

        canvas.restore();
    }

    /**
     * Draws picture 0 into a square centered on the shifted center, with a side of 516 px times
     * logoScaleAnim; for example a scale of 0.5 gives a 258 px square.
     */
    private void drawRing(Canvas canvas) {
        canvas.save();
        float scale = logoScaleAnim.valueAt(currentFrame);
        float dr = 516.f * scale;
        picRect.set(center.x - dr / 2, -dr / 2 + center.y + offsetY, center.x + dr / 2, center.y + dr / 2 + offsetY);
        drawPicRectWith(canvas, 0, picRect, paint);
        canvas.restore();
    }

    /**
     * Draws six shapes that share the stepAnimA scale: two outlined rings of radius 60·scale, a
     * filled dot of radius 46·scale, and three plus blocks of side 116·scale spun by ringAnimA. At
     * frame 104 the rings have radius 60 with stroke widths of 48 and 59.4 px.
     */
    private void drawStrokes(Canvas canvas) {
        canvas.save();
        float scale = stepAnimA.valueAt(currentFrame);
        float ra = ringAnimA.valueAt(currentFrame);
        // shapeStyles[0] is shared and changed between shapes, so each style and stroke width must
        // be set before the shape it applies to.
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        float cr = 60 * scale;
        shapeStyles[0].setStrokeWidth(cr * 8 / 10);
        float cx = strokeAnimA.valueAt(currentFrame);
        float cy = strokeAnimB.valueAt(currentFrame);
        drawCircleStyled(canvas, center.x + cx, center.y + cy + offsetY, cr, 0);

        shapeStyles[0].setStrokeWidth(9.9f * cr / 10);
        cx = ringAnimB.valueAt(currentFrame);
        cy = ringAnimC.valueAt(currentFrame);
        drawCircleStyled(canvas, center.x + cx, center.y + cy + offsetY, cr, 0);

        // Switches to FILL for the dot and the path-based blocks.
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[0].setStrokeWidth(9.9f * cr / 10);
        cx = barAnimA.valueAt(currentFrame);
        cy = barAnimB.valueAt(currentFrame);
        drawCircleStyled(canvas, center.x + cx, center.y + cy + offsetY, 46 * scale, 0);

        cy = barAnimC.valueAt(currentFrame);
        cx = barAnimD.valueAt(currentFrame);
        // barAnimC gives the x offset and barAnimD the y offset; the block pairs below follow the
        // same order.
        drawRotatedBlock(canvas, 116 * scale, cy, cx, ra);

        cy = blockAnimA.valueAt(currentFrame);
        cx = blockAnimB.valueAt(currentFrame);
        drawRotatedBlock(canvas, 116 * scale, cy, cx, ra);

        cy = blockAnimC.valueAt(currentFrame);
        cx = blockAnimD.valueAt(currentFrame);
        drawRotatedBlock(canvas, 116 * scale, cy, cx, ra);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Caption first, then shapes, then picture, so the picture covers whatever lies beneath
        // it.
        drawCaption(canvas);

        drawStrokes(canvas);
        drawRing(canvas);
    }

    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.WHITE),
        };
        textStyles = new TextStyle[] {
                new TextStyle(101),
        };
        textStyles[0].text = "Your logo here";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        logoScaleAnim.addKeyframe(logoFrameRange[0], logoFrameRange[1], logoAlphaRange[0], logoAlphaRange[1], this::easeInOutCircle);
        captionSlideAnim.addKeyframe(fadeFrameRange[0], fadeFrameRange[1], 0, 348, easeInterpolator);
        logoFadeAnim.addKeyframe(fadeFrameRange[0], fadeFrameRange[1], fadeAlphaRange[0], fadeAlphaRange[1]);
        stepAnimA.addKeyframe(stepFrameRange[0], stepFrameRange[1], stepProgressRange[0], stepProgressRange[1], this::easeOutQuad);
        // The second key starts where the first ends (frame 104), so the scale rises to 1 and
        // falls back to 0 by frame 154.
        stepAnimA.addKeyframe(stepFrameRange[1], stepFrameRange[3], stepProgressRange[1], stepProgressRange[2], this::easeInCubic);

        ringAnimA.addKeyframe(stepFrameRange[0], stepFrameRange[3], rotateAngleRange[0], rotateAngleRange[1]);
        // Every position track runs from the center (0) to its endpoint between frames 32 and 132.
        ringAnimB.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideXRangeA[0], this::easeInOutCircle);
        ringAnimC.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideXRangeA[1], this::easeInOutCircle);

        strokeAnimA.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideXRangeB[0], this::easeInOutCircle);
        strokeAnimB.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideXRangeB[1], this::easeInOutCircle);

        barAnimA.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeA[0], this::easeInOutCircle);
        barAnimB.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeA[1], this::easeInOutCircle);
        barAnimC.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeB[0], this::easeInOutCircle);
        barAnimD.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeB[1], this::easeInOutCircle);

        blockAnimA.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeC[0], this::easeInOutCircle);
        blockAnimB.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeC[1], this::easeInOutCircle);
        blockAnimC.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeD[0], this::easeInOutCircle);
        blockAnimD.addKeyframe(stepFrameRange[0], stepFrameRange[2], 0, slideYRangeD[1], this::easeInOutCircle);
    }


    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);

        // Kept so drawCaption can read the first text item's shadow settings.
        this.appliedItem = item;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textWidth = measureItemWidth(textStyles[0]);
        // Uses the same line gap of about 33.7 px as drawCaption.
        this.textHeight = measureMultiLine(textStyles[0].text, '\n', (150 * 50.f / 150) * 101.f / 150, textStyles[0].fillPaint, true);
        maxWidth = Math.max(556, (textWidth));
        // Adds a fixed 802 px to the text height.
        maxHeight = textHeight + 616 + 56 + 130;

        // offsetY = 358 − maxHeight/2, which puts the picture's center 358 px below the top of a
        // maxHeight box centered on center. For example, textHeight 100 gives maxHeight 902 and
        // offsetY −93.
        offsetY = -((maxHeight / 2) - 100 - 258);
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
        // Frame 154 is where the shapes' scale returns to 0 and their rotation ends.
        return 154;
    }

    @Override
    public int getTotalFrame() {
        return 156;
    }
}
