package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The music waveform: one vertical line a sample. Its width is waveWidth plus half a screen of
 * padding on each side, and the samples are spread over waveWidth after the left padding, so that a
 * scroll of p times waveWidth puts the point p of the track under the middle of the screen.
 */
public class WaveView extends View {

    private static final int LINE_WIDTH = 2;
    private static final int LINE_SPACE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private short[] wave;
    private int waveWidth;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3FC4CA"));
        paint.setStrokeWidth(LINE_WIDTH);
    }

    public float getLineWidth() {
        return LINE_WIDTH;
    }

    public float getLineSpace() {
        return LINE_SPACE;
    }

    public int getWavePadding() {
        return getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Takes the wave from any thread (the music loads in the background): the view is laid out
     * again on its own thread.
     */
    public void setWaveData(short[] wave, int waveWidth) {
        this.wave = wave;
        this.waveWidth = waveWidth;
        post(() -> {
            requestLayout();
            invalidate();
        });
    }

    public void clear() {
        wave = null;
        waveWidth = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(waveWidth + 2 * getWavePadding(), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wave == null || wave.length == 0) {
            return;
        }
        float step = (float) waveWidth / wave.length;
        int padding = getWavePadding();
        float middle = getHeight() / 2f;
        for (int i = 0; i < wave.length; i++) {
            float half = Math.max(1, Math.abs(wave[i]) / 32768f * middle);
            float x = padding + i * step;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
