/*
 * Reveals text one line at a time with a burning edge that sweeps left to right across each line.
 * It then shows all lines steadily for the last 1000 ms. onLayoutReady collects the non-empty
 * lines and splits the time before the final second evenly among them. onDraw draws the finished
 * lines in full and the current line clipped behind the edge. It then adds a glow pass over that
 * line using a copy of the fill paint with a shadow layer.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class BurnInTextView extends AnimateTextView {


    public BurnInTextView(Context context) {
        super(context);
        init();
    }

    public BurnInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private List<LineInfo> lines;
    private long charStep;
    private Path clipPath;
    private Paint glowPaint;

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0)
        };

        textStyles[0].text = "Double\nTap to\nAdd Text";

        glowPaint = new Paint();
        glowPaint.setColor(-1);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo lineItem = new LineInfo(layout, i, textOrigin);
            lines.add(lineItem);
        }

        // Uses durationMs as it stands when the layout is ready. For example, with durationMs 4000
        // and 3 lines, each line gets (4000-1000)/3 = 1000 ms.
        charStep = (long) ((durationMs - 1000) * 1.0f / lines.size());
        clipPath = new Path();

    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long globalTime = getNewVersionLocalTime();
        // The final second shows every line whole, skipping the burn effect.
        if (globalTime >= durationMs - 1000) {
            for (LineInfo lineItem : lines) {
                drawTextItem(canvas, lineItem.text.toString(), lineItem.charLeftX[0],
                        lineItem.baseline, textStyles[0]);
            }
            return;
        }

        int aimLine = (int) (globalTime / charStep);
        int lineNum = Math.min(lines.size(), aimLine);
        long lineOffset = globalTime % charStep;
        for (int i = 0; i < lineNum; i++) {
            LineInfo lineItem = lines.get(i);
            drawTextItem(canvas, lineItem.text.toString(), lineItem.charLeftX[0],
                    lineItem.baseline, textStyles[0]);
        }

        //绘制下一行的文字
        canvas.save();
        // Clamps the current line index to 0..size-1, so the partial line is always a real line.
        int valLineIndex = lineNum >= lines.size() ? (lines.size() - 1) : (lineNum < 0 ? 0 : lineNum);
        if (!lines.isEmpty()) {
            // The edge is at getWidth() × lineOffset/charStep. The clip is everything left of it,
            // plus a 200-pixel-wide oval centered on it across animRect's height, which rounds the
            // burning front.
            clipPath.addRect(-getAnimateMaxWidth(), animRect.top, getWidth() * (lineOffset * 1.0f / charStep), animRect.bottom, Path.Direction.CW);
            clipPath.addOval(getWidth() * (lineOffset * 1.0f / charStep) - 100, animRect.top, getWidth() * (lineOffset * 1.0f / charStep) + 100, animRect.bottom, Path.Direction.CW);
            canvas.clipPath(clipPath);
            drawTextItem(canvas, lines.get(valLineIndex).text.toString(), lines.get(valLineIndex).charLeftX[0],
                    lines.get(valLineIndex).baseline, textStyles[0]);
        }
        canvas.restore();
        // The Path is reused, so it must be reset after each use, or the next frame's shapes would
        // add to the old ones.
        clipPath.reset();

        //绘制下一行文字，显示光晕
        glowPaint.set(textStyles[0].fillPaint);
        // The glow copies the current fill paint, so it follows the text color. It is clipped to
        // an oval at the edge within the current line's band.
        glowPaint.setShadowLayer(10, 0, 0, textStyles[0].fillPaint.getColor());
        canvas.save();
        if (!lines.isEmpty()) {
            clipPath.addOval(getWidth() * (lineOffset * 1.0f / charStep) - 100, lines.get(valLineIndex).lineTop, getWidth() * (lineOffset * 1.0f / charStep) + 100, lines.get(valLineIndex).nextLineTop, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawText(lines.get(valLineIndex).text.toString(), lines.get(valLineIndex).charLeftX[0],
                    lines.get(valLineIndex).baseline, glowPaint);
        }
        canvas.restore();
        clipPath.reset();
    }
}
