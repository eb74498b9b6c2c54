/*
 * Horizontal scroll view that reports scroll start on the first scroll change and scroll end once
 * no change has come for more than checkIntervalMs. lastScrollTime of -1 marks idle; each change
 * records the time, and a posted checker re-posts itself until the quiet gap exceeds the interval,
 * then resets to idle.
 */
package com.prilaren.pluggingartifacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Reports when scrolling starts, and when it ends after no scroll change
 * happened for about 100ms.
 */
public class VideoScrollView extends HorizontalScrollView {

    private long checkIntervalMs = 100L;
    /**
     * -1 means no scroll in progress; otherwise the time of the latest change in milliseconds.
     */
    private long lastScrollTime = -1;
    private OnScrollListener listener;
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            // With the last change at 1000 ms, a check at 1105 sees 105 > 100 and ends the scroll;
            // a check at 1050 posts itself again.
            if (System.currentTimeMillis() - lastScrollTime > checkIntervalMs) {
                lastScrollTime = -1;
                notifyScrollEnd();
            } else {
                postDelayed(this, checkIntervalMs);
            }
        }
    };
    public interface OnScrollListener{
        void onScrollStart();
        void onScrollEnd();
    }

    public VideoScrollView(Context context) {
        super(context);
    }

    public VideoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void notifyScrollStart() {
        if (listener != null) {
            listener.onScrollStart();
        }
    }

    private void notifyScrollEnd() {
        if (listener != null) {
            listener.onScrollEnd();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first change after idle reports a start and posts the checker, so one checker
        // runs per scroll.
        if (lastScrollTime == -1) {
            notifyScrollStart();
            postDelayed(scrollChecker, checkIntervalMs);
        }
        lastScrollTime = System.currentTimeMillis();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }
}
