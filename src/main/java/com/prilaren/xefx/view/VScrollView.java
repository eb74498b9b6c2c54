/*
 * Extends ScrollView to scale each fling by a settable factor and to report a scroll's start, each
 * offset change and its end to a listener. The first offset change marks the start and saves the
 * offset it left. Each change, and each touch release, cancels and re-posts one delayed end check,
 * so the end is reported only after 100 ms with no further change while no finger is down. The
 * listener must be set before scrolling begins, otherwise no start is recorded and no end is
 * reported.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** Vertical ScrollView that scales its flings by speed and reports scroll start, change and end. */
public class VScrollView extends ScrollView {
    /**
     * The end check fires only after this quiet period passes without another change re-posting
     * it.
     */
    private static final long END_DELAY_MS = 100;

    private ScrollListener scrollListener;
    /**
     * Multiplies fling velocity; 0.5 turns 4000 into 2000, and 1 leaves flings unchanged.
     */
    private float speed = 1f;
    private boolean scrolling;
    private boolean touching;
    /**
     * The offset the current scroll began from, passed back to onScrollEnd.
     */
    private int startX, startY;
    /**
     * A single Runnable instance, so that removeCallbacks can cancel the check that is pending.
     */
    private final Runnable endCheck = this::checkEnd;

    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void fling(int velocityY) {
        // The int cast truncates toward zero: 1001 at speed 0.5 becomes 500.
        super.fling((int) (velocityY * speed));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Touch state is also tracked here because this method can see a down event that never
        // reaches onTouchEvent.
        if (action == MotionEvent.ACTION_DOWN) touching = true;
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touching = false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A release schedules a check so that a scroll which stopped while the finger was held
            // still ends; no later change would post one.
            removeCallbacks(endCheck);
            postDelayed(endCheck, END_DELAY_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener, scrolling stays false and checkEnd returns without reporting.
        if (scrollListener == null) return;
        if (!scrolling) {
            scrolling = true;
            startX = oldl;
            startY = oldt;
            scrollListener.onScrollStart();
        }
        scrollListener.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(endCheck);
        postDelayed(endCheck, END_DELAY_MS);
    }

    private void checkEnd() {
        // A held finger defers the end; the release re-posts the check.
        if (touching || !scrolling) return;
        scrolling = false;
        // doPageIndex is always false from this class.
        if (scrollListener != null) scrollListener.onScrollEnd(startX, startY, false);
    }

    public interface ScrollListener {
        void onScrollStart();

        void onScrollChanged(int x, int y, int oldX, int oldY);

        void onScrollEnd(int oldX, int oldY, boolean doPageIndex);
    }
}
