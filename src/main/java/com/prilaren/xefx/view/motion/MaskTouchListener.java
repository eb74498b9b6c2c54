package com.prilaren.xefx.view.motion;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 遮罩层触摸回调
 */
public interface MaskTouchListener{
    /**
     * Point and event are null when the view is hidden mid-gesture.
     */
    void onTouchDown(PointF point, MotionEvent event);

    void onTouchMove(PointF point, MotionEvent event);

    void onTouchUp(PointF point, MotionEvent event);

    /**
     * Called with a null point.
     */
    void onSecondPointerDown(PointF point, MotionEvent event);

    void onZoom(PointF point, MotionEvent event);

    void onSecondPointerUp(PointF point, MotionEvent event);
}
