package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports the start, each change and the stop of a scroll, scales its
 * flings by speed and lets a listener decide on touch interception.
 */
public class CustomScrollView extends HorizontalScrollView {
    private static final long STOP_DELAY_MS = 100;

    private ScrollChangedListener scrollChangedListener;
    private InterceptListener interceptListener;
    private float speed = 1f;
    private int lastScrollX;
    private boolean scrolling;
    private boolean touching;
    private final Runnable stopCheck = this::checkStop;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getLastScrollX() {
        return lastScrollX;
    }

    @Override
    public void fling(int velocityX) {
        super.fling((int) (velocityX * speed));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // onTouchEvent misses the events that a child takes, so the touch state is kept here too.
        trackTouch(ev);
        boolean intercept = super.onInterceptTouchEvent(ev);
        return interceptListener != null ? interceptListener.onInterceptTouchEvent(ev) : intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        return super.onTouchEvent(ev);
    }

    /** A down starts a touch; an up or cancel ends it and waits for the scroll to stop. */
    private void trackTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, STOP_DELAY_MS);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        lastScrollX = l;
        if (scrollChangedListener == null) return;
        if (!scrolling) {
            scrolling = true;
            scrollChangedListener.onScrollStart();
        }
        scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY_MS);
    }

    /** A scroll stops once the finger is up and no change came for STOP_DELAY_MS. */
    private void checkStop() {
        if (touching || !scrolling) return;
        scrolling = false;
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollStop(getScrollX(), getScrollY());
        }
    }

    public interface ScrollChangedListener {
        void onScrollStart();

        void onScrollStop(int scrollX, int scrollY);

        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface InterceptListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }
}
