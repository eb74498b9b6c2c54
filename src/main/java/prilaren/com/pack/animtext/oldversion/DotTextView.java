/*
 * Renders the text over a shape layer that is filled with a tiled dot pattern, scrolls that
 * pattern downward as time passes, and fades everything out at the end. The constructors create
 * the shader matrix, then build the styles and the dot shader, then request a layout.
 * onLayoutReady caches the non-empty lines, which onDraw then draws in three passes. applyAnimItem
 * copies the text metrics onto the shape style and rebuilds the shader. recycleAll frees the
 * pattern bitmap, and the next shader rebuild creates a new one.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class DotTextView extends AnimateTextView {

    private List<LineInfo> lines;
    private BitmapShader shader;
    private Matrix shaderMatrix;

    public DotTextView(Context context) {
        super(context);
        shaderMatrix = new Matrix();
        init();
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shaderMatrix = new Matrix();
        init();
    }

    /**
     * A 50x50 pattern tile kept across shader rebuilds and released in recycleAll.
     */
    private Bitmap bitmap;

    // Draws a tiled dot pattern and sets it as the shader of the shape paint.
    private void applyDotShader(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // An existing live bitmap is reused, so rebuilding the shader after each applyAnimItem
        // allocates nothing.
        if (bitmap == null || bitmap.isRecycled()) {

            bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        // The four corner circles are clipped to quarter circles, and when the tile repeats, each
        // set of four quarters meets to form one full dot. Together with the center circle this
        // gives a diagonal grid of dots spaced 25 px apart.
        canvas.drawCircle(0, 0, 10, paint);

        canvas.drawCircle(0, 50, 10, paint);

        canvas.drawCircle(50, 0, 10, paint);

        canvas.drawCircle(50, 50, 10, paint);

        canvas.drawCircle(25, 25, 10, paint);

        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // shapeStyles[0] must already exist, which is why initStyles creates it before calling
        // this.
        shapeStyles[0].setShader(shader);
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(0xff000000);
        applyDotShader(shapeStyles[0].getColor());

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].fillPaint.setColor(0xffffffff);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();

        for (int i = 0; i < layout.getLineCount(); i++) {
            // A line whose start equals its end holds no characters, so no LineInfo is built for
            // it.
            if(layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo line = new LineInfo(layout, i, textOrigin);
            lines.add(line);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
        // The shape layer takes its size, spacing and typeface from the text paint so that its
        // glyphs line up with the drawn text. The shader is then rebuilt with the shape's current
        // color.
        shapeStyles[0].setTextSize(textStyles[0].fillPaint.getTextSize());
        shapeStyles[0].setLetterSpacing(textStyles[0].fillPaint.getLetterSpacing());
        shapeStyles[0].setTypeface(textStyles[0].fillPaint.getTypeface());
        applyDotShader(shapeStyles[0].getColor());
    }

    @Override
    public void recycleAll() {
        super.recycleAll();
        if (BitmapUtil.isBitmapAlive(bitmap)) {
            bitmap.recycle();
            // Setting the field to null makes the next applyDotShader call allocate a fresh
            // bitmap.
            bitmap = null;
        }
    }

    public void init() {
        initStyles();
        resetLayout();
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getNewVersionLocalTime();

        if (shader != null && shaderMatrix != null) {
            // The pattern moves down 1 px every 20 ms, so after 1000 ms it has moved 50 px, which
            // is exactly one tile.
            shaderMatrix.setTranslate(0, time / 20L);
            shader.setLocalMatrix(shaderMatrix);
        }

        // The last 600 ms fade out linearly. For example, with durationMs 4000 and time 3700,
        // alpha is 1 - 300/600 = 0.5, which gives 127.
        if (time > durationMs - 600) {
            float alpha = 1 - (time - durationMs + 600) * 1.0f / 600;

            textStyles[0].setAlpha((int) (alpha * 255));
            shapeStyles[0].setAlpha((int) (alpha * 255));
        }
        else {
            textStyles[0].setAlpha(255);
            shapeStyles[0].setAlpha(255);
        }


        // Each line is drawn as the fill, then the styled shape layer, then the stroke, so the
        // outline ends up on top of the dotted layer.
        for (LineInfo line : lines) {

            if(textStyles[0].visible) {
                canvas.drawText(line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0].fillPaint);
            }
            drawTextStyled(canvas, line.text.toString(), line.charLeftX[0], line.baseline, 0);
            if(textStyles[0].visible) {
                canvas.drawText(line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0].strokePaint);
            }
        }
    }
}
