package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.RegionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What the resource group beans share: localized category names and the item-list operations
 * the managers' favourites use. Items are matched by the key each group names.
 */
public abstract class ResGroup<T> {
    public String category;
    public String categoryCN;
    public String categoryTC;
    public String categoryJP;

    protected abstract List<T> items();

    protected abstract void setItems(List<T> items);

    protected abstract Object keyOf(T item);

    @JsonIgnore
    public boolean isEmpty() {
        return items() == null || items().isEmpty();
    }

    @JsonIgnore
    public int getItemsCount() {
        return items() == null ? 0 : items().size();
    }

    /** New items go first, so the latest favourite leads the group. */
    public void addItem(T item) {
        if (items() == null) setItems(new ArrayList<>());
        items().add(0, item);
    }

    public T getItem(T item) {
        if (items() == null || item == null) return null;
        for (T t : items()) {
            if (Objects.equals(keyOf(t), keyOf(item))) return t;
        }
        return null;
    }

    public boolean containItem(T item) {
        return getItem(item) != null;
    }

    public T removeItem(T item) {
        T found = getItem(item);
        if (found != null) items().remove(found);
        return found;
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        return RegionUtils.byLanguage(category, categoryCN, categoryTC, categoryJP);
    }
}
