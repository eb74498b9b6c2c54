/*
 * Brings a RecyclerView item into view and then, for horizontal layouts, scrolls it to the middle
 * of the screen.
 */
package com.prilaren.texteditassist.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollUtil {

    public static void scrollToCenter(RecyclerView recyclerView, int position, boolean smoothScroll) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(position);
        // Posted so centering runs after the layout pass that scrollToPosition triggers, when
        // findViewByPosition can find the item.
        recyclerView.post(() -> centerOnView(recyclerView, position, smoothScroll));
    }

    // Scrolls horizontally so the item sits in the middle of the screen.
    private static void centerOnView(RecyclerView recyclerView, int position, boolean smoothScroll) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            if (layoutManager.canScrollHorizontally()) {
                float deltaX = (ScreenUtils.getScreenWidth() - view.getWidth()) / 2f;
                // E.g. screen 1080, item 200 wide at x 700: deltaX is 440, so scrolling by 260
                // leaves the item at x 440, centered.
                int offsetX = (int) (view.getX() - deltaX);
                if (smoothScroll) {
                    recyclerView.smoothScrollBy(offsetX, 0);
                } else {
                    recyclerView.scrollBy(offsetX, 0);
                }
            }
        }
    }
}
