/*
 * Draws an animated origami-style title card: a center block that scales in, a half-oval that
 * opens above it and holds the two-line title, and two notched panels that unfold across it
 * carrying the 50%/DISCOUNT and ONLY/TODAY lines. refreshTextStyles measures each text and derives
 * every rectangle from those sizes and the inherited center point; until it runs, all rectangles
 * are empty. Each frame, onDraw samples the keyframe tracks built by init at currentFrame, paints
 * the back layers, then paints the text layers over them. Both passes read the arc and slide
 * tracks, each reading a different one-unit slice of the value.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

/**
 * 折纸标题2
 */
public class HTOrigamiTitles2TextView extends AnimateTextView {

    /**
     * Frame numbers and values are paired by index, and each consecutive pair becomes one keyframe
     * segment in initTweens.
     */
    private static final int[] scaleFrames = new int[]{0, 18};
    private static final float[] scaleValues = new float[]{2,1};
    /**
     * The three segments move 0→1, 1→2 and 2→3, so one track drives three stages in turn: the
     * right panel, the skewed back band, and the left panel.
     */
    private static final int[] slideFrames = new int[]{70, 96, 111, 139};
    private static final float[] slideValues = new float[]{0, 1, 2, 3};
    /**
     * The value 0→1 grows the back arc, and 1→2 opens the front arc that clips the title.
     */
    private static final int[] arcFrames = new int[]{18, 40, 70};
    private static final float[] arcValues = new float[]{0, 1, 2};
    /**
     * The value runs from 1 to 0 and multiplies titleHeight, so the title starts one title height
     * below its rest position and rises into place.
     */
    private static final int[] heightFrames = new int[]{40, 84};
    private static final float[] heightValues = new float[]{1, 0};
    /**
     * These three tracks run from 1 to 0 and scale a horizontal text offset, so each text line
     * slides back to its aligned position.
     */
    private static final int[] line1Frames = new int[]{70, 104};
    private static final float[] line1Values = new float[]{1, 0};
    private static final int[] line2Frames = new int[]{111, 148};
    private static final float[] line2Values = new float[]{1, 0};
    private static final int[] line3Frames = new int[]{111, 160};
    private static final float[] line3Values = new float[]{1, 0};

    /**
     * Layout bounds with 5% padding, computed in refreshTextStyles and returned by getFitRect and
     * getAnimateMaxWidth.
     */
    private RectF fitBounds = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF titleRect = new RectF();
    private float titleHeight = 0;
    private float titleWidth = 0;

    private RectF percentRect = new RectF();
    private float percentHeight = 0;
    private float percentWidth = 0;

    private RectF discountRect = new RectF();
    private float discountHeight = 0;
    private float discountWidth = 0;

    private RectF onlyRect = new RectF();
    private float onlyHeight = 0;
    private float onlyWidth = 0;

    private RectF todayRect = new RectF();
    private float todayHeight = 0;
    private float todayWidth = 0;


    /**
     * All of these rectangles are filled only by refreshTextStyles and are read on every draw.
     */
    private RectF centerRect = new RectF();
    private RectF rightPanelRect = new RectF();
    private RectF leftPanelRect = new RectF();
    private RectF combinedRect = new RectF();
    private RectF topArcRect = new RectF();
    private RectF arcClipRect = new RectF();

    /**
     * One Path is reused for the arc clip and both flap shapes; each use resets or rebuilds it
     * before drawing.
     */
    private Path clipPath = new Path();

    /**
     * 中心矩形缩放
     */
    protected KeyframeTrack scaleTween = new KeyframeTrack();
    /**
     * 两侧折页展开
     */
    protected KeyframeTrack slideTween = new KeyframeTrack();
    /**
     * 顶部半圆展开
     */
    protected KeyframeTrack arcTween = new KeyframeTrack();
    /**
     * 标题文字纵向偏移
     */
    protected KeyframeTrack heightTween = new KeyframeTrack();
    /**
     * 右侧文字横向偏移
     */
    protected KeyframeTrack line1Tween = new KeyframeTrack();
    /**
     * ONLY 文字横向偏移
     */
    protected KeyframeTrack line2Tween = new KeyframeTrack();
    /**
     * TODAY 文字横向偏移
     */
    protected KeyframeTrack line3Tween = new KeyframeTrack();

    public HTOrigamiTitles2TextView(Context context) {
        super(context);
        init();
    }

