/*
 * Lists an animation item's text items as vertically scrolling HTTextContentItemLayout rows.
 * setData creates the scroll view and its vertical LinearLayout on the first call, then replaces
 * all rows, giving each one the shared container and listener. refreshItems, clickItem and
 * getHintView act on the rows from the latest setData; before any call they do nothing or return
 * null. container must be assigned before setData, because each row receives it when the row is
 * created.
 */
package com.prilaren.textedit.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

public class HTTextContentLayout extends RelativeLayout {

    ScrollView scrollView;
    LinearLayout contentLayout;
    public ViewGroup container;

    private List<HTTextItem> textItems;
    private List<HTTextContentItemLayout> itemLayouts;

    private HTTextUtil.HTTextAnimListener listener;

    public HTTextContentLayout(Context context) {
        super(context);
    }

    public HTTextContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshItems() {
        if (itemLayouts == null) {
            return;
        }
        for (HTTextContentItemLayout layout : itemLayouts) {
            layout.refreshVisibility();
        }
    }

    /**
     * The argument is a row position: 0 opens the first row's editor. Negative or too-large values
     * are ignored.
     */
    public void clickItem(int page) {
        if (itemLayouts == null || page < 0 || page >= itemLayouts.size()) {
            return;
        }
        itemLayouts.get(page).onClick();
    }

    public void setData(HTTextAnimItem animItem, HTTextUtil.HTTextAnimListener listener) {
        if (animItem == null || animItem.textItems == null) {
            return;
        }

        this.listener = listener;
        this.textItems = animItem.textItems;

        // The scroll view and list are created only once. Later calls reuse them and only swap the
        // rows.
        if (contentLayout == null) {
            scrollView = new ScrollView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(scrollView, params);

            contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // ScrollView is a FrameLayout, so its child takes FrameLayout params. Wrap-content
            // height lets the list grow past the viewport and scroll.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.addView(contentLayout, params2);
        }
        // Old rows are removed and a new list started, so repeated setData calls do not keep stale
        // rows.
        contentLayout.removeAllViews();
        itemLayouts = new ArrayList<>();

        for (int i = 0; i < textItems.size(); i++) {
            HTTextContentItemLayout itemLayout = new HTTextContentItemLayout(getContext());
            // The container reference is copied into the row here, so reassigning this.container
            // later does not reach existing rows.
            itemLayout.container = container;
            contentLayout.addView(itemLayout);
            itemLayout.setData(animItem, textItems.get(i), listener);

            itemLayouts.add(itemLayout);
        }
    }

    /**
     * Returns the first row's content TextView, or null when there are no rows.
     */
    public View getHintView() {
        if (itemLayouts == null || itemLayouts.size() == 0) {
            return null;
        }
        return itemLayouts.get(0).tvContent;
    }
}
