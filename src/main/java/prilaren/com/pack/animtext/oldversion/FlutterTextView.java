/*
 * Draws the laid-out text one character at a time, stretching each glyph vertically with a damped
 * wobble once its start time passes. onLayoutReady turns every non-empty layout line into
 * CharacterDrop records via buildDrops. onDraw then, each frame, applies getWaveOffset to each
 * started character's age. Letters within a word start 150 ms apart, and a space resets the delay.
 * As a result, the second and later words of a line, and every line, begin at time 0 together.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class FlutterTextView extends AnimateTextView {
    private List<CharacterDrop> drops;
    private Matrix matrix = new Matrix();

    public FlutterTextView(Context context) {
        super(context);
        init();
    }

    public FlutterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    // 随时间衰减的正弦摆动
    public float getWaveOffset(long time) {
        // 1.2 ms per degree, so one 360° cycle takes 432 ms.
        double degree = time / 1.2;
        double radian = (float) (Math.PI / 180 * degree);

        // First 432 ms: a single positive half-wave, 5·sin(θ/2), peaking at 5 when degree is 180
        // (216 ms). For example, 108 ms gives degree 90 and 5·sin 45° ≈ 3.54.
        if (degree < 360) {
            return (float) (5 * Math.sin(radian * 0.5));
        }
        double y;
        if (degree < 540) {
            y = 3 * Math.sin(radian);
        } else if (degree - 180 < 720) {
            y = 2 * Math.sin(radian);
        } else if (degree - 180 < 900) {
            y = Math.sin(radian);
        } else if (degree - 180 < 1080) {
            y = 0.5 * Math.sin(radian);
        } else if (degree - 180 < 1260) {
            y = 0.3 * Math.sin(radian);
        } else if (degree - 180 < 1620) {
            y = 0.2 * Math.sin(radian);
        } else if (degree - 180 < 1980) {
            y = 0.1 * Math.sin(radian);
        } else {
            // From degree 2160 (about 2592 ms) the wobble has stopped.
            return 0;
        }
        return (float) -y;
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        super.onLayoutReady(staticLayout);
        drops = new ArrayList<>();

        // Empty text leaves the list empty, so onDraw draws nothing.
        if (TextUtils.isEmpty(textStyles[0].text)) {
            return;
        }

        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            // Lines with no characters are skipped.
            if (staticLayout.getLineStart(i) != staticLayout.getLineEnd(i)) {
                LineInfo line = new LineInfo(staticLayout, i, textOrigin);
                buildDrops(line, i);
            }
        }
    }

    public void buildDrops(LineInfo line, int colorIndex) {
        long lastTime = 0;

        for (int j = 0; j < line.endIndex - line.startIndex; j++) {
            CharacterDrop c = new CharacterDrop(line, j, colorIndex);
            c.setStartTime(lastTime);
            drops.add(c);
            // 4.5 × 1000 / 30 = 150 ms between letters. The reset after a space makes the next
            // character start at 0.
            lastTime += 4.5f * 1000f / 30;

            if (c.character == ' ') {
                lastTime = 0;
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

        for (CharacterDrop c : drops) {
            if (c.startTime <= localTime) {
                canvas.save();

                // Pivot x is half the glyph width, measured from the canvas origin. Pivot y is the
                // value taken from the line's nextLineTop, so the stretch is anchored at the
                // line's lower edge.
                float px = (c.right - c.left) / 2;
                float py = c.baseline;
                // Offset/10 keeps the stretch within about 0.5 to 1.5 of the normal height, given
                // the peak of 5.
                matrix.setScale(1, 1 + getWaveOffset(localTime - c.startTime) / 10);
                matrix.preTranslate(-px, -py);
                matrix.postTranslate(px, py);
                canvas.concat(matrix);

                // c.bottom holds the line's baseline, so the glyph sits on its normal baseline.
                drawTextItem(canvas, c.character + "", c.left, c.bottom, textStyles[0]);
                matrix.reset();
                canvas.restore();
            }
        }
    }

    /**
     * One glyph's position within its line plus the time it starts wobbling.
     */
    public static class CharacterDrop {
        private char character;
        private long startTime;
        private float baseline, bottom;
        private float left, right, top;
        private int colorIndex;

        public CharacterDrop(LineInfo line, int i, int colorIndex) {
            character = line.text.charAt(i);
            left = line.charLeftX[i];
            top = line.lineTop;
            right = line.charLeftX[i] + line.charWidths[i];
            baseline = line.nextLineTop;
            bottom = line.baseline;
            this.colorIndex = colorIndex;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
