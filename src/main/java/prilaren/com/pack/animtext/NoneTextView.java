/*
 * Shows the fixed three-line prompt text without any animation. Once the base view delivers a
 * StaticLayout, onLayoutReady records each non-empty line. onDraw then draws every recorded line
 * as a whole string at its first character's x and its baseline.
 */
package prilaren.com.pack.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class NoneTextView extends AnimateTextView {

    public NoneTextView(Context context) {
        this(context, null);
    }

    public NoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private List<LineInfo> lines;

    private void init() {
        initStyles();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0.0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // Empty lines are skipped because onDraw reads charLeftX[0], which an empty line does
            // not have.
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new LineInfo(layout, i, textOrigin));
            }
        }
    }

    @Override
    public RectF getRealFitRect() {
        // Reports the plain fit rect as the real one.
        return super.getFitRect();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LineInfo lineInfo : lines) {
            canvas.drawText(lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0].fillPaint);
        }
    }


}
