/*
 * Turns touch input into gesture callbacks. Each event goes to the scale detector first, which
 * reports pinches as onZoom. Single-finger moves become onDrag deltas measured from lastX and
 * lastY. Those fields are refreshed at the end of every event except a pointer lift, so deltas are
 * always relative to the previous event. Every event is consumed, whether or not a listener is
 * set.
 */
package com.prilaren.texteditassist.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that turns one-finger drags and two-finger pinches into gesture callbacks. */
public class HTTouchImageView extends AppCompatImageView {

    public interface OnTouchGestureListener {
        void onTouchDown();

        void onDrag(float xDelta, float yDelta);

        void onZoom(float scaleFactor, PointF focus);

        void onTouchUp();
    }

    public OnTouchGestureListener gestureListener;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public HTTouchImageView(Context context) {
        this(context, null);
    }

    public HTTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureListener != null) {
                    gestureListener.onZoom(detector.getScaleFactor(), new PointF(detector.getFocusX(), detector.getFocusY()));
                }
                // Returning true marks the scale as handled, so each onZoom factor is relative to
                // the previous scale event, not to the start of the pinch.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // With no listener, events are still consumed and lastX and lastY are not updated.
        if (gestureListener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureListener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are suppressed while more than one finger is down or a pinch is in
                // progress, so a pinch never also moves the content.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    gestureListener.onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, the other finger's position becomes the
                // reference. Example: if index 0 lifts, index 1 remains. Returning early keeps the
                // lifted finger's position from overwriting it, so the next drag does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureListener.onTouchUp();
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
