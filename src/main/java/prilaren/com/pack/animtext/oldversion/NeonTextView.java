/*
 * Gives each line a pulsing glow. Each non-empty line is drawn four times, each copy with a
 * blurred shadow in the text's own color and offset 1.5 px diagonally in one of four directions.
 * The blur radius grows over the first two seconds and then shrinks. onLayoutReady collects the
 * lines and sets durationMs. applyAnimItem derives shadow values from the item. onDraw computes
 * the blur from the local time and calls drawOutline, which resets offsetX and offsetY to zero and
 * calls drawShadowed once per corner.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class NeonTextView extends AnimateTextView {
    private List<LineInfo> lines;
    private float blurRadius = 0.001f;
    private float offsetX;
    private float offsetY;
    private int shadowColor;

    public NeonTextView(Context context) {
        super(context);
        init();
    }

    public NeonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0.0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    public void drawShadowed(Canvas canvas, float blurRadius, float offsetX, float offsetY, LineInfo line) {
        // The shadow takes the fill color, so the glow matches the text.
        textStyles[0].fillPaint.setShadowLayer(blurRadius, offsetX, offsetY, textStyles[0].fillPaint.getColor());
        // The whole line is drawn as one string, starting at its first character's left edge.
        drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
        // Cleared so that later draws with this shared paint carry no shadow.
        textStyles[0].fillPaint.clearShadowLayer();
    }

    public void drawOutline(Canvas canvas, float blurRadius, float offsetJitter, LineInfo line) {
        // With both offsets zero, the four copies sit symmetrically around the line. A jitter of
        // 1.5 puts them at (±1.5, ±1.5).
        offsetX = 0.0f;
        offsetY = 0.0f;
        drawShadowed(canvas, blurRadius, offsetX + (-offsetJitter), offsetY + (-offsetJitter), line);
        drawShadowed(canvas, blurRadius, offsetX + offsetJitter, offsetY + (-offsetJitter), line);
        drawShadowed(canvas, blurRadius, offsetX + (-offsetJitter), offsetY + offsetJitter, line);
        drawShadowed(canvas, blurRadius, offsetX + offsetJitter, offsetY + offsetJitter, line);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        int i;
        lines = new ArrayList<>();
        LineInfo li;
        for (i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            li = new LineInfo(layout, i, textOrigin);
            lines.add(li);
        }

        // Fixes the animation length at 4000 ms.
        durationMs = 4 * 1000;
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        HTTextItem textItem = animItem.textItems.get(0);
        // Scales the shadow offset by the text size. For example, an offset of 1 at text size 100
        // gives h = 20.
        float h = (textItem.shadowOffset * textStyles[0].fillPaint.getTextSize()) / 5.0f;
        this.blurRadius = blurToShadowRadius(textItem.shadowBlur);
        offsetX = projectX(h, textItem.shadowAngle);
        offsetY = projectY(h, textItem.shadowAngle);
        shadowColor = withAlpha(textItem.shadowOpacity, textItem.shadowColor);
    }

    @Override
    public int getTotalFrame() {
        return 8 * 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long millis = getNewVersionLocalTime();
        for (LineInfo li : lines) {
            long blurHeight;
            if (millis <= 2000) {
                // Integer division makes the blur change in steps every 100 ms: 0 ms gives 5, 1000
                // ms gives 15 and 2000 ms gives 25.
                blurHeight = (millis / 100) + 5;
                drawOutline(canvas, blurHeight, 1.5f, li);
            } else {
                // Falls back from 25: 2100 ms gives 24 and 4000 ms gives 5.
                blurHeight = (45 - (millis / 100));
                drawOutline(canvas, blurHeight, 1.5f, li);
            }
        }
    }
}
