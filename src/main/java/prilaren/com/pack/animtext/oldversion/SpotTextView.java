/*
 * Animates a text block: a dotted rectangle rotates about the view centre and then grows slightly
 * while the characters fade and grow in one after another. Finally the whole text is shown over
 * the still rectangle. The rectangle's fill is a repeating 16x16 bitmap shader with one small
 * circle per tile. onLayoutReady must run before drawing, because it splits the StaticLayout into
 * LineInfo and SpotChar records with staggered start times and sizes the rectangle. onDraw picks a
 * stage from the local time and shares the transform matrix and the text style, which it changes
 * per glyph and then restores.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

/**
 * 聚光方案
 */
public class SpotTextView extends AnimateTextView {

    /**
     * Tiled shader that fills the rectangle; initShader rebuilds it whenever the color or the
     * layout changes.
     */
    private BitmapShader shader;
    private int shaderColor;
    private Bitmap tileBitmap;

    private float blockWidth;
    private float blockHeight;
    /**
     * Length in ms of the opening rotation stage; it is also the start time of the first
     * character.
     */
    private long rotateDuration = 200;
    /**
     * Time at which the final still stage begins, 75% of durationMs; e.g. 4000 ms gives 3000.
     */
    private long finishTime;

    private float layoutWidth;
    private float layoutHeight;
    private List<LineInfo> lines;
    private List<SpotChar> chars;
    /**
     * Shared by all onDraw stages; each stage resets it after use so the next frame starts from
     * identity.
     */
    private Matrix transform = new Matrix();
    private Matrix charMatrix = new Matrix();
    private long nextCharTime;
    private long charDuration;
    private float textSize;

    public SpotTextView(Context context) {
        super(context);
        finishTime = (long) (durationMs * .75f);
        init();
    }

    public SpotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishTime = (long) (durationMs * .75f);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    /**
     * Position and timing of one laid-out character; startTime is when its fade-in begins.
     */
    public static class SpotChar {
        private char glyph;
        private float top;
        private float left;
        private float right;
        private float bottom;
        private float midY;
        private float baseline;
        private float height;
        private int lineIndex;
        private int charIndex;
        private long startTime;
        private boolean isLast;

