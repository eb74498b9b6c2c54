/*
 * Draws an animated title card whose title, right-aligned subtitle, a horizontal bar pair, two
 * bracket strokes, a sliding divider block and two falling pills are all driven by the current
 * frame. Each KeyframeTrack maps a frame number to an offset, width, angle or alpha, and each draw
 * step samples them with currentFrame. refreshTextStyles measures the text and rewrites keyframe
 * endpoints that depend on text size, so the tracks must already exist when it runs. onDraw reuses
 * titleRect, which drawBarsAndBrackets sets, as the anchor for later steps.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTZacharyTextView extends AnimateTextView {

    /**
     * Frame windows for the keyframes; pulseRange gives three points, so its two segments run 64
     * to 94 and 94 to 124.
     */
    private static final int[] introRange = {0, 80};
    private static final int[] rotateRange = {74, 140};
    private static final int[] wipeRange = {18, 92};
    private static final int[] textRange = {60, 158};
    private static final int[] lineRange = {104, 206};
    private static final int[] dividerRange = {112, 186};
    private static final int[] pulseRange = {64, 94, 124};
    private static final int[] alphaRange = {112, 118};

    private float titleHeight;
    /**
     * subtitleHeight is written only in drawSubtitle, so getFitRect sees zero until the first
     * frame has been drawn.
     */
    private float subtitleWidth, subtitleHeight;

    /**
     * Several tracks get their endpoints rewritten in refreshTextStyles, so the values passed in
     * initAnimators only last until text is measured.
     */
    private KeyframeTrack slideInAnim = new KeyframeTrack();
    private KeyframeTrack slideOutAnim = new KeyframeTrack();
    private KeyframeTrack rotateAnim = new KeyframeTrack();
    private KeyframeTrack widthAnim = new KeyframeTrack();
    private KeyframeTrack bracketLeftAnim = new KeyframeTrack();
    private KeyframeTrack bracketRightAnim = new KeyframeTrack();
    private KeyframeTrack textShiftXAnim = new KeyframeTrack();
    private KeyframeTrack textShiftYAnim = new KeyframeTrack();
    private KeyframeTrack textRotateAnim = new KeyframeTrack();
    private KeyframeTrack lineStartAnim = new KeyframeTrack();
    private KeyframeTrack lineEndAnim = new KeyframeTrack();
    private KeyframeTrack lineGrowAnim = new KeyframeTrack();
    private KeyframeTrack dotAlphaAnim = new KeyframeTrack();
    private KeyframeTrack dotYAnim = new KeyframeTrack();
    private KeyframeTrack dotGrowAnim = new KeyframeTrack();

    private BezierEasing easeStandard = new BezierEasing(0.3f, 0f, 0f, 1f, false);
    private BezierEasing easeOutStrong = new BezierEasing(1f, 0f, 0.86f, 1f, false);
    private BezierEasing easeInStrong = new BezierEasing(0.14f, 1f, 0f, 0f, true);

    /**
     * Placeholder sizes used by initAnimators before any text is measured.
     */
    private float lineWidth = 28f, textWidth = 28f;
    private float bracketOffset = -lineWidth * 0.1f, bracketSize = lineWidth * 0.75f;

    private RectF titleRect = new RectF(), subtitleRect = new RectF();

    public HTZacharyTextView(Context context) {
        super(context);
        init();
    }

    public HTZacharyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textWidth1 = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 30f, textStyles[0].fillPaint, true);

        float textWidth2 = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        subtitleWidth = textWidth2;

        // The bar is the wider text plus 28, with a floor of 100: widths 400 and 300 give 428,
        // while 50 and 40 give 78, which is raised to 100.
        lineWidth = textWidth1 > textWidth2 ? textWidth1 + 28f : textWidth2 + 28f;
        lineWidth = Math.max(100f, lineWidth);
        // With lineWidth 428 the brackets start at -42.8 from the bar center and end at 321.
        bracketOffset = -lineWidth * 0.1f;
        bracketSize = lineWidth * 0.75f;

        textWidth = Math.max(maxLineWidth(splitLines("RYAN MORLEY", '\n'), textStyles[0].fillPaint) + 28f,
                maxLineWidth(splitLines("MOTION GRAPHIC ARTIST", '\n'), textStyles[1].fillPaint) + 28f);

        // 动态修正关键帧
        widthAnim.getKeyframe(0).setEndValue(lineWidth);
        // The right edge's track ends lineWidth past the left edge's, and drawBarsAndBrackets caps
        // it at bracketSize.
        bracketLeftAnim.getKeyframe(0).setStartValue(bracketOffset);
        bracketLeftAnim.getKeyframe(0).setEndValue(bracketSize);
        bracketRightAnim.getKeyframe(0).setStartValue(bracketOffset);
        bracketRightAnim.getKeyframe(0).setEndValue(bracketSize + lineWidth);

        // Pushes the title fully above the bar's bottom edge so the clip in drawTitle hides it at
        // the start.
        textShiftYAnim.getKeyframe(0).setStartValue(-214f - titleHeight);
        // The subtitle's divider tracks scale with the measured subtitle width rather than the
        // constants in initAnimators.
        lineStartAnim.getKeyframe(0).setStartValue(subtitleWidth);
        lineEndAnim.getKeyframe(0).setEndValue(-(subtitleWidth + lineWidth));
        lineGrowAnim.getKeyframe(0).setEndValue(-subtitleWidth);

        // With titleHeight 100 the dot falls to 157.5 in the first segment and to 315 in the
        // second, while its lower edge reaches 315 after the first segment.
        dotYAnim.getKeyframe(0).setEndValue((titleHeight + 215f) / 2f);
        dotYAnim.getKeyframe(1).setStartValue((titleHeight + 215f) / 2f);
        dotYAnim.getKeyframe(1).setEndValue(titleHeight + 215f);
        dotGrowAnim.getKeyframe(0).setEndValue(titleHeight + 215f);

    }

    @Override
    protected float getAnimateMaxHeight() {
        // Takes its height from getFitRect; with titleHeight 100 and subtitleHeight 40 the rect
        // spans center.y-100 to center.y+135, giving 235.
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // textWidth is measured from the default title and subtitle strings, so the width covers
        // that layout even when the text is shorter.
        return Math.max(lineWidth, textWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarsAndBrackets(canvas);
        // drawBarsAndBrackets sets titleRect, which the title, subtitle and dots all position against,
        // so it must run first.
        drawTitle(canvas);
        drawSubtitle(canvas);
        // Dots are drawn without applyTransforms, so they do not follow the intro slide or
        // rotation.
        drawDots(canvas);
    }

    private void drawBarsAndBrackets(Canvas canvas) {
        canvas.save();
        applyTransforms(canvas);
        float h = -17f;

        // 标题矩形
        float width = widthAnim.valueAt(currentFrame);
        // The bar is 13 px tall and its bottom sits 17 px above the top of the title block.
        float top = center.y - titleHeight / 2f + h;
        titleRect.set(center.x - width / 2f, top - 13f, center.x + width / 2f, top);
        drawRectIn(canvas, titleRect, 0);

        // 第二个矩形（颜色块）
        float width2 = widthAnim.valueAt(currentFrame - 12);
        // The second bar shares the first bar's band and center but samples the width track 12
        // frames behind, so it grows out after the first.
        subtitleRect.set(titleRect.centerX() - width2 / 2f, titleRect.top, titleRect.centerX() + width2 / 2f, titleRect.bottom);
        drawRectIn(canvas, subtitleRect, 1);

        // 左右括号线
        float wipeL = bracketLeftAnim.valueAt(currentFrame);
        // Once the right edge reaches bracketSize it stops, and the left edge keeps moving toward
        // it; when both tracks end, both edges equal bracketSize and the strokes have zero width.
        float wipeR = Math.min(bracketRightAnim.valueAt(currentFrame), bracketSize);
        float top1 = titleRect.top - 26f;
        float bottom1 = titleRect.top - 13f;
        drawRectStyled(canvas, titleRect.centerX() + wipeL, top1, titleRect.centerX() + wipeR, bottom1, 0);

        // The lower stroke mirrors the upper one around the bar center, 13 to 26 px below the bar.
        float top2 = titleRect.bottom + 13f;
        float bottom2 = titleRect.bottom + 26f;
        drawRectStyled(canvas, titleRect.centerX() - wipeR, top2, titleRect.centerX() - wipeL, bottom2, 0);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        applyTransforms(canvas);
        // Clipping everything above the bar's bottom edge hides the title while textShiftYAnim
        // still holds it higher up, so it appears to come out from under the bar.
        canvas.clipRect(center.x - canvas.getWidth(), titleRect.bottom, center.x + canvas.getWidth(), center.y + canvas.getHeight());
        canvas.translate(textShiftXAnim.valueAt(currentFrame), textShiftYAnim.valueAt(currentFrame));
        canvas.rotate(textRotateAnim.valueAt(currentFrame), center.x, center.y);
        // Before frame 60 the title is not drawn at all.
        if (currentFrame >= textRange[0]) {
            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 30f);
        }
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        applyTransforms(canvas);
        // Stored in the field so getFitRect can use the latest measured subtitle height.
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 30f, textStyles[1].fillPaint, true);
        float xOff = lineStartAnim.valueAt(currentFrame);
        float titleRightX = titleRect.right - 14f;
        float textY = center.y + (titleHeight + subtitleHeight) / 2 + 25f;

        // Everything right of titleRightX is clipped, so the right-aligned subtitle, which starts
        // 537 px to the right, slides into view from behind that edge.
        canvas.clipRect(center.x - canvas.getWidth(), center.y - canvas.getHeight(), titleRightX, center.y + canvas.getHeight());

        if (currentFrame >= lineRange[0]) {
            drawItemLines(canvas, textStyles[1], '\n', titleRightX + xOff, textY, 30f);

            // 生长动画（分隔线）
            canvas.clipRect(titleRightX - subtitleWidth, center.y - canvas.getHeight(), titleRightX, center.y + canvas.getHeight());
            // The divider's left edge follows the left end of the sliding text (xOff -
            // subtitleWidth) until its own track moves further left, and the second clip keeps it
            // within subtitleWidth of titleRightX.
            float endVal = Math.min(lineEndAnim.valueAt(currentFrame), xOff - subtitleWidth);
            float textH = measureMultiLine(textStyles[1].text, '\n', 30f, textStyles[1].fillPaint, false);
            float top = textY - subtitleHeight / 2f;
            float bottom = top + textH;
            drawRectStyled(canvas, titleRightX + endVal, top, titleRightX + lineGrowAnim.valueAt(currentFrame), bottom, 0);
        }
        canvas.restore();
    }

    private void drawDots(Canvas canvas) {
        canvas.save();

        // 第一个点
        float dotX1 = titleRect.centerX() - lineWidth / 4f;
        // Both dots start 80 px above the bar center, offset by a quarter of lineWidth on each
        // side.
        float dotY1 = titleRect.centerY() + -80f + dotYAnim.valueAt(currentFrame);
        float dotH1 = titleRect.centerY() + -80f + dotGrowAnim.valueAt(currentFrame);
        // shapeStyles[0] also paints the bars and brackets, so its alpha is set back to 255 after
        // the second dot; the fade runs from 255 to 0 across frames 112 to 118.
        shapeStyles[0].setAlpha((int) dotAlphaAnim.valueAt(currentFrame));
        drawRoundRectStyled(canvas, dotX1 - 6f, dotY1, dotX1 + 6f, dotH1, 6f, 6f, 0);

        // 第二个点（延迟12帧）
        float dotX2 = titleRect.centerX() + lineWidth / 4f;
        // The second dot samples the same tracks 12 frames later and sits 20 px lower.
        float dotY2 = titleRect.centerY() + -80f + dotYAnim.valueAt(currentFrame - 12) + 20f;
        float dotH2 = titleRect.centerY() + -80f + dotGrowAnim.valueAt(currentFrame - 12) + 20f;
        shapeStyles[0].setAlpha((int) dotAlphaAnim.valueAt(currentFrame - 12));
        drawRoundRectStyled(canvas, dotX2 - 6f, dotY2, dotX2 + 6f, dotH2, 6f, 6f, 0);

        // 恢复透明度
        shapeStyles[0].setAlpha(0xff);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void applyTransforms(Canvas canvas) {
        // Both slide offsets are added, so during frames 74 to 80 the intro and outro translations
        // overlap.
        canvas.translate(0, slideInAnim.valueAt(currentFrame));
        canvas.translate(0, slideOutAnim.valueAt(currentFrame));
        // The pivot Y comes from titleRect, which drawBarsAndBrackets sets only after its own call
        // to this method.
        canvas.rotate(rotateAnim.valueAt(currentFrame), center.x, titleRect.centerY());
    }

    private void initStyles() {
        // Index 0 is used for the bars, brackets, divider and dots; index 1 is used only for the
        // second bar.
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#EEEEEE")),
                new ShapeStyle(Color.parseColor("#FEB900"))
        };

        textStyles = new TextStyle[] {
                new TextStyle(90f),
                new TextStyle(40f)
        };
        textStyles[0].text = "RYAN MORLEY";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "MOTION GRAPHIC ARTIST";
        // Right alignment makes the x passed in drawSubtitle the subtitle's right edge, which is
        // why it is anchored at titleRightX.
        textStyles[1].setTextAlign(Paint.Align.RIGHT);
    }

    private void initAnimators() {
        // 入场滑入 (390 -> 0)
        slideInAnim.addKeyframe(introRange[0], introRange[1], 390f, 0f, easeStandard);

        // 旋转 (180 -> 0)
        rotateAnim.addKeyframe(introRange[0], introRange[1], 180f, 0f, easeStandard);

        // 出场滑出 (-80 -> 0)
        slideOutAnim.addKeyframe(rotateRange[0], rotateRange[1], -80f, 0f, easeStandard);

        // 主矩形宽度 (0 -> lineWidth)
        widthAnim.addKeyframe(introRange[0], introRange[1], 0, lineWidth, easeStandard);

        // 左右两根括号线的扩张
        bracketLeftAnim.addKeyframe(wipeRange[0], wipeRange[1], bracketOffset, bracketSize, easeStandard);
        // Both bracket tracks start at the same offset, and the right edge travels lineWidth
        // further over the same frames.
        bracketRightAnim.addKeyframe(wipeRange[0], wipeRange[1], bracketOffset, bracketSize + lineWidth, easeStandard);

        // 标题文字水平 (-40 -> 0)
        textShiftXAnim.addKeyframe(textRange[0], textRange[1], -40f, 0f, easeStandard);
        // 标题文字垂直 (-214 - titleHeight -> 0)
        textShiftYAnim.addKeyframe(textRange[0], textRange[1], -214f - titleHeight, 0f, easeStandard);
        // 标题文字旋转 (-30 -> 0)
        textRotateAnim.addKeyframe(textRange[0], textRange[1], -30f, 0f, easeStandard);

        // 副标题滑入 (537 -> 0)
        lineStartAnim.addKeyframe(lineRange[0], lineRange[1], 537f, 0f, easeStandard);

        // 分隔线扩张
        lineEndAnim.addKeyframe(dividerRange[0], dividerRange[1], 0f, -(lineWidth * 0.75f + 957f), easeStandard);
        // Both divider tracks use the same window and easing, and refreshTextStyles overwrites
        // their end values.
        lineGrowAnim.addKeyframe(dividerRange[0], dividerRange[1], 0f, -lineWidth * 0.75f, easeStandard);

        // 点的透明度与位置
        dotAlphaAnim.addKeyframe(alphaRange[0], alphaRange[1], 255f, 0f);
        // The dot's fall is split at 107.5, half of 215, with a different easing on each half.
        dotYAnim.addKeyframe(pulseRange[0], pulseRange[1], 0f, 107.5f, easeOutStrong);
        dotYAnim.addKeyframe(pulseRange[1], pulseRange[2], 107.5f, 215f, easeInStrong);
        dotGrowAnim.addKeyframe(pulseRange[0], pulseRange[1], 0f, 215f, easeOutStrong);
    }

    @Override
    public RectF getFitRect() {
        // The margins repeat the layout offsets: 17 and 13 for the bar above the title, 25 plus
        // subtitleHeight below it, and 20 on every side.
        return new RectF(center.x - getAnimateMaxWidth() / 2f - 20f,
                center.y - titleHeight / 2f + -17f - 13f - 20f,
                center.x + getAnimateMaxWidth() / 2f + 20f,
                center.y + titleHeight / 2f + 25f + subtitleHeight + 20f);
    }

    @Override
    public int getTotalFrame() {
        // 412 is twice the still frame of 206, which is also where lineRange, the last window,
        // ends.
        return 412;
    }

    @Override
    public int getStillFrame() {
        return 206;
    }
}
