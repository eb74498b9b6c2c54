/*
 * Clips the child views to the shape of a nine-patch mask by drawing them into an offscreen layer
 * and then drawing the mask over them with DST_IN. setup sizes the mask from the screen once and
 * picks one of two mask images. setRatio later reshapes the mask rectangle from those base sizes
 * and asks for a redraw, and dispatchDraw applies it.
 */
package com.prilaren.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilaren.resources.ResourceIds;

public class BubbleMaskFrame extends RelativeLayout{

    private Bitmap maskBitmap;
    private Paint fillPaint, maskPaint;
    /**
     * Size in pixels of the mask rectangle, anchored at the top-left corner; it starts at the base
     * size and changes through setRatio.
     */
    public int maskWidth, maskHeight;
    private int baseWidth, baseHeight;

    public BubbleMaskFrame(Context context) {
        super(context);
        setup(context);
    }

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setup(context);
    }

    private void setup(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Base size is half the screen width by a quarter of its height, e.g. a 1080x1920 screen
        // gives 540x480.
        baseWidth = metrics.widthPixels / 2;
        baseHeight = metrics.heightPixels / 4;
        maskHeight = baseHeight;
        maskWidth = baseWidth;

        // The tag, when set, must hold an integer string. A missing tag or "0" picks the first mask
        // and any other number picks the second.
        if (getTag() == null || Integer.parseInt((String) getTag()) == 0)
            maskBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.MaskDrawables.firstMask);
        else
            maskBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.MaskDrawables.secondMask);

        fillPaint = new Paint();
        fillPaint.setColor(0xFFFF0000);
        maskPaint = new Paint();
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha, so the children show
        // only where the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer holds only the children, so the DST_IN mask trims them and not what lies
        // behind this view; restore then composites the result.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        Rect rect = new Rect(0, 0, maskWidth, maskHeight);
        NinePatch nmap_outside = new NinePatch(maskBitmap, maskBitmap.getNinePatchChunk(), null);
        nmap_outside.draw(canvas, rect, maskPaint);
        canvas.restore();

    }

    public void setRatio(double ratio) {
        // Ratio is width over height; zero or a negative value falls back to 1, a square.
        if (ratio <= 0)
            ratio = 1;
        // Wider than tall keeps the base width, e.g. 540 with ratio 2 gives 540x270; otherwise the
        // base height is kept, e.g. 480 with ratio 0.5 gives 240x480.
        if (ratio > 1) {
            maskWidth = baseWidth;
            maskHeight = (int) (maskWidth / ratio);
        }
        else {
            maskHeight = baseHeight;
            maskWidth = (int) (maskHeight * ratio);
        }
        invalidate();
    }
}