        /**
         * Values are stored by parameter position. onLayoutReady passes the line baseline as yTop
         * and lineTop as yBaseline, so top holds the baseline used to draw finished glyphs, and
         * midY is that baseline plus half the ascent value.
         */
        public SpotChar(char glyph, float xLeft, float yBaseline, float xRight, float yBottom, float yTop,

                        float yAscent, int lineIndex, int charIndex, boolean isLast) {
            this.glyph = glyph;
            left = xLeft;
            baseline = yBaseline;
            right = xRight;
            bottom = yBottom;
            top = yTop;
            height = yAscent;
            this.lineIndex = lineIndex;
            this.charIndex = charIndex;
            this.isLast = isLast;
            midY = top + height / 2;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Gets the glyph's left edge from the text paint: the first char's left, plus the width of the
     * prefix through this glyph, minus the glyph's own width. E.g. index 1 in "Tap" gives left0 +
     * width("Ta") - width("a"). The result depends on the paint's current text size.
     */
    private float measureCharX(SpotChar spotChar) {
        LineInfo lineInfo = lines.get(spotChar.lineIndex);
        float x = lineInfo.charLeftX[0]
                + textStyles[0].fillPaint.measureText(lineInfo.text.subSequence(0, spotChar.charIndex + 1).toString())
                - textStyles[0].fillPaint.measureText(String.valueOf(spotChar.glyph));
        return x;
    }

    private void initStyles() {
        shaderColor = Color.WHITE;
        shapeStyles = new ShapeStyle[]{new ShapeStyle(shaderColor)};

        initShader();
        shapeStyles[0].setShader(shader);

        textStyles = new TextStyle[]{new TextStyle(0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    /**
     * Draws one filled circle of radius 2 at the centre of a 16x16 tile in shaderColor and wraps
     * the tile in a repeating shader, which gives a grid of dots 16 px apart. The bitmap is reused
     * unless it is absent or recycled.
     */
    private void initShader() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (tileBitmap == null || tileBitmap.isRecycled()) {
            tileBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        }
        Canvas noiseCanvas = new Canvas(tileBitmap);
        paint.setColor(shaderColor);
        noiseCanvas.drawCircle(8, 8, 2, paint);

        shader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        // Rebuilds all character records and timing from the new layout; onDraw reads lines,
        // chars, the block size and textSize, so this must run first.
        String text = textStyles[0].text;
        lines = new ArrayList<>();
        chars = new ArrayList<>();
        nextCharTime = rotateDuration;
        // Characters share the time between the end of the rotation and finishTime, divided by the
        // whole string length including newlines; e.g. a finish of 3000 ms and 22 chars give
        // (3000-200)/22 = 127 ms each after truncation.
        charDuration = (long) ((finishTime - nextCharTime) * 1f / text.length());

        for (int i = 0; i < layout.getLineCount(); i++) {
            // Lines with no characters produce no LineInfo.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo lineInfo = new LineInfo(layout, i, textOrigin);
            lines.add(lineInfo);
            for (int j = 0; j < lineInfo.endIndex - lineInfo.startIndex; j++) {
                char c = lineInfo.text.charAt(j);
                SpotChar spotChar = new SpotChar(c, lineInfo.charLeftX[j], lineInfo.lineTop, lineInfo.charLeftX[j] + lineInfo.charWidths[j],
                        lineInfo.nextLineTop, lineInfo.baseline, lineInfo.ascent, i, j, j == lineInfo.endIndex - lineInfo.startIndex - 1);
                // Each character starts charDuration after the previous one, across line breaks,
                // so the reveal runs in reading order.
                spotChar.setStartTime(nextCharTime);
                nextCharTime += charDuration;

                chars.add(spotChar);
            }
        }

        layoutHeight = layout.getHeight();
        layoutWidth = layout.getWidth();

        // The block height is a third of the layout height, rounded up to a multiple of the 16 px
        // tile; e.g. 100/3 = 33.3 becomes 48.
        blockHeight = layoutHeight / 3;
        if (blockHeight % 16 != 0) {
            blockHeight = ((int) (blockHeight / 16) + 1) * 16;
        }

        // The width comes from measureItemWidth and is rounded down to a multiple of 16; e.g. 250
        // becomes 240.
        blockWidth = measureItemWidth(textStyles[0]);
        if (blockWidth % 16 != 0) {
            blockWidth = ((int) (blockWidth / 16)) * 16;
        }

        // The shader is rebuilt after every layout so the tile shows the current shaderColor.
        initShader();
        shapeStyles[0].setShader(shader);

        // Full text size is saved here; onDraw scales each glyph from it and then restores it.
        textSize = textStyles[0].fillPaint.getTextSize();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);

        // Takes the color that the anim item set on the shape style and redraws the tile in that
        // color, because the shader's bitmap holds the color itself.
        shaderColor = shapeStyles[0].getColor();
        initShader();
        shapeStyles[0].setShader(shader);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Chooses a stage by time: from finishTime on, the still result; before rotateDuration,
        // the rotation; otherwise the scale-up with the character reveal.
        long currentTime = getNewVersionLocalTime();
        // stage: final text
        if (currentTime >= finishTime) {
            canvas.save();
            // transform was reset at the end of the previous frame, so the two translations cancel
            // and the block is drawn unrotated and unscaled.
            transform.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
            transform.postTranslate(getWidth() / 2f, getHeight() / 2f);
            canvas.concat(transform);

            drawRectStyled(canvas, getWidth() / 2f - blockWidth / 2, getHeight() / 2f - blockHeight / 2,
                    getWidth() / 2f + blockWidth / 2, getHeight() / 2f + blockHeight / 2, 0);

            transform.reset();
            canvas.restore();

            // The final text is drawn after the canvas restore, at normal scale.
            for (LineInfo lineInfo : lines) {
                drawTextItem(canvas, lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
            }
        } else if (currentTime < rotateDuration) {
            // stage: rotation
            canvas.save();
            // The angle runs from -45 degrees at time 0 to 0 at rotateDuration; e.g. at 100 ms it
            // is -22.5. The translations before and after make it pivot on the view centre.
            transform.setRotate((1f - currentTime * 1f / rotateDuration) * -45f);
            transform.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
            transform.postTranslate(getWidth() / 2f, getHeight() / 2f);
            canvas.concat(transform);

            drawRectStyled(canvas, getWidth() / 2f - blockWidth / 2, getHeight() / 2f - blockHeight / 2,
                    getWidth() / 2f + blockWidth / 2, getHeight() / 2f + blockHeight / 2, 0);

            canvas.restore();
            transform.reset();
        } else {
            // stage: scale up
            canvas.save();
            float scaleX, scaleY;
            // Scale grows linearly from 0.95 at rotateDuration to 1.0 at finishTime; e.g. halfway
            // through gives 0.975.
            scaleX = scaleY = 0.95f + (currentTime - rotateDuration) * 1f / (finishTime - rotateDuration) * .05f;
            scaleX = Math.min(2f, scaleX);
            scaleY = Math.min(2f, scaleY);
            if (currentTime > finishTime) {
                scaleX = 1f;
                scaleY = 1f;
            }

            transform.setScale(scaleX, scaleY);
            transform.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
            transform.postTranslate(getWidth() / 2f, getHeight() / 2f);
            canvas.concat(transform);

            drawRectStyled(canvas, getWidth() / 2f - blockWidth / 2, getHeight() / 2f - blockHeight / 2,
                    getWidth() / 2f + blockWidth / 2, getHeight() / 2f + blockHeight / 2, 0);

            if (lines == null || lines.isEmpty()) {
                return;
            }

            // stage: reveal the chars one by one
            for (SpotChar spotChar : chars) {
                // A glyph animates only strictly after its start time and before its window ends;
                // at exactly startTime and earlier it is not drawn.
                if (currentTime > spotChar.startTime && currentTime < spotChar.startTime + charDuration) {
                    long progressTime = currentTime - spotChar.startTime;
                    canvas.save();
                    // Full size is set before measuring so the glyph's x does not shift while it
                    // grows.
                    textStyles[0].setTextSize(textSize);
                    float charX = measureCharX(spotChar);
                    // Opacity reaches full after 200 ms of the glyph's window, whatever
                    // charDuration is.
                    textStyles[0].setAlpha((int) (Math.min(1f, 0 + progressTime / 200f * 1f) * 255));
                    // Size grows from half to full across the window through easeInPow; the y
                    // below uses the same factor, so the glyph grows around midY.
                    textStyles[0].setTextSize(textSize * (.5f + .5f * easeInPow(progressTime * 1f / charDuration, 1f)));
                    drawTextItem(canvas, "" + spotChar.glyph, charX,
                            spotChar.midY - spotChar.height / 2f * (.5f + .5f * easeInPow(progressTime * 1f / charDuration, 1f)),
                            textStyles[0]);
                    canvas.restore();
                    charMatrix.reset();

                    // Alpha and size are restored so later glyphs in this frame are drawn with the
                    // full style.
                    textStyles[0].setAlpha(255);
                    textStyles[0].setTextSize(textSize);
                } else if (currentTime >= spotChar.startTime + charDuration) {
                    // Finished glyphs are drawn at full size with their y at top, which holds the
                    // line baseline.
                    float charX = measureCharX(spotChar);
                    drawTextItem(canvas, "" + spotChar.glyph, charX, spotChar.top, textStyles[0]);
                }
            }

            // Restores the state saved before scaling so the next frame starts untransformed.
            canvas.restore();
            transform.reset();
        }
    }
}
