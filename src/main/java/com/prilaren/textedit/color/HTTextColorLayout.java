/*
 * Edits the colors of a text animation item's shape and text elements. It builds one row per
 * element for direct edits on the custom tab, or applies a preset palette to all elements at once
 * on the preset tab. Colors can be restored from snapshots taken when the item was bound.
 * bindAnimItem must run before a preset is picked or resetColors is called, because it fills the
 * element list, the snapshots and the rows in matching order, shapes first and then texts.
 * selectMode records whether a preset (1) or a row edit (0) last set the colors.
 */
package com.prilaren.textedit.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prilaren.textedit.color.colorpreset.HTColorPresetAdapter;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.common.HTTextUtil.HTSimpleListener;
import com.prilaren.textedit.common.HTTextUtil.HTTextAnimListener;
import com.prilaren.textedit.databinding.HtLayoutTextColorBinding;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.HTColorPresetManager;
import com.prilaren.textedit.manager.bean.HTColorPresetItem;
import com.prilaren.textedit.manager.bean.HTColorPresetStrItem;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTBaseElementItem;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HTTextColorLayout extends RelativeLayout {

    /**
     * Inflated and attached to this layout from the constructor, so it exists before any public
     * method runs.
     */
    HtLayoutTextColorBinding binding;
    /**
     * Index i refers to the same element in items, originalItems and itemLayouts.
     */
    private List<HTBaseElementItem> items;
    private List<HTBaseElementItem> originalItems;
    private List<HTTextColorItemLayout> itemLayouts;

    HTTextAnimItem animItem;
    private HTTextAnimListener listener;

    HTColorPresetAdapter presetAdapter;
    /**
     * Read only by initPresetData and not assigned in this class.
     */
    public boolean dataLoaded;

    public int selectMode;

    /**
     * Passed to every row created in bindAnimItem, so it has to be set before binding.
     */
    public ViewGroup itemContainer;

    public HTTextColorLayout(Context context) {
        this(context, null);
    }

    public HTTextColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Shows the per-element rows (scrollView) and hides the preset grid.
     */
    private void onCustomTabClick(View view) {
        selectHexMode();
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_自定义颜色点击");
    }
    public void selectHexMode(){
        binding.scrollView.setVisibility(VISIBLE);
        binding.colorList.setVisibility(GONE);

        binding.hexTextView.setSelected(true);
        binding.rgbTextView.setSelected(false);
    }

    /**
     * The two setSelected calls repeat what selectRgbMode already does.
     */
    private void onPresetTabClick(View view) {
        selectRgbMode();
        binding.rgbTextView.setSelected(true);
        binding.hexTextView.setSelected(false);
    }
    public void selectRgbMode(){
        binding.scrollView.setVisibility(GONE);
        binding.colorList.setVisibility(VISIBLE);

        binding.hexTextView.setSelected(false);
        binding.rgbTextView.setSelected(true);
    }

    private void onResetClick(View view) {
        resetColors();
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_颜色预设点击");
    }

    /**
     * The custom tab starts selected; bindAnimItem later switches tabs according to whether the
     * item has a preset.
     */
    private void initListeners() {
        binding = HtLayoutTextColorBinding.inflate(LayoutInflater.from(getContext()),
                this, true);
        binding.titleText.setOnClickListener(this::onResetClick);
        binding.hexTextView.setOnClickListener(this::onCustomTabClick);
        binding.rgbTextView.setOnClickListener(this::onPresetTabClick);

        binding.hexTextView.setSelected(true);
        binding.rgbTextView.setSelected(false);
    }

    /**
     * Does nothing unless the item carries a color preset. The preset named there is looked up in
     * the manager, which also decides the grid width: "preset2" gets 3 columns and any other name
     * gets 2.
     */
    private void setupPresetList() {
        if (animItem == null ||
                animItem.showItem == null ||
                animItem.showItem.colorPreset == null) {
            return;
        }

        HTColorPresetItem colorPresetItem = HTColorPresetManager.getInstance().getItemByName(animItem.showItem.colorPreset.name);
        int spanCount = "preset2".equals(colorPresetItem.name) ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        binding.colorList.setLayoutManager(layoutManager);
        presetAdapter = new HTColorPresetAdapter(getContext());
        binding.colorList.setAdapter(presetAdapter);
        // The first row is the item's own preset palette; the manager's palettes follow it.
        List<List<HTColorPresetStrItem>> presetList = new ArrayList<>();
        presetList.add(animItem.showItem.colorPreset.getPresetStrItemList());
        presetList.addAll(colorPresetItem.presets);
        presetAdapter.setPresets(presetList);
        // Each element takes the palette color at the index its mapping array gives. With shapes
        // {2, 0} and palette [A, B, C], shape 0 gets C and shape 1 gets A.
        presetAdapter.setSelectListener(new HTBaseAdapter.OnSelectListener<List<HTColorPresetStrItem>>() {
            @Override
            public void onSelect(int position, List<HTColorPresetStrItem> data) {
                selectMode = 1;
                for (int i = 0; i < itemLayouts.size(); i++) {
                    itemLayouts.get(i).clearColorSelection();

                }
                for (int i = 0; i < animItem.shapeItems.size(); i++) {
                    try {
                        int index = animItem.showItem.colorPreset.shapes[i];
                        animItem.shapeItems.get(i).setColor(data.get(index).getColor());
                        itemLayouts.get(i).selectColor(data.get(index).getColor());
                    } catch (Exception e){
                        Logger.log(HTTextColorLayout.class.getSimpleName(), "onSelect: " + e);
                    }
                }
                // Text rows come after the shape rows, so with 2 shapes text 0's row is at index
                // 2.
                int shapeCount = animItem.shapeItems.size();
                for (int i = 0; i < animItem.textItems.size(); i++) {
                    try {
                        int index = animItem.showItem.colorPreset.texts[i];
                        animItem.textItems.get(i).setColor(data.get(index).getColor());
                        itemLayouts.get(i + shapeCount).selectColor(data.get(index).getColor());
                    } catch (Exception e){
                        Logger.log(HTTextColorLayout.class.getSimpleName(), "onSelect: " + e);
                    }
                }
                // Sends the same notification resetColors sends after changing colors.
                if (listener != null) {
                    listener.onAnimEnd(animItem, 3, -1, -1, 0);
                }
            }
        });
    }

    /**
     * Runs on the main thread, posted from bindAnimItem; it marks preset mode only when the
     * adapter exists and dataLoaded is set.
     */
    private void initPresetData() {
        if (presetAdapter == null || !dataLoaded) {
            return;
        }
        try {
            selectMode = 1;
        } catch (Exception e) {
            Logger.log(HTTextColorLayout.class.getSimpleName(), "initData: " + e);
        }
    }

    public void refreshItemLayouts() {
        if (itemLayouts != null) {
            for (HTTextColorItemLayout itemLayout : itemLayouts) {
                itemLayout.refreshVisibility();
            }
        }
    }

    /**
     * A null item returns early and leaves the previous binding in place.
     */
    public void bindAnimItem(HTTextAnimItem animItem, HTTextAnimListener listener) {
        if (animItem == null) {
            return;
        }
        this.animItem = animItem;
        this.listener = listener;

        items = new ArrayList<>();
        originalItems = new ArrayList<>();
        itemLayouts = new ArrayList<>();

        if (animItem.shapeItems != null) {
            items.addAll(animItem.shapeItems);
            for (int i = 0; i < animItem.shapeItems.size(); i++) {
                // Snapshots taken before any edit; resetColors copies their colors back.
                originalItems.add(animItem.shapeItems.get(i).makeAnotherEntity());
            }
        }
        if (animItem.textItems != null) {
            items.addAll(animItem.textItems);
            for (int i = 0; i < animItem.textItems.size(); i++) {
                originalItems.add(animItem.textItems.get(i).makeAnotherEntity());
            }
        }

        // Drops the rows left over from a previous bind.
        binding.topLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final HTTextColorItemLayout itemLayout = new HTTextColorItemLayout(getContext());
            itemLayout.container = itemContainer;
            // A direct edit in any row clears the preset highlight and switches to row mode.
            itemLayout.bind(animItem, items.get(i), listener, new HTSimpleListener() {
                @Override
                public void onComplete() {
                    if (presetAdapter != null) {
                        presetAdapter.selectPreset(-1);
                    }
                    selectMode = 0;
                }
            });
            binding.topLayout.addView(itemLayout);
            // A refresh requested by any one row refreshes every row asynchronously.
            itemLayout.refreshListener = new HTTextColorItemLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (itemLayouts != null) {
                        for (HTTextColorItemLayout itemLayout : itemLayouts) {
                            itemLayout.refreshAsync();
                        }
                    }
                }
            };
            itemLayouts.add(itemLayout);
        }

        setupPresetList();
        // Items without a preset get only the custom tab; items with one open on the preset tab.
        if (animItem.showItem == null || animItem.showItem.colorPreset == null) {
            binding.colorLayout.setVisibility(VISIBLE);
            binding.bottomLayout.setVisibility(INVISIBLE);
            selectHexMode();
        } else {
            binding.bottomLayout.setVisibility(VISIBLE);
            binding.colorLayout.setVisibility(INVISIBLE);
            selectRgbMode();
            ThreadUtil.runOnMain(this::initPresetData);
        }
    }

    /**
     * Needs a prior bindAnimItem, since it walks the lists built there. The analytics event is
     * sent at most once while the shared flag stays set.
     */
    public void resetColors() {
        Logger.log(HTTextColorLayout.class.getSimpleName(), "onClick: reset");

        if (!MainPageFlags.resetColorLogged) {
            MainPageFlags.resetColorLogged = true;
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_配色_重置颜色按钮点击");
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setColor(originalItems.get(i).getColor());
        }
        // Rows are rebound with the same callback used in bindAnimItem so they display the
        // restored colors.
        for (int i = 0; i < itemLayouts.size(); i++) {
            itemLayouts.get(i).bind(animItem, items.get(i), listener, new HTSimpleListener() {
                @Override
                public void onComplete() {
                    if (presetAdapter != null) {
                        presetAdapter.selectPreset(-1);
                    }
                    selectMode = 0;
                }
            });
        }
        if (listener != null) {
            listener.onAnimEnd(animItem, 3, -1, -1, 0);
        }
    }
}
