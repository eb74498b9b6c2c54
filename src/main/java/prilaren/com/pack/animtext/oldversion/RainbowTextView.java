/*
 * Draws text filled with a multicolor gradient that repeats horizontally and scrolls right over
 * time. setColors builds a LinearGradient across the view width with evenly spaced stops and
 * installs it on the text fill paint. onDraw rebuilds that gradient on every frame through
 * applyDefaultColors, then shifts it by half the local time before drawing each non-empty line.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class RainbowTextView extends AnimateTextView {
    private List<LineInfo> lines;
    private LinearGradient gradient;
    private Matrix matrix = new Matrix();

    private int[] colors;

    public RainbowTextView(Context context) {
        super(context);
        init();
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Expects textStyles to exist, since it installs the shader on textStyles[0].
     */
    private void setColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            float[] positions = new float[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Stops are evenly spaced from 0 to 1. Example: 10 colors give positions i / 9.
                positions[i] = 1f * i / (colors.length - 1);
            }
            // REPEAT tiling keeps the text covered however far the gradient is translated; one
            // tile spans viewWidth.
            gradient = new LinearGradient(0, 0, viewWidth, 0, colors, positions, Shader.TileMode.REPEAT);
            textStyles[0].fillPaint.setShader(gradient);
        }
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(0.0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    private void applyDefaultColors() {
        // The first and last colors are equal, so adjacent repeated tiles join without a visible
        // seam.
        setColors(new int[]{-1090660, -755424, -7316931, -959636, -2682043, -8871083, -2540983, -11636040, -12171169, -1090660});
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new LineInfo(layout, i, textOrigin));
            }
        }
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();

        // A new gradient is created on every frame, so the matrix below is applied to the shader
        // currently on the paint.
        applyDefaultColors();

        // Scrolls the gradient right at half a pixel per time unit. Example: localTime 1000 shifts
        // it by 500.
        matrix.setTranslate(localTime / 2f, 0);
        gradient.setLocalMatrix(matrix);

        for (LineInfo lineInfo : lines) {
            drawTextItem(
                    canvas,
                    lineInfo.text.toString(),
                    lineInfo.charLeftX[0], lineInfo.baseline,
                    textStyles[0]);
        }
    }
}
