/*
 * Builds a stack of mask item views from an animation item's picture list and tracks which of them
 * is current. setAnimItem must run first. It replaces the item list, clears logoLayout and adds
 * one HTTextLogoMaskItemLayout for each pic item with a non-empty mask, giving each the shared
 * listener and a back reference to this container. attachActivity and getHintView only read that
 * list, and the current item is set and read from outside.
 */
package com.prilaren.textedit.logomask;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.databinding.HtLayoutTextLogoMaskBinding;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

public class HTTextLogoMaskLayout extends RelativeLayout {
    /**
     * Inflated with attachToParent true, so the binding's root is already a child of this layout.
     */
    HtLayoutTextLogoMaskBinding binding;

    HTTextAnimItem animItem;
    List<HTTextLogoMaskItemLayout> itemLayouts;
    private HTTextLogoMaskItemLayout currentItemLayout;
    private HTTextUtil.HTTextAnimListener itemCallback;

    public ViewGroup itemContainer;

    public HTTextLogoMaskLayout(Context context) {
        this(context, null);
    }

    public HTTextLogoMaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    private void initBinding() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        binding = HtLayoutTextLogoMaskBinding.inflate(layoutInflater, this, true);
    }

    public void attachActivity(Activity activity, HTTextUtil.HTEmptyListener listener) {
        // Before any successful setAnimItem the list is null and nothing is bound.
        if (itemLayouts == null) {
            return;
        }
        for (int i = 0; i < itemLayouts.size(); i++) {
            HTTextLogoMaskItemLayout layout = itemLayouts.get(i);
            layout.bindActivity(activity, listener);
        }
    }

    public void setAnimItem(HTTextAnimItem animItem, HTTextUtil.HTTextAnimListener listener) {
        // On null input it returns before touching any field, so the earlier list and views stay.
        if (animItem == null) {
            return;
        }

        if (animItem.picItems == null) {
            return;
        }

        this.animItem = animItem;
        this.itemCallback = listener;

        // A fresh list on each call; with removeAllViews below, no item view from an earlier call
        // survives.
        itemLayouts = new ArrayList<>();

        binding.logoLayout.removeAllViews();

        // only pic items that carry a mask picture get an item layout
        for (int i = 0; i < animItem.picItems.size(); i++) {
            // The null check must come before isEmpty. For example, three pic items whose second
            // has a null mask yield two layouts, at indexes 0 and 1.
            if (animItem.picItems.get(i).maskPic == null) {
                continue;
            }
            if (animItem.picItems.get(i).maskPic.isEmpty()) {
                continue;
            }

            HTTextLogoMaskItemLayout itemLayout = new HTTextLogoMaskItemLayout(getContext());
            itemLayout.bindData(animItem, animItem.picItems.get(i), listener);
            itemLayout.maskLayout = this;

            binding.logoLayout.addView(itemLayout);
            itemLayouts.add(itemLayout);
        }
    }

    public HTTextLogoMaskItemLayout getCurrentItemLayout() {
        return currentItemLayout;
    }

    public View getHintView() {
        // Gives the first kept item's icon, or null when no item was kept.
        if (itemLayouts == null || itemLayouts.size() == 0) {
            return null;
        }

        return itemLayouts.get(0).ivIcon;
    }

    public void setCurrentItemLayout(HTTextLogoMaskItemLayout currentItemLayout) {
        this.currentItemLayout = currentItemLayout;
    }
}
