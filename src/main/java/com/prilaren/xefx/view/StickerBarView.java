/*
 * Draws the shared bar through BarDrawing, then repeats a downsampled thumbnail along the inner
 * width once per loop length.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sticker's bar on the timeline: its colour, its thumbnail at the start of each loop of the
 * sticker, and a white frame with edge handles while selected.
 */
public class StickerBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect dst = new Rect();
    private int barColor = Color.GRAY;
    private Bitmap stickerImage;
    private String imagePath;
    private float loopTime = 1f;
    private boolean selected;

    public StickerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        barColor = Color.parseColor(color);
        invalidate();
    }

    public void setStickerImage(String path) {
        // A null path clears the thumbnail; the same path as before keeps the decoded bitmap
        // instead of decoding it again.
        if (path == null) {
            stickerImage = null;
        } else if (!path.equals(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, e.g. 800x800 becomes 200x200.
            options.inSampleSize = 4;
            stickerImage = BitmapFactory.decodeFile(path, options);
        }
        imagePath = path;
        invalidate();
    }

    public void setLoopTime(float loopTime) {
        this.loopTime = loopTime;
        invalidate();
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BarDrawing.draw(canvas, this, paint, rect, barColor, selected);
        // A loopTime of zero or less draws no thumbnails, which also keeps the division below off
        // zero.
        if (stickerImage == null || loopTime <= 0) {
            return;
        }
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        // E.g. an inner width of 300px and loopTime 2.5 give loopWidth 120, so thumbnails start at
        // the left padding plus 0, 120 and 240.
        float loopWidth = inner / loopTime;
        // Square thumbnails inset 4px from top and bottom; the last one may run past the end of
        // the bar.
        int size = getHeight() - 8;
        for (float x = getPaddingLeft(); x < getPaddingLeft() + inner && loopWidth > 0; x += loopWidth) {
            dst.set((int) x + 4, 4, (int) x + 4 + size, 4 + size);
            canvas.drawBitmap(stickerImage, null, dst, paint);
        }
    }
}