    public HTOrigamiTitles2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Scales the HSV brightness by (1 - factor). For example, 0.25 keeps 75% of the brightness,
     * and 1 gives black; HSVToColor(float[]) returns a fully opaque color.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= (1 - factor);
        return Color.HSVToColor(hsv);
    }

    private void initStyles() {

        // Shape 0 fills the center rectangle; shape 1 is used for the arcs, the flaps and the
        // skewed back band.
        ShapeStyle[] shapeStyle = new ShapeStyle[]{
                // 形状0
                new ShapeStyle(Color.parseColor("#F9CA21")),
                // 形状1
                new ShapeStyle(Color.parseColor("#BA3626")),
        };
        this.shapeStyles = shapeStyle;

        TextStyle[] textStyles = new TextStyle[5];
        // 文字0
        textStyles[0] = new TextStyle(130);
        // 文字1
        textStyles[1] = new TextStyle(100);
        // 文字2
        textStyles[2] = new TextStyle(50);
        // 文字3
        textStyles[3] = new TextStyle(50);
        // 文字4
        textStyles[4] = new TextStyle(90);
        // Center alignment is needed because every drawItemLines call passes the center x of its
        // target rectangle.
        for (TextStyle ts : textStyles) {
            ts.setTextAlign(Paint.Align.CENTER);
            ts.fillPaint.setColor(0xffffffff);
            ts.fillPaint.setFakeBoldText(true);
            ts.strokePaint.setFakeBoldText(true);
        }

        textStyles[0].text = "ORIGAMI\nTITLES";
        textStyles[1].text = "50%";
        textStyles[2].text = "DISCOUNT";
        textStyles[3].text = "ONLY";
        textStyles[4].text = "TODAY";

        this.textStyles = textStyles;

    }

    private void initTweens() {
        // Each segment of a track starts where the previous one ended, so the sampled value has no
        // jumps.
        BezierEasing curve = new BezierEasing(0.53f, 0, 0.08f, 0.9f, false);
        // 图像缩放 easeIn
        scaleTween.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], this::easeInQuad);
        // 横向位移
        slideTween.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], curve);
        // The middle slide segment, frames 96 to 111, drives only the back band in drawBackLayers.
        slideTween.addKeyframe(slideFrames[1], slideFrames[2], slideValues[1], slideValues[2], this::easeInOutQuart);
        slideTween.addKeyframe(slideFrames[2], slideFrames[3], slideValues[2], slideValues[3], curve);
        // 顶部半圆展开
        arcTween.addKeyframe(arcFrames[0], arcFrames[1], arcValues[0], arcValues[1], this::easeInOutQuart);
        arcTween.addKeyframe(arcFrames[1], arcFrames[2], arcValues[1], arcValues[2], curve);
        // 标题文字纵向偏移
        heightTween.addKeyframe(heightFrames[0], heightFrames[1], heightValues[0], heightValues[1], curve);
        // 文字盛开
        line1Tween.addKeyframe(line1Frames[0], line1Frames[1], line1Values[0], line1Values[1], curve);
        line2Tween.addKeyframe(line2Frames[0], line2Frames[1], line2Values[0], line2Values[1], curve);
        line3Tween.addKeyframe(line3Frames[0], line3Frames[1], line3Values[0], line3Values[1], curve);

    }

    // 带三角缺口的折页路径，reversed 时缺口在右侧
    public void buildFlapPath(Path path, float left, float top, float right, float bottom, float flapWidth, boolean reversed) {
        // Non-reversed paths cut a V notch into the left edge; reversed paths cut it into the
        // right edge. The notch tip sits flapWidth inward at mid-height.
        path.reset();
        if (reversed) {
            path.moveTo(right, top);
            path.lineTo(left, top);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right - flapWidth, (bottom + top) / 2f);
            path.lineTo(right, top);
        } else {
            path.moveTo(right, top);
            path.lineTo(left, top);
            path.lineTo(left + flapWidth, (top + bottom) / 2f);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);

        }
    }


    public void drawBackLayers(Canvas canvas) {

        // Only the first slices of the tracks are used here: arc 0..1 and slide 1..2.
        // drawTextLayers reads the later slices.
        int frame = currentFrame;
        float centerScale = scaleTween.valueAt(frame);
        float arcProgress = Math.min(arcTween.valueAt(frame), 1);// 0..1
        float bottomProgress = Math.min(slideTween.valueAt(frame) - 1, 1);
        int mainWaveColor = shapeStyles[1].getColor();
        int darkerWaveColor = darkenColor(mainWaveColor, 0.25f);
        shapeStyles[1].setColor(darkerWaveColor);
        // (half)圆弧缩放
        if (arcProgress > 0) {
            canvas.save();
            float arcPivotX = arcClipRect.centerX();
            float arcPivotY = arcClipRect.bottom;
            // Scaling about the bottom-center of arcClipRect grows the back arc upward from its
            // base.
            canvas.scale(arcProgress, arcProgress, arcPivotX, arcPivotY);
            // The oval spans from one height above arcClipRect.top down to its bottom, so it is
            // centered on the top edge, and the 0–180° sweep draws only its lower half.
            drawArcStyled(canvas, arcClipRect.left, arcClipRect.top - arcClipRect.height(), arcClipRect.right, arcClipRect.bottom, 0, 180, false, 1);
            canvas.restore();
        }
        // (half)斜切
        if (bottomProgress > 0) {
            canvas.save();
            float bottomLeftX = leftPanelRect.left;
            float bottomLeftY = leftPanelRect.bottom;
            canvas.translate(bottomLeftX, bottomLeftY);
            // Skewing about the left panel's bottom-left corner lifts x by the panel top
            // difference over the combined width. Here that difference is bottomPanelHeight + 30,
            // so at combinedRect.right the band's top lines up with rightPanelRect.top.
            canvas.skew(0, -Math.abs(rightPanelRect.top - leftPanelRect.top) / Math.abs(rightPanelRect.right - leftPanelRect.left));
            canvas.translate(-bottomLeftX, -bottomLeftY);
            float bottomQuarterRight = combinedRect.right;
            // The band grows leftward from the right edge. For example, progress 0.5 covers the
            // right half of combinedRect.
            float bottomQuarterLeft = bottomQuarterRight - combinedRect.width() * bottomProgress;
            drawRectStyled(canvas, bottomQuarterLeft, combinedRect.top, bottomQuarterRight, combinedRect.bottom, 1);
            canvas.restore();
        }

        // The main color is restored here, before the center block and drawTextLayers use style 1.
        shapeStyles[1].setColor(mainWaveColor);
        canvas.save();
        // The scale runs from 2 down to 1 over frames 0–18, shrinking the center block into place
        // around the view center.
        canvas.scale(centerScale, centerScale, center.x, center.y);
        drawRectIn(canvas, centerRect, 0);
        canvas.restore();
    }

    public void drawTextLayers(Canvas canvas) {
        int frame = currentFrame;
        // Subtracting 1 or 2 selects the later slice of each track, and min caps it at 1. For
        // example, slide 2.5 gives top 1 and bottom 0.5; values still below 0 fail the > 0 checks,
        // so those layers are skipped.
        float arcProgress = Math.min(arcTween.valueAt(frame) - 1, 1);
        float topProgress = Math.min(slideTween.valueAt(frame), 1);// 0..1
        float bottomProgress = Math.min(slideTween.valueAt(frame) - 2, 1);

        float pos = heightTween.valueAt(frame);
        // With pos = 1 the title sits one titleHeight lower, and it reaches rest when pos is 0 at
        // frame 84.
        float dy = pos * titleHeight;

        float line1Shift = line1Tween.valueAt(frame);
        // Both right-panel lines share one offset based on the wider of the two, so they slide
        // together. For example, with a width of 200 the offset starts at 80 px.
        float percentOffsetX = line1Shift * Math.max(percentWidth, discountWidth) * 0.4f;
        float line2Shift = line2Tween.valueAt(frame);
        float onlyOffsetX = line2Shift * onlyWidth * 0.4f;
        float line3Shift = line3Tween.valueAt(frame);
        float todayOffsetX = line3Shift * todayWidth * 0.4f;

        if (arcProgress > 0) {
            canvas.save();
            float ovalLeft = topArcRect.left;
            // The oval stays centered on topArcRect.top while its half-height grows to
            // topArcRect.height() × progress, opening the lower half downward.
            float ovalTop = topArcRect.top - topArcRect.height() * arcProgress;
            float ovalRight = topArcRect.right;
            float ovalBottom = topArcRect.top + topArcRect.height() * arcProgress;
            drawArcStyled(canvas, ovalLeft, ovalTop, ovalRight, ovalBottom, 0, 180, false, 1);
            clipPath.reset();
            clipPath.addArc(
                    topArcRect.left,
                    topArcRect.top - topArcRect.height() * arcProgress,
                    topArcRect.right,
                    topArcRect.top + topArcRect.height() * arcProgress,
                    0,
                    180
            );
            // The open arc contour is clipped as a filled region, so only the part of the title
            // inside the revealed half-oval shows.
            canvas.clipPath(clipPath);
            drawItemLines(canvas, textStyles[0], '\n', titleRect.centerX(), titleRect.centerY() + dy, 15);
            canvas.restore();
        }


        if (topProgress > 0) {
            // The notch depth equals the current panel height times progress. Panel widths in
            // refreshTextStyles include this height, so the notch never covers the text area.
            float tipW = rightPanelRect.height() * topProgress;
            buildFlapPath(clipPath, rightPanelRect.left, rightPanelRect.top, rightPanelRect.left + rightPanelRect.width() * topProgress, rightPanelRect.bottom, tipW, false);
            canvas.save();
            drawPathStyled(canvas, clipPath, 1);
            canvas.clipPath(clipPath);
            drawItemLines(canvas, textStyles[1], '\n', percentRect.centerX() + percentOffsetX, percentRect.centerY(), 15);
            drawItemLines(canvas, textStyles[2], '\n', discountRect.centerX() + percentOffsetX, discountRect.centerY(), 15);
            canvas.restore();
        }
        if (bottomProgress > 0) {
            float tipW = leftPanelRect.height() * bottomProgress;
            // The left panel grows rightward from its fixed left edge, with the notch on its
            // leading (right) edge.
            buildFlapPath(clipPath, leftPanelRect.left, leftPanelRect.top, leftPanelRect.left + leftPanelRect.width() * bottomProgress, leftPanelRect.bottom, tipW, true);
            canvas.save();
            drawPathStyled(canvas, clipPath, 1);
            canvas.clipPath(clipPath);
            drawItemLines(canvas, textStyles[3], '\n', onlyRect.centerX() + onlyOffsetX, onlyRect.centerY(), 15);
            drawItemLines(canvas, textStyles[4], '\n', todayRect.centerX() + todayOffsetX, todayRect.centerY(), 15);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // The view size is stored here, but the layout below is built only from text measurements
        // and the center point.
        measuredWidth = this.getWidth();
        measuredHeight = this.getHeight();
        Paint paint = new Paint();
        String[] split;
        split = splitLines(textStyles[0].text, '\n');
        paint.set(textStyles[0].fillPaint);
        titleWidth = maxLineWidth(split, paint);
        // The line gap of 15 matches the spacing later passed to drawItemLines, so the measured
        // heights fit the drawn text.
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 15, paint, true);
        split = splitLines(textStyles[1].text, '\n');
        paint.set(textStyles[1].fillPaint);
        percentWidth = maxLineWidth(split, paint);
        percentHeight = measureMultiLine(textStyles[1].text, '\n', 15, paint, true);
        split = splitLines(textStyles[2].text, '\n');
        paint.set(textStyles[2].fillPaint);
        discountWidth = maxLineWidth(split, paint);
        discountHeight = measureMultiLine(textStyles[2].text, '\n', 15, paint, true);
        split = splitLines(textStyles[3].text, '\n');
        paint.set(textStyles[3].fillPaint);
        onlyWidth = maxLineWidth(split, paint);
        onlyHeight = measureMultiLine(textStyles[3].text, '\n', 15, paint, true);
        split = splitLines(textStyles[4].text, '\n');
        paint.set(textStyles[4].fillPaint);
        todayWidth = maxLineWidth(split, paint);
        todayHeight = measureMultiLine(textStyles[4].text, '\n', 15, paint, true);

        float arcWidth = titleWidth + 240;
        float arcHeight = titleHeight + 90;
        // The 45 covers three 15 px gaps: above the first line, between the lines, and below the
        // second, matching percentRect and discountRect.
        float bottomPanelHeight = percentHeight + discountHeight + 45;
        float topPanelHeight = onlyHeight + todayHeight + 45;
        // The panel height is added because the full notch depth equals the panel height; the
        // extra 80 is margin.
        float leftPanelWidth = Math.max(percentWidth, discountWidth) + bottomPanelHeight + 80;
        float rightPanelWidth = Math.max(onlyWidth, todayWidth) + topPanelHeight + 80;
        // Both panels use the wider of the two widths. The center block is either that width plus
        // 80, or the title width if the title is wider.
        float centerWidth = Math.max(titleWidth, Math.max(leftPanelWidth, rightPanelWidth) + 80);
        float centerHeight = arcHeight + bottomPanelHeight + topPanelHeight + 90;
        centerRect.set(center.x - centerWidth / 2.0f, center.y - centerHeight / 2.0f, center.x + centerWidth / 2.0f, center.y + centerHeight / 2.0f);
        float rightPanelRight = centerRect.right + 80;
        // The right panel overhangs centerRect.right by 80 and ends exactly at its top-left edge.
        float rightPanelLeft = centerRect.right - Math.max(leftPanelWidth, rightPanelWidth);
        float rightPanelTop = centerRect.bottom - (bottomPanelHeight + topPanelHeight + 60);


        rightPanelRect.set(rightPanelLeft, rightPanelTop, rightPanelRight, rightPanelTop + bottomPanelHeight);

        float leftPanelLeft = centerRect.left - 80;
        float leftPanelRight = centerRect.left + Math.max(leftPanelWidth, rightPanelWidth);
        // The right panel's bottom is centerRect.bottom - topPanelHeight - 60, and this top is 30
        // higher than that bottom. So a 30 px strip separates the two panels, and the left panel
        // ends 30 above the block's bottom.
        float leftPanelTop = centerRect.bottom - (topPanelHeight + 30);
        float leftPanelBottom = centerRect.bottom - 30;
        leftPanelRect.set(leftPanelLeft, leftPanelTop, leftPanelRight, leftPanelBottom);

        // The band spans from the left panel's left edge to the right panel's right edge, at the
        // left panel's height; drawBackLayers skews it so it joins the right panel.
        combinedRect.set(leftPanelRect.left, leftPanelRect.top, rightPanelRect.right, leftPanelRect.bottom);

        float arcLeft = center.x - arcWidth / 2.0f;
        float arcTop = centerRect.top - 30;
        float arcRight = center.x + arcWidth / 2.0f;
        float arcBottom = arcTop + arcHeight;
        topArcRect.set(arcLeft, arcTop, arcRight, arcBottom);
        // The back arc's bounds reach 30 px further down than the front arc's, so it shows below
        // the front arc's edge.
        arcClipRect.set(arcLeft, arcTop, arcRight, arcBottom + 30);

        titleRect.set(
                center.x - titleWidth / 2, centerRect.top,
                center.x + titleWidth / 2, centerRect.top + titleHeight
        );

        // The right-panel texts are right-aligned to centerRect.right, while the left-panel texts
        // below are left-aligned to centerRect.left.
        percentRect.set(
                centerRect.right - percentWidth,
                rightPanelRect.top + 15,
                centerRect.right,
                rightPanelRect.top + 15 + percentHeight
        );

        discountRect.set(
                centerRect.right - discountWidth,
                percentRect.bottom + 15 ,
                centerRect.right,
                percentRect.bottom + 15  + discountHeight
        );

        onlyRect.set(
                centerRect.left,
                leftPanelRect.top + 15,
                centerRect.left + onlyWidth,
                leftPanelRect.top + 15 + onlyHeight
        );

        todayRect.set(
                centerRect.left,
                onlyRect.bottom + 15 ,
                centerRect.left + todayWidth,
                onlyRect.bottom + 15  + todayHeight
        );

        // The bounds cover the arc top to the block bottom and the outer edges of the panels and
        // arc, then add 5% of the width and height on every side.
        float fitLeft = Math.min(leftPanelRect.left, topArcRect.left);
        float fitRight = Math.max(rightPanelRect.right, topArcRect.right);
        float fitTop = topArcRect.top;
        float fitBottom = centerRect.bottom;
        fitBounds.set(
                fitLeft - (fitRight - fitLeft) * 0.05f,
                fitTop - (fitBottom - fitTop) * 0.05f,
                fitRight + (fitRight - fitLeft) * 0.05f,
                fitBottom + (fitBottom - fitTop) * 0.05f
        );

    }


    public void init() {
        initTweens();
        initStyles();
        // The reverse flag is inherited and is set after the tracks and styles exist.
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Only the width is taken from fitBounds; the height still comes from the base class.
        return fitBounds.width();
    }


    @Override
    public RectF getFitRect() {
        return fitBounds;
    }

    @Override
    public int getStillFrame() {
        // Frame 160 is where line3Tween ends, the last keyframe of any track.
        return 160;
    }

    @Override
    public int getTotalFrame() {
        return 320;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Back layers draw before text layers, so the flaps and clipped texts paint over the
        // center block and the back band.
        drawBackLayers(canvas);

        drawTextLayers(canvas);
    }
}
