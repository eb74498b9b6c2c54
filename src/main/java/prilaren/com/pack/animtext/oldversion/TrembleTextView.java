/*
 * Makes each character wobble on its own loop. Every char gets a random speed and tilt when the
 * layout is built. On each frame, drawChar scales the local time by the char's speed, maps it onto
 * a 1500 ms cycle of skew-and-stretch poses and 3D tilts, and pivots them on the char's bottom
 * centre. onLayoutReady must run before onDraw, since it creates the char list and the Camera. The
 * matrix and camera are shared by all chars and are reset or restored after each one.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

/**
 * 稳定抖动方案
 */
public class TrembleTextView extends AnimateTextView {

    private List<LineInfo> lines;
    private List<TrembleChar> chars;
    private Matrix matrix = new Matrix();
    private Camera camera;

    public TrembleTextView(Context context) {
        super(context);
        init();
    }

    public TrembleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    /**
     * One laid-out character: its cell bounds, the baseline it is drawn on, and its random speed
     * and tilt.
     */
    public static class TrembleChar {
        private char glyph;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float baseY;

        private float speed;
        private float tilt;

        public TrembleChar(char glyph, float xLeft, float yTop, float xRight, float yBottom, float baseY) {
            this.glyph = glyph;
            left = xLeft;
            top = yTop;
            right = xRight;
            bottom = yBottom;
            this.baseY = baseY;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setTilt(float tilt) {
            this.tilt = tilt;
        }
    }

    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        super.onLayoutReady(layout);
        lines = new ArrayList<>();
        chars = new ArrayList<>();

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo lineInfo = new LineInfo(layout, i, textOrigin);
            lines.add(lineInfo);
            for (int j = 0; j < lineInfo.endIndex - lineInfo.startIndex; j++) {
                char c = lineInfo.text.charAt(j);
                TrembleChar trembleChar = new TrembleChar(c, lineInfo.charLeftX[j], lineInfo.lineTop, lineInfo.charLeftX[j] + lineInfo.charWidths[j],
                        lineInfo.nextLineTop, lineInfo.baseline);
                // Speed is 1.0 to 2.9, so characters drift out of step; tilt is 0.5 to 1.4 and
                // scales every pose. New values are drawn on each layout.
                trembleChar.setSpeed((randomInt(20) + 10) / 10f);
                trembleChar.setTilt((randomInt(10) + 5) / 10f);
                chars.add(trembleChar);
            }
        }

        camera = new Camera();
    }

    public void drawChar(TrembleChar trembleChar, Canvas canvas, long currentTime) {
        float tilt = trembleChar.tilt;
        // Scales time by the char's speed and wraps it to 0..1499; e.g. 2000 ms at speed 1.5 gives
        // 3000, which wraps to 0.
        long progressTime = (long) (currentTime * trembleChar.speed);
        if (progressTime >= 1500) {
            progressTime -= (progressTime / 1500) * 1500;
        }

        canvas.save();
        camera.save();

        // The pivot is the horizontal centre of the cell at its bottom (nextLineTop), so the glyph
        // bends over its foot.
        float cx = (trembleChar.left + trembleChar.right) / 2f;
        float cy = trembleChar.bottom;
        // Six phases of 250 ms each. First a skew right with a stretch up to 0.25 times tilt, then
        // back. Next a 3D tilt up to 45 times tilt degrees, then back. Last the same skew mirrored
        // to the left. E.g. tilt 1 at 100 ms gives skew 0.1 and a vertical scale of 1.1.
        if (progressTime < 250) {
            matrix.setSkew(progressTime / 1000.0f * tilt, 0);
            matrix.preScale(1, 1 + progressTime / 1000.0f * tilt);
        } else if (progressTime < 500) {
            matrix.setSkew((500 - progressTime) / 1000.0f * tilt, 0);
            matrix.preScale(1, 1 + (500 - progressTime) / 1000.0f * tilt);
        } else if (progressTime < 750) {
            camera.rotateX((progressTime - 500) / 250.0f * 45.0f * tilt);
            // The camera rotation becomes a 2D matrix that replaces the matrix contents.
            camera.getMatrix(matrix);
        } else if (progressTime < 1000) {
            camera.rotateX((1000 - progressTime) / 250.0f * 45.0f * tilt);
            camera.getMatrix(matrix);
        } else if (progressTime < 1250) {
            matrix.setSkew(-(progressTime - 1000) / 1000.0f * tilt, 0);
            matrix.preScale(1, 1 + (progressTime - 1000) / 1000.0f * tilt);
        } else if (progressTime < 1500) {
            matrix.setSkew(-(1500 - progressTime) / 1000.0f * tilt, 0);
            matrix.preScale(1, 1 + (1500 - progressTime) / 1000.0f * tilt);
        }

        // Translating to the pivot before and back after applies the pose around (cx, cy).
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
        canvas.concat(matrix);

        drawTextItem(canvas, "" + trembleChar.glyph, trembleChar.left, trembleChar.baseY, textStyles[0]);
        // Clears the shared matrix so the next char starts from identity.
        matrix.reset();

        // Restoring the camera undoes rotateX so rotations do not add up across chars.
        camera.restore();
        canvas.restore();
    }

    /**
     * Returns 0 to i-1 from a new Random each call.
     */
    public int randomInt(int i) {
        return new Random().nextInt(i);
    }

    @Override
    public int getStillFrame() {
        // The last frame serves as the still frame.
        return getTotalFrame() - 1;
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long currentTime = getNewVersionLocalTime();
        for (TrembleChar trembleChar : chars) {
            drawChar(trembleChar, canvas, currentTime);
        }
    }
}
