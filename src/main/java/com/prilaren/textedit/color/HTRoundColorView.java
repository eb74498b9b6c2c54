/*
 * Draws a clickable rounded-square color swatch: a rounded rectangle filled with fillColor, an
 * outline in strokeColor and, when selected is true, a shared check bitmap stretched over the
 * whole swatch. Clicks go to an OnColorClickListener, which receives the swatch itself. The drawn
 * area comes from the width and height fields, not the measured view size. setSize and setRadius
 * set those fields, add 8dp when the swatch is selected, and replace the layout params to match.
 * Callers that change selected or fillColor directly must call invalidate themselves to repaint.
 */
package com.prilaren.textedit.color;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilaren.AppState;
import com.prilaren.textedit.AppResource;
import com.prilaren.texteditassist.util.ScreenUtils;

public class HTRoundColorView extends View implements View.OnClickListener {
    /**
     * Used as the size when setSize receives 0, and by callers that lay out swatches at a fixed
     * size.
     */
    static public int defaultSize = ScreenUtils.dpToPx(40.0F);
    /**
     * Decoded once, when the class loads, from AppState.context, so that context must be set
     * before any swatch is created; every instance shares this bitmap.
     */
    static public Bitmap selectedIcon = BitmapFactory.decodeResource(AppState.context.getResources(), AppResource.Drawables.checkIcon);

    public interface OnColorClickListener {
        void onColorClick(HTRoundColorView v);
    }
    public int fillColor = Color.WHITE;
    public int strokeColor = 0xFF999999;
    public int strokeWidth = 1;
    /**
     * Set on the paint only during the fill pass, where the paint style is FILL.
     */
    public float fillStrokeWidth = 8f;
    public boolean selected = false;
    public int width;
    /**
     * Chained assignment: width is set to 40dp first, then height takes the same value, so a new
     * swatch draws a 40dp square until setSize changes it.
     */
    public int height = width = ScreenUtils.dpToPx(40.0F);
    public OnColorClickListener listener;
    private RectF rect = new RectF();
    private float cornerRadius = ScreenUtils.dpToPx(5.0F);
    private Paint paint;
    /**
     * Only this constructor makes the view clickable and routes clicks to onClick; views inflated
     * through the two-argument constructor never call the listener.
     */
    public HTRoundColorView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(this);
        paint = new Paint();
    }

    public HTRoundColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paint == null) {
            paint = new Paint();
        }

        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(fillStrokeWidth);

        // The rectangle uses the width and height fields, so if the layout gives the view a
        // different size, the drawing is not scaled to fit.
        rect.set(0, 0, width, height);

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Second pass over the same rectangle draws the border in strokeColor at strokeWidth
        // pixels.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (selected && selectedIcon != null && !selectedIcon.isRecycled()) {
            // The whole icon is scaled into the 0..width, 0..height box, so it stretches to the
            // swatch size.
            canvas.drawBitmap(selectedIcon, new Rect(0, 0, selectedIcon.getWidth(), selectedIcon.getHeight()), new Rect(0, 0, width, height), paint);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorClick(this);
        }
    }

    public void setListener(OnColorClickListener l) {
        listener = l;
    }

    /**
     * The radius is half the side length: setRadius(20) calls setSize(40), and setRadius(0) falls
     * back to defaultSize.
     */
    public void setRadius(int radius) {
        setSize(radius * 2);
    }

    /**
     * A selected swatch grows by 8dp; for example, a size of 0 becomes defaultSize (40dp), then
     * 48dp in pixels if selected.
     */
    public void setSize(int size) {
        if (size == 0) {
            size = defaultSize;
        }

        if (selected) {
            size += ScreenUtils.dpToPx(8.0F);
            width = size;
            height = size;
        } else {
            width = size;
            height = size;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Frame and Linear params are replaced by fresh ones of the same type, which drops any
        // margins they had; params of other non-Relative types are left unchanged, although the
        // drawn size still changes.
        if (params != null && !(params instanceof RelativeLayout.LayoutParams)) {
            if (params instanceof FrameLayout.LayoutParams) {
                setLayoutParams(new FrameLayout.LayoutParams(width, height));
            } else if (params instanceof LinearLayout.LayoutParams) {
                setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        } else {
            // This branch also runs when the view has no params yet, so a detached swatch gets
            // RelativeLayout params that center it in its parent.
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(rParams);
        }
        invalidate();
    }
}
