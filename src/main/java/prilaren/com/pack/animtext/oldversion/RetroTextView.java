/*
 * Draws each line on a solid block (shapeStyles[0], black) and animates it in three phases. Up to
 * duration, which is a third of durationMs, each line is scaled to 0.8 about its center. Its block
 * grows toward full extent while its text slides in from the right edge, and lines start 80 apart.
 * For the next 500 the scale grows back to 1. After that, blocks and text are drawn static.
 * getFitRect takes its horizontal extent from the padded line bounds.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class RetroTextView extends AnimateTextView {
    private List<RetroLine> lines;

    /**
     * Set in onLayoutReady from the durationMs value at that moment.
     */
    private long duration;

    private Matrix matrix = new Matrix();

    public RetroTextView(Context context) {
        super(context);
        init();
    }

    public RetroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.BLACK)};
        textStyles = new TextStyle[]{new TextStyle(0.0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    /**
     * Returns 0 when there are no lines; getMinLeft does the same.
     */
    private float getMaxRight() {
        if (lines == null || lines.isEmpty()) {
            return 0;
        }

        float maxRight = lines.get(0).right;
        for (RetroLine line : lines) {
            maxRight = Math.max(maxRight, line.right);
        }

        return maxRight;
    }

    private float getMinLeft() {
        if (lines == null || lines.isEmpty()) {
            return 0;
        }

        float minLeft = lines.get(0).left;
        for (RetroLine line : lines) {
            minLeft = Math.min(minLeft, line.left);
        }

        return minLeft;
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();

        long startTime = 0;

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new RetroLine(layout, i, textOrigin, startTime));
                // Non-empty lines get staggered starts: 0, 80, 160 and so on.
                startTime += 80;
            }
        }
        duration = durationMs / 3;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    public RectF getFitRect() {
        return new RectF(
                getMinLeft(), animRect.top, getMaxRight(), animRect.bottom
        );
    }


    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();

        if (localTime <= duration) {
            for (RetroLine line : lines) {
                float cx = center.x;
                // Each line is scaled about its own vertical middle and the view's center x; the
                // pre- and post-translate place the pivot there.
                float cy = (line.nextLineTop - line.lineTop) / 2 + line.lineTop;

                canvas.save();

                matrix.setScale(0.8f, 0.8f);
                matrix.preTranslate(-cx, -cy);
                matrix.postTranslate(cx, cy);

                canvas.concat(matrix);

                long blockElapsed = localTime - line.startTime;
                // span is the time this line has to finish by duration. Example: duration 2000 and
                // startTime 160 give 1840.
                long span = duration - line.startTime;

                // Lines not started yet are skipped; restore is called first to balance the save
                // above.
                if (localTime < line.startTime) {
                    canvas.restore();
                    continue;
                }

                //背景块逐渐展开至整行
                float leftFillRight;
                if (blockElapsed <= span) {
                    // With p = elapsed / span, dividing this by span gives a progress of p × ease(p),
                    // which reaches 1 at p = 1. The value is truncated to whole milliseconds.
                    long interpolationTime = (long) (easeInOutCos((float) (localTime - line.startTime) / (duration - line.startTime)) * (localTime - line.startTime));
                    // Both edges scale from x = 0 by the same fraction. Example: fraction 0.5 with
                    // left 100 and right 700 draws from 50 to 350.
                    drawRectStyled(canvas,
                            line.left * (interpolationTime / (float) span),
                            line.lineTop,
                            line.right * (interpolationTime / (float) span),
                            line.nextLineTop, 0);
                    // The block's current right edge is kept to clip the sliding text.
                    leftFillRight = line.right * (interpolationTime / (float) span);
                } else {
                    drawRectStyled(canvas,
                            line.left,
                            line.lineTop,
                            line.right,
                            line.nextLineTop, 0);
                    leftFillRight = line.right;
                }

                long textElapsed = localTime - line.startTime;

                if (localTime < line.startTime) {
                    continue;
                }

                //文字从右侧滑入到原位置
                if (textElapsed <= span) {
                    long interpolationTime = (long) (easeInOutCos((float) (localTime - line.startTime) / (duration - line.startTime)) * (localTime - line.startTime));
                    // Text x moves from the view's right edge at fraction 0 to charLeftX[0] at
                    // fraction 1. Example: width 1000, charLeftX[0] 200 and fraction 0.5 give 600.
                    float rightFillRight = (getWidth() - (getWidth() - line.charLeftX[0]) * (interpolationTime / (float) span));
                    // Text is drawn only once its start is inside the block, and only the part
                    // left of the block's right edge shows.
                    if (rightFillRight <= leftFillRight) {
                        canvas.save();
                        canvas.clipRect(rightFillRight, line.lineTop, leftFillRight, line.nextLineTop);
                        drawTextItem(canvas, line.text.toString(), rightFillRight, line.baseline, textStyles[0]);
                        canvas.restore();
                    }
                } else {
                    drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
                }

                canvas.restore();
            }
        } else if (localTime <= duration + 500) {
            for (RetroLine line : lines) {
                float cx = center.x;
                float cy = (line.nextLineTop - line.lineTop) / 2 + line.lineTop;

                canvas.save();

                //逐渐放大排版
                matrix.setScale(0.8f + 0.2f * ((localTime - duration) / 500f), 0.8f + 0.2f * ((localTime - duration) / 500f));
                matrix.preTranslate(-cx, -cy);
                matrix.postTranslate(cx, cy);

                // The clip is set before the matrix, so it uses the line's unscaled block bounds.
                canvas.clipRect(line.left, line.lineTop, line.right, line.nextLineTop);
                canvas.concat(matrix);

                drawRectStyled(canvas, line.left, line.lineTop, line.right, line.nextLineTop, 0);
                drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
                canvas.restore();
            }
        } else {
            for (RetroLine line : lines) {
                drawRectStyled(canvas,
                        line.left,
                        line.lineTop,
                        line.right,
                        line.nextLineTop,
                        0);
                drawTextItem(canvas,
                        line.text.toString(),
                        line.charLeftX[0],
                        line.baseline,
                        textStyles[0]);
            }
        }
    }

    /**
     * A line with a block padded by 20 on each side of its text, plus the time its animation
     * starts.
     */
    public static class RetroLine extends LineInfo {
        private float left, right;
        private float width;
        private float textWidth;
        private long startTime;

        public RetroLine(Layout layout, int lineNo, PointF textOrigin, long startTime) {
            super(layout, lineNo, textOrigin);

            // If the layout gave no text or positions, the bounds and start time stay 0.
            if (text == null || charLeftX == null) {
                return;
            }

            left = charLeftX[0] - 20;

            // A trailing space is left out of the width. Example: start 100, last glyph at 480
            // with width 20 give textWidth 400, so left 80 and right 520.
            if (text.charAt(Math.max(text.length() - 1, 0)) == ' ') {
                textWidth = charLeftX[Math.max(charLeftX.length - 2, 0)] + charWidths[Math.max(charLeftX.length - 2, 0)] - charLeftX[0];
            } else {
                textWidth = charLeftX[Math.max(charLeftX.length - 1, 0)] + charWidths[Math.max(charLeftX.length - 1, 0)] - charLeftX[0];
            }

            //文字右边距
            right = textWidth + charLeftX[0] + 20;
            width = right - left;

            this.startTime = startTime;
        }
    }

}
