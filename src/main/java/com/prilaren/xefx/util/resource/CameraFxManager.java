/*
 * Keeps the camera effect catalogue in memory as a list of groups: a favourites group read from a
 * JSON file in app storage, followed by groups parsed once from a bundled JSON asset.
 * refreshGroups loads both lazily and refills one shared groups list. refreshItems flattens that
 * list into one shared item list and stamps each item with its group's category. Favourite edits
 * change the favourites group, rebuild both lists and set a dirty flag; saveFavoritesAsync
 * consumes the flag to write the file on a background thread.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.DeviceInfo;
import com.prilaren.xefx.util.ThreadUtil;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraFxManager {

    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "camerafx_favorites.json");
    private static final File cameraFxDir = new File(ConfigManager.filesDir, "camerafx");
    private static final File coversDir = new File(cameraFxDir, "covers");

    /**
     * Rebuilt in place by refreshGroups, so every caller of getGroups holds the same list instance
     * and sees later changes.
     */
    private static List<CameraFxGroupBean> groups;
    private static List<CameraFxGroupBean> configGroups;
    private static CameraFxGroupBean favoriteGroup;
    private static List<CameraFxBean> cachedItems;
    /**
     * Set by each favourite add or remove and cleared by saveFavoritesAsync; nothing is written
     * while it is false.
     */
    private static boolean dirty;

    private static File coverFile(String cover) {
        return new File(coversDir, cover);
    }

    // ------------ init ----------------

    public static void init() {
        // coversDir lies inside cameraFxDir, so mkdirs here also creates the folder the assets are
        // copied into.
        ensureDirs();
        extractAssets();
    }

    // ---------------  favorite ---------------

    public static CameraFxBean addFavorite(CameraFxBean item) {
        // favoriteGroup is only set by loadFavoriteGroup, so this returns null until getGroups,
        // getFavoriteGroup or refreshGroups has run. It also returns null for an item already
        // present, and the 50-item limit of isFavoriteFull is not checked here.
        if (item == null || favoriteGroup == null) return null;
        if (favoriteGroup.containItem(item)) return null;
        // The favourite is a copy, so the entry in its original group keeps its own category.
        // originCategory records the source group while category takes the favourites name.
        CameraFxBean copy = item.copyInstance();
        copy.favorite = true;
        copy.originCategory = item.category;
        copy.category = favoriteGroup.category;
        favoriteGroup.addItem(copy);
        refreshGroups();
        refreshItems();
        dirty = true;
        return copy;
    }

    public static boolean removeFavorite(CameraFxBean item) {
        // Returns true when there is no item or no favourites group; otherwise true only if
        // removeItem found a match. Lists are rebuilt and dirty set even when nothing matched.
        if (item == null || favoriteGroup == null) return true;
        CameraFxBean removed = favoriteGroup.removeItem(item);
        refreshGroups();
        refreshItems();
        dirty = true;
        return removed != null;
    }

    public static boolean isFavorite(CameraFxBean item) {
        if (item == null || item.name == null || favoriteGroup == null) return false;
        return favoriteGroup.containItem(item);
    }

    public static CameraFxBean getFavorite(CameraFxBean item) {
        if (item == null || item.name == null || favoriteGroup == null) return null;
        return favoriteGroup.getItem(item);
    }


    // ----------- get ----------------

    public static List<CameraFxGroupBean> getGroups() {
        return refreshGroups();
    }

    public static CameraFxGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static String getCoverPath(CameraFxBean entry) {
        String cover;
        // With getTotalMemory at 6 or more the gifCover is used, otherwise the plain cover; a
        // result of 4, for example, selects entry.cover.
        if (DeviceInfo.getTotalMemory(App.context) >= 6) {
            cover = entry.gifCover;
        } else {
            cover = entry.cover;
        }
        // A cover already present in the covers folder is served from disk; otherwise the CDN URL
        // for camerafx/covers/ plus the same name is returned.
        File img = coverFile(cover);
        if (img.exists()) {
            return img.getPath();
        } else {
            return coverUrl(cover);
        }
    }

    public static List<CameraFxBean> getAllItems() {
        return refreshItems();
    }

    //---------- favorite limit ----------

    public static boolean isFavoriteFull() {
        CameraFxGroupBean fav = favoriteGroup;
        if (fav == null) return false;
        return fav.getItemsCount() >= 50;
    }

    public static int getFavoriteCount() {
        CameraFxGroupBean fav = favoriteGroup;
        return fav == null ? 0 : fav.getItemsCount();
    }

    // ----------- save ----------

    public static void saveFavoritesAsync() {
        if (!dirty) return;
        // Cleared before scheduling, so repeated calls without new edits queue no further writes.
        // The task saves whatever favoriteGroup holds when it runs.
        dirty = false;
        ThreadUtil.runInBackground(CameraFxManager::saveFavorites);
    }

    // ------------------ helpers ----------------

    private static void ensureDirs() {
        if (!coversDir.exists()) coversDir.mkdirs();
    }

    private static void extractAssets() {
        AssetsUtil.copyAssets("camerafx/", cameraFxDir.getPath());
    }

    private static String coverUrl(String cover) {
        String name = "camerafx/covers/" + cover;
        return CdnManager.getInstance().getVersionedUrl(false, name);
    }

    private static List<CameraFxGroupBean> loadConfigGroups() {
        // Parsed once; a failed or null parse caches an empty list, so the asset is not read
        // again.
        if (configGroups != null) return configGroups;
        try {
            String json = AssetsUtil.readAssetToString("config/camerafx_config.json");
            configGroups = JsonUtils.parse(json, new TypeReference<List<CameraFxGroupBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    private static CameraFxGroupBean loadFavoriteGroup() {
        // Loaded once; a missing file, empty text or parse error falls back to a new empty group,
        // which is then cached.
        if (favoriteGroup != null) return favoriteGroup;
        try {
            if (favoritesFile.exists()) {
                String json = FileUtils.readStringFromFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.parse(json, new TypeReference<CameraFxGroupBean>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favoriteGroup == null) {
            favoriteGroup = new CameraFxGroupBean();
        }
        // All four language fields get the current locale's favourites string, replacing whatever
        // the file stored.
        favoriteGroup.category = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.context.getResources().getString(R.string.favourite);
        if (favoriteGroup.items != null) {
            for (CameraFxBean item : favoriteGroup.items) {
                item.favorite = true;
            }
        }
        return favoriteGroup;
    }

    private static void saveFavorites() {
        CameraFxGroupBean fav = favoriteGroup;
        if (fav == null) return;
        try {
            String json = JsonUtils.toJson(fav);
            FileUtils.writeStringToFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<CameraFxGroupBean> refreshGroups() {
        loadFavoriteGroup();
        loadConfigGroups();

        // The first call sizes the list for the config groups plus favourites; later calls clear
        // and refill the same instance.
        if (groups == null) {
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }
        // Favourites come first, and only when the group holds items.
        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<CameraFxBean> refreshItems() {
        List<CameraFxGroupBean> cameraFxGroupBeans = getGroups();
        List<CameraFxBean> allItems = new ArrayList<>();
        for (CameraFxGroupBean group : cameraFxGroupBeans) {
            for (CameraFxBean item : group.items) {
                // Category is rewritten on every refresh, so favourite copies carry the favourites
                // name and other items their config group's name.
                item.category = group.category;
                allItems.add(item);
            }
        }

        // The first result becomes the cached instance; later refreshes copy into it, so a list
        // returned by an earlier getAllItems sees the new contents.
        if (cachedItems == null) {
            cachedItems = allItems;
        } else {
            cachedItems.clear();
            cachedItems.addAll(allItems);
        }
        return cachedItems;
    }
}
