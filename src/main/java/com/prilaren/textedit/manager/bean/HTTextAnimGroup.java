/*
 * Group of text animations or colour presets, stored as a list of ids that getItemList resolves
 * against the config and preset managers. The resolved list and the "has new" answer are cached in
 * a CacheHolder. Animation items are also copied into sortAnimList, which updateSortAnimListOrder
 * reorders by score. Group id 0 bypasses both and uses the favourite items from the config
 * manager. Once a non-empty list is resolved it is reused, so later changes in the managers are
 * not picked up.
 */
package com.prilaren.textedit.manager.bean;

import com.prilaren.textedit.manager.HTPresetManager;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.HTTextAnimNewStateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTTextAnimGroup implements Serializable {
    private static final String TAG = "HTTextAnimGroup";

    public boolean hasSendFirebase;
    //动画组id
    public int id;

    public int groupType; // 属于哪个组

    //动画组标题
    public String title;

    //动画组内包含的动画id
    public List<Integer> items;

    public int categoryType;//保存分组所属分区类型,0-动画列表  1-配色列表

    /**
     * Animation items copied from getItemList in the same order, then sorted in place by
     * updateSortAnimListOrder.
     */
    private List<HTTextAnimItem> sortAnimList;

    /**
     * Expects categoryType 0, since each resolved entry is cast to HTTextAnimItem. The copy is
     * made once and returned on later calls.
     */
    public List<HTTextAnimItem> getAnimItemList() {
        if (id == 0) {
            return HTTextAnimConfigManager.getInstance().getFavoriteItems();
        }
        if (sortAnimList == null) {
            List<HTBaseItem> baseItemList = getItemList();
            sortAnimList = new ArrayList<>();
            for (int index = 0; index < baseItemList.size(); index++) {
                sortAnimList.add((HTTextAnimItem) baseItemList.get(index));
            }
        }
        return sortAnimList;
    }

    /**
     * Resolves ids in the order of items by a linear search of the source list, taking the first
     * match for each id. Ids with no match are dropped, and repeated ids are added again. Example:
     * items [7, 3] against visible ids 3, 5 and 7 yields the item for 7, then the item for 3. An
     * empty result is never served from the cache, so it is recomputed on each call.
     */
    public List<HTBaseItem> getItemList() {
        if (items == null || items.size() == 0) {
            return new ArrayList<>();
        }
        if (holder != null && holder.cacheList != null && holder.cacheList.size() > 0) {
            return holder.cacheList;
        }
        //源头
        List<Object> sourceList = new ArrayList<>();
        // Type 0 draws from the visible animation items and type 1 from both preset lists. Any
        // other type leaves the source empty and gives an empty result.
        if (categoryType == 0) {
            sourceList.addAll(HTTextAnimConfigManager.getInstance().getVisibleItems());
        } else if (categoryType == 1) {
            sourceList.addAll(HTPresetManager.getInstance().getPresets());
            sourceList.addAll(HTPresetManager.getInstance().getType1Presets());
        }
        List<HTBaseItem> targetList = new ArrayList<>(20);
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < sourceList.size(); j++) {
                if (categoryType == 0) {
                    HTTextAnimItem animItem = (HTTextAnimItem) sourceList.get(j);
                    if (items.get(i) == animItem.id) {
                        targetList.add((HTBaseItem) sourceList.get(j));
                        break;
                    }
                } else if (categoryType == 1) {
                    HTPreset colorItem = (HTPreset) sourceList.get(j);
                    if (items.get(i) == colorItem.id) {
                        targetList.add((HTBaseItem) sourceList.get(j));
                        break;
                    }
                }
            }
        }
        // A new holder replaces any earlier one, so a cached hasNew answer is reset here.
        holder = new CacheHolder();
        holder.cacheList = targetList;
        return targetList;
    }

    /**
     * Expects categoryType 1, since each resolved entry is cast to HTPreset; it returns a fresh
     * list on every call.
     */
    public List<HTPreset> getPresetList() {
        List presetList = getItemList();
        List<HTPreset> list = new ArrayList<>();
        for (int i = 0; i < presetList.size(); i++) {
            list.add((HTPreset) presetList.get(i));
        }
        return list;
    }

    /**
     * Empty groups, and groups the new-state manager marks favourite, return false before the
     * cache is read. Otherwise the first call scans the items, checking showItem.isNew for
     * animations and isNew for presets, and stores 1 or 0 in the holder. Later calls reuse that
     * stored value.
     */
    public boolean hasNew() {
        if (items == null || items.size() == 0) {
            return false;
        }
        if (HTTextAnimNewStateManager.getInstance().isGroupFavorite(this)) {
            return false;
        }
        if (holder != null && holder.hasHandleNew >= 0) {
            return holder.hasHandleNew == 1;
        }
        List list = new ArrayList<>();
        if (categoryType == 0) {
            list.addAll(getAnimItemList());
        } else if (categoryType == 1) {
            list.addAll(getPresetList());
        }
        int hasHandleNew = 0;
        for (int i = 0; i < list.size(); i++) {
            if (categoryType == 0) {
                HTTextAnimItem item = (HTTextAnimItem) list.get(i);
                if (item.showItem != null && item.showItem.isNew == 1) {
                    hasHandleNew = 1;
                    break;
                }
            } else if (categoryType == 1) {
                HTPreset preset = (HTPreset) list.get(i);
                if (preset.isNew == 1) {
                    hasHandleNew = 1;
                    break;
                }
            }
        }
        if (holder == null) {
            holder = new CacheHolder();
        }
        holder.hasHandleNew = hasHandleNew;
        return hasHandleNew == 1;
    }

    /**
     * Does nothing for the favourites group (id 0). Each item gets a fresh score that includes a
     * random base, then the list is sorted by total score, highest first. Ties go by extra score,
     * then by the favourite flag, so the order can change between calls. Every item needs a
     * non-null showItem.
     */
    public void updateSortAnimListOrder() {
        if (id == 0) {
            return;
        }
        if (sortAnimList == null || sortAnimList.isEmpty()) {
            getAnimItemList();
        }
        for (HTTextAnimItem animItem : sortAnimList) {
            animItem.showItem.updateScore();
        }
        Collections.sort(sortAnimList, (o1, o2) -> {
            int score = o2.showItem.getTotalScore() - o1.showItem.getTotalScore();
            if (score == 0) {
                score = o2.showItem.getExtraScore() - o1.showItem.getExtraScore();
            }
            if (score == 0) {
                score = o2.showItem.getFavoriteScore() - o1.showItem.getFavoriteScore();
            }
            return score;
        });
    }

    /**
     * Lazily created cache, null until getItemList or hasNew first stores a result.
     */
    CacheHolder holder;

    /**
     * hasHandleNew stays -1 until computed, then holds 1 or 0; cacheList keeps the last resolved
     * list, which is served only while it is non-empty.
     */
    class CacheHolder {

        int hasHandleNew = -1;
        List<HTBaseItem> cacheList;

    }
}
