/*
 * Holds one folder's media for the picker: a display name, a counter kept apart from the item
 * list, and the folder and cover paths. MediaGroupLoader fills it, and PhoneMediaGroupAdapter
 * reads only the name.
 */
package com.prilaren.pluggingartifacts.loader;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {
    private String name;
    private int count;
    private String coverPath;
    private String path;
    private List<MediaItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Rebuilds an empty list if setItems was given null, so callers of this getter never receive
     * null.
     */
    public List<MediaItem> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
