/*
 * Animates multi-line text as a row of banner boards, one per line, that sweep in from the left,
 * hold, then shrink away. onLayoutReady builds the LineItem list and a three-phase timeline:
 * entering, holding and exiting. onDraw picks the phase from the local time and hands the lines to
 * drawLines, drawLine or drawTransition. Text is drawn with the text style's fill paint in XOR
 * mode over boards drawn with shape style 0, inside a 20-pixel margin.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class BannerTextView extends AnimateTextView {

    /**
     * Adds per-line timing and a measured width to LineInfo, so each line enters on its own
     * stagger.
     */
    public static class LineItem extends LineInfo {

        private long enterStartTime;
        private long enterEndTime;
        private long lineStagger = 200;

        public LineItem(Layout layout, int line, PointF textOrigin) {
            super(layout, line, textOrigin);

            enterStartTime = line * lineStagger;
            enterEndTime = enterStartTime + lineStagger;
        }

        private long exitStartTime;
        private long exitCheckTime;
        private float lineWidth;

        {
            // The instance initializer runs after super(), so charLeftX and charWidths are already
            // filled. It measures from the left edge of the first character to the right edge of
            // the last, which needs at least one character.
            lineWidth = charLeftX[text.length() - 1] + charWidths[text.length() - 1] - charLeftX[0];
        }
    }

    private List<LineItem> lines;
    /**
     * This is the widest lineWidth among the kept lines, and getFitRect uses it to size the
     * animation width.
     */
    private float maxLineWidth;

    private long holdDuration = 1000;
    private long enterEndTime;
    private long holdEndTime;


    public BannerTextView(Context context) {
        super(context);

        init();
    }

    public BannerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {
        initStyles();
        resetLayout();

        // turn off hardware acceleration
        BannerTextView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // getFitRect spans maxLineWidth + 40, so this returns the widest board.
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();
        maxLineWidth = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Zero-length lines get no LineItem, so the LineItem initializer never indexes an
            // empty line.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            LineItem lineItem = new LineItem(layout, i, textOrigin);
            maxLineWidth = Math.max(maxLineWidth, lineItem.lineWidth);
            lines.add(lineItem);
        }

        // For 3 lines, entering ends at 3*140+900 = 1320 ms, holding ends at 2320 ms and the total
        // is 2320+300+500 = 3120 ms.
        enterEndTime = lines.size() * 140 + 900;
        holdEndTime = enterEndTime + holdDuration;
        durationMs = holdEndTime + lines.size() * 100 + 500;

        TextStyle shadowStyle = textStyles[0];
        // Text style 0's fill paint draws in XOR mode, so the glyphs combine with the board pixels
        // under them.
        shadowStyle.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(-1)
        };

        textStyles = new TextStyle[]{
                new TextStyle(0)
        };

        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setColor(Color.BLUE);
    }

    /**
     * Used only during the entry phase. A line appears once its enterEndTime has passed. Its board
     * grows to full width, and its text slides in from the left, clipped to the board.
     */
    public void drawLines(final Canvas canvas, List<LineItem> lines, long globalTime) {
        for (LineItem lineItem : lines) {
            if (lineItem.enterEndTime <= globalTime) {
                float boardLen;
                // The board is lineWidth + 40 wide, 20 pixels of padding on each side of text
                // drawn at x=20. Its bottom sits 5 pixels above the next line, leaving a gap
                // between boards.
                if (lineItem.enterEndTime + 600 < globalTime) {
                    boardLen = 0;
                    drawRectStyled(canvas, 0, lineItem.lineTop, lineItem.lineWidth + 40, lineItem.nextLineTop - 5, 0);
                } else {
                    float maxLen = lineItem.lineWidth + 40;
                    // The board grows over 600 ms. At 300 ms into that growth it reaches maxLen *
                    // easeOutPow(0.5, 2).
                    boardLen = maxLen * easeOutPow((globalTime - lineItem.enterEndTime) / 600f, 2f);
                    drawRectStyled(canvas, 0, lineItem.lineTop, boardLen, lineItem.nextLineTop - 5, 0);
                }

                // The text has not started its slide yet, so only the board is drawn.
                if (lineItem.enterStartTime > globalTime) {

                } else if (lineItem.enterStartTime + 2600 < globalTime) {
                    canvas.drawText(lineItem.text.toString(), 20, lineItem.baseline, textStyles[0].fillPaint);
                } else {
                    // xProp falls from 1 to 0 over 2600 ms, moving the text from -lineWidth+20 to
                    // 20. The clip keeps it inside the current board.
                    float xProp = 1 - easeOutPow((globalTime - lineItem.enterStartTime) / 2600f, 5);
                    canvas.save();
                    float clipRight;
                    if (boardLen == 0 && lineItem.enterEndTime + 600 < globalTime) {
                        clipRight = lineItem.lineWidth + 40;
                    } else {
                        clipRight = boardLen;
                    }
                    canvas.clipRect(0, lineItem.lineTop, clipRight, lineItem.nextLineTop);

                    canvas.drawText(lineItem.text.toString(), -lineItem.lineWidth * xProp + 20, lineItem.baseline, textStyles[0].fillPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Draws one line at rest: the full board, then the text at x=20 clipped to the text area. It
     * is used for the hold phase and for lines whose exit has not begun.
     */
    public void drawLine(final Canvas canvas, BannerTextView.LineItem lineItem) {
        drawRectStyled(canvas, 0, lineItem.lineTop, lineItem.lineWidth + 40, lineItem.nextLineTop - 5, 0);

        canvas.save();
        canvas.clipRect(0, lineItem.lineTop, lineItem.lineWidth + 20, lineItem.nextLineTop);
        canvas.drawText(lineItem.text.toString(), 20, lineItem.baseline, textStyles[0].fillPaint);
        canvas.restore();
    }

    /**
     * Exit phase. Each line's exit starts at holdEndTime plus half its enterEndTime, so lines
     * leave in the same order they entered. The board shrinks to nothing over 300 ms while the
     * text slides left.
     */
    public void drawTransition(final Canvas canvas, List<LineItem> lines, long globalTime) {
        for (LineItem lineItem : lines) {
            lineItem.exitStartTime = (long) (holdEndTime + lineItem.enterEndTime / 2f);
            lineItem.exitCheckTime = lineItem.exitStartTime;
            if (lineItem.exitStartTime < globalTime) {
                float boardLen;
                if (lineItem.exitCheckTime < globalTime) {
                    // xProp falls from 1 toward 0 over 300 ms of exit. Once boardLen goes
                    // negative, the line is no longer drawn.
                    float xProp = 1 - easeInPow((globalTime - lineItem.exitCheckTime) / 300f, 1.3f);
                    float maxLen = lineItem.lineWidth + 40;
                    boardLen = maxLen * xProp;
                    if (boardLen < 0) {
                        continue;
                    }
                    drawRectStyled(canvas, 0, lineItem.lineTop, boardLen, lineItem.nextLineTop - 5, 0);
                } else {
                    boardLen = 0;
                    drawRectStyled(canvas, 0, lineItem.lineTop, lineItem.lineWidth + 40, lineItem.nextLineTop - 5, 0);

                }
                // The text moves left by one lineWidth per 1000 ms after its exit starts, and it
                // is clipped to the shrinking board.
                float slideProp = (globalTime - lineItem.exitStartTime) / 1000f;

                float clipLeft = 0;
                float clipRight = (boardLen == 0 && lineItem.exitCheckTime >= globalTime) ? lineItem.lineWidth : boardLen;

                canvas.save();
                canvas.clipRect(clipLeft, lineItem.lineTop, clipRight, lineItem.nextLineTop);

                canvas.drawText(lineItem.text.toString(), -slideProp * lineItem.lineWidth + 20, lineItem.baseline, textStyles[0].fillPaint);
                canvas.restore();
            } else {
                drawLine(canvas, lineItem);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getNewVersionLocalTime();
        // Line coordinates are drawn relative to animRect.left. The same shift is undone at the
        // end so later drawing is unaffected.
        canvas.translate(animRect.left, 0);
        if (time <= enterEndTime) {
            drawLines(canvas, lines, time);

        } else if (time > enterEndTime && time <= holdEndTime) {
            for (LineItem lineItem : lines) {
                drawLine(canvas, lineItem);
            }

        } else if (time > holdEndTime && time <= durationMs) {
            drawTransition(canvas, lines, time);
        }
        canvas.translate(-animRect.left, 0);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    public RectF getFitRect() {
        // The width matches the widest board, maxLineWidth + 40. The height is centred on center.y
        // using getAnimateMaxHeight.
        return new RectF(animRect.left, center.y - getAnimateMaxHeight() / 2f,
                animRect.left + maxLineWidth + 40f, center.y + getAnimateMaxHeight() / 2f);
    }
}
