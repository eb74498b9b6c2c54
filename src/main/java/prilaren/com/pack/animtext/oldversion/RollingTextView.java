/*
 * Draws each character separately and flips it about its horizontal axis with a Camera, giving
 * every glyph its own speed. onLayoutReady walks the non-empty lines of the base layout and turns
 * every character into a LetterGlyph with its box, baseline and a duration taken from a stagger
 * value that starts random and steps down per glyph. onDraw reads the local time and rotates each
 * glyph about its own center until the time passes 4000, then draws all glyphs flat. The Camera is
 * created in onLayoutReady, so that must run before drawing.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class RollingTextView extends AnimateTextView {
    private Camera camera;
    private Matrix matrix = new Matrix();
    private float stagger;
    private List<LineInfo> lines;
    private List<LetterGlyph> glyphs;

    public RollingTextView(Context context) {
        super(context);
        init();
    }

    public RollingTextView(Context context, AttributeSet attrs) {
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
        super.onLayoutReady(layout);

        lines = new ArrayList<>();
        glyphs = new ArrayList<>();
        // randomInt(10) yields 0 to 9, so stagger starts between 1.0 and 1.9.
        stagger = (randomInt(10) + 10) / 10f;

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i))
                continue;
            LineInfo line = new LineInfo(layout, i, textOrigin);
            lines.add(line);
            for (int j = 0; j < line.endIndex - line.startIndex; j++) {
                LetterGlyph letterGlyph = new LetterGlyph(line.text.charAt(j),
                        line.charLeftX[j], line.lineTop,
                        line.charLeftX[j] + line.charWidths[j], line.nextLineTop, line.baseline);
                // Trace: a start of 1.0 gives a duration of 2.0. Then 0.9 < 1.0 resets stagger to
                // 2, and the subtraction leaves 1.95, so the next glyphs get 3.9, 3.8 and so on
                // until stagger nears 1.1 and wraps again.
                letterGlyph.setDuration(stagger * 2);
                glyphs.add(letterGlyph);
                if (stagger - 0.1 < 1.0) stagger = 2f;
                stagger -= (float) 0.05;
            }
        }

        camera = new Camera();
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getNewVersionLocalTime();
        for (LetterGlyph glyph : glyphs) {
            // Past 4000 the glyph is drawn upright with no camera work.
            if (time > 4000) {
                drawTextItem(canvas, "" + glyph.character, glyph.left, glyph.baseline, textStyles[0]);
                continue;
            }

            camera.save();

            // The angle is (t/d)^2/360 degrees, capped at 1080 (three turns). For d = 2 and t =
            // 1000 it is 500·500/360 ≈ 694°, and that glyph reaches the cap near t ≈ 1247; shorter
            // durations spin faster.
            float angle = Math.min(time / glyph.duration * (time / glyph.duration / 360f), 1080);
            camera.rotateX(-angle);

            // Pivot x is the middle of the glyph box; pivot y is the middle of the line box raised by 5.
            float centerX = glyph.left + (glyph.right - glyph.left) / 2f, centerY = glyph.top + (glyph.bottom - glyph.top ) / 2f - 5;
            camera.getMatrix(matrix);
            // preTranslate moves the pivot to the origin before the rotation, and postTranslate
            // moves it back, so the glyph turns in place instead of about the canvas origin.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);

            canvas.save();
            canvas.concat(matrix);
            drawTextItem(canvas, glyph.character + "", glyph.left, glyph.baseline, textStyles[0]);
            canvas.restore();

            // Resetting the matrix and restoring the camera gives the next glyph an unrotated
            // starting state.
            matrix.reset();
            camera.restore();
        }
    }

    /**
     * Returns a random int in [0, bound), using a new Random on each call.
     */
    public int randomInt(int bound) {
        return new Random().nextInt(bound);
    }

    public static class LetterGlyph {
        private float left, top, right, bottom, baseline;
        private float duration;

        private char character;

        public LetterGlyph(char letter, float left, float top, float right, float bottom, float baseline) {
            character = letter;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }
    }
}
