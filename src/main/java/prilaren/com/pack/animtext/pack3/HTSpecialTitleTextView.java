/*
 * Draws an animated title badge frame by frame: a slanted four-sided body that turns about the
 * vertical axis and scales in, two tilted text lines at its upper left, a circle with a growing
 * stroked ring that reveals two-line text, and a chain of four shadow polygons ending in a band
 * that unmasks a sliding title. refreshTextStyles measures the four texts and lays out every
 * rectangle, path anchor and radius around center. drawShapesAndTexts then reads six keyframe
 * tracks at currentFrame and turns them into scales, angles and growth fractions.
 * updateShadowPaths builds shadow geometry from shadowRect and baseRect, and applyRotation fills
 * rotationMatrix, so both rely on the layout already being computed. fitRect comes from the same
 * layout and is reported as the fit bounds and maximum width.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

/**
 * 特殊标题动画文字：黄色标题框、圆形标签与分段出现的阴影块。
 */
public class HTSpecialTitleTextView extends AnimateTextView {

    /**
     * Body scale: grows from 0 to an overshoot of 1.5 at frame 31, then settles at 1 by frame 75.
     */
    private static final int[] introFrames = {0, 31, 75};
    private static final float[] introValues = {0, +1.5f, 1};

    /**
     * Body angle about the vertical axis in degrees: 272 down to 11 by frame 31, then to 0 at
     * frame 75, over the same span as the scale.
     */
    private static final int[] wobbleFrames = {0, 31, 75};
    private static final float[] wobbleValues = {272, 11, 0};

    /**
     * These values scale the outer circle, shrinking it from 8 times to its laid-out size between
     * frames 75 and 93; the circle is only drawn from frame 76.
     */
    private static final int[] emphasisFrames = {75, 93};
    private static final float[] emphasisValues = {8, 1};

    /**
     * Fraction of circleRadius given to the stroked ring, so the ring grows out from the circle
     * center after the outer circle has settled.
     */
    private static final int[] slideFrames = {93, 115};
    private static final float[] slideValues = {0, 1};

    /**
     * One unit per shadow piece, giving each piece its own span: top 115–131, left 131–146, right
     * 146–167, bottom 167–195.
     */
    private static final int[] pulseFrames = {115, 131, 146, 167, 195};
    private static final float[] pulseValues = {0, +1, +2, +3, +4};

    /**
     * Multiplier for the title's horizontal offset; it starts at frame 167, the frame where the
     * bottom shadow starts, so the title slides while its clipping band grows.
     */
    private static final int[] exitFrames = {167, 215};
    private static final float[] exitValues = {1, 0};

    /**
     * Bounds of all drawn parts plus a 5% margin per side, recomputed in refreshTextStyles and
     * returned as the fit rectangle and maximum width.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Box for textStyles[0], centered on center.x inside baseRect; titleWidth and titleHeight are
     * that text's widest line and block height.
     */
    private RectF subtitleRect = new RectF();
    private float titleHeight = 0, titleWidth = 0;

    /**
     * Box of subtitleWidth by subtitleHeight at mainRect's top right, whose center becomes the
     * circle center; both sizes are measured from textStyles[1].
     */
    private RectF circleRect = new RectF();
    private float subtitleHeight = 0, subtitleWidth = 0;

    /**
     * Boxes for textStyles[2] and textStyles[3], stacked 20 apart at mainRect's upper left.
     */
    private RectF line2Rect = new RectF();
    private float line2Height = 0, line2Width = 0;

    private RectF line3Rect = new RectF();
    private float line3Height = 0, line3Width = 0;

    /**
     * mainRect bounds bodyPath; circleRadius is the ring's full radius and outerRadius is 40 more;
     * clipPath is rebuilt each frame to mask the circle text.
     */
    private RectF mainRect = new RectF();
    private Path bodyPath = new Path();
    private PointF circleCenter = new PointF();
    private Path clipPath = new Path();
    private float outerRadius = 0;
    private float circleRadius = 0;

    /**
     * baseRect is the band behind the bottom title, 30 wider than mainRect on each side;
     * shadowRect is an 80-high strip 80 below mainRect where the first shadow pieces are anchored.
     */
    private RectF baseRect = new RectF();
    private RectF shadowRect = new RectF();

