/*
 * setRadius sizes the view to a square twice the radius across, and onDraw strokes a white ring
 * that fits whatever size the view actually has.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A ring of a given radius; diameter is the size of the view it lays itself out at. */
public class CircleView extends View {
    public int diameter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(0xFFFFFFFF);
    }

    public void setRadius(int radius) {
        diameter = radius * 2;
        // Without layout params, as before the view is added to a parent, only diameter is stored.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = diameter;
            params.height = diameter;
            setLayoutParams(params);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side minus 2, so the 3px stroke, half of which lies
        // outside the path, stays inside the view.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 2f, paint);
    }
}
