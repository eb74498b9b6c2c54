package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ryzenrise.xefx.R;

/**
 * The watermark laid over the preview; the export draws it into a locked user's output.
 */
public class WatermarkView extends RelativeLayout {

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_watermark, this, true);
    }

    /**
     * Shows or removes it on screen. The export draws it even while INVISIBLE.
     */
    public void setWatermarkVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
