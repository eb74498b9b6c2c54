/*
 * Keeps id lists of categories, groups and items, stored per app version in a JSON file in
 * external app storage, inside a lazily created singleton. loadState reads the object stored under
 * the current versionCode into the lists. The is...Favorite checks and the add methods load
 * lazily, and each addition that changes a list is written back through saveState via
 * ThreadUtil.runInBackground. saveState writes a JSON object holding only the current version's
 * entry, so data under any other version code is never read and is replaced on the next save.
 */
package com.prilaren.textedit.manager;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.prilaren.AppState;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.utils.FileUtils;
import com.prilaren.texteditassist.util.StorageUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTextAnimNewStateManager {
    private static volatile HTTextAnimNewStateManager instance = null;
    private boolean loaded;

    /**
     * Each list stays null until loadState runs, and callers test for null to start the load.
     */
    private List<Integer> favoriteCategoryIds;
    private List<Integer> favoriteGroupIds;
    private List<Integer> favoriteItemIds;
    private List<Integer> musicIds;

    private final String stateFileName = "hype_text_anim_new_state.json";
    /**
     * Short keys used inside each version entry of the file. saveState and loadState must use the
     * same ones.
     */
    private final String categoryKey = "c";
    private final String groupKey = "g";
    private final String itemKey = "ai";
    private final String musicKey = "mi";

    private HTTextAnimNewStateManager() {

    }

    public static HTTextAnimNewStateManager getInstance() {
        if (instance == null) {
            synchronized (HTTextAnimNewStateManager.class) {
                if (instance == null)
                    instance = new HTTextAnimNewStateManager();
            }
        }
        return instance;
    }

    private void saveStateAsync() {
        // Passes saveState to ThreadUtil.runInBackground instead of calling it here, where the add
        // methods still hold the instance lock.
        ThreadUtil.runInBackground(this::saveState);
    }

    private void saveState() {
        // The class lock keeps two saves from writing at once. The instance lock, the one the
        // synchronized methods use, is held only while ids are copied, so additions cannot change
        // the lists mid-copy. Keep this order of class lock first, then instance lock.
        synchronized (HTTextAnimNewStateManager.class) {
            try {
                PackageInfo info = AppState.context.getPackageManager().getPackageInfo(AppState.context.getPackageName(), 0);
                // The versionCode becomes a decimal string key, so version 123 gives "123".
                String v = "" + info.versionCode;

                com.alibaba.fastjson.JSONArray categoryIds = new com.alibaba.fastjson.JSONArray();
                com.alibaba.fastjson.JSONArray groupIds = new com.alibaba.fastjson.JSONArray();
                com.alibaba.fastjson.JSONArray itemIds = new com.alibaba.fastjson.JSONArray();
                synchronized (this) {
                    // The lists are non-null here because the only path to saveState is through
                    // the add methods, which run loadState first.
                    for (int i = 0; i < favoriteCategoryIds.size(); i++) {
                        categoryIds.add(favoriteCategoryIds.get(i));
                    }

                    for (int i = 0; i < favoriteGroupIds.size(); i++) {
                        groupIds.add(favoriteGroupIds.get(i));
                    }

                    for (int i = 0; i < favoriteItemIds.size(); i++) {
                        itemIds.add(favoriteItemIds.get(i));
                    }
                }

                JSONObject versionData = new JSONObject();
                versionData.put(categoryKey, categoryIds);
                versionData.put(groupKey, groupIds);
                versionData.put(itemKey, itemIds);

                JSONObject allData = new JSONObject();
                // The written file has the shape {"123":{"c":[...],"g":[...],"ai":[...]}}.
                allData.put(v, versionData);

                // Must match the path loadState reads.
                String path = AppState.context.getExternalFilesDir("config") + File.separator + stateFileName;
                File txtFile = new File(path);
                FileUtils.ensureFile(txtFile);
                try (FileOutputStream os = new FileOutputStream(txtFile)) {
                    os.write(allData.toJSONString().getBytes());
                }
            }
            catch (Exception e) {
                Logger.log("HTTextAnimNewStateManager", "saveConfig: " + e);
            }
        }
    }

    public interface LoadCallback {
        void onLoaded(boolean success);
    }


    public synchronized void loadState(LoadCallback cb) {
        // Cached only while item ids exist. Otherwise each call reads the file again and rebuilds
        // all four lists.
        if (loaded && favoriteItemIds != null && favoriteItemIds.size() > 0) {
            if (cb != null)
                cb.onLoaded(true);
            return;
        }

        // The lists are created before reading, so after any call they are non-null even when the
        // file is missing or unreadable.
        favoriteCategoryIds = new ArrayList<>(5);
        favoriteGroupIds = new ArrayList<>(10);
        favoriteItemIds = new ArrayList<>(100);
        musicIds = new ArrayList<>(100);
        try {
            String path = AppState.context.getExternalFilesDir("config") + File.separator + stateFileName;
            File file = new File(path);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                String json = FileUtils.readStream(inputStream);
                JSONObject allData = com.alibaba.fastjson.JSON.parseObject(json);
                PackageInfo info = AppState.context.getPackageManager().getPackageInfo(AppState.context.getPackageName(), 0);

                String v = "" + info.versionCode;
                Logger.log("HTTextAnimNewStateManager", "syncLoadConfig: v=" + v);
                // A missing version entry leaves every list empty. For example, a file holding
                // only "122" loads nothing when the app's versionCode is 123.
                JSONObject versionData = allData.getJSONObject(v);
                if (versionData != null) {
                    com.alibaba.fastjson.JSONArray categoryIds = versionData.getJSONArray(categoryKey);
                    if (categoryIds != null) {
                        for (int i = 0; i < categoryIds.size(); i++) {
                            favoriteCategoryIds.add(categoryIds.getInteger(i));
                        }
                    }

                    com.alibaba.fastjson.JSONArray groupIds = versionData.getJSONArray(groupKey);
                    if (groupIds != null) {
                        for (int i = 0; i < groupIds.size(); i++) {
                            favoriteGroupIds.add(groupIds.getInteger(i));
                        }
                    }

                    com.alibaba.fastjson.JSONArray itemIds = versionData.getJSONArray(itemKey);
                    if (itemIds != null) {
                        for (int i = 0; i < itemIds.size(); i++) {
                            favoriteItemIds.add(itemIds.getInteger(i));
                        }
                    }

                    com.alibaba.fastjson.JSONArray musicIds = versionData.getJSONArray(musicKey);
                    if (musicIds != null) {
                        for (int i = 0; i < musicIds.size(); i++) {
                            this.musicIds.add(musicIds.getInteger(i));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.log("HTTextAnimNewStateManager", "loadConfig: " + e);
        }
        if (cb != null)
            cb.onLoaded(favoriteItemIds.size() > 0);

        loaded = true;
    }

    public boolean isCategoryFavorite(HTTextAnimCategory category) {
        // Loads on first use, then scans linearly. The category must be non-null.
        if (favoriteCategoryIds == null) {
            loadState(null);
        }
        for (int i = 0; i < favoriteCategoryIds.size(); i++) {
            if (favoriteCategoryIds.get(i).intValue() == category.id)
                return true;
        }
        return false;
    }

    public boolean isGroupFavorite(HTTextAnimGroup group) {
        if (favoriteGroupIds == null) {
            loadState(null);
        }
        for (int i = 0; i < favoriteGroupIds.size(); i++) {
            if (favoriteGroupIds.get(i) == group.id)
                return true;
        }
        return false;
    }

    public boolean isItemFavorite(HTTextAnimItem item) {
        if (favoriteItemIds == null) {
            loadState(null);
        }
        for (int i = 0; i < favoriteItemIds.size(); i++) {
            if (favoriteItemIds.get(i) == item.id)
                return true;
        }
        return false;
    }

    public synchronized void addFavoriteGroup(HTTextAnimGroup group) {
        if (favoriteGroupIds == null) {
            loadState(null);
        }
        // Only a list that actually changed triggers a save, so adding an id already present costs
        // no file write.
        if (!favoriteGroupIds.contains(group.id)) {
            favoriteGroupIds.add(group.id);
            saveStateAsync();
        }
    }

    public synchronized void addFavoriteItem(HTTextAnimItem item) {
        if (favoriteItemIds == null) {
            loadState(null);
        }

        // As with groups, a duplicate id is neither added nor saved.
        if (!favoriteItemIds.contains(item.id)) {
            favoriteItemIds.add(item.id);
            saveStateAsync();
        }
    }
}
