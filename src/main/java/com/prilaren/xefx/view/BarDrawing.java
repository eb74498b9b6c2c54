package com.prilaren.xefx.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The part StickerBarView and TextBarView share: the coloured bar inside the view's padding and,
 * when selected, a white frame with a handle at each edge.
 */
class BarDrawing {

    static void draw(Canvas canvas, View view, Paint paint, RectF rect, int color, boolean selected) {
        rect.set(view.getPaddingLeft(), 0, view.getWidth() - view.getPaddingRight(), view.getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        if (!selected) {
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, view.getPaddingLeft(), view.getHeight(), paint);
        canvas.drawRect(view.getWidth() - view.getPaddingRight(), 0, view.getWidth(), view.getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(rect, paint);
    }
}
