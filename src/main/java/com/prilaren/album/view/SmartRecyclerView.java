/*
 * A RecyclerView that scales fling speed, lets a listener veto touch interception, and offers
 * jump, center and reveal helpers. The helpers act only with a LinearLayoutManager and a
 * non-negative position. The centering helpers need the target item to be laid out already;
 * otherwise they do nothing.
 */
package com.prilaren.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SmartRecyclerView extends RecyclerView {
    /**
     * Multiplier for both fling velocities. For example, 0.5 turns a 4000 px/s fling into 2000;
     * 1.0 leaves flings unchanged.
     */
    private float speed = 1.0f;
    private InterceptListener interceptListener;

    public SmartRecyclerView(Context context) {
        this(context, null);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view saves no instance state of its own, so the framework does not restore the
        // scroll position when the view is recreated.
        setSaveEnabled(false);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Scaled velocities are cast to int, so fractions are dropped before the normal fling
        // runs.
        return super.fling((int) (velocityX * speed), (int) (velocityY * speed));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (interceptListener != null) {
            // When the listener returns false, this list never steals the gesture, and child views
            // keep receiving it. With no listener, normal interception applies.
            if (!interceptListener.onIntercept()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    public interface InterceptListener {
        boolean onIntercept();
    }

    /**
     * 不平滑，立即移至最左侧
     *
     * @param pos 索引
     */
    public void scrollToLeft(int pos) {
        // Offset 0 aligns the item's start edge with the list's start. Other layout managers and
        // negative positions are ignored.
        if (getLayoutManager() instanceof LinearLayoutManager && pos >= 0) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * 不平滑，立即移至中间
     *
     * @param pos 索引
     */
    public void scrollToMiddle(int pos) {
        if (getLayoutManager() instanceof LinearLayoutManager && pos >= 0) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getLayoutManager());
            View childView = linearLayoutManager.findViewByPosition(pos);
            // findViewByPosition gives null for items that are not laid out, so off-screen targets
            // are not moved.
            if (childView == null) return;
            //水平
            if (linearLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                //child左边界在RecyclerView中的偏移，相当于当前滑动中的total
                int childLeft = childView.getLeft();
                // Scrolls by the distance between the child's left edge and the left edge that
                // would center it. Width 1000, child 200 and left 700 give 700 - (500 - 100) =
                // 300, leaving the child at 400.
                scrollBy(childLeft - (getWidth() / 2 - childView.getWidth() / 2), 0);
            } else {
                //垂直
                //child上边界在RecyclerView中的偏移，相当于当前滑动中的total
                int childTop = childView.getTop();
                scrollBy(0, childTop - (getHeight() / 2 - childView.getHeight() / 2));
            }
        }
    }

    /**
     * 不平滑，立即移至中间
     *
     * @param pos 索引
     */
    public void scrollToMiddleQuickly(int pos) {
        if (getLayoutManager() instanceof LinearLayoutManager && pos >= 0) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getLayoutManager());
            View childView = linearLayoutManager.findViewByPosition(pos);
            if (childView == null) return;
            // The offset comes from widths only: a 1080 px list and a 200 px child give an offset
            // of 440.
            linearLayoutManager.scrollToPositionWithOffset(pos, getWidth() / 2 - childView.getWidth() / 2);
        }
    }

    /**
     * 聪明的滚动
     *
     * @param pos 索引
     */
    public void smartShow(int pos) {
        if (getLayoutManager() instanceof LinearLayoutManager && pos >= 0) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getLayoutManager());
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // A target at the leading edge scrolls toward the item before it, clamped at 0. A
            // target at the trailing edge scrolls toward the item after it, clamped at the last
            // index. For example, pos 9 of 10 items stays 9. Fully visible middle items cause no
            // scroll.
            if (firstVisibleItemPosition == pos || firstCompletelyVisibleItemPosition == pos) {
                smoothScrollToPosition(Math.max(0, pos - 1));
            } else if (lastCompletelyVisibleItemPosition == pos || lastVisibleItemPosition == pos) {
                smoothScrollToPosition(Math.min(linearLayoutManager.getItemCount() - 1, pos + 1));
            }
        }
    }

    /**
     * 移至中间
     *
     * @param pos 索引
     */
    public void smoothScrollToMiddle(int pos) {
        if (getLayoutManager() instanceof LinearLayoutManager && pos >= 0) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getLayoutManager());
            View childView = linearLayoutManager.findViewByPosition(pos);
            if (childView == null) return;
            // Same computation as scrollToMiddleQuickly, including the early return when the
            // item's view is not laid out.
            linearLayoutManager.scrollToPositionWithOffset(pos, getWidth() / 2 - childView.getWidth() / 2);
        }
    }

    /** Jumps so that pos is the first item shown. */
    public void scrollToStart(int pos) {
        scrollToLeft(pos);
    }

    public void jumpToPosition(int pos) {
        // Same jump as scrollToStart.
        scrollToLeft(pos);
    }

    /** Glides until pos is the first item shown (SmoothLinearLayoutManager snaps to the start). */
    public void smoothScrollToLeft(int pos) {
        if (pos >= 0) smoothScrollToPosition(pos);
    }

    public void smoothScrollToCenter(int pos) {
        smoothScrollToMiddle(pos);
    }

    public void scrollToItem(int pos) {
        // Moves only when pos sits at the first or last visible slot, following smartShow's rules.
        smartShow(pos);
    }
}
