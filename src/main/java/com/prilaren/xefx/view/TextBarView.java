package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text's bar on the timeline: its colour and its text, with a white frame while selected.
 */
public class TextBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int barColor = Color.parseColor("#FF8EB3");
    private String showText = "";
    private boolean selected;

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowText(String text) {
        showText = text == null ? "" : text.replace('\n', ' ');
        invalidate();
    }

    public void setBarColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            barColor = Color.parseColor(color);
        }
        invalidate();
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BarDrawing.draw(canvas, this, paint, rect, barColor, selected);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.5f);
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 8;
        CharSequence text = TextUtils.ellipsize(showText, new android.text.TextPaint(paint), textWidth, TextUtils.TruncateAt.END);
        canvas.drawText(text.toString(), getPaddingLeft() + 4, getHeight() * 0.68f, paint);
    }
}
