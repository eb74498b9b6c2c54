/*
 * Keeps the dispersion catalogue in memory as groups: a favourites group read from a JSON file,
 * followed by groups parsed once from a bundled asset. refreshGroups loads both lazily and refills
 * one shared groups list, with favourites first. refreshItems flattens that list into one shared
 * item list and rewrites each item's category from its group. Favourite changes edit the
 * favourites group, rebuild both lists and set a dirty flag; saveFavoritesAsync consumes the flag
 * to save on a background thread.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.DispersionGroup;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DispersionManager {

    private static final File dispersionDir = new File(ConfigManager.filesDir, "dispersion");
    private static final File segmentDir = new File(dispersionDir, "segment");
    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "dispersion_favorites.json");

    private static List<DispersionGroup> groups;
    private static List<DispersionGroup> configGroups;
    private static DispersionGroup favoriteGroup;
    private static List<Dispersion> cachedItems;

    /**
     * Set by each favourite add or remove; saveFavoritesAsync writes only while it is true.
     */
    private static boolean dirty = false;


    // ---------------  favorite ---------------

    public static Dispersion addFavorite(Dispersion item) {
        // Returns null until loadFavoriteGroup has run through getGroups, getFavoriteGroup or
        // refreshGroups, and also for an item already in favourites. isFavoriteFull is not checked
        // here.
        if (item == null || favoriteGroup == null) return null;
        if (favoriteGroup.containItem(item)) return null;

        // The clone records the source category in originCategory and drops colorString, so the
        // stored favourite does not carry that value.
        Dispersion clone = new Dispersion(item);
        clone.favorite = true;
        clone.originCategory = item.category;
        clone.category = favoriteGroup.category;
        clone.colorString = null;

        favoriteGroup.addItem(clone);
        refreshGroups();
        refreshItems();
        dirty = true;
        return clone;
    }

    public static boolean removeFavorite(Dispersion item) {
        // True on null input or no favourites group; otherwise whether removeItem matched. Lists
        // are rebuilt and dirty set either way.
        if (item == null || favoriteGroup == null) return true;

        Dispersion removed = favoriteGroup.removeItem(item);
        refreshGroups();
        refreshItems();
        dirty = true;

        return removed != null;
    }

    public static boolean isFavorite(Dispersion item) {
        if (item == null || item.name == null || favoriteGroup == null) return false;
        return favoriteGroup.containItem(item);
    }

    public static Dispersion getFavorite(Dispersion item) {
        if (item == null || item.name == null || favoriteGroup == null) return null;
        return favoriteGroup.getItem(item);
    }

    // ----------- get ----------------

    public static List<DispersionGroup> getGroups() {
        return refreshGroups();
    }

    public static DispersionGroup getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static List<Dispersion> getAllItems() {
        return refreshItems();
    }

    //---------- favorite limit ----------

    public static boolean isFavoriteFull() {
        DispersionGroup fav = favoriteGroup;
        if (fav == null) return false;
        // Full at 50 stored favourites; 49 still leaves room.
        return fav.getItemsCount() >= 50;
    }

    public static int getFavoriteCount() {
        DispersionGroup fav = favoriteGroup;
        return fav == null ? 0 : fav.getItemsCount();
    }

    // ----------- save ----------

    public static void saveFavoritesAsync() {
        if (!dirty) return;
        // Cleared before scheduling, so repeated calls between edits queue one write, which saves
        // the group as it stands when the task runs.
        dirty = false;
        ThreadUtil.runInBackground(DispersionManager::saveFavorites);
    }

    // -------------------- helpers ------------------

    private static List<DispersionGroup> loadConfigGroups() {
        // Parsed once; failures cache an empty list, so the asset is not read again.
        if (configGroups != null) return configGroups;
        try {
            String json = AssetsUtil.readAssetToString("config/dispersion_config.json");
            configGroups = JsonUtils.parse(json, new TypeReference<List<DispersionGroup>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    private static DispersionGroup loadFavoriteGroup() {
        // Loaded once; a missing or empty file or a parse error yields an empty group, which is
        // cached.
        if (favoriteGroup != null) return favoriteGroup;
        try {
            if (favoritesFile.exists()) {
                String json = FileUtils.readStringFromFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.parse(json, new TypeReference<DispersionGroup>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favoriteGroup == null) {
            favoriteGroup = new DispersionGroup();
        }
        // Only category gets the localised favourites name, replacing whatever the file held.
        favoriteGroup.category = App.context.getResources().getString(R.string.favourite);
        if (favoriteGroup.dispersions != null) {
            for (Dispersion item : favoriteGroup.dispersions) {
                item.favorite = true;
            }
        }
        return favoriteGroup;
    }

    private static void saveFavorites() {
        DispersionGroup fav = favoriteGroup;
        if (fav == null) return;
        try {
            String json = JsonUtils.toJson(fav);
            FileUtils.writeStringToFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<DispersionGroup> refreshGroups() {
        loadFavoriteGroup();
        loadConfigGroups();

        if (groups == null) {
            // Sized for the config groups plus favourites on first use, then cleared and refilled
            // so callers share one instance.
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }
        // Favourites lead the list only when the group is non-empty.
        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<Dispersion> refreshItems() {
        List<DispersionGroup> groups = getGroups();
        List<Dispersion> allItems = new ArrayList<>();
        for (DispersionGroup group : groups) {
            for (Dispersion item : group.dispersions) {
                item.category = group.category;
                allItems.add(item);
            }
        }

        // The first flattened list becomes the cache; later calls refill that same instance.
        if (cachedItems == null) {
            cachedItems = allItems;
        } else {
            cachedItems.clear();
            cachedItems.addAll(allItems);
        }
        return cachedItems;
    }
}
