/*
 * Loads color presets once from a bundled JSON asset into a lazily created singleton and looks
 * them up by name. loadConfig opens the asset through AssetCopier, parses it as a fastjson array
 * of HTColorPresetItem, and fills both an ordered list and a map keyed by name. getItemByName
 * starts that load on first use, and an optional callback learns whether any preset was read.
 */
package com.prilaren.textedit.manager;

import com.prilaren.textedit.manager.bean.HTColorPresetItem;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTColorPresetManager {

    private final String configPath = "/config/hype_text_color_presets.json";

    private volatile static HTColorPresetManager instance = null;
    private List<HTColorPresetItem> items;
    private Map<String, HTColorPresetItem> itemsByName;
    private boolean loaded;

    private HTColorPresetManager() {}

    public static HTColorPresetManager getInstance() {
        if (instance == null) {
            synchronized (HTColorPresetManager.class) {
                if (instance == null)
                    instance = new HTColorPresetManager();
            }
        }
        return instance;
    }

    public HTColorPresetItem getItemByName(String name) {
        // Triggers the load on first use. loadConfig creates the map before reading, so the map is
        // never null after this, and a failed read gives null for every name.
        if (itemsByName == null) {
            loadConfig(null);
        }

        return itemsByName.get(name);
    }

    public synchronized void loadConfig(LoadCallback cb) {
        // Skips reloading only when an earlier load found at least one item. A load that found
        // nothing runs again on the next call and rebuilds both collections.
        if (loaded && items != null && items.size() > 0) {
            if (cb != null)
                cb.onLoaded(true);
            return;
        }

        items = new ArrayList<>(100);
        itemsByName = new HashMap<>();
        String json;
        InputStream istr;
        try {
            istr = AssetCopier.instance.openAsset("textedit" + configPath);
            json = FileUtils.readStream(istr);
            istr.close();

            com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                HTColorPresetItem item = array.getJSONObject(i).toJavaObject(HTColorPresetItem.class);
                items.add(item);
                // With duplicate names the later entry replaces the earlier one in the map, but
                // the list keeps both.
                itemsByName.put(item.name, item);
            }

            Logger.log("HTColorPresetManager", "loadConfig: " + items.size());
        }
        catch (Exception e) {
            Logger.log("HTColorPresetManager", "loadConfig: " + e);
        }

        // Success means at least one item. An exception partway keeps the items already added, so
        // a partly parsed file can still report true.
        if (cb != null)
            cb.onLoaded(items.size()>0);

        loaded = true;
    }


    public interface LoadCallback {
        void onLoaded(boolean success);
    }
}
