package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class ShakeTextView extends AnimateTextView {
    private List<LineInfo> lines;

    public ShakeTextView(Context context) {
        super(context);
        init();
    }

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        // store all line bounds
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Lines with no characters are skipped so every stored LineInfo has text to draw.
            if (layout.getLineStart(i) == layout.getLineEnd(i))
                continue;
            lines.add(new LineInfo(layout, i, textOrigin));
        }
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getNewVersionLocalTime();
        for (LineInfo lineInfo : lines) {

            // Only multiples of 50 can shift, and never in the first 100 of each 800 cycle. For
            // example, 150 shifts, 850 does not (850 % 800 = 50), and 820 does not because it is
            // not a multiple of 50.
            if (time % 50 == 0 && time % 800 > 100) { // occasionally offset the text to make it shake
                drawTextItem(canvas, lineInfo.text.toString(),
                        lineInfo.charLeftX[0] - 5, lineInfo.baseline - 5, textStyles[0]);
                continue;
            }

            drawTextItem(canvas, lineInfo.text.toString(),
                    lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
        }
    }
}
