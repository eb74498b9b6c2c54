/*
 * Models a sticker pack and its items, with helpers for the list operations that change a pack at
 * runtime. addItem puts the newest item first, removeItem drops the first item that matches by
 * name and pack name, and setItemsPackName links items back to their pack. Localized titles come
 * through RegionUtils.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.RegionUtils;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A sticker pack of pack_config.json; the favourites pack holds items of several packs. */
public class PackBean {
    public String pack_name;
    public String display;
    public String displayCN;
    public String displayTC;
    public String displayJP;
    public boolean pro;
    public List<ItemsBean> items;
    @JsonIgnore
    public boolean isUsed;

    public static class ItemsBean {
        public String name;
        public String pack_name;
        public boolean pro;
        public float speed = 1f;
        public float duration;
        @JsonIgnore
        public PackBean packBean;

        /**
         * Items match only when name and pack_name are both equal, so items with the same name in
         * different packs stay distinct; null fields count as equal to null.
         */
        public boolean equalsObj(ItemsBean other) {
            return other != null && Objects.equals(name, other.name) && Objects.equals(pack_name, other.pack_name);
        }

        public void sendFirebaseResEvent(MediaType mediaType, String action) {
            EventTracker.sendResEvent(mediaType, "sticker", pack_name + "_" + name, action);
        }
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    @JsonIgnore
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public void addItem(ItemsBean item) {
        if (items == null) items = new ArrayList<>();
        // Inserting at index 0 puts the newest item first.
        items.add(0, item);
    }

    /** Removes the matching item and returns how many items are left. */
    public int removeItem(ItemsBean item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equalsObj(item)) {
                    items.remove(i);
                    // Stops after the first match, so a duplicate entry stays in the list.
                    break;
                }
            }
        }
        return getItemsCount();
    }

    /** Gives each item of a configured pack its pack, as items of the favourites pack already carry. */
    public void setItemsPackName() {
        if (items == null) return;
        for (ItemsBean item : items) {
            // Fills only missing values, so an item that already names another pack keeps that
            // pack.
            if (item.pack_name == null) item.pack_name = pack_name;
            if (item.packBean == null) item.packBean = this;
        }
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        return RegionUtils.byLanguage(display, displayCN, displayTC, displayJP);
    }
}
