/*
 * Draws each text line as three offset copies in red, green and blue that swap positions every 60
 * ms, then draws the line once more on top, filled with a scrolling striped bitmap shader. For two
 * 50 ms windows around 1.5 s, the line is skewed one way and then the other. buildShader runs once
 * a layout exists, or lazily from onDraw, and onDraw moves the shader's local matrix each frame.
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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

/**
 * glitch effect(horizontal):
 * use the shader time offset and canvas skew make the same letter have different color block
 */
public class GlitchyTextView extends AnimateTextView
{

    /**
     * White bitmap, as wide as the view and 300px tall, with a black band in rows 1 to 3. It is
     * reused while it has not been recycled.
     */
    private Bitmap glitchBitmap;
    private Matrix skewMatrix = new Matrix();
    private Matrix translateMatrix = new Matrix();
    private BitmapShader shader;

    private List<LineInfo> lines;

    public GlitchyTextView(Context context)
    {
        super(context);

        init();
    }

    public GlitchyTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        init();
    }



    private void init()
    {
        initStyles();
        resetLayout();
    }

    private void initStyles()
    {
        textStyles = new TextStyle[1];

        textStyles[0] = new TextStyle(0f);

        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    private void buildShader()
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if(glitchBitmap == null || glitchBitmap.isRecycled()){
            glitchBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), 300, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(glitchBitmap);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);

        canvas.drawRect(0, 1, Math.max(getWidth(), 1), 4, paint);

        // REPEAT tiling lets the 300px stripe pattern cover any text size.
        shader = new BitmapShader(glitchBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * type picks one of five offsets: none, or a 4px diagonal shift. Values outside 0-4 also give
     * no shift.
     */
    public void drawGlitchColor(Canvas canvas, int color, long type , LineInfo line){
        textStyles[0].fillPaint.setColor(color);
        float dx = 0;
        float dy = 0;
        switch ((int) type){
            case 0:
                dx = 0;
                dy = 0;
                break;
            case 1:
                dx = -4;
                dy = 4;
                break;
            case 2:
                dx = -4;
                dy = -4;
                break;
            case 3:
                dx = 4;
                dy = 4;
                break;
            case 4:
                dx = 4;
                dy = -4;
                break;
        }
        // save/restore keeps each copy's shift from adding to the next one.
        canvas.save();
        canvas.translate(dx,dy);
        drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
        canvas.restore();
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout)
    {
        lines = new ArrayList<>();
        for (int i = 0; i < staticLayout.getLineCount(); i++)
        {
            if (staticLayout.getLineStart(i) != staticLayout.getLineEnd(i))
            {
                lines.add(new LineInfo(staticLayout, i, textOrigin));
            }
        }

        buildShader();
    }

    @Override
    public int getTotalFrame()
    {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        long localTime =getNewVersionLocalTime();

        // Moving the shader down by localTime pixels scrolls the stripes, which repeat every
        // 300px.
        translateMatrix.setTranslate(0, localTime);
        if (this.shader == null)
        {
            this.buildShader();
        }
        shader.setLocalMatrix(translateMatrix);

        for (LineInfo line : lines) {
            // type changes every 60 ms, and green and blue take the next two offsets. At 130 ms,
            // red shifts (-4,-4), green (4,4) and blue (4,-4).
            long type = (localTime / 60) % 5;
            // Skew is set only inside these windows and is reset after each line, so every other
            // frame draws unskewed.
            if(localTime > 1500 && localTime < 1550){
                skewMatrix.setSkew(-0.2f, 0);
            }
            if(localTime > 1550 && localTime < 1600){
                skewMatrix.setSkew(0.2f, 0);
            }
            canvas.save();
            canvas.concat(skewMatrix);
            drawGlitchColor(canvas,Color.RED,type,line);
            drawGlitchColor(canvas,Color.GREEN,(type + 1) % 5,line);
            drawGlitchColor(canvas,Color.BLUE,(type + 2) % 5,line);
            // The shader is cleared right after the striped pass, so later draws with this shared
            // style are plain fills.
            textStyles[0].fillPaint.setShader(shader);
            drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
            textStyles[0].fillPaint.setShader(null);
            skewMatrix.reset();
            canvas.restore();
        }

    }


}