    /**
     * Each piece starts on the edge where the previous piece ends at full progress, so the four
     * join into one continuous shape.
     */
    private Path topShadowPath = new Path();
    private Path leftShadowPath = new Path();
    private Path rightShadowPath = new Path();
    private Path bottomShadowPath = new Path();

    /**
     * Reused on every frame; applyRotation overwrites rotationMatrix on each call.
     */
    private Camera rotationCamera = new Camera();
    private Matrix rotationMatrix = new Matrix();

    /**
     * Filled once by initTracks from the arrays above and read at currentFrame in
     * drawShapesAndTexts.
     */
    protected KeyframeTrack zoomTrack = new KeyframeTrack();
    protected KeyframeTrack spinTrack = new KeyframeTrack();
    protected KeyframeTrack fadeTrack = new KeyframeTrack();
    protected KeyframeTrack slideTrack = new KeyframeTrack();
    protected KeyframeTrack pulseTrack = new KeyframeTrack();
    protected KeyframeTrack exitTrack = new KeyframeTrack();

    public HTSpecialTitleTextView(Context context) {
        super(context);
        init();
    }

    public HTSpecialTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Multiplies the HSV value channel by 1 - ratio and keeps hue and saturation, e.g. ratio 0.25
     * turns a value of 0.8 into 0.6; the alpha-less HSVToColor makes the result opaque.
     */
    public static int darkenColor(int color, float ratio) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= (1 - ratio);
        return Color.HSVToColor(hsv);
    }

    /**
     * Indices used by the draw calls: shape 0 fills the body, 1 the shadows, 2 the outer circle, 3
     * the ring stroked 12 wide; text 0 is the bottom title, 1 the circle text, 2 and 3 the
     * upper-left lines.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[4];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFAD0C"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#E92C0C"));
        shapeStyles[2] = new ShapeStyle(Color.parseColor("#16A7C0"));
        shapeStyles[3] = new ShapeStyle(Color.parseColor("#FF0000"));
        shapeStyles[3].setStyle(Paint.Style.STROKE);
        shapeStyles[3].setStrokeWidth(12);

        textStyles = new TextStyle[4];
        textStyles[0] = new TextStyle(90);
        textStyles[1] = new TextStyle(130);
        textStyles[2] = new TextStyle(150);
        textStyles[3] = new TextStyle(160);
        // Each text is centered on the x passed to drawItemLines, white, with both fill and stroke
        // paints fake-bold.
        for (TextStyle style : textStyles) {
            style.setTextAlign(Paint.Align.CENTER);
            style.fillPaint.setColor(Color.WHITE);
            style.fillPaint.setFakeBoldText(true);
            style.strokePaint.setFakeBoldText(true);
        }
        textStyles[0].text = "VERY SPECIAL TITLE";
        textStyles[1].text = "SUPER\nTITLE!";
        textStyles[2].text = "%50";
        textStyles[3].text = "OFF";
    }

    private void initTracks() {
        HTSpecialTitleTextView view = this;

        // One curve shared by the first and last pulse segments and the exit track; the first four
        // numbers are cubic Bézier control points.
        BezierEasing bezierEasing = new BezierEasing(0.53f, 0, 0.08f, 0.9f, false);

        // The two segments meet at frame 31: sine ease-in-out up to the 1.5 overshoot, then
        // exponential ease-in back to 1.
        zoomTrack.addKeyframe(
                introFrames[0], introFrames[1],
                introValues[0], introValues[1],
                f -> view.easeInOutSine(f));
        zoomTrack.addKeyframe(
                introFrames[1], introFrames[2],
                introValues[1], introValues[2],
                f -> view.easeInExpo(f));

        spinTrack.addKeyframe(
                wobbleFrames[0], wobbleFrames[1],
                wobbleValues[0], wobbleValues[1],
                f -> view.easeInQuad(f));
        // No easing is passed here, nor for the fade track or the two middle pulse segments, so
        // those take KeyframeTrack's default.
        spinTrack.addKeyframe(
                wobbleFrames[1], wobbleFrames[2],
                wobbleValues[1], wobbleValues[2]);

        fadeTrack.addKeyframe(
                emphasisFrames[0], emphasisFrames[1],
                emphasisValues[0], emphasisValues[1]);

        slideTrack.addKeyframe(
                slideFrames[0], slideFrames[1],
                slideValues[0], slideValues[1],
                f -> view.easeInOutQuad(f));

        // Segments chain end to start so the value passes every integer from 0 to 4, each integer
        // marking one shadow piece completed.
        pulseTrack.addKeyframe(
                pulseFrames[0], pulseFrames[1],
                pulseValues[0], pulseValues[1],
                bezierEasing);
        pulseTrack.addKeyframe(
                pulseFrames[1], pulseFrames[2],
                pulseValues[1], pulseValues[2]);
        pulseTrack.addKeyframe(
                pulseFrames[2], pulseFrames[3],
                pulseValues[2], pulseValues[3]);
        pulseTrack.addKeyframe(
                pulseFrames[3], pulseFrames[4],
                pulseValues[3], pulseValues[4],
                bezierEasing);

        exitTrack.addKeyframe(
                exitFrames[0], exitFrames[1],
                exitValues[0], exitValues[1],
                bezierEasing);
    }

    /**
     * Builds a turn about the vertical axis through (px, py) into rotationMatrix; saving and
     * restoring the camera makes every call start from an unturned camera.
     */
    public void applyRotation(float degree, float px, float py) {
        rotationCamera.save();
        rotationMatrix.reset();
        rotationCamera.rotateY(degree);
        rotationCamera.getMatrix(rotationMatrix);
        rotationCamera.restore();

        // mat[6] and mat[7] are the perspective terms; dividing them by display density weakens
        // the depth effect in step with density.
        float scale = getContext().getResources().getDisplayMetrics().density;
        float[] mat = new float[9];
        rotationMatrix.getValues(mat);
        mat[6] = (mat[6] / scale);
        mat[7] = (mat[7] / scale);
        rotationMatrix.setValues(mat);

        // Shifting the pivot to the origin before the turn and back after it makes the turn happen
        // about (px, py) rather than the canvas origin.
        rotationMatrix.preTranslate(-px, -py);
        rotationMatrix.postTranslate(px, py);
    }

    /**
     * Each argument is a growth fraction capped at 1 by the caller; at 0 or below that path is
     * left as it was, and the caller also skips drawing it.
     */
    public void updateShadowPaths(float topShadow, float leftShadow, float rightShadow, float bottomShadow) {
        if (topShadow > 0) {
            topShadowPath.reset();
            // The fixed edge runs from 150 right of shadowRect.left and 60 below its bottom to 120
            // right of left and 60 below its top; at full progress the moving edge ends at (left,
            // top)–(left + 30, bottom), the start edge of leftShadowPath.
            topShadowPath.moveTo(shadowRect.left + 30 + 120, shadowRect.bottom + 60);
            topShadowPath.lineTo(shadowRect.left + 120, shadowRect.top + 60);
            // As topShadow goes from 0 to 1 this edge moves from the start edge to 120 left and 60
            // up, so at 0 the shape has no area.
            topShadowPath.lineTo(shadowRect.left + 120 * (1 - topShadow), shadowRect.top + 60 * (1 - topShadow));
            topShadowPath.lineTo(shadowRect.left + 30 + 120 * (1 - topShadow), shadowRect.bottom + 60 * (1 - topShadow));
            topShadowPath.lineTo(shadowRect.left + 30 + 120, shadowRect.bottom + 60);
        }

        if (leftShadow > 0) {
            leftShadowPath.reset();
            // Grows rightward from the slanted edge the top shadow finishes on, toward
            // shadowRect.right while its far corner rises.
            leftShadowPath.moveTo(
                    shadowRect.left,
                    shadowRect.top);
            leftShadowPath.lineTo(
                    shadowRect.left + 30,
                    shadowRect.bottom);
            leftShadowPath.lineTo(
                    shadowRect.left + 30 + (shadowRect.width() - 30) * leftShadow,
                    shadowRect.bottom);
            // At leftShadow = 1 this corner reaches shadowRect.right and 60 above shadowRect.top,
            // because bottom - (height + 60) equals top - 60.
            leftShadowPath.lineTo(
                    shadowRect.left + 30 + (shadowRect.width() - 30) * leftShadow,
                    shadowRect.bottom - (shadowRect.height() + 60) * leftShadow);
            leftShadowPath.lineTo(
                    shadowRect.left,
                    shadowRect.top);
        }

        if (rightShadow > 0) {
            // rightShadow blends each edge from the shadowRect side (at 0) to the baseRect side (at
            // 1).
            float rightX = shadowRect.right - (shadowRect.right - baseRect.left) * rightShadow;
            float rightTop = (shadowRect.top - 60) - ((shadowRect.top - 60) - baseRect.top) * rightShadow;
            float rightBottom = shadowRect.bottom - (shadowRect.bottom - baseRect.bottom) * rightShadow;

            rightShadowPath.reset();
            // The fixed edge is the one leftShadowPath reaches at full progress; at 1 the moving
            // edge lies on baseRect.left from baseRect.top to baseRect.bottom, where
            // bottomShadowPath starts.
            rightShadowPath.moveTo(
                    shadowRect.right,
                    shadowRect.top - 60);
            rightShadowPath.lineTo(
                    shadowRect.right,
                    shadowRect.bottom);
            rightShadowPath.lineTo(
                    rightX,
                    rightBottom);
            rightShadowPath.lineTo(
                    rightX,
                    rightTop);
            rightShadowPath.lineTo(
                    shadowRect.right,
                    shadowRect.top - 60);
        }

        if (bottomShadow > 0) {
            bottomShadowPath.reset();
            // Grows rightward from baseRect's left edge; drawShapesAndTexts also clips the bottom
            // title to this path, so the title shows only where it has grown.
            bottomShadowPath.moveTo(
                    baseRect.left,
                    baseRect.top);
            bottomShadowPath.lineTo(
                    baseRect.left,
                    baseRect.bottom);
            bottomShadowPath.lineTo(
                    baseRect.left + baseRect.width() * bottomShadow,
                    baseRect.bottom);
            // At bottomShadow = 1 this corner lies 30 past baseRect.right and 60 above baseRect.top.
            bottomShadowPath.lineTo(
                    baseRect.left + (baseRect.width() + 30) * bottomShadow,
                    baseRect.top - 60 * bottomShadow);
            bottomShadowPath.lineTo(
                    baseRect.left,
                    baseRect.top);
        }
    }

    /**
     * Draws back to front: darkened top and right shadows, the turning body, the upper-left texts,
     * the circles and clipped circle text, then the left and bottom shadows and the clipped title
     * over everything.
     */
    public void drawShapesAndTexts(Canvas canvas) {
        float scale = zoomTrack.valueAt(currentFrame);
        float rotate = spinTrack.valueAt(currentFrame);
        float alpha = fadeTrack.valueAt(currentFrame);
        float circleProgress = slideTrack.valueAt(currentFrame);
        // At frame 167 the title is pushed right by 0.4 of subtitleRect's width; the offset falls
        // to 0 at frame 215, leaving it centered.
        float exitX = exitTrack.valueAt(currentFrame) * subtitleRect.width() * 0.4f;

        // pulseTrack runs 0→4 and is split into four staggered progresses, each capped at 1; for
        // example a value of 2.5 gives topShadow = 1, leftShadow = 1, rightShadow = 0.5 and
        // bottomShadow = -0.5, so only the first three shadow pieces are built and drawn.
        float topShadow = Math.min(pulseTrack.valueAt(currentFrame), 1);
        float leftShadow = Math.min(pulseTrack.valueAt(currentFrame) - 1, 1);
        float rightShadow = Math.min(pulseTrack.valueAt(currentFrame) - 2, 1);
        float bottomShadow = Math.min(pulseTrack.valueAt(currentFrame) - 3, 1);

        updateShadowPaths(topShadow, leftShadow, rightShadow, bottomShadow);

        // Style 1 is darkened by 25% only for the top and right pieces and then restored; without
        // the restore the left and bottom pieces would be darkened too, and the color would darken
        // again on every frame.
        int overlayColor = shapeStyles[1].getColor();
        shapeStyles[1].setColor(darkenColor(overlayColor, 0.25f));
        if (topShadow > 0) drawPathStyled(canvas, topShadowPath, 1);
        if (rightShadow > 0) drawPathStyled(canvas, rightShadowPath, 1);
        shapeStyles[1].setColor(overlayColor);

        // The matrix must be rebuilt before concat; the scale shares the same center, and
        // save/restore keeps both off the later drawing.
        applyRotation(rotate, mainRect.centerX(), mainRect.centerY());
        canvas.save();
        canvas.concat(rotationMatrix);
        canvas.scale(scale, scale, mainRect.centerX(), mainRect.centerY());
        drawPathStyled(canvas, bodyPath, 0);
        canvas.restore();

        // 文案2位置的白色文案（%50）
        if (currentFrame > emphasisFrames[0]) {
            canvas.save();
            // 行内文字旋转
            canvas.rotate(4, line2Rect.left, line2Rect.bottom);
            drawItemLines(canvas, textStyles[2], '\n',
                    line2Rect.centerX(), line2Rect.centerY(), 20);
            canvas.restore();
            // 文案3位置的白色文案（OFF）
            canvas.save();
            // 行内文字旋转
            canvas.rotate(4, line3Rect.left, line3Rect.bottom);
            drawItemLines(canvas, textStyles[3], '\n',
                    line3Rect.centerX(), line3Rect.centerY(), 20);
            canvas.restore();
        }

        // 文案2位置的白色文案展示（SUPER TITLE）
        if (currentFrame > emphasisFrames[0]) {
            canvas.save();

            // alpha is the fade track value used as a scale, 8 down to 1, so the outer circle
            // shrinks onto its laid-out size about the circle center.
            canvas.scale(alpha, alpha, circleCenter.x, circleCenter.y);
            // 外层圆形
            drawCircleStyled(canvas, circleCenter.x, circleCenter.y, outerRadius, 2);

            canvas.restore();

            // Before frame 93 circleProgress is 0, giving a ring of zero radius; it reaches
            // circleRadius at frame 115.
            drawCircleStyled(
                    canvas,
                    circleCenter.x, circleCenter.y, circleRadius * circleProgress,
                    3);

            // 去掉多余图案
            if (circleRadius * circleProgress > 40) {
                clipPath.reset();
                clipPath.addCircle(
                        circleCenter.x, circleCenter.y, circleRadius * circleProgress - 40,
                        Path.Direction.CW);

                canvas.save();

                canvas.clipPath(clipPath);
                // 行内文字旋转
                canvas.rotate(-10, circleCenter.x, circleCenter.y);
                drawItemLines(canvas, textStyles[1], '\n',
                        circleRect.centerX(), circleRect.centerY(),
                        20);

                canvas.restore();
            }
        }

        // Drawn after the body and circles so it overlaps them, unlike the darkened top and right
        // pieces drawn first.
        if (leftShadow > 0) drawPathStyled(canvas, leftShadowPath, 1);
        // 文案1位置的白色文案展示（VERY SPECIAL TITLE）
        if (bottomShadow > 0) {
            drawPathStyled(canvas, bottomShadowPath, 1);

            canvas.save();

            canvas.clipPath(bottomShadowPath);
            // 行内文字旋转
            canvas.rotate(-2, subtitleRect.left, subtitleRect.centerY());
            drawItemLines(canvas, textStyles[0], '\n',
                    subtitleRect.centerX() + exitX, subtitleRect.centerY(),
                    20);

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // One scratch paint copies each fill paint in turn so measurement uses the drawn font
        // settings; each block gets its widest line and its height with the same 20 that
        // drawItemLines receives.
        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        String[] lines1 = splitLines(textStyles[0].text, '\n');
        titleWidth = maxLineWidth(lines1, measurePaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        String[] lines2 = splitLines(textStyles[1].text, '\n');
        subtitleWidth = maxLineWidth(lines2, measurePaint);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[2].fillPaint);
        String[] lines3 = splitLines(textStyles[2].text, '\n');
        line2Width = maxLineWidth(lines3, measurePaint);
        line2Height = measureMultiLine(textStyles[2].text, '\n', 20, measurePaint, true);

        measurePaint.set(textStyles[3].fillPaint);
        String[] lines4 = splitLines(textStyles[3].text, '\n');
        line3Width = maxLineWidth(lines4, measurePaint);
        line3Height = measureMultiLine(textStyles[3].text, '\n', 20, measurePaint, true);

        // Half the diagonal of the circle text block is the radius of a circle through its
        // corners; for a 300 × 200 block it is about 180.3, so circleRadius ≈ 220.3 and
        // outerRadius ≈ 260.3.
        float halfDiagonal = (float) Math.sqrt(Math.pow(subtitleWidth, 2) + Math.pow(subtitleHeight, 2)) / 2;
        float padding = 60;
        float shadowWidth = 30;
        float cornerWidth = 120;

        // The second term reserves the right half of the circle box, halfDiagonal toward the left,
        // the wider upper-left line and 240 of spacing; the first keeps the bottom title plus 120
        // inside.
        float mainWidth = Math.max(
                titleWidth + cornerWidth,
                subtitleWidth / 2 + halfDiagonal + 80 + Math.max(line2Width, line3Width) + 80 * 2
        );
        // Sums the title height and 120 for the bottom band, the taller of the circle text plus 80
        // or the two upper-left lines with their 20 gap, another 120 and a final 80.
        float mainHeight = titleHeight + cornerWidth + Math.max(
                subtitleHeight + 80,
                line2Height + line3Height + 20
        ) + cornerWidth + 80;

        // 黄色大的标题框
        mainRect.set(
                center.x - mainWidth / 2,
                center.y - mainHeight / 2,
                center.x + mainWidth / 2,
                center.y + mainHeight / 2
        );
        // Four corners: both right corners of mainRect, the bottom-left corner, and a top-left
        // corner moved 60 right and raised 80 above mainRect.top.
        bodyPath.reset();
        bodyPath.moveTo(mainRect.right, mainRect.bottom);
        bodyPath.lineTo(mainRect.right, mainRect.top);
        bodyPath.lineTo(mainRect.left + 60, mainRect.top - 40 * 2);
        bodyPath.lineTo(mainRect.left, mainRect.bottom);
        bodyPath.lineTo(mainRect.right, mainRect.bottom);

        // 顶部的那个圆形区域
        circleRect.set(
                mainRect.right - subtitleWidth,
                mainRect.top,
                mainRect.right,
                mainRect.top + subtitleHeight
        );
        circleCenter.set(circleRect.centerX(), circleRect.centerY());
        // Each radius adds 40: the ring clears the circle text's corners by 40 and the outer
        // circle clears the ring by another 40.
        this.circleRadius = halfDiagonal + 40;
        this.outerRadius = circleRadius + 40;

        // 最底部的标题位置的底框
        baseRect.set(
                mainRect.left - shadowWidth,
                mainRect.bottom - padding - titleHeight - cornerWidth,
                mainRect.right + shadowWidth,
                mainRect.bottom - padding
        );

        // 整个模块下方的阴影区域
        shadowRect.set(
                mainRect.left + 80 * 2,
                mainRect.bottom + 80,
                mainRect.right - 80,
                mainRect.bottom + 80 + 80
        );

        // 接下来就是计算几处白色的三行文字框区域了
        subtitleRect.set(
                center.x - titleWidth / 2,
                baseRect.top + padding,
                center.x + titleWidth / 2,
                baseRect.bottom - padding
        );
        line2Rect.set(
                mainRect.left + 80,
                mainRect.top + 60,
                mainRect.left + 80 + line2Width,
                mainRect.top + 60 + line2Height
        );
        line3Rect.set(
                mainRect.left + 80,
                line2Rect.bottom + 20,
                mainRect.left + 80 + line3Width,
                line2Rect.bottom + 20 + line3Height
        );

        // The left limit is always baseRect.left since it lies 30 left of mainRect; right and top
        // include the outer circle's reach; each side then gets 5% of the span, e.g. 50 on each
        // side for a 1000-wide span.
        float l_pivot = Math.min(mainRect.left, baseRect.left);
        float r_pivot = Math.max(baseRect.right, circleCenter.x + outerRadius);
        float t_pivot = Math.min(mainRect.top, circleCenter.y - outerRadius);
        float b_pivot = shadowRect.bottom + 80;

        fitRect.set(
                l_pivot - (r_pivot - l_pivot) * 0.05f,
                t_pivot - (b_pivot - t_pivot) * 0.05f,
                r_pivot + (r_pivot - l_pivot) * 0.05f,
                b_pivot + (b_pivot - t_pivot) * 0.05f
        );
    }

    /**
     * Styles must exist before refreshTextStyles reads textStyles; tracks and styles do not depend
     * on each other.
     */
    public void init() {
        initTracks();
        initStyles();
        reverse = true;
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

    /**
     * Frame 215 is the last keyframe of every track, where all values have reached their final
     * state.
     */
    @Override
    public int getStillFrame() {
        return exitFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // Twice the still frame, 430 frames.
        return exitFrames[1] * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first so the shapes and texts land on top.
        super.onDraw(canvas);
        drawShapesAndTexts(canvas);
    }
}
