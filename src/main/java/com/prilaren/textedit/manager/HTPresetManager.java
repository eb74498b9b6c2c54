/*
 * Loads two preset lists from bundled JSON assets into a lazily created singleton. loadConfig
 * fills presets from the first file, then type1Presets from the second, and marks each preset in
 * the second list with groupType 1. The getters start the load on first use. Both reads share one
 * try block, so a failure in the first file also leaves type1Presets empty. The callback's success
 * flag depends only on presets.
 */
package com.prilaren.textedit.manager;

import com.prilaren.textedit.manager.bean.HTPreset;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HTPresetManager {

    private final String presetPath = "/config/hype_text_preset.json";
    private final String presetType1Path = "/config/hype_text_preset_type1.json";

    private volatile static HTPresetManager instance = null;
    private List<HTPreset> presets;
    private List<HTPreset> type1Presets;
    private boolean loaded;

    private HTPresetManager() {
    }

    public static HTPresetManager getInstance() {
        if (instance == null) {
            synchronized (HTPresetManager.class) {
                if (instance == null)
                    instance = new HTPresetManager();
            }
        }
        return instance;
    }

    public synchronized void loadConfig(LoadCallback cb) {
        // The cache check looks only at presets. A non-empty presets list skips the reload even
        // when type1Presets is empty.
        if (loaded && presets != null && presets.size() > 0) {
            if (cb != null) {
                cb.onLoaded(true);
            }
            return;
        }

        // Both lists are created before any file is read, so after loadConfig returns neither
        // getter sees null, even when reading fails.
        presets = new ArrayList<>(100);
        type1Presets = new ArrayList<>(100);
        String json;
        InputStream istr;
        try {
            istr = AssetCopier.instance.openAsset("textedit" + presetPath);
            json = FileUtils.readStream(istr);
            istr.close();

            com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                HTPreset group = array.getJSONObject(i).toJavaObject(HTPreset.class);
                presets.add(group);
            }



            // Reached only when the first asset was read and parsed without an exception.
            istr = AssetCopier.instance.openAsset("textedit" + presetType1Path);
            json = FileUtils.readStream(istr);
            istr.close();

            com.alibaba.fastjson.JSONArray type1Array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < type1Array.size(); i++) {
                HTPreset group = type1Array.getJSONObject(i).toJavaObject(HTPreset.class);
                type1Presets.add(group);
                // The same object is already in the list, so setting groupType after add still
                // marks the stored preset.
                group.groupType = 1;
            }

            Logger.log("HTPresetManager", "loadConfig: " + presets.size());

        }
        catch (Exception e) {
            Logger.log("HTPresetManager", "loadConfig: " + e);
        }
        if (cb != null) {
            // Reports success from the presets count alone. The size of type1Presets has no
            // effect.
            cb.onLoaded(presets.size()>0);
        }

        loaded = true;
    }

    public List<HTPreset> getPresets() {
        if (presets == null) {
            loadConfig(null);
        }

        return presets;
    }

    public List<HTPreset> getType1Presets() {
        // After any load this list is non-null, so an empty type1 list does not start another load
        // here.
        if (type1Presets == null) {
            loadConfig(null);
        }

        return type1Presets;
    }

    public interface LoadCallback {
        void onLoaded(boolean success);
    }
}
